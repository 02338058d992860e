/*
 * Runs a foreground service that reports an app update download through one notification with id
 * 1002. A start with no action or an unknown action enters the foreground with an indeterminate
 * "preparing" notification. Progress intents repost it with a byte count and, when the total is
 * known, a percentage. Completion and failure post a final dismissible notification, detach it so
 * it stays visible, and stop the service. On API 29 and above the foreground start goes through
 * ServiceHelper; below that it calls startForeground directly.
 */
package com.norrator.edubuddy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.compat.ServiceHelper;

import notification.NotificationBuilder;
import notification.NotificationChannels;

public final class UpdateForegroundService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The channel is registered before any notification on "app_update_channel" is posted;
        // channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.prepare();
            NotificationChannel channel = NotificationChannels.createUpdateChannel();
            NotificationChannels.describeUpdateChannel(channel);
            NotificationChannels.hideBadge(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent, as on a sticky restart, gets the same treatment as the default case
        // below.
        if (action == null) {
            Notification startBuild = buildProgressNotification(0, "准备下载更新...", "正在连接服务器", false);
            if (Build.VERSION.SDK_INT >= 29) {
                ServiceHelper.startUpdateForeground(this, startBuild);
            } else {
                startForeground(1002, startBuild);
            }
            return START_STICKY;
        }

        switch (action) {
            case "ACTION_STOP":
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
                return START_NOT_STICKY;
            case "ACTION_UPDATE_PROGRESS":
                // The extras are ints, so sizes above Integer.MAX_VALUE bytes cannot be passed,
                // and a missing extra reads as 0.
                int received = intent.getIntExtra("received", 0);
                int total = intent.getIntExtra("total", 0);
                // The product is taken in long because received * 100 overflows int above about 21
                // MB. For example, 3145728 of 10485760 bytes gives 314572800 / 10485760 = 30,
                // shown as "3.0 MB / 10.0 MB  (30%)". A total of 0 or less gives progress 0 and
                // text with the received size only.
                int progress = total > 0 ? (int) (((long) received) * 100 / ((long) total)) : 0;
                String text = total > 0
                        ? "已下载 " + formatSize(received) + " / " + formatSize(total) + "  (" + progress + "%)"
                        : "已下载 " + formatSize(received);
                // The percentage bar is shown only when the total is known.
                Notification progressBuild = buildProgressNotification(progress, "正在下载更新", text, total > 0);
                getSystemService(NotificationManager.class).notify(1002, progressBuild);
                return START_STICKY;
            case "ACTION_DOWNLOAD_COMPLETE":
                Notification completeBuild = buildNotification("下载完成", "正在安装更新...");
                getSystemService(NotificationManager.class).notify(1002, completeBuild);
                // DETACH leaves the final notification on screen after the service stops, unlike
                // the REMOVE used for ACTION_STOP.
                stopForeground(STOP_FOREGROUND_DETACH);
                stopSelf();
                return START_NOT_STICKY;
            case "ACTION_DOWNLOAD_FAILED":
                String message = intent.getStringExtra("message");
                Notification failedBuild = buildNotification("更新下载失败", message != null ? message : "下载失败");
                getSystemService(NotificationManager.class).notify(1002, failedBuild);
                stopForeground(STOP_FOREGROUND_DETACH);
                stopSelf();
                return START_NOT_STICKY;
            default:
                Notification defaultBuild = buildProgressNotification(0, "准备下载更新...", "正在连接服务器", false);
                if (Build.VERSION.SDK_INT >= 29) {
                    ServiceHelper.startUpdateForeground(this, defaultBuild);
                } else {
                    startForeground(1002, defaultBuild);
                }
                return START_STICKY;
        }
    }

    /**
     * Ongoing and alert-once, so the user cannot swipe it away and repeated progress updates do
     * not sound again.
     */
    public final Notification buildProgressNotification(int progress, String title, String text, boolean showProgress) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(this, "app_update_channel");
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.notification.icon = R.mipmap.ic_launcher;
        builder.contentIntent = pendingIntent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.priority = Notification.PRIORITY_LOW;
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        // Without a known total, max and progress are 0 and the indeterminate flag is set.
        if (showProgress) {
            builder.progressMax = 100;
            builder.progress = progress;
            builder.progressIndeterminate = false;
        } else {
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = true;
        }

        return builder.build();
    }

    /**
     * Same layout as the progress notification but not ongoing and with no progress values, so the
     * user can dismiss the final result.
     */
    public final Notification buildNotification(String title, String text) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(this, "app_update_channel");
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.notification.icon = R.mipmap.ic_launcher;
        builder.contentIntent = pendingIntent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
        builder.priority = Notification.PRIORITY_LOW;
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);

        return builder.build();
    }

    /**
     * Uses 1024-based units with one decimal: 1023 gives "1023 B", 1536 gives "1.5 KB" and 1572864
     * gives "1.5 MB". String.format follows the default locale, so the decimal separator can be a
     * comma.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) {
            String val = String.format("%.1f", bytes / 1024.0);
            return val + " KB";
        }
        String val = String.format("%.1f", bytes / (1024.0 * 1024));
        return val + " MB";
    }
}
