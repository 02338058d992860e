/*
 * Callback that works in one of two modes, fixed by which constructor built it. In kind 0 it turns
 * an array of Android grant results into a PermissionStatus and passes that status to the wrapped
 * Callback. In kind 1 it hands its argument, with the stored flag and ValueCallback, to the web
 * chrome client's static onFileChooserResult and returns whatever that returns. owner and callback
 * are cast back in invoke according to kind, so each mode relies on its own constructor having
 * stored the matching types.
 */
package app.permission;

import functions.Callback;

import checks.NullChecks;

import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.ValueCallback;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import java.util.NoSuchElementException;

public final class GrantResultHandler implements Callback {
    /**
     * 0 means a permission result and 1 a file chooser result; invoke sends any value other than 0
     * down the file chooser path.
     */
    public final int kind;
    public final Object owner;
    public final Object callback;
    /**
     * In kind 0 this lets a partial grant become UPGRADE_TO_FINE; in kind 1 it is only passed
     * through to onFileChooserResult.
     */
    public final boolean upgradeToFine;

    public GrantResultHandler(PermissionManager permissionManager, Callback callback, boolean upgradeToFine) {
        this.kind = 0;
        this.owner = permissionManager;
        this.callback = callback;
        this.upgradeToFine = upgradeToFine;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                int[] grantResults = (int[]) arg;
                NullChecks.checkNotNull("grantArray", grantResults);
                Log.d(((PermissionManager) owner).tag, "permissionResultCallback: args(" + grantResults + ')');
                int length = grantResults.length;
                int i = 0;
                PermissionStatus permissionStatus;
                // All granted gives GRANTED; otherwise UPGRADE_TO_FINE if allowed and the first entry was granted, else DENIED
                while (true) {
                    // Reaching the end without a denial means every entry was granted, so an empty
                    // array also yields GRANTED.
                    if (i >= length) {
                        permissionStatus = PermissionStatus.GRANTED;
                        break;
                    }
                    // With upgradeToFine set, {0, -1} gives UPGRADE_TO_FINE and {-1, 0} gives
                    // DENIED.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        i++;
                        continue;
                    }
                    if (upgradeToFine) {
                        if (grantResults.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            permissionStatus = PermissionStatus.UPGRADE_TO_FINE;
                            break;
                        }
                    }
                    permissionStatus = PermissionStatus.DENIED;
                    break;
                }
                ((Callback) callback).invoke(permissionStatus);
                return Boolean.TRUE;
            default:
                return WebChromeClientProxyApi.WebChromeClientImpl.onFileChooserResult((WebChromeClientProxyApi.WebChromeClientImpl) owner, upgradeToFine, (ValueCallback) callback, (ResultCompat) arg);
        }
    }

    /**
     * Builds the file chooser mode; the boolean is stored in upgradeToFine only so it can be
     * forwarded.
     */
    public GrantResultHandler(WebChromeClientProxyApi.WebChromeClientImpl webChromeClientImpl, boolean upgradeToFine, ValueCallback valueCallback) {
        this.kind = 1;
        this.owner = webChromeClientImpl;
        this.upgradeToFine = upgradeToFine;
        this.callback = valueCallback;
    }
}
