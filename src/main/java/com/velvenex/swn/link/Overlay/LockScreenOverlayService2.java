/*
 * Runs a lock-screen overlay service that sets up once, then shows or hides an overlay view, a
 * dialog and a widget view when EventBus events or local broadcasts arrive. onStartCommand calls
 * startService, which needs LaunchActivity.activeContext to be an Activity; if it is missing, or
 * its window cannot be reached, the service relaunches LaunchActivity with action "lock" and stops
 * itself. After setup, onEvent and closeReceiver route messages to the show and hide helpers.
 * onDestroy clears the static started flag and the saved "LockScreenOverlayServiceOn" flag so that
 * a later start runs setup again.
 */
package com.velvenex.swn.link.Overlay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.link.model.eventbus.messages.EventMessage;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.LaunchActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockScreenOverlayService2 extends BaseOverlayService
{
    /**
     * Besides logging, this string is the action closeReceiver listens for (IntentFilter(TAG)), so
     * close broadcasts must be sent with the action "LockScreenOverlayService", the same literal
     * that onEvent checks as the event target.
     */
    private String TAG = "LockScreenOverlayService";

    /**
     * Set on the first successful entry to startService; stopService and the view constructors use
     * this static reference, not the object they are called on.
     */
    public static LockScreenOverlayService2 instance;
    protected  WindowManager windowManager;
    protected  WindowManager.LayoutParams layoutParams;

    OverlayBaseService widgetView;
    OverlayActivityView overlayView;
    OverlayDialogView dialogView;

    /**
     * Static, so it outlives one service object; it guards the one-time setup in startService and
     * is set back to false in onDestroy and on the NullPointerException path.
     */
    public static Boolean started = false;
    static Context context;
    static Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.log(instance, TAG, "onCreate", "onCreate");

    }

    /**
     * Setup order matters: instance and context are assigned first because initWindowParams and
     * createWidgetView read them, and started becomes true only after the window flag call
     * succeeds, so a failed attempt is retried on the next start.
     */
    private void startService() {

        AppUtils.log(instance, TAG, "start", "start");
        if (!started) {
            instance = this;
            context = this;
            AppUtils.log(context, TAG, "LaunchServicesActivity.ctx == null", LaunchActivity.activeContext == null);
            // With no live LaunchActivity there is no window to flag, so the activity is started
            // with action "lock" and this service stops.
            if (LaunchActivity.activeContext == null) {
                AppUtils.startActivityWithAction(context, LaunchActivity.class, "action", "lock");
                stopService();
            } else {
                // activeContext has to be an Activity at this point, because the cast is not
                // guarded.
                activity = (Activity) LaunchActivity.activeContext;
                // On NullPointerException the service stops itself and skips the setup below.
                try {
                    int flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    activity.getWindow().setFlags(flags, flags);
                } catch (NullPointerException e) {
                    AppUtils.log(instance, TAG, "NullPointerException", "NullPointerException");
                    Log.e(TAG, "error info", e);

                    AppUtils.saveFlag(this, "StartingServiceOk", false);
                    started = false;
                    AppUtils.startActivityWithAction(context, LaunchActivity.class, "action", "lock");
                    stopService();
                    return;
                }

                initWindowParams();

                // The receiver is registered only on the successful setup path; both onDestroy and
                // stopService unregister it.
                LocalBroadcastManager.getInstance(this).registerReceiver((closeReceiver),
                        new IntentFilter(TAG)
                );

                AppUtils.saveFlag(this,"LockScreenOverlayServiceOn", true);
                started = true;
                createWidgetView();
                AppUtils.sendMessage(context, "LaunchServicesActivity", "Message", "grid");
            }
        } else {
            AppUtils.log(context, TAG, TAG, "already started");
        }
        // Registration with EventBus is reached on every path except the NullPointerException
        // return above, including the "already started" branch and the branch that has just asked
        // the service to stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The saved flag and the static started are both cleared, so other code that reads the
        // flag sees the service as off.
        AppUtils.saveFlag(this,"LockScreenOverlayServiceOn", false);
        started = false;
        // A later start sets up again, so this instance lets go of what its setup took.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // The widget view is removed only if it has a parent, which means it is currently attached
        // to a window.
        if (widgetView != null && widgetView.getParent() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(widgetView);
        }
    }

    /**
     * This acts on the static instance, so it stops the most recently set-up service object,
     * whichever object it is called on.
     */
    public void stopService() {
        if (instance != null) {
            LocalBroadcastManager.getInstance(instance).unregisterReceiver(closeReceiver);
            instance.stopSelf();
        }
    }



    /**
     * Only the "closeall" message has an effect, and it hides the activity overlay; the dialog and
     * the widget are left as they are.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");
            AppUtils.log(context, TAG, "message", message);
            switch (message) {
                case "closeall":
                    hideOverlays();
                    break;
            }
        }
    };
    /**
     * Holds the latest event; getMessage, getMessage2 and getOverlayData read from this field, so
     * onEvent must assign it before calling any of them.
     */
    EventMessage event;

    @Subscribe
    public void onEvent(final EventMessage event) {
        this.event = event;
        AppUtils.log(TAG, "onEvent EventBusMessage ", getMessage());
        // Events for other targets are logged and otherwise ignored; "screenchange" passes this
        // check but does nothing.
        if (event.getTarget().equals("LockScreenOverlayService")) {
            switch (getMessage()) {
                case "OverlayActivityOn":
                    AppUtils.log(TAG, "onEvent EventBusMessage2 ", getMessage2());
                    showOverlay(getOverlayData());
                    break;
                case "OverlayActivityOff":
                    hideOverlay();
                    break;
                case "showOverlayDialog":
                    showDialog(getOverlayData());
                    break;
                case "showWidgetClicked":
                    showWidget();
                    break;
                case "hideWidgetClicked":
                    hideWidget();
                    break;
                case "screenchange":
                    break;
            }
        }
    }

    private String getMessage() {
        return event.getExtra("Message");
    }

    private String getMessage2() {
        return event.getExtra("Message2");
    }

    private PairList getOverlayData() {
        return event.getPairs();
    }

    /**
     * START_STICKY lets the system recreate the service after it is killed, and the started guard
     * in startService keeps repeated calls from setting up twice.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        startService();
        AppUtils.log(instance, TAG, TAG, "onStartCommand");
        return START_STICKY;
    }

    private void hideOverlays() {
        hideOverlay();
    }

    /**
     * The widget view starts GONE and only becomes visible through a later "showWidgetClicked"
     * event.
     */
    private void createWidgetView() {
        widgetView = new OverlayBaseService(instance, this);
        AppUtils.log(TAG,"setOneWidgetView overlayOneWidgetView == null", widgetView == null);
        widgetView.setVisibility(View.GONE);
    }

    /**
     * This does nothing until createWidgetView has run, which happens only after a successful
     * setup.
     */
    private void showWidget() {
        if (widgetView == null) {
            return;
        }
        widgetView.showWidget();
        widgetView.setVisibility(View.VISIBLE);
    }

    public void hideWidget() {

        if (widgetView != null) {
            widgetView.hide();
            widgetView.setVisibility(View.GONE);
        }
    }

    /**
     * Only one activity overlay is kept: the previous one is taken off the window before a new one
     * is built. If the constructor throws IllegalArgumentException, the field still refers to the
     * old view, which has already been removed.
     */
    private void showOverlay(PairList data) {
        try {
            if (overlayView != null) {
                overlayView.removeFromWindow();
            }

            overlayView = new OverlayActivityView(instance, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.removeFromWindow();
        }
    }

    /**
     * Works like showOverlay: any open dialog is dismissed first, so at most one dialog is
     * referenced at a time.
     */
    private void showDialog(PairList data) {
        try {
            if (dialogView != null) {
                dialogView.dismiss();
            }

            dialogView = new OverlayDialogView(instance, this, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both variants use TYPE_SYSTEM_ALERT with FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL, so the
     * window takes no key focus and touches outside it go to windows behind it.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Small screens get a fixed 400 by 400 pixel window, and all others fill the parent.
        if (AppUtils.isSmallScreen()) {
            layoutParams  = new WindowManager.LayoutParams(
                    400, 400,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    0|
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN|
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    0|
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN|
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR|
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT
            );
        }
    }



}
