// Stand-in for Play services' PutDataMapRequest: a DataMap to put under a path.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap(new Bundle());

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        // Shares the DataMap, which Play services copies here, so later puts still change this
        // request.
        return new PutDataRequest(path, dataMap);
    }
}
