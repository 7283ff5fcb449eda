/*
 * Lets the user pick a touch-area type from a list of six location options, then acts on that pick
 * according to the "action" extra the screen was started with. Picks arrive as local broadcasts on
 * the "SelectDefTouchAreaType" action. The receiver registered in onCreate and removed in
 * onDestroy handles them. The receiver saves a fresh one-area list, appends a default app-grid
 * area, or hands the type to EditIconActivity. Both saving paths store the list under key "0" and
 * close the screen, and an "init" start shows hint dialogs first.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.velvenex.swn.link.adapter.TouchAreaAdapter;
import com.velvenex.swn.link.model.ItemAction;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class SelectDefTouchAreaType extends ListActivity {

    /**
     * Both are reassigned on every onCreate: the hint dialogs are built on activityContext, while
     * preferences, saves and the broadcast registration use appContext.
     */
    public static Context appContext;
    public static Context activityContext;
    List<ItemTouchArea> touchAreas;
    ItemTouchArea touchArea;
    ConfirmDialog hintDialog;
    Boolean useFrequentApps;
    private TouchAreaAdapter areaAdapter;
    private String logPrefix = "";
    String action;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activityContext = this;
        this.setContentView(R.layout.listview_defareas);
        Intent i = getIntent();
        // The launching intent must carry an "action" extra. "init" and "adddefgrid" select their
        // own branches in the receiver, and any other value sends the pick to the icon editor.
        action = i.getExtras().getString("action");
        setupAdapter();
        if( action.equals("init")) {
            showHotspotHint();
        }
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SelectDefTouchAreaType"));

    }
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "select" messages act; the "type" extra is kept in a field so buildDefaultArea
            // can read it afterwards.
            String text = intent.getStringExtra("Message");
            Log.d("SelectDefTouchAreaType","Got message: "+text);
            if( text.equals("select")) {
                type = intent.getStringExtra("type");
                if (action.equals("init")) {
                    // For "init" the stored list is replaced outright, so after saving it holds
                    // exactly this one new area.
                    touchAreas = new ArrayList<ItemTouchArea>();
                    touchArea = new ItemTouchArea(context, type);
                    touchAreas.add(touchArea);
                    AppUtils.saveTouchAreas(context, touchAreas, "0");
                    finish();
                } else if (action.equals("adddefgrid")) {
                    addDefaultArea();
                } else {
                    // The chosen type is passed on as "iconref" with "newitemtouch" as the
                    // editor's action, and this screen closes.
                    AppUtils.startActivityWithExtras(context, EditIconActivity.class, "iconref", type, "action", "newitemtouch");
                    finish();

                }
            }

        }
    };
    private void setupAdapter() {
        areaAdapter = new TouchAreaAdapter(this,R.layout.row_list_setarea_location, createLocationOptions());
        setListAdapter(areaAdapter);
    }
    /**
     * Six options labelled "1" to "6", handed to TouchAreaAdapter in this order.
     */
    private List<String> createLocationOptions() {
        List<String> items = new ArrayList<String>();
        items.add("1");items.add("2");items.add("3");
        items.add("4");items.add("5");items.add("6");
        return items;
    }
    private void addDefaultArea() {
        // Appends to the current touchAreas list and saves the whole list under the same key "0"
        // the init path uses.
        touchAreas.add(buildDefaultArea());
        AppUtils.saveTouchAreas(appContext, touchAreas, "0");
        finish();
    }
    private ItemTouchArea buildDefaultArea() {
        String cmp;
        // One of two fixed component strings is chosen by useFrequentApps; it becomes an
        // ItemAction, is wrapped with the selected type into a WidgetIcon that is saved by itself,
        // and that widget then backs the returned touch area.
        if( useFrequentApps) {
            cmp = "appsfrequent,1,1,1,0,0";
        } else {
            cmp = "gridapps,1,1,1,0,0";
        }
        ItemAction item = new ItemAction(appContext,cmp,"action");
        WidgetIcon w = new WidgetIcon(type, item);
        AppUtils.saveWidget(appContext,w);
        return new ItemTouchArea(appContext, w);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    private void showHotspotHint() {
        // The first hint appears only until its OK button is pressed once, which sets
        // "initareamessagedone"; from then on only the main tip is shown.
        if( !AppUtils.getBooleanPref(appContext,"initareamessagedone", Boolean.valueOf(false))) {
            hintDialog = new ConfirmDialog(activityContext)
                    .setTitle(R.string.hotspots)
                    .setMessage(R.string.hotspotstip)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing must come before showMainHotspotTip, because that method
                            // overwrites hintDialog with the next dialog.
                            hintDialog.dismiss();
                            showMainHotspotTip();
                            AppUtils.setBooleanPref(appContext,"initareamessagedone", Boolean.valueOf(true));
                        }
                    });
            hintDialog.show();
        } else {
            showMainHotspotTip();
        }
    }
    private void showMainHotspotTip() {
        hintDialog = new ConfirmDialog(activityContext)
            .setTitle(R.string.mainhotspot)
            .setMessage(R.string.mainhotspottipsfs)
            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                }
            });
        hintDialog.show();
    }
     @Override
    public void onResume() {
        super.onResume();
        AppUtils.logEvent(appContext, logPrefix, "SelectDefTouchAreaType", "onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logEvent(appContext, logPrefix, "SelectDefTouchAreaType", "onPause");

    }
    @Override
    public void onStop() {
        super.onStop();
        AppUtils.logEvent(appContext, logPrefix, "SelectDefTouchAreaType", "onStop");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }

}
