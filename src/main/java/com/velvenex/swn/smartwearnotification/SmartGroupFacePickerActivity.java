/*
 * Lets the user tick several faces not yet in the smart group and passes them back. On confirm,
 * the ticked entries go into MyApp.pendingSoundNames and SetSmartGroupFragment gets a "selection"
 * message. loadFaces removes entries matching an existing context-menu task and closes the screen
 * when none remain. Entries fill a two-column RecyclerView whose adapter keeps the checked flags.
 * Broadcasts on "MakeWatchMakerTaskActivity" can open an import dialog for one face or show and
 * hide a progress dialog.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.FaceTasksGridAdapter;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class SmartGroupFacePickerActivity extends Activity {

    ImageView lineIcon, addFaceIcon;
    FloatingActionButton fab;
    RecyclerView recyclerView;

    FaceTasksGridAdapter faceAdapter;
    GridLayoutManager layoutManager;
    ConfirmDialog dialogBuilder;
    private ProgressDialog progressDialog;


    /**
     * Static, so these survive one instance; onCreate reassigns both.
     */
    static Context appContext, activity;
    static Boolean reloadPending = false;

    ThemeConfig settings = null;
    String filter = "Conf";
    ArrayList<String> faceNames = new ArrayList<String>();
    /**
     * Taken from MyApp.contextMenuItems; each element must hold a tasker, because loadFaces calls
     * getTasker().getTask() on it.
     */
    List<WidgetIcon> existingFaces = new ArrayList<WidgetIcon>();

    private String logTag = "SelectFacesforSmartGroupActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activity = this;

        settings = Utils.loadThemeConfig(appContext);
        setContentView(R.layout.grid_faces);

        // Two columns, matching the half-screen cell width passed to the adapter.
        layoutManager = new GridLayoutManager(appContext, 2);

        initViews();
        // Filtering runs before the adapter is built, so the adapter and faceNames hold the same
        // entries in the same order.
        loadFaces();

        Utils.logMessageInt(logTag, "gridArray.size()", faceNames.size());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        faceAdapter = new FaceTasksGridAdapter(appContext, faceNames, R.layout.row_grid_faces, (int) (Utils.getScreenWidth(appContext) / 2));
        recyclerView.setAdapter(faceAdapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                new IntentFilter("MakeWatchMakerTaskActivity"));
    }

    /**
     * Replaces faceNames with the full list, removes entries already in use, and closes the screen
     * when nothing is left.
     */
    private void loadFaces() {

        existingFaces = MyApp.contextMenuItems;

        faceNames = Utils.getFaceList();

        // drop the faces that are already in use
        for (int i = faceNames.size() - 1; i >= 0; i--) {
            Boolean exclude = false;

            for (WidgetIcon widgetIcon : existingFaces) {
                // This is a substring test: an existing task "Sun" excludes any entry whose text
                // contains "Sun", such as "Sunset;x".
                if (faceNames.get(i).contains(widgetIcon.getTasker().getTask())) {
                    exclude = true;
                }
            }


            if (exclude) {
                faceNames.remove(i);
            }
        }

        // Both branches close the screen. The fragment is told "selectionempty" only when no faces
        // are missing, and onCreate still runs to its end because finish only schedules the close.
        if (faceNames.size() == 0) {
            if (Utils.getMissingFaces().size() > 0) {
                finish();
            } else {
                Utils.sendMessage("SetSmartGroupFragment", "selectionempty");
                finish();
            }
        }


    }


    private void initViews() {

        TextView titre = (TextView) findViewById(R.id.titre);
        titre.setText(R.string.selectfacestoadd);

        lineIcon = (ImageView) findViewById(R.id.lineicon);
        lineIcon.setImageBitmap(Utils.getIconBitmap(appContext, "clockface"));

        addFaceIcon = (ImageView) findViewById(R.id.addface);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flags line up by position with faceNames, since the adapter was built from
                // that list.
                boolean[] checkedFlags = faceAdapter.getChecked();
                Boolean empty = true;
                for (int i = 0; i < checkedFlags.length; i++) {
                    if (checkedFlags[i]) {
                        empty = false;
                    }
                }

                if (!empty) {
                    new ItemPanel();
                    ArrayList<String> selectedItems = new ArrayList<String>();

                    for (int i = 0; i < checkedFlags.length; i++) {
                        if (checkedFlags[i]) {
                            selectedItems.add(faceNames.get(i));
                        }
                    }

                    // The selection is shared through a static MyApp field; the fragment receives
                    // only the "selection" message.
                    MyApp.pendingSoundNames = selectedItems;
                    Utils.sendMessage("SetSmartGroupFragment", "selection");
                    finish();


                } else {
                    Utils.showToast(appContext,R.string.noitemselected);
                }


            }
        });

    }


    /**
     * Drops the last 4 characters of the entry, so "Night1234" becomes "Night"; entries shorter
     * than 4 characters make substring throw. The trimmed name and its display name prepare an
     * import, and a dialog then explains the next step.
     */
    private void selectFace(int position) {

        String name = faceNames.get(position);
        name = name.substring(0, name.length() - 4);

        Utils.logMessage(logTag, "seticons name", faceNames.get(position));
        String displayName;
        displayName = Utils.getTaskDisplayName(name);
        Utils.logMessage(logTag, "seticons thename", displayName);
        Utils.prepareTaskImport(appContext, displayName, name);

        String message = "";
        message += message != "" ? "\n" : "";

        message +=  displayName;
        showImportDialog(message);
    }

    /**
     * Wraps the message in two tip strings. OK launches another app by package name, dismisses the
     * dialog and closes this screen.
     */
    private void showImportDialog(String message) {

        message = getString(R.string.importtasktip1) + "\n\n" + message + getString(R.string.importtasktip2);
        dialogBuilder = new ConfirmDialog(activity)
                .setTitle(R.string.importtask)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.launchApp(appContext, "net.dinglisch.android.taskerm");
                        dialogBuilder.dismiss();
                        finish();

                    }
                });
        dialogBuilder.show();
    }

    private void applySelection() {

        for (String name : MyApp.pendingSoundNames) {
        }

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
     * "select" needs a "position" extra holding a decimal string; non-numeric text makes parseInt
     * throw NumberFormatException.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");

            Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);
            switch (message) {
                case "selection":
                    applySelection();
                    break;
                case "select":
                    int position = Integer.parseInt(intent.getStringExtra("position"));
                    selectFace(position);
                    break;
                case "refreshlist":
                    break;
                case "setAll":
                    // The dialog stays until "endwait"; the delayed task only sets filter after
                    // 1000 ms.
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
     * Created on first use with a title only, then reused.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.pleasewait);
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
