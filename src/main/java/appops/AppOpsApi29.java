/*
 * Static wrappers around AppOpsManager and Context that need API 29, gathered in one class. Each
 * one only forwards its arguments.
 */
package appops;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op calls that need API 29.
 */
public final class AppOpsApi29 {
    private AppOpsApi29() {
    }

    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static int checkOpNoThrow(AppOpsManager manager, String op, int uid, String packageName) {
        // The NoThrow variant reports a mode value rather than throwing SecurityException.
        return manager.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
