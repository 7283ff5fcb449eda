package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.velvenex.swn.link.Receivers.SendMessageService;
import com.velvenex.swn.link.dialog.MessageDialog;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.link.model.BigMessage;
import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.LayoutSettings;
import com.velvenex.swn.link.model.NotifAction;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.link.model.eventbus.message.ActionEvent;
import com.velvenex.swn.link.store.ContactStore;
import com.velvenex.swn.link.store.LocalContact;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.link.store.WearMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.EventBus;

/**
 * The app's utility: one preference store for every setting, logging, local messages.
 * Helper, Utils, AppUtil and ComFunc hand on to the members here.
 */
public final class AppUtils {

    private static String logTag = "AppUtils";
    private static long lastId = 0;

    private AppUtils() {
    }

    // ---- the one preference store

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context == null ? MyApp.appContext : context);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    // ---- logging

    public static void log(String tag, String label, Object value) {
        Log.d(tag, label + ": " + value);
    }

    // ---- local messages: action = receiver name, extras in pairs; a fresh "id" unless given

    public static String newMessageId() {
        long id = System.currentTimeMillis();
        synchronized (AppUtils.class) {
            if (id <= lastId) {
                id = lastId + 1;
            }
            lastId = id;
        }
        return String.valueOf(id);
    }

    // false when no receiver took it
    public static boolean sendLocal(Context context, String action, String... keyValues) {
        Intent intent = new Intent(action);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        if (intent.getStringExtra("id") == null) {
            intent.putExtra("id", newMessageId());
        }
        return LocalBroadcastManager.getInstance(context == null ? MyApp.appContext : context).sendBroadcast(intent);
    }

    // ---- defaults (minutes, milliseconds, pixels; the tints are the overlay widget's close delay in seconds)

    public static final int autoRunMinutes = 30;
    public static Boolean cloudLinked = false;
    public static final int defaultAutoRunMinutes = 30;
    public static final int defaultTint = 5;
    public static final int hapticDuration = 50;
    public static final int hapticPattern = 50;
    public static final int maxIconSize = 96;
    public static final long minTriggerDelay = 5000;
    public static final int PANEL_SIZE = 128;
    public static boolean testMode = false;
    public static final int timeTint = 10;

    // ---- sections of "::tag::" texts

    public static String appendSection(String data, String separator, String value) {
        return data + separator + value;
    }

    public static String appendWithSeparator(String data, String separator, String value) {
        return data.equals("") ? value : data + separator + value;
    }

    public static void applyAutoRun(WidgetIcon item, boolean on) {
        if (on) putStringPref(MyApp.appContext, "AutoRunStart" + item.getAutoRef(), currentTime());
    }

    public static void applyBrightness() {
        setWatchBrightness(MyApp.appContext, getBrightnessLevel(true) * 255 / 100);
    }

    // "curpref" message from the other device: type;key;value, as sent by broadcastSettingChange
    public static void applyPreferences(Context context, String data) {
        String[] parts = data.split(";", 3);
        if (parts[0].equals("Int")) putIntPref(context, parts[1], Integer.parseInt(parts[2]));
        else if (parts[0].equals("Boolean")) putBooleanPref(context, parts[1], Boolean.parseBoolean(parts[2]));
        else putStringPref(context, parts[1], parts[2]);
    }

    public static void applyState(Context context, String state) {
        saveState(context, state);
    }

    // Keeps the first count icons, adds empty ones for the missing places and, when asked, lays
    // them out again: a circle for round panels, three columns for square ones.
    public static List<WidgetIcon> arrangeIcons(Context context, List<WidgetIcon> icons, String ref, int count, String layout, boolean resetLocations) {
        List<WidgetIcon> arranged = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String location = layout.equals("square") ? (5 + i % 3 * 32) + ";" + (5 + i / 3 * 32) + ";0;100" : defaultLocation(context, i);
            WidgetIcon icon = i < icons.size() ? icons.get(i) : new WidgetIcon(context, ref + ";" + i, location);
            if (resetLocations) icon.setLocation(location);
            arranged.add(icon);
        }
        return arranged;
    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    // ---- local broadcasts

    public static void broadcast(String action, String message) {
        sendLocal(MyApp.appContext, action, "Message", message);
    }

    public static void broadcast(Context context, String action, String key, String message) {
        sendLocal(context, action, key, message);
    }

    public static void broadcastExtra(String action, String message, String key, String value) {
        sendLocal(MyApp.appContext, action, "Message", message, key, value);
    }

    // Sends the stored value of a setting to the other device, which stores it through applyPreferences.
    public static void broadcastSettingChange(String type, String key) {
        String value = type.equals("Int") ? String.valueOf(getIntPref(MyApp.appContext, key, 0))
                : type.equals("Boolean") ? String.valueOf(getBooleanPref(MyApp.appContext, key, false)) : getStringPref(MyApp.appContext, key, "");
        sendLocal(MyApp.appContext, "SendMessageService", "Message", "Send", "Data", "curpref/" + type + ";" + key + ";" + value);
    }

    public static void broadcastWithExtra(Context context, String action, String key, String message, String extraKey, String extraValue) {
        sendLocal(context, action, key, message, extraKey, extraValue);
    }

    // Icons stored "::icon::"-joined; an empty entry (leading separator) is skipped.
    public static List<WidgetIcon> buildIcons(Context context, String ref, int count, String iconsData) {
        List<WidgetIcon> icons = new ArrayList<>();
        for (String entry : iconsData.split("::icon::")) {
            if (!entry.equals("")) icons.add(new WidgetIcon(context, entry, true));
        }
        return arrangeIcons(context, icons, ref, count, "", false);
    }

    public static boolean canExit(Context context) {
        return isWearApp(context);
    }

    public static Boolean checkSetting(String key, String defValue, String value) {
        return getStringPref(MyApp.appContext, key, defValue).equals(value);
    }

    public static String cleanRef(String ref) {
        return ref.trim();
    }

    public static void clearIncomingCall() {
        MyApp.stopRingtone();
        sendToWear(MyApp.appContext, "stopRingtone");
    }

    public static void clearStoredData(Context context) {
        getPrefs(context).edit().remove("lastsentmessage").apply();
    }

    public static void clearVersionState(Context context) {
        getPrefs(context).edit().remove("Version").remove("VersionCode").apply();
    }

    public static void closeOverlayWidget() {
        sendLocal(MyApp.appContext, "OneWidgetView", "Message", "updatewidgets", "updatetype", "hideall", "data", "");
    }

    public static String colorToString(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static void commitChanges(Context context) {
        getPrefs(context).edit().commit();
    }

    public static void commitSettings() {
        commitChanges(MyApp.appContext);
    }

    public static Bitmap createIconBitmap(String icon, int color) {
        return getColoredIcon(MyApp.appContext, icon, color);
    }

    public static String createTag() {
        return newMessageId();
    }

    public static WidgetIcon createWidgetIcon(Context context) {
        return getPendingWidgetIcon(context);
    }

    // ---- time, as milliseconds

    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String currentTimeString() {
        return currentTime();
    }

    public static void cycleWatchBrightness() {
        int step = (getIntPref(MyApp.appContext, "watchbrightnessstep", 0) + 1) % 4;
        putIntPref(MyApp.appContext, "watchbrightnessstep", step);
        setWatchBrightness(MyApp.appContext, step * 85);
    }

    public static Bitmap decodeBitmap(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeBitmapString(String data) {
        return decodeBitmap(data);
    }

    public static List<WidgetIcon> defaultIcons(Context context, String ref, int count) {
        return buildIcons(context, ref, count, "");
    }

    // Places of 8 icons on a circle, in percent of the panel width: "x;y;0;100".
    public static String defaultLocation(Context context, int index) {
        double angle = Math.PI * index / 4 - Math.PI / 2;
        return (int) (41 + 35 * Math.cos(angle)) + ";" + (int) (41 + 35 * Math.sin(angle)) + ";0;100";
    }

    public static void deleteFilter(NotifItem filter) {
        resetNotifItem(filter);
    }

    public static void deleteFolder(Context context, String path) {
        File folder = new File(Environment.getExternalStorageDirectory() + path);
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) file.delete();
        folder.delete();
    }

    // Removes the icon from its panel's stored icons ("IconsData" + panel ref), then lets the panel reload.
    public static void deleteIcon(Context context, WidgetIcon icon) {
        String panelRef = icon.getRef().substring(0, icon.getRef().lastIndexOf(";"));
        String icons = "";
        for (String entry : getStringPref(context, "IconsData" + panelRef, "").split("::icon::")) {
            if (!entry.equals("") && !extractValue(entry, "ref").equals(icon.getRef())) icons = appendWithSeparator(icons, "::icon::", entry);
        }
        putStringPref(context, "IconsData" + panelRef, icons);
        sendLocal(context, "ItemPanel", "Message", "refreshItemIcon", "reftoupdate", icon.getRef());
    }

    public static void disableShield(Context context) {
        putBooleanPref(context, "wearshieldon", false);
    }

    public static void dispatchNotification(NotificationItem notification) {
        // the apps screen's "Active" filter keeps the packages that sent notifications
        putStringPref(null, "registeredNotifApps", replaceSection(getStringPref(null, "registeredNotifApps", ""), ";", notification.getAppPackage()));
        // matches leaves triggers out: an app's trigger plays for each notification of that app
        for (NotifItem item : getNotifItems()) {
            if (item.matches(notification) || (item.isTriggerType() && item.matchesApp(notification))) item.onNotificationReceived(notification);
        }
    }

    public static int dpToPx(int dp) {
        return dpToPx(MyApp.appContext, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static long elapsedMillis(String time) {
        return System.currentTimeMillis() - Long.parseLong(time);
    }

    public static long elapsedSince(String time) {
        return elapsedMillis(time);
    }

    public static void enableShield(Context context) {
        putBooleanPref(context, "wearshieldon", true);
        sendLocal(context, "WearActivity", "Message", "shieldlock");
    }

    public static String encodeImage(Bitmap image) {
        return bitmapToString(image);
    }

    public static String extractTag(String data, String tag) {
        return extractValue(data, tag);
    }

    // Value between the first two "::tag::" markers, "" when the tag is missing.
    public static String extractValue(String data, String tag) {
        String marker = "::" + tag + "::";
        int start = data.indexOf(marker);
        int end = start == -1 ? -1 : data.indexOf(marker, start + marker.length());
        return end == -1 ? "" : data.substring(start + marker.length(), end);
    }

    public static boolean fileExists(Context context, String path, String name) {
        return new File(path, name).exists();
    }

    public static LocalContact findContact(Context context, String text) {
        List<LocalContact> contacts = findContacts(context, text, "");
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    // Contacts of the local contact store whose name appears in the title or the text.
    public static List<LocalContact> findContacts(Context context, String title, String text) {
        List<LocalContact> found = new ArrayList<>();
        ContactStore store = new ContactStore(context);
        store.open();
        List<LocalContact> contacts = store.getAllContacts();
        store.close();
        if (contacts != null) {
            for (LocalContact contact : contacts) {
                String name = contact.getName();
                if (name != null && !name.equals("") && (title + " " + text).contains(name)) found.add(contact);
            }
        }
        return found;
    }

    public static PanelSet findPanelSet(Context context, String ref, boolean loadIcons) {
        String data = getStringPref(context, "ItemPageSet" + ref, "");
        return data.equals("") ? null : new PanelSet(context, ref, data, loadIcons);
    }

    public static ShortCut findShortCut(Context context, String ref) {
        String data = getStringPref(context, "ShortCut" + ref, "");
        return data.equals("") ? null : new ShortCut(data);
    }

    public static VibratePattern findVPattern(String name) {
        for (String code : getVibratePatterns()) {
            VibratePattern pattern = new VibratePattern(code);
            if (pattern.getName().equals(name)) return pattern;
        }
        return null;
    }

    public static boolean folderExists(Context context, String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder).isDirectory();
    }

    public static String formatColor(int color) {
        return colorToString(color);
    }

    public static String formatDate(String date, String pattern) {
        return formatTime(date, pattern);
    }

    public static String formatTaskName(String name) {
        return "\"" + name + "\" ";
    }

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(String time, String pattern) {
        return formatTime(Long.parseLong(time), pattern);
    }

    public static String generateId() {
        return newMessageId();
    }

    public static String generateId(Context context) {
        return newMessageId();
    }

    public static String generateRef() {
        return newMessageId();
    }

    public static String generateTag() {
        return newMessageId();
    }

    public static String getActiveSoundName() {
        return getSelectedPatternName();
    }

    // ---- installed apps

    public static Bitmap getAppIcon(String packageName) {
        return getAppIcon(MyApp.appContext, packageName, "");
    }

    public static Bitmap getAppIcon(Context context, String packageName, String activityName) {
        try {
            return drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Path of the saved icon file, relative to external storage.
    public static String getAppIconPath(Context context, String packageName, String activityName) {
        return context.getString(R.string.settings2path) + packageName + ".png";
    }

    public static String getAppLabel(String packageName) {
        return getAppLabel(MyApp.appContext, packageName, "");
    }

    public static String getAppLabel(Context context, String packageName, String activityName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static List<AppItem> getAppList(Context context) {
        return getApps(context);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppName(Context context, String packageName) {
        return getAppLabel(context, packageName, "");
    }

    // the app's rule; the same package may also have a trigger
    public static NotifItem getAppNotifItem(String name) {
        return getNotifItem("app", name);
    }

    // Launchable apps of the device, one per package.
    public static List<AppItem> getApps(Context context) {
        List<AppItem> apps = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            if (packages.contains(info.activityInfo.packageName)) continue;
            packages.add(info.activityInfo.packageName);
            AppItem app = new AppItem(info.loadLabel(pm).toString(), "", info.activityInfo.packageName, info.activityInfo.name);
            // the lists load each app's icon from this file
            if (!new File(Environment.getExternalStorageDirectory() + app.getIconPath(context)).exists()) saveBitmap(drawableToBitmap(info.loadIcon(pm)), app.getIconPath(context));
            apps.add(app);
        }
        return apps;
    }

    public static float getBaseSize() {
        return MyApp.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    // ---- battery

    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    // degrees Celsius
    public static float getBatteryTemperature(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    // degrees Fahrenheit
    public static float getBatteryTemperatureOtherUnit(Context context) {
        return getBatteryTemperature(context) * 9 / 5 + 32;
    }

    // ---- named icons: assets "icons/<name>.png"

    public static Bitmap getBitmap(String name) {
        return getIconBitmap(MyApp.appContext, name);
    }

    public static Bitmap getBitmap(Context context, String name) {
        return getIconBitmap(context, name);
    }

    public static Bitmap getBitmapByName(Context context, String name) {
        return getIconBitmap(context, name);
    }

    // ---- preferences

    public static Boolean getBool(String key, boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBooleanPref(context, key, defValue);
    }

    public static boolean getBooleanPref(String key, boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getBooleanSetting(Context context, String key, boolean defValue) {
        return getBooleanPref(context, key, defValue);
    }

    public static boolean getBoolPref(String key, boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getBoolPref(Context context, String key, boolean defValue) {
        return getBooleanPref(context, key, defValue);
    }

    // ---- brightness, levels in percent

    public static int getBrightnessLevel(boolean on) {
        return getIntPref(MyApp.appContext, on ? "brightnesslevelon" : "brightnessleveloff", 100);
    }

    public static int getBrightnessPercent() {
        return Settings.System.getInt(MyApp.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
    }

    // The preferred brightness favourite among the stored widget icons.
    public static WidgetIcon getBrightnessWidgetIcon() {
        for (WidgetIcon icon : loadWidgetIcons(MyApp.appContext)) {
            if (icon.isShortcutLocked() && icon.isShortcutOn()) return icon;
        }
        return null;
    }

    public static String[] getColorCodes() {
        return new String[]{"#f44336", "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196f3", "#03a9f4", "#00bcd4",
                "#009688", "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b", "#ffc107", "#ff9800", "#ff5722", "#795548",
                "#9e9e9e", "#607d8b", "#000000", "#ffffff"};
    }

    public static Bitmap getColoredAssetIcon(String name, int color) {
        return getColoredIcon(MyApp.appContext, name, color);
    }

    public static Bitmap getColoredIcon(Context context, String name, int color) {
        Bitmap source = getIconBitmap(context, name);
        if (source == null) return null;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    // ---- contacts of the device

    // Names of the contacts with this phone number, ";"-joined; the number itself when none is known.
    public static String getContactNames(String number) {
        String names = "";
        Cursor cursor = MyApp.appContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) names = appendWithSeparator(names, ";", cursor.getString(0));
            cursor.close();
        }
        return names.equals("") ? number : names;
    }

    // the contact's rule; the same name may also have a call rule
    public static NotifItem getContactNotifItem(String name) {
        return getNotifItem("contact", name);
    }

    public static Bitmap getContactPhoto(Context context, String name) {
        Bitmap photo = null;
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_URI},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(cursor.getString(0)))) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    log(logTag, "getContactPhoto " + name, e.toString());
                }
            }
            cursor.close();
        }
        return photo;
    }

    public static List<ContactItem> getContacts() {
        List<ContactItem> contacts = new ArrayList<>();
        Cursor cursor = MyApp.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) contacts.add(new ContactItem(cursor.getString(0), cursor.getString(1) != null));
            }
            cursor.close();
        }
        return contacts;
    }

    public static long getCurrentMinutes() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static long getCurrentSeconds() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    public static String getCurrentTime() {
        return currentTime();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static List<NotifItem> getCustomFilters() {
        List<NotifItem> filters = new ArrayList<>();
        for (NotifItem item : getNotifItems()) {
            if (item.isFilterType()) filters.add(item);
        }
        return filters;
    }

    // The settings, for the debug mail.
    public static String getDebugLog() {
        return getPrefs(MyApp.appContext).getAll().toString();
    }

    public static Bitmap getDefaultBitmap(Context context, String name) {
        return getIconBitmap(context, name);
    }

    // Image cache signature: a new value for each adapter, so the previews are loaded afresh.
    public static String getDefaultImage() {
        return currentTime();
    }

    public static String getDefaultPanelCode() {
        return newMessageId();
    }

    // Milliseconds since the time stored under key.
    public static Long getDelay(Context context, String key) {
        return elapsedMillis(getStringPref(context, key, "0"));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static Bitmap getDrawableBitmap(Context context, String name) {
        return getIconBitmap(context, name);
    }

    // the stored duration of the step code, before the durations modifier
    public static int getDurationMs(int stepCode) {
        return getIntPref(null, "vduration" + stepCode, new int[]{500, 100, 50, 150, 400, 800}[stepCode + 1]);
    }

    public static WidgetIcon getEditedIcon(Context context) {
        return new WidgetIcon(context, getStringPref(context, "EditedIcon", ""), true);
    }

    public static long getElapsedTime(Context context, String key) {
        return elapsedMillis(getStringPref(context, key, "0"));
    }

    // ---- names with a notification rule, as one text matched by contains()

    public static String getEnabledAppNames() {
        String names = "";
        for (NotifItem item : getNotifItems()) {
            if (item.isAppType()) names = appendWithSeparator(names, ";", item.getTarget());
        }
        return names;
    }

    public static String getEnabledContactNames() {
        String names = "";
        for (NotifItem item : getNotifItems()) {
            if (item.isContactType()) names = appendWithSeparator(names, ";", item.getTarget());
        }
        return names;
    }

    public static String getEnabledNames() {
        return getStringPref(MyApp.appContext, "AllNotifsList", "");
    }

    // the targets of every rule, triggers included: the adapters test a package by substring
    public static String getEnabledPackages() {
        return getEnabledNames();
    }

    public static String getField(String data, String tag) {
        return extractValue(data, tag);
    }

    public static boolean getFlag(String key, Boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getGlobalBoolean(String key, boolean defValue) {
        return getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static int getGlobalInt(String key, int defValue) {
        return getIntPref(MyApp.appContext, key, defValue);
    }

    public static String getGlobalString(String key, String defValue) {
        return getStringPref(MyApp.appContext, key, defValue);
    }

    // Times are stored as minutes of the day (toMinutes).
    public static int getHourPref(Context context, String key) {
        return Integer.parseInt(getStringPref(context, key, "0")) / 60;
    }

    public static Bitmap getIcon(String name) {
        return getIconBitmap(MyApp.appContext, name);
    }

    public static Bitmap getIcon(String name, int color) {
        return getColoredIcon(MyApp.appContext, name, color);
    }

    // The app's icon when name is a package, else the named icon.
    public static Bitmap getIcon(Context context, String name) {
        Bitmap icon = getAppIcon(context, name, "");
        return icon != null ? icon : getIconBitmap(context, name);
    }

    public static Bitmap getIconBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open("icons/" + name + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            log(logTag, "getIconBitmap " + name, e.toString());
            return null;
        }
    }

    public static Bitmap getIconBitmap(String name, int color) {
        return getColoredIcon(MyApp.appContext, name, color);
    }

    public static String getIconPath(Context context, String packageName, String activityName) {
        return getAppIconPath(context, packageName, activityName);
    }

    public static float getIconSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 3f;
    }

    public static int getInt(String key, int defValue) {
        return getIntPref(MyApp.appContext, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getIntPref(context, key, defValue);
    }

    public static int getInteger(Context context, String key, int defValue) {
        return getIntPref(context, key, defValue);
    }

    public static long getIntParam(String key, int defValue) {
        return getIntPref(MyApp.appContext, key, defValue);
    }

    public static int getIntPref(String key, int defValue) {
        return getIntPref(MyApp.appContext, key, defValue);
    }

    static boolean premium;

    public static int getIntPref(Context context, String key, String defValue) { return Integer.parseInt(getStringPref(context, key, defValue)); }

    public static int getIntSetting(String key, int defValue) { return getIntPref(null, key, defValue); }

    public static String getLatestData() { return getStringPref(null, "lastreceivedmessage", ""); }

    public static int getLevelIndex(Context context, String name, String group, int size) {
        int level = Integer.parseInt(getStringPref(context, group + name, "0"));
        return Math.min(size - 1, level * size / 100);
    }

    public static String getLocalizedString(Context context, String tag) {
        int id = context.getResources().getIdentifier(tag, "string", context.getPackageName());
        return id == 0 ? tag : context.getString(id);
    }

    public static int getMinutePref(Context context, String key) { return Integer.parseInt(getStringPref(context, key, "0")) % 60; }

    public static String getMissedCalls(Context context) {
        String result = "";
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?", new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result += (result.equals("") ? "" : ",") + cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    public static String getNextQuickState(Context context, String tag) { return getQuickSettingState(context, tag, 0) == 1 ? "0" : "1"; }

    public static NotifItem getNotifItem(String target) { return loadNotifItem(target); }

    // The rule of this type ("app", "contact", "call", "trigger") for the target, the last saved; null when none.
    public static NotifItem getNotifItem(String type, String target) {
        List<NotifItem> found = filterNotifItems(getNotifItems(), type, target);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // The rules of this type among items, for one target unless target is null.
    public static List<NotifItem> filterNotifItems(List<NotifItem> items, String type, String target) {
        List<NotifItem> found = new ArrayList<>();
        for (NotifItem item : items) {
            if (type.equals(item.getType()) && (target == null || target.equals(item.getTarget()))) found.add(item);
        }
        return found;
    }

    public static List<NotifItem> getNotifItems() {
        List<NotifItem> items = new ArrayList<>();
        PairList list = new PairList(getStringPref(null, "AllNotifsList", ""));
        for (int i = 0; i < list.size(); i++) {
            items.add(new NotifItem(list.getValueAt(i)));
        }
        return items;
    }

    public static ArrayList<NotifItem> getNotifsForSound(String name) {
        ArrayList<NotifItem> result = new ArrayList<>();
        for (NotifItem item : getNotifItems()) {
            if (name.equals(item.getSoundName()) || name.equals(item.getVpatternRef())) {
                result.add(item);
            }
        }
        return result;
    }

    public static String getPanelBackgroundPath(Context context, String ref) { return getStringPref(context, "panelbackground" + ref, ""); }

    public static String getPanelRefFromIconRef(String iconRef) { return iconRef.substring(0, Math.max(0, iconRef.lastIndexOf(";"))); }

    public static PanelSet getPanelSet(Context context, String ref) { return loadPanelSet(context, ref); }

    public static String getParam(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getParentPanelRef(String iconRef) { return getPanelRefFromIconRef(iconRef); }

    public static VibratePattern getPatternByName(String name) { return findVPattern(name); }

    public static int getPatternSize(int step) { return stepColor(String.valueOf(step)); }

    public static WidgetIcon getPendingWidgetIcon(Context context) { return getEditedIcon(context); }

    public static String getPitchRate() { return String.valueOf(getPitchRateSetting()); }

    public static int getPitchRateSetting() { return getIntPref(null, "pitchrate", 100); }

    public static int getPreAlertDelay() { return getIntPref(null, "prealertdelay", 0); }

    public static String getPref(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getPref(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) { return getBooleanPref(context, key, defValue); }

    public static String getPreference(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static boolean getPrefFlag(String key, boolean defValue) { return getBooleanPref(null, key, defValue); }

    public static int getPrefInt(Context context, String key, int defValue) { return getIntPref(context, key, defValue); }

    public static String getPrefixedValue(String content, String tag) { return getTagValue(content, tag); }

    public static String getPrefString(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getPrefString(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static List<String> getPresetList() {
        List<String> presets = new ArrayList<>();
        try {
            for (String file : MyApp.appContext.getAssets().list("presets")) {
                if (!file.contains("_square")) {
                    String name = file.substring(0, file.lastIndexOf("."));
                    presets.add(name + "," + name);
                }
            }
        } catch (IOException e) {
            log(logTag, "getPresetList", e.toString());
        }
        return presets;
    }

    public static String getPreviewSignature() { return String.valueOf(System.currentTimeMillis()); }

    public static int getQuickSettingState(Context context, String item, int defValue) { return getIntPref(context, item, defValue); }

    public static String getResourceString(int resId) { return getString(resId); }

    public static String getRingMode(Context context) { return String.valueOf(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()); }

    public static String getRingVolume(Context context) { return String.valueOf(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING)); }

    public static float getScale(Context context) { return getScreenWidth(context); }

    public static float getScreenHeight(Context context) { return context.getResources().getDisplayMetrics().heightPixels; }

    public static float getScreenScale(Context context) { return getScreenWidth(context); }

    public static float getScreenSize(Context context) { return getScreenWidth(context); }

    public static float getScreenWidth() { return getScreenWidth(MyApp.appContext); }

    public static float getScreenWidth(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    public static String getSelectedPatternName() { return getStringPref(null, "selectedpattern", ""); }

    public static String getSelectedSound() { return getActiveSoundName(); }

    public static String getSetting(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static boolean getSettingBoolean(Context context, String key, boolean defValue) { return getBooleanPref(context, key, defValue); }

    public static String getSettingString(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static Bitmap getSizedIcon(String name, int size) { return Bitmap.createScaledBitmap(getIcon(name), size, size, true); }

    public static String getSpeechRate() { return String.valueOf(getSpeechRateSetting()); }

    public static int getSpeechRateSetting() { return getIntPref(null, "speechrate", 100); }

    public static String getStatusText(Context context, String name, String unit, String group) { return getStringPref(context, group + name, "") + unit; }

    public static String getStatusValue(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static String getStoredString(String key) { return getStringPref(null, key, ""); }

    public static String getString(int resId) { return MyApp.appContext.getString(resId); }

    public static String getString(String key) { return getStringPref(null, key, ""); }

    public static String getString(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getString(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static List<String> getStringList(Context context, String key) { return loadStringList(context, key); }

    public static String getStringPref(String key) { return getStringPref(null, key, ""); }

    public static String getStringPref(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getStringRes(int resId) { return getString(resId); }

    public static String getStringSetting(String key, String defValue) { return getStringPref(null, key, defValue); }

    public static String getStringSetting(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static String getSubPanelRef(String iconRef) { return iconRef; }

    // Up to the last marker, so the content may hold tags itself (a message inside a message).
    public static String getTagContent(String content, String tag) {
        String marker = "::" + tag + "::";
        int start = content.indexOf(marker);
        int end = content.lastIndexOf(marker);
        return end <= start ? "" : content.substring(start + marker.length(), end);
    }

    public static String getTaggedValue(String content, String tag) { return getTagValue(content, tag); }

    public static String getTagValue(String content, String tag) {
        String marker = "::" + tag + "::";
        int start = content.indexOf(marker);
        if (start == -1) {
            return "";
        }
        start += marker.length();
        int end = content.indexOf(marker, start);
        if (end == -1) {
            end = content.indexOf("::", start);
        }
        return content.substring(start, end == -1 ? content.length() : end);
    }

    public static ThemeConfig getThemeConfig(Context context) { return loadThemeConfig(context); }

    public static String getTimestamp() { return String.valueOf(System.currentTimeMillis()); }

    public static int getTintColor(String step) { return stepColor(step); }

    public static Bitmap getTintedBitmap(String name, int color) { return getIconBitmap(name, color); }

    public static Bitmap getTintedIcon(String name, int color) { return getIconBitmap(name, color); }

    public static Uri getUri(String path) { return Uri.fromFile(new File(path)); }

    public static ArrayList<String> getVibratePatterns() {
        ArrayList<String> patterns = new ArrayList<>();
        PairList list = new PairList(getStringPref(null, "vibratepatterns", ""));
        for (int i = 0; i < list.size(); i++) {
            patterns.add(list.getValueAt(i));
        }
        return patterns;
    }

    public static int getVibrationDelay() { return getPreAlertDelay(); }

    public static int getVolume() { return getIntPref(null, "volume", 10); }

    public static int getVolumePercent() { return getIntPref(null, "volumepercent", 100); }

    public static String getWatchSetting(Context context, String key, String defValue) { return getStringPref(context, key, defValue); }

    public static void goBack(Context context, String ref) { sendLocal(context, "SlideAppView", "Message", "closeSubPanel", "subpanelref", ref); }

    public static void handlePickedFile(Uri uri) {
        Context context = MyApp.appContext;
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File folder = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.usersoundspath));
        folder.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(folder, name))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            log(logTag, "handlePickedFile", e.toString());
        }
    }

    public static void handleWearMessage(Context context, WearMessage message) {
        final String data = message.getMessageData();
        log(logTag, "handleWearMessage", message.getMessageText());
        if (message.getMessageText() == null) return;
        switch (message.getMessageText()) {
            case "WearInstalled":
                sendLocal(context, "FirstLaunch", "Message", "wearinstalled");
                break;
            case "isSpeakerSupported":
                putBooleanPref(context, "isSpeakerSupported", data.equals("1"));
                break;
            case "RequestNotifList":
                broadcastSettingChange("String", "AllNotifsList");
                break;
            case "RequestSound":
            case "RequestNotifSound":
                SendMessageService.sendOverChannel(Environment.getExternalStorageDirectory() + context.getString(R.string.usersoundspath) + data);
                break;
            case "playVPattern":
                new Handler(Looper.getMainLooper()).post(() -> MyApp.queueVibration(new VibratePattern(data)));
                break;
            case "playVPatterndirect":
                new Handler(Looper.getMainLooper()).post(() -> new VibratePattern(data).start());
                break;
            case "NotifAction":
                MyApp.queueSound(new NotifAction(data));
                break;
            case "stopRingtone":
                MyApp.stopRingtone();
                break;
            case "updateHistoryItem":
                MyApp.updateHistoryItem(new PairList(data));
                break;
            case "BigMessagePart":
                MyApp.addBigMessagePart(new PairList(data));
                break;
            case "getBigMessagePart":
                MyApp.setPartIndex(new PairList(data).getValueAt(1), Integer.parseInt(new PairList(data).getValueAt(2)));
                break;
            // "ref:set" from the phone's editors: stored as the phone stores it, then the overlay showing it reloads
            case "newItemPageSet":
            case "updateItemPageSet":
                String pageSetRef = data.substring(0, data.indexOf(':'));
                putStringPref(context, "ItemPageSet" + pageSetRef, data.substring(pageSetRef.length() + 1));
                loadPanelSet(context, pageSetRef).saveAllPanels(context);
                if (isPageSetRef(pageSetRef)) {
                    sendLocal(context, "SlideViewService", "Message", "updateWidgetGroup", "ref", pageSetRef);
                    sendLocal(context, "WidgetsService", "Message", "updateWidgetGroup", "ref", pageSetRef);
                } else sendLocal(context, "SlideViewService", "Message", "newItemPageSet");
                break;
            case "updatetouchareas":
                putStringPref(context, "TouchAreas", new PairList(data).getValue("data"));
                sendLocal(context, "TouchAreasService", "Message", "updatefromphone", "tag", new PairList(data).getValue("tag"));
                break;
        }
    }

    public static boolean hasBrightnessApi() { return Settings.System.canWrite(MyApp.appContext); }

    public static boolean hasContactPhoto(Context context, String name) {
        return getContactPhoto(context, name) != null;
    }

    public static boolean hasIcon(Context context, String name) { return hasContactPhoto(context, name); }

    public static boolean hasTopOffset() { return isAltScreen(); }

    public static boolean hasValue(String value) { return value != null && !value.equals(""); }

    public static boolean hasVibrationDelay() { return isVibrateDelayEnabled(); }

    public static String imageToString(Bitmap image) { return bitmapToString(image); }

    // the first sync with the watch: from now on the panel sets are saved and sent
    public static void initWatchSync(Context context) {
        context.startService(new Intent(context, SendMessageService.class));
        putBooleanPref(context, "sendInitDatatoWeardone", true);
    }

    public static boolean isAcceptedNumber(Context context, String number) { return isDefCallEnabled() || ComFunc.getCallNotifItem(getContactNames(number)) != null; }

    public static boolean isActivated(Context context) { return getBooleanPref(context, "enableswapp", true); }

    public static boolean isAltScreen() { return isRoundDevice() && getScreenHeight(MyApp.appContext) < getScreenWidth(); }

    public static boolean isAutoBrightness() {
        return Settings.System.getInt(MyApp.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isCompactDevice() { return isSmallScreen(); }

    public static boolean isCustomIconEnabled(Context context) { return getBooleanPref(context, "customiconenabled", true); }

    public static boolean isCustomIconForced() { return getBooleanPref(null, "customiconforced", false); }

    public static boolean isDefCallEnabled() { return getBooleanPref(null, "defcallenabled", false); }

    public static boolean isDoNotDisturbEnabled() { return getBooleanPref(null, "Donotdisturbenabled", false); }

    public static boolean isEditMode(Context context) { return isPhone(context); }

    public static boolean isEnabled() { return isSWNEnabled(); }

    public static boolean isFirstInitDone(Context context, String key, Boolean defValue) { return getBooleanPref(context, key, defValue); }

    public static boolean isLaunchAllowed(Context context) { return isPhone(context); }

    public static boolean isMainPanelIcon(String iconRef) { return isMainPanelRef(getPanelRefFromIconRef(iconRef)); }

    public static boolean isMainPanelIconRef(String iconRef) { return isMainPanelIcon(iconRef); }

    // a set's main panel "<set>;0", or a widget group's one panel "-1;<id>"
    public static boolean isMainPanelRef(String ref) { return ref.substring(ref.indexOf(";") + 1).equals("0") || (ref.startsWith("-1;") && ref.lastIndexOf(";") == 2); }

    public static boolean isMasqueradeEnabled(Context context) { return isRemoteRound(context); }

    public static boolean isMasqueradeRound(Context context) { return isRemote360(context); }

    public static boolean isMobileDataEnabled(Context context) { return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1; }

    public static boolean isMuted() { return !getMuteReason().equals(""); }

    // why sounds are muted now, "" when they are not: the mute switch, the do-not-disturb hours
    // (minutes since midnight, "from" after "to" spans midnight) or a "mute if" setting in force
    public static String getMuteReason() {
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        int from = getIntSetting("Donotdisturbfrom", 0);
        int to = getIntSetting("Donotdisturbto", 0);
        Intent battery = MyApp.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (getBooleanPref(null, "muted", false)) return "Muted";
        if (isDoNotDisturbEnabled() && (from <= to ? now >= from && now < to : now >= from || now < to)) return "Do not disturb hours";
        if (getBooleanPref(null, "donotdisturbenabled", true) && getIntSetting("ZenModeState", 0) != 0) return "Do not disturb";
        if (getBooleanPref(null, "muteifvibrateenabled", true) && getIntSetting("RingerMode", AudioManager.RINGER_MODE_NORMAL) == AudioManager.RINGER_MODE_VIBRATE) return "Vibrate mode";
        if (getBooleanPref(null, "muteifchargingenabled", false) && battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) return "Charging";
        if (getBooleanPref(null, "muteifdisconnectedenabled", false) && !isWatchConnected()) return "Disconnected";
        return "";
    }

    public static boolean isNotEmpty(String value) { return hasValue(value); }

    public static boolean isNotifEnabled() { return !getBooleanPref(null, "muted", false); }

    public static boolean isNumeric(String value) { return value.matches("\\d+"); }

    public static boolean isPageSetRef(String ref) { return ref.startsWith("-"); }

    public static boolean isPatternInUse(VibratePattern pattern) { return getNotifsForSound(pattern.getName()).size() > 0; }

    public static boolean isPhone(Context context) {
        return !isWearApp(context);
    }

    public static boolean isPhoneApp() { return isPhone(MyApp.appContext); }

    public static boolean isPreAlertEnabled() { return getBooleanPref(null, "prealertenabled", false); }

    public static boolean isPremium() { return premium; }

    public static boolean isReadAloudEnabled() { return getBooleanPref(null, "readaloudenabled", false); }

    public static boolean isRemote360(Context context) { return getBooleanPref(context, "remoteis360", false); }

    public static boolean isRemoteRound(Context context) { return getBooleanPref(context, "remoteisRound", true); }

    public static boolean isRolesSwapped(Context context) { return getBooleanPref(context, "rolesswapped", false); }

    public static boolean isRound360Screen(Context context) { return isRemote360(context); }

    public static boolean isRoundDevice() { return MyApp.appContext.getResources().getConfiguration().isScreenRound(); }

    public static boolean isRoundLayout(Context context) { return isPhone(context) ? isRemoteRound(context) : isRoundDevice(); }

    public static boolean isRoundScreen() { return isRoundLayout(MyApp.appContext); }

    public static boolean isRoundScreen(Context context) { return isRoundLayout(context); }

    public static boolean isServiceEnabled(Context context) { return getBooleanPref(context, "enableswapp", true); }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSetupDone(Context context) { return getBooleanPref(context, "firstwearrundone", false); }

    public static boolean isShortcutsEnabled(Context context) { return getBooleanPref(context, "shortcutsenabled", true); }

    public static boolean isSmallScreen() { return getScreenWidth() <= 400; }

    // the settings row's answer; until the user gives one, what the watch or a screen's question said
    public static boolean isSoundAvailable() { return getBooleanPref(null, "watchhasspeakerenabled", getBooleanPref(null, "isSpeakerSupported", false)); }

    public static boolean isSWNEnabled() { return getBooleanPref(null, "enableswapp", true); }

    public static boolean isTemperaturePrimaryUnit() { return getBooleanPref(null, "temperatureprimaryunit", true); }

    public static boolean isTextToSpeechEnabled() { return isReadAloudEnabled(); }

    public static boolean isTouchModeEnabled(Context context) { return getBooleanPref(context, "touchmodeenabled", true); }

    public static boolean isValidFile(String ref) { return !ref.equals("") && !ref.contains(":") && ref.contains(";"); }

    public static boolean isValidSbox(String sbox) { return hasValue(sbox); }

    public static boolean isVibrateDelayEnabled() { return getBooleanPref(null, "vibratedelayenabled", false); }

    public static boolean isVibrateEnabled() { return isVibrationEnabled(); }

    public static boolean isVibrationEnabled() { return getBooleanPref(null, "vibrateenabled", true); }

    public static boolean isWaitForAmbient() { return getBooleanPref(null, "waitforambient", false); }

    public static boolean isWatch() { return !isPhone(MyApp.appContext); }

    public static boolean isWatchBluetoothOn(Context context) { return getStringPref(context, "watchbt", "0").equals("1"); }

    public static boolean isWatchConnected() { return isWatchConnected(null); }

    public static boolean isWatchConnected(Context context) { return getBooleanPref(context, "isWatchConnected", false); }

    public static boolean isWatchFaceEnabled() { return getBooleanPref(null, "watchfaceenabled", false); }

    static PowerManager.WakeLock screenLock;

    public static boolean isWearApp(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_WATCH;
    }

    public static boolean isWifiEnabled(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static boolean isWifiHotspotEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return (Boolean) wifi.getClass().getMethod("isWifiApEnabled").invoke(wifi);
        } catch (Exception e) {
            return false;
        }
    }

    public static String join(String[] parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    public static String joinParts(String list, String separator, String part) {
        return appendWithSeparator(list, separator, part);
    }

    public static void keepScreenAwake(Context context, Boolean on) {
        if (screenLock == null) {
            screenLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
        }
        if (on) {
            screenLock.acquire();
        } else if (screenLock.isHeld()) {
            screenLock.release();
        }
    }

    // ---- starting activities: extras come in key/value pairs

    public static void launchActivity(Context context, Class<?> activity, String... extras) {
        startActivityWithExtras(context, activity, extras);
    }

    public static void launchActivity(Context context, String packageName, String className) {
        context.startActivity(new Intent().setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void launchActivityWithExtra(Context context, Class<?> activity, String key, String value) {
        launchActivity(context, activity, key, value);
    }

    public static void launchActivityWithExtras(Context context, Class<?> activity, String key1, String value1, String key2, String value2) {
        launchActivity(context, activity, key1, value1, key2, value2);
    }

    // ---- files and images: storage paths are relative to the external storage root

    public static ArrayList<String> listAssetFiles(Context context, String folder) {
        try {
            return new ArrayList<String>(Arrays.asList(context.getAssets().list(folder)));
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    public static ArrayList<String> listFiles(Context context, int pathRes) {
        String[] names = new File(Environment.getExternalStorageDirectory() + context.getString(pathRes)).list();
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    // A bare name, without a folder, is a named icon: assets "icons/<name>.png".
    public static Bitmap loadAssetBitmap(Context context, String name) {
        try {
            return BitmapFactory.decodeStream(context.getAssets().open((name.contains("/") ? "" : "icons/") + (name.contains(".") ? name : name + ".png")));
        } catch (IOException e) {
            log(logTag, "loadAssetBitmap missing", name);
            return null;
        }
    }

    public static Bitmap loadAssetImage(Context context, String name) {
        return loadAssetBitmap(context, name);
    }

    public static Bitmap loadBackgroundImage(Context context) {
        return loadStorageBitmap(context, context.getString(R.string.materialbackgroundspath) + "backgroundcolored"
                + getStringPref(context, "currentbgdfilename", "material1.png") + getStringPref(context, "currentbgdcolor", "f44336") + ".png");
    }

    public static Bitmap loadBitmap(String data) {
        return decodeBitmapString(data);
    }

    public static Bitmap loadBitmap(Context context, String name) {
        return loadAssetBitmap(context, name);
    }

    public static Bitmap loadBitmap(Context context, String name, int size) {
        return Bitmap.createScaledBitmap(loadBitmap(context, name), size, size, true);
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        return getBooleanPref(context, key, defValue);
    }

    public static String loadCachedString(Context context, int cacheRes, int nameRes) {
        return getStringPref(context, context.getString(cacheRes) + context.getString(nameRes), "");
    }

    public static Bitmap loadColoredIcon(Context context, String name, int color) {
        return loadTintedBitmap(context, name, color);
    }

    public static WidgetIcon loadEditedWidgetIcon(Context context) {
        return getEditedIcon(context);
    }

    public static Bitmap loadIcon(Context context, String name) {
        return loadAssetBitmap(context, name);
    }

    public static Bitmap loadIconBitmap(Context context, String name) {
        return loadAssetBitmap(context, name);
    }

    public static List<WidgetIcon> loadIcons(Context context, String panelRef, int count) {
        return buildIcons(context, panelRef, count, getStringPref(context, "IconsData" + panelRef, ""));
    }

    public static Bitmap loadImage(Context context, String path) {
        return loadStorageBitmap(context, path);
    }

    public static LayoutSettings loadLayoutSettings(Context context) {
        return new LayoutSettings(getStringPref(context, "LayoutSettings", new LayoutSettings().serialize()));
    }

    public static NotifItem loadNotifItem(String target) {
        NotifItem found = null;
        for (NotifItem item : getNotifItems()) {
            found = target.equals(item.getTarget()) ? item : found;
        }
        return found;
    }

    // panel sets are stored as "ItemPageSet" + ref

    public static PanelSet loadPanelSet(Context context, String ref) {
        return new PanelSet(context, ref, getStringPref(context, "ItemPageSet" + ref, ""));
    }

    public static PanelSet loadPanelSet(Context context, String ref, boolean loadIcons) {
        return new PanelSet(context, ref, getStringPref(context, "ItemPageSet" + ref, ""), loadIcons);
    }

    // the smart groups (the slide host's) or the widget groups (the widgets overlay's), with their icons
    public static ArrayList<PanelSet> loadPanelSets(Context context, boolean smartGroups) {
        return loadPanelSets(context, smartGroups ? "smartgroup" : "widgetgroup", true);
    }

    public static List<PanelSet> loadPanelSets(Context context, String refs) {
        List<PanelSet> sets = new ArrayList<PanelSet>();
        for (String ref : refs.split("::widgetpanel::")) {
            sets.add(loadPanelSet(context, ref));
        }
        return sets;
    }

    public static ArrayList<PanelSet> loadPanelSets(Context context, String listKey, boolean loadIcons) {
        ArrayList<PanelSet> sets = new ArrayList<PanelSet>();
        for (String ref : loadStringList(context, listKey)) {
            sets.add(loadPanelSet(context, ref, loadIcons));
        }
        return sets;
    }

    public static Bitmap loadPreviewBitmap(Context context, String path) {
        return loadStorageBitmap(context, path);
    }

    public static Bitmap loadSectionIcon(String name) {
        return loadAssetBitmap(MyApp.appContext, name);
    }

    public static Bitmap loadStateIcon(Context context, String name, String state, int color) {
        return loadColoredIcon(context, name + state, color);
    }

    public static Bitmap loadStorageBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + path);
    }

    public static String loadString(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    // the refs of a kind are those of the stored panel sets: widget groups "-1;...", smart groups "-2;..."
    public static List<String> loadStringList(Context context, String kind) {
        String prefix = "ItemPageSet" + (kind.equals("widgetgroup") ? "-1;" : kind.equals("smartgroup") ? "-2;" : kind + ";");
        List<String> refs = new ArrayList<String>();
        for (String key : getPrefs(context).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                refs.add(key.substring("ItemPageSet".length()));
            }
        }
        Collections.sort(refs);
        return refs;
    }

    public static ThemeConfig loadThemeConfig(Context context) {
        String themeRef = getStringPref(context, "themepath", context.getString(R.string.themepath));
        try {
            return new ThemeParser().parseTheme(context.getAssets().open(themeRef + "theme.xml"));
        } catch (IOException e) {
            return new ThemeConfig();
        }
    }

    public static Bitmap loadTintedBitmap(Context context, String name, int color) {
        return tintBitmap(context, loadAssetBitmap(context, name), color);
    }

    // touch areas are stored together under "TouchAreas", joined by "::toucharea::"

    public static ItemTouchArea loadTouchArea(String tag) {
        ItemTouchArea found = null;
        for (ItemTouchArea area : loadTouchAreas(MyApp.appContext)) {
            found = area.getTag().equals(tag) ? area : found;
        }
        return found;
    }

    public static List<ItemTouchArea> loadTouchAreas(Context context) {
        List<ItemTouchArea> areas = new ArrayList<ItemTouchArea>();
        String data = getStringPref(context, "TouchAreas", "");
        if (!data.equals("")) {
            for (String area : data.split("::toucharea::")) {
                areas.add(new ItemTouchArea(area, context));
            }
        }
        return areas;
    }

    public static Bitmap loadUserImage(Context context, int pathRes, String fileName) {
        return loadStorageBitmap(context, context.getString(pathRes) + fileName);
    }

    // the watch's widget icons are stored under "WidgetIcons", joined by "::icon::" like a panel's icons

    public static List<WidgetIcon> loadWidgetIcons(Context context) {
        String data = getStringPref(context, "WidgetIcons", "");
        return data.equals("") ? new ArrayList<WidgetIcon>() : parseIcons(context, data);
    }

    public static List<WidgetIcon> loadWidgetIconsFrom(Context context, String data) {
        return parseIcons(context, data);
    }

    // ---- logging: every form hands on to log(tag, label, value)

    public static void log(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logBool(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logBoolean(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logBoolean(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logBooleanValue(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logBooleanWithContext(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logContext(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logContextInfo(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logContextValue(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logCount(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logDebug(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logDebug(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logDebugValue(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logDetail(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logError(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logEvent(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logEvent(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logEventInt(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logFlag(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logFlag(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logFlagWithContext(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logFloat(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logFloat(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logIndex(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logInfo(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logInt(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logInt(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logIntValue(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logMessage(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logMessage(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logMessageInt(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logNumber(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logState(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logString(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logString(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logStringValue(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logStringWithContext(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logTagged(String tag, String label, String key, Object value) {
        log(tag, label + " " + key, value);
    }

    public static void logText(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logText(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logValue(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logValue(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logWithContext(Context context, String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void logWithoutContext(String tag, String label, Object value) {
        log(tag, label, value);
    }

    // ---- ids

    public static String newId() {
        return newMessageId();
    }

    public static String newPatternName() {
        return "pattern" + newMessageId();
    }

    public static String newUniqueId() {
        return newMessageId();
    }

    public static void notifyUpdate(String target, String message) {
        sendLocal(MyApp.appContext, target, "Message", message);
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void onAppNotification(String packageName) {
        putIntPref(MyApp.appContext, "notifcount" + packageName, getIntPref(MyApp.appContext, "notifcount" + packageName, 0) + 1);
    }

    public static void onWhatsAppSoundReceived() {
        putBooleanPref(MyApp.appContext, "whatsappsoundreceived", true);
    }

    public static void openActivity(Context context, Class<?> activity, String... extras) {
        launchActivity(context, activity, extras);
    }

    public static void openActivityWithExtras(Context context, Class<?> activity, String key1, String value1, String key2, String value2) {
        launchActivity(context, activity, key1, value1, key2, value2);
    }

    public static void openDarkView(Context context) {
        MyApp.showOverlayActivity("DarkAppView", new PairList());
    }

    public static void openFragment(Context context, Class<?> activity, String key1, String value1, String key2, String value2) {
        launchActivity(context, activity, key1, value1, key2, value2);
    }

    public static void openSocialPost(Context context, String network) {
        MyApp.openActivity("startMessaging", network);
    }

    public static void openWebPage(Context context) {
        MyApp.openActivity("startCustomWebPage");
    }

    public static List<WidgetIcon> parseIcons(Context context, String data) {
        List<WidgetIcon> icons = new ArrayList<WidgetIcon>();
        for (String icon : data.split("::icon::")) {
            icons.add(new WidgetIcon(context, icon, true));
        }
        return icons;
    }

    public static void persistDuration(int duration) {
        getPrefs(MyApp.appContext).edit().commit();
    }

    // played here, or sent to the watch as a "NotifAction" message
    public static void playAction(NotifAction action, boolean onWatch) {
        if (onWatch) {
            sendToWear("NotifAction", action.serialize());
        } else {
            MyApp.queueSound(action);
        }
    }

    public static void postEvent(String[] values) {
        sendToWear(values[0], new PairList(Arrays.copyOfRange(values, 1, values.length)).toJson());
    }

    public static void prepareApp(Context context) {
        putBooleanPref(context, "isfirstinitdone", true);
    }

    // every background asset in every colour, as the image and colour pickers show them
    public static void prepareBackgrounds(Context context) {
        for (String file : listAssetFiles(context, "backgrounds")) {
            Bitmap background = loadAssetBitmap(context, "backgrounds/" + file);
            for (String color : getColorCodes()) {
                saveBitmap(tintBitmap(context, background, Color.parseColor(color)),
                        context.getString(R.string.materialbackgroundspath) + "backgroundcolored" + file + color.replace("#", "") + ".png");
            }
        }
    }

    public static void prepareFaceIcon(Context context, String face) {
        saveBitmap(loadStorageBitmap(context, "/BeautifulWatches/preview/" + face + ".jpg"), context.getString(R.string.watchmakericonspath) + face + ".jpg");
    }

    public static void printBoolean(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void printInt(String tag, String label, Object value) {
        log(tag, label, value);
    }

    public static void printString(String tag, String label, Object value) {
        log(tag, label, value);
    }

    // ---- preference writers: all into the one store, one value type per key

    public static void putBool(String key, boolean value) {
        putBooleanPref(MyApp.appContext, key, value);
    }

    public static void putBoolean(String key, boolean value) {
        putBooleanPref(MyApp.appContext, key, value);
    }

    public static void putBooleanPref(String key, boolean value) {
        putBooleanPref(MyApp.appContext, key, value);
    }

    public static void putBooleanSetting(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void putGlobalBoolean(String key, boolean value) {
        putBooleanPref(MyApp.appContext, key, value);
    }

    public static void putGlobalInt(String key, int value) {
        putIntPref(MyApp.appContext, key, value);
    }

    public static void putInt(String key, int value) {
        putIntPref(MyApp.appContext, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void putIntNow(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putIntPref(String key, int value) {
        putIntPref(MyApp.appContext, key, value);
    }

    public static void putIntSetting(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void putPref(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void putPreference(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void putPrefString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void putRuntimeFlag(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void putSetting(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void putStatusValue(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void putString(String key, String value) {
        putStringPref(MyApp.appContext, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void putStringSetting(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    // ---- readers

    public static String readData(String content, String key) {
        return getTagValue(content, key);
    }

    public static String readFile(Context context, String path, String name) {
        try {
            Scanner scanner = new Scanner(new FileInputStream(new File(Environment.getExternalStorageDirectory() + path, name)), "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (IOException e) {
            log(logTag, "readFile missing", path + name);
            return "";
        }
    }

    public static String readPref(Context context, String key) {
        return getStringPref(context, key, "");
    }

    public static String readPref(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static boolean readPrefBoolean(Context context, String key, boolean defValue) {
        return getBooleanPref(context, key, defValue);
    }

    public static String readPreference(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static String readStoredValue(Context context, String key, String defValue) {
        return getStringPref(context, key, defValue);
    }

    public static String readTag(String content, String key) {
        return getTagValue(content, key);
    }

    public static List<ItemTouchArea> readTouchAreas(Context context) {
        return loadTouchAreas(context);
    }

    public static String readUrl(String url) {
        try {
            Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return text;
        } catch (IOException e) {
            log(logTag, "readUrl failed", url);
            return "";
        }
    }

    // the lists read the installed apps again on "appsupdated"
    public static void refreshApps(Context context) {
        sendLocal(context, "ApplicationsFragment", "Message", "appsupdated");
    }

    public static void refreshAutoRun(Context context) {
        sendLocal(context, "WidgetsService", "Message", "updatewidgets", "updatetype", "updatesmartgroups", "data", "");
    }

    public static void refreshItem(Context context, String tag) {
        for (String receiver : new String[]{"ItemPanel", "WidgetsService", "TouchAreasService"}) {
            sendLocal(context, receiver, "Message", "updatewidgets", "updatetype", "itemactiontag", "data", tag);
        }
    }

    public static void refreshScreenState() {
        putBooleanPref(null, "screenon", ((PowerManager) MyApp.appContext.getSystemService(Context.POWER_SERVICE)).isInteractive());
    }

    public static String reloadEnabledPackages() {
        return getEnabledPackages();
    }

    public static void removePanelSet(Context context, String ref) {
        getPrefs(context).edit().remove("ItemPageSet" + ref).apply();
    }

    public static String removeSection(String sections, String separator, String section) {
        List<String> list = new ArrayList<>(Arrays.asList(split(sections, separator)));
        list.remove(section);
        return TextUtils.join(separator, list);
    }

    // adds the sections not yet in the list
    public static String replaceSection(String sections, String separator, String newSections) {
        List<String> list = new ArrayList<>(Arrays.asList(split(sections, separator)));
        for (String section : split(newSections, separator)) {
            if (!list.contains(section)) list.add(section);
        }
        return TextUtils.join(separator, list);
    }

    public static void requestAppsUpdate(Context context) {
        sendLocal(context, "SelectAppDialog", "Message", "appsupdated");
    }

    // the icon waiting for the service's authorization is kept until it is granted
    public static void requestAuthorization(Context context, String service, String iconRef) {
        putStringPref(context, service + "pendingiconref", iconRef);
    }

    public static void resetBrightness(Context context) {
        setWatchBrightness(context, getIntPref(context, "brightnesslevelon", 100));
    }

    // the rules are the serialized NotifItems, as values of a PairList under "AllNotifsList"
    public static void resetNotifItem(NotifItem item) {
        PairList list = new PairList();
        for (NotifItem saved : getNotifItems()) {
            if (!saved.matchesItem(item)) list.add(saved.serialize());
        }
        putStringPref(null, "AllNotifsList", list.toJson());
    }

    public static void resetSetup() {
        putBooleanPref(null, "wizardrunning", false);
    }

    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static String resString(int resId) {
        return MyApp.appContext.getString(resId);
    }

    // the path is relative to the external storage root
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(Environment.getExternalStorageDirectory() + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log(logTag, "saveBitmap IOException", e.toString());
        }
    }

    public static void saveBitmap(Context context, String folder, String name, Bitmap bitmap) {
        saveBitmap(bitmap, folder + name + ".png");
    }

    public static void saveBool(String key, boolean value) {
        putBooleanPref(null, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void saveCurrentTime(Context context, String key) {
        putStringPref(context, key, String.valueOf(System.currentTimeMillis()));
    }

    public static void saveFilter(NotifItem item) {
        saveItem(item);
    }

    public static void saveFlag(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    // the icon replaces the one with its ref in its panel's "IconsData", or is added to it
    public static void saveIcon(Context context, WidgetIcon icon) {
        String key = "IconsData" + getParentPanelRef(icon.getRef());
        List<String> icons = new ArrayList<>();
        boolean found = false;
        for (String stored : split(getStringPref(context, key, ""), "::icon::")) {
            boolean same = getTagValue(stored, "ref").equals(icon.getRef());
            icons.add(same ? icon.toStoreString() : stored);
            found = found || same;
        }
        if (!found) icons.add(icon.toStoreString());
        putStringPref(context, key, TextUtils.join("::icon::", icons));
    }

    public static void saveInt(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    // replaces the stored rule that matches the item, or adds it
    public static void saveItem(NotifItem item) {
        PairList list = new PairList();
        boolean found = false;
        for (NotifItem saved : getNotifItems()) {
            boolean same = saved.matchesItem(item);
            list.add(same ? item.serialize() : saved.serialize());
            found = found || same;
        }
        if (!found) list.add(item.serialize());
        putStringPref(null, "AllNotifsList", list.toJson());
    }

    public static void saveLayoutSettings(Context context, LayoutSettings settings) {
        putStringPref(context, "LayoutSettings", settings.serialize());
    }

    public static void saveNotifConfig(NotifItem item) {
        saveItem(item);
    }

    public static void saveNotification(NotifItem item) {
        saveItem(item);
    }

    public static void saveNotifItem(NotifItem item) {
        saveItem(item);
    }

    // a group's set goes to the watch as new, where its overlays read it
    public static void savePanelSet(Context context, PanelSet panelSet) {
        panelSet.saveToDevice(context, true, true);
    }

    public static void savePattern(String name) {
        putStringPref(null, "selectedpattern", name);
    }

    public static void savePreference(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    // after a quick setting changed: the icon with this ref is redrawn in the panels
    public static void saveState(Context context, String iconRef) {
        sendLocal(context, "ItemPanel", "Message", "refreshItemIcon", "reftoupdate", iconRef);
    }

    // and the widgets with this tag in the overlays
    public static void saveStates(Context context, String widgetTag) {
        for (String receiver : new String[]{"WidgetsService", "TouchAreasService"}) {
            sendLocal(context, receiver, "Message", "updatewidgets", "updatetype", "updateref", "data", widgetTag);
        }
    }

    public static void saveString(String key, String value) {
        putStringPref(null, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void saveTime(String key) {
        saveCurrentTime(null, key);
    }

    // stored on this side, sent to the watch, and the running overlay reloads the area
    public static void saveTouchAreas(Context context, List<? extends ItemTouchArea> touchAreas, String tag) {
        List<String> areas = new ArrayList<>();
        for (ItemTouchArea area : touchAreas) {
            areas.add(area.serialize());
        }
        putStringPref(context, "TouchAreas", TextUtils.join("::toucharea::", areas));
        sendToWear("updatetouchareas", new PairList("tag", tag, "data", TextUtils.join("::toucharea::", areas)).toJson());
        sendLocal(context, "TouchAreasService", "Message", "updatefromphone", "tag", tag);
    }

    // patterns are "name;steps" values of a PairList under "vibratepatterns"; one with the same name is replaced
    public static void saveVibratePattern(VibratePattern pattern) {
        PairList list = new PairList();
        for (String stored : getVibratePatterns()) {
            if (!stored.split(";")[0].equals(pattern.getName())) list.add(stored);
        }
        list.add(pattern.serialize());
        putStringPref(null, "vibratepatterns", list.toJson());
    }

    public static void saveWebpage(Context context, String page, int pageKey, int cacheKey) {
        putStringPref(context, context.getString(cacheKey) + context.getString(pageKey), page);
    }

    public static void saveWidget(Context context, WidgetIcon icon) {
        saveWidgetIcon(context, icon);
    }

    // the icon becomes the edited one, is stored in its panel, and the panel editor reloads it
    public static void saveWidgetIcon(Context context, WidgetIcon icon) {
        setEditedIcon(context, icon);
        saveIcon(context, icon);
        sendLocal(context, "SetPieFragment", "Message", "updateref", "reftoupdate", icon.getRef());
    }

    public static void saveWidgetIcons(Context context, List<WidgetIcon> icons) {
        List<String> stored = new ArrayList<>();
        for (WidgetIcon icon : icons) {
            stored.add(icon.toStoreString());
        }
        putStringPref(context, "WidgetIcons", TextUtils.join("::icon::", stored));
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int size) {
        return scaleBitmap(context, bitmap, size, size);
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void sendAction(String tag) {
        sendKeyValue("Action", tag);
    }

    // on the watch itself, "on the watch" is here
    public static void sendAction(NotifAction action, boolean onWatch) {
        playAction(action, onWatch && !isWatch());
    }

    public static void sendActivityMessage(Context context, String action, String key, String message, String key2, String value2) {
        sendLocal(context, action, key, message, key2, value2);
    }

    public static void sendCommand(Context context, String command) {
        sendToWear(context, command);
    }

    public static void sendCommand(String text, String data) {
        sendToWear(text, data);
    }

    public static void sendData(Context context, String data) {
        sendToWear(context, data);
    }

    public static void sendItemBroadcast(Context context, String action, String message) {
        sendLocal(context, action, "Message", message);
    }

    public static void sendKeyValue(String key, String value) {
        sendToWear(key, value);
    }

    public static void sendLocalBroadcast(Context context, String action, String key, String message) {
        sendLocal(context, action, key, message);
    }

    public static void sendLocalMessage(Context context, String action, String key, String message) {
        sendLocal(context, action, key, message);
    }

    public static void sendLocalMessage(Context context, String action, String key, String message, String key2, String value2) {
        sendLocal(context, action, key, message, key2, value2);
    }

    public static void sendMessage(String message) {
        sendToWear(MyApp.appContext, message);
    }

    public static void sendMessage(Context context, String message) {
        sendToWear(context, message);
    }

    public static void sendMessage(String action, String message) {
        sendLocal(null, action, "Message", message);
    }

    public static void sendMessage(Context context, String action, String key, String message) {
        sendLocal(context, action, key, message);
    }

    public static void sendMessage(Context context, String action, String key, String message, String key2, String value2) {
        sendLocal(context, action, key, message, key2, value2);
    }

    public static void sendMessage(Context context, String action, String key, String message, String key2, String value2, String key3, String value3) {
        sendLocal(context, action, key, message, key2, value2, key3, value3);
    }

    public static void sendMessageWithExtras(Context context, String action, String key, String message, String key2, String value2, String key3, String value3) {
        sendLocal(context, action, key, message, key2, value2, key3, value3);
    }

    public static void sendMessageWithId(Context context, String action, String key, String message, String key2, String value2, String key3, String value3) {
        sendLocal(context, action, key, message, key2, value2, key3, value3);
    }

    public static void sendPrefMessage(Context context, String action, String key, String message, String key2, String value2, String key3, String value3) {
        sendLocal(context, action, key, message, key2, value2, key3, value3);
    }

    // PhoneActivity routes a message without "Message" by its int "action"
    public static void sendServiceCommand(Context context, int action, int value) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("PhoneActivity").putExtra("action", action).putExtra("value", value));
    }

    // the unread SMS of the phone, as "number:text" values of a PairList
    public static void sendSmsToLinked(Context context) {
        PairList sms = new PairList();
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                Telephony.Sms.READ + "=?", new String[]{"0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sms.add(cursor.getString(0) + ":" + cursor.getString(1));
            }
            cursor.close();
        }
        sendToWear("SmsList", sms.toJson());
    }

    public static void sendToWatch(Context context, String message) {
        sendToWear(context, message);
    }

    public static void sendToWatch(String text, String data) {
        if (isWatch()) handleWearMessage(MyApp.appContext, new WearMessage(MyApp.appContext, text, data));
        else sendToWear(text, data);
    }

    // "text/data" goes to the other side as a WearMessage, the form its DataLayerListenerService parses
    public static void sendToWear(Context context, String message) {
        int pos = message.indexOf('/');
        sendToWear(pos == -1 ? message : message.substring(0, pos), pos == -1 ? "" : message.substring(pos + 1));
    }

    // past 1000 bytes a message goes as BigMessage parts, each one asked for by the other side
    public static void sendToWear(String text, String data) {
        String message = new WearMessage(MyApp.appContext, text, data).serialize();
        if (message.getBytes().length > 1000) MyApp.addMessagePart(new BigMessage(message, 1000));
        else if (!sendLocal(null, "SendMessageService", "Message", "Send", "Data", message)) SendMessageService.pendingMessages.add(message);
    }

    public static void sendUpdate(String action, String message) {
        sendLocal(null, action, "Message", message);
    }

    public static void sendYatseCommand(String command) {
        sendKeyValue("Yatse", command);
    }

    public static void setBoolean(String key, boolean value) {
        putBooleanPref(null, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void setBooleanPref(String key, boolean value) {
        putBooleanPref(null, key, value);
    }

    public static void setBooleanPref(Context context, String key, Boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void setBrightnessLevel(boolean on, int level) {
        putIntPref(null, on ? "brightnesslevelon" : "brightnessleveloff", level);
    }

    public static void setBusy(Context context, boolean busy) {
        putBooleanPref(context, "busy", busy);
    }

    public static void setDefCallEnabled(boolean enabled) {
        putBooleanPref(null, "defcallenabled", enabled);
    }

    public static void setDoNotDisturbEnabled(boolean enabled) {
        putBooleanPref(null, "Donotdisturbenabled", enabled);
    }

    // step codes: -1 pause, 0 interval, 1 very short, 2 short, 3 long, 4 very long
    public static void setDurationMs(int duration, int code) {
        putIntPref(null, "vduration" + code, duration);
    }

    public static void setEditedIcon(Context context, WidgetIcon icon) {
        putStringPref(context, "EditedIcon", icon.toStoreString());
    }

    public static void setFlag(String key, Boolean value) {
        putBooleanPref(null, key, value);
    }

    public static void setInt(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void setIntPref(String key, int value) {
        putIntPref(null, key, value);
    }

    public static void setIntSetting(String key, int value) {
        putIntPref(null, key, value);
    }

    public static void setIntVal(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void setNotifEnabled(boolean enabled) {
        putBooleanPref(null, "muted", !enabled);
    }

    public static void setPitchRate(int rate) {
        putIntPref(null, "pitchrate", rate);
        broadcastSettingChange("Int", "pitchrate");
    }

    public static void setPreAlertDelay(int delay) {
        putIntPref(null, "prealertdelay", delay);
    }

    public static void setPreAlertEnabled(boolean enabled) {
        putBooleanPref(null, "prealertenabled", enabled);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void setPrefInt(Context context, String key, int value) {
        putIntPref(context, key, value);
    }

    public static void setReadAloudEnabled(boolean enabled) {
        putBooleanPref(null, "readaloudenabled", enabled);
    }

    public static void setSpeechRate(int rate) {
        putIntPref(null, "speechrate", rate);
        broadcastSettingChange("Int", "speechrate");
    }

    public static void setString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void setStringPref(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void setStringSetting(String key, String value) {
        putStringPref(null, key, value);
    }

    public static void setUserActivity(int type) {
        sendToWear("UserActivity", String.valueOf(type));
    }

    public static void setVibrateDelayEnabled(boolean enabled) {
        putBooleanPref(null, "vibratedelayenabled", enabled);
    }

    public static void setVibrateEnabled(boolean enabled) {
        putBooleanPref(null, "vibrateenabled", enabled);
    }

    public static void setViewAlpha(RelativeLayout view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setVolume(int volume) {
        putIntPref(null, "volume", volume);
    }

    // the durations modifier, in percent
    public static void setVolumePercent(int percent) {
        putIntPref(null, "volumepercent", percent);
    }

    public static void setWaitForAmbient(boolean wait) {
        putBooleanPref(null, "waitforambient", wait);
        broadcastSettingChange("Boolean", "waitforambient");
    }

    public static void setWatchBrightness(Context context, int level) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public static void setWatchConnected(boolean connected) {
        putBooleanPref(null, "isWatchConnected", connected);
    }

    public static boolean shouldAdjustTextHeight() {
        return getBooleanPref(null, "adjusttextheight", true);
    }

    public static void showCurrentMenu() {
        MyApp.showContextMenu(MyApp.getCurrentMenuItem());
    }

    public static void showIcon(RelativeLayout layout, WidgetIcon icon, float size) {
        layout.removeAllViews();
        layout.addView(icon.createViewSized(layout.getContext(), size));
    }

    // the caller's call rule, or the default one, rings on the watch and speaks the names
    public static void showIncomingCall(String contactNames) {
        NotifItem rule = ComFunc.getCallNotifItem(contactNames);
        if (rule == null) rule = getNotifItem("DefCall");
        if (rule != null) rule.playNotifSound(contactNames);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showQuestion(boolean cancelable, int title, int message) {
        MessageDialog dialog = MessageDialog.newInstance(title, message);
        dialog.setCancelable(cancelable);
        dialog.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
    }

    public static boolean showRoundMask(Context context) {
        return isRemoteRound(context);
    }

    public static void showStatus(String status) {
        log(logTag, "status", status);
    }

    public static void showTip(boolean cancelable, int title, int message) {
        showQuestion(cancelable, title, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void speakForced(String key, String text) {
        sendToWear(key, text);
    }

    public static String[] split(String text, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : text.split(Pattern.quote(separator))) {
            if (!part.equals("")) parts.add(part);
        }
        return parts.toArray(new String[0]);
    }

    public static String[] splitBy(String text, String separator) {
        return split(text, separator);
    }

    public static ArrayList<String> splitBySize(String text, int size) {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return parts;
    }

    public static String[] splitSections(String text, String separator) {
        return split(text, separator);
    }

    public static String[] splitString(String text, String separator) {
        return split(text, separator);
    }

    public static void startActivity(Context context, Class<?> activity) {
        startActivityWithExtras(context, activity);
    }

    public static void startActivityWithAction(Context context, Class<?> activity, String key, String action) {
        startActivityWithExtras(context, activity, key, action);
    }

    public static void startActivityWithExtra(Context context, Class<?> activity, String key, String value) {
        startActivityWithExtras(context, activity, key, value);
    }

    public static void startActivityWithExtras(Context context, Class<?> activity, String... keyValues) {
        Intent intent = new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        context.startActivity(intent);
    }

    public static void startActivityWithTwoExtras(Context context, Class<?> activity, String key, String value, String key2, String value2) {
        startActivityWithExtras(context, activity, key, value, key2, value2);
    }

    public static void startWearApp(Context context, String message) {
        sendToWear(context, message);
    }

    public static int stepColor(String step) {
        return new int[]{Color.LTGRAY, Color.GRAY, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.RED}[Integer.parseInt(step) + 1];
    }

    // the stored duration of the step code, changed by the durations modifier (percent)
    public static int stepDuration(int code) {
        return getDurationMs(code) * getVolumePercent() / 100;
    }

    public static void storeBoolean(Context context, String key, boolean value) {
        putBooleanPref(context, key, value);
    }

    public static void storeReceivedMessage(Context context, String message) {
        putStringPref(context, "lastreceivedmessage", message);
    }

    public static void storeSentMessage(Context context, String message) {
        putStringPref(context, "lastsentmessage", message);
    }

    public static void storeString(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    public static void storeWatchSetting(Context context, String key, String value) {
        putStringPref(context, key, value);
    }

    // the other side reads "curpref" messages with applyPreferences
    public static void syncSetting(Context context, String type, String key, String value) {
        sendLocal(context, "SendMessageService", "Message", "Send", "Data", "curpref/" + type + ";" + key + ";" + value);
    }

    public static Bitmap tintBitmap(String iconName, int color) {
        return tintBitmap(MyApp.appContext, loadIcon(MyApp.appContext, iconName), color);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, String color) {
        return tintBitmap(MyApp.appContext, bitmap, Color.parseColor(color));
    }

    public static Bitmap tintBitmap(Context context, Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    // returns the stored value and stores its opposite
    public static boolean toggleBoolean(Context context, String key, boolean defValue) {
        boolean value = getBooleanPref(context, key, defValue);
        putBooleanPref(context, key, !value);
        return value;
    }

    public static int toMinutes(int hours, int minutes) {
        return hours * 60 + minutes;
    }

    public static void trackView(Context context, String view) {
        log(logTag, "trackView", view);
    }

    public static String trimSection(String sections, String separator) {
        return TextUtils.join(separator, split(sections, separator));
    }

    public static void updateAppListData(Context context) {
        refreshApps(context);
        requestAppsUpdate(context);
    }

    public static void updateState(Context context, int step, int state) {
        putIntPref(context, "setupstate" + step, state);
    }

    // the ItemActions showing this tag, subscribed when their update flag is on, refresh their widgets
    public static void updateWidget(String tag) {
        EventBus.getDefault().post(new ActionEvent(tag, "Update"));
    }

    public static void updateWidgetIcon(Context context, WidgetIcon icon) {
        saveWidgetIcon(context, icon);
    }

    public static boolean useAssetIcons(Context context) {
        return getBooleanPref(context, "useasseticons", true);
    }

    public static boolean useCircularIcons(Context context) {
        return getBooleanPref(context, "circularicons", false);
    }

    public static boolean useNewIcons() {
        return getBooleanPref(null, "usenewicons", true);
    }

    public static boolean useRoundMask360(Context context) {
        return isRemote360(context);
    }

    public static void vibrate(Context context, int duration) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
    }

    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void writeFile(Context context, String text, String fileName, String folder) {
        File file = new File(Environment.getExternalStorageDirectory() + folder, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        } catch (IOException e) {
            log(logTag, "writeFile IOException", e.toString());
        }
    }
}
