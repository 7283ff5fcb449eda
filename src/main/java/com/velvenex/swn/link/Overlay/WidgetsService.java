/*
 * Runs a service that keeps floating widget icons and panel groups in static lists, loads them
 * from AppUtils storage and updates them when local broadcasts arrive with the action
 * "WidgetsService". onStartCommand calls startWidgets, which needs LaunchActivity.activeContext to
 * be an Activity, then builds the window params, the group views and the icon views, and registers
 * mMessageReceiver once. The receiver drops repeated intents and sends each message to a handler
 * that reloads icons, merges phone data, or shows, hides, cycles or times out groups. widgetGroups
 * and widgetGroupViews are parallel lists, and the add and remove helpers keep their indexes
 * aligned.
 */
package com.velvenex.swn.link.Overlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.WidgetGroup;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.LaunchActivity;
import com.velvenex.swn.smartwearnotification.MyApp;

import java.util.ArrayList;
import java.util.List;

public class WidgetsService extends BaseOverlayService
{
    private static String TAG = "WidgetsService";

    /**
     * Set on every startWidgets call; the static helpers, the widget group constructors and
     * OneWidgetView use it, and stopService stops it.
     */
    public static WidgetsService instance;
    protected WindowManager windowManager;
    protected  WindowManager.LayoutParams layoutParams;
    /**
     * Null until the first onStartCommand; after that it is set to true each time startWidgets
     * returns, whichever branch it took.
     */
    public static Boolean started;

    /**
     * Stored icons and their views are rebuilt together by loadItems.
     */
    static List<WidgetIcon> itemList;       //List of information for the item
    static ArrayList<OneWidgetView> widgetViews; //List of item views

    static Boolean ready = false;

    /**
     * Panel sets and their views at the same index belong together; removeWidgetGroup removes the
     * same position from both lists.
     */
    static ArrayList<PanelSet> widgetGroups;
    static ArrayList<WidgetGroup> widgetGroupViews;

    static Context context;
    static Context launchContext;
    static Activity activity;
    /**
     * Shared by every running cycle; startCycle assigns it and reads it straight away for that
     * call's delay, in seconds.
     */
    static int cycleTime;
    /**
     * Display density from AppUtils, used by addWidgetItem to turn stored icon positions into
     * pixel start points.
     */
    float density;

    /**
     * Id and message of the last intent the receiver handled, used to drop repeats and, for "on",
     * to measure the gap between ids.
     */
    String lastId = "0";
    String lastMessage = "";
    long lastTime = 0;
    /**
     * Instance field, so a newly created service object registers the receiver again, while
     * repeated starts of the same object do not.
     */
    Boolean receiverRegistered = false;
    int maxCount = 4;

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.log(context, TAG, "WidgetsService", "WidgetsService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log(instance, "WidgetsService", "WidgetsService", "ServiceStarted");
        startWidgets();
        started = true;

        return START_STICKY;
    }

