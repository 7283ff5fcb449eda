// Stand-in for Play services' Wearable: the data layer APIs, over the loopback to the paired device.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class Wearable {
    public static final Api API = new Api() {
        @Override
        protected void onClientConnected(GoogleApiClient client) {
            // Delivers onPeerConnected to this app's own listener service, at most once per
            // process.
            Loopback.announcePeer(client.getContext());
        }
    };
    public static final MessageApi MessageApi = new MessageApi();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final ChannelApi ChannelApi = new ChannelApi();
}
