/*
 * Builds a notification from mutable fields. build() hands them to the platform
 * Notification.Builder on the channel given at construction. The icon and flags live on the plain
 * notification field: build() reads its icon for setSmallIcon and ORs its flags into the result.
 * build() can be called again after fields change, and it returns a fresh Notification each time.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Collects a notification's parts in public fields and builds it on one channel. The icon and flags
 * are set on notification, whose values build() carries over.
 */
public final class NotificationBuilder {
    // Longer texts are cut, as the system would drop a notification that is too large.
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            // Example: a 6000-character text is cut to its first 5120 characters. Null and shorter
            // texts come back unchanged.
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public void setFlag(int mask, boolean value) {
        if (value) {
            // OR sets only the bits in mask. The else branch clears those same bits and leaves the
            // others as they were.
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public Notification build() {
        // progressMax 0 with indeterminate false gives no progress bar, which is the state a new
        // builder starts in.
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .setProgress(progressMax, progress, progressIndeterminate)
                .build();
        // ORed rather than assigned, so flags the platform builder set itself stay set.
        built.flags |= notification.flags;
        return built;
    }
}
