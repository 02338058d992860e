package io.flutter.plugin.editing;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The two services' notification channels, made in steps: z() first, then the channel, its
 * description and its badge.
 */
public final class a_2 {
    private a_2() {
    }

    // Comes before each channel is made; the channels need no preparation of their own.
    public static void z() {
    }

    public static NotificationChannel c() {
        return new NotificationChannel("chat_reply_channel", "AI 回复通知", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel y() {
        return new NotificationChannel("app_update_channel", "应用更新", NotificationManager.IMPORTANCE_LOW);
    }

    public static void k(NotificationChannel channel) {
        channel.setDescription("等待 AI 回复时保持接收");
    }

    public static void D(NotificationChannel channel) {
        channel.setDescription("显示更新下载进度");
    }

    public static void A(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
