// Stand-in for Play services' DataItem: a data item of the peer, its wear:// Uri and DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        // The host is always the loopback id, even for an item this device put.
        this.uri = new Uri.Builder().scheme("wear").authority(Loopback.PEER_ID).path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
