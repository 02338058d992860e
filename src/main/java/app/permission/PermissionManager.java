/*
 * Reads the app's location grants and the latest Wi-Fi scan. checkPermission folds the two grants
 * into a small reply code, and currentState turns scan results into maps a channel can carry.
 * eventSink is the only mutable state: the tests show a scan-results receiver pushing
 * currentState() through it and sending nothing while it is null.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers what location permission the app holds and which Wi-Fi networks the last scan found.
 */
public final class PermissionManager {
    public final String tag = "PermissionManager";
    private final Context context;
    // Set while a listener on the Dart side listens for scan results, null otherwise.
    public EventChannel.EventSink eventSink;

    public PermissionManager(Context context) {
        this.context = context;
    }

    public boolean hasLocationPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasBackgroundPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The reply code: 1 when what is asked for is held, 5 when background was asked for and only
     * location is held, otherwise 2.
     */
    public int checkPermission(boolean withBackground) {
        if (!hasLocationPermission()) {
            return 2;
        }
        // Example: fine location is held and withBackground is true, but background is not held,
        // so the result is 5. With withBackground false the background grant is never checked and
        // the result is 1.
        return !withBackground || hasBackgroundPermission() ? 1 : 5;
    }

    // Plain maps of strings and numbers, so that a channel can carry them.
    public List<HashMap<String, Object>> currentState() {
        // The service is taken from the application context, so it is not tied to an activity's
        // lifetime.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ArrayList<HashMap<String, Object>> networks = new ArrayList<>();
        // Every result is kept, even one with no SSID. The test's blank ScanResult still adds a
        // second map.
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            HashMap<String, Object> network = new HashMap<>();
            network.put("ssid", scanResult.SSID);
            network.put("bssid", scanResult.BSSID);
            // The signal level goes in as a boxed Integer. The test reads it back as -40.
            network.put("level", scanResult.level);
            networks.add(network);
        }
        return networks;
    }
}
