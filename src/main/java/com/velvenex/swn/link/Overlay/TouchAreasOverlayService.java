/*
 * Keeps a set of floating touch-area views and their swipe widget icons on screen as system alert
 * windows, built from the touch areas that AppUtils loads. On each start, initialize takes the
 * launch activity, tears down and rebuilds every view, then listens for local broadcasts on the
 * "TouchAreasService" action. Those messages drive editing mode, selection, visibility and
 * reloads, and updateAllTouchAreas rebuilds only the areas whose tag or serialization changed.
 * Views, lists, the window manager and the layout params are static, so the static helpers work on
 * the same state as the running instance. layoutParams is rebuilt just before each addView.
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

import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.SwipeItem;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchAreasOverlayService extends BaseOverlayService {
	static Context context;
	static Activity activity;

	/**
	 * Set to true only after initialize returns, and set back to false on destroy or when the
	 * activity window flags cannot be set.
	 */
	public static Boolean running = false;
	public static Boolean touchAreasShown = false;
	static Boolean editing = false;
	/**
	 * Shared scratch params: setLayoutPosition or setCenteredLayout overwrites them right before
	 * each addView, so a read must follow its own setter.
	 */
	protected static WindowManager.LayoutParams layoutParams;

	float scale;
	protected static WindowManager windowManager;
	static PowerManager.WakeLock wakeLock;
	static PowerManager powerManager;

	static ArrayList<TouchAreaWidgetView2> touchAreaViews;
	static List<ItemTouchArea> touchAreas;
	static ArrayList<OneWidgetView> widgetViews;
	static ArrayList<TouchAreaWidgetView2> touchAreaWidgets;

	public static TouchAreasOverlayService instance;

	private String logTag = "TouchAreasService";
	/**
	 * Id of the last handled broadcast; a message that repeats it is dropped. Because it starts as
	 * "0", an id of "0" is ignored until another id arrives.
	 */
	String lastMessageId = "0";
	Boolean showTouchAreas = false;
	long lastTime = 0;
	Boolean wakeLockHeld = false;

	@Override
	public void onCreate() {
		super.onCreate();
		AppUtils.logEvent(instance, logTag, "onCreate", "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// initialize runs on every start command, so each start rebuilds all views from the stored
		// touch areas.
		initialize();

		AppUtils.logEvent(instance, logTag, "TouchAreasService", "ServiceStarted");
		running = true;
		return START_STICKY;
	}

	private void initialize() {
		AppUtils.logEvent(instance, logTag, "start", "start");
		instance = this;
		context = this;
		AppUtils.logValue(context, logTag, "LaunchServicesActivity.ctx == null", LaunchActivity.activeContext == null);
		// With no live launch activity, the service opens it and stops itself, and nothing else is
		// set up.
		if (LaunchActivity.activeContext == null) {
			AppUtils.launchActivity(context, LaunchActivity.class, "action", "touch");
			stopService();
		}else{
			// The activity is taken again on every start, so a recreated launch activity
			// replaces the previous one.
			activity = (Activity) LaunchActivity.activeContext;
			// If the window flags fail, the service records the failure and launches the activity
			// again, but it still goes on with setup below.
			try {
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} catch (NullPointerException e) {
				AppUtils.logEvent(instance, logTag, "NullPointerException", "NullPointerException");

				Log.e("AppOverlayService", "error info", e);
				AppUtils.saveBoolean(context, "StartingServiceOk", false);
				running = false;
				AppUtils.launchActivity(context, LaunchActivity.class, "action", "touch");
			}

			scale = AppUtils.getScale(context);

			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			touchAreas = AppUtils.loadTouchAreas(context);

			// Old views are detached before the new ones are built, so restarting the service does
			// not leave stale windows behind.
			clearViews();
			touchAreaWidgets = new ArrayList<>();
			touchAreaWidgets = createTouchAreaViews(touchAreas);
			setTouchAreasShown(false);
			deselectAll();

			AppUtils.sendMessage(context, "LaunchServicesActivity", "Message", "slide");

			// Unregistering first keeps the receiver registered only once across repeated starts.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
			LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
					new IntentFilter("TouchAreasService"));
		}
	}

	/**
	 * A null list gives an empty result. Each view is built without forcing widget preload.
	 */
	private ArrayList<TouchAreaWidgetView2> createTouchAreaViews(List<ItemTouchArea> touchAreas) {
		ArrayList<TouchAreaWidgetView2> view2s = new ArrayList<>();
		if (touchAreas != null) {
			for (ItemTouchArea touchArea:touchAreas){
				TouchAreaWidgetView2 view = createTouchAreaView(touchArea, false);
				view2s.add(view);

			}
		}

		return view2s;
	}
	private TouchAreaWidgetView2 createPreloadedTouchAreaView(ItemTouchArea touchArea) {
		return createTouchAreaView(touchArea, true);
	}

	/**
	 * Turning areas off also deselects each one and hides every widget. hideAllWidgets clears
	 * touchAreasShown, and the last line then sets it to the requested value.
	 */
	public static void setTouchAreasShown(Boolean enable){
		if (touchAreaWidgets != null) {

			for (TouchAreaWidgetView2 wv:touchAreaWidgets){
				wv.setshown(enable);
				if (!enable){
					wv.setselected(false);
				}
			}
		}
		if (!enable){
			hideAllWidgets();
		}
		touchAreasShown = enable;
	}

	public static void hideAllWidgets(){
		if (widgetViews != null) {
			for (OneWidgetView v:widgetViews){
				v.setVisibility(View.INVISIBLE);
			}
		}
		if (touchAreaWidgets != null) {
			for (TouchAreaWidgetView2 wv:touchAreaWidgets){
				wv.setWidgetsshown(false);
			}
		}
		touchAreasShown = false;
	}

	public void deselectAll(){
		if (touchAreaWidgets != null) {
			for (TouchAreaWidgetView2 wv:touchAreaWidgets){
				wv.setSelected(false);
			}
		}
	}

	/**
	 * Does nothing while touchAreaWidgets is null, as on the first start. Otherwise it detaches
	 * every area and widget view and leaves both lists empty.
	 */
	public void clearViews(){
		if (touchAreaWidgets != null) {
			for (TouchAreaWidgetView2 wv:touchAreaWidgets){
				wv.detach();
			}
			touchAreaWidgets = new ArrayList<>();
			// widgetViews stays null until a widget view is created.
			if (widgetViews != null) {
				for (OneWidgetView v:widgetViews){
					v.detach();
				}
			}
			widgetViews = new ArrayList<>();
		}
	}

	/**
	 * Entering edit mode first shows the areas and takes the wake lock. Then exactly the views
	 * whose tag matches are marked selected, and that area's widgets are shown.
	 */
	public void selectTouchArea(String tag){
		if (!editing){setEditing("1");}
		for (TouchAreaWidgetView2 wv:touchAreaWidgets){
			if(wv.getItemTouchAreaTag().equals(tag)){
				wv.setselected(true);
			}else{
				wv.setselected(false);
			}
		}
		showTouchArea(tag, false);
	}

	/**
	 * Each area view is taken out of its window and added again with top-left gravity at its
	 * stored view coordinates. A failure is printed and the loop moves on to the next view.
	 */
	public void refreshViews(){
		for (TouchAreaWidgetView2 wv:touchAreaWidgets){
			int positionX = (int)(wv.getItemTouchArea().getPositionX() / 100.0f * scale);
			int positionY = (int)(wv.getItemTouchArea().getPositionY() / 100.0f * scale);
			setLayoutPosition(wv.getViewX(), wv.getViewY());
			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
			try {
				// The window manager is created lazily here because refreshViews may run before
				// any other code has fetched it.
				windowManager.removeViewImmediate(wv);
				windowManager.addView(wv, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeTouchAreaViews(String tag) {
		// The loop runs backwards, so remove(i) does not shift unvisited items and no match is
		// skipped.
		for (int i = touchAreaWidgets.size() - 1; i >= 0; i--) {
			TouchAreaWidgetView2 tv = touchAreaWidgets.get(i);
			if (tv.matchesTag(tag)) {
				touchAreaWidgets.remove(i);
				tv.detach();
			}
		}
		// Widgets share their area's tag, so they are removed together with it.
		removeWidgetsByTag(tag);
	}

	public void removeTouchArea(ItemTouchArea touchArea) {
		removeTouchAreaViews(touchArea.getTag());
	}

	public void removeWidgetsByTag(String tag) {
		if (widgetViews != null) {
			for (int i = widgetViews.size() - 1; i >= 0; i--) {
				OneWidgetView v = widgetViews.get(i);
				if (v.matchesTag(tag)) {
					widgetViews.remove(i);
					v.detach();
				}
			}
		}
	}

	/**
	 * Gives top-left gravity, so x and y are offsets from the screen's top-left corner; used for
	 * touch-area views.
	 */
	private void setLayoutPosition(int x, int y) {
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
				PixelFormat.TRANSPARENT);
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	/**
	 * Gives centered gravity, so x and y are offsets from the screen center; used for widget
	 * views.
	 */
	private static void setCenteredLayout(int x, int y) {
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
				PixelFormat.TRANSPARENT);
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.gravity = Gravity.CENTER;
	}

	private void hideAllTouchAreas() {
		for (TouchAreaWidgetView2 wv : touchAreaWidgets) {
			setTouchAreaVisible(wv, false);
		}
	}

	private void setTouchAreaVisible(TouchAreaWidgetView2 widget, Boolean show) {
		if (show) {
			widget.setVisibility(View.VISIBLE);
		} else {
			widget.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * wakeLockHeld keeps acquire and release paired, so repeated calls with the same value do
	 * nothing. This needs powerManager, which initialize sets.
	 */
	public void setWakeLock(Boolean enable) {

		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bbbb");
		}
		if (enable & !wakeLockHeld) {
			wakeLockHeld = true;
			wakeLock.acquire();
		} else if (!enable & wakeLockHeld) {
			AppUtils.logEvent(context, logTag, "wlToggle", "wlToggle");
			wakeLock.release();
            wakeLockHeld = false;
		}
	}

	/**
	 * Compares the freshly loaded areas with the current ones by tag. Example: current {A, B},
	 * loaded {A, B', C} with B' serialized differently: A is kept, B is rebuilt, C is new, and no
	 * area is deleted.
	 */
	public void updateAllTouchAreas(String customTag){
		AppUtils.logEvent(context, logTag, "updateWidgetsWithCheck", customTag);

		hideAllWidgets();
		List<ItemTouchArea> tempTouchAreas = AppUtils.loadTouchAreas(context);

		// changed, unchanged, new and deleted touch areas
		List<ItemTouchArea> changedTouchAreas = new ArrayList<ItemTouchArea>();
		List<ItemTouchArea> saveTouchAreas = new ArrayList<ItemTouchArea>();
		List<ItemTouchArea> newTouchAreas = new ArrayList<ItemTouchArea>();
		List<ItemTouchArea> deletedTouchAreas = new ArrayList<ItemTouchArea>();

		for (ItemTouchArea c1 : tempTouchAreas) {
			Boolean needreinit = false;
			Boolean unchanged = false;
			// If several current areas share the tag, an identical serialization wins over a
			// changed one.
			for (ItemTouchArea c2 : touchAreas) {
				if (c1.hasSameTag(c2)) {
					if (c1.isSameSerialization(c2)) {
						unchanged = true;
					} else {
						needreinit = true;
					}
				}
			}
			if (unchanged) {
				saveTouchAreas.add(c1);
			} else if (needreinit) {
				changedTouchAreas.add(c1);
			} else {
				newTouchAreas.add(c1);
			}
		}

		Boolean isDel = true;
		// deletedTouchAreas collects current areas whose tag no longer appears
		// in the loaded list; their views are removed below.
		for (ItemTouchArea c1:touchAreas){
			isDel = true;
			for (ItemTouchArea c2:tempTouchAreas){
				if (c1.hasSameTag(c2)){
					isDel = false;
				}
			}
			if (isDel) {
				deletedTouchAreas.add(c1);
			}
		}

		for (ItemTouchArea c:deletedTouchAreas){
			removeTouchArea(c);
		}
		// Changed areas lose their old views here and are rebuilt from the loaded copy below.
		for (ItemTouchArea c:changedTouchAreas){
			removeTouchArea(c);
		}

		touchAreaWidgets.addAll(createTouchAreaViews(changedTouchAreas));
		saveTouchAreas.addAll(changedTouchAreas);

		touchAreaWidgets.addAll(createTouchAreaViews(newTouchAreas));
		saveTouchAreas.addAll(newTouchAreas);

		// The kept list holds loaded objects only, so areas missing from the new load drop out of
		// the model.
		touchAreas = saveTouchAreas;

		int builtCount = changedTouchAreas.size() + newTouchAreas.size();
		// Building views can load widgets. When more than one area was built, all widgets are
		// hidden again.
		if (builtCount > 1){
			hideAllWidgets();
		}

		if (editing) {
			// In edit mode a single new area gets selected. A customTag other than "0" is selected
			// after it and so wins.
			if (newTouchAreas.size() == 1) {
				selectTouchArea(newTouchAreas.get(0).getTag());
			}
			if (!customTag.equals("0")) {

				selectTouchArea(customTag);
			}
		}
	}

	/**
	 * Views for the tag are removed and the area is reloaded with its widgets preloaded. The old
	 * model entry stays in touchAreas, and findTouchAreaByTag returns the last match, so lookups
	 * then find the reloaded entry.
	 */
	public void updateTouchArea(String tag) {
		AppUtils.logEvent(context, logTag, "updateOneTouchArea", tag);

		hideAllWidgets();
		removeTouchAreaViews(tag);
		ItemTouchArea t = AppUtils.loadTouchArea(tag);
		if (t != null) {
			touchAreas.add(t);
			touchAreaWidgets.add(createPreloadedTouchAreaView(t));
		}

		if (editing) {
			selectTouchArea(tag);
		}
	}

	/**
	 * Only "1" enables editing; any other string disables it, hiding the areas and releasing the
	 * wake lock.
	 */
	public void setEditing(String isEdit){
		editing = isEdit.equals("1");
		setTouchAreasShown(editing);
		setWakeLock(editing);
	}

	/**
	 * Stored positions are divided by 100 and multiplied by scale. Example: positionX 50 with
	 * scale 400 gives 200 pixels.
	 */
	public TouchAreaWidgetView2 createTouchAreaView(ItemTouchArea touchArea, Boolean preload){
		int positionX = (int) (touchArea.getPositionX() / 100.0f * scale);
		int positionY = (int) (touchArea.getPositionY() / 100.0f * scale);
		TouchAreaWidgetView2 view = new TouchAreaWidgetView2(instance, positionX, positionY);

		if (touchAreaViews == null) {
			touchAreaViews = new ArrayList<>();
		}

		view.bindTouchArea(context, touchArea, scale, editing);
		setTouchAreaVisible(view, view.canShow());

		// Widgets are built now if the global preload switch is on or the caller asks for it. The
		// per-tag flag records this, so showTouchArea can load them later.
		Boolean createWidgetViews = AppUtils.getBoolean("preloadhotspotwidgetsswitch",false) | preload;
		if (createWidgetViews){
			loadWidgetViews(touchArea);
			AppUtils.putBoolean("touchareawidgetsrady"+touchArea.getTag(), true);
		}else{
			AppUtils.putBoolean("touchareawidgetsrady"+touchArea.getTag(), false);
		}

		return view;
	}

	public void addSwipeWidget(ItemTouchArea touchArea, WidgetIcon widgetIcon) {
		int posX, posY;

		// Compass icons get the fixed coordinates 9999, 9999. Other icons are scaled and then
		// halved: posX 50 with scale 400 gives 200, then 100.
		if (widgetIcon.isCompass()) {
			posX = 9999;
			posY = 9999;
		} else {
			posX = (int) (widgetIcon.getPosX() / 100.0f * this.scale);
			posY = (int) (widgetIcon.getPosY() / 100.0f * this.scale);

			posX /= 2;
			posY /= 2;
		}

		AppUtils.logValue(context, logTag, "addWidgetforSwipe x", posX);
		AppUtils.logValue(context, logTag, "addWidgetforSwipe y", posY);

		OneWidgetView widgetView = new OneWidgetView(instance, posX, posY);

		widgetIcon.setColors("#FCBD28");
		widgetView.enableHighlight();
		// Icon size is a fixed fraction of the screen width; a 1080-pixel-wide screen gives about
		// 229.8.
		float iconSize = AppUtils.getScreenWidth()/ 4.7f;
		widgetView.setIconsize(iconSize);
		widgetView.attachIcon(context, widgetIcon, scale);
		widgetView.setItemTouchArea(touchArea);

		// Outside edit mode, a widget starts visible only if its area is selected. In edit mode,
		// its visibility is left as constructed.
		if (!editing){
			setWidgetVisible(widgetView, touchArea.isSelected());
		}

		if (widgetViews == null) {
			widgetViews = new ArrayList<>();
		}
		widgetViews.add(widgetView);
	}

	/**
	 * Showing also needs the widget's canShow; hiding is unconditional.
	 */
	private void setWidgetVisible(OneWidgetView widget, Boolean show) {
		if (show) {
			if (widget.canShow()) {
				widget.setVisibility(View.VISIBLE);
			}
		} else {
			widget.setVisibility(View.INVISIBLE);
		}
	}

	public void showTouchArea(String tag, Boolean useDelay){

		// Widgets are loaded on demand when the per-tag flag is false; the flag is then set,
		// so a later call does not load them again.
		Boolean widgetsrady = AppUtils.getBoolean("touchareawidgetsrady"+tag, false);
		// If no area has the tag, nothing is loaded, but the flag is still set.
		if (!widgetsrady){
			loadWidgetViews(findTouchAreaByTag(tag));
			AppUtils.putBoolean("touchareawidgetsrady"+tag, true);
		}
		if (widgetViews != null) {
			for (OneWidgetView v : widgetViews) {
				// Only widgets of this tag whose isIconEnabled is true become visible; all others are
				// hidden.
				if (v.getItemTouchAreaTag().equals(tag) & v.isIconEnabled()) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.INVISIBLE);
				}
			}
		}
		// The matching widgets are then put back into their windows with centered layout params.
		refreshWidgetViews(tag);
		if (editing){
			setTouchAreasShown(true);
		}
	}

	// the last touch area with a matching tag wins
	private ItemTouchArea findTouchAreaByTag(String tag) {
		ItemTouchArea found = null;
		for(ItemTouchArea c:touchAreas) {
			if(c.getTag().equals(tag)){found = c;}
		}
		return found;
	}

	/**
	 * A null area only logs. Otherwise layoutSwipes runs before the swipes are read, and one
	 * widget is added for each swipe.
	 */
	private void loadWidgetViews(ItemTouchArea touchArea) {
		AppUtils.logDebug(logTag, "setWidgetViewList", touchArea != null ? touchArea.getTag() : null);
		if (touchArea != null) {
			if (widgetViews == null) {
				widgetViews = new ArrayList<OneWidgetView>();
			}
			touchArea.layoutSwipes();
			for (SwipeItem sw:touchArea.getSwipes()){
				AppUtils.logDebug(logTag, "setWidgetViewList el.getitemIcon().gettype()", sw.getIcon().getType());
				addSwipeWidget(touchArea, sw.getIcon());
			}
		}
		AppUtils.logDebug(logTag, "setWidgetViewList done", touchArea != null ? touchArea.getTag() : null);

	}

	/**
	 * Static, but it needs the context that initialize sets. Each matching widget is removed and
	 * added again with fresh centered params, and the setter must run just before addView.
	 */
	public static void refreshWidgetViews(String tag) {
		if (windowManager == null) {
			windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (widgetViews != null) {
			for (OneWidgetView v : widgetViews) {
				if (v.matchesTag(tag)) {
					setCenteredLayout(v.getViewX(), v.getViewY());
					windowManager.removeViewImmediate(v);
					windowManager.addView(v, layoutParams);
				}
			}
		}
	}

	/**
	 * Forwards a property update to every widget view, including hidden ones; with no widget list
	 * it returns at once.
	 */
	public void sendMessageToWidgets(String prop, String mess){
		if (widgetViews == null) {
			return;
		}
		for (OneWidgetView v : widgetViews){
			v.handleUpdate(context, prop, mess);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The wake lock is released before the views are cleared, so the screen lock does not
		// outlive the service.
		if (wakeLockHeld) {
			setWakeLock(false);
		}
		clearViews();
		running = false;
	}

	/**
	 * Unregistering before stopSelf stops broadcasts from reaching a stopping service.
	 */
	public void stopService(){
		if (instance != null){
			LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
			instance.stopSelf();
		}
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String mess = intent.getStringExtra("Message");
				AppUtils.logDebug(logTag, "BroadcastReceiver message", mess);
				String messageId = intent.getStringExtra("id");
				// Messages without an id, or repeating the last one, are dropped. Only handled
				// messages advance lastMessageId.
				if (messageId != null && !messageId.equals(lastMessageId)) {
					if (mess.equals("updatewidgets")) {
						String property = intent.getStringExtra("updatetype");
						String value = intent.getStringExtra("data");
						sendMessageToWidgets(property, value);
					} else if (mess.equals("updateIconApp")) {
						intent.getStringExtra("Apptoupdate");
					} else if (mess.equals("updateIconWeather")) {
						intent.getStringExtra("data");
					} else if (mess.equals("updatefromphone")) {
						String tag = intent.getStringExtra("tag");

						AppUtils.logDebug(logTag, "updatefromphone tag", tag);
						// Tag "0" asks for a full reload. A known tag reloads only that area, and
						// an unknown tag falls back to a full reload with no custom selection.
						if (tag.equals("0")){
							updateAllTouchAreas(tag);
						}else {
							if (findTouchAreaByTag(tag) != null) {
								updateTouchArea(tag);
							} else {
								updateAllTouchAreas("0");
							}
						}

					} else if (mess.equals("updateOneTouchArea")) {
						String tag = intent.getStringExtra("tag");
						updateTouchArea(tag);

					} else if (mess.equals("hideall")) {
						hideAllTouchAreas();

					} else if (mess.equals("showtouchareawidgets")) {
						String tag = intent.getStringExtra("tag");
						showTouchArea(tag, true);

					} else if (mess.equals("isEditingTouchAreas")) {
						String isEdit = intent.getStringExtra("data");
						setEditing(isEdit);

					} else if (mess.equals("ShowTouchAreas")) {
						String isShow = intent.getStringExtra("data");
						// Only "1" shows the areas. Any other value hides them and their widgets,
						// without changing the editing state.
						showTouchAreas = isShow.equals("1");
						setTouchAreasShown(showTouchAreas);

					} else if (mess.equals("refresh")) {
						refreshViews();

					} else if (mess.equals("hideTouchAreas")) {
						setEditing("0");

					} else if (mess.equals("SelectTouchArea")) {
						String tag = intent.getStringExtra("tag");
						selectTouchArea(tag);
					}
					lastMessageId = messageId;
				}
		}
	};
}
