// Stand-in for Play services' ActivityRecognition: the entry point of activity recognition.
package com.google.android.gms.location;

public class ActivityRecognition {
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();
}
