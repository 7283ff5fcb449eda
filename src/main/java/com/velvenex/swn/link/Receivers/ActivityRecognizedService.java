/*
 * Receives activity-recognition results from Google Play services, keeps the top activity when its
 * confidence is high enough, and logs every recognized activity. onHandleIntent runs on the
 * IntentService worker thread and passes the probable-activity list to logActivities only when the
 * intent carries a result. logActivities first saves the leading entry's type to the
 * "CurrentUserActivity" preference and to AppUtils.setUserActivity, then writes one log line per
 * entry.
 */
package com.velvenex.swn.link.Receivers;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.velvenex.swn.smartwearnotification.AppUtils;

import java.util.List;

public class ActivityRecognizedService extends IntentService {
    /**
     * Tag passed to every AppUtils.log call in this service.
     */
    String logTag="ActivityRecognizedService";

    /**
     * The no-argument constructor lets the system create the service; the name given to super
     * becomes the name of the IntentService worker thread.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    public ActivityRecognizedService(String name) {
        super(name);

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a recognition result are ignored, so any other intent sent to this
        // service has no effect.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity> detectedActivities = result.getProbableActivities();

            logActivities(detectedActivities);
        }
    }
    private void logActivities(List<DetectedActivity> detectedActivities) {
        // Treats the first entry as the most probable one. get(0) throws IndexOutOfBoundsException
        // if the list is empty.
        DetectedActivity mostProbableActivity=detectedActivities.get(0);

        // The test is strictly greater than 65: a confidence of 66 overwrites the stored activity,
        // while 65 leaves the previous value in place. The stored activity therefore stays at the
        // last reading that passed this test.
        if (mostProbableActivity.getConfidence()>65){
            AppUtils.putIntPref("CurrentUserActivity", mostProbableActivity.getType());
            AppUtils.setUserActivity(mostProbableActivity.getType());
        }

        // Every entry is logged, not only the top one. A type that matches no case below produces
        // no log line.
        for (DetectedActivity detectedActivity : detectedActivities) {
            switch (detectedActivity.getType()) {
                // DetectedActivity.IN_VEHICLE      = 0
                case DetectedActivity.IN_VEHICLE:
                    AppUtils.log(logTag, "ActivityRecogition", "In Vehicle: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.ON_BICYCLE      = 1
                case DetectedActivity.ON_BICYCLE:
                    AppUtils.log(logTag, "ActivityRecogition", "On Bicycle: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.ON_FOOT         = 2
                case DetectedActivity.ON_FOOT:
                    AppUtils.log(logTag, "ActivityRecogition", "On Foot: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.STILL           = 3
                case DetectedActivity.STILL:
                    AppUtils.log(logTag, "ActivityRecogition", "Still: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.UNKNOWN         = 4
                case DetectedActivity.UNKNOWN:
                    AppUtils.log(logTag, "ActivityRecogition", "Unknown: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.TILTING         = 5
                case DetectedActivity.TILTING:
                    AppUtils.log(logTag, "ActivityRecogition", "Tilting: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.WALKING         = 7
                case DetectedActivity.WALKING:
                    AppUtils.log(logTag, "ActivityRecogition", "Walking: "
                            + detectedActivity.getConfidence());
                    break;

                // DetectedActivity.RUNNING   = 8
                case DetectedActivity.RUNNING:
                    AppUtils.log(logTag, "ActivityRecogition", "Running: "
                            + detectedActivity.getConfidence());
                    break;
            }
        }
    }

}
