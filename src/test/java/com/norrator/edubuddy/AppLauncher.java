/*
 * Runs a script from a system property against a real MainActivity and its Flutter engine, one
 * call at a time. After each call it delivers the services started so far, then prints active
 * notifications and started activities, so the output shows the state just after that call. The
 * services map and startId persist across calls, so later intents reach the service already
 * created, with increasing start ids. Reply is the result sink both here and in other tests.
 */
package com.norrator.edubuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts MainActivity under Robolectric and plays the parts that Dart and Android play here: each
 * call in -Dcalls ("<channel> <method> [key=value ...]", calls separated by ';') goes to its channel
 * and its reply is printed; each service intent that the app then started is handed to its service,
 * and the notifications shown and the activity intents started are printed. Whole numbers are sent
 * as int, "@path" as the bytes of that file, anything else as a string.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    // One instance a service, as Android keeps while it runs.
    private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented before each startCommand, so the first delivered intent gets start id 1.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A missing property gives one empty line, which the length check skips.
        for (String line : System.getProperty("calls", "").split(";")) {
            String[] words = line.trim().split("\\s+");
            // An empty segment splits into one empty word and is skipped, as is a channel given
            // with no method.
            if (words.length < 2) {
                continue;
            }
            HashMap<String, Object> arguments = new HashMap<>();
            for (int i = 2; i < words.length; i++) {
                // Limit 2 keeps any further "=" in the value. Example: q=a=b gives key q and value
                // a=b. A word without "=" has no pair[1] and throws.
                String[] pair = words[i].split("=", 2);
                String value = pair[1];
                // Example: n=-3 sends Integer -3 and f=@/tmp/x sends that file's bytes. s=3.5
                // stays a String, because only whole numbers match.
                arguments.put(pair[0], value.startsWith("@") ? Files.readAllBytes(Paths.get(value.substring(1)))
                        : value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value);
            }
            // Reply.toString decides the printed form. A reply that was never answered prints as
            // "success null".
            System.out.println(words[0] + " " + words[1] + ": " + call(activity, words[0], words[1], arguments));
            // Services go first, so notifications they post appear in the dump below.
            deliverServices();
            Application app = RuntimeEnvironment.getApplication();
            for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                Notification notification = shown.getNotification();
                System.out.println("  notification " + shown.getId() + " [" + notification.getChannelId() + "] "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | progress "
                        + notification.extras.getInt(Notification.EXTRA_PROGRESS) + "/"
                        + notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX)
                        + (notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? " indeterminate" : ""));
            }
            Intent started;
            // getNextStartedActivity consumes each intent, so every activity is printed only once.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("  activity " + started.getAction() + " " + started.getData() + " " + started.getType());
            }
        }
    }

    // Sends a call as the Dart side does, through the engine's messenger.
    public static Reply call(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    // Android's part: each intent that the app started reaches its service, created on first use.
    public void deliverServices() throws ClassNotFoundException {
        Intent intent;
        // Loops until the queue is empty, so intents that a service starts during its own
        // startCommand are delivered in the same pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Needs an explicit intent. One without a component fails here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // create runs onCreate once, on the first intent for that class. Later intents
                // reuse the controller.
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, controller);
            }
            // withIntent swaps in the current intent so onStartCommand sees it. The flags are
            // always 0.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Records whichever of the three callbacks ran. Its fields stay at their defaults if none did.
     */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            // notImplemented is checked first, then an error, then success, so an error overrides
            // any value set earlier.
            return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode + " " + errorMessage : "success " + value;
        }
    }
}
