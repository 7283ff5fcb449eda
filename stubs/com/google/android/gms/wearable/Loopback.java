// Stand-in for the Wearable data layer's link to the paired device: that device runs this same app, so
// what is sent is handed with an explicit Intent to this app's own WearableListenerService, the service
// the manifest declares with the BIND_LISTENER action.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.List;

final class Loopback {
    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    static final String MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String CHANNEL_EVENT = "com.google.android.gms.wearable.CHANNEL_EVENT";
    static final String PEER_CONNECTED = "com.google.android.gms.wearable.PEER_CONNECTED";
    static final String PEER_ID = "loopback";
    private static boolean peerAnnounced = false;

    private Loopback() {
    }

    // The peer is this same app, on this same device.
    static Node peer() {
        return new Node(PEER_ID, Build.MODEL, true);
    }

    static ComponentName findListener(Context context) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(BIND_LISTENER).setPackage(context.getPackageName()), 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        // When several services declare the action, only the first one returned is used.
        return new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name);
    }

    static boolean deliver(Context context, Intent event) {
        ComponentName listener = findListener(context);
        if (listener == null) {
            return false;
        }
        context.startService(event.setComponent(listener));
        return true;
    }

    static Status send(GoogleApiClient client, String nodeId, Intent event) {
        boolean delivered = PEER_ID.equals(nodeId) && deliver(client.getContext(), event);
        return new Status(delivered ? WearableStatusCodes.SUCCESS : WearableStatusCodes.TARGET_NODE_NOT_CONNECTED);
    }

    // The first client of the data layer to connect brings the peer up.
    static synchronized void announcePeer(Context context) {
        if (!peerAnnounced) {
            // Stays false while no listener is found, so a later connect tries again; once true,
            // the peer is announced only once per process.
            peerAnnounced = deliver(context, new Intent(PEER_CONNECTED));
        }
    }
}
