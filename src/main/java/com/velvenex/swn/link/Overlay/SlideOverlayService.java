/*
 * Runs as a started service that builds system-alert overlay windows and drives them from local
 * broadcasts whose "Message" extra names the action. Setup happens once, in start. It needs
 * LaunchActivity.activeContext, then sets the window parameters, creates the pager and loads one
 * view per widget group. Only after that does it register the receiver, so every message finds
 * those objects in place. The static show, hide and close helpers work on the same static views
 * and window parameters, so they depend on start having run.
 */
package com.velvenex.swn.link.Overlay;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.smartwearnotification.AppUtil;
import com.velvenex.swn.smartwearnotification.LaunchActivity;
import com.velvenex.swn.smartwearnotification.MyApp;

import java.util.ArrayList;

/**
 * Service that manages the widget pager view and one hidden SlideAppView per widget group. Its
 * static members are shared with static helpers that other classes call directly.
 */
public class SlideOverlayService extends Service {
	private Context context;

	private static String tag = "SlideViewService";
	/**
	 * isForeground is true from the first startForeground call until clearForeground, and
	 * foregroundId is the id most recently posted.
	 */
	protected boolean isForeground = false;
	protected boolean foregroundRemovable = false;
	protected int foregroundId = 0;

	/**
	 * widgetGroups and itemViews are parallel lists: the view at index i belongs to the group at
	 * index i. Removal depends on this alignment.
	 */
	private ArrayList<PanelSet> widgetGroups;

	/**
	 * This is null until createPagerView runs. A "newItemPageSet" message releases it and puts a
	 * new one in its place.
	 */
	private static SlideAppView pagerView;

	private static ArrayList<SlideAppView> itemViews;


	/**
	 * Both are set by initWindowParams. layoutParams is one object used for every addView, so a
	 * gravity written into it by one view carries over to the next.
	 */
	protected static WindowManager windowManager;
	protected static LayoutParams layoutParams;

	/**
	 * Taken from LaunchActivity.activeContext on the first start that gets past the activity
	 * check, and kept afterwards.
	 */
	Activity activity;
	/**
	 * Set true only at the end of a complete start and set false again in onDestroy. While it is
	 * true, further start commands do nothing.
	 */
	public static Boolean isRunning = false;
	private static Context appContext;

	/**
	 * Set at the beginning of start. createPagerView builds the pager with it, and stopService
	 * stops through it.
	 */
	public static SlideOverlayService instance;

	@Override
	public void onCreate() {
		super.onCreate();

		AppUtil.log(instance, tag, "onCreate", "onCreate");

	}

	private void start() {
		AppUtil.log(instance, tag, "start", "start");
		if (!isRunning) {
			appContext = getApplicationContext();
			context = this;
			instance = this;

			// As in LockScreenOverlayService2, the service starts LaunchActivity with
			// action "slide" and stops if that activity is not running.
			if (LaunchActivity.activeContext == null) {

				// isRunning stays false on this path, so the next start command tries the whole
				// setup again.
				AppUtil.startLaunchActivity(appContext, LaunchActivity.class, "action", "slide");

				stopService();
			} else {

				if (activity == null) {
					activity = (Activity) LaunchActivity.activeContext;
				}

				try {
					// The catch covers a null window. That path records StartingServiceOk as
					// false, relaunches LaunchActivity and stops.
					activity.getWindow().setFlags(LayoutParams.FLAG_LAYOUT_NO_LIMITS, LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				} catch (NullPointerException e) {

					AppUtil.log(instance, tag, "NullPointerException", "NullPointerException");
					Log.e("SlideViewService", "error info", e);

					AppUtil.log(appContext, "StartingServiceOk", false);
					isRunning = false;

					AppUtil.startLaunchActivity(appContext, LaunchActivity.class, "action", "slide");

					stopService();
					return;
				}

				AppUtil.log(appContext, "newslideappview", true);

				// This must come before any window call, because windowManager and layoutParams
				// are null until it runs.
				initWindowParams();

				createPagerView();

				loadWidgetGroups();

				// The receiver is registered on appContext, and stopService unregisters it on that
				// same context.
				LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SlideViewService"));

				AppUtil.log(appContext, "SlideViewServiceOn", true);

				// An exception anywhere above leaves this false, so a later start repeats the
				// setup.
				isRunning = true;

				// This notifies LaunchServicesActivity with the "lock" message once the slide
				// setup has finished.
				AppUtil.sendBroadcast(appContext, "LaunchServicesActivity", "Message", "lock");
			}
			
		}
	}

	public void stopService() {
		if (instance != null) {
			// The receiver is unregistered before stopSelf, so no further message reaches the
			// views of a stopping service.
			LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
			instance.stopSelf();

		}

	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent

			String message = intent.getStringExtra("Message");

			AppUtil.log(context, tag, "message", message);

			// A null "Message" extra throws here. "close" and "closescreenoff" are handled the
			// same way.
			if (message.equals("open")) {

				openWidgetPager();

			} else if (message.equals("close")) {

				// pagerView is not null here, because the receiver is registered only after
				// createPagerView has run.
				pagerView.setVisibility(View.GONE);
				closeAllViews();

			} else if (message.equals("closescreenoff")) {

				pagerView.setVisibility(View.GONE);
				closeAllViews();

			} else if (message.equals("openwidgetgroup")) {

				String ref = intent.getStringExtra("ref");
				openWidgetGroup(ref);

			} else if (message.equals("updateWidgetGroup")) {

				String ref = intent.getStringExtra("ref");
				updateWidgetGroup(ref);

			} else if (message.equals("reset")) {

				// Removing the view and adding it again puts the pager back on top with the
				// current layoutParams. Removal is skipped if the pager was never
				// attached.
				if (pagerView.getParent() != null) windowManager.removeViewImmediate(pagerView);
				windowManager.addView(pagerView, layoutParams);

			} else if (message.equals("newItemPageSet")) {

				if (pagerView != null) {
					// The old pager is released before createPagerView overwrites the only static
					// reference to it.
					pagerView.release();

				}

				createPagerView();

			} 
			else if (message.equals("updateWidgetGroupList")) {				
				String data = intent.getStringExtra("data");
				refreshWidgetGroups(data);
			}

		}
	};	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		start();

