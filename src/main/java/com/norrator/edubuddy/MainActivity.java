/*
 * Hosts the Flutter UI and wires five named method channels to handlers of one type, each told
 * apart by an index from 0 to 4. After the first resume it drops touch input until the window
 * gains focus or 500 ms pass, whichever comes first. The restoring and windowDrawn flags carry
 * this state between the lifecycle callbacks and touch dispatch, all on the main thread.
 */
package com.norrator.edubuddy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import app.channel.AppMethodCallHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {

    /**
     * These channel names must match the ones used on the Dart side, or calls find no handler.
     */
    public final String settingsChannelName = "com.norrator.edubuddy/settings";
    public final String chatServiceChannelName = "com.norrator.edubuddy/chat_service";
    public final String apkInstallChannelName = "com.norrator.edubuddy/apk_install";

    public final String updateServiceChannelName = "com.norrator.edubuddy/update_service";
    public final String galleryChannelName = "com.norrator.edubuddy/gallery";

    public boolean restoring = false;
    public boolean windowDrawn = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Each channel gets its own handler instance, with the index passed as the second
        // argument.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.settingsChannelName)
                .setMethodCallHandler(
                        new AppMethodCallHandler(this, 0)
                );
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.chatServiceChannelName)
                .setMethodCallHandler(
                        new AppMethodCallHandler(this, 1)
                );
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.apkInstallChannelName)
                .setMethodCallHandler(
                        new AppMethodCallHandler(this, 2)
                );
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.updateServiceChannelName)
                .setMethodCallHandler(
                        new AppMethodCallHandler(this, 3)
                );
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), this.galleryChannelName)
                .setMethodCallHandler(
                        new AppMethodCallHandler(this, 4)
                );
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as consumed, so neither the Flutter view nor any other
        // view receives it.
        if (restoring) {
            Log.d("MainActivity", "dispatchTouchEvent: 恢复中，丢弃输入事件");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onDestroy() {
        // Clears the pending 500 ms timeout so it cannot run after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // windowDrawn is never reset, so once focus has been gained, later resumes of this
        // instance do not block input.
        if (!windowDrawn) {
            restoring = true;
            Log.d("MainActivity", "onResume: 窗口尚未完成绘制，标记恢复中");
            // Fallback in case focus never arrives: input is re-enabled after 500 ms if nothing
            // else has cleared the flag.
            mainHandler.postDelayed(() -> {
                if (restoring) {
                    restoring = false;
                    Log.d("MainActivity", "onResume: 恢复超时，恢复交互");
                }
            }, 500);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus changes nothing; only gaining it ends the blocked state.
        if (hasFocus) {
            windowDrawn = true;
            restoring = false;
            Log.d("MainActivity", "onWindowFocusChanged: 窗口获取焦点，绘制完成");
        }
    }

}
