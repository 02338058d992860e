/*
 * Puts the update service into the foreground with its notification and a dataSync type, through
 * one static call.
 */
package app.compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ServiceHelper {
    private ServiceHelper() {
    }

    /**
     * Puts the update service in the foreground under id 1002. From API 29 the type must be one the
     * manifest declares for the service: dataSync, as for a download.
     */
    public static void startUpdateForeground(Service service, Notification notification) {
        // 1002 is the notification id. It has to be non-zero, and the notification shown stays
        // under that id while the service runs in the foreground.
        service.startForeground(1002, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
