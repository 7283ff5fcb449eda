// Stand-in for Play services' ActivityRecognitionResult: the probable activities, carried in an Intent extra.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA = "ActivityRecognitionResult";
    private final ArrayList<DetectedActivity> probableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = new ArrayList<DetectedActivity>(probableActivities);
    }

    /**
     * Only this stub's own Serializable extra counts, and requestActivityUpdates never sends one,
     * so this stays false.
     */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
