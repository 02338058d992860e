/*
 * Static steps for the two low-importance notification channels of the chat and update services.
 * Each channel comes back unregistered: the caller gives it a description, hides its badge and
 * registers it.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The two services' notification channels, made in steps: prepare() first, then the channel, its
 * description and its badge.
 */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    // Comes before each channel is made; the channels need no preparation of their own.
    public static void prepare() {
    }

    public static NotificationChannel createChatChannel() {
        // IMPORTANCE_LOW shows notifications on this channel without sound.
        return new NotificationChannel("chat_reply_channel", "AI 回复通知", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createUpdateChannel() {
        // The id string identifies the channel. Changing it makes a new channel rather than
        // renaming this one.
        return new NotificationChannel("app_update_channel", "应用更新", NotificationManager.IMPORTANCE_LOW);
    }

    public static void describeChatChannel(NotificationChannel channel) {
        channel.setDescription("等待 AI 回复时保持接收");
    }

    public static void describeUpdateChannel(NotificationChannel channel) {
        channel.setDescription("显示更新下载进度");
    }

    public static void hideBadge(NotificationChannel channel) {
        // With badges off, notifications on this channel add no badge to the launcher icon.
        channel.setShowBadge(false);
    }
}
