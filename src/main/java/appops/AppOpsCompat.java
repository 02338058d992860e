/*
 * Static forwarders for app-op checks. permissionToOp maps a permission to its op name, and
 * checkOpNoThrow then checks that op for this process's uid.
 */
package appops;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * App-op calls for a package of this app's uid.
 */
public final class AppOpsCompat {
    private AppOpsCompat() {
    }

    public static String permissionToOp(String permission) {
        // Returns null when the permission has no matching app op.
        return AppOpsManager.permissionToOp(permission);
    }

    public static int checkOpNoThrow(AppOpsManager manager, String op, String packageName) {
        // The uid is always Process.myUid(), so only this app's own packages are checked.
        return manager.checkOpNoThrow(op, Process.myUid(), packageName);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
