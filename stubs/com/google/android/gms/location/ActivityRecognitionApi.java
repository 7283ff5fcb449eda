// Stand-in for Play services' ActivityRecognitionApi: keeps the PendingIntent to send results to; the
// motion sensor reading is a device service not here, so no activity is ever detected.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {
    PendingIntent updatesIntent;

    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        this.updatesIntent = callbackIntent;
    }
}