		AppUtil.log(appContext, tag, "SlideViewService", "onStartCommand");

		// start never reads the intent, so it runs the same way with the null intent that a
		// START_STICKY restart delivers.
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	



	private static void createPagerView() {

		// instance must already be set, which start does before calling this.
		pagerView = new SlideAppView(instance);

		pagerView.setPieView("1");

		pagerView.setVisibility(View.GONE);

	}

	// Set all dialog widgetGroups
	private void loadWidgetGroups() {

		// itemViews is rebuilt empty even when no groups load, so closeAllViews and
		// openWidgetGroup can still iterate it.
		widgetGroups = AppUtil.getWidgetGroups(appContext, Boolean.valueOf(true));

		itemViews = new ArrayList<SlideAppView>();

		if (widgetGroups != null) {

			for (PanelSet d : widgetGroups) {

				AppUtil.log(appContext, tag, "setWidgetGroupsViews", d.getRef());
				
				// The null check comes after d.getRef() has already been called in the log line,
				// so a null entry throws before it is reached.
				if (d!=null)addWidgetGroupView(d);

			}
		}
	}

	/**
	 * A group that is no longer smart is dropped. A smart group is removed if it is present and
	 * then appended again, so an update moves it to the end of both lists.
	 */
	private void updateWidgetGroup(String ref) {

		// When the stored group is gone, d is null and nothing changes here. refreshWidgetGroups
		// is what drops groups that are missing from storage.
		PanelSet d = AppUtil.getWidgetGroup(appContext, ref, Boolean.valueOf(true));

		if (d!=null){
			
			if (!d.isSmartGroup()) removeWidgetGroup(ref);
			else{
				// This search only tests for presence, and removeWidgetGroup repeats it. Example:
				// groups A, B, C and an update of B give A, C, B.
				int i=0;
				int index=-1;
				for (PanelSet w: widgetGroups)
				{
					if(w.getRef().equals(ref)) index=i;
					i++;
				}
				
				if (index!=-1)removeWidgetGroup(ref);

				addWidgetGroup(d);
			}
		}

	}

	/**
	 * Views are created hidden. When "preloadwidgetsswitch" is on, which is the default, the group
	 * content is built now rather than on first show.
	 */
	private void addWidgetGroupView(PanelSet d) {
		SlideAppView myItemView = new SlideAppView(this);

		myItemView.setItemPageSet(d);

		// With the switch off, the content is built by showItemView the first time the view is
		// opened.
		if (AppUtil.getSwitch("preloadwidgetsswitch",true)) myItemView.setWidgetGroupView(d);

		myItemView.setVisibility(View.GONE);

		// The view is appended last, so it shares its index with its group when the group was
		// appended first, as loadWidgetGroups and addWidgetGroup both do.
		itemViews.add(myItemView);

	}

	private void addWidgetGroup(PanelSet d) {

		widgetGroups.add(d);

		addWidgetGroupView(d);

	}

