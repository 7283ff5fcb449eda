/*
 * Turns finger gestures on one touch area into launches of that area's swipe actions, and toggles
 * the area's widget activity on long press. bindTouchArea attaches the area, adds the overlay view
 * it builds and paints the shown and selected background. Press must run before move and up,
 * because it fills touchItems and the down point they read. Each move measures the drag in percent
 * of the scale and narrows the candidate swipes, and up launches the best completed candidate.
 * serviceContext is static, so all instances use the context from the most recent bind.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.SwipeItem;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class TouchAreaWidgetView2 extends TouchWidgetBase {

    RelativeLayout iconView;
    static Context serviceContext;
    RelativeLayout touchoverlay;
    float scale;
    Boolean displayed;
    Boolean pressed;
    int downX;
    int downY;
    Boolean onlyShort;
    Boolean noLateral;
    Boolean widgetsShown = false;
    private String logTag = "";
    /**
     * Stage flags for one gesture, reset on press: the short stage is reached first, then the long
     * and lateral stages can follow. Up accepts a corner swipe only after latVibrated is set; in
     * this class each stage is only logged.
     */
    Boolean shortVibrated = false;
    Boolean longVibrated = false;
    Boolean latVibrated = false;
    int viewX,viewY;
    /**
     * Candidate swipes for the current gesture: taken from the area on press and replaced by a
     * narrower list as the finger moves.
     */
    ArrayList<SwipeItem> touchItems;
    ItemTouchArea touchArea;

    public TouchAreaWidgetView2(BaseOverlayService _se,int _viewX,int _viewY) {
        super(_se, R.layout.widgeticon_layout, 1,_viewX,_viewY);
        viewX = _viewX;
        viewY = _viewY;
        touchArea = null;
    }

    public int getViewX(){
        return viewX;
    }

    public int getViewY(){
        return viewY;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }

    @Override
    public int getLayoutGravity() {
        return Gravity.TOP | Gravity.LEFT;
    }

    @Override
    protected void refresh() {

    }

    public String getItemTouchAreaTag() {
        return touchArea.getTag();
    }

    public Boolean matchesTag(String _tag){
        return touchArea.getTag().equals(_tag);
    }

    @Override
    protected void onInflateView() {
        // onInflateView runs inside the super constructor, before viewX and viewY are assigned,
        // and serviceContext is replaced by the context passed to bindTouchArea.
        serviceContext = TouchAreasOverlayService.instance;
        iconView = (RelativeLayout) findViewById(R.id.icone);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("Message");
            Log.d("OneTouchAreaView", "Got message: " + message);
            if (message.equals("update")) {
            }
        }
    };

    public void setDisplayed(Boolean _displayed) {
        displayed = _displayed;
    }

    /**
     * The yellow or white highlight is painted only while the area is shown, but the selected flag
     * is stored either way, so refreshBackground can paint it later.
     */
    public void setselected(Boolean _enabled) {
        if (touchArea != null && isAreaShown()) {
            if (_enabled)
                iconView.setBackgroundColor(Color.YELLOW);
            else
                iconView.setBackgroundColor(Color.WHITE);
        }
        if (touchArea != null)
            touchArea.setSelected(_enabled);
    }

    public void refreshBackground() {
        if (touchArea != null) {
            if (isAreaShown()){
                if (touchArea.isSelected())
                    iconView.setBackgroundColor(Color.YELLOW);
                else
                    iconView.setBackgroundColor(Color.WHITE);
            }
        }

    }

    public ItemTouchArea getItemTouchArea() {
        return touchArea;
    }

    public Boolean isAreaEnabled() {
        return touchArea.isEnabled();
    }

    /**
     * Hiding makes the background transparent; showing repaints from the selected flag, or yellow
     * when no area is bound yet.
     */
    public void setshown(Boolean _shown) {
        if (touchArea != null)
            touchArea.setShown(_shown);
        if (!_shown)
            iconView.setBackgroundColor(Color.parseColor("#00000000"));
        else {
            if (touchArea != null) {
                refreshBackground();
            } else
                iconView.setBackgroundColor(Color.YELLOW);
        }
    }

    public void setWidgetsshown(Boolean _shown) {
            widgetsShown = _shown;
    }

    public void setshownStatus(Boolean _shown) {
        touchArea.setShown(_shown);
    }

    public Boolean isAreaShown() {
        return touchArea.isShown();
    }

    public void setenabled(Boolean _enabled) {
        touchArea.setEnabled(_enabled);
    }

    /**
     * Requires onInflateView to have set iconView. The overlay built by the area is added
     * invisible, so only the container background shows, and the shown flag is stored before
     * refreshBackground reads it.
     */
    public void bindTouchArea(Context context, ItemTouchArea mTouchArea, float _scale, Boolean shown) {
        touchArea = mTouchArea;
        scale = _scale;
        serviceContext = context;
        touchoverlay = mTouchArea.createWatchArea(serviceContext, scale);
        touchoverlay.setTag(Integer.valueOf(1));
        touchoverlay.setVisibility(View.INVISIBLE);
        iconView.addView(touchoverlay);
        float x = mTouchArea.getPositionX() / 100f * scale;
        float y = mTouchArea.getPositionY() / 100f * scale;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconView.setLayoutParams(lp);
        iconView.requestLayout();
        setshownStatus(shown);
        refreshBackground();
    }


    @Override
    protected void onTouchEvent_Up(MotionEvent ev) {

        if (MyApp.touchEnabled) {
            // Deltas are the down point minus the current point, so a drag left or up gives
            // positive values; dividing by scale and multiplying by 100 turns pixels into percent
            // of the scale, e.g. scale 400 and a 60-pixel drag give 15.
            int dx = downX - (int) ev.getX();
            int dy = downY - (int) ev.getY();
            dx = (int) (dx / scale * 100);
            dy = (int) (dy / scale * 100);
            SwipeItem tempSwipe = null;
            int maxlength = 0;
            // Among swipes whose isSwipeComplete holds, a non-corner swipe is picked only by
            // strictly greater length, so a tie keeps the earlier one. A corner swipe is picked
            // only if the lateral stage was reached; picks happen in list order, so a later
            // qualifying swipe replaces an earlier one.
            for (int i = 0; i < touchItems.size(); i++) {
                SwipeItem sw = touchItems.get(i);
                if (sw.isSwipeComplete(serviceContext, dx, dy)) {
                    if (sw.isCorner()){
                        if (latVibrated){
                            tempSwipe = sw;
                        }
                    }
                    else
                    if (sw.getLength()>maxlength) {
                        maxlength = sw.getLength();
                        tempSwipe = sw;
                    }
                }
            }
            if (tempSwipe != null) {
                AppUtils.log(logTag, " tempSwipe.Launch", " tempSwipe.Launch");
                tempSwipe.launch(serviceContext);
            }
        }
        AppUtils.log(logTag, "onTouchEvent_Up", "onTouchEvent_Up");
    }

    @Override
    protected  void onTouchEvent_Move(MotionEvent ev) {
        if (MyApp.touchEnabled) {
            int dx = downX - (int) ev.getX();
            int dy = downY - (int) ev.getY();
            dx = (int) (dx / scale * 100);
            dy = (int) (dy / scale * 100);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            ArrayList<SwipeItem> tempSwipes = new ArrayList<SwipeItem>();
            // Drags of 15 units or less leave the candidates and stage flags unchanged; e.g. dx 9
            // and dy 12 give a distance of exactly 15, which does not pass.
            if (distance > 15) {
                for (int i = 0; i < touchItems.size(); i++) {
                    SwipeItem swipe = touchItems.get(i);
                    // Only swipes whose updateSwipeState returns true stay candidates; the new
                    // list replaces the reference after the loop, so a dropped swipe stays out
                    // until the next press.
                    if (swipe.updateSwipeState(serviceContext, dx, dy)) {
                        tempSwipes.add(swipe);
                    }
                    // The short stage is checked first; the long and lateral checks sit in the
                    // else branch, so they run only for swipes visited after shortVibrated is set,
                    // and never when onlyShort is true.
                    if (!shortVibrated) {
                        if (swipe.isCourtOrCorner(dx, dy)) {
                            shortVibrated = true;
                            if (swipe.isSide()) {
                                AppUtils.logWithContext(serviceContext, logTag, "shortvibrate lateral", "shortvibrate lateral");
                            } else {
                                AppUtils.logWithContext(serviceContext, logTag, "shortvibrate", "shortvibrate");
                            }
                        }
                    } else if (!onlyShort) {
                        if (!longVibrated) {
                            if (swipe.isLongSwipe(dx, dy)) {
                                longVibrated = true;
                                AppUtils.logWithContext(serviceContext, logTag, "longvibrate", "longvibrate");
                            }
                        }
                        // The lateral stage needs side or corner swipes on the area (noLateral
                        // false) and a corner swipe for which isReturning is false.
                        if (!latVibrated & shortVibrated) {
                            if (noLateral)
                            {

                            }
                            else {
                                if (!swipe.isReturning(serviceContext, dx, dy) & swipe.isCorner()) {
                                    latVibrated = true;
                                    AppUtils.logWithContext(serviceContext, logTag, "latvibrate", "latvibrate");
                                }
                            }
                        }
                    }
                }
                touchItems = tempSwipes;
            }
        }
    }

    @Override
    protected  void onTouchEvent_Press(MotionEvent ev) {
        pressed=false;
        AppUtils.log(logTag,"onTouchEvent_Press","onTouchEvent_Press");
        if (MyApp.touchEnabled) {
            touchItems = touchArea.getSwipes();
            // Both flags start true and are cleared by the area's swipes: onlyShort stays true
            // only when no swipe is long, corner or side, and noLateral only when none is side or
            // corner. Every swipe then receives both flags.
            onlyShort = true;
            noLateral = true;
            for (SwipeItem sw: touchItems) {
                if (sw.isLong() | sw.isCorner() | sw.isSide()) {
                    onlyShort = false;
                    AppUtils.logWithContext(serviceContext, logTag, "onlyshort", "onlyshort");
                }
                if (sw.isSide() | sw.isCorner()) {
                    noLateral = false;
                    AppUtils.logWithContext(serviceContext, logTag, "nolateral", "nolateral");
                }
            }
            for (SwipeItem sw: touchItems) {
                sw.setFlags(onlyShort, noLateral);
            }
            // The down point and stage flags are reset only while touch is enabled; with touch
            // disabled, move and up skip their gesture work too.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            longVibrated = false;
            latVibrated = false;
            shortVibrated = false;
        }
    }

    /**
     * Opens the "touchareawidgets" activity for this area's tag or closes it, choosing by the
     * local widgetsShown flag, and returns true to mark the long press as handled.
     */
    @Override
    public boolean onTouchEvent_LongPress() {
        AppUtils.logWithContext(serviceContext,logTag,"LongPress",touchArea.getTag());
        if (MyApp.touchEnabled) {
            if (!widgetsShown){
                MyApp.openActivity(new String[]{"touchareawidgets", touchArea.getTag()});
                setWidgetsshown(true);
            }
            else{
                setWidgetsshown(false);
                MyApp.closeActivity(new String[]{"touchareawidgets"});
            }
        }
        return true;
    }
}
