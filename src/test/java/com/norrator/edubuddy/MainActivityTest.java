/*
 * Robolectric tests that drive MainActivity through its platform channels and check what reaches
 * Android: started intents, notifications, content-resolver rows and the touch guard. startApp
 * builds a fresh, resumed activity for each test. The call helper packs alternating keys and
 * values into an argument map, sends it on "com.norrator.edubuddy/" plus a channel name, and runs
 * launcher.deliverServices() before returning the reply. Assertions then read Robolectric shadows:
 * the next started intent, notifications by id (1001 for chat, 1002 for updates), and the
 * resolver's recorded insert and update statements.
 */
package com.norrator.edubuddy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One launcher serves the whole test; AppLauncher.call is static, and only deliverServices is
     * invoked on this instance, after every call.
     */
    private final AppLauncher launcher = new AppLauncher();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, resume and visible, so the channels registered during
        // onCreate exist before a test's first call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * keysAndValues alternates keys and values, so call("chat_service", "updateNotification",
     * "title", "t") sends {title=t}. With no pairs the map is empty rather than null. An odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private AppLauncher.Reply call(String channel, String method, Object... keysAndValues) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AppLauncher.Reply reply = AppLauncher.call(activity, "com.norrator.edubuddy/" + channel, method, arguments);
        // Runs after every call, so a test can inspect notifications right after a service call.
        launcher.deliverServices();
        return reply;
    }

    /**
     * Gives null when the notification has no extra under that key.
     */
    private CharSequence text(Notification notification, String key) {
        return notification.extras.getCharSequence(key);
    }

    @Test
    public void settingsOpenSystemScreens() throws Exception {
        assertEquals(true, call("settings", "openLocationSettings").value);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(true, call("settings", "openWifiSettings").value);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // The reply is flagged notImplemented rather than carrying a value, so no settings screen
        // is expected for Bluetooth.
        assertTrue(call("settings", "openBluetoothSettings").notImplemented);
    }

    @Test
    public void chatServiceShowsUpdatesAndRemovesItsNotification() throws Exception {
        call("chat_service", "startService");
        Notification shown = shadowOf(notifications).getNotification(1001);
        assertEquals("chat_reply_channel", shown.getChannelId());
        assertEquals("正在等待 AI 回复...", text(shown, Notification.EXTRA_TITLE).toString());
        assertEquals("AI教育助手正在后台接收回复", text(shown, Notification.EXTRA_TEXT).toString());

        // Only a title is passed. The next assertions show that the missing text becomes empty
        // rather than null, and that the notification is replaced under id 1001 rather than added.
        call("chat_service", "updateNotification", "title", "新消息");
        shown = shadowOf(notifications).getNotification(1001);
        assertEquals("新消息", text(shown, Notification.EXTRA_TITLE).toString());
        assertEquals(0, text(shown, Notification.EXTRA_TEXT).length());
        assertEquals(1, shadowOf(notifications).size());

        call("chat_service", "stopService");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void apkInstallHandsTheApkToTheInstaller() throws Exception {
        // The install permission is granted first, so the call gets past the permission check that
        // the next test exercises.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A file under the cache folder maps to the "cache" root. Its canonical path
        // <cacheDir>/update/app.apk gives the relative part update/app.apk, which yields the URI
        // asserted below.
        File apk = new File(app.getCacheDir(), "update/app.apk");
        apk.getParentFile().mkdirs();
        // At 2048 bytes the file is above the 1023-byte size that the next test shows is refused.
        // One nonzero byte makes the read-back comparison show real content.
        byte[] bytes = new byte[2048];
        bytes[100] = 42;
        Files.write(apk.toPath(), bytes);

        assertEquals(true, call("apk_install", "installApk", "filePath", apk.getPath()).value);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.norrator.edubuddy.fileprovider/cache/update/app.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        // Reading through the content resolver goes through the provider's openFile, so this shows
        // that the URI resolves back to the same file.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void apkInstallRefusesWhatItCannotInstall() throws Exception {
        // The permission is not granted yet, so the call fails with NEED_PERMISSION and opens the
        // unknown-sources screen for this package. The nonexistent path is never reached, which
        // shows that the permission check comes first.
        AppLauncher.Reply reply = call("apk_install", "installApk", "filePath", "/none.apk");
        assertEquals("NEED_PERMISSION", reply.errorCode);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.norrator.edubuddy", settings.getDataString());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With no filePath at all, the reply is INVALID_ARG.
        assertEquals("INVALID_ARG", call("apk_install", "installApk").errorCode);
        File small = new File(app.getCacheDir(), "small.apk");
        // 1023 bytes is refused while 1024 bytes passes the size check below, so 1024 is the
        // smallest size accepted.
        Files.write(small.toPath(), new byte[1023]);
        assertEquals("FILE_INVALID", call("apk_install", "installApk", "filePath", small.getPath()).errorCode);
        // getDir places the file outside the files and cache folders, the only roots the provider
        // resolves, so no content URI can be made and the reply is INSTALL_ERROR.
        File outside = new File(app.getDir("downloads", 0), "app.apk");
        Files.write(outside.toPath(), new byte[1024]);
        assertEquals("INSTALL_ERROR", call("apk_install", "installApk", "filePath", outside.getPath()).errorCode);
        // None of the failures after the permission case started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateServiceShowsProgressUntilStopped() throws Exception {
        call("update_service", "startService");
        // 5242880 of 20971520 bytes is 25 percent of a 0..100 bar, and 5242880 / 1048576 shows as
        // "5.0 MB".
        call("update_service", "updateProgress", "received", 5242880, "total", 20971520);
        Notification shown = shadowOf(notifications).getNotification(1002);
        assertEquals("app_update_channel", shown.getChannelId());
        assertEquals(25, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(text(shown, Notification.EXTRA_TEXT).toString().contains("5.0 MB / 20.0 MB"));

        // A total of 0 gives an indeterminate bar, so no percentage is divided by zero. The text
        // shows only the received size: 1536 / 1024 = 1.5 KB.
        call("update_service", "updateProgress", "received", 1536, "total", 0);
        shown = shadowOf(notifications).getNotification(1002);
        assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals("已下载 1.5 KB", text(shown, Notification.EXTRA_TEXT).toString());

        call("update_service", "stopService");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void updateServiceLeavesADismissableFinalNotification() throws Exception {
        call("update_service", "startService");
        // The finished notification stays under id 1002 but is no longer ongoing, so the user can
        // swipe it away.
        call("update_service", "downloadComplete");
        Notification shown = shadowOf(notifications).getNotification(1002);
        assertEquals("下载完成", text(shown, Notification.EXTRA_TITLE).toString());
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);

        call("update_service", "downloadFailed", "message", "网络错误");
        assertEquals("网络错误", text(shadowOf(notifications).getNotification(1002), Notification.EXTRA_TEXT).toString());
        // Without a message argument, the failure text falls back to a fixed default.
        call("update_service", "downloadFailed");
        assertEquals("下载失败", text(shadowOf(notifications).getNotification(1002), Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void galleryWritesThePngIntoMediaStore() throws Exception {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Robolectric numbers the first insert 1, so the row the activity inserts gets the URI
        // ending in /1. The stream registered there captures the bytes the activity writes.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};

        // The name "qr" is stored with ".png" appended, in Pictures/EduBuddy.
        assertEquals(true, call("gallery", "saveImageToGallery", "bytes", png, "name", "qr").value);
        assertEquals(1, resolver.getInsertStatements().size());
        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
        assertEquals("qr.png", row.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", row.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/EduBuddy", row.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals(png, written.toByteArray());
        // After the bytes are written, the row is updated with IS_PENDING 0, which makes the image
        // visible to other apps.
        ShadowContentResolver.UpdateStatement published = resolver.getUpdateStatements().get(0);
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), published.getUri());
        assertEquals(0, (int) published.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));

        // Empty bytes are refused before any insert, so the insert count stays at 1.
        assertEquals("INVALID_ARG", call("gallery", "saveImageToGallery", "bytes", new byte[0]).errorCode);
        assertEquals(1, resolver.getInsertStatements().size());
    }

    @Test
    public void touchIsHeldBackWhileTheWindowIsRestored() {
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Pausing and resuming puts the activity into its restoring state. Touches are then
        // consumed (dispatch returns true) until window focus returns.
        controller.pause().resume();
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.restoring);
        activity.onWindowFocusChanged(true);
        assertFalse(activity.restoring);

        // A freshly created activity also starts out restoring. With no focus change, it leaves
        // that state on its own once main-looper tasks due within 500 ms have run.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        assertTrue(other.restoring);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(other.restoring);
    }
}
