/*
 * Drives the watch start-up chain end to end and checks where it leaves the app. The test first
 * resets the overlay services' static flags and stores one touch area and the default panels. It
 * then takes the launch activity the application asked for and pops each started service in order,
 * running the Overlay ones and idling the main looper after each so the next step can begin. Last,
 * it checks the start order and the final flags.
 */
package com.velvenex.swn.smartwearnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.velvenex.swn.link.Overlay.LockScreenOverlayService2;
import com.velvenex.swn.link.Overlay.SlideOverlayService;
import com.velvenex.swn.link.Overlay.TouchAreasOverlayService;
import com.velvenex.swn.link.Overlay.WidgetsService;
import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.Receivers.ScreenOnOffService;
import com.velvenex.swn.link.model.ItemTouchArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchStartTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones too, so PeerMessages is settled before the next test
        // in this process.
        PeerMessages.settle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void watchStartRunsTheChainAndBringsTheOverlaysUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // the services' static state outlives a test in this process
        TouchAreasOverlayService.running = false;
        SlideOverlayService.isRunning = false;
        LockScreenOverlayService2.started = false;
        WidgetsService.started = false;
        // one enabled touch area and a stored panel set, so neither step is skipped
        AppUtils.saveTouchAreas(app, Collections.singletonList(new ItemTouchArea(app, "1:0")), "0");
        Helper.createDefaultItemPages(app);

        // MyApp's watch start-up asked for the launch activity
        Intent launch = shadowApp.getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // Built from the recorded intent so it sees the same extras, and only created, never
        // started or resumed.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, launch).create();
        // it finished at once, and the host destroys it while the chain goes on through its receiver
        controller.destroy();

        // each service the chain starts is run; it hands on to the next step over a local message
        List<String> started = new ArrayList<>();
        Intent next;
        // An idle may deliver the message that starts the next service, so the loop keeps popping
        // until nothing new was started; started keeps them in start order.
        while ((next = shadowApp.getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            started.add(name);
            // Only services of the Overlay package are created and given a start command; others,
            // such as ScreenOnOffService, are only recorded.
            if (name.startsWith("com.velvenex.swn.link.Overlay.")) {
                Robolectric.buildService((Class<Service>) Class.forName(name), next).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        int touch = started.indexOf(TouchAreasOverlayService.class.getName());
        int slide = started.indexOf(SlideOverlayService.class.getName());
        int lock = started.indexOf(LockScreenOverlayService2.class.getName());
        int widgets = started.indexOf(WidgetsService.class.getName());
        // indexOf gives -1 for a service never started, which breaks the chain of comparisons, so
        // all four must be present and ordered, e.g. 0 < 1 < 2 < 3; the list is printed on
        // failure.
        assertTrue(started.toString(), -1 < touch && touch < slide && slide < lock && lock < widgets);
        // lastIndexOf, since ScreenOnOffService may be started more than once; only its last start
        // has to follow WidgetsService.
        assertTrue(started.lastIndexOf(ScreenOnOffService.class.getName()) > widgets);
        assertTrue(TouchAreasOverlayService.running);
        assertTrue(SlideOverlayService.isRunning);
        assertTrue(LockScreenOverlayService2.started);
        assertTrue(WidgetsService.started);
        assertTrue(MyApp.isStartupDone());
        // The default is true, so a key that was never written fails this check.
        assertFalse(Helper.readBoolean("LaunchServicesRunning", true));
        assertTrue(controller.get().isFinishing());
    }
}