    /**
     * Unlike the lock-screen service, a NullPointerException from the window flag call does not
     * end setup: the flag is saved as false and LaunchActivity is relaunched, then loading
     * continues. When activeContext is null, nothing is loaded and the service stops.
     */
    private void startWidgets() {
        AppUtils.log(instance, TAG, "start", "start");
        instance = this;
        context = this;
        ready = false;
        launchContext = LaunchActivity.activeContext;
        AppUtils.log(context, TAG, "LaunchServicesActivity.ctx == null", LaunchActivity.activeContext == null);
        if (LaunchActivity.activeContext == null) {
            AppUtils.startActivityWithAction(context, LaunchActivity.class, "action", "widget");
            stopService();
        } else {
            activity = (Activity) LaunchActivity.activeContext;
            try {
                int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                activity.getWindow().setFlags(flags, flags);
            } catch (NullPointerException e) {
                AppUtils.log(instance, TAG, "NullPointerException", "NullPointerException");
                Log.e("WidgetsService", "error info", e);

                AppUtils.saveFlag(context, "StartingServiceOk", false);
                started = false;
                AppUtils.startActivityWithAction(context, LaunchActivity.class, "action", "widget");
            }
            density = AppUtils.getDensity(context);

            AppUtils.sendMessage(context, "LaunchServicesActivity", "Message", "services");

            initWindow();
            loadWidgetGroups();
            loadItems();
            if (!receiverRegistered) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("WidgetsService"));
                receiverRegistered = true;
            } else {
                AppUtils.log(context, TAG, "WidgetsService", "already registerReceiver");
            }
        }
    }

    /**
     * Replaces both group lists with fresh data from storage; a null panel set gets no view.
     */
    private void loadWidgetGroups() {
        widgetGroups = AppUtils.loadPanelSets(context, false);

        widgetGroupViews = new ArrayList();
        for (PanelSet widgetGroup: widgetGroups) {
            if (widgetGroup!=null) {
                addWidgetGroupView(widgetGroup);
            }
        }
        AppUtils.log(context, TAG, "widgetGroupViewList.size()", widgetGroupViews.size());
        AppUtils.log(context, TAG, "widgetGroupList.size()", widgetGroups.size());
    }

    private void addWidgetGroupView(PanelSet widgetGroup) {
        AppUtils.log(context, TAG, "addWidgetGroupView", widgetGroup.getRef());
        widgetGroupViews.add(new WidgetGroup(instance, widgetGroup));
    }

    /**
     * Appends to both lists in the same call, so the new view lands at the same index as its
     * panel.
     */
    private void addWidgetGroup(PanelSet widgetGroup) {
        AppUtils.log(context, TAG, "addWidgetGroup", widgetGroup.getRef());
        widgetGroups.add(widgetGroup);
        addWidgetGroupView(widgetGroup);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");
            String id = intent.getStringExtra("id");
            AppUtils.log(context, TAG, "WidgetsService message", message);
            // Intents without an "id" extra are ignored completely.
            if (id != null) {
                // A non-short-circuit OR: an intent is handled unless both the id and the message
                // match the previous ones. For example, lastId "7" with lastMessage "on" and a new
                // "7"/"off" is still handled.
                if (!id.equals(lastId) | !lastMessage.equals(message)) {

                    if (message.equals("updatewidgets")) {
                        String updateType = intent.getStringExtra("updatetype");
                        String data = intent.getStringExtra("data");
                        updateWidgets(updateType, data);
                    } else if (message.equals("updateWidgetGroup")) {
                        String ref = intent.getStringExtra("ref");
                        updateWidgetGroup(ref);
                    } else if (message.equals("openwidgetgroup")) {
                        String ref = intent.getStringExtra("ref");
                        openWidgetGroup(ref);
                    } else if (message.equals("closewidgetgroups")) {
                        closeWidgetGroups();
                    } else if (message.equals("update")) {
                        updateAll();
                    } else if (message.equals("updatefromphone")) {
                        String data = intent.getStringExtra("data");
                        updateFromPhone(data);
                    } else if (message.equals("updateOneWidgetFromPhone")) {
                        String data = intent.getStringExtra("data");
                        updateOneWidget(data);
                    } else if (message.equals("on")) {
                        // Ids are parsed as longs, and lastId is updated by every handled message,
                        // so the gap is measured from the last message of any kind. With lastId
                        // "0", an id of "1500" passes because 1500 − 0 > 1000.
                        if (Long.parseLong(id) - Long.parseLong(lastId) > 1000) {
                            lastTime = AppUtils.getCurrentTimeMillis();
                            // Views are refreshed only if more than 3000 ms have passed since the
                            // time saved under "incomingnotification"; the "screenison" flag is
                            // saved either way.
                            if (AppUtils.elapsedMillis(AppUtils.getSetting(context, "incomingnotification", "0")) > 3000) {
                                refreshViews();
                            } else {
                                AppUtils.log(context, TAG, "incomingnotification delai", "too soon");
                            }
                            AppUtils.saveFlag(context,"screenison", true);
                        }
                    } else if (message.equals("off")) {
                        lastTime = AppUtils.getCurrentTimeMillis();
                        resetState();
                        AppUtils.saveFlag(context,"screenison", false);
                    } else if (message.equals("updateWidgetGroupList")) {
                        String data = intent.getStringExtra("data");
                        updateWidgetGroupList(data);
                    }
                    lastId = id;
                    lastMessage = message;
                } else {
                    AppUtils.log(context, TAG, "ref", "old intent");
                }
            }
        }

    };

    /**
     * Shows every group whose isGroup(ref) matches, so more than one can open. When nothing
     * matches, MyApp.advanceWidgetGroup gets the ref; when the view list is null, neither happens.
     */
    public static void openWidgetGroup(String ref) {

        AppUtils.log(context, TAG, "openWidgetGroup2 ref", ref);
        Boolean found = false;
        if (widgetGroupViews != null) {
            for (WidgetGroup item : widgetGroupViews) {
                if (item.isGroup(ref)) {
                    showWidgetGroup(item);
                    found = true;
                    AppUtils.log(context, TAG, "openWidgetGroup2 getSize", item.getCount());
                }
            }
            AppUtils.log(context, TAG, "openWidgetGroup2 found", found);
            if (!found) {
                MyApp.advanceWidgetGroup(ref);
            }
        }
    }

    public static void closeAll() {
        closeWidgetGroups();
    }

    /**
     * Each group goes through closeWidgetGroupView while MyApp.soundPlaying is true; otherwise it
     * is just hidden.
     */
    public static void closeWidgetGroups() {
        if (widgetGroupViews != null) {
            for (WidgetGroup item : widgetGroupViews) {
                AppUtils.log(TAG, "closewidgetgroups MyApp.enteringambient", MyApp.soundPlaying);
                if (MyApp.soundPlaying) {
                    closeWidgetGroupView(item);
                } else {
                    hideWidgetGroup(item);
                }
            }
        }
    }

    /**
     * Cycling takes priority. A visible group is hidden at once unless stay-on or auto-on is
     * enabled, in which case it waits for scheduleOff. A hidden auto-on group is shown, then
     * scheduled off.
     */
    private static void closeWidgetGroupView(WidgetGroup item) {
        AppUtils.log(TAG, "closeWidgetViewList item.isshown", item.visible);
        if (item.getHost().isCycleEnabled()) {
            startCycle(item.getPanelLabel(), MyApp.lastScreenEvent, true);
        } else if (item.visible) {
            if (!item.getHost().isStayOnEnabled()) {
                if (!item.getHost().isAutoOnEnabled()) {
                    hideWidgetGroup(item);
                } else {
                    scheduleOff(item);
                }
            } else {
                scheduleOff(item);
            }
        } else {
            AppUtils.log(TAG, "closeWidgetViewList item.getItemPageSet().isAutoOn()", item.getHost().isAutoOnEnabled());
            if (item.getHost().isAutoOnEnabled()) {
                showWidgetGroup(item);
                scheduleOff(item);
            }
        }
    }

    /**
     * Does nothing unless the host has its timeout enabled. The delay is the timeout in seconds,
     * so 5 gives 5000 ms.
     */
    private static void scheduleOff(WidgetGroup item) {
        if (item.getHost().isTimeoutEnabled()) {
            int offtime = item.getHost().getBehaviourTimeout();
            String startEvent = MyApp.lastScreenEvent;
            AppUtils.log(TAG, "TimeOut offtime", startEvent);
            // A Handler built with no arguments uses the calling thread's Looper, so this and
            // startCycle have to run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log(TAG, "TimeOut2 offtime", MyApp.lastScreenEvent);
                    // The screen event captured at scheduling time must still be current; any
                    // newer screen event cancels the hide.
                    if (startEvent.equals(MyApp.lastScreenEvent)) {
                        hideWidgetGroup(item);
                    }
                }
            }, offtime * 1000);
        }
    }

    /**
     * Matches on panel label, not isGroup as openWidgetGroup does; the loop does not stop early,
     * so the last match wins.
     */
    private static WidgetGroup findWidgetGroup(String ref) {
        WidgetGroup found = null;
        if (widgetGroupViews != null) {
            for (WidgetGroup item : widgetGroupViews) {
                if (item.getPanelLabel().equals(ref)) {
                    found = item;
                }
            }
        }
        return found;
    }

    /**
     * Reschedules itself with on = false, so each step flips visibility: a visible group is hidden
     * for the cycle-off time and a hidden one is shown for the cycle-on time. With on 3 and off 2,
     * the group is shown for 3 s, hidden for 2 s, and so on.
     */
    private static void startCycle(String ref, String event, Boolean on) {
        boolean wasVisible = false;
        WidgetGroup item = findWidgetGroup(ref);
        // findWidgetGroup returns null once the group is gone, which ends the cycle.
        if (item == null) {
            return;
        }
        wasVisible = item.visible;
        if (!on & wasVisible) {
            AppUtils.log(TAG, "startCycle Off", "Off");
            cycleTime = item.getHost().getBehaviourCycleOff();
            item.setVisible(false);
        } else {
            AppUtils.log(TAG, "startCycle On", "On");
            cycleTime = item.getHost().getBehaviourCycleOn();
            item.setVisible(true);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.log(TAG, "TimeOut2 offtime", MyApp.lastScreenEvent);
                // The cycle continues only while MyApp.lastScreenEvent equals the event it started
                // with.
                if (event.equals(MyApp.lastScreenEvent)) {
                    startCycle(ref, event, false);
                }
            }
        }, cycleTime * 1000);
    }

    private static void hideWidgetGroup(WidgetGroup item) {
        item.setVisible(false);
    }

    /**
     * A group's widgets are built lazily on its first show, using the static instance.
     */
    private static void showWidgetGroup(WidgetGroup item) {
        if (!item.loaded) {
            item.initWidgets(instance);
        }
        item.setVisible(true);
    }

    /**
     * A smart group is not shown here and is removed; any other panel replaces its old entry by
     * removing it and adding it at the end of both lists.
     */
    private void updateWidgetGroup(String ref) {
        PanelSet panel = AppUtils.findPanelSet(context, ref, true);
        if (panel!=null) {
            if (panel.isSmartGroup()) {
                removeWidgetGroup(ref);
            } else {
                int index = 0;
                int found = -1;
                for (PanelSet w : widgetGroups) {
                    if (w.getRef().equals(ref)) {
                        found = index;
                    }
                    index++;
                }

                // removeWidgetGroup searches again on its own; this check only skips that call
                // when the ref is absent.
                if (found != -1) {
                    removeWidgetGroup(ref);
                }

                addWidgetGroup(panel);
            }
        }
    }

    /**
     * Uses the last matching index and removes that position from both parallel lists, calling
     * relayout on the view before dropping it.
     */
    private void removeWidgetGroup(String ref) {

        int index = 0;
        int found = -1;
        for (PanelSet w : widgetGroups) {
            if (w.getRef().equals(ref)) {
                found = index;
            }
            index++;
        }
        AppUtils.log(TAG, "removeWidgetGroup index", found);
        AppUtils.log(context, TAG, "widgetGroupList.size() 0", widgetGroups.size());
        AppUtils.log(context, TAG, "widgetGroupViewList.size() 0", widgetGroupViews.size());
        if (found != -1) {
            widgetGroups.remove(found);

            WidgetGroup wgv = widgetGroupViews.get(found);
            wgv.relayout();
            widgetGroupViews.remove(found);
        }
    }

    /**
     * If loading returns null, widgetViews keeps its previous value, which is null on the first
     * start.
     */
    private void loadItems() {

        itemList = AppUtils.loadWidgetIcons(context);
        if (itemList!=null) {
            widgetViews = new ArrayList();
            for (WidgetIcon item : itemList) {
                addWidgetItem(item);
            }
        }
    }

    /**
     * The parameter is only logged; the new panel list always comes from storage. Panels present
     * in both lists keep their existing objects and views.
     */
    private void updateWidgetGroupList(String ref) {
        AppUtils.log(context, TAG, "updateWidgetGroupList", ref);
        ArrayList<PanelSet> list = AppUtils.loadPanelSets(context, false);

        // Make the list of ref that was removed
        String removed = "";
        Boolean removedItem = false;
        // Refs are collected into a string first and removed afterwards, because removing from
        // widgetGroups while iterating over it would throw ConcurrentModificationException.
        for (PanelSet w1 : widgetGroups) {
            Boolean found=false;
            for (PanelSet w2 : list) {
                found = w1.getRef().equals(w2.getRef()) ? true : found;
            }
            removed = found ? removed : AppUtils.joinParts(removed, "::widgetpanel::", w1.getRef());
        }
        // List must be updated to not contain those ref that was removed

        if (!removed.equals("")) {
        // The removal loop splits the removed string into the refs to drop.
        String[] refs = AppUtils.splitString(removed,"::widgetpanel::");
            for (int i=0; i<refs.length;i++){
                removeWidgetGroup(refs[i]);
            }
        }

        // This runs after the removals, so each new ref is appended to the end of both lists. For
        // example, stored A,B,C and loaded B,C,D end as B,C,D.
        for (PanelSet w1 : list) {
            Boolean found = false;
            for (PanelSet w2 : widgetGroups) {
                found = w1.getRef().equals(w2.getRef()) ? true : found;
            }
            if (!found) {
                // Both parallel lists get the new panel.
                addWidgetGroup(w1);
            }
        }
    }

    /**
     * The window is sized to its content and is TYPE_PHONE, non-focusable and not touch-modal, so
     * touches outside it reach windows behind it.
     */
    private void initWindow() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
    }

    /**
     * The static lists and views are left as they are; only the started flag and the receiver
     * registration are undone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            receiverRegistered = false;
        }

    }

    public static void stopService() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    /**
     * Sends the update to every single-icon view and to every group; each null list is skipped.
     */
    public void updateWidgets(String updateType, String data) {
        if (widgetViews != null) {
            for (OneWidgetView w : widgetViews) {
                w.handleUpdate(context, updateType, data);
            }
        }
        if (widgetGroupViews != null) {
            for (WidgetGroup wg : widgetGroupViews) {
                wg.applyToWidgets(context, updateType, data);
            }
        }
    }
    /**
     * Detaches every current icon view before loadItems builds new ones from storage, so
     * widgetViews must not be null here.
     */
    public void updateAll( ) {
        for (OneWidgetView i : widgetViews) {
            i.detach();
        }

        loadItems();
        AppUtils.log(context, TAG, "WidgetViewList.size()", widgetViews.size());
    }

    /**
     * Every view whose icon isSameAs the given item is detached, but only the last one found is
     * removed from widgetViews.
     */
    public void removeWidgetItem(WidgetIcon item ) {
        OneWidgetView found = null;
        for (OneWidgetView w:widgetViews) {
            if (w.getItemIcon().isSameAs(item)) {
                w.detach();
                found = w;
            }
        }
        if (found != null) {
            widgetViews.remove(found);
        }
    }
    /**
     * Compass icons start at 9999,9999. Other icons scale their stored position by density and
     * halve it; for example, posX 300 at density 2.0 gives (int)(3.0 × 2.0) / 2 = 3.
     */
    public void addWidgetItem(WidgetIcon item ) {
        int startX = 9999;
        int startY = 9999;
        if (!item.isCompass()) {
            startX = (int) (item.getPosX() / 100.0f * density) / 2;
            startY = (int) (item.getPosY() / 100.0f * density) / 2;
        }
        OneWidgetView view = new OneWidgetView(instance, startX, startY);
        view.bindIcon(item, density);
        updateWidgetVisibility(view, view.isSmallIcon());
        widgetViews.add(view);

    }

    /**
     * The phone list decides both which icons exist and their order; stored icons that are missing
     * from it are dropped.
     */
    private void updateFromPhone(String phoneList ) {

        AppUtils.log(context, TAG, "WidgetViewList.size() 1", widgetViews.size());
        List<WidgetIcon> updated = new ArrayList();
        // An empty string saves an empty icon list, so updateAll then builds no views.
        if (!phoneList.equals("")) {
            List<WidgetIcon> fromPhone = AppUtils.loadWidgetIconsFrom(context, phoneList);
            List<WidgetIcon> stored = AppUtils.loadWidgetIcons(context);
            Boolean found = false;
            // Each phone icon starts from reset flags and takes shown and enabled from a matching
            // stored icon, with the last match winning; icons with no match keep the reset flags.
            for (WidgetIcon op : fromPhone) {
                op.resetFlags();
                for (WidgetIcon os : stored) {
                    if (op.isSameAs(os)) {
                        found = true;
                        op.setShown(os.isShown());
                        op.setEnabled(os.isEnabled());
                    }
                }
                updated.add(op);
            }
        }
        AppUtils.saveWidgetIcons(context, updated);

        updateAll();
        AppUtils.log(context, TAG, "WidgetViewList.size() 2", widgetViews.size());
    }

    /**
     * Showing also needs canShow, and if that fails the visibility is left unchanged. Hiding uses
     * INVISIBLE, so the view keeps its layout space.
     */
    private void updateWidgetVisibility(OneWidgetView w, Boolean visible) {
        AppUtils.log(context, TAG, "updateOneDisplayedWidgets " + w.getItemIcon().getType(), visible);
        if (visible) {
            if (w.canShow()) {
                AppUtils.log(context, TAG, "view.getItemIcon().isTime()", w.getItemIcon().isTime());
                w.setVisibility(View.VISIBLE);
            }
        } else {
            w.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshViews() {
        for (OneWidgetView view : widgetViews) {
        }
    }

    private void resetState() {
    }



    /**
     * Parses one icon and writes it back into the stored list, keeping its place if a match exists
     * and appending it otherwise. Then the old view is replaced by a new one.
     */
    private void updateOneWidget(String item) {
        WidgetIcon oneUpdate = new WidgetIcon(context, item, false);

        List<WidgetIcon> stored = AppUtils.loadWidgetIcons(context);
        List<WidgetIcon> list = new ArrayList();
        ArrayList<WidgetIcon> matches = new ArrayList();
        Boolean found = false;
        for (WidgetIcon os : stored) {
            if (os.isSameAs(oneUpdate)) {
                oneUpdate.copyStateFrom(os); //Put in oneupdate the shown and enabled status of the icon that was found
                list.add(oneUpdate);
                found = true;
            } else {
                list.add(os);
            }
        }

        if (found) {
            removeWidgetItem(oneUpdate);
        } else {
            // An icon that was not stored before starts with reset flags instead of copied state.
            oneUpdate.resetFlags();
            list.add(oneUpdate);
        }
        AppUtils.saveWidgetIcons(context, list);

        // A new view is always added after saving, whether or not an old view was removed first.
        addWidgetItem(oneUpdate);
    }
}
