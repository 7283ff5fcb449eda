/*
 * Lets the user pick an icon for the widget link currently being edited. onCreate loads the stored
 * WidgetIcon and builds the grid from loadIcons. A tap writes the chosen icon name into the link's
 * tasker item or shortcut, saves it with Utils.updateWidgetIcon and closes the screen. The back
 * key instead reopens the earlier selection screen that matches the stored link's kind. A
 * local-broadcast receiver shows or hides a progress dialog and switches the mode field.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.ImageGridAdapter;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.io.IOException;
import java.util.ArrayList;

public class SelectIconActivity extends Activity {

    /**
     * These are static, so every instance shares them and each onCreate overwrites them;
     * appContext is the base context used for storage, logging and launches.
     */
    static Context appContext;
    static Context currentActivity;

    private static ImageGridAdapter iconAdapter;
    private GridView gridView;

    /**
     * Link being edited: loaded in onCreate, then changed and saved by the grid click handler.
     */
    WidgetIcon linkState;

    ThemeConfig dataStore = null;

    String mode = "Conf";

    ArrayList<String> icons = new ArrayList<String>();

    private ProgressDialog progressDialog;

    private String tag = "SelectTaskerIconActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getBaseContext();
        currentActivity = this;

        dataStore = Utils.loadThemeConfig(appContext);

        setContentView(R.layout.grid_icons);
        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText(R.string.selecticon);

        gridView = (GridView) findViewById(R.id.gridView);
        linkState = Utils.loadWidgetIcon(appContext);

        gridView = (GridView) findViewById(R.id.gridView);

        // loadIcons reads linkState, so it must run after linkState has been loaded.
        icons = loadIcons();

        // The "icons/" prefix matches the asset folder that loadIcons lists, while the list itself
        // holds bare file names.
        iconAdapter = new ImageGridAdapter(SelectIconActivity.this, R.layout.row_grid_icons, icons, "icons/");
        gridView.setAdapter(iconAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String icon = icons.get(position);

                // Only tasker and shortcut links receive the icon; any other kind of link is saved
                // back unchanged before the screen closes.
                if (linkState.isTasker()) {
                    ItemTasker outputLink = linkState.getTasker();
                    outputLink.setIcon(icon);
                    linkState.setTasker(outputLink);
                } else if (linkState.isShortcut()) {
                    ShortCut outputLink = linkState.getShortcut();
                    outputLink.setIcon(icon);
                    linkState.setShortcut(outputLink);
                }

                Utils.updateWidgetIcon(appContext, linkState);
                SelectIconActivity.this.finish();

            }
        });


    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Utils.logInt(appContext, tag, "KEYCODE", keyCode);
        boolean result;
        switch (keyCode) {

            //Back Event
            case 4:

                // Reads the stored link afresh and routes back by its kind, passing its ref as
                // iconref; an ifttt link launches nothing, so back simply closes this screen.
                WidgetIcon w = Utils.loadWidgetIcon(appContext);

                if(w.isTasker()){
                    Utils.launchActivity(appContext,TaskerSelectActivity.class,"iconref",w.getRef());
                }
                else if(w.isIfttt()){

                }
                else if(w.isShortcut()){
                    Utils.launchActivity(appContext,SelectWidgetGroupActivity.class,"iconref",w.getRef(),"type",w.getShortcut().getType());
                }

                SelectIconActivity.this.finish();
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private ArrayList<String> loadIcons(){
        ArrayList<String> mIcons = new ArrayList<String>();

        // A widget-group shortcut's current icon, which SelectWidgetGroupActivity sets to the
        // group's first panel name, is listed first, ahead of the bundled icons; smart groups add
        // nothing here.
        if(linkState.isShortcut()){
            ShortCut outputLink = linkState.getShortcut();
            if(outputLink.isWidgetGroup()){
                mIcons.add(outputLink.getIcon());
            }

            else if(outputLink.isSmartGroup()){

            }
        }

        // Every file in the icons asset folder is appended by name; if listing fails, the list
        // keeps only what was added above, possibly nothing.
        try {
            String[] fileList = getAssets().list("icons");
            if(fileList.length > 0) {
                for (String file : fileList) {

                    mIcons.add(file);
                }
            }
        } catch (IOException e) {

        }

        return mIcons;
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


    /**
     * Creates the dialog once and reuses it on later calls.
     */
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
            // "setAll" shows the progress dialog and sets mode to "All" one second later through a
            // Handler; "endwait" hides the dialog; "refreshlist" and any other message change
            // nothing.
            String message = intent.getStringExtra("Message");
            Log.d("BroadcastReceiver ClockSetupActivity","Got message: " + message);

            if(!message.equals("refreshlist")) {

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
    };
}
