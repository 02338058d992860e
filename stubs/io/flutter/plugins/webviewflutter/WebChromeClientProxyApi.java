// Replacement of the WebView plugin's WebChromeClientProxyApi: only the replies that hand the Dart
// side's answers on to the WebView.
package io.flutter.plugins.webviewflutter;

import android.net.Uri;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.List;

import runtime.Unit;

public class WebChromeClientProxyApi {

    public static class WebChromeClientImpl extends WebChromeClient {
        private static final String TAG = "WebChromeClientImpl";

        // The file chooser's answer: the chosen paths reach the WebView only when it waits for them.
        public static Unit onFileChooserResult(WebChromeClientImpl client, boolean returnValue, ValueCallback callback, ResultCompat result) {
            Throwable failure = result.exceptionOrNull();
            if (failure != null) {
                Log.e(TAG, "onShowFileChooser failed", failure);
                return Unit.INSTANCE;
            }
            if (returnValue) {
                List<?> paths = (List<?>) result.getOrNull();
                Uri[] uris = new Uri[paths.size()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = Uri.parse((String) paths.get(i));
                }
                callback.onReceiveValue(uris);
            }
            return Unit.INSTANCE;
        }

        // The JavaScript prompt's answer: a null text cancels the prompt.
        public static Unit onJsPromptResult(WebChromeClientImpl client, JsPromptResult promptResult, ResultCompat result) {
            Throwable failure = result.exceptionOrNull();
            if (failure != null) {
                Log.e(TAG, "onJsPrompt failed", failure);
                return Unit.INSTANCE;
            }
            String text = (String) result.getOrNull();
            if (text != null) {
                promptResult.confirm(text);
            } else {
                promptResult.cancel();
            }
            return Unit.INSTANCE;
        }
    }
}
