/*
 * Answers a Flutter MethodChannel call with the outcome of a permission request, or, for kinds
 * other than 0 and 1, forwards a JsPromptResult to the web chrome client. Kinds 0 and 1 both
 * switch on the PermissionStatus ordinal: ordinal 1 replies 4, ordinal 2 replies 3, ordinal 3
 * replies with a NullActivity error, and any higher ordinal throws UnknownStatusException. They
 * differ only for ordinal 0, where kind 0 replies with checkPermission(false) and kind 1 works out
 * a code from location and background grants. Each path that replies calls success or error once
 * and then returns Unit.INSTANCE.
 */
package app.permission;

import runtime.Unit;

import functions.Callback;

import checks.NullChecks;

import android.webkit.JsPromptResult;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import runtime.UnknownStatusException;

public final class ResultHandler implements Callback {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Kinds 0 and 1 expect target to be a MethodChannel.Result and payload a PermissionManager;
     * other kinds expect a WebChromeClientImpl and a JsPromptResult, since invoke casts them that
     * way.
     */
    public ResultHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                PermissionStatus permissionStatus = (PermissionStatus) arg;
                NullChecks.checkNotNull("askResult", permissionStatus);
                // Branching on ordinals ties each reply to the enum's declaration order, so
                // reordering PermissionStatus changes what Flutter receives.
                int ordinal = permissionStatus.ordinal();
                MethodChannel.Result result = (MethodChannel.Result) target;
                if (ordinal == 0) {
                    // For ordinal 0 the reply comes from checking the current permission state
                    // again, not from the status value itself.
                    result.success(((PermissionManager) payload).checkPermission(false));
                    return Unit.INSTANCE;
                }
                if (ordinal == 1) {
                    result.success(4);
                    return Unit.INSTANCE;
                }
                if (ordinal == 2) {
                    result.success(3);
                    return Unit.INSTANCE;
                }
                if (ordinal == 3) {
                    result.error("NullActivity", "Cannot ask for location permission.", "Looks like called from non-Activity.");
                    return Unit.INSTANCE;
                }
                throw new UnknownStatusException();
            case 1:
                PermissionStatus status = (PermissionStatus) arg;
                NullChecks.checkNotNull("askResult", status);
                int statusOrdinal = status.ordinal();
                MethodChannel.Result reply = (MethodChannel.Result) target;
                if (statusOrdinal == 0) {
                    PermissionManager permissionManager = (PermissionManager) payload;
                    boolean locationGranted = permissionManager.hasLocationPermission();
                    boolean backgroundGranted = permissionManager.hasBackgroundPermission();
                    // 1 when both are held, 5 with location only, otherwise 2
                    reply.success((locationGranted && backgroundGranted) ? 1 : locationGranted ? 5 : 2);
                    return Unit.INSTANCE;
                }
                if (statusOrdinal == 1) {
                    reply.success(4);
                    return Unit.INSTANCE;
                }
                if (statusOrdinal == 2) {
                    reply.success(3);
                    return Unit.INSTANCE;
                }
                if (statusOrdinal == 3) {
                    reply.error("NullActivity", "Cannot ask for location permission.", "Looks like called from non-Activity.");
                    return Unit.INSTANCE;
                }
                throw new UnknownStatusException();
            default:
                // Any kind other than 0 or 1 takes this path and returns the client's result
                // unchanged.
                return WebChromeClientProxyApi.WebChromeClientImpl.onJsPromptResult((WebChromeClientProxyApi.WebChromeClientImpl) target, (JsPromptResult) payload, (ResultCompat) arg);
        }
    }
}
