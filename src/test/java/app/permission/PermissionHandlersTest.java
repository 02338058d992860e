/*
 * Drives the permission handlers and the scan receiver under Robolectric and checks the numeric
 * codes sent back as replies. Each test starts with no permissions; grants are added partway
 * through via the application shadow, so the same handler call is seen both before and after.
 * Replies are captured in AppLauncher.Reply, and scan events in the list that eventSink adds to.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;

import app.compat.ContextHelper;

import com.norrator.edubuddy.AppLauncher;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runtime.Unit;

@RunWith(RobolectricTestRunner.class)
public class PermissionHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PermissionManager manager = new PermissionManager(app);

    /**
     * Runs the grant-result path. GrantResultHandler is given a kind-0 ResultHandler bound to
     * reply, and the helper returns whatever value ends up in reply.
     */
    private Object grantResultsReply(boolean upgradeToFine, int... grantResults) {
        AppLauncher.Reply reply = new AppLauncher.Reply();
        new GrantResultHandler(manager, new ResultHandler(0, reply, manager), upgradeToFine).invoke(grantResults);
        return reply.value;
    }

    /**
     * Kind 1 turns a PermissionStatus into a reply. The whole reply is returned so error codes can
     * be checked as well.
     */
    private AppLauncher.Reply statusReply(PermissionStatus status) {
        AppLauncher.Reply reply = new AppLauncher.Reply();
        new ResultHandler(1, reply, manager).invoke(status);
        return reply;
    }

    @Test
    public void grantResultsBecomeReplyCodes() {
        // With fine location not held, the answer is 2 even though the grant array reports 0,
        // which is PERMISSION_GRANTED.
        assertEquals(2, grantResultsReply(false, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, grantResultsReply(false, 0, 0));
        // Fine location is held from here on. Two grants give 1. With the upgrade flag, a denied
        // second result (-1) gives 4 and a denied first result gives 3. Without the flag, a denial
        // gives 3.
        assertEquals(4, grantResultsReply(true, 0, -1));
        assertEquals(3, grantResultsReply(true, -1, 0));
        assertEquals(3, grantResultsReply(false, 0, -1));
    }

    @Test
    public void heldPermissionsBecomeReplyCodes() {
        // GRANTED follows checkPermission(true). The result is 2 with nothing held, 5 once only
        // fine location is held, as the direct call below confirms, and 1 once background is held
        // too.
        assertEquals(2, statusReply(PermissionStatus.GRANTED).value);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(5, statusReply(PermissionStatus.GRANTED).value);
        assertEquals(5, manager.checkPermission(true));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(1, statusReply(PermissionStatus.GRANTED).value);
        // NO_ACTIVITY gives an error reply with code "NullActivity", not a success.
        assertEquals("NullActivity", statusReply(PermissionStatus.NO_ACTIVITY).errorCode);
    }

    @Test
    public void scanResultsReachTheListener() {
        List<Object> events = new ArrayList<>();
        // The sink records every event pushed to it.
        manager.eventSink = events::add;
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.BSSID = "00:11:22:33:44:55";
        home.level = -40;
        // The second, blank ScanResult still counts, so two maps are expected.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, new ScanResult()));
        // Registering the non-exported receiver needs this app-specific permission, as the next
        // test shows.
        shadowOf(app).grantPermissions("com.norrator.edubuddy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        ContextHelper.registerReceiver(app, new ResultsUpdateReceiver(manager),
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, null, 4);

        // With resultsUpdated false the receiver sends nothing, even though results exist.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra("resultsUpdated", false));
        // idle runs the queued broadcast on the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra("resultsUpdated", true));
        shadowOf(Looper.getMainLooper()).idle();
        // Each event is the list from currentState, with level kept as an Integer.
        List<?> networks = (List<?>) events.get(0);
        assertEquals(2, networks.size());
        Map<?, ?> first = (Map<?, ?>) networks.get(0);
        assertEquals("home", first.get("ssid"));
        assertEquals("00:11:22:33:44:55", first.get("bssid"));
        assertEquals(-40, first.get("level"));

        // With the sink cleared, a further broadcast adds no event, so the count stays at one.
        manager.eventSink = null;
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra("resultsUpdated", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }

    @Test
    public void notExportedReceiverNeedsTheAppsPermission() {
        // Robolectric gives each test a fresh application, so without the grant made in the test
        // above, registration throws with the missing permission named in the message.
        try {
            ContextHelper.registerReceiver(app, new ResultsUpdateReceiver(manager),
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, null, 4);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("com.norrator.edubuddy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"));
        }
    }

    @Test
    public void webViewResultsReachTheWebView() {
        WebChromeClientProxyApi.WebChromeClientImpl client = new WebChromeClientProxyApi.WebChromeClientImpl();
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = chosen::add;
        ResultCompat paths = ResultCompat.success(Arrays.asList("file:///a.png", "file:///b.png"));
        // The boolean decides delivery. true passes the paths to the callback as parsed Uris and
        // returns Unit.INSTANCE; false leaves the callback untouched, so only one array is
        // recorded.
        assertSame(Unit.INSTANCE, new GrantResultHandler(client, true, callback).invoke(paths));
        assertArrayEquals(new Uri[] {Uri.parse("file:///a.png"), Uri.parse("file:///b.png")}, chosen.get(0));
        new GrantResultHandler(client, false, callback).invoke(paths);
        assertEquals(1, chosen.size());

        JsPromptResult answered = new JsPromptResult(result -> { });
        // Kind 2 answers a JavaScript prompt. A string confirms it with that text, while null
        // cancels it, leaving the result false with no text.
        new ResultHandler(2, client, answered).invoke(ResultCompat.success("好的"));
        assertTrue(answered.getResult());
        assertEquals("好的", answered.getStringResult());
        JsPromptResult cancelled = new JsPromptResult(result -> { });
        new ResultHandler(2, client, cancelled).invoke(ResultCompat.success(null));
        assertFalse(cancelled.getResult());
        assertNull(cancelled.getStringResult());
    }
}
