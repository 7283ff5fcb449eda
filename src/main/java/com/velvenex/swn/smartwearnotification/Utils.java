package com.velvenex.swn.smartwearnotification;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The utility under the name the pickers, the trigger list and the touch area and tasker items
 * use. Each member hands on to AppUtils, which holds the one preference store.
 */
public final class Utils {

    private static String logTag = "Utils";

    public static BitmapFactory.Options iconOptions = new BitmapFactory.Options();

    private Utils() {
    }

    // ---- preferences

    public static Boolean getBoolean(String key, boolean defValue) {
        return AppUtils.getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static boolean getBooleanPref(String key, boolean defValue) {
        return AppUtils.getBooleanPref(MyApp.appContext, key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        AppUtils.putBooleanPref(MyApp.appContext, key, value);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return AppUtils.getStringPref(context, key, defValue);
    }

    public static void setStringPref(String key, String value) {
        AppUtils.putStringPref(MyApp.appContext, key, value);
    }

    public static void storeIconName(Context context, String name) {
        AppUtils.putStringPref(context, "selectedicon", name);
    }

    public static void storeSelectedIcon(Context context, String icon) {
        AppUtils.putStringPref(context, "selectedicon", icon);
    }

    public static void setTimeItemIcon(String ref, String icon) {
        AppUtils.putStringPref(MyApp.appContext, "ItemTimeIcon" + ref, icon);
    }

    public static boolean useWatchMakerPreviews() {
        return AppUtils.getBooleanPref(MyApp.appContext, "usewatchmakerpreviews", false);
    }

    // ---- logging

    public static void log(String tag, String label, Object value) {
        AppUtils.log(tag, label, value);
    }

    public static void log(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logDebug(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logDebugInt(Context context, String tag, String label, int value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logInt(Context context, String tag, String label, int value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logString(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logText(Context context, String tag, String label, String value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logValue(Context context, String tag, String label, Object value) {
        AppUtils.log(context, tag, label, value);
    }

    public static void logText(String tag, String label, String value) {
        AppUtils.log(tag, label, value);
    }

    public static void logMessage(String tag, String label, String value) {
        AppUtils.log(tag, label, value);
    }

    public static void logMessageInt(String tag, String label, int value) {
        AppUtils.log(tag, label, value);
    }

    // ---- text

    public static String extractValue(String serial, String tag) {
        return AppUtils.extractValue(serial, tag);
    }

    public static String getValue(String data, String tag) {
        return AppUtils.getField(data, tag);
    }

    public static String appendWithSeparator(String list, String separator, String item) {
        return AppUtils.appendWithSeparator(list, separator, item);
    }

    public static String appendToList(String list, String separator, String item) {
        return AppUtils.appendWithSeparator(list, separator, item);
    }

    public static String[] splitBy(String text, String separator) {
        return AppUtils.splitBy(text, separator);
    }

    public static boolean isNotEmpty(String text) {
        return AppUtils.isNotEmpty(text);
    }

    public static String newTag() {
        return AppUtils.createTag();
    }

    public static String getTaskDisplayName(String name) {
        return AppUtils.formatTaskName(name);
    }

    // ---- device

    public static boolean isPhoneApp(Context context) {
        return AppUtils.isPhone(context);
    }

    public static boolean isStandaloneMode() {
        return !AppUtils.isWatchConnected();
    }

    public static boolean isCompactLayout() {
        return AppUtils.isCompactDevice();
    }

    public static boolean isLargeScreen(Context context) {
        return !AppUtils.isSmallScreen();
    }

    public static boolean hasFlatBottom(Context context) {
        return AppUtils.isRound360Screen(context);
    }

    public static float getScreenWidth(Context context) {
        return AppUtils.getScreenWidth(context);
    }

    public static void vibrate(Context context, int duration) {
        AppUtils.vibrate(context, duration);
    }

    public static void showToast(Context context, int resId) {
        AppUtils.showToast(context, resId);
    }

    public static void showNotice(Context context, int resId) {
        AppUtils.showToast(context, resId);
    }

    public static void showText(Context context, String text) {
        AppUtils.showToast(context, text);
    }

    // ---- files

    public static File getStorageDir(Context context, String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    // path is relative to the external storage root, as getStorageDir takes it
    public static boolean fileExists(Context context, String path, String fileName) {
        return AppUtils.fileExists(context, getStorageDir(context, path).getPath(), fileName);
    }

    public static String readFile(Context context, String path, String fileName) {
        return AppUtils.readFile(context, path, fileName);
    }

    public static ArrayList<String> listAssets(Context context, String folder) {
        return AppUtils.listAssetFiles(context, folder);
    }

    // ---- images

    public static Bitmap getIconBitmap(Context context, String name) {
        return AppUtils.getIconBitmap(context, name);
    }

    public static Bitmap getIconBitmap(String name, int color) {
        return AppUtils.getIconBitmap(name, color);
    }

    public static Bitmap loadBitmap(Context context, String name) {
        return AppUtils.loadBitmap(context, name);
    }

    // The path is under the external storage; a missing file gives null.
    public static Bitmap loadBitmap(Context context, String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + path, options);
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        return AppUtils.loadAssetBitmap(context, path);
    }

    public static Bitmap loadIconBitmap(Context context, String name) {
        return AppUtils.loadIconBitmap(context, name);
    }

    public static Bitmap loadNamedBitmap(String name) {
        return AppUtils.getBitmap(name);
    }

    public static Bitmap tintBitmap(Context context, Bitmap bitmap, int color) {
        return AppUtils.tintBitmap(context, bitmap, color);
    }

    public static void requestFaceIcon(Context context, String face) {
        AppUtils.prepareFaceIcon(context, face);
    }

    // ---- model

    public static ThemeConfig loadThemeConfig(Context context) {
        return AppUtils.loadThemeConfig(context);
    }

    public static ShortCut loadShortcut(Context context, String ref) {
        return AppUtils.findShortCut(context, ref);
    }

    public static PanelSet loadPanelSet(Context context, String ref, boolean loadIcons) {
        return AppUtils.loadPanelSet(context, ref, loadIcons);
    }

    public static List<String> listRefs(Context context, String type) {
        return AppUtils.loadStringList(context, type);
    }

    public static List<String> listWebpages(Context context) {
        return AppUtils.loadStringList(context, "webpage");
    }

    // The widget being edited is kept under one name, whichever picker reads or writes it.
    public static void setEditedWidget(Context context, WidgetIcon widgetIcon) {
        AppUtils.setEditedIcon(context, widgetIcon);
    }

    public static void setWidgetIcon(Context context, WidgetIcon widgetIcon) {
        AppUtils.setEditedIcon(context, widgetIcon);
    }

    public static WidgetIcon getCurrentWidgetIcon(Context context) {
        return AppUtils.getEditedIcon(context);
    }

    public static WidgetIcon loadWidgetIcon(Context context) {
        return AppUtils.getEditedIcon(context);
    }

    public static void saveWidgetIcon(Context context, WidgetIcon widgetIcon) {
        AppUtils.saveWidgetIcon(context, widgetIcon);
    }

    public static void updateWidgetIcon(Context context, WidgetIcon widgetIcon) {
        AppUtils.updateWidgetIcon(context, widgetIcon);
    }

    // Installed apps as "package,name" entries.
    public static List<String> getAppEntries() {
        List<String> entries = new ArrayList<String>();
        for (AppItem app : AppUtils.getAppList(MyApp.appContext)) {
            entries.add(app.getPackageName() + "," + app.getAppName());
        }
        return entries;
    }

    public static List<NotifItem> getTriggers() {
        return AppUtils.filterNotifItems(AppUtils.getNotifItems(), "trigger", null);
    }

    // Null when the app has no trigger.
    public static NotifItem getTrigger(String packageName) {
        return AppUtils.getNotifItem("trigger", packageName);
    }

    public static void saveTrigger(NotifItem item) {
        AppUtils.saveNotifItem(item);
    }

    public static void removeTrigger(NotifItem item) {
        AppUtils.resetNotifItem(item);
    }

    // ---- watch faces: Tasker face tasks, then "missing" + each preview that has no task

    public static ArrayList<String> getFaceList() {
        ArrayList<String> faces = getFaceTasks();
        for (String name : getMissingFaces()) {
            faces.add("missing" + name);
        }
        return faces;
    }

    public static ArrayList<String> getMissingFaces() {
        ArrayList<String> missing = new ArrayList<String>();
        String[] previews = new File(Environment.getExternalStorageDirectory(), "BeautifulWatches/preview").list();
        if (previews != null) {
            ArrayList<String> tasks = getFaceTasks();
            for (String preview : previews) {
                String name = preview.replace(".jpg", "");
                boolean found = false;
                for (String task : tasks) {
                    found |= task.contains(name);
                }
                if (!found) {
                    missing.add(name);
                }
            }
        }
        return missing;
    }

    // Entries "project;task" from the Tasker provider, as TaskerSelectActivity reads them.
    private static ArrayList<String> getFaceTasks() {
        ArrayList<String> faces = new ArrayList<String>();
        Cursor c = MyApp.appContext.getContentResolver().query(Uri.parse("content://net.dinglisch.android.tasker/tasks"), null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String task = c.getString(c.getColumnIndex("name"));
                if (new ItemTasker("", task).isWatchMakerFace()) {
                    faces.add(c.getString(c.getColumnIndex("project_name")) + ";" + task);
                }
            }
            c.close();
        }
        return faces;
    }

    // Copies the face's task from the assets to Tasker's import folder.
    public static void prepareTaskImport(Context context, String displayName, String name) {
        try {
            String task = new Scanner(context.getAssets().open("tasks/" + name + ".xml")).useDelimiter("\\A").next();
            AppUtils.writeFile(context, task, displayName + ".tsk.xml", "/Tasker/tasks/");
        } catch (IOException e) {
            AppUtils.log(logTag, "prepareTaskImport", e.toString());
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void startAutoRun() {
        AppUtils.putBooleanPref(MyApp.appContext, "AutoRunLaunched", true);
        AppUtils.refreshAutoRun(MyApp.appContext);
    }

    // ---- activities

    public static void openActivity(String[] args) {
        MyApp.openActivity(args);
    }

    public static void openActivity(Context context, Class<?> activityClass) {
        AppUtils.openActivity(context, activityClass);
    }

    public static void openActivityWithExtra(Context context, Class<?> activityClass, String key, String value) {
        AppUtils.openActivity(context, activityClass, key, value);
    }

    public static void openActivityWithExtras(Context context, Class<?> activityClass, String key1, String value1,
                                              String key2, String value2) {
        AppUtils.openActivityWithExtras(context, activityClass, key1, value1, key2, value2);
    }

    public static void startActivityWithExtra(Context context, Class<?> activityClass, String key, String value) {
        AppUtils.startActivityWithExtra(context, activityClass, key, value);
    }

    public static void launchActivity(Context context, Class<?> activityClass, String key, String value) {
        AppUtils.launchActivity(context, activityClass, key, value);
    }

    public static void launchActivity(Context context, Class<?> activityClass, String key1, String value1,
                                      String key2, String value2) {
        AppUtils.startActivityWithExtras(context, activityClass, key1, value1, key2, value2);
    }

    // ---- messages

    public static void sendMessage(String action, String message) {
        AppUtils.sendLocal(MyApp.appContext, action, "Message", message);
    }

    public static void sendMessage(Context context, String message) {
        AppUtils.sendMessage(context, message);
    }

    public static void sendMessageWithExtra(String action, String message, String key, String value) {
        AppUtils.sendLocal(MyApp.appContext, action, "Message", message, key, value);
    }

    public static void sendMessageWithExtras(String action, String message, String key1, String value1,
                                             String key2, String value2) {
        AppUtils.sendLocal(MyApp.appContext, action, "Message", message, key1, value1, key2, value2);
    }

    public static void sendFragmentMessage(Context context, String action, String key1, String value1,
                                           String key2, String value2) {
        AppUtils.sendLocal(context, action, key1, value1, key2, value2);
    }

    public static void sendCommand(String command, String data) {
        AppUtils.sendCommand(command, data);
    }
}
