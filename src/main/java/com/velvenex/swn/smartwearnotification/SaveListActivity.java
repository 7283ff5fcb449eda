/*
 * Lists saved panel sets, each a subdirectory of a storage path, in reverse case-insensitive name
 * order, and opens PanelSetSaveActivity for the tapped one. A star button toggles between all
 * saves and only those whose pagesetdata.txt has "starred" equal to "1", reloading the list each
 * time. Local broadcasts on "SelectSaveActivity" reload the list after a delete or close the
 * screen. An "id" extra lets a repeated message be ignored. The screen closes at once when no
 * saves exist.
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
import android.widget.AdapterView;
import android.widget.ImageView;

import com.velvenex.swn.link.adapter.PanelSetAdapter;
import com.velvenex.swn.link.model.ThemeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SaveListActivity extends ListActivity {

    ImageView lineIcon;
    ImageView starredButton;
    /**
     * activity holds this screen so callbacks can build adapters with it.
     */
    Context appContext, activity;

    private PanelSetAdapter saveAdapter;
    ThemeConfig settings = null;
    String filter = "Conf";
    Boolean starredOnly = false;
    /**
     * loadSaveNames skips any directory whose name equals this value.
     */
    String excludedName = "";

    /**
     * Holds the id of the last handled broadcast; a message carrying the same id is only logged.
     */
    String lastId = "";

    List<String> saveNames = new ArrayList<String>();

    private String logTag = "SelectSaveActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activity = this;

        settings = Utils.loadThemeConfig(appContext);
        setContentView(R.layout.listview_saves);

        initViews();

        saveNames = loadSaveNames();
        // finish only schedules the close, so onCreate still goes on to build the adapter and
        // register the receiver.
        if (saveNames.size() == 0) {
            Utils.showNotice(appContext,R.string.nosavefile);
            finish();
        }

        saveAdapter = new PanelSetAdapter(this, R.layout.row_list_saves, saveNames);
        setListAdapter(saveAdapter);


        // A long press only vibrates and logs; returning true consumes it, so no click follows.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                Utils.vibrate(appContext,AppUtils.hapticDuration);
                Utils.logDebug(appContext,logTag,"setOnItemLongClickListener","setOnItemLongClickListener");

                return true;
            }
        });

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                Utils.vibrate(appContext,AppUtils.hapticDuration);

                // position indexes saveNames, the same list the current adapter was built from;
                // both are replaced together on every reload.
                String fileRef = saveNames.get(position);

                Utils.openActivityWithExtra(appContext, PanelSetSaveActivity.class,"fileref",fileRef);

            }
        });

        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                new IntentFilter("SelectSaveActivity"));
    }

    /**
     * A directory qualifies when its name differs from excludedName and it contains
     * pagesetdata.txt; in starred mode its "starred" value must also be "1". Plain files are
     * ignored, and a null listing gives an empty result.
     */
    private ArrayList<String> loadSaveNames() {

        String goup = getString(R.string.panelsetsavespath);

        ArrayList<String> files = new ArrayList<String>();

        File dir = Utils.getStorageDir(appContext, goup);
        File file[] = dir.listFiles();

        if (file != null) {
            for (File finalFile : file) {
                if (finalFile != null) {
                    if (finalFile.isDirectory()) {
                        String name = finalFile.getAbsolutePath();
                        // Keeps the last path segment, so ".../setone" gives "setone".
                        String filename = name.substring(name.lastIndexOf("/") + 1);
                        // dataPath is the resource path joined directly to the name, so the
                        // resource string is expected to end with a separator.
                        String dataPath = goup + filename + "/";

                        if (!filename.equals(excludedName) & Utils.fileExists(appContext,dataPath,"pagesetdata.txt")) {


                            if (!starredOnly) {
                                files.add(filename);
                            } else {
                                // The data file is read only in starred mode, so listing all saves
                                // opens no files.
                                Boolean starred = (Utils.getValue(Utils.readFile(this,dataPath,"pagesetdata.txt"),"starred")).equals("1");
                                if (starred) {
                                    files.add(filename);
                                }
                            }
                        }

                    }
                }
            }
        }

        // Swapping the arguments reverses the order: ["a", "B", "c"] sorts to ["c", "B", "a"].
        Collections.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return reverseCompare((String) o1, (String) o2);
            }

            public int reverseCompare(String s1, String s2) {
                return s2.compareToIgnoreCase(s1);
            }
        });

        return files;
    }

    private void initViews() {

        lineIcon = (ImageView) findViewById(R.id.lineicon);
        lineIcon.setImageBitmap(Utils.getIconBitmap(appContext, "openfile"));

        starredButton = (ImageView) findViewById(R.id.starred);
        starredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the filter, swaps the star image and rebuilds the list from
                // storage.
                starredOnly = !starredOnly;
                updateStarIcon();
                refreshList();
            }
        });

        updateStarIcon();
    }

    /**
     * "starred" while filtering and "halfstarred" while showing everything.
     */
    private void updateStarIcon() {

        String starName;
        if (starredOnly) {
            starName = "starred";
        } else {
            starName = "halfstarred";
        }

        starredButton.setImageBitmap(Utils.getIconBitmap(appContext, starName));
    }

    /**
     * A new adapter is built because loadSaveNames returns a new list rather than filling the old
     * one.
     */
    private void refreshList() {

        saveNames = loadSaveNames();

        saveAdapter = new PanelSetAdapter(activity, R.layout.row_list_saves, saveNames);
        setListAdapter(saveAdapter);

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
     * Reads the "Message" and "id" extras; id must be present, because equals is called on it.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("Message");

            Log.d("BroadcastReceiver SelectSaveActivity", "Got message: " + message);

            String id = intent.getStringExtra("id");

            if (!id.equals(lastId)) {
                switch (message) {
                    case "delete":
                        // Reloads after a delete and closes the screen once the last save is gone.
                        saveNames = loadSaveNames();
                        if (saveNames.size() == 0) {
                            finish();
                        } else {

                            saveAdapter = new PanelSetAdapter(activity, R.layout.row_list_saves, saveNames);
                            setListAdapter(saveAdapter);
                        }
                        break;
                    case "exit":
                        finish();
                        break;

                }

                lastId = id;
            } else {
                Utils.logDebug(context,logTag,"SelectSaveActivity","old intent");
            }
        }
    };


}
