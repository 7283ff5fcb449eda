/*
 * Lets the user pick an icon image from bundled asset folders and hands the chosen path back to
 * the screen named in the "parent" extra. One layout holds two modes: a RecyclerView of folder
 * names ("home") and a GridView of the icons in one folder ("icones"). showFolderList and
 * showIconGrid switch between them. A "selectgroup" local broadcast on the "SelectIconActivity"
 * action picks a folder, loads its icon names and shows the grid. A grid tap stores the icon as
 * "folder/file", routes it to the caller by parent and finishes; Back leaves the grid for the
 * folder list before it leaves the screen.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.AssetGridAdapter;
import com.velvenex.swn.link.adapter.IconsAdapter;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.ShortCut;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;

public class IconPickerActivity extends Activity {

    /**
     * Static, so these references outlive one instance; each onCreate overwrites both.
     */
    static Context appContext, activity;
    /**
     * parent decides both which folders are listed and where the picked icon goes; ref is read
     * only for the ManageHarmonyActivity and ItemTime callers, and selectedFolder is set by the
     * "selectgroup" broadcast.
     */
    String selectedFolder, parent, ref;

    private ProgressDialog progressDialog;

    RecyclerView folderList;
    LinearLayoutManager layoutManager;
    private static IconsAdapter folderAdapter;
    private static AssetGridAdapter iconAdapter;

    String filter = "Conf";
    /**
     * Positions from the folder list's "selectgroup" message index into folders, and grid
     * positions index into icons, so each list must stay in step with the adapter built from it.
     */
    ArrayList<String> folders = new ArrayList<String>();
    ArrayList<String> icons = new ArrayList<String>();

    private String logTag = "SelectIconActivity";

    /**
     * Loaded only for the SelectTaskertActivity and EditIconActivity callers, and only the grid
     * tap for those callers reads it.
     */
    WidgetIcon currentFace;

    private GridView iconGrid;
    /**
     * onKeyDown reads this to decide whether Back returns to the folder list or leaves the screen.
     */
    String viewMode = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activity = this;

        Bundle bundle = this.getIntent().getExtras();
        parent = bundle.getString("parent");

        // The layout must be set before initViews, because findViewById searches it.
        setContentView(R.layout.grid_icones);
        initViews();

        layoutManager = new LinearLayoutManager(appContext);
        // Only these two callers edit the stored current widget icon; the harmony and time-item
        // callers instead pass a "ref" naming the thing that receives the icon.
        if (parent.equals("SelectTaskertActivity") | parent.equals("EditIconActivity")) {
            currentFace = Utils.getCurrentWidgetIcon(appContext);
        } else if (parent.equals("ManageHarmonyActivity") | parent.equals("ItemTime")) {
            ref = bundle.getString("ref");
        }

        // Folders are loaded before initFolderList because the adapter takes the list when it is
        // constructed.
        loadFolders("newicons");
        initFolderList();

        // Registered here and unregistered in onDestroy, so messages are handled only while the
        // screen exists.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                new IntentFilter("SelectIconActivity"));

    }

    /**
     * Replaces folders with a new list: the category's asset subfolders minus "harmony" for every
     * caller except ManageHarmonyActivity, which gets a fixed three-folder list. For example,
     * assets [devices, harmony, weather] yield [devices, weather]; remove is a no-op when
     * "harmony" is absent.
     */
    private void loadFolders(String category) {

        folders = new ArrayList<String>();
        if (parent.equals("SelectTaskertActivity") | parent.equals("EditIconActivity") | parent.equals("ItemTime")) {
            folders = Utils.listAssets(appContext, category);
            folders.remove("harmony");
        } else if (parent.equals("ManageHarmonyActivity")) {
            folders.add("cinematography");
            folders.add("musicsound");
            folders.add("devices");
        } else {
            folders = Utils.listAssets(appContext, category);
            folders.remove("harmony");
        }
    }

    /**
     * Called with "newicons/" plus selectedFolder, so grid positions map to file names in that
     * folder.
     */
    private void loadIcons(String folder) {
        icons = Utils.listAssets(appContext, folder);
    }

    private void initFolderList() {

        folderAdapter = new IconsAdapter(this, folders, R.layout.row_iconsfolders);
        folderList.setAdapter(folderAdapter);
        layoutManager = new LinearLayoutManager(appContext);
        folderList.setLayoutManager(layoutManager);
        folderList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Rebuilds the grid adapter from the current icons before showing it, so every folder choice
     * gets a fresh grid. Setting the mode to "icones" makes Back return to the folders.
     */
    private void showIconGrid() {

        setupIconGrid();
        iconGrid.setVisibility(View.VISIBLE);
        folderList.setVisibility(View.GONE);
        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText(R.string.selecticon);

        viewMode = "icones";
    }

    /**
     * Leaves icons and selectedFolder as they are; the next "selectgroup" overwrites both.
     */
    private void showFolderList() {

        iconGrid.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);

        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText(R.string.selecticonsgroup);

        viewMode = "home";
    }

    private void setupIconGrid() {

        Utils.logMessage(logTag, "setIconesGridView folder", selectedFolder);
        // The path prefix given to the adapter is the same asset directory that loadIcons listed
        // for this folder.
        iconAdapter = new AssetGridAdapter(this, R.layout.row_grid_icons, icons, "newicons/" + selectedFolder + "/");
        iconGrid.setAdapter(iconAdapter);

        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

                // The stored path is relative to "newicons": folder "devices" and file "tv.png"
                // give "devices/tv.png".
                String icon = selectedFolder + "/" + icons.get(position);

                Utils.storeSelectedIcon(appContext, icon);
                Utils.logMessage(logTag, "iconname", icon);
                // The outer parent is qualified because the callback parameter named parent hides
                // it. Every caller gets the icon through storeSelectedIcon; callers not matched
                // here receive nothing more before finish.
                if (IconPickerActivity.this.parent.equals("SelectTaskertActivity") | IconPickerActivity.this.parent.equals("EditIconActivity")) {

                    // Only tasker or shortcut faces take the new icon; any other kind is saved
                    // unchanged.
                    if (currentFace.isTasker()) {
                        ItemTasker theTask = currentFace.getTasker();
                        theTask.setIcon(icon);
                        currentFace.setTasker(theTask);

                    } else if (currentFace.isShortcut()) {
                        ShortCut shortcut = currentFace.getShortcut();
                        shortcut.setIcon(icon);
                        currentFace.setShortcut(shortcut);
                    }

                    Utils.saveWidgetIcon(appContext, currentFace);

                } else if (IconPickerActivity.this.parent.equals("ManageHarmonyActivity")) {
                    Utils.sendMessageWithExtras("ManageHarmonyActivity", "newicone",
                            "icone", icon,
                            "ref", ref);

                } else if (IconPickerActivity.this.parent.equals("ItemTime")) {

                        Utils.setTimeItemIcon(ref,icon);


                } else if (IconPickerActivity.this.parent.equals("SetBrightnessDialog")) {
                    Utils.sendMessageWithExtra("SetBrightnessDialog", "favicon",
                            "iconname", icon);
                }
                // Every tap ends the screen, whichever caller opened it.
                finish();


            }
        });
    }


    /**
     * Caches the two views that the mode switches toggle, sets the folder-mode title and hides the
     * lineicon image.
     */
    public void initViews() {
        folderList = (RecyclerView) findViewById(R.id.recyclerView);
        iconGrid = (GridView) findViewById(R.id.gridView);

        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText(R.string.selecticonsgroup);

        ImageView image = (ImageView) findViewById(R.id.lineicon);
        image.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent eve) {
        Utils.logDebugInt(appContext, logTag, "KEYCODE", KeyCode);
        boolean consume = false;

        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (viewMode.equals("icones")) {
                    showFolderList();
                } else {
                    if (parent.equals("SelectTaskertActivity")) {
                        WidgetIcon widgetIcon = Utils.getCurrentWidgetIcon(appContext);
                        if (widgetIcon.isTasker()) {
                            // Tasker icons return to TaskerSelectActivity with their ref, shortcut
                            // icons return to SelectWidgetGroupActivity with ref and shortcut
                            // type, and ifttt icons open nothing.
                            Utils.openActivityWithExtra(appContext, TaskerSelectActivity.class, "iconref", widgetIcon.getRef());
                        } else if (widgetIcon.isIfttt()) {

                        } else if (widgetIcon.isShortcut()) {
                            Utils.openActivityWithExtras(appContext, SelectWidgetGroupActivity.class, "iconref", widgetIcon.getRef(), "type",
                                    widgetIcon.getShortcut().getType());
                        }

                    } else if (parent.equals("ManageHarmonyActivity")) {

                    }
                    finish();
                }
                // Back is consumed in both modes, so the default handler never sees it.
                consume = true;
                break;
        }

        if (!consume) {// don't consume the event if we don't know what to do with it
            consume = super.onKeyDown(KeyCode, eve);
        }
        return consume;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }

    /**
     * Dispatches on the "Message" extra. "selectgroup" needs a "position" extra holding a decimal
     * string: "2" picks the third folder. Non-numeric text makes parseInt throw
     * NumberFormatException, and an index outside folders makes get throw.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String message = intent.getStringExtra("Message");

            Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);
            switch (message) {
                case "selectgroup":
                    int position = Integer.parseInt(bundle.getString("position"));
                    selectedFolder = folders.get(position);
                    loadIcons("newicons/" + selectedFolder);

                    showIconGrid();
                    break;

                case "setAll":
                    // The progress dialog stays up until an "endwait" message arrives; the delayed
                    // task only changes filter after 1000 ms.
                    showProgress();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            filter = "All";
                        }
                    }, 1000);
                    break;
                case "endwait":
                    hideProgress();
                    break;
            }
        }
    };

    /**
     * Creates the dialog on first use and reuses it afterwards.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.pleasewait);
            progressDialog.setMessage(getString(R.string.loadingapps));
        }
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
