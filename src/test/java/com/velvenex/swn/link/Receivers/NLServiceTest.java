/*
 * Tests the notification listener service by posting fake status-bar notifications from stored
 * rules and checking what reaches the watch. Each posted notification that passes its rule yields
 * two NotifAction messages, one carrying a tone and one carrying read-aloud text, and PeerMessages
 * records them so the tests can count and decode them. MyApp.notifHistory records what was shown
 * or held back. Each test depends on setUp running before it and on tearDown settling pending
 * messages after it.
 */
package com.velvenex.swn.link.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvenex.swn.link.model.FilterItem;
import com.velvenex.swn.link.model.FilterSet;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.link.store.WearMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {

    private Application app;
    private NLService listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The reset runs before any service is built, so the message counts asserted later come
        // only from the current test.
        PeerMessages.reset();
        // Without the history and read-aloud preferences, nothing would reach MyApp.notifHistory
        // and no read-aloud action would be sent, and most assertions below would fail.
        AppUtils.putBooleanPref(app, "enablehistoryenabled", true);
        AppUtils.putBooleanPref(app, "readaloudenabled", true);
        // The SendMessageService is created before the listener so that it already exists when the
        // first notification is posted.
        Robolectric.buildService(SendMessageService.class).create();
        listener = Robolectric.buildService(NLService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // Settling after each test lets late messages finish here instead of being counted by the
        // next test.
        PeerMessages.settle();
    }

    @Test
    public void notificationOfAnEnabledAppGoesToTheWatchWithItsTitleAndText() throws Exception {
        NotifItem rule = new NotifItem("app");
        rule.setTarget("com.example.chat");
        rule.setNotifSound("notifsounds/bell0.mp3");
        AppUtils.saveItem(rule);

        listener.onNotificationPosted(posted("com.example.chat", "Ann", "See you at 8"));

        List<NotifAction> actions = new ArrayList<>();
        // This waits for both NotifAction messages of the single posted notification before they
        // are read.
        PeerMessages.await("NotifAction", 2);
        for (WearMessage message : PeerMessages.messages("NotifAction")) {
            actions.add(new NotifAction(message.getMessageData()));
        }
        assertEquals(2, actions.size());
        // The arrival order of the two actions is not fixed, so the tone and the speech action are
        // told apart by isTone rather than by their position.
        NotifAction tone = actions.get(0).isTone() ? actions.get(0) : actions.get(1);
        NotifAction speech = actions.get(0).isTone() ? actions.get(1) : actions.get(0);
        assertEquals("notifsounds/bell0.mp3", tone.getValue());
        assertTrue(speech.isReadAloud());
        // The read-aloud text is a space, the title, a space and the text: " " + "Ann" + " " +
        // "See you at 8".
        assertEquals(" Ann See you at 8", speech.getValue());
        NotificationItem shown = MyApp.notifHistory.get(0);
        assertEquals("Ann", shown.getTitle());
        assertEquals("See you at 8", shown.getMessage());
        // The tone action points back to the history entry through its swap id.
        assertEquals(shown.getSwapId(), tone.getNotifRef());
    }

    @Test
    public void disabledAppAndFilteredOutNotificationsAreNotSent() throws Exception {
        NotifItem rule = new NotifItem("app");
        rule.setTarget("com.example.chat");
        rule.setNotifSound("notifsounds/bell0.mp3");
        rule.setEnabled(false);
        AppUtils.saveItem(rule);
        // a custom filter: news from this app, except promotions
        FilterSet set = new FilterSet("::ref::f1::ref::::itemFilterList::"
                + new FilterItem("app", "com.example.news", "News", "1").serialize() + "::filter::"
                + new FilterItem("text", "promo", "promo", "0").serialize() + "::itemFilterList::");
        // This filter rule wraps the serialized set, and its ding0 sound is the one the passing
        // notification must use.
        NotifItem filter = new NotifItem("::type::filter::type::::itemFilterSet::" + set.serialize() + "::itemFilterSet::");
        filter.setNotifSound("notifsounds/ding0.mp3");
        AppUtils.saveItem(filter);

        listener.onNotificationPosted(posted("com.example.chat", "Ann", "See you at 8"));
        listener.onNotificationPosted(posted("com.example.news", "Promo", "Half price today"));
        listener.onNotificationPosted(posted("com.example.news", "Storm", "Roads closed"));

        // only the one that passed the filter: its sound and its text read aloud
        PeerMessages.settle();
        List<WearMessage> sent = PeerMessages.messages("NotifAction");
        // Three notifications were posted and only "Storm" passed, so exactly one tone and one
        // speech message gives 2.
        assertEquals(2, sent.size());
        for (WearMessage message : sent) {
            NotifAction action = new NotifAction(message.getMessageData());
            assertEquals(action.isTone() ? "notifsounds/ding0.mp3" : " Storm Roads closed", action.getValue());
        }
        // The disabled chat app and the filtered promotion leave no history entry at all, unlike a
        // muted notification.
        assertEquals(1, MyApp.notifHistory.size());
        assertEquals("Storm", MyApp.notifHistory.get(0).getTitle());
    }

    @Test
    public void theMainDialogsSwitchHoldsNotificationsBackUntilItIsOnAgain() throws Exception {
        for (String pkg : new String[] {"com.example.chat", "com.example.mail"}) {
            NotifItem rule = new NotifItem("app");
            rule.setTarget(pkg);
            rule.setNotifSound("notifsounds/bell0.mp3");
            AppUtils.saveItem(rule);
        }
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        Toolbar toolbar = phone.findViewById(R.id.my_awesome_toolbar);
        // Running the toolbar's first menu item opens the main dialog as a DialogFragment.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        // The dialog is shown through the main looper, so it must be idled before the fragment can
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        View enabled = ((DialogFragment) phone.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.enabled);

        enabled.performClick();
        listener.onNotificationPosted(posted("com.example.chat", "Ann", "See you at 8"));
        PeerMessages.settle();
        assertEquals(0, PeerMessages.intents("NotifAction").size());
        // A muted notification is still recorded in history, with its not-sent reason.
        assertEquals("SWN is Mute", MyApp.notifHistory.get(0).getNotSentReason());

        // on again: the next one goes with its sound and its text read aloud
        enabled.performClick();
        // The second notification comes from the other enabled app.
        listener.onNotificationPosted(posted("com.example.mail", "Bob", "Lunch at noon"));
        PeerMessages.await("NotifAction", 2);
        assertEquals(2, PeerMessages.intents("NotifAction").size());
    }

    @Test
    public void aCommandBroadcastWithoutItsCommandIsIgnored() {
        // The intent carries only the action and no extras. The test passes as long as handling it
        // throws nothing.
        app.sendBroadcast(new Intent("com.sampledev.swn.link.NOTIFICATION_LISTENER").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All notifications built here use id 1, a null tag, the test process's user and the current
     * time as post time. The title and text go into the extras that the listener reads.
     */
    public static StatusBarNotification posted(String pkg, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
