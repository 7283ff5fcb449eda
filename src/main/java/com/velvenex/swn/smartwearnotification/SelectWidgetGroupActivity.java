/*
 * Lists the targets a widget-icon shortcut can point to and stores the chosen one. The launching
 * intent supplies the icon ref and a type of widgetgroup, smartgroup or webpage, which onCreate
 * keeps in static fields. It then sets up the header, loads the matching refs through Utils and
 * shows them in a preview grid. A tap turns the chosen ref into a ShortCut, saves it as the
 * WidgetIcon for the icon ref and hands over to SelectIconActivity. A local broadcast receiver,
 * registered at the end of onCreate and removed in onDestroy, drives the progress and alert
 * dialogs.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.PreviewAdapter;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class SelectWidgetGroupActivity extends Activity {

    /**
     * Static fields, shared across instances and overwritten on each onCreate; type decides what
     * loadItems lists, how the header looks and how a tap becomes a ShortCut.
     */
    static Context appContext;
    static Context currentActivity;
    static String iconRef;
    static String type;
    static String parentGroupRef;

    ImageView iconView;

    private static PreviewAdapter gridAdapter;
    private GridView gridView;
    private ProgressDialog progressDialog;
    /**
     * Holds whichever empty-list dialog was shown last; the receiver's bitmapready branch
     * dismisses it.
     */
    ConfirmDialog alertDialog;

    List<String> items = new ArrayList<String>();

    /**
     * Static flag the receiver checks before dismissing alertDialog; it is reset to false after
     * each dismissal.
     */
    static Boolean bitmapReady = false;


    ThemeConfig dataStore = null;

    String mode = "Conf";

    ArrayList<String> groups = new ArrayList<String>();

    private String tag = "SelectWidgetGroupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getBaseContext();
        currentActivity = this;

        dataStore = Utils.loadThemeConfig(appContext);

        setContentView(R.layout.grid_facestasks);

        //Parameters

        Bundle extras = getIntent().getExtras();
        iconRef = extras.getString("iconref");
        type = extras.getString("type");

        // Ref of the current parent group, read from preferences with "" as the default; loadItems
        // leaves it out of the group lists.
        parentGroupRef = Utils.getStringPref(appContext, "parentgroupref", "");

        Utils.logString(appContext, tag, "type", type);

        setupHeader();

        // Runs before the grid is set up because the adapter needs the filled items list; an empty
        // result opens a dialog while onCreate is still running.
        loadItems();

        gridView = (GridView) findViewById(R.id.gridView);

        gridAdapter = new PreviewAdapter(SelectWidgetGroupActivity.this, R.layout.row_grid_backgrounds, items, type);
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                String textureRef = items.get(position);

                ShortCut outputLink = null;

                // For "smartgroup" the chosen ref is linked directly.
                if (type.equals("webpage")) {
                    // A webpage pick reuses the stored shortcut for that ref as it is.
                    outputLink = Utils.loadShortcut(appContext, textureRef);
                } else if (type.equals("widgetgroup")) {

                    // For a widget group a new shortcut is built from the loaded panel set's ref,
                    // with its first panel name as the icon, which SelectIconActivity then lists
                    // as the first choice.
                    PanelSet set = Utils.loadPanelSet(appContext,textureRef,true);
                    String groupRef = set.getRef();

                    outputLink = new ShortCut(groupRef, "widgetgroup");
                    outputLink.setIcon(set.getFirstPanelName());

                } else if (type.equals("smartgroup")) {
                    outputLink = new ShortCut(textureRef, "smartgroup");
                }

                // With an unrecognised type outputLink stays null and is still stored. The link is
                // stored before SelectIconActivity opens because that screen reads it back from
                // storage in its onCreate.
                WidgetIcon linkState  = new WidgetIcon(iconRef,outputLink);

                Utils.setWidgetIcon(appContext, linkState);
                Utils.openActivity(appContext, SelectIconActivity.class);
                SelectWidgetGroupActivity.this.finish();

            }
        });

        // Listens for local broadcasts with the action "SelectWidgetGroupActivity"; the matching
        // unregister is in onDestroy.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SelectWidgetGroupActivity"));

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.logInt(appContext, tag, "KEYCODE", keyCode);
        boolean result;
        switch (keyCode) {

            //Back Event
            case 4:

                // Back returns to EditIconActivity for the same icon ref with action "itempanel",
                // not to whatever launched this screen.
                Utils.launchActivity(appContext, EditIconActivity.class, "iconref", iconRef, "action", "itempanel");
                SelectWidgetGroupActivity.this.finish();
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void loadItems() {

        // Only these three types are handled; any other type leaves items as the empty initial
        // list and shows no dialog.
        if (type.equals("widgetgroup")) {
            items = Utils.listRefs(appContext,"widgetgroup");

            int index = 0;
            int groupIndex = -1;

            // Finds the parent group's position; if the ref appears more than once, only the last
            // index is kept and only that entry is removed. Example: refs [a, p, b] with parent p
            // give groupIndex 1 and leave [a, b].
            for(String ref : items){
                if(ref.equals(parentGroupRef)){
                    groupIndex = index;
                }
                index ++;
            }

            if(groupIndex > -1) {
                // groupIndex is an int, so this removes by position, not by value.
                items.remove(groupIndex);
            }

            // Checked after the removal, so a list that held only the parent group also counts as
            // empty.
            if(items.size() == 0){
                showNoWidgetGroupDialog();
            }
        }

        else if (type.equals("smartgroup")) {
            items = Utils.listRefs(appContext,"smartgroup");

            int index = 0;
            int groupIndex = -1;

            for(String ref : items){
                if(ref.equals(parentGroupRef)){
                    groupIndex = index;
                }
                index ++;
            }

            if(groupIndex > -1) {
                items.remove(groupIndex);
            }

            if(items.size() == 0){
                // Smart groups reuse the widget-group empty dialog.
                showNoWidgetGroupDialog();
            }
        }

        else if (type.equals("webpage")) {
            items = Utils.listWebpages(appContext);

            if(items.size() == 0){
                showNoWebpageDialog();
            }
        }
    }

    private void setupHeader(){
        iconView = (ImageView) findViewById(R.id.lineicon);
        // Smartgroup gets neither a header icon nor a title here, so the layout's defaults stay.
        if (type.equals("widgetgroup")) {
            iconView.setImageBitmap(Utils.loadBitmap(appContext, "roundlayout"));
        }else if (type.equals("webpage")) {
            iconView.setImageBitmap(Utils.loadBitmap(appContext, "webpage"));
        }

        TextView titre = (TextView) findViewById(R.id.titre);

        if (type.equals("widgetgroup")) {
            titre.setText(R.string.selectwidgetgroup);
        }else if (type.equals("webpage")) {
            titre.setText(R.string.selectwebpage);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }


    public void showProgress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.pleasewait);
            progressDialog.setMessage(getString(R.string.loadingapps));
        }

        progressDialog.show();

    }

    public void hideProgress(){

        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");
            Log.d("BroadcastReceiver ClockSetupActivity",
                    "Got message: " + message);

            // "bitmapready" dismisses alertDialog only while bitmapReady is set; other messages
            // get the same setAll/endwait handling as in SelectIconActivity, and "refreshlist" is
            // ignored.
            if (message.equals("bitmapready")) {
                if (bitmapReady) {
                    alertDialog.dismiss();
                    bitmapReady = false;
                }

            } else {

                if (!message.equals("refreshlist")) {

                    if (message.equals("setAll")) {

                        showProgress();

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mode = "All";
                            }
                        }, 1000);

                    } else if (message.equals("endwait")) {
                        hideProgress();
                    }
                }
            }
        }
    };

    public void showNoWidgetGroupDialog(){

        alertDialog = new ConfirmDialog(currentActivity)
                .setTitle(R.string.nowidgetgroup)
                .setMessage(R.string.nowidgetgrouptip)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing to pick, the OK button closes the screen and then dismisses
                        // the dialog.
                        SelectWidgetGroupActivity.this.finish();
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();

    }

    public void showNoWebpageDialog(){

        // Same flow as showNoWidgetGroupDialog, with the webpage title and message.
        alertDialog = new ConfirmDialog(currentActivity)
                .setTitle(R.string.nowebpage)
                .setMessage(R.string.nowebpagetip)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectWidgetGroupActivity.this.finish();
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();

    }


}
