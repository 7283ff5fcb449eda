/*
 * Previews and edits the app grid layout: column count (2, 3 or 4), icon size ("0", "1" or "2"),
 * label visibility and the darkness of a black backdrop. onCreateView inflates the view and
 * bindViews wires every control; onActivityCreated then loads the LayoutSettings and panel set,
 * draws the selector icons and grid, and sets ready. Each size and column control follows one
 * path: change gridSettings, re-pad the preview with refreshGrid, save, and redraw the selectors
 * with refreshIcons so only the current choice keeps its colours. A local receiver on
 * "SetSwipeAreaFragment" logs messages and drops repeated ids.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.model.LayoutSettings;
import com.velvenex.swn.link.model.PanelSet;

public class SetAppGridFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Live preview while dragging: progress is read as a percentage of black over the backdrop, so
     * 40 gives alpha 0.4. It is skipped until ready, which also makes it ignore the setProgress
     * call refreshIcons makes during onActivityCreated.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if( ready) {
            alpha= i;
            backgroundLayout.setBackgroundColor(AppUtils.withAlpha(Color.BLACK, i / 100f));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves only when the finger lifts, so one drag writes the setting once rather than on every
     * step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if( ready) {
            alpha = seekBar.getProgress();
            gridSettings.setAlpha(alpha);
            gridSettings.save(appContext);
        }
    }

    /**
     * appContext is the hosting activity, set in onCreateView; phoneActivity is copied from
     * PhoneActivity.activeActivity at the same time.
     */
    static Context appContext;
    static Context phoneActivity;
    private View rootView;
    private ImageView column2Icon,column3Icon,column4Icon;
    private ImageView size0Icon,size1Icon,size2Icon;
    private ImageView masqueradeIcon;
    String sizeLabel = "";
    static Boolean flag = false;
    LayoutSettings gridSettings;
    private GridView gridView;
    Boolean selected = false;
    Boolean pending = false;
    /**
     * Stays false until onActivityCreated has loaded gridSettings and drawn the icons; both seek
     * bar callbacks check it.
     */
    Boolean ready = false;
    PanelSet wallpaper;
    private String tag = "SetSwipeAreaFragment";
    String lastIntentId="";
    ImageView faceImage;
    RelativeLayout backgroundLayout;
    RelativeLayout photoLayout;
    /**
     * Filled in once by the pre-draw listener; it reads 0 until the first layout pass.
     */
    int screenHeight = 0;
    SeekBar alphaSeekBar;
    Boolean enabledState = false;
    Boolean changed = false;
    SwitchButton enabledSwitch;
    /**
     * Last seek bar progress, in the bar's own units.
     */
    int alpha;
    /**
     * 55 when the watch mask overlay is enabled and 0 otherwise; refreshGrid derives the grid's
     * top padding from it.
     */
    int iconPadding;
    private CardView csizeCard;
    private Boolean visible = true;

    String swipeAreaKeys = "-1;0;1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // appContext is set before bindViews because bindViews logs and loads bitmaps through it.
        rootView = inflater.inflate(R.layout.setappgridfragment, container, false);
        appContext = getActivity();
        phoneActivity = PhoneActivity.activeActivity;
        bindViews(rootView);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Settings must be loaded before refreshIcons and refreshGrid, which both read
        // gridSettings. ready is set only after refreshIcons, so the seek bar callback does not
        // act on that programmatic progress change.
        wallpaper = AppUtils.loadPanelSet(appContext,"1");
        gridSettings = AppUtils.loadLayoutSettings(appContext);
        enabledSwitch.setChecked(gridSettings.isShowLabel());
        refreshIcons();
        ready = true;
        refreshGrid();
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SetSwipeAreaFragment"));
    }
    public void bindViews(View v) {
        AppUtils.logEvent(appContext,tag,"setLayouts","setLayouts");

        backgroundLayout = (RelativeLayout) v.findViewById(R.id.background);
        // The listener removes itself on its first call, so the height is captured once after
        // layout, and it returns true so that frame still draws.
        backgroundLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                backgroundLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                screenHeight = backgroundLayout.getMeasuredHeight();
                AppUtils.logEvent(appContext,tag,"screenheight",screenHeight);
                return true;
            }
        });
        enabledSwitch = (SwitchButton) v.findViewById(R.id.labelenabled);
        alphaSeekBar = (SeekBar) v.findViewById(R.id.alphavalue);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        enabledSwitch = (SwitchButton) v.findViewById(R.id.labelenabled);
        // A click listener reads the switch's state after the toggle. Because it is a click
        // listener, the setChecked call in onActivityCreated does not write the setting back.
        enabledSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gridSettings.setShowLabel(enabledSwitch.isChecked());
                refreshGrid();
                gridSettings.save(appContext);
            }
        });
        gridView = (GridView) v.findViewById(R.id.gridView);
        photoLayout = (RelativeLayout) v.findViewById(R.id.photo);
        faceImage = (ImageView) v.findViewById(R.id.faceimage);
        masqueradeIcon= (ImageView) v.findViewById(R.id.masquerond);
        GridView gridView = (GridView) v.findViewById(R.id.gridView);
        // With the mask on, the backdrop gets small padding and the overlay shows either the round
        // or the plain mask bitmap; with it off, padding is cleared and the overlay is removed
        // from layout.
        if(AppUtils.isMasqueradeEnabled(appContext)) {
            iconPadding = 55;
            backgroundLayout.setPadding(5, 4, 5, 4);
            masqueradeIcon.setVisibility(View.VISIBLE);
            if( AppUtils.isMasqueradeRound(appContext)) {
                masqueradeIcon.setImageBitmap(AppUtils.loadBitmap(appContext, "masquerond360"));
            } else {
                masqueradeIcon.setImageBitmap(AppUtils.loadBitmap(appContext, "masquerond"));
            }
        } else {
            backgroundLayout.setPadding(0,0,0,0);
            iconPadding = 0;
            masqueradeIcon.setVisibility(View.GONE);
        }
        ImageView lineIcon = (ImageView) v.findViewById(R.id.lineicon);
        lineIcon.setImageBitmap(AppUtils.loadBitmap(appContext, "icone"));

        csizeCard = (CardView) v.findViewById(R.id.csize0);
        size0Icon = (ImageView) v.findViewById(R.id.size0);
        // Every size and column handler keeps the same order: update the setting, re-pad the grid,
        // save, then refreshIcons to move the highlight to the new choice.
        size0Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setSize("0");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
        size1Icon = (ImageView) v.findViewById(R.id.size1);
        size1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setSize("1");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
        size2Icon = (ImageView) v.findViewById(R.id.size2);
        size2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setSize("2");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
        column2Icon = (ImageView) v.findViewById(R.id.column2);
        column2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setColumns("2");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
        column3Icon = (ImageView) v.findViewById(R.id.column3);
        column3Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setColumns("3");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
        column4Icon = (ImageView) v.findViewById(R.id.column4);
        column4Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSettings.setColumns("4");
                refreshGrid();
                gridSettings.save(appContext);
                refreshIcons();
            }
        });
    }

    public void refreshGrid() {
        if(gridSettings.isShowLabel()) {

        }
        // True exactly when iconPadding is non-zero, that is, when the mask overlay is enabled.
        boolean isMasq = (iconPadding != 0);
        // The extra top padding only applies while the watch mask is shown
        if( gridSettings.getColumnCount() == 2) {
            // Two columns use 25 px side padding and take iconPadding directly as the top, so 55
            // with the mask and 0 without.
            gridView.setPadding(25, iconPadding, 25, 0);
        } else  if( gridSettings.getColumnCount() == 3) {
            // Multiplying by 0 or 1 turns the top padding on or off: three masked columns get 55 +
            // 15 = 70, unmasked 0. The else branch, which also catches any count other than 2 or
            // 3, gives 55 + 25 = 80 or 0.
            gridView.setPadding(10, (isMasq ? 1 : 0) * (iconPadding + 15), 10, 0);
        } else {
            gridView.setPadding(0, (isMasq ? 1 : 0) * (iconPadding + 25), 0, 0);
        }

        // The column count is applied after the padding on every call, so each control change
        // re-lays the preview.
        gridView.setNumColumns(gridSettings.getColumnCount());

    }
    private void refreshIcons() {
        // A null reference while building the face preview is caught and logged, so the backdrop
        // and selector icons below are still refreshed.
        try {
            faceImage.setImageBitmap(wallpaper.getFacePreview(appContext));
        }
        catch (NullPointerException nullPointer)   {
            Log.e("setBackground", "error info", nullPointer);
        }
        // The stored alpha is a fraction here: 0.35 paints black at 35% and sets the seek bar to
        // 35; the int cast truncates, so 0.356 also gives 35.
        float alpha = gridSettings.getAlpha();
        backgroundLayout.setBackgroundColor(AppUtils.withAlpha(Color.BLACK, alpha));
        alphaSeekBar.setProgress((int) (alpha * 100));
        // Each selector bitmap is loaded fresh and tinted light grey unless it matches the current
        // setting. With 3 columns, gridapps2 and gridapps4 turn grey while gridapps3 keeps its
        // colours; a count outside 2 to 4 leaves all three grey.
        Bitmap column2Bitmap = AppUtils.loadBitmap(appContext, "gridapps2");
        if( gridSettings.getColumnCount() != 2 ) column2Bitmap = AppUtils.tintBitmap(appContext, column2Bitmap, Color.LTGRAY);
        column2Icon.setImageBitmap(column2Bitmap);

        Bitmap column3Bitmap = AppUtils.loadBitmap(appContext, "gridapps3");
        if( gridSettings.getColumnCount() != 3 ) column3Bitmap = AppUtils.tintBitmap(appContext, column3Bitmap, Color.LTGRAY);
        column3Icon.setImageBitmap(column3Bitmap);
        Bitmap column4Bitmap = AppUtils.loadBitmap(appContext, "gridapps4");
        if( gridSettings.getColumnCount() != 4 ) column4Bitmap = AppUtils.tintBitmap(appContext, column4Bitmap, Color.LTGRAY);
        column4Icon.setImageBitmap(column4Bitmap);

        Bitmap size0Bitmap = AppUtils.loadBitmap(appContext, "iconsize0");
        // Sizes are compared as strings, so a stored value other than "0", "1" or "2" greys all
        // three size icons.
        if( !gridSettings.getSize().equals("0")) size0Bitmap = AppUtils.tintBitmap(appContext, size0Bitmap, Color.LTGRAY);
        size0Icon.setImageBitmap(size0Bitmap);
        Bitmap size1Bitmap = AppUtils.loadBitmap(appContext, "iconsize1");
        if( !gridSettings.getSize().equals("1")) size1Bitmap = AppUtils.tintBitmap(appContext, size1Bitmap, Color.LTGRAY);
        size1Icon.setImageBitmap(size1Bitmap);
        Bitmap size2Bitmap = AppUtils.loadBitmap(appContext, "iconsize2");
        if( !gridSettings.getSize().equals("2")) size2Bitmap = AppUtils.tintBitmap(appContext, size2Bitmap, Color.LTGRAY);
        size2Icon.setImageBitmap(size2Bitmap);

    }
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras. Messages without an "id" are ignored, and a
            // repeated id is logged as an old intent and dropped. Each new id is stored in
            // lastIntentId so it is handled once.
            Bundle extras = intent.getExtras();
            String text = extras.getString("Message");
            AppUtils.logEvent(context, tag, "SetSwipeAreaFragment mMessageReceiver", text);
            String intId = extras.getString("id");
            if( intId != null) {
                AppUtils.logEvent(context,tag, "id",intId);
                AppUtils.logEvent(context,tag,"intentId", lastIntentId);
                if( !intId.equals(lastIntentId)) {
                    lastIntentId = intId;
                    if( text.equals("aim")) {
                    }
                }else {
                    AppUtils.logEvent(context, tag, "ref", "old intent");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logEvent(appContext, tag, "SetPieFragment", "onResume");
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logEvent(appContext,tag,"onPause","onPause");
        visible = false;
    }
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logEvent(appContext, tag, "onStop", "onStop");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logEvent(appContext,tag,"onDestroy","onDestroy");

        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }
}