	/**
	 * If several entries share a ref, only the last matching index is removed. The removed view is
	 * released before it leaves the list.
	 */
	private void removeWidgetGroup(String ref) {

		// Example: refs A, B, A and a removal of A give index 2, which leaves A, B.
		int i = 0;
		int index=-1;
		for (PanelSet w : widgetGroups) {
			if (w.getRef().equals(ref)) index=i;
			i++;
		}
		
		if (index!=-1) {

			widgetGroups.remove(index);

			// The index comes from widgetGroups and is used on itemViews, which holds only while
			// both lists keep the same length and order.
			itemViews.get(index).release();

			itemViews.remove(index);

		}

	}

	/**
	 * While a sound is playing, each view goes through the keep-open and auto-on rules in
	 * closeItemView. Otherwise every view is simply hidden.
	 */
	public static void closeAllViews() {


		if (itemViews != null) {
			
			for (SlideAppView w:itemViews){

				// MyApp.soundPlaying is read again for each view, so a change during the loop
				// splits the views between the two paths.
				if (MyApp.soundPlaying) {
					closeItemView(w);					
				}
				else hideItemView(w);
			}
		}
	}

	/**
	 * A shown view stays up until its timeout if it is keep-open or auto-on, and is hidden at once
	 * otherwise. A hidden auto-on view is shown and then given its timeout.
	 */
	public static void closeItemView(final SlideAppView item) {

		AppUtil.logValue(tag, "closeSlideAppView item.isshown", item.visible);

		if (item.visible)

		{

			// Keep-open is tested first, so a view with both keep-open and auto-on takes this
			// branch, with the same scheduled hide as the result.
			if (item.getItemPageSet().isStayOnEnabled()) {
				scheduleHide(item);
			} else {
				// made invisible
				if (!item.getItemPageSet().isAutoOnEnabled()) {
					hideItemView(item);
				} else {
					scheduleHide(item);
				}

			}
		} else
			// not shown

		{
			AppUtil.logValue(tag, "closeWidgetViewList item.getItemPageSet().isAutoOnEnabled()", item.getItemPageSet().isAutoOnEnabled());

			if (item.getItemPageSet().isAutoOnEnabled()) {
				showItemView(item);
				scheduleHide(item);
			}
		}

	}

	public static void hideItemView(SlideAppView item) {
		item.setVisibility(Boolean.valueOf(false));			
	}

	/**
	 * The view is hidden after getOffTime seconds, for example 5 gives a 5000 ms delay, but only
	 * if MyApp.lastScreenEvent still equals the value captured here. Any screen event in between
	 * cancels the hide. The Handler is bound to the calling thread's Looper.
	 */
	private static void scheduleHide(final SlideAppView item)

