/*
 * Runs a foreground service that keeps a low-priority ongoing notification up while an AI chat
 * reply is received in the background. On creation it registers its notification channel on API 26
 * and above. Each start command then does one of three things: it stops the service, reposts the
 * notification with new text, or enters the foreground with default text. Every notification goes
 * out under id 1001, so each one replaces the last.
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

import notification.NotificationBuilder;
import notification.NotificationChannels;

public final class ChatForegroundService extends Service {

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Channels exist only from API 26, and the channel must be registered before the
        // notification built for "chat_reply_channel" can be shown.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.prepare();
            NotificationChannel channel = NotificationChannels.createChatChannel();
            NotificationChannels.describeChatChannel(channel);
            NotificationChannels.hideBadge(channel);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service, and it falls through
        // to the default foreground start.
        String action = intent != null ? intent.getAction() : null;
        String title = "正在等待 AI 回复...";
        String body = "AI教育助手正在后台接收回复";

        if (action != null) {
            // The hash comparison only picks the branch and equals confirms the text, so any
            // unmatched action, including a hash collision, ends at the default start below.
            int hash = action.hashCode();
            if (hash != -1250169102) {
                if (hash == -528730005 && action.equals("ACTION_STOP")) {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                    stopSelf();
                    // Not sticky, so the system does not recreate the service after it stops
                    // itself.
                    return START_NOT_STICKY;
                }
            } else if (action.equals("ACTION_UPDATE")) {
                // A missing extra leaves the default title or body in place.
                if (intent != null) {
                    String titleExtra = intent.getStringExtra("title");
                    if (titleExtra != null) {
                        title = titleExtra;
                    }
                }
                if (intent != null) {
                    String bodyExtra = intent.getStringExtra("body");
                    if (bodyExtra != null) {
                        body = bodyExtra;
                    }
                }
                Notification build = buildNotification(title, body);
                // Reposting under the foreground id 1001 replaces the shown notification rather
                // than adding a second one.
                getSystemService(NotificationManager.class).notify(1001, build);
                return START_STICKY;
            }
        }

        startForeground(1001, buildNotification(title, body));
        return START_STICKY;
    }

    public final Notification buildNotification(String title, String body) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        // SINGLE_TOP brings back a running activity at the top instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilder builder = new NotificationBuilder(this, "chat_reply_channel");
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        builder.notification.icon = R.mipmap.ic_launcher;
        builder.contentIntent = pendingIntent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.priority = Notification.PRIORITY_LOW;

        return builder.build();
    }
}
