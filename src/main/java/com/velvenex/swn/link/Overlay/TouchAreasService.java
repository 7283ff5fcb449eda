/*
 * Keeps overlay windows on screen: one view per SetTextToSpeechDialog entry loaded through
 * AppUtil.loadTouchAreaInfos, plus TouchAreaWidgetView windows for each entry's QuestionDialog
 * icons. onStartCommand runs startOverlay, which either hands off to LaunchServicesActivity when
 * that activity has no instance, or rebuilds every view and registers messageReceiver for local
 * broadcasts on the "TouchAreasService" action. Most later work arrives through that receiver:
 * diffing reloaded entries against widgetInfos, rebuilding one area by tag, showing one area's
 * widgets, toggling editing and forwarding data updates. View lists, window manager and layout
 * params are static, so static helpers act on whatever the last started instance built. A screen
 * wake lock is acquired when editing turns on and released when it turns off or the service is
 * destroyed.
 */
package com.velvenex.swn.link.Overlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.dialog.SelectNotifRingDialog2;
import com.velvenex.swn.link.dialog.SetTextToSpeechDialog;
import com.velvenex.swn.smartwearnotification.AppUtil;
import com.velvenex.swn.smartwearnotification.LaunchServicesActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchAreasService extends OverlayBaseService {

    /**
     * Editing state, set only by setEditing; when true, updates reselect areas,
     * showTouchAreaWidgets shows all areas again, and addWidgetView skips its visibility setup.
     */
    static Boolean selectionMode = false;
    public static Boolean serviceRunning = false;
    /**
     * Entries the current views were built from; updateWidgets compares fresh loads against it and
     * replaces it, updateOneTouchArea appends to it, and findWidgetInfo searches it.
     */
    static List<SetTextToSpeechDialog> widgetInfos;
    public static TouchAreasService instance;
    private String logTag = "TouchAreasService";
    /**
     * Id of the last handled broadcast; a message carrying the same id again is skipped, and
     * because it starts at "0" a first message with id "0" is ignored too.
     */
    String lastMessageId = "0";

    public static Boolean touchAreasShown = false;
    /**
     * Last value received with the "ShowTouchAreas" message.
     */
    Boolean showTouchAreas = false;

    static PowerManager powerManager;
    static PowerManager.WakeLock wakeLock;
    long startTime = 0;
    /**
     * True between acquire and release, so updateWakeLock never acquires twice or releases a lock
     * it does not hold.
     */
    Boolean wakeLockHeld = false;
    /**
     * Stored positions are percentages divided by 100 and multiplied by this, e.g. positionX 50
     * with scale 1080 gives 540.
     */
    float scale;

    static Context appContext;
    /**
     * Fetched lazily from appContext the first time a view has to be re-added.
     */
    protected static WindowManager windowManager;
    /**
     * Shared and overwritten by layoutAt and layoutCentered, so each of those calls must come
     * directly before the addView that uses the params.
     */
    protected static WindowManager.LayoutParams layoutParams;
    /**
     * Area views currently managed; creators return views and callers add them here.
     */
    static ArrayList<LockScreenOverlayService2> touchAreaViews;
    static ArrayList<TouchAreaWidgetView> widgetViews;
    /**
     * The LaunchServicesActivity instance whose window gets FLAG_LAYOUT_NO_LIMITS in startOverlay.
     */
    static Activity activity;

    static ArrayList<LockScreenOverlayService2> allTouchAreaViews;


    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.logEvent(instance, logTag,  "onCreate", "onCreate");

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start, so a repeated start tears down and rebuilds all views; START_STICKY
        // asks the system to restart the service after it is killed, which calls this again.
        startOverlay();
        AppUtil.logEvent(instance, logTag,  "TouchAreasService", "ServiceStarted");
        serviceRunning = true;
        return START_STICKY;
    }

    private void startOverlay() {
        AppUtil.logEvent(instance, logTag, "start", "start");
        // Assigned first because view constructors and the static helpers read instance and
        // appContext.
        instance = this;
        appContext = this;
        AppUtil.logFlag(appContext, logTag, "LaunchServicesActivity.ctx == null", LaunchServicesActivity.instance == null);
        // Without the activity instance no views are built: the activity is launched with action
        // "touch" and this service stops itself.
        if (LaunchServicesActivity.instance == null) {
            AppUtil.startActivityWithExtra(appContext, LaunchServicesActivity.class, "action", "touch");
            stopService();
        }else {
            activity = (Activity) LaunchServicesActivity.instance;
            // If the activity window is missing, the failure is logged, StartingServiceOk is saved
            // as false and the activity is relaunched, but execution still goes on to build views
            // below.
            try {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }catch(NullPointerException e){
                AppUtil.logEvent(instance, logTag,  "NullPointerException", "NullPointerException");
                Log.e("AppOverlayService", "error info", e);
                AppUtil.saveState(appContext, "StartingServiceOk", false);
                serviceRunning = false;
                AppUtil.startActivityWithExtra(appContext, LaunchServicesActivity.class, "action", "touch");
            }

            scale = AppUtil.getScale(appContext);
            powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

            widgetInfos = AppUtil.loadTouchAreaInfos(appContext);
            // Old views are torn down before the list is replaced, since afterwards they could no
            // longer be reached through touchAreaViews.
            destroyViews();
            touchAreaViews = new ArrayList();
            touchAreaViews = createTouchAreaViews(widgetInfos);
            // Areas start hidden with nothing selected; they appear only after a ShowTouchAreas or
            // editing message.
            setTouchAreasShown(false);
            clearSelection();

            AppUtil.sendLocalMessage(appContext, "LaunchServicesActivity", "Message", "slide");
            // Unregistering first keeps a single registration when startOverlay runs again on a
            // repeated start.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("TouchAreasService"));
        }
    }


    /**
     * Builds one view per entry in list order, creating widgets only when the preload preference
     * is on; a null list yields an empty list.
     */
    private ArrayList<LockScreenOverlayService2> createTouchAreaViews(List<SetTextToSpeechDialog> list) {
        ArrayList<LockScreenOverlayService2> touchAreaViews = new ArrayList();
        if (list != null) {
            for (SetTextToSpeechDialog itemTouchAreaInfo : list) {
                LockScreenOverlayService2 touchAreaView = createTouchAreaView(itemTouchAreaInfo, false);
                touchAreaViews.add(touchAreaView);
            }
        }
        return touchAreaViews;
    }

    /**
     * Forces widget creation regardless of the preload preference; used when a single area is
     * rebuilt.
     */
    private LockScreenOverlayService2 createTouchAreaViewWithWidgets(SetTextToSpeechDialog itemTouchAreaInfo) {
        return createTouchAreaView(itemTouchAreaInfo, true);
    }







    /**
     * Applies the shown state to every area; hiding also deselects each area and hides all
     * widgets. The final assignment matters because hideWidgets clears touchAreasShown.
     */
    public static void setTouchAreasShown(Boolean shown) {

        if (touchAreaViews != null) {
            for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
                touchAreaView.setshown(shown);
                if (!shown){
                    touchAreaView.setselected(false);
                }
            }
        }
        if (!shown){
            hideWidgets();
        }
        touchAreasShown = shown;
    }


    /**
     * Makes every widget invisible and tells each area its widgets are not shown; it also clears
     * touchAreasShown, which setTouchAreasShown then overwrites.
     */
    public static void hideWidgets(){
        if (widgetViews != null) {
            for (TouchAreaWidgetView widgetView : widgetViews) {
                    widgetView.setVisibility(View.INVISIBLE);

            }
        }
        if (touchAreaViews != null) {
            for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
                touchAreaView.setWidgetsshown(false);
            }
        }
        touchAreasShown = false;
    }

    /**
     * Unlike setTouchAreasShown, this goes through setSelected rather than setselected.
     */
    public void clearSelection() {
        if (touchAreaViews != null) {
            for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
                touchAreaView.setSelected(false);
            }
        }
    }

    /**
     * Does nothing before the first build, when touchAreaViews is null; otherwise both view lists
     * end up empty.
     */
    public void destroyViews() {
        if (touchAreaViews != null) {

            for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
                touchAreaView.initWindowParams();
            }
            touchAreaViews = new ArrayList<>();
            if (widgetViews != null) {
                for (TouchAreaWidgetView widgetView : widgetViews) {
                    widgetView.removeFromWindow();
                }
            }
            widgetViews = new ArrayList<>();
        }

    }


    /**
     * Enters editing first if needed, which shows all areas and takes the wake lock. Views whose
     * tag equals the given one are selected and all others deselected, so an unknown tag deselects
     * everything; then that tag's widgets are shown.
     */
    public void selectTouchArea(String tag) {
        if (!selectionMode){
            setEditing("1");
        }
        for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
            if (touchAreaView.getItemTouchAreaTag().equals(tag)) {
                touchAreaView.setselected(true);
            }else{
                touchAreaView.setselected(false);
            }

        }
        showTouchAreaWidgets(tag, false);
    }


    /**
     * Re-adds each area window at the view's current coordinates.
     */
    public void refreshTouchAreas(){
        for (LockScreenOverlayService2 thisTouchAreaView : touchAreaViews) {
            int positionx = (int)((thisTouchAreaView.getItemTouchArea().getPositionX() / 100f) * scale);
            int positiony = (int) ((thisTouchAreaView.getItemTouchArea().getPositionY() / 100f) * scale);
            // layoutAt writes the shared layoutParams that addView reads right below, so the two
            // must stay together.
            layoutAt(thisTouchAreaView.getViewX(), thisTouchAreaView.getViewY());
            if (windowManager == null) {
                windowManager = (WindowManager) appContext
                        .getSystemService(WINDOW_SERVICE);
            }
            // Remove then add makes the window manager take the new params; a failure, such as the
            // view not being attached, is printed and the loop moves on to the next view.
            try {
                windowManager.removeViewImmediate(thisTouchAreaView);
                windowManager.addView(thisTouchAreaView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public void removeTouchAreaByTag(String touchAreaInfoTag) {
        //see if the touch area already exists if it does remove it
        for (int i = touchAreaViews.size() - 1; i >= 0; i--) {
            // Walks backwards so removing index i does not shift entries still to be visited;
            // every view with the tag is removed, then its widgets.
            LockScreenOverlayService2 thisTouchAreaView = touchAreaViews.get(i);
            if (thisTouchAreaView.hasTag(touchAreaInfoTag)) {
                touchAreaViews.remove(i);
                thisTouchAreaView.initWindowParams();
            }
        }

        removeWidgetViewsByTag(touchAreaInfoTag);
    }
    public void removeTouchArea(SetTextToSpeechDialog itemTouchAreaInfo) {
        removeTouchAreaByTag(itemTouchAreaInfo.getTouchAreaTag());
    }


    public void removeWidgetViewsByTag(String touchAreaInfoTag) {
        if (widgetViews != null) {
            for (int i = widgetViews.size() - 1; i >= 0; i--) {
                TouchAreaWidgetView widgetView = widgetViews.get(i);
                if (widgetView.matchesTag(touchAreaInfoTag)) {
                    widgetViews.remove(i);
                    widgetView.removeFromWindow();
                }
            }
        }
    }



    /**
     * Not focusable and not touch-modal, so touches outside the window go to windows behind; with
     * TOP|LEFT gravity, x and y are offsets from the screen's top-left corner.
     */
    private void layoutAt(int anchorx, int anchory) {
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSPARENT
        );
        layoutParams.x = anchorx;
        layoutParams.y = anchory;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Same flags as layoutAt, but with CENTER gravity x and y are offsets from the screen center;
     * used for widget windows.
     */
    private static void layoutCentered(int anchorx, int anchory) {
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSPARENT
        );
        layoutParams.x = anchorx;
        layoutParams.y = anchory;
        layoutParams.gravity = Gravity.CENTER;
    }

    /**
     * Only makes area views invisible; widgets and the shown and selected flags are left as they
     * are.
     */
    private void hideAll() {
        for (LockScreenOverlayService2 touchAreaView : touchAreaViews) {
            setTouchAreaVisible(touchAreaView, false);
        }
    }

    private void setTouchAreaVisible(LockScreenOverlayService2 touchAreaView, Boolean shown) {
        if (shown) {
            touchAreaView.setVisibility(View.VISIBLE);
        } else {
            touchAreaView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acquires only when not held and areas are being shown, and releases only when held and they
     * are not, so setEditing("1") twice acquires once.
     */
    public void updateWakeLock(Boolean showingTouchAreas) {
        Boolean unlock = true;
        if (wakeLock == null) {
            // Relies on powerManager, which startOverlay sets.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bbbb");
        }
        if (!wakeLockHeld & showingTouchAreas) {
            wakeLockHeld = true;
            wakeLock.acquire();
        } else if (!showingTouchAreas & unlock & wakeLockHeld) {
            AppUtil.logEvent(appContext, logTag, "wlToggle", "wlToggle");
            wakeLock.release();
            wakeLockHeld = false;
        }
    }


    /**
     * Reconciles the views with a fresh load. Each loaded entry matching an existing area
     * unchanged is kept, one matching only as changed is rebuilt, and one with no match is new;
     * existing entries absent from the load are destroyed. E.g. old [A, B], loaded [A, B', C] with
     * B' a changed B: A kept, B removed and rebuilt from B', C created, nothing destroyed, and
     * widgetInfos becomes [A, B', C].
     */
    public void updateWidgets(String tagToSelect) {
        AppUtil.logEvent(appContext, logTag, "updateWidgetsWithCheck", tagToSelect);
        hideWidgets();
        List<SetTextToSpeechDialog> loadedInfos = AppUtil.loadTouchAreaInfos(appContext);

        List<SetTextToSpeechDialog> createInfos = new ArrayList();
        List<SetTextToSpeechDialog> noChangeInfos = new ArrayList();
        List<SetTextToSpeechDialog> loadInfos = new ArrayList();
        List<SetTextToSpeechDialog> destroyInfos = new ArrayList();

        Boolean addInfo = false;
        Boolean pause = false;
        Boolean destroy = false;

        for (SetTextToSpeechDialog loadedInfo : loadedInfos) {
            addInfo = false;
            Boolean foundChanged = false;
            Boolean foundUnchanged = false;
            for (SetTextToSpeechDialog usedInfo : widgetInfos) {
                if (loadedInfo.isSameArea(usedInfo)) {
                    if (loadedInfo.isUnchanged(usedInfo)) {
                        foundUnchanged = true;
                    }else{
                        foundChanged = true;
                    }
                }
            }
            // An unchanged match wins when both an unchanged and a changed match exist.
            if (foundUnchanged) { //the item already exists unchanged
                noChangeInfos.add(loadedInfo);
            } else if (foundChanged) { //the item exists but changed
                createInfos.add(loadedInfo);
            } else { //the item is new
                loadInfos.add(loadedInfo);
            }
        }

        destroy = true;
        for (SetTextToSpeechDialog usedInfo : widgetInfos) {
            destroy = true;
            for (SetTextToSpeechDialog loadedInfo : loadedInfos) {
                if (usedInfo.isSameArea(loadedInfo)) {
                    destroy = false;
                }
            }
            if (destroy) {
                destroyInfos.add(usedInfo);
            }
        }

        for (SetTextToSpeechDialog destroyInfo : destroyInfos) {
            removeTouchArea(destroyInfo);
        }

        // changed items are removed here and created again below
        for (SetTextToSpeechDialog createInfo : createInfos) {
            removeTouchArea(createInfo);
        }

        touchAreaViews.addAll(createTouchAreaViews(createInfos));
        noChangeInfos.addAll(createInfos);

        touchAreaViews.addAll(createTouchAreaViews(loadInfos));
        noChangeInfos.addAll(loadInfos);

        // Kept entries come first, then rebuilt, then new; destroyed entries drop out.
        widgetInfos = noChangeInfos;

        // When two or more areas were built, any widgets they made visible are hidden again.
        if (createInfos.size()+loadInfos.size() > 1){
            hideWidgets();
        }

        // In editing, a single new area is selected; an explicit tag other than "0" is selected
        // afterwards and so takes precedence.
        if (selectionMode) {
            if (loadInfos.size() == 1 ){
                selectTouchArea(loadInfos.get(0).getTouchAreaTag());
            }
            if (!tagToSelect.equals("0")){
                selectTouchArea(tagToSelect);
            }


        }
    }



    /**
     * Rebuilds one area: its views and widgets are removed by tag, its entry is reloaded and
     * appended to widgetInfos, and the view is built with widgets forced; if nothing loads, the
     * area stays removed.
     */
    public void updateOneTouchArea(String tag) {
        AppUtil.logEvent(appContext, logTag, "updateOneTouchArea", tag);
        hideWidgets();

        removeTouchAreaByTag(tag);

            SetTextToSpeechDialog loadInfo = AppUtil.loadTouchAreaInfo(tag);
            if (loadInfo != null){
                widgetInfos.add(loadInfo);
                touchAreaViews.add(createTouchAreaViewWithWidgets(loadInfo));
            }

        if (selectionMode) {
            selectTouchArea(tag);
        }
    }


    /**
     * "1" turns editing on and anything else turns it off; both showing of areas and the wake lock
     * follow the new state.
     */
    public void setEditing(String string) {
        selectionMode = string.equals("1");
        setTouchAreasShown(selectionMode);
        updateWakeLock(selectionMode);
    }

    /**
     * Builds one area view but does not add it to touchAreaViews; callers do. With positionX 25
     * and scale 1440 the view starts at x = 360. Widgets are made now when the preload preference
     * or hideOverride is set, and the "touchareawidgetsrady" preference for the tag records
     * whether they were, which showTouchAreaWidgets checks to create them later.
     */
    public LockScreenOverlayService2 createTouchAreaView(SetTextToSpeechDialog itemTouchAreaInfo, Boolean hideOverride) {

        int positionx = (int) ((itemTouchAreaInfo.getPositionX() / 100f) * scale);
        int positiony = (int) ((itemTouchAreaInfo.getPositionY() / 100f) * scale);

        LockScreenOverlayService2 touchAreaView = new LockScreenOverlayService2(instance, positionx, positiony);
        if (allTouchAreaViews == null) {
            allTouchAreaViews = new ArrayList<>();
        }
        touchAreaView.initializeViews(TouchAreasService.appContext, itemTouchAreaInfo, scale, selectionMode);
        setTouchAreaVisible(touchAreaView, touchAreaView.shouldShow());

        Boolean loadAllWidgets = false;
        loadAllWidgets = AppUtil.getBooleanPref("preloadhotspotwidgetsswitch", false);
        if (loadAllWidgets | hideOverride) {
                setWidgetViewList(itemTouchAreaInfo);
                AppUtil.putBooleanPref("touchareawidgetsrady" + itemTouchAreaInfo.getTouchAreaTag(), true);

        } else{
            AppUtil.putBooleanPref("touchareawidgetsrady" + itemTouchAreaInfo.getTouchAreaTag(), false);
        }
        return touchAreaView;
    }




    /**
     * Swipe icons keep 9999 for both coordinates; others take half the scaled position, e.g.
     * widgetX 40 with scale 1080 gives 432 / 2 = 216. Icon size is screen width divided by 4.7,
     * about 230 for a width of 1080. Outside editing the widget's visibility follows the entry's
     * isWidgetsShown; in editing no visibility call is made here.
     */
    public void addWidgetView(SetTextToSpeechDialog touchAreaInfo, QuestionDialog qa) {

        int touchAreax = 9999;
        int touchAreay = 9999;
        if (!qa.isSwipe()) {
            touchAreax = (int) ((qa.getWidgetX() / 100f) * scale) / 2;
            touchAreay = (int) ((qa.getWidgetY() / 100f) * scale) / 2;
        }
        AppUtil.logNumber(TouchAreasService.appContext, logTag, "addWidgetforSwipe x", touchAreax);
        AppUtil.logNumber(TouchAreasService.appContext, logTag, "addWidgetforSwipe y", touchAreay);
        TouchAreaWidgetView widgetView = new TouchAreaWidgetView(instance, touchAreax, touchAreay);
        qa.setColor("#FCBD28");
        widgetView.initLayout();
        widgetView.setIconsize(AppUtil.getScreenWidth() / 4.7f);
        widgetView.initializeViews(TouchAreasService.appContext, qa, scale);

        widgetView.setItemTouchArea(touchAreaInfo);
        if (!selectionMode) {
            setWidgetVisible(widgetView, touchAreaInfo.isWidgetsShown());
        }

        if (widgetViews == null) {
            widgetViews = new ArrayList<>();
        }
        widgetViews.add(widgetView);

    }




    /**
     * Showing takes effect only for widgets visible by default; hiding always applies.
     */
    private void setWidgetVisible(TouchAreaWidgetView widgetView, Boolean shown) {
        if (shown) {
            if (widgetView.isVisibleByDefault()) {
                widgetView.setVisibility(View.VISIBLE);
            }
        } else {
            widgetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the tag's widgets on first use when they were not preloaded; the ready preference is
     * set only when an entry was found, so a missing entry is retried next time.
     */
    public void showTouchAreaWidgets(final String touchAreaInfoTag, final Boolean createIfNotExist) {
        // widgets that were not preloaded are created on first use
        if (!AppUtil.getBooleanPref("touchareawidgetsrady" + touchAreaInfoTag, false)){
            SetTextToSpeechDialog widgetInfo = findWidgetInfo(touchAreaInfoTag);
            setWidgetViewList(widgetInfo);
            if (widgetInfo != null) {
                AppUtil.putBooleanPref("touchareawidgetsrady" + touchAreaInfoTag, true);
            }

        }
        // Only available widgets of this tag become visible; every other widget is hidden.
        if (widgetViews != null) {
            for (TouchAreaWidgetView widgetView : widgetViews) {
                if (widgetView.getItemTouchAreaTag().equals(touchAreaInfoTag) & widgetView.isAvailable()) {
                    widgetView.setVisibility(View.VISIBLE);
                } else {
                    widgetView.setVisibility(View.INVISIBLE);
                }

            }
        }


        refreshWidgetViews(touchAreaInfoTag);

        // setTouchAreasShown(true) skips hideWidgets, so the widgets just shown stay visible.
        if (selectionMode) {
            setTouchAreasShown(true);
        }
    }

    /**
     * Adds one widget per ring in ring order, using each ring's icon; a null entry adds nothing.
     */
    private void setWidgetViewList(SetTextToSpeechDialog itemTouchAreaInfo) {
            if (itemTouchAreaInfo != null) {
                AppUtil.logDebug(logTag, "setWidgetViewList", itemTouchAreaInfo.getTouchAreaTag());

                if (widgetViews == null) {
                    widgetViews = new ArrayList<>();
                }
                itemTouchAreaInfo.getItemRing();
                for (SelectNotifRingDialog2 el : itemTouchAreaInfo.getItemRings()) {
                    AppUtil.logDebug(logTag, "setWidgetViewList el.getitemIcon().gettype()", el.getItemIcon().getType());
                    addWidgetView(itemTouchAreaInfo, el.getItemIcon());
                }
                AppUtil.logDebug(logTag, "setWidgetViewList done", itemTouchAreaInfo.getTouchAreaTag());
            }
    }


    /**
     * Re-adds each widget window of the tag with centered params; layoutCentered must run right
     * before each addView because layoutParams is shared.
     */
    public static void refreshWidgetViews(String touchAreaInfoTag) {

        if (windowManager == null) {
            windowManager = (WindowManager) appContext
                    .getSystemService(WINDOW_SERVICE);
        }
        if (widgetViews != null) {
            for (TouchAreaWidgetView widgetView : widgetViews) {
                if (widgetView.matchesTag(touchAreaInfoTag)) {
                    layoutCentered(widgetView.getViewX(), widgetView.getViewY());
                    windowManager.removeViewImmediate(widgetView);
                    windowManager.addView(widgetView, layoutParams);
                }
            }
        }
    }

    /**
     * Every widget gets the update regardless of tag, and each handles the type and value itself.
     */
    public void updateWidgetData(String intentInfoType, String intentInfoValue) {
        if (widgetViews == null) {
            return;
        }
        for (TouchAreaWidgetView widget : widgetViews) {
            widget.updateData(appContext, intentInfoType, intentInfoValue);
        }
    }


    /**
     * Returns the last matching entry, so after updateOneTouchArea appends a fresh one the newer
     * entry wins; null when none match.
     */
    private SetTextToSpeechDialog findWidgetInfo(String tag) {
        SetTextToSpeechDialog tempInfo = null;
        for (SetTextToSpeechDialog e : widgetInfos) {
            if (e.getTouchAreaTag().equals(tag)) {
                tempInfo = e;
            }
        }
        return tempInfo;
    }




    /**
     * Unregisters the receiver, releases a held wake lock and tears down views before clearing
     * serviceRunning.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        if (wakeLockHeld && wakeLock != null) {
            wakeLock.release();
            wakeLockHeld = false;
        }
        destroyViews();
        serviceRunning = false;
    }

    /**
     * Goes through the static instance; onDestroy unregisters again, which LocalBroadcastManager
     * treats as a no-op.
     */
    public void stopService() {
        if (instance != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
            instance.stopSelf();
        }
    }


    /**
     * Routes on the "Message" extra. Messages without an id are dropped, and the id is recorded
     * only after the handler returns, for any message text, so a handler that throws leaves the id
     * unrecorded.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("Message");
            AppUtil.logDebug(logTag, "BroadcastReceiver message", message);

            String id = intent.getStringExtra("id");
            // skip messages that were already handled
            if (id != null) {
                if (!id.equals(lastMessageId)) {
                    if (message.equals("updatewidgets")) {
                        String intentInfoType = intent.getStringExtra("updatetype");
                        String intentInfoValue = intent.getStringExtra("data");
                        updateWidgetData(intentInfoType, intentInfoValue);

                    } else if (message.equals("updateIconApp")) {
                        String appToUpdate = intent.getStringExtra("Apptoupdate");
                    } else if (message.equals("updateIconWeather")) {
                        String intentInfoValue = intent.getStringExtra("data");
                    } else if (message.equals("updatefromphone")) {
                        String tagToUpdate = intent.getStringExtra("tag");
                        AppUtil.logDebug(logTag, "updatefromphone tag", tagToUpdate);
                        // Tag "0" asks for a full reconcile; a known tag rebuilds only that area,
                        // and an unknown tag falls back to a full reconcile because a new area is
                        // not yet in widgetInfos.
                        if (tagToUpdate.equals("0")){
                            updateWidgets(tagToUpdate);
                        } else {
                            if (findWidgetInfo(tagToUpdate) != null) {
                                updateOneTouchArea(tagToUpdate);
                            } else {
                                updateWidgets("0");
                            }
                        }
                    } else if (message.equals("updateOneTouchArea")) {
                        String tagToUpdate = intent.getStringExtra("tag");
                        updateOneTouchArea(tagToUpdate);
                    } else if (message.equals("hideall")) {
                        // Hides area views only, without leaving editing.
                        hideAll();
                    } else if (message.equals("showtouchareawidgets")) {
                        String tagToSelect = intent.getStringExtra("tag");
                        showTouchAreaWidgets(tagToSelect, true);
                    }

                    else if (message.equals("isEditingTouchAreas")) {
                        String data = intent.getStringExtra("data");
                        setEditing(data);

                    }
                    else if (message.equals("ShowTouchAreas")) {
                        String data = intent.getStringExtra("data");
                        // "1" shows the areas; any other value hides them along with their
                        // widgets.
                        showTouchAreas = data.equals("1");
                        setTouchAreasShown(showTouchAreas);

                    }

                    else if (message.equals("refresh")) {
                        refreshTouchAreas();

                    }
                    else if (message.equals("hideTouchAreas")) {
                        // Leaves editing, which hides all areas and widgets and releases the wake
                        // lock.
                        setEditing("0");
                    }

                    else if (message.equals("SelectTouchArea")) {
                        String tagToSelect = intent.getStringExtra("tag");
                        selectTouchArea(tagToSelect);
                    }

                    lastMessageId = id;
                }
            }
        }
    };


}
