/*
 * Subclasses supply setup, refresh, the three touch hooks and a visibility test. The constructor
 * calls init after inflation, so child views can be found there, and before the view is attached
 * to the window.
 */
package com.velvenex.swn.link.Overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Overlay view of the slide host: inflates its layout, adds itself hidden to the window with the
 * host's window parameters, and hands its touches on as down, move and up.
 */
abstract public class BaseAppView extends RelativeLayout {

    public BaseAppView(SlideOverlayService service, int layoutResId, int notificationId) {
        super(service);
        LayoutInflater.from(service).inflate(layoutResId, this);
        init();
        // The static layoutParams must already exist. Writing the gravity into it changes the
        // gravity for every later view added with that same shared object.
        SlideOverlayService.layoutParams.gravity = getGravity();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(this, SlideOverlayService.layoutParams);
        // Calling super skips any subclass override of setVisibility(int), so the view starts
        // hidden without the subclass's own visibility logic.
        super.setVisibility(GONE);
    }

    protected abstract void init();

    protected abstract void refreshViews();

    protected abstract void onTouchDown(MotionEvent event);

    protected abstract void onTouchMove(MotionEvent event);

    protected abstract void onTouchUp(MotionEvent event);

    public abstract boolean isOverlayVisible();

    public void removeOverlayView() {
        try {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning false on ACTION_DOWN while hidden stops the rest of that gesture from reaching
        // this view. Other actions, such as cancel, reach no hook.
        return isOverlayVisible();
    }
}
