package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @Test
    public void firstRunPassesInstallStepsAndOpensPhoneActivity() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        assertTrue(AppUtils.getBooleanPref(activity, "AppInstalled", false));
        assertEquals(activity.getPackageName(), AppUtils.getStringPref(activity, "PACKAGE_NAME", ""));
        assertEquals(AppUtils.getStringPref(activity, "Version", ""), AppUtils.getStringPref(activity, "lastver", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
