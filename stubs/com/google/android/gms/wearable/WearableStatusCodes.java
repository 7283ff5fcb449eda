// Stand-in for Play services' WearableStatusCodes: status codes of the data layer calls.
package com.google.android.gms.wearable;

public final class WearableStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;
}
