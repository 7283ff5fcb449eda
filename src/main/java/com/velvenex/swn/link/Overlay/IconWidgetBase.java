/*
 * A RelativeLayout that inflates the given layout into itself and adds itself to the WindowManager
 * as an overlay window, using the service passed in as its context. Construction inflates, adds
 * the view hidden, then updates visibility; subclasses hook in through onInflateView,
 * onParamsReady and onShow. Each setVisibility call also starts or stops the service's foreground
 * notification under this widget's notificationId, so showing the overlay ties the service's
 * foreground state to it.
 */
package com.velvenex.swn.link.Overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

abstract public class IconWidgetBase extends RelativeLayout {
	protected WindowManager.LayoutParams layoutParams;
	private int layoutResId;
	private int notificationId = 0;
	private int positionX, positionY;

	/**
	 * init runs inside this constructor, so subclass hook overrides run before the subclass's own
	 * field initializers are applied.
	 */
	public IconWidgetBase(BaseOverlayService service, int layoutResId, int notificationId, int positionX, int positionY) {
		super(service);
		this.layoutResId = layoutResId;
		this.notificationId = notificationId;
		this.positionX = positionX;
		this.positionY = positionY;
		init();
	}

	public BaseOverlayService getService() {
		// The cast holds because the constructor passes the service as the context.
		return (BaseOverlayService) getContext();
	}

	public int getLayoutGravity() {
		return Gravity.TOP;
	}

	public void updateLayoutParams() {
		// 9999 for both coordinates selects the fixed-size, non-touchable overlay
		boolean moving = positionX == 9999 & positionY == 9999;
		if (moving) {
			layoutParams = new WindowManager.LayoutParams
				(
					400,
					400,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.TRANSLUCENT);
			layoutParams.gravity = getLayoutGravity();
		} else {
			// Any other position gives a touchable window sized to its content, offset by
			// positionX and positionY from the gravity anchor; for example, (0, 0) sits flush at
			// the top.
			layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
				);
			layoutParams.gravity = getLayoutGravity();
			layoutParams.x = positionX;
			layoutParams.y = positionY;
		}
		onParamsReady();
	}

	protected void onParamsReady() {
	}

	private void inflateContent() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(layoutResId, this);
		onInflateView();
	}

	protected void onInflateView() {
	}

	protected abstract void refresh();

	public boolean shouldShow() {
		return true;
	}

	protected void addOverlayView() {
		updateLayoutParams();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(this, layoutParams);
		// super.setVisibility hides the view without triggering the notification logic;
		// updateVisibility then decides whether to show it.
		super.setVisibility(GONE);
	}

	protected void init() {
		inflateContent();
		addOverlayView();
		updateVisibility();
	}

	/**
	 * removeView throws IllegalArgumentException for a view not in the window, so a second detach
	 * only prints a stack trace.
	 */
	public void detach() {
		try{
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void updateVisibility() {
		if (!shouldShow()) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			onShow();
		}
	}

	protected void onShow() {
	}

	protected boolean isOngoing() {
		return true;
	}

	protected boolean shouldChangeVisibility(int visibility) {
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == VISIBLE) {
			// isOngoing is negated: with the default true, false is stored by startNotification
			// and later passed to stopForeground, which keeps the notification.
			getService().startNotification(notificationId, !isOngoing());
		} else {
			getService().stopNotification(notificationId, !isOngoing());
		}
		// The notification calls run on every call, but the view itself changes only when the
		// visibility differs and shouldChangeVisibility agrees.
		if (getVisibility() != visibility) {
			if (shouldChangeVisibility(visibility) == true) {
				super.setVisibility(visibility);
			}
		}
	}

	/**
	 * getLocationOnScreen fills the array as [x, y] in screen pixels.
	 */
	protected int getLeftOnScreen() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return location[0];
	}

	protected int getTopOnScreen() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return location[1];
	}
}
