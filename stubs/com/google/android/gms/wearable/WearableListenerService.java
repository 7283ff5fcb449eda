// Stand-in for Play services' WearableListenerService: the loopback hands each data layer event over as
// an explicit Intent, turned here into the callback the subclass overrides.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.Collections;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, unlike Play services' service; events come in through startService
        // instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String path = intent.getStringExtra("path");
        // Callbacks run on the main thread here, while Play services calls them on a background
        // thread.
        if (Loopback.MESSAGE_RECEIVED.equals(action)) {
            onMessageReceived(new MessageEvent(path, Loopback.PEER_ID));
        } else if (Loopback.DATA_CHANGED.equals(action)) {
            DataItem item = new DataItem(path, new DataMap(intent.getBundleExtra("dataMap")));
            onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
        } else if (Loopback.CHANNEL_EVENT.equals(action)) {
            onChannelOpened(new Channel(Loopback.PEER_ID, path, (Uri) intent.getParcelableExtra("uri"), this));
        } else if (Loopback.PEER_CONNECTED.equals(action)) {
            onPeerConnected(Loopback.peer());
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onChannelOpened(Channel channel) {
    }

    public void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
