/*
 * A full-screen overlay window that shows a single widget icon, taken from
 * MyApp.getCurrentMenuItem, when it receives a local broadcast, and can hide it after a delay.
 * Construction inflates overlaysetup_layout, binds views, adds the view to the WindowManager
 * hidden, then makes it visible. It then registers a LocalBroadcastManager receiver for the
 * "OverlayOneWidgetView" action, which is unregistered when the view leaves the window. showWidget
 * tracks the displayed icon by its ref in widgetId. scheduleClose stores a flag and a timestamp
 * through AppUtils, so an earlier scheduled close does nothing once a later one has stored a
 * different time.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

public class OverlayBaseService extends RelativeLayout {
	protected WindowManager.LayoutParams layoutParams;
	Context context;
	private int layoutResId;
	private String tag = "OverlayOneWidgetView";
	OneWidgetView iconWidget;
	RelativeLayout rootLayout, contentLayout;
	float widgetSize;
	LockScreenOverlayService2 host;
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "showwidget" message is acted on; any other value is ignored.
			String message = intent.getStringExtra("Message");
			switch (message) {
				case "showwidget":
					showWidget();
					break;
			}
		}
	};

	public OverlayBaseService(Context context, LockScreenOverlayService2 host) {
		super(context);
		this.context = context;
		this.host = host;
		AppUtils.log(tag, "OverlayOneWidgetView", "OverlayOneWidgetView");
		setup();
		LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("OverlayOneWidgetView"));
	}

	String widgetId = "";

	public void showWidget() {
		final WidgetIcon widgetIcon = MyApp.getCurrentMenuItem();
		widgetIcon.setColors("#FCBD28");
		String iconRef = widgetIcon.getRef();
		// A new ref replaces the shown widget, and the previous one is detached unless widgetId is
		// empty, which means none is shown; the same ref only reschedules the close.
		if (!iconRef.equals(widgetId)) {
			if (!widgetId.equals("")) {
				iconWidget.detach();
			}
			widgetId = iconRef;

			widgetIcon.setParentType("OverlayOneWidgetView");
			// The icon size is a third of the screen width; for example, a screen 1080 px wide
			// gives 360.
			iconWidget = new OneWidgetView(host, 0, 0);
			iconWidget.enableHighlight();
			float widgetSize = AppUtils.getScreenWidth() / 3.0F;
			iconWidget.setIconsize(widgetSize);
			iconWidget.attachIcon(context, widgetIcon, AppUtils.getScreenWidth());
			// getIconTint serves as the close delay in seconds; a negative value schedules no
			// close, so the widget stays until hide is called.
			int duration = widgetIcon.getIconTint();
			AppUtils.logInt(tag, "showWidget delay", duration);
			if (duration > -1) {
				scheduleClose(duration);
			}
		} else {
			int duration = widgetIcon.getIconTint();
			AppUtils.logInt(tag, "showWidget delay", duration);
			if (duration > -1) {
				scheduleClose(duration);
			}
		}
	}

	public void scheduleClose(int duration) {
		AppUtils.setBoolean("CloseOneWidgetView", true);
		final String savedTime = AppUtils.currentTime();
		AppUtils
			.putString("CloseOneWidgetViewTime",
				AppUtils.currentTime());
		// new Handler() binds to the calling thread's looper, and the delay is converted from
		// seconds, so 5 becomes 5000 ms.
		new Handler().postDelayed(
			new Runnable() {
				public void run() {
					// Hide only if no later close request has replaced this one
					if (AppUtils.getBoolean("CloseOneWidgetView", false)
						& savedTime.equals(AppUtils
							.getString("CloseOneWidgetViewTime"))) {
						hide();
					}
				}
			}, duration * 1000);
	}

	public void hide() {
		// Clearing widgetId makes the next showWidget treat any ref as new without detaching
		// again.
		widgetId = "";
		if (iconWidget != null) {
			iconWidget.detach();
		}

		setVisibility(View.GONE);
	}

	protected void bindViews() {
		// setup runs before the receiver is registered, so both registration and unregistration
		// use this service instance rather than the constructor's context.
		context = LockScreenOverlayService2.instance;
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		widgetSize = AppUtils.getIconSize(context);
		// The root becomes a square whose side is the icon size, truncated to whole pixels.
		rootLayout.getLayoutParams().width = (int) widgetSize;
		rootLayout.getLayoutParams().height = (int) widgetSize;
		RelativeLayout ret = (RelativeLayout) LayoutInflater.from(MyApp.appContext).inflate(R.layout.overlay_onewidget, null, false);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		rootLayout.addView(ret, p);
		contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.content);
	}

	protected void setup() {
		inflateLayout();
		addToWindow();
		updateVisibility();
	}

	protected void addToWindow() {
		createLayoutParams();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(this, layoutParams);
		// The view is added as GONE; updateVisibility runs next and makes it VISIBLE because
		// shouldShow returns true.
		super.setVisibility(GONE);
	}

	public void updateVisibility() {
		if (!shouldShow()) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			onShown();
		}
	}

	private void inflateLayout() {
		layoutResId = R.layout.overlaysetup_layout;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(layoutResId, this);
		bindViews();
	}

	public boolean shouldShow() {
		return true;
	}

	protected void onShown() {

	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
		super.onDetachedFromWindow();
	}

	private void createLayoutParams() {
		// The window fills the screen, and unlike the icon widget it does not set
		// FLAG_NOT_FOCUSABLE, so it can take key focus.
		layoutParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
	}
}
