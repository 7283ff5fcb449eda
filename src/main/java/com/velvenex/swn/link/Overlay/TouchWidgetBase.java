/*
 * Feeds every touch to a GestureDetector and then dispatches by action. Down always reaches the
 * press hook, while moves and the final up are dropped once a long press has reported true.
 */
package com.velvenex.swn.link.Overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Overlay cell of a touch area: an IconWidgetBase that hands its touches on as press, move and
 * up, or as a long press that then ends the gesture.
 */
abstract public class TouchWidgetBase extends IconWidgetBase {
    private boolean longPressed = false;
    /**
     * onLongPress fires while the finger is still down, and its return value decides whether the
     * rest of the gesture is suppressed.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = onTouchEvent_LongPress();
        }
    });

    public TouchWidgetBase(BaseOverlayService service, int layoutResId, int notificationId, int positionX, int positionY) {
        super(service, layoutResId, notificationId, positionX, positionY);
    }

    protected abstract void onTouchEvent_Press(MotionEvent ev);

    protected abstract void onTouchEvent_Move(MotionEvent ev);

    protected abstract void onTouchEvent_Up(MotionEvent ev);

    public abstract boolean onTouchEvent_LongPress();

    public Boolean canShow() {
        return shouldShow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every down, so one long press affects only its own gesture.
                longPressed = false;
                onTouchEvent_Press(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!longPressed) {
                    onTouchEvent_Move(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!longPressed) {
                    onTouchEvent_Up(ev);
                }
                break;
        }
        // Always true, so the view keeps receiving the whole gesture whatever canShow says.
        return true;
    }
}
