/*
 * Shows a grid of face entries and, on a tap, turns the chosen entry into a tasker item on a new
 * widget icon saved under the "iconref" extra, then closes. Entries come from Utils.getFaceList.
 * An entry starting with "missing" only shows a notice, and for the CustomListViewAdapter caller a
 * tap only logs. Back returns to EditIconActivity when that screen was the caller. A local
 * receiver on "SelectFaceBackgroundActivity" shows or hides a progress dialog and can dismiss the
 * confirm dialog.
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

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.FaceGridAdapter;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;

public class ShortcutPickerActivity extends Activity {

    /**
     * Static, so these survive one instance; onCreate reassigns both.
     */
    static Context appContext, activity;
    /**
     * Static and reset from the extras in each onCreate; it is the ref the new widget icon is
     * saved under.
     */
    static String iconRef;
    /**
     * The "bitmapready" message dismisses the dialog only while this is true, and then clears it.
     */
    static Boolean bitmapReady = false;
    ConfirmDialog dialogBuilder;

    ImageView lineIcon, addFaceIcon;
    FloatingActionButton fab;
    /**
     * Decides the title, what a tap does and where Back leads.
     */
    String parent;

    private ProgressDialog progressDialog;

    private String logTag = "SelectShorCutActivity";

    ThemeConfig settings = null;
    String filter = "Conf";
    ArrayList<String> faceNames = new ArrayList<String>();

    private static FaceGridAdapter faceAdapter;

    private GridView gridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        activity = this;

        settings = Utils.loadThemeConfig(appContext);
        setContentView(R.layout.grid_facestasks);

        Bundle bundle = this.getIntent().getExtras();
        // parent must be read before initViews, which compares it to choose the title; a missing
        // extra leaves it null.
        iconRef = bundle.getString("iconref");
        parent = bundle.getString("parent");

        initViews();
        faceNames = loadFaces();


        // finish only schedules the close, so the grid is still built.
        if (faceNames.size() == 0) {
            finish();
        }

        gridView = (GridView) findViewById(R.id.gridView);
        // Each cell is half the screen width, cast to int: a 1080-pixel screen gives 540.
        faceAdapter = new FaceGridAdapter(this, R.layout.row_grid_faces, faceNames, false, (int) (Utils.getScreenWidth(appContext) / 2));
        gridView.setAdapter(faceAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

                Utils.logDebug(appContext, logTag, "onItemClick", faceNames.get(position));

                String item = faceNames.get(position);

                // "missing" is 7 characters, so substring(7) strips it: "missingNight" becomes
                // "Night" before its display name is looked up.
                if (item.startsWith("missing")) {
                    String name = item.substring(7);
                    name = Utils.getTaskDisplayName(name);
                    String message = name + getString(R.string.tasknotimportedinttasker);
                    Utils.showText(appContext,message);

                } else if (!ShortcutPickerActivity.this.parent.equals("CustomListViewAdapter")) {
                    String[] separedItems = item.split(";");
                    ItemTasker itemTasker = new ItemTasker(separedItems[0], separedItems[1]);
                    WidgetIcon widgetIcon = new WidgetIcon(iconRef, itemTasker);

                    String name;

                    // "swsface" is 7 characters, so the name is the text after it: "abcswsfaceRed"
                    // gives "Red". Otherwise the name runs from index 3 to the "watchmakerface"
                    // marker: "ab_Bluewatchmakerface" gives "Blue". If neither marker is present,
                    // indexOf returns -1 and substring throws.
                    if (separedItems[1].contains("swsface")) {
                        int iconREF = separedItems[1].indexOf("swsface");
                        name = separedItems[1].substring(iconREF + 7);
                    } else {// watchmaker
                        int iconREF = separedItems[1].indexOf("watchmakerface");
                        name = separedItems[1].substring(3, iconREF);
                    }


                    Utils.logMessage(logTag, "iconname", name);

                    itemTasker.setIcon(name);
                    widgetIcon.setTasker(itemTasker);

                    Utils.logMessage(logTag, "itemTasker.getData()", itemTasker.serialize());

                    // The icon name is stored and the widget icon saved before finish, so the next
                    // screen can read both.
                    Utils.storeIconName(appContext, name);

                    Utils.saveWidgetIcon(appContext, widgetIcon);


                    finish();
                }
            }
        });

        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                new IntentFilter("SelectFaceBackgroundActivity"));
    }


    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent eve) {
        Utils.logDebugInt(appContext, logTag, "KEYCODE", KeyCode);
        boolean consume = false;

        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
                switch (parent) {
                    case "EditIconActivity":
                        Utils.openActivityWithExtras(appContext, EditIconActivity.class, "iconref", iconRef, "action", "itempanel");
                        break;
                    case "SetSmartGroupFragment":

                        break;
                }
                finish();
                consume = true;
                break;
        }

        if (!consume) {// don't consume the event if we don't know what to do with it
            consume = super.onKeyDown(KeyCode, eve);
        }
        return consume;

    }

    private ArrayList<String> loadFaces() {
        return Utils.getFaceList();

    }

    private void initViews() {

        lineIcon = (ImageView) findViewById(R.id.lineicon);
        lineIcon.setImageBitmap(Utils.getIconBitmap(appContext, "clockface"));

        // Only the CustomListViewAdapter caller gets this title; others keep the layout's title.
        if (parent.equals("CustomListViewAdapter")) {
            TextView titre = (TextView) findViewById(R.id.titre);
            titre.setText(R.string.currentfaces);
        }


        addFaceIcon = (ImageView) findViewById(R.id.addface);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only reports when no faces are missing; when some are, it does
                // nothing further here.
                ArrayList<String> missingFacesNames = Utils.getMissingFaces();

                if (missingFacesNames.size() <= 0) {
                    Utils.showToast(appContext,R.string.allfaceshavebeenadded);
                }
            }
        });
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
     * Dispatches on the "Message" extra; "refreshlist" is accepted and has no effect.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");

            Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);
            switch (message) {
                case "bitmapready":
                    if (bitmapReady) {
                        dialogBuilder.dismiss();
                        bitmapReady = false;
                    }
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
     * Built on first use and reused, titled and given a loading message.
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
