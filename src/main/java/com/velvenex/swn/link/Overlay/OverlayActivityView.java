/*
 * Opens a full-screen overlay window named by the PairList's message and closes it on a "stop"
 * local broadcast on the "OverlayActivityView" action. The constructor runs initialize, which
 * inflates the layout, adds the view to the WindowManager hidden, then shows it because shouldShow
 * returns true; the receiver is registered after that. closeOverlay runs the dismiss hook and
 * closes the current activity through MyApp, while removeFromWindow also unregisters the receiver
 * and removes the window.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

public class OverlayActivityView extends  RelativeLayout implements View.OnTouchListener {
    protected WindowManager.LayoutParams layoutParams;
    private int layoutResId;
    Context context;
    RelativeLayout rootView;
    private String logTag="OverlayActivityView";
    Boolean active=false;
    Boolean visibleFlag=true;
    PairList config;
    float size;
    String overlayName;

    public OverlayActivityView(Context context, PairList sbox){
        super(context);
        this.context=context;
        overlayName = sbox.getMessage();
        config = sbox;

        AppUtils.log(logTag,"OverlayActivityView","OverlayActivityView");
        initialize();
        LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, new IntentFilter("OverlayActivityView"));
    }

   protected  void onInflateView() {
       AppUtils.log(logTag,"onInflateView overlayname",overlayName);

       // Replaces the constructor's context with the overlay service instance, so later uses of
       // this field, such as the screen size below and onDismiss, read the service context.
       context = LockScreenOverlayService2.instance;

       rootView = (RelativeLayout) findViewById(R.id.root);
       // The root is forced to a square whose side is the screen size AppUtils reports.
       size = AppUtils.getScreenSize(context);


               rootView.getLayoutParams().width = (int)size;
           rootView.getLayoutParams().height = (int)size;

       switch(overlayName) {
           case "flashmessage":
               break;
       }
    }

    /**
     * Marks the overlay inactive and, only for the "SetBrightness" overlay, has AppUtils restore
     * the brightness.
     */
    public void onDismiss(){
        active=false;
            if (overlayName.equals("SetBrightness")){
                AppUtils.resetBrightness(context);
            }
    }

    public void closeOverlay(){
        onDismiss();

            MyApp.closeCurrentActivity();
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("Message");
            if (message.equals("stop")){
                closeOverlay();
            }
        }
    };

    protected void initialize() {
        inflateLayout();
        addToWindow();
        updateVisibility();
    }

    protected void addToWindow() {
        createLayoutParams();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, layoutParams);
        // Uses super.setVisibility to start hidden; updateVisibility then decides whether to show
        // it and call onShow.
        super.setVisibility(View.GONE);
    }

    public void updateVisibility() {
        if (!shouldShow()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            onShow();
        }
    }

    private void inflateLayout() {
        layoutResId = R.layout.overlaysetup_layout;
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this);
        onInflateView();
    }

    public boolean shouldShow() {
        return true;
    }

    protected void onShow() {
    }

    /**
     * TYPE_PHONE places the overlay above application windows, FLAG_NOT_TOUCH_MODAL lets touches
     * outside its bounds pass to windows behind, and TRANSLUCENT gives a pixel format with alpha.
     */
    private void createLayoutParams() {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
    }

    /**
     * Unregistering before removal stops later "stop" broadcasts from reaching closeOverlay. An
     * IllegalArgumentException from removeView, thrown when the view is not attached to the window
     * manager, is only printed.
     */
    public void removeFromWindow() {
        onDismiss();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        try {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public  boolean onTouch(View v, MotionEvent event){
        AppUtils.log(logTag,"onTouch","onTouch");

       // Returns false so the touch is not consumed when this view is used as a listener.
       return false;
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtils.logNumber(logTag,"onTouchEvent",event.getActionMasked());
        switch (overlayName){
            case "flashmessage":
        }
        return super.onTouchEvent(event);
    }

}
