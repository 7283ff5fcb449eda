// Stand-in for Play services' Api: one API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {

    // Runs when a client built with this API has connected.
    protected void onClientConnected(GoogleApiClient client) {
    }
}
