/*
 * Every method forwards to AppUtils, with MyApp.appContext where a context is needed.
 * loadNotifItems keeps a snapshot of the notification items, and the two list getters filter that
 * snapshot by type. The single-item getters ask AppUtils each time. Call loadNotifItems after
 * changes and before reading the lists.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The utility under the name the two contact lists use. Each member hands on to AppUtils, which
 * holds the one preference store and the notification items.
 */
public final class ComFunc {

    private static String logTag = "ComFunc";

    /**
     * The items as last loaded by loadNotifItems; the list getters read from it.
     */
    private static List<NotifItem> notifItems = new ArrayList<NotifItem>();

    /**
     * The private constructor leaves only the static members in use.
     */
    private ComFunc() {
    }

    // ---- preferences

    public static boolean getBoolPref(String key, boolean defValue) {
        // MyApp.appContext must be set before any preference call.
        return AppUtils.getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static void setBoolPref(String key, boolean value) {
        AppUtils.putBooleanPref(MyApp.appContext, key, value);
    }

    public static int getIntPref(String key, int defValue) {
        return AppUtils.getIntPref(MyApp.appContext, key, defValue);
    }

    public static void setIntPref(String key, int value) {
        AppUtils.putIntPref(MyApp.appContext, key, value);
    }

    // ---- logging

    public static void log(String tag, String label, String value) {
        AppUtils.log(tag, label, value);
    }

    public static void logValue(String tag, String label, int value) {
        AppUtils.log(tag, label, value);
    }

    public static void logElapsed(String tag, String label, long value) {
        AppUtils.log(tag, label, value);
    }

    public static void logEvent(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static Long getTimestamp() {
        return Long.valueOf(AppUtils.getTimestamp());
    }

    // ---- contacts and their notification items

    public static List<ContactItem> getContacts() {
        return AppUtils.getContacts();
    }

    public static void loadNotifItems() {
        // Replaces the snapshot reference. Until the first call, the list getters work on an empty
        // list.
        notifItems = AppUtils.getNotifItems();
    }

    public static List<NotifItem> getContactNotifItems() {
        // Filters the snapshot, not the stored items, so the result can lag behind saveNotifItem
        // and resetNotifItem until the next load.
        return AppUtils.filterNotifItems(notifItems, "contact", null);
    }

    public static List<NotifItem> getCallNotifItems() {
        return AppUtils.filterNotifItems(notifItems, "call", null);
    }

    public static NotifItem getContactNotifItem(String name) {
        // Looked up through AppUtils rather than from the snapshot.
        return AppUtils.getContactNotifItem(name);
    }

    // Null when the contact has no call item.
    public static NotifItem getCallNotifItem(String name) {
        return AppUtils.getNotifItem("call", name);
    }

    public static NotifItem getNotifItem(String key) {
        return AppUtils.getNotifItem(key);
    }

    public static void saveNotifItem(NotifItem item) {
        AppUtils.saveNotifItem(item);
    }

    public static void resetNotifItem(NotifItem item) {
        AppUtils.resetNotifItem(item);
    }

    public static Bitmap getIconBitmap(String name, int color) {
        return AppUtils.getIconBitmap(name, color);
    }
}
