/*
 * Wraps Context.registerReceiver so that a not-exported receiver registered without a permission
 * is protected by the app's own dynamic-receiver permission instead. Before registering, it checks
 * that the app holds that permission and, when the permission has an app-op, that the op is
 * allowed; otherwise it throws. Every other registration passes straight through. It also forwards
 * startForegroundService.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Process;

import java.util.Objects;

import appops.AppOpsApi29;
import appops.AppOpsCompat;
import text.Strings;

public abstract class ContextHelper {
    /**
     * Returns whatever registerReceiver returns, which is a matching sticky intent or null.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        // A not-exported receiver without its own permission is guarded by the app's
        // dynamic receiver permission, which the app must hold.
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && broadcastPermission == null) {
            String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            String op = null;
            int pid = Process.myPid();
            int uid = Process.myUid();
            String packageName = context.getPackageName();
            // The app-op is consulted only when the permission check itself passes.
            int result = context.checkPermission(permission, pid, uid);
            // The label lets the no-packages case leave with PERMISSION_DENIED and skip the app-op
            // checks.
            checkOp:
            if (result != PackageManager.PERMISSION_DENIED) {
                op = AppOpsCompat.permissionToOp(permission);
                if (op != null) {
                    // When the package name is null, the first package registered for this uid
                    // stands in for it, and an empty list denies.
                    if (packageName == null) {
                        String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
                        if (packagesForUid == null || packagesForUid.length <= 0) {
                            result = PackageManager.PERMISSION_DENIED;
                            break checkOp;
                        }
                        packageName = packagesForUid[0];
                    }
                    // For this app's own uid and package on API 29 and later, the op must be
                    // allowed both for the calling uid and for this context's op package.
                    if (Process.myUid() == uid && Objects.equals(context.getPackageName(), packageName)) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);
                            result = AppOpsApi29.checkOpNoThrow(appOpsManager, op, Binder.getCallingUid(), packageName);
                            if (result == AppOpsManager.MODE_ALLOWED) {
                                result = AppOpsApi29.checkOpNoThrow(appOpsManager, op, uid, AppOpsApi29.getOpPackageName(context));
                            }
                        } else {
                            result = AppOpsCompat.checkOpNoThrow(AppOpsCompat.getSystemService(context, AppOpsManager.class), op, packageName);
                        }
                    } else {
                        result = AppOpsCompat.checkOpNoThrow(AppOpsCompat.getSystemService(context, AppOpsManager.class), op, packageName);
                    }
                    // Any mode other than MODE_ALLOWED becomes -2, which is not
                    // PERMISSION_GRANTED, so the check below throws.
                    result = result != AppOpsManager.MODE_ALLOWED ? -2 : PackageManager.PERMISSION_GRANTED;
                } else {
                    // A permission with no app-op is granted once the permission check has passed.
                    result = PackageManager.PERMISSION_GRANTED;
                }
            }
            if (result == PackageManager.PERMISSION_GRANTED) {
                // The permission string is passed as the broadcast permission, and the flags are
                // not passed on.
                return context.registerReceiver(receiver, filter, permission, scheduler);
            }
            throw new RuntimeException(Strings.concat("Permission ", permission, " is required by your application to receive broadcasts, please add it to your manifest"));
        }
        // Only the RECEIVER_VISIBLE_TO_INSTANT_APPS bit of flags is kept; every other bit is
        // cleared before the call.
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
    }

    /**
     * Calls the API 26 method directly, so callers check the SDK version first, as the
     * method-channel handler does.
     */
    public static ComponentName startForegroundService(Context context, Intent service) {
        return context.startForegroundService(service);
    }
}
