/*
 * Builds a NotificationItem from a notification broadcast and dispatches it while the
 * "enableswapp" setting is on. The broadcast extras supply the package, title, text and an
 * optional contact name. If no name arrives with the intent, one contact is looked up from the
 * title and text together. Every contact that findContacts matches is then appended, and any
 * contact not yet on the wear device is sent to it first as a "NewContact/" message. Finally the
 * last name is moved to the front of the list before the item is built.
 */
package com.velvenex.swn.link.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvenex.swn.link.store.LocalContact;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class ListenToNotifications extends BroadcastReceiver  {

    private String logTag="ListenToNotifications";

    public ListenToNotifications() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppUtils.logWithContext(context, logTag, "ListenToNotifications", "ListenToNotifications");

        if (AppUtils.getBooleanSetting(context,"enableswapp",true)) {
            context.getString(R.string.settings2path);
            String reordered = "";
            String title;
            Log.v("tag ","ListenToNotifications");

            String pack = intent.getStringExtra("notification_packageName");
            title = intent.getStringExtra("notification_Title");
            String text = intent.getStringExtra("notification_Text");
            String contactnames = intent.getStringExtra("contactname");
            // A missing name becomes "" so the equals checks below cannot throw on null.
            if (contactnames == null)
                contactnames = "";
            AppUtils.logWithContext(context, logTag, "contactnames0", contactnames);

            AppUtils.logWithContext(context, logTag, "app", pack);
            AppUtils.logWithContext(context, logTag, "titre", title);
            AppUtils.logWithContext(context, logTag, "text", text);

            if (contactnames.equals("")) {
                // This fallback lookup runs only when the intent carried no name. Title and text
                // are joined with no separator.
                LocalContact localContact = AppUtils.findContact(context, title + text);

                if (localContact != null) {
                    if (!localContact.isSentToWear()) {

                    }
                    contactnames = localContact.getName();
                }
            }

            AppUtils.logWithContext(context, logTag, "contactnames1", contactnames);

            // Runs whether or not a name was already found. Each match is appended after the names
            // already held, separated by ";".
            List<LocalContact> localcontacts=AppUtils.findContacts(context,title,text);
            for (LocalContact localcontact:localcontacts) {
                if (localcontact!=null) {
                    if (!localcontact.isSentToWear()) {
                        AppUtils.sendToWear(context, "NewContact/" + localcontact.serialize());
                    }
                    contactnames = AppUtils.appendWithSeparator(contactnames, ";", localcontact.getName());
                }
            }

            AppUtils.logWithContext(context, logTag, "contactnames2", contactnames);


            if (!contactnames.equals("")) {
                // Move the last name to the front, keep the others after it
                String[] parts = AppUtils.split(contactnames, ";");
                String lastName = parts[parts.length - 1];
                reordered = lastName;
                for (int i = 0; i < parts.length; i++) {
                    if (!parts[i].equals(lastName))
                        reordered = reordered + ";" + parts[i];
                }
                contactnames = reordered;
            }

            AppUtils.logWithContext(context, logTag, "contactnames3", contactnames);

            String appname = AppUtils.getAppName(context);
            AppUtils.logWithContext(context, logTag, "app " + pack, appname);


            // For this one package, the package name is replaced by an activity name before the
            // item is built.
            if (pack.equals("com.cloudmagic.mail"))
                pack = "com.cloudmagic.android.HomeScreenActivity";

            // The id is the timestamp string followed by the package name. The same timestamp
            // string must parse as a long for the time field.
            NotificationItem notifItem = new NotificationItem(AppUtils.getTimestamp() + pack, "app", pack, title, text, contactnames,Long.parseLong(AppUtils.getTimestamp()),"","");

            AppUtils.dispatchNotification(notifItem);

        }
    }
}