	{

		// Without a timeout nothing is scheduled, so a keep-open or auto-on view stays shown until
		// another call hides it.
		if (item.getItemPageSet().isTimeoutEnabled())

		{

			// offTime * 1000 is int arithmetic. A value of 0 posts the hide at once, and more than
			// 2147483 seconds wraps around.
			int offTime = item.getItemPageSet().getBehaviourTimeout();

			// hide only if no screen event happened in the meantime
			final String lastEvent = MyApp.lastScreenEvent;

			AppUtil.logDebug(tag, "TimeOut offtime", lastEvent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					AppUtil.logDebug(tag, "TimeOut2 offtime", MyApp.lastScreenEvent);
					if (lastEvent.equals(MyApp.lastScreenEvent)) {
						hideItemView(item);
					}
				}
			}, offTime * 1000);
		}

	}

	/**
	 * The view is removed and added again so that it ends up above the other overlays.
	 * Removal is skipped if the item was never attached.
	 */
	public static void showItemView(final SlideAppView item) {

		if (!item.widgetGroupLoaded) item.initWidgetGroup();

		if (item.getParent() != null) windowManager.removeViewImmediate(item);
		// windowManager and layoutParams are null until initWindowParams has run, so showing needs
		// a completed start.
		windowManager.addView(item, layoutParams);

		item.setVisibility(Boolean.valueOf(true));

	}

	/**
	 * Every view with a matching ref is shown. If none matches, MyApp.advanceWidgetGroup handles
	 * the ref.
	 */
	public static void openWidgetGroup(final String ref) {
		AppUtil.log(appContext, tag, "openWidgetGroup", ref);

		Boolean found = Boolean.valueOf(false);

		// itemViews must already be loaded. Every match is re-added in list order, so the last
		// matching view ends up on top.
		for (SlideAppView m : itemViews) {
			if (m.getRef().equals(ref)) {

				showItemView(m);

				found = Boolean.valueOf(true);
			}

		}

		if (!found) {
			MyApp.advanceWidgetGroup(ref);
		}
		
		AppUtil.logValue(appContext, tag, "openWidgetGroup found", found);

	}

	public static void openWidgetPager() {

		AppUtil.logDebug(tag, "openWidgetPager", "openWidgetPager");

						// A null windowManager is only logged. The window calls below
						// would then throw a NullPointerException, which the catch does not
						// handle.
						if (windowManager == null){
							AppUtil.logDebug(tag, "openWidgetPager mWindowManager == null", "mWindowManager == null");

						}

						// An existing pager is re-added so it sits above the other overlays. A
						// missing one is only created here and is not re-added by this method.
						if (pagerView != null) {
							try {
								if (pagerView.getParent() != null) windowManager.removeViewImmediate(pagerView);
								windowManager.addView(pagerView, layoutParams);

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}

						} else
							createPagerView();

						pagerView.setVisibility(Boolean.valueOf(true));

						AppUtil.logDebug(tag, "open", "open");

	}

	public static void hidePager() {
		if (pagerView != null) {
			pagerView.setVisibility(Boolean.valueOf(false));
		}
	}

	/**
	 * Groups that no longer appear in the stored list are removed. New groups are added to
	 * widgetGroups together with their view, keeping the index pairing with itemViews.
	 */
	private void refreshWidgetGroups(String widgetgrouplist) {

		ArrayList<PanelSet> storedGroups;

		storedGroups = AppUtil.getWidgetGroups(appContext, Boolean.valueOf(true));

		// Example: held A, B and stored B, C collect "A" and remove it, then add C, giving B, C in
		// both lists.
		String removed="";
		Boolean refreshed=false;
		
		// Missing refs are only collected during this loop and removed after it, because removing
		// from widgetGroups inside its for-each would throw ConcurrentModificationException.
		for (PanelSet d : widgetGroups) {

			Boolean found = false;

			for (PanelSet b : storedGroups) {

				if (d.getRef().equals(b.getRef())) {

					found = true;
					
				}
			}

			if (found==false) removed=AppUtil.appendWithSeparator(removed, "::widgetpanel::",d.getRef());

		}
		
		// An empty string means that nothing was found to be missing.
		if (!removed.equals(""))
		{
			
		
			refreshed=true;
			
			// A ref that contains the separator would split into pieces that match no group.
			String[] refs = AppUtil.splitString(removed, "::widgetpanel::");
			
			for (int i = 0;i<refs.length;i++)

				removeWidgetGroup(refs[i]);

		}

		// widgetGroups changes only after the inner loop over it has finished, so adding here does
		// not disturb that iteration.
		for (PanelSet d : storedGroups) {

			Boolean found = false;

			for (PanelSet b : widgetGroups) {

				if (d.getRef().equals(b.getRef())) {

					found = true;
				}
			}

			if (found == false) {
				addWidgetGroup(d);	 
				refreshed=true;
			}
		}

		


	}

	private void initWindowParams() {

		windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

		// TYPE_SYSTEM_ALERT windows need the system alert window permission. FLAG_NOT_FOCUSABLE
		// leaves key input to the windows behind, and FLAG_NOT_TOUCH_MODAL passes touches outside
		// the window on to them.
		if (AppUtil.isLargeScreen())
		{
			// Large screens get a fixed 320x290 window, and all others fill the parent. The flags
			// are the same as in LockScreenOverlayService.
			layoutParams = new LayoutParams(	320,
																						 290,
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
			// FILL_PARENT is the older name of MATCH_PARENT. The fixed size used for large screens
			// is in pixels.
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

	/**
	 * keepNotification goes straight to stopForeground, where true removes the notification.
	 * foregroundId is left as it was.
	 */
	public void clearForeground(int notifId, boolean keepNotification)

	{
		isForeground = false;
		super.stopForeground(keepNotification);

	}

	public void refreshForeground(final int id, final boolean clearNotif)

	{
		startForegroundNotification(id, buildNotification(id), clearNotif);

	}
	
	/**
	 * The first call with a non-null notification enters the foreground. Later calls with a
	 * different positive id only post that notification under the new id.
	 */
	public void startForegroundNotification(final int id, Notification notification, boolean removable)

	{

		// Example: (5, n) enters the foreground as 5. (7, n) then posts n as 7 and stores 7. A
		// repeated (7, n), an id of 0 or a null notification does nothing.
		if (isForeground == false && notification != null)

		{

			isForeground = true;
			foregroundId = id;
			foregroundRemovable = removable;

			super.startForeground(id, notification);

		} else if (foregroundId != id && id > 0 && notification != null)

		{

			foregroundId = id;

			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);

		}

	}

	/**
	 * This returns null, so refreshForeground never enters the foreground unless a subclass
	 * overrides it.
	 */
	protected Notification buildNotification(int id)

	{
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isRunning goes false, so the next start command rebuilds everything. The receiver is
		// unregistered again, this time through the service context.
		isRunning = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		AppUtil.log(appContext, "SlideViewServiceOn", false);
		 AppUtil.log(appContext, tag, "SlideViewService", "onDestroy");

	}

}
