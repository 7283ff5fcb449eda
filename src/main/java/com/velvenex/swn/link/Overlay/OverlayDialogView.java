/*
 * Shows a full-screen dialog overlay whose content depends on the PairList's "dialogtype" value:
 * "noicondialog" shows plain text, and "lefticon" shows an icon next to HTML-rendered text. Any
 * other value leaves the root empty. Construction inflates, adds to the window and shows the view,
 * as OverlayActivityView does, and it listens on that class's "OverlayActivityView" action, so one
 * "stop" broadcast closes both. A touch on the view, a tap on the no-icon text, or "stop" each
 * lead to dismiss, which unregisters the receiver and removes the window.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenex.swn.link.model.PairList;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

public class OverlayDialogView extends  RelativeLayout implements View.OnTouchListener {
    protected WindowManager.LayoutParams layoutParams;
    private int layoutResId;
    Context context;
    RelativeLayout rootView;
    private String logTag="OverlayDialogView";
    PairList config;
    float size;
    String dialogType;
    LockScreenOverlayService2 owner;

    public OverlayDialogView(Context con, LockScreenOverlayService2 _owner,PairList sbox){
        super(con);
        context=con;
        owner = _owner;
        dialogType = sbox.getValue("dialogtype");
        config = sbox;

        AppUtils.log(logTag,"OverlayDialogView sbox",sbox.toJson());
        initialize();
        LocalBroadcastManager.getInstance(con).registerReceiver(messageReceiver, new IntentFilter("OverlayActivityView"));
    }

    protected  void onInflateView() {
        AppUtils.log(logTag,"onInflateView dialogtype",dialogType);

        // The service instance replaces the constructor's context, and the screen-size lookup
        // below uses it.
        context = LockScreenOverlayService2.instance;

        rootView = (RelativeLayout) findViewById(R.id.root);
        size = AppUtils.getScreenSize(context);

        // The root becomes a square whose side is the reported screen size, the same sizing
        // OverlayActivityView uses.
        rootView.getLayoutParams().width = (int)size;
        rootView.getLayoutParams().height = (int)size;

        switch(dialogType){
            case "noicondialog":
                inflateNoIconDialog();
                break;
            case "lefticon":
                inflateLeftIconDialog();
                break;
        }

    }

    public void inflateNoIconDialog(){
        AppUtils.log(logTag,"setNoIconDialog",config.getValue("text"));
        // With a null parent the inflated root's layout_ attributes are dropped, and addView gives
        // it rootView's default layout parameters instead.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(MyApp.appContext).inflate(R.layout.overlaydialog_noicondialog,null,false);
        rootView.addView(view);
        RelativeLayout  dialog = (RelativeLayout) rootView.findViewById(R.id.helpr);
        TextView t = (TextView) rootView.findViewById(R.id.helptext);
        AppUtils.getString(R.string.swipetosetbrightness);
        // The "text" value is shown as given, without the HTML parsing the left-icon dialog
        // applies.
        t.setText(config.getValue("text"));
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void inflateLeftIconDialog(){
        AppUtils.log(logTag,"setNoIconDialog",config.getValue("text"));
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(MyApp.appContext).inflate(R.layout.overlaydialog_lefticon,null,false);

        rootView.addView(view);
        RelativeLayout  dialog = (RelativeLayout) rootView.findViewById(R.id.helpr);

        ImageView i = (ImageView) rootView.findViewById(R.id.helpimage);

        // The "icon" value is turned into a bitmap drawn in black by AppUtils.
        Bitmap b = AppUtils.createIconBitmap(config.getValue("icon"),Color.BLACK);
        i.setImageBitmap(b);
        TextView t = (TextView) rootView.findViewById(R.id.helptext);


        AppUtils.getString(R.string.swipetosetbrightness);
        // Html.fromHtml renders markup contained in the "text" value.
        t.setText(Html.fromHtml(config.getValue("text")));

    }

    /**
     * Reached from a touch, a tap on the no-icon text or a "stop" broadcast; removeFromWindow
     * absorbs the exception removeView throws if the view is already gone.
     */
    public void dismiss(){
        // The receiver is unregistered here, so a later "stop" no longer reaches this view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        removeFromWindow();

    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("Message");
            // "stop" arrives on the action shared with OverlayActivityView, so both overlay kinds
            // close together.
            if (message.equals("stop")){
                dismiss();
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

    private void createLayoutParams() {
            // Same window settings as OverlayActivityView: full screen, above application windows,
            // outside touches passed through, translucent.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
    }

    /**
     * Unlike OverlayActivityView.removeFromWindow, this does not unregister the receiver; dismiss
     * does that before calling it.
     */
    public void removeFromWindow() {
        try {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public  boolean onTouch(View v, MotionEvent event){
        AppUtils.log(logTag,"onTouch","onTouch");

       return false;
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtils.logNumber(logTag,"onTouchEvent",event.getActionMasked());
        // Any touch event reaching this view, including the first down event, dismisses the dialog
        // before the default handling runs.
        dismiss();
        return super.onTouchEvent(event);
    }

}
