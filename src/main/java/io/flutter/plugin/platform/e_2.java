package io.flutter.plugin.platform;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class e_2 {
    private e_2() {
    }

    /**
     * Puts the update service in the foreground under id 1002. From API 29 the type must be one the
     * manifest declares for the service: dataSync, as for a download.
     */
    public static void o(Service service, Notification notification) {
        service.startForeground(1002, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
