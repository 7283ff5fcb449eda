/*
 * StartActivity is run twice: once on a first run and once with "AppInstalled" already set. Both
 * runs must start PhoneActivity and finish StartActivity; only the first run performs the install
 * steps checked through the prefs.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvenex.swn.link.Receivers.PeerMessages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void firstRunPassesInstallStepsAndOpensPhoneActivity() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // A first run marks the app installed, stores its own package name and copies "Version"
        // into "lastver".
        assertTrue(AppUtils.getBooleanPref(activity, "AppInstalled", false));
        assertEquals(activity.getPackageName(), AppUtils.getStringPref(activity, "PACKAGE_NAME", ""));
        assertEquals(AppUtils.getStringPref(activity, "Version", ""), AppUtils.getStringPref(activity, "lastver", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToPhoneActivity() {
        // Setting the flag before the build makes StartActivity skip the install steps, so
        // PACKAGE_NAME stays empty.
        AppUtils.setFlag("AppInstalled", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals("", AppUtils.getStringPref(activity, "PACKAGE_NAME", ""));
        assertEquals(PhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
