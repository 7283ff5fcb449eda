/*
 * Runs a sticky service that, once LaunchServicesActivity exists, prepares system-alert window
 * parameters and a hidden widget view, then opens or closes overlays and the widget in response to
 * EventBus messages targeted at it. Each onStartCommand calls start(), which the static isRunning
 * flag guards so setup runs once per run. If the activity is missing, start() launches it with
 * action "lock" and stops the service instead. The static instance, appContext and activity fields
 * are set in start() and cleared in onDestroy only when the destroyed object is still the
 * registered instance.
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
import android.view.WindowManager.LayoutParams;

import com.velvenex.swn.link.dialog.EditNotifConfDialog2;
import com.velvenex.swn.link.dialog.event.bus.EventMessage;
import com.velvenex.swn.smartwearnotification.AppUtil;
import com.velvenex.swn.smartwearnotification.LaunchServicesActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockScreenOverlayService extends OverlayBaseService {
	OverlayDialogView oneWidgetView;
	DialogOverlay dialogOverlay;
	static Context appContext;
	protected WindowManager windowManager;
	protected LayoutParams layoutParams;
	static Activity activity;
	private String tag = "LockScreenOverlayService";

	/**
	 * Static so stop() and the overlay constructors reach the running service; isRunning turns
	 * true only after setup finishes and false again in onDestroy or after a failed window flag.
	 */
	public static LockScreenOverlayService instance;
	public static Boolean isRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();

		AppUtil.log(instance, tag, "onCreate", "onCreate");

	}

	private void start() {
		AppUtil.log(instance, tag, "start", "start");

		// A second onStartCommand while running skips all setup, so the receiver, window
		// parameters and widget view are built once per run.
		if (!isRunning) {
			instance = this;
			appContext = this;

			AppUtil.logValue(appContext, tag,"LaunchServicesActivity.ctx == null", LaunchServicesActivity.instance == null);
			// With no activity there is no window to flag, so the service asks for the activity to
			// be started with action "lock" and stops itself.
			if (LaunchServicesActivity.instance == null) {

				AppUtil.startLaunchActivity(appContext, LaunchServicesActivity.class, "action", "lock");

				stop();
			} else {

				// The activity is taken again on every setup, so a recreated
				// LaunchServicesActivity replaces the previous instance.
				activity = (Activity) LaunchServicesActivity.instance;

				// A null window or activity lands in the catch block, which stops the service and
				// skips the setup below.
				try {
					activity.getWindow().setFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS, LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				} catch (NullPointerException e) {

					AppUtil.log(instance, "LockScreenOverlayService", "NullPointerException", "NullPointerException");
					Log.e("LockScreenOverlayService", "error info", e);

					// Records that the start failed before the launch activity is requested again.
					AppUtil.log(this, "StartingServiceOk", false);		
					isRunning = false;

					AppUtil.startLaunchActivity(appContext, LaunchServicesActivity.class, "action", "lock");

					stop();
					return;
				}

				initWindowParams();

				
				// Registered before isRunning becomes true, which matches onDestroy unregistering
				// only while isRunning is set.
				LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("LockScreenOverlayService"));

				AppUtil.log(this, "LockScreenOverlayServiceOn", true);		
				isRunning = true;

				// Runs after instance is assigned, because the widget view receives instance in
				// its constructor.
				createOneWidgetView();

				// Tells LaunchServicesActivity, through a broadcast whose Message is "grid", that
				// the overlay service is ready.
				AppUtil.sendBroadcast(appContext, "LaunchServicesActivity", "Message", "grid");
			}
		} else {

			AppUtil.log(appContext, tag, "LockScreenOverlayService", "already started");

		}
		// a repeated start must not register the same subscriber twice
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppUtil.log(this, "LockScreenOverlayServiceOn", false);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// A destroyed service whose statics already point to a newer instance leaves them
		// untouched.
		if (instance == this) {
			if (isRunning) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
			}
			isRunning = false;
			instance = null;
			activity = null;
		}

	}

	/**
	 * Acts on the static instance rather than on this object; when no instance is set it does
	 * nothing.
	 */
	public void stop() {
		if (instance != null) {
			LocalBroadcastManager.getInstance(instance).unregisterReceiver(messageReceiver);
			instance.stopSelf();

		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent

			String message = intent.getStringExtra("Message");

			AppUtil.log(context, tag, "message", message);

			// Only "closeall" is handled; it closes the activity overlay, and any other message is
			// logged and ignored.
			switch (message) {
			case "closeall":
				closeAll();
				break;
			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
//	Event
//	///////////////////////////////////////////////////////////////////////////////////////////////////////
	EventMessage eventMessage;
	
	/**
	 * Each event is kept in eventMessage so getMessage, getMessage2 and getEventContent read from
	 * it; events for other targets are ignored, and "screenchange" is accepted without any action.
	 */
	@Subscribe
	public void onEvent(EventMessage event) {

		this.eventMessage = event;


		
		AppUtil.logDebug(tag, "onEvent EventBusMessage ", getMessage());		
		if (event.getTarget().equals("LockScreenOverlayService")){
			
			
			switch (getMessage()) {
			case "OverlayActivityOn":
				AppUtil.logDebug(tag, "onEvent EventBusMessage2 ", getMessage2());		
				
				showActivityOverlay(getEventContent());

				break;

			case "OverlayActivityOff":
				closeActivityOverlay();
				break;
			case "showOverlayDialog":
				showDialogOverlay(getEventContent());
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
	/**
	 * Reads the most recent event stored by onEvent.
	 */
	private String getMessage() {
		return eventMessage.getExtra("Message");
	}
	private String getMessage2() {
		return eventMessage.getExtra("Message2");
	}

	private EditNotifConfDialog2 getEventContent() {
		return eventMessage.getDialog();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		start();

		AppUtil.log(instance, "LockScreenOverlayService", "LockScreenOverlayService", "onStartCommand");

		// START_STICKY lets the system recreate the service after it is killed, which runs start()
		// again.
		return START_STICKY;

	}

	private void closeAll() {
		closeActivityOverlay();
	}

	private void createOneWidgetView() {

		oneWidgetView = new OverlayDialogView(instance, this);

		AppUtil.logValue(tag,"setOneWidgetView overlayOneWidgetView == null", oneWidgetView == null);
		oneWidgetView.setVisibility(View.GONE);

	}

	/**
	 * showWidget does nothing until createOneWidgetView has run; before start() has completed,
	 * oneWidgetView is null.
	 */
	private void showWidget() {
		if (oneWidgetView == null) {
			return;
		}
		oneWidgetView.onInflateView();

		oneWidgetView.setVisibility(View.VISIBLE);

	}

	public void hideWidget() {
		if (oneWidgetView != null) {
			// Switches the view to its no-icon dialog before hiding it, so the next showWidget
			// inflates it again.
			oneWidgetView.inflateNoIconDialog();
			oneWidgetView.setVisibility(View.GONE);
		}
	}
	ActivityOverlay activityOverlay;

	/**
	 * Any previous overlay is closed first, so one activity overlay is shown at a time; an
	 * IllegalArgumentException from construction is printed and leaves the field unchanged.
	 */
	private void showActivityOverlay(EditNotifConfDialog2 edit) {

		try{
			if (activityOverlay!=null)activityOverlay.close();
			activityOverlay = new ActivityOverlay(instance, edit);
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	
	}

	private void closeActivityOverlay() {

		if (activityOverlay!=null) activityOverlay.close();
	}


	private void showDialogOverlay(EditNotifConfDialog2 edit) {

		try{
			// Same pattern as showActivityOverlay, with the service passed as a second argument to
			// the dialog.
			if(dialogOverlay!=null)dialogOverlay.close();
			dialogOverlay = new DialogOverlay(instance,this, edit);
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	
	}

	private void initWindowParams() {

		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

		
		// Large screens get a fixed 400 by 400 window and others fill the parent;
		// FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL leaves key focus with other windows and
		// passes touches outside the overlay to windows behind it.
		if (AppUtil.isLargeScreen())
		{
			layoutParams = new LayoutParams(	400,
																						 400,
																						 LayoutParams.TYPE_SYSTEM_ALERT,
																						 LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
																							| LayoutParams.FLAG_LAYOUT_IN_SCREEN
																							| LayoutParams.FLAG_LAYOUT_NO_LIMITS
																							| LayoutParams.FLAG_LAYOUT_INSET_DECOR
																							| LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
																						PixelFormat.TRANSPARENT);	
			
		}
		else
		{
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,
																						 LayoutParams.TYPE_SYSTEM_ALERT,
																						 LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
																							| LayoutParams.FLAG_LAYOUT_IN_SCREEN
																							| LayoutParams.FLAG_LAYOUT_NO_LIMITS
																							| LayoutParams.FLAG_LAYOUT_INSET_DECOR
																							| LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
																							PixelFormat.TRANSPARENT);
		}
	}



}
