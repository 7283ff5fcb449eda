/*
 * Every method forwards to AppUtils, at most supplying MyApp.appContext, inverting a result or
 * choosing an icon name, so behaviour and failure cases are those of AppUtils. The private
 * constructor keeps the class from being instantiated.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvenex.swn.link.model.PanelSet;

import java.util.ArrayList;

/**
 * The utility under the name WearActivity and the slide service use. Each member hands on to
 * AppUtils, which holds the one preference store.
 */
public final class AppUtil {

    private static String logTag = "AppUtil";

    private AppUtil() {
    }

    // ---- preferences

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return AppUtils.getBooleanPref(context, key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        AppUtils.putBooleanPref(context, key, value);
    }

    /**
     * Reads through MyApp.appContext, so that must be set first. The two-argument form lets the
     * slide service call it without a context.
     */
    public static boolean getSwitch(String key, boolean defValue) {
        return AppUtils.getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        AppUtils.putIntPref(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return AppUtils.getStringPref(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        AppUtils.putStringPref(context, key, value);
    }

    public static int getStringAsInt(Context context, String key, String defValue) {
        // Integer.parseInt throws NumberFormatException when the stored string, or the default
        // when nothing is stored, is not a whole number. For example, "12" gives 12.
        return Integer.parseInt(getString(context, key, defValue));
    }

    // ---- logging; the three-argument log stores a flag

    public static void log(Context context, String key, boolean value) {
        // SlideOverlayService sets SlideViewServiceOn and StartingServiceOk through this, so those
        // keys hold state that can be read back as preferences.
        AppUtils.putBooleanPref(context, key, value);
    }

    public static void log(Context context, String tag, String label, Object value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logEvent(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logValue(Context context, String tag, String label, boolean value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logValue(String tag, String label, Object value) {
        AppUtils.log(tag, label, value);
    }

    public static void logDebug(String tag, String label, Object value) {
        AppUtils.log(tag, label, value);
    }

    // ---- text

    public static String appendWithSeparator(String list, String separator, String item) {
        return AppUtils.appendWithSeparator(list, separator, item);
    }

    public static String[] splitString(String text, String separator) {
        return AppUtils.splitString(text, separator);
    }

    // ---- widget groups

    public static ArrayList<PanelSet> getWidgetGroups(Context context, Boolean smartGroups) {
        return AppUtils.loadPanelSets(context, smartGroups);
    }

    public static PanelSet getWidgetGroup(Context context, String ref, Boolean loadIcons) {
        return AppUtils.findPanelSet(context, ref, loadIcons);
    }

    public static boolean isLargeScreen() {
        // Defined as the negation of isSmallScreen, so any screen not reported as small counts as
        // large and gets the fixed overlay size.
        return !AppUtils.isSmallScreen();
    }

    // ---- services, activities, messages

    public static Boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return AppUtils.isServiceRunning(context, serviceClass);
    }

    public static void launchActivity(Context context, Class<?> activityClass) {
        AppUtils.launchActivity(context, activityClass);
    }

    public static void startLaunchActivity(Context context, Class<?> activityClass, String key, String value) {
        // The key and value are handed to the started activity. SlideOverlayService passes
        // "action" and "slide".
        AppUtils.startActivityWithAction(context, activityClass, key, value);
    }

    public static void sendBroadcast(Context context, String action, String key, String value) {
        // Forwards to AppUtils.sendLocal with one key-value extra. SlideOverlayService sends
        // Message "lock" to the "LaunchServicesActivity" action this way.
        AppUtils.sendLocal(context, action, key, value);
    }

    public static boolean isMessageSavingEnabled(Context context) {
        return AppUtils.isServiceEnabled(context);
    }

    public static void saveMessage(Context context, String message) {
        AppUtils.storeSentMessage(context, message);
    }

    public static void vibrate(Context context, int duration) {
        AppUtils.vibrate(context, duration);
    }

    // ---- the watch's sound switches

    public static void toggleMute() {
        // Reads the current state and writes its opposite in two separate calls, so two toggles
        // running at once can both read the same state.
        AppUtils.setNotifEnabled(!AppUtils.isNotifEnabled());
    }

    public static void toggleAloud() {
        AppUtils.setReadAloudEnabled(!AppUtils.isReadAloudEnabled());
    }

    public static Bitmap getMuteIcon(int color) {
        // The icon reflects the current state: enabled picks "watchspeaker" and disabled picks
        // "donotdisturbme". Call it again after toggleMute to match the new state.
        return AppUtils.getIconBitmap(AppUtils.isNotifEnabled() ? "watchspeaker" : "donotdisturbme", color);
    }

    public static Bitmap getAloudIcon(int color) {
        // The same rule applies for read-aloud: enabled picks "speakgirl", otherwise "text".
        return AppUtils.getIconBitmap(AppUtils.isReadAloudEnabled() ? "speakgirl" : "text", color);
    }
}
