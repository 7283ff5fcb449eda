/*
 * One Robolectric test of the broadcast path for notifications from another app. A notification
 * whose title matches a row in the local contacts database, with a contact rule for that name,
 * makes the app send the contact to the peer, then send the rule's sound and record the
 * notification in history. The test resets the captured peer messages before anything registers,
 * enables history, inserts the contact, saves the rule and creates the sender service. Only then
 * does it broadcast the notification intent and wait for both messages. tearDown lets the sender's
 * threads finish so their messages do not reach the next test.
 */
package com.velvenex.swn.link.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.store.LocalContactsDbHelper;
import com.velvenex.swn.link.store.WearMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenToNotificationsTest {

    @After
    public void tearDown() throws Exception {
        PeerMessages.settle();
    }

    @Test
    public void notificationNamingALocalContactGoesOutWithTheContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // reset must come before any service is created, because it replaces the
        // LocalBroadcastManager instance those services register with.
        PeerMessages.reset();
        AppUtils.putBooleanPref(app, "enablehistoryenabled", true);
        ContentValues row = new ContentValues();
        // Every other column of the row is an empty string. Only the name, the phone, its type and
        // senttowear carry values.
        for (String column : new String[]{"id", "lookupKey", "lastsync", "photo", "photosmall", "photolastsync", "starred"}) {
            row.put(column, "");
        }
        row.put("nom", "Ann Lee");
        row.put("phones", "+15550100");
        row.put("phonestype", "2");
        row.put("senttowear", "0");
        new LocalContactsDbHelper(app).getWritableDatabase().insert("LocalContacts", null, row);
        NotifItem rule = new NotifItem("::type::contact::type::::target::Ann Lee::target::");
        rule.setNotifSound("notifsounds/chime0.mp3");
        AppUtils.saveItem(rule);
        // The sender service is created, not started, before the broadcast, so it exists when the
        // app hands it messages.
        Robolectric.buildService(SendMessageService.class).create();

        app.sendBroadcast(new Intent("com.velvenex.swn.smartwearnotification.NOTIFICATION")
                .putExtra("notification_packageName", "com.example.sms")
                .putExtra("notification_Title", "Ann Lee")
                .putExtra("notification_Text", "Lunch at noon?"));

        // the contact goes to the watch, then the contact rule's sound
        PeerMessages.await("NewContact", 1);
        // Each await waits for its own message text, so the test does not depend on the order the
        // two messages arrive in.
        PeerMessages.await("NotifAction", 1);
        List<WearMessage> contacts = PeerMessages.messages("NewContact");
        assertEquals(1, contacts.size());
        assertTrue(contacts.get(0).getMessageData().contains("::nom::Ann Lee::nom::"));
        // The NotifAction's value is the sound path set on the contact rule.
        assertEquals("notifsounds/chime0.mp3", new NotifAction(PeerMessages.messages("NotifAction").get(0).getMessageData()).getValue());
        // History records the contact that the notification title matched.
        assertEquals("Ann Lee", MyApp.notifHistory.get(0).getContact());
    }
}
