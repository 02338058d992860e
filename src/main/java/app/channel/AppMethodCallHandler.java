/*
 * Dispatches Flutter method-channel calls to Android work: it opens system settings screens, sends
 * action intents to two foreground services, launches the package installer for a downloaded APK,
 * and writes PNG bytes into the shared Pictures collection. The kind given at construction fixes
 * which of these method sets a handler serves. Each branch answers through result exactly once,
 * with success, error plus a code, or notImplemented for an unknown method name, and then returns.
 * Services are never stopped directly; every request, stopping included, reaches them as a
 * startService intent whose action string names the request.
 */
package app.channel;

import checks.NullChecks;

import app.compat.ContextHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.norrator.edubuddy.ChatForegroundService;
import com.norrator.edubuddy.MainActivity;
import com.norrator.edubuddy.UpdateForegroundService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.OutputStream;

import streams.StreamUtils;

// One handler class for several method channels; the kind selects which channel's calls it serves.
public final class AppMethodCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Selects the method set: 0 opens settings screens, 1 drives the chat service, 2 installs an
     * APK, 3 drives the update service, and any other value saves gallery images; it is fixed for
     * the handler's lifetime.
     */
    public final int kind;
    /**
     * Serves as the Context for every intent, package manager lookup and content resolver call
     * below.
     */
    public final MainActivity activity;

    public AppMethodCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every case ends in a return, so no case falls through into the next one.
        switch (this.kind) {
            case 0:
                NullChecks.checkNotNullParameter("call", call);
                NullChecks.checkNotNullParameter("result", result);
                String method = call.method;
                if (NullChecks.areEqual(method, "openLocationSettings")) {
                    try {
                        // startActivity throws if no activity handles the action, for example
                        // ActivityNotFoundException on a device without this settings screen, and
                        // that becomes an ERROR reply instead of a crash.
                        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        result.success(true);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                if (NullChecks.areEqual(method, "openWifiSettings")) {
                    try {
                        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        result.success(true);
                        return;
                    } catch (Exception e) {
                        result.error("ERROR", e.getMessage(), null);
                        return;
                    }
                }
                // Any method name other than the two settings actions, including a null name, ends
                // here.
                result.notImplemented();
                return;
            case 1:
                NullChecks.checkNotNullParameter("call", call);
                NullChecks.checkNotNullParameter("result", result);
                String chatMethod = call.method;
                if (chatMethod != null) {
                    int hashCode = chatMethod.hashCode();
                    // The branch is chosen by String.hashCode and then confirmed with equals, so a
                    // name that only shares a hash still falls through to notImplemented.
                    if (hashCode != -376295340) {
                        if (hashCode != 699379795) {
                            if (hashCode == 1849706483 && chatMethod.equals("startService")) {
                                Intent intent = new Intent(activity, ChatForegroundService.class);
                                // From API 26 a plain startService from the background can be
                                // refused, so the foreground variant is used; that obliges the
                                // service to call startForeground soon after starting.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    ContextHelper.startForegroundService(activity, intent);
                                } else {
                                    activity.startService(intent);
                                }
                                result.success(null);
                                return;
                            }
                        } else if (chatMethod.equals("stopService")) {
                            Intent intent = new Intent(activity, ChatForegroundService.class);
                            // The stop request is delivered as an ACTION_STOP intent, so the
                            // service handles its own shutdown rather than being ended through
                            // stopService.
                            intent.setAction("ACTION_STOP");
                            activity.startService(intent);
                            result.success(null);
                            return;
                        }
                    } else if (chatMethod.equals("updateNotification")) {
                        String title = (String) call.argument("title");
                        // Missing title or body arguments become empty strings, so the service
                        // always receives both extras.
                        if (title == null) {
                            title = "";
                        }
                        String bodyArgument = (String) call.argument("body");
                        String body = bodyArgument != null ? bodyArgument : "";
                        Intent intent = new Intent(activity, ChatForegroundService.class);
                        intent.setAction("ACTION_UPDATE");
                        intent.putExtra("title", title);
                        intent.putExtra("body", body);
                        activity.startService(intent);
                        result.success(null);
                        return;
                    }
                }
                result.notImplemented();
                return;
            case 2:
                NullChecks.checkNotNullParameter("call", call);
                NullChecks.checkNotNullParameter("result", result);
                if (!NullChecks.areEqual(call.method, "installApk")) {
                    result.notImplemented();
                    return;
                }
                String filePath = (String) call.argument("filePath");
                // A missing filePath is rejected before any permission or file checks run.
                if (filePath == null) {
                    result.error("INVALID_ARG", "filePath is required", null);
                    return;
                }
                try {
                    // On API 26 and later, without the install-unknown-apps grant the user is sent
                    // to this package's settings page and the call ends with NEED_PERMISSION; the
                    // Dart side must call again once the grant is given.
                    if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName()));
                        // NEW_TASK lets the settings screen open as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        result.error("NEED_PERMISSION", "请在设置中允许安装未知来源应用后重试", null);
                        return;
                    }
                    File file = new File(filePath);
                    // Anything under 1024 bytes counts as broken, so a 500-byte truncated download
                    // gets FILE_INVALID instead of reaching the installer.
                    if (!file.exists() || file.length() < 1024) {
                        result.error("FILE_INVALID", "安装包文件不存在或已损坏", null);
                        return;
                    }
                    // The authority is the package name plus ".fileprovider" and must match a
                    // provider declared for the app; getUriForFile throws IllegalArgumentException
                    // for a file outside its configured roots, which becomes INSTALL_ERROR.
                    Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    NullChecks.checkNotNullExpressionValue("getUriForFile(...)", uriForFile);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                    result.success(true);
                    return;
                } catch (Exception e) {
                    result.error("INSTALL_ERROR", e.getMessage(), null);
                    return;
                }
            case 3:
                NullChecks.checkNotNullParameter("call", call);
                NullChecks.checkNotNullParameter("result", result);
                String updateMethod = call.method;
                if (updateMethod != null) {
                    switch (updateMethod) {
                        case "startService":
                            Intent startIntent = new Intent(activity, UpdateForegroundService.class);
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextHelper.startForegroundService(activity, startIntent);
                            } else {
                                activity.startService(startIntent);
                            }
                            result.success(null);
                            return;
                        case "stopService":
                            Intent stopIntent = new Intent(activity, UpdateForegroundService.class);
                            stopIntent.setAction("ACTION_STOP");
                            activity.startService(stopIntent);
                            result.success(null);
                            return;
                        case "updateProgress":
                            // Missing counts default to 0, so a call without arguments sends
                            // received 0 and total 0 to the service.
                            Integer receivedArgument = (Integer) call.argument("received");
                            int received = receivedArgument != null ? receivedArgument.intValue() : 0;
                            Integer totalArgument = (Integer) call.argument("total");
                            int total = totalArgument != null ? totalArgument.intValue() : 0;
                            Intent progressIntent = new Intent(activity, UpdateForegroundService.class);
                            progressIntent.setAction("ACTION_UPDATE_PROGRESS");
                            progressIntent.putExtra("received", received);
                            progressIntent.putExtra("total", total);
                            activity.startService(progressIntent);
                            result.success(null);
                            return;
                        case "downloadComplete":
                            Intent completeIntent = new Intent(activity, UpdateForegroundService.class);
                            completeIntent.setAction("ACTION_DOWNLOAD_COMPLETE");
                            activity.startService(completeIntent);
                            result.success(null);
                            return;
                        case "downloadFailed":
                            String message = (String) call.argument("message");
                            if (message == null) {
                                // Without a message argument the service gets a fixed default
                                // failure text.
                                message = "下载失败";
                            }
                            Intent failedIntent = new Intent(activity, UpdateForegroundService.class);
                            failedIntent.setAction("ACTION_DOWNLOAD_FAILED");
                            failedIntent.putExtra("message", message);
                            activity.startService(failedIntent);
                            result.success(null);
                            return;
                    }
                }
                result.notImplemented();
                return;
            default:
                NullChecks.checkNotNullParameter("call", call);
                NullChecks.checkNotNullParameter("result", result);
                if (!NullChecks.areEqual(call.method, "saveImageToGallery")) {
                    result.notImplemented();
                    return;
                }
                byte[] bytes = (byte[]) call.argument("bytes");
                String name = (String) call.argument("name");
                if (name == null) {
                    // Without a name the current time in milliseconds makes the file name; ".png"
                    // is appended when the entry is created.
                    name = "EduBuddy_QR_" + System.currentTimeMillis();
                }
                // Null or zero-length image data is rejected before any MediaStore entry is
                // created, so no empty entry is left behind.
                if (bytes == null || bytes.length == 0) {
                    result.error("INVALID_ARG", "图片数据为空", null);
                    return;
                }
                try {
                    ContentResolver contentResolver = activity.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", name + ".png");
                    contentValues.put("mime_type", "image/png");
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 29 the image goes into a subfolder of Pictures, and is_pending
                    // keeps the entry hidden from other apps until it is cleared after the write.
                    if (sdkInt >= 29) {
                        contentValues.put("relative_path", Environment.DIRECTORY_PICTURES + "/EduBuddy");
                        contentValues.put("is_pending", 1);
                    }
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // insert returns null when the provider cannot create the entry, which is
                    // reported as SAVE_ERROR.
                    if (uri == null) {
                        result.error("SAVE_ERROR", "无法创建相册文件", null);
                        return;
                    }
                    OutputStream stream = contentResolver.openOutputStream(uri);
                    if (stream != null) {
                        try {
                            stream.write(bytes);
                            stream.flush();
                        } catch (Throwable t) {
                            StreamUtils.closeFinally(stream, t);
                            // The unfinished entry is deleted, then the exception is rethrown
                            // and reaches the SAVE_ERROR handler below.
                            contentResolver.delete(uri, null, null);
                            throw t;
                        }
                        // On success the stream is closed with no pending exception.
                        StreamUtils.closeFinally(stream, null);
                    }
                    // Setting is_pending back to 0 publishes the finished image on API 29 and
                    // later, where it was set.
                    if (sdkInt >= 29) {
                        contentValues.clear();
                        contentValues.put("is_pending", 0);
                        contentResolver.update(uri, contentValues, null, null);
                    }
                    Log.d("MainActivity", "saveImageToGallery: 保存成功 " + uri);
                    result.success(true);
                    return;
                } catch (Exception e) {
                    Log.e("MainActivity", "saveImageToGallery: 保存失败", e);
                    result.error("SAVE_ERROR", e.getMessage(), null);
                    return;
                }
        }
    }
}
