// Stand-in for Play services' ActivityRecognitionApi: the motion sensor reading is a device service
// not here, so no activity is ever detected and nothing is sent to the PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
    }
}
