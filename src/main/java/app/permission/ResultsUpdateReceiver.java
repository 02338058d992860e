/*
 * Pushes the permission manager's current state to its Flutter event sink whenever an intent
 * arrives with the resultsUpdated extra set to true. Intents without that extra, or with it set to
 * false, are ignored.
 */
package app.permission;

import checks.NullChecks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.EventChannel;

public final class ResultsUpdateReceiver extends BroadcastReceiver {
    public final PermissionManager manager;

    public ResultsUpdateReceiver(PermissionManager permissionManager) {
        this.manager = permissionManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NullChecks.checkNotNull("context", context);
        NullChecks.checkNotNull("intent", intent);
        if (intent.getBooleanExtra("resultsUpdated", false)) {
            PermissionManager permissionManager = this.manager;
            EventChannel.EventSink eventSink = permissionManager.eventSink;
            // While eventSink is null the update is dropped, not queued for later.
            if (eventSink != null) {
                eventSink.success(permissionManager.currentState());
            }
        }
    }
}
