/*
 * Robolectric tests, run with the watch resource qualifier, that start each overlay service and
 * then drive it. Each test finds the views the service added to the window manager and acts on
 * them with touches, local messages and main-looper time. setUp resets the static flags the
 * services read and gives them a live launch-activity context before any service starts. tearDown
 * waits for the app's outgoing peer work to finish, then takes the lock overlay instance off the
 * default EventBus so a later test's events never reach it. Helpers start a service, send a
 * message, list window views by class and store a panel set in preferences.
 */
package com.velvenex.swn.link.Overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvenex.swn.link.Receivers.PeerMessages;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.WidgetGroup;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.link.store.WearMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.Helper;
import com.velvenex.swn.smartwearnotification.LaunchActivity;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class OverlayServicesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the overlay services run only while their launch activity is alive
        LaunchActivity.activeContext = Robolectric.buildActivity(Activity.class).create().get();
        // These static flags outlive a single test, so each one is reset here; otherwise a value
        // left by an earlier test would decide how this test's service starts.
        LockScreenOverlayService2.started = false;
        SlideOverlayService.isRunning = false;
        MyApp.soundPlaying = false;
    }

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
        // The unregister only runs when a lock overlay instance exists and is still registered, so
        // tests that never started that service skip it.
        if (LockScreenOverlayService2.instance != null && EventBus.getDefault().isRegistered(LockScreenOverlayService2.instance)) {
            EventBus.getDefault().unregister(LockScreenOverlayService2.instance);
        }
    }

    private <T extends Service> T start(Class<T> service) {
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1, as the system
        // would for a single start request.
        T started = Robolectric.buildService(service).create().startCommand(0, 1).get();
        // Draining the looper here lets work the service posted during its start, such as adding
        // its views, finish before the test looks at the window manager.
        idle(Duration.ZERO);
        return started;
    }

    private void idle(Duration time) {
        // The main looper is paused under Robolectric. idleFor moves its clock forward by the
        // given time and runs every task that falls due; Duration.ZERO runs only tasks already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void send(String action, String... extras) {
        // In this file the extras always come as key and value pairs after the action. The looper
        // is drained so the receivers have run before the caller asserts.
        AppUtils.sendLocal(app, action, extras);
        idle(Duration.ZERO);
    }

    private <V extends View> List<V> windowViews(Class<V> kind) {
        List<V> found = new ArrayList<>();
        // The shadow of the window service records every view added to it. isInstance also keeps
        // subclasses of the requested class, in the order the shadow lists them.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (kind.isInstance(view)) {
                found.add(kind.cast(view));
            }
        }
        return found;
    }

    // a panel set whose first panel holds one icon of the given type, stored as the phone's editor stores it
    private PanelSet storePanelSet(String ref, String iconType, String sbox) {
        // The icon's tag is the type followed by the ref, so "Launcher" with ref "-1;5" gives the
        // tag "Launcher-1;5".
        String icon = "::ref::" + ref + ";0::ref::::tag::" + iconType + ref + "::tag::::type::" + iconType
                + "::type::::enabled::1::enabled::::location::40;40;0;100::location::";
        PanelSet set = new PanelSet(app, ref, sbox, true);
        set.getFirstPanel().getItemIcons().add(new WidgetIcon(app, icon, true));
        // Stored under "ItemPageSet" followed by the ref, e.g. "ItemPageSet-1;5", with its icons
        // serialized in, so a service that starts later can load it.
        AppUtils.putStringPref(app, "ItemPageSet" + ref, set.serializeWithItems(app));
        return set;
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both 0. Only the action and the coordinates differ between
        // the events this file sends.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void aSwipeInATouchAreaLaunchesItsItem() {
        // touch area type 1 has one short swipe (downwards) whose item is the app grid launcher
        AppUtils.saveTouchAreas(app, Collections.singletonList(new ItemTouchArea(app, "1:0")), "0");
        // The touch area list is saved before the service starts, so the service builds one zone
        // view from it.
        start(TouchAreasOverlayService.class);
        List<TouchAreaWidgetView2> zones = windowViews(TouchAreaWidgetView2.class);
        assertEquals(1, zones.size());
        TouchAreaWidgetView2 zone = zones.get(0);
        assertEquals(View.VISIBLE, zone.getVisibility());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // a small move completes no swipe
        zone.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The finger moves 10 px down with no MOVE event in between, too short for the swipe.
        zone.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 60));
        // The item's launch comes with a haptic tick, so an idle vibrator shows that nothing was
        // launched.
        assertFalse(shadowOf(vibrator).isVibrating());

        // 30 % of the screen downwards passes the swipe's radius: the launcher item runs, with its haptic tick
        float screen = AppUtils.getScreenWidth(app);
        zone.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        zone.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50 + screen * 0.3f));
        zone.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50 + screen * 0.3f));
        // The vibrator's last duration matching AppUtils.hapticDuration shows that the launcher
        // item ran.
        assertEquals(AppUtils.hapticDuration, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void theLockOverlayShowsAndClosesADialogAndAnActivityOverlay() {
        LockScreenOverlayService2 service = start(LockScreenOverlayService2.class);
        assertTrue(LockScreenOverlayService2.started);

        PairList dialog = new PairList("dialogtype", "noicondialog");
        dialog.put("text", "Swipe to set the brightness");
        // The dialog request goes to the lock overlay service by name, with its type and text
        // carried in the PairList.
        Helper.sendCommandWithArgs("LockScreenOverlayService", "showOverlayDialog", "", dialog);
        OverlayDialogView dialogView = service.dialogView;
        // The service keeps the dialog view in a field, and that same instance must be the one
        // added to the window manager.
        assertTrue(windowViews(OverlayDialogView.class).contains(dialogView));
        assertEquals("Swipe to set the brightness", ((TextView) dialogView.findViewById(R.id.helptext)).getText().toString());
        // A "stop" message to the overlay view takes the dialog out of the window manager.
        send("OverlayActivityView", "Message", "stop");
        assertFalse(windowViews(OverlayDialogView.class).contains(dialogView));

        // An activity overlay goes through MyApp's static calls rather than a message. The service
        // shows it in its overlayView field under the given name.
        MyApp.showOverlayActivity("flashmessage", new PairList());
        OverlayActivityView overlay = service.overlayView;
        assertTrue(windowViews(OverlayActivityView.class).contains(overlay));
        assertEquals("flashmessage", overlay.overlayName);
        MyApp.hideOverlayActivity();
        assertFalse(windowViews(OverlayActivityView.class).contains(overlay));
    }

    @Test
    public void theSlidePagerOpensOverTheStoredPanelSetAndSmartGroupsOpenAndHide() {
        // Writes the default panel sets, which give the pager the ref "1" checked below.
        Helper.createDefaultItemPages(app);
        PanelSet group = storePanelSet("-2;7", "Launcher",
                "::sbox::" + new PairList("behaviourstayon", "1", "behaviourtimeoutenabled", "1").toJson() + "::sbox::");
        start(SlideOverlayService.class);
        List<SlideAppView> views = windowViews(SlideAppView.class);
        // The service adds the pager first and one view for the smart group second, so index 0 is
        // the pager and index 1 the group.
        assertEquals(2, views.size());
        SlideAppView pager = views.get(0);
        SlideAppView groupView = views.get(1);
        assertEquals("1", pager.getRef());
        assertEquals(group.getRef(), groupView.getRef());
        // The pager is added hidden (GONE) and only appears on the "open" message.
        assertEquals(View.GONE, pager.getVisibility());

        // the pager opens over panel set "1" and closes on its message
        send("SlideViewService", "Message", "open");
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Panel set "1" holds a single panel, so the pager's adapter has one page.
        assertEquals(1, pager.pager.getAdapter().getCount());
        send("SlideViewService", "Message", "close");
        assertEquals(View.GONE, pager.getVisibility());

        // a smart group opens on its message and hides when the groups are closed
        send("SlideViewService", "Message", "openwidgetgroup", "ref", group.getRef());
        assertEquals(View.VISIBLE, groupView.getVisibility());
        // closeAllViews is static and acts on the running service's views.
        SlideOverlayService.closeAllViews();
        assertEquals(View.GONE, groupView.getVisibility());

        // while a sound plays, a stay-on group stays up until its timeout (10 s by default)
        send("SlideViewService", "Message", "openwidgetgroup", "ref", group.getRef());
        MyApp.soundPlaying = true;
        SlideOverlayService.closeAllViews();
        // After 9 s the group is still within its timeout. The next 2 s bring the total to 11 s,
        // past it.
        idle(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, groupView.getVisibility());
        idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, groupView.getVisibility());
    }

    @Test
    public void aSmartGroupRefreshedOnTheWatchKeepsItsStoredSubPanels() {
        Helper.createDefaultItemPages(app);
        PanelSet group = new PanelSet(app, "-2;8", "", true);
        // The stored set holds one sub-panel, with ref "-2;8;1", next to its first panel.
        group.addSubPanel(app, new ItemPanel(true, "-2;8;1"));
        AppUtils.putStringPref(app, "ItemPageSet-2;8", group.serializeWithItems(app));
        // This flag is set before the service starts, and the test then counts the stored
        // sub-panels after the refresh.
        AppUtils.putBool("sendInitDatatoWeardone", true);
        start(SlideOverlayService.class);

        // "-2;8;0" names the group's first panel. The refresh must leave the stored set's
        // sub-panel list at one entry.
        send("SlideAppView", "Message", "updatePage", "reftoupdate", "-2;8;0");
        assertEquals(1, AppUtils.loadPanelSet(app, "-2;8").getSubPanels().size());
    }

    @Test
    public void theLockOverlaySetsUpAgainWhenItsServiceIsStartedAfterADestroy() {
        // A first instance is created, started and destroyed, so the second start runs after a
        // full teardown.
        Robolectric.buildService(LockScreenOverlayService2.class).create().startCommand(0, 1).destroy();
        LockScreenOverlayService2 again = start(LockScreenOverlayService2.class);
        assertTrue(LockScreenOverlayService2.started);
        // Exactly one view of this class is left in the window manager, and it is the new
        // instance's widgetView; nothing remains from the destroyed one.
        assertEquals(Collections.singletonList(again.widgetView), windowViews(OverlayBaseService.class));
    }

    @Test
    public void anActionWidgetWithTheUpdateFlagShowsItsNewValueAfterItRuns() {
        // the watch's battery tile carries the update flag; its label is the stored watch text
        AppUtils.putString("watchtextbatterylevel", "40%");
        WidgetIcon icon = new WidgetIcon(app, "::ref::-1;8;0::ref::::type::Action::type::::enabled::1::enabled::"
                + "::showtext::1::showtext::::itemAction::batterylevel::itemAction::", true);
        // The label is found by its id in the view built for the icon. Its text is read again
        // after the item runs, to see the new stored value.
        TextView label = (TextView) icon.createWidgetView(app, 400, false, null).findViewById(R.id.t);
        assertEquals("40%", label.getText().toString());

        AppUtils.putString("watchtextbatterylevel", "55%");
        // Launching the item re-reads the stored watch text, so the label shows the value written
        // just before.
        icon.launchItem(app);
        assertEquals("55%", label.getText().toString());
    }

    @Test
    public void aWidgetGroupShowsWithItsIconsAndCyclesAndASingleWidgetShowsAndCloses() {
        PanelSet group = storePanelSet("-1;5", "Launcher",
                "::sbox::" + new PairList("behaviourcycleenabled", "1", "behaviourCycleOn", "2").toJson() + "::sbox::");
        String single = "::ref::-1;9;0::ref::::tag::single::tag::::type::Launcher::type::::enabled::1::enabled::"
                + "::shown::1::shown::::location::20;20;0;100::location::";
        // A single icon string is stored under "WidgetIcons", and the widgets service shows it on
        // start.
        AppUtils.putStringPref(app, "WidgetIcons", single);
        start(WidgetsService.class);

        // the single stored widget is shown and closes on "hideall"
        OneWidgetView widget = WidgetsService.widgetViews.get(0);
        assertEquals("single", widget.getItemIcon().getTag());
        assertEquals(View.VISIBLE, widget.getVisibility());
        send("WidgetsService", "Message", "updatewidgets", "updatetype", "hideall", "data", "");
        // "hideall" leaves the widget INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, widget.getVisibility());

        // the group shows one overlay per icon of its first panel
        send("WidgetsService", "Message", "openwidgetgroup", "ref", group.getRef());
        WidgetGroup groupView = WidgetsService.widgetGroupViews.get(0);
        // The group's first panel holds the single icon written by storePanelSet, so there is one
        // overlay.
        assertEquals(1, groupView.getCount());
        assertTrue(groupView.visible);

        // in cycle mode it is shown 2 s (cycle on) and hidden 50 s (cycle off, the default), in turn
        MyApp.soundPlaying = true;
        WidgetsService.closeWidgetGroups();
        assertTrue(groupView.visible);
        idle(Duration.ofSeconds(2));
        assertFalse(groupView.visible);
        idle(Duration.ofSeconds(50));
        assertTrue(groupView.visible);
    }

    @Test
    public void everyWidgetOfASlidePanelLiesInsideTheScreen() {
        // the watch's battery tile at 60 % across and down, beside the default panel's icons
        PanelSet set = new PanelSet(app, "1", "", true);
        // The tile's ref "1;0;0" is also the tag the icon view is looked up by below.
        set.getFirstPanel().getItemIcons().add(new WidgetIcon(app, "::ref::1;0;0::ref::::type::Action::type::::enabled::1::enabled::"
                + "::itemAction::batterylevel::itemAction::::location::60;60;0;100::location::", true));
        AppUtils.putStringPref(app, "ItemPageSet1", set.serializeWithItems(app));
        start(SlideOverlayService.class);
        send("SlideViewService", "Message", "open");

        // R.id.icones inside the pager of the first SlideAppView holds one child per icon of the
        // shown panel.
        ViewGroup icons = windowViews(SlideAppView.class).get(0).pager.findViewById(R.id.icones);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertNotNull(icons.findViewWithTag("1;0;0"));
        for (int i = 0; i < icons.getChildCount(); i++) {
            View picture = icons.getChildAt(i).findViewById(R.id.p);
            int[] at = new int[2];
            picture.getLocationOnScreen(at);
            // Each icon's right edge must be within the screen width and its bottom edge within
            // the screen height, both in pixels.
            assertTrue(at[0] + picture.getWidth() <= screen.widthPixels && at[1] + picture.getHeight() <= screen.heightPixels);
        }
    }

    @Test
    public void aGroupEditedOrAddedOnThePhoneShowsOnTheRunningWidgetsOverlay() {
        PanelSet edited = storePanelSet("-1;5", "Launcher", "");
        start(WidgetsService.class);

        // what the watch gets when the phone adds an icon to the shown group and makes a new one
        edited.getFirstPanel().getItemIcons().add(new WidgetIcon(app, "::ref::-1;5;1::ref::::type::Launcher::type::::enabled::1::enabled::", true));
        // The message data is the ref, a colon, and then the serialized set. "updateItemPageSet"
        // replaces the stored "-1;5", which now has two icons.
        AppUtils.handleWearMessage(app, new WearMessage(app, "updateItemPageSet", "-1;5:" + edited.serializeWithItems(app)));
        PanelSet added = new PanelSet(app, "-1;6", "", true);
        added.getFirstPanel().getItemIcons().add(new WidgetIcon(app, "::ref::-1;6;0::ref::::type::Launcher::type::::enabled::1::enabled::", true));
        // "newItemPageSet" brings in a group, "-1;6", that was not stored when the service
        // started.
        AppUtils.handleWearMessage(app, new WearMessage(app, "newItemPageSet", "-1;6:" + added.serializeWithItems(app)));
        idle(Duration.ZERO);

        send("WidgetsService", "Message", "openwidgetgroup", "ref", "-1;5");
        send("WidgetsService", "Message", "openwidgetgroup", "ref", "-1;6");
        List<WidgetGroup> shown = WidgetsService.widgetGroupViews;
        assertEquals(2, shown.size());
        // Groups are listed in the order they were opened: the edited group has 2 icons and the
        // new one has 1.
        assertEquals(2, shown.get(0).getCount());
        assertEquals(1, shown.get(1).getCount());
        assertTrue(shown.get(0).visible && shown.get(1).visible);
    }
}
