// Stand-in for Play services' ConnectionResult: why a GoogleApiClient failed to connect.
package com.google.android.gms.common;

public class ConnectionResult {
    private int errorCode;

    public int getErrorCode() {
        // Always 0, the SUCCESS code in Play services, since nothing in this stub ever sets
        // errorCode.
        return errorCode;
    }
}
