/*
 * Hosts the phone-side settings screen: a toolbar and a navigation drawer with six entries. Each
 * entry swaps a fragment, looked up by a name string in showFragment, into one content container.
 * The name of the screen on display is kept in the static currentFragmentName. Static helpers use
 * it as the broadcast action to reach that fragment, and the back-key handler uses it to choose
 * what happens. Other components drive the activity through local broadcasts with the action
 * "PhoneActivity", handled by mMessageReceiver, to switch screens, start activities, pick files or
 * relay text to a connected wearable. On creation it also runs the changelog, the intro dialogs
 * and a one-time vibration introduction.
 */
package com.velvenex.swn.smartwearnotification;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.velvenex.swn.link.dialog.MainDialog;
import com.velvenex.swn.link.dialog.MessageDialog;
import com.velvenex.swn.link.dialog.WelcomeDialog;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.WidgetIcon;

import heinrichreimersoftware.material_drawer.DrawerView;
import heinrichreimersoftware.material_drawer.structure.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The static context fields below let static methods and other classes reach the activity. Each
 * onCreate reassigns them, so they point at the most recently created instance.
 */
public class PhoneActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static so setToolbarTitle can change the title from outside the instance. It is assigned in
     * onCreate, so any static use before that hits a null reference.
     */
    static Toolbar toolbar;
    static String logTag = "PhoneActivity";
    public static Context appContext;
    public static Context activeActivity;
    public static Context pactivity;
    public static Application application;
    /**
     * Id of the wearable node that messages go to. It is filled from the first connected node on
     * the first send and kept for the whole process, because it is static.
     */
    static String remoteNodeId;
    /**
     * Index into drawerItemTitles of the drawer entry chosen last. showFragment titles the toolbar
     * with it only when it is within the array's length.
     */
    int selectedDrawerIndex;
    /**
     * Id of the last broadcast handled; a later broadcast carrying the same id is skipped.
     */
    String lastIntentId;
    int spareCounterA;
    static int spareCounter = 0;
    static int reserveCounter = 0;
    private DrawerLayout drawerLayout;
    private String[] drawerItemTitles;
    String tagName= "PhoneActivity";
    /**
     * Built and connected in onCreate. sendMessage uses it from a background thread to find nodes
     * and send.
     */
    private GoogleApiClient apiClient;
    /**
     * Suffix appended to outgoing messages. It rises by one per message actually sent and starts
     * again at zero in each new activity instance.
     */
    private int sentCounter = 0;
    Boolean receiverRegistered = false;
    int deviceTypeIndex;
    /**
     * Copied once when the instance is constructed, so later changes to AppUtils.cloudLinked do
     * not affect the menu action until a new instance exists.
     */
    Boolean cloudLinked = AppUtils.cloudLinked;
    Boolean enabledState = true;
    Boolean visibleState = true;
    /**
     * Rewritten on every showFragment call. The back-key handler and the static broadcast helpers
     * read it.
     */
    static String currentFragmentName = "SetPieFragment";
    /**
     * Each showFragment call appends the name it ends up recording.
     */
    List<String> fragmentHistory = new ArrayList<String>();
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private static String activityTag = "PhoneActivity";
    Boolean feedbackPending = false;
    Boolean pausedState = false;
    String deviceTypeValue = "0";
    Boolean pendingSync = false;
    Boolean pendingRefresh = false;
    Boolean pendingUpdate = false;
    int retryCount = 0;
    Boolean pendingReload = false;
    int pageCount = 0;
    /**
     * Set by onIconClicked just before the "clickicon" broadcast, so the icon is available to
     * whatever handles that broadcast.
     */
    public static WidgetIcon clickedIcon;
    /**
     * Kept in a field so the dialog's own OK listener can dismiss it.
     */
    ConfirmDialog homeSetDialog;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // The static contexts are set first because every AppUtils call below takes appContext.
        PhoneActivity.appContext = getBaseContext();
        PhoneActivity.activeActivity = this;
        PhoneActivity.pactivity = this;
        PhoneActivity.application = getApplication();
        MyApp.setActivity(this);

        // permitAll lifts StrictMode's thread checks for the main thread, so disk or network calls
        // made on it are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // KITKAT_WATCH is API 20, so this block runs on API 21 and up, where
        // Window.setStatusBarColor exists. The two log events bracket the colour change.
        if (currentapiVersion > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            AppUtils.logEventInt(PhoneActivity.appContext, PhoneActivity.activityTag, "buildversion", currentapiVersion);
            Window window = getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // change the status bar color
            window.setStatusBarColor(this.getResources().getColor(R.color.braundark));
            AppUtils.logEventInt(PhoneActivity.appContext, PhoneActivity.activityTag, "buildversion2", currentapiVersion);
        }
        // Inflation is attempted up to three times when it throws OutOfMemoryError. An error on
        // the third attempt propagates out of onCreate.
        try {
            setContentView(R.layout.phone_layout);
        }
        catch (OutOfMemoryError e) {
            AppUtils.logMessage(PhoneActivity.activityTag,"setContentView", e.toString());
            try {
                setContentView(R.layout.phone_layout);
            }
            catch (OutOfMemoryError e1) {
                AppUtils.logMessage(PhoneActivity.activityTag, "setContentView", e1.toString());
                setContentView(R.layout.phone_layout);
            }
        }
        // The shorter screen side is stored only while "widthdisplay" is still 0. For example, a
        // 1080×1920 portrait screen stores 1080, and in landscape (1920×1080) the same 1080
        // results.
        if (AppUtils.getIntPref(appContext,"widthdisplay", 0)==0) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            if (height < width) width = height;
            AppUtils.putIntPref(appContext,"widthdisplay", width);
        }
        if (!AppUtils.isLaunchAllowed(appContext)) {
            finish();
        }
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // Titles are indexed directly by selectedDrawerIndex, up to index 8. The array therefore
        // needs at least nine entries, or building the drawer throws.
        drawerItemTitles = getResources().getStringArray(R.array.navigation_drawer_items_array);
        // Returns true for every toolbar menu click without acting on it.
        toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return true;
                    }
                });

        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);


        DrawerView drawerView = (DrawerView) findViewById(R.id.drawer);
        // The header logo and title both open the applications screen and leave
        // selectedDrawerIndex unchanged.
        ImageView avatarView = (ImageView) drawerView.findViewById(R.id.mdAvatarProfile);
        avatarView.setImageBitmap(AppUtils.loadBitmap(appContext, "logowithtext"));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment("ApplicationsFragment");
            }
        });
        TextView textView = (TextView) drawerView.findViewById(R.id.titre);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment("ApplicationsFragment");
            }
        });
        drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.braun));

        // Entries are added using title indexes 0, 1, 2, 4, 3, 8 in that order. Each click stores
        // its own title index in selectedDrawerIndex before calling showFragment, so the toolbar
        // shows the title of the entry that was clicked.
        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.appnotifications))
                .setTextPrimary(drawerItemTitles[0])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 0;
                        showFragment("ApplicationsFragment");
                    }
                }));
        drawerView.addDivider();

        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.contactnotifications))
                .setTextPrimary(drawerItemTitles[1])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 1;
                        showFragment("ContactsFragment");
                    }
                }));
        drawerView.addDivider();

        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.notificationsfiltered))
                .setTextPrimary(drawerItemTitles[2])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 2;
                        showFragment("CustomFiltersFragment");
                    }
                }));
        drawerView.addDivider();

        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.call))
                .setTextPrimary(drawerItemTitles[4])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 4;
                        showFragment("ContactsCallFragment");
                    }
                }));
        drawerView.addDivider();

        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.action))
                .setTextPrimary(drawerItemTitles[3])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 3;
                        showFragment("TriggersFragment");
                    }
                }));
        drawerView.addDivider();

        drawerView.addItem(new DrawerItem()
                .setImage(getResources().getDrawable(R.drawable.settings))
                .setTextPrimary(drawerItemTitles[8])
                .setOnItemClickListener(new DrawerItem.OnItemClickListener() {
                    @Override
                    public void onClick(DrawerItem drawerItem, int position) {
                        selectedDrawerIndex = 8;
                        showFragment("settings");
                    }
                }));
        drawerView.addDivider();

        // showFragment runs while selectedDrawerIndex still holds its default 0, so the first
        // screen is already titled from index 0. The assignments after it restate that state.
        showFragment("ApplicationsFragment");
        selectedDrawerIndex = 0;
        toolbar.setTitle(drawerItemTitles[selectedDrawerIndex]);
        deviceTypeIndex = 0;
        // The device type is reset to "0" on every creation, both in the field and in preferences.
        AppUtils.putStringPref(appContext, "devicetype", "0");

        // The toggle needs drawerLayout, the toolbar and the support action bar, all set up above.
        setupDrawerToggle();
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        apiClient.connect();

        // receiverRegistered starts false in each new instance, so registration happens on each
        // onCreate. onDestroy unregisters the same receiver object.
        if (!receiverRegistered) {
            AppUtils.logEvent(appContext,activityTag, "DataLayerListenerService", "registerReceiver");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(mMessageReceiver,
                    new IntentFilter("PhoneActivity"));
            receiverRegistered = true;
        }
        else  {
            AppUtils.logEvent(appContext,activityTag, "DataLayerListenerService", "already registerReceiver");
        }

        if (feedbackPending) {
            showFeedbackOverlay();
        }

        // checkVersionChange shows the changelog when the version changed. Dismissing it sends
        // "ChangeLogShown", which the receiver turns into showIntroSequence. The vibration
        // introduction activity is launched right after, without waiting for either.
        checkVersionChange();
        showVibrationIntro();
    }

    /**
     * Ties the toolbar's drawer icon to drawerLayout. The open and close overrides only call
     * super. onPostCreate and onConfigurationChanged keep the toggle's state in step.
     */
    private void setupDrawerToggle() {
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // As the drawer's listener, the toggle tracks each slide and updates the icon.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * "fragmentname" matches no case in showFragment, so this always builds a new PanelSetFragment
     * and records the name "SetPieFragment".
     */
    private void refreshFragment() {
        showFragment("fragmentname");
    }

    /**
     * Recreates the screen only when it is the one named. For example, with "ContactsFragment"
     * current, a request for "ApplicationsFragment" does nothing, while one for "ContactsFragment"
     * builds a fresh instance. A null name does nothing, since equals(null) is false.
     */
    private void refreshFragmentOfType(String name) {
        AppUtils.logEvent(appContext,PhoneActivity.activityTag, "refreshFragment name" ,name);
        AppUtils.logEvent(appContext,PhoneActivity.activityTag, "refreshFragment fragmentname" , PhoneActivity.currentFragmentName );
        if (PhoneActivity.currentFragmentName.equals(name)) showFragment(PhoneActivity.currentFragmentName);
    }

    /**
     * Maps a screen name to a new fragment instance and replaces the content container with it.
     * The name is stored before the switch so the default branch can overwrite it. Every call,
     * including one with an unknown name, appends to fragmentHistory.
     */
    private void showFragment(String name) {
        Fragment fragment=null;
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        currentFragmentName = name;
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        switch (name) {
            case "ApplicationsFragment":
                fragment = new ApplicationsFragment();
                break;
            case "ContactsFragment":
                fragment = new NotificationClickListener();
                break;
            case "ContactsCallFragment":
                fragment = new AppClickListener();
                break;
            case "TriggersFragment":
                fragment = new AppNotificationsFragment();
                break;
            case "CustomFiltersFragment":
                fragment = new CustomFiltersFragment();
                break;
            case "SetWidgetGroupsFragment":
                fragment = new WidgetGroupsFragment();
                break;
            case "SetWebPagesFragment":
                break;
            case "SetSwipeAreaFragment":
                fragment = new SwipeAreaSettingsFragment();
                break;
            case "SetAppGridFragment":
                fragment = new SetAppGridFragment();
                break;
            case "notifications":
                fragment=  OptionListFragment.newInstance("notifications");
                break;
            case "settings":
                fragment=  OptionListFragment.newInstance("settings");
                break;
            case "SetWebPageFragment":
                toolbar.setTitle(R.string.setwebview);
                break;
            case "SetSmartGroupFragment":
                fragment = new SetSmartGroupFragment();
                toolbar.setTitle(R.string.setsmartgroup);
                break;
            case "SelectSmartGroupFragment":
                fragment = new SelectSmartGroupFragment();
                toolbar.setTitle(R.string.selectsmartgroup);
                break;

            // Any unlisted name lands here. For example, "SetWidgetsFragment" shows
            // PanelSetFragment and is recorded as "SetPieFragment".
            default:
                currentFragmentName = "SetPieFragment";
                fragment = new PanelSetFragment();
        }
        fragmentHistory.add(currentFragmentName);
        // The transaction commit is asynchronous, so the new fragment is attached after this
        // method returns.
        if(fragment!=null){
            // Set the given fragment in the activity
            fragmentManager.beginTransaction().replace(R.id.fragment_content, fragment).commit();
            if (selectedDrawerIndex < drawerItemTitles.length)
                toolbar.setTitle(drawerItemTitles[selectedDrawerIndex]);
            drawerLayout.closeDrawers();
        }else{
            // Error while creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }

    }

    /**
     * Requires onCreate to have assigned the static toolbar.
     */
    public static void setToolbarTitle(int resource){
        toolbar.setTitle(resource);
    }

    /**
     * Static entry point for icon clicks. It stores the icon, then broadcasts "clickicon" using
     * the on-screen fragment's name as the action, so it reaches whichever receiver listens under
     * that name.
     */
    public static void onIconClicked(WidgetIcon widgetIcon)   {
        AppUtils.logEvent(PhoneActivity.appContext,PhoneActivity.activityTag,"clickIcon", widgetIcon.getLabel(appContext));
        PhoneActivity.clickedIcon = widgetIcon;
        AppUtils.broadcast(appContext,currentFragmentName,"Message","clickicon");
    }

    /**
     * Forwards a background file name to the on-screen fragment in the same way, as the extra
     * "filename" alongside the message "updatebackground".
     */
    public static void updateBackground(String data)   {
        AppUtils.logEvent(PhoneActivity.appContext,PhoneActivity.activityTag,"UpdateBackground", data);
        AppUtils.broadcastWithExtra(appContext,currentFragmentName,"Message", "updatebackground", "filename",data);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer icon match whether the drawer is open.
        if (drawerToggle != null) drawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * An open drawer is closed first; otherwise normal back handling runs. Nothing happens while
     * drawerToggle is null, which lasts until setupDrawerToggle runs in onCreate.
     */
    @Override
    public void onBackPressed() {
        if (drawerToggle != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawers();
            else
                super.onBackPressed();
        }
    }

    MenuItem cloudMenuItem;

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // The item is added by title only, with no id.
    cloudMenuItem = menu.add("Cloud");
    cloudMenuItem.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // With a linked cloud, the test read runs; otherwise MainDialog is shown
                    // through the framework FragmentManager of the active activity. Returning
                    // false leaves the click unconsumed, so onOptionsItemSelected also runs and
                    // shows its toast.
                    if (cloudLinked) {
                        sendTestMessage();
                    }
                    else {
                        MainDialog.newInstance().show(((android.app.Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
                    }
                    return false;
                }
            });
    MenuItemCompat.setShowAsAction(cloudMenuItem,
            MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    cloudMenuItem.setIcon(R.drawable.settingswhite);
    return true;
}

    /**
     * Reads the text at a fixed URL through AppUtils.readUrl and logs it, on the calling thread.
     */
    public static void sendTestMessage(){
        AppUtils.logEvent(appContext,PhoneActivity.activityTag,"test","test");
        String memstring = AppUtils.readUrl("http://www.devsite.example/swn.txt");
        AppUtils.logMessage(PhoneActivity.activityTag,"test",memstring);
    }

    private void stopSos(){
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logEvent(appContext,activityTag,"phoneactivity", "onStart");
    }

    @Override
    public void onResume(){
        super.onResume();
        AppUtils.logEvent(appContext,activityTag,"phoneactivity", "onResume0");
        if (cloudMenuItem!=null) stopSos();
        if (AppUtils.getBooleanPref(this, "firstlaunchdone" ,false)) {}
    }

    /**
     * Shows the "select home" dialog at most once. It needs "NonApplicationHistory" to be
     * non-empty, no launcher package recorded globally, and "isHomeSetlaunched" unset. The flag is
     * written before the dialog is shown, so a dialog closed without pressing OK does not come
     * back.
     */
    private void checkHomeSetPrompt(){
        if (!AppUtils.getStringPref(appContext,"NonApplicationHistory","").equals("")) {
            String launcher = AppUtils.getGlobalString("LauncherHomePkg","");
            AppUtils.logEvent(appContext, activityTag, "launcher", launcher);
            if (launcher.equals("") && !AppUtils.getBooleanSetting(appContext,"isHomeSetlaunched", false)){
                AppUtils.putBooleanSetting(appContext,"isHomeSetlaunched", true);
                homeSetDialog = new ConfirmDialog(activeActivity)
                        .setTitle(R.string.selecthome)
                        .setMessage(R.string.selecthometip)
                        .setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                homeSetDialog.dismiss();
                            }
                        });
                homeSetDialog.show();
            }
        }
    }




    /**
     * Every item shows a toast with its title. The "Action Button" item sends "undark" when
     * "remotedeviceisdark" is true and "dark" otherwise; the preference itself is not changed
     * here. Always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        if (item.getTitle().equals("Action Button")) {
            Boolean isdark = AppUtils.getBooleanPref(PhoneActivity.appContext,"remotedeviceisdark", false);
            if (isdark) {
                sendMessage("undark");
            }
            else {
                sendMessage("dark");
            }
        }
        return true;
    }

    private void openMp3Picker(){
        Intent intent = new Intent();
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent = Intent.createChooser(intent, "Select file");
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimetypes = {"audio/*", "video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }

        startActivityForResult(intent, 99);
    }

    /**
     * Request 99 with RESULT_OK and a URI hands the file to AppUtils and tells
     * "SelectNotifRingDialog" to update everything. The 1234 branch sits in the else, which any
     * 1234 result reaches. Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS; any other
     * code opens the engine's data installer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == RESULT_OK && data!=null){
            Uri uri = data.getData();
            if (uri != null) {
                AppUtils.logMessage(activityTag,"uri.toString()", uri.toString());
                AppUtils.handlePickedFile(uri);
                AppUtils.sendLocal(appContext, "SelectNotifRingDialog", "Message", "updateall");
            }
        }
        else {
            if (requestCode == 1234) {
                if (resultCode == 1){
                    AppUtils.logMessage(activityTag, "testTTS", "ok");
                }
                else {
                    AppUtils.logMessage(activityTag, "testTTS", "notok");
                    Intent installIntent = new Intent();
                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            }

        }
    }

    /**
     * Compares "Version" with "lastver2", the version the changelog was last shown for. On first
     * run "lastver2" defaults to "init", so the dialog appears even when "Version" is empty. For
     * example, "2.1" stored against "2.0" shows the changelog once and then stores "2.1", so it
     * stays hidden until the version changes again.
     */
    private void checkVersionChange() {
        String lastver = AppUtils.getStringPref(appContext,"lastver2","init");
        AppUtils.logEvent(appContext,activityTag,"lastver2",lastver);
        String version1 = AppUtils.getStringPref(appContext,"Version","");
        if (!version1.equals(lastver)) {
            android.app.AlertDialog logDialog = new de.cketti.library.changelog.ChangeLog(activeActivity)
                    .getLogDialog();
            // the welcome comes once the changelog is closed
            logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppUtils.sendMessage("PhoneActivity", "ChangeLogShown");
                }
            });
            logDialog.show();
            AppUtils.putStringPref(appContext,"lastver2", AppUtils.getStringPref(appContext,"Version",""));
        }
    }

    /**
     * Guarded by the global flag "VibrationIntroShown". The flag is set right after launching, so
     * it is set even if that activity is left at once.
     */
    private void showVibrationIntro() {
        if (!AppUtils.getGlobalBoolean("VibrationIntroShown", false)) {
            AppUtils.launchActivity(appContext, VibrationIntroductionActivity.class);
            AppUtils.putGlobalBoolean("VibrationIntroShown", true);
        }
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mMessageReceiver);
    }

    private void showTimePicker(){
    }

    /**
     * Reached when the receiver handles "ChangeLogShown", after the changelog dialog is dismissed.
     */
    private void onChangeLogShown(){
        showIntroSequence();
    }

    private void onUpdateIcon(){
    }

    private void onSetAloudIcon(){
    }

    /**
     * Starts the activity named by "classe". "SelectDefTouchAreaType" starts with action "init".
     * EditIconActivity gets the bundle's "iconref" with action "itempanel", or with "addwidget"
     * for "EditIconActivityaddwidget". Unlisted names start nothing, and a null classe throws on
     * the first equals.
     */
    private void onStartActivity(Context context, Bundle data, String classe){
        AppUtils.logMessage(activityTag,"startActivity classe",classe);
        if (classe.equals("SelectDefTouchAreaType")) {
            AppUtils.startActivityWithExtra(context, SelectDefTouchAreaType.class, "action","init");
        } else if (classe.equals("SetWidgetBehaviourActivityNew")) {
            data.getString("isnew");
        } else  {
            if (classe.equals("EditIconActivity"))
                AppUtils.startActivityWithExtras(context,EditIconActivity.class,"iconref",
                        data.getString("iconref"),"action","itempanel");
            else {
                if (classe.equals("EditIconActivityaddwidget"))
                    AppUtils.startActivityWithExtras(context,EditIconActivity.class,"iconref",
                            data.getString("iconref"),"action","addwidget");
            }
        }

    }

    /**
     * Steps through intro stages by the global counter "ShowIntroPhoneActivity" (default 3): 3
     * shows the welcome dialog, 2 the disclaimer, and 1 only advances. For example, at 2,
     * confirming the disclaimer makes it 1 and re-enters; case 1 lowers it to 0 and re-enters; 0
     * matches no case, so the sequence ends and stays ended on later launches.
     */
    private void showIntroSequence() {
          int show = AppUtils.getGlobalInt("ShowIntroPhoneActivity",3);
          AppUtils.logMessageInt(activityTag,"showIntro",show);
          switch (show){
              case 3:
                  showPhoneIntroDialog();
                  break;
              case 2:
                  showDisclaimerDialog();
                  break;
              case 1:
                  advanceIntro();
                  break;
          }

    }

    /**
     * Lowers the stored counter by one and re-runs the sequence. The recursion continues only
     * while the new value is 1.
     */
    private void advanceIntro(){
        AppUtils.putGlobalInt("ShowIntroPhoneActivity",(AppUtils.getGlobalInt("ShowIntroPhoneActivity",3)-1));
        showIntroSequence();
    }

    /**
     * Shown through the framework FragmentManager of the activity in activeActivity. This method
     * does not change the counter.
     */
    private void showPhoneIntroDialog() {
        WelcomeDialog.newInstance().show(((android.app.Activity)activeActivity).getFragmentManager(), "");
    }

    /**
     * The counter advances in onConfirmed; until then it stays at 2, so the disclaimer is chosen
     * again whenever the sequence runs.
     */
    private void showDisclaimerDialog() {
        MessageDialog.newInstance(new MessageDialog.MessageListener() {
                                       @Override
                                       public void onConfirmed() {
                                           advanceIntro();
                                       }
                                   },
                R.string.disclaimer, R.string.disclaimertip).show(((android.app.Activity)activeActivity).getFragmentManager(), "");
    }

    /**
     * Sends text to the wearable off the main thread. A message equal to the last one sent is
     * skipped; that value lives in the "lastsentmessage" preference, so it holds across launches.
     * Otherwise the counter is appended as "$n": for example, "dark" with counter 3 goes out as
     * path "dark$3", and the counter becomes 4.
     */
    public void sendMessage(final String message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                String oldmessage = AppUtils.getStringPref(PhoneActivity.appContext,"lastsentmessage", "");
                if (!oldmessage.equals(message)) {
                    // a running counter is appended to the message path
                    String newmessage = message+"$"+String.valueOf(sentCounter);
                    sentCounter++;
                    // Logs at most 499 characters; a 600-character message logs its first 499.
                    if (message.length()<500) AppUtils.logEvent(PhoneActivity.appContext,PhoneActivity.activityTag, "sendMessage", message);
                    else AppUtils.logEvent(PhoneActivity.appContext,PhoneActivity.activityTag, "sendMessage",  message.substring(0,499));
                    if (remoteNodeId == null) {
                        // await blocks until the node list arrives, which is why this runs in
                        // doInBackground.
                        List<Node> nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await().getNodes();
                        // With no node nothing is sent or recorded, so the message can be sent again.
                        if (nodes.isEmpty()) return null;
                        remoteNodeId = nodes.get(0).getId();
                    }
                    // The text travels as the message path, with no payload. The callback ignores
                    // the outcome, and the message is recorded as sent once the request is issued.
                    PendingResult<MessageApi.SendMessageResult> pr = Wearable.MessageApi.sendMessage(apiClient,
                            remoteNodeId, newmessage, null);
                    pr.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult result) {
                        }
                    });
                    AppUtils.putStringPref(PhoneActivity.appContext, "lastsentmessage", message);
                }
                else {
                    AppUtils.logEvent(PhoneActivity.appContext,PhoneActivity.activityTag, "sendMessage2", "oldmessage");
                }

                return null;
            }
        }.execute();
    }

    /**
     * Receives local broadcasts for the action "PhoneActivity". A broadcast with a "Message"
     * string needs an "id" and is acted on only when that id differs from the last one handled. A
     * broadcast without "Message" is dispatched on its int "action" instead.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String message = data.getString("Message");
            AppUtils.logEvent(context,PhoneActivity.activityTag,"mMessageReceiver",message);
            if (message != null) {
                String id = data.getString("id");
                if (id!=null) {
                    // an intent carrying the previous id is not handled again
                    if (!id.equals(lastIntentId)) {
                        switch (message) {
                            case "updateIcone":
                                onUpdateIcon();
                                break;
                            case "showtimepicker":
                                showTimePicker();
                                break;
                            case "ChangeLogShown":
                                onChangeLogShown();
                                break;
                            case "setAloudIcone":
                                onSetAloudIcon();
                                break;
                            case "openMp3File":
                                openMp3Picker();
                                break;
                            default:
                                // The remaining messages are tested one by one down this chain.
                                // The first equal string wins, and unknown messages do nothing.
                                if (message.equals("ishomeSet")) {
                                    checkHomeSetPrompt();
                                }
                                else {
                                    // "closeSWS" and "finish" both close the activity.
                                    if (message.equals("closeSWS")) {
                                        finish();
                                    }
                                    else  {
                                        if (message.equals("refreshfragment")) {
                                            refreshFragment();
                                        }
                                        else  {
                                            if (message.equals("refreshfragmenttype")) {
                                                String name =  data.getString("data");
                                                AppUtils.logMessage(PhoneActivity.activityTag,"refreshfragmenttype data",name);
                                                refreshFragmentOfType(name);
                                            }
                                            else  {
                                                // "goback" rebuilds the screen that is current now,
                                                // not an earlier one.
                                                if (message.equals("goback")) {
                                                        showFragment(currentFragmentName);
                                                }
                                                else  {
                                                    if (message.equals("finish")) {
                                                        finish();
                                                    }
                                                    else  {
                                                        if (message.equals("showsetwidgetgroups")) {
                                                            showFragment("SetWidgetGroupsFragment");
                                                        }
                                                        else  {
                                                            if (message.equals("editwidgetgroup")) {
                                                                String ref = data.getString("ref");
                                                                AppUtils.putStringPref(context,"lastItemPagesetref", ref);
                                                                // "SetWidgetsFragment" has no case in showFragment,
                                                                // so this shows PanelSetFragment, which edits the set
                                                                // of "lastItemPagesetref", and records the name as
                                                                // "SetPieFragment".
                                                                showFragment("SetWidgetsFragment");
                                                            } else {
                                                                // The page id is stored in "currentwebpage" before
                                                                // the screen is requested; "newwebpage" stores an
                                                                // empty id instead.
                                                                if (message.equals("editwebpage")) {
                                                                    String ref = data.getString("ref");
                                                                    AppUtils.putStringPref(context,"currentwebpage", ref);
                                                                    showFragment("SetWebPageFragment");
                                                                } else {
                                                                    if (message.equals("newwidgetgroup")) {
                                                                        String ref = data.getString("ref");
                                                                        AppUtils.putStringPref(context,"currentWidgetGroup", ref);
                                                                        // The preset's entry names a picture and a title, no
                                                                        // group: a new group is a "-1;" set with one empty panel,
                                                                        // stored before it is edited.
                                                                        PanelSet group = new PanelSet();
                                                                        group.setSinglePanel(new ItemPanel(true, group.getRef()));
                                                                        group.saveToDevice(context, true, true);
                                                                        AppUtils.putStringPref(context,"lastItemPagesetref", group.getRef());
                                                                        showFragment("SetWidgetsFragment");
                                                                    } else {
                                                                        // The group ref goes to "currentSmartGroup", which
                                                                        // onKeyDown logs when back is pressed on that
                                                                        // screen.
                                                                        if (message.equals("SetSmartGroupFragment")) {
                                                                            String ref = data.getString("ref");
                                                                            AppUtils.putStringPref(context,"currentSmartGroup", ref);
                                                                            showFragment("SetSmartGroupFragment");
                                                                        } else {
                                                                            if (message.equals("SelectSmartGroupFragment")) {
                                                                                showFragment("SelectSmartGroupFragment");
                                                                            } else {
                                                                                if (message.equals("newwebpage")) {
                                                                                    AppUtils.putStringPref(context, "currentwebpage", "");
                                                                                    showFragment("SetWebPageFragment");
                                                                                } else {
                                                                                    if (message.equals("StopSOS")) {
                                                                                        stopSos();
                                                                                    } else {
                                                                                        if (message.equals("startActivity")) {
                                                                                            String classe = data.getString("classe");
                                                                                            onStartActivity(context, data, classe);
                                                                                        } else {
                                                                                            if (message.equals("olddirmoved")) {

                                                                                            } else {
                                                                                                if (message.equals("olddirmoved")) {
                                                                                                }

                                                                                            }

                                                                                        }

                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                                break;
                        }
                    }
                    // Updated after the switch for every message carrying an id, unknown messages
                    // included.
                    lastIntentId = id;
                }
                else AppUtils.logEvent(context,PhoneActivity.activityTag,"SetPieFragment ref","old intent");
            }
            else {
                // getInt gives 0 when "action" is missing, which matches no case. Code 2 relays
                // the "info" string through sendMessage only when it is present.
                int action = data.getInt("action");
                Log.d(logTag, "onReceive: "+String.valueOf(action));
                switch (action) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        String message1 = data.getString("info");
                        Log.d(logTag, "SEND_MESSAGE: "+message1);
                        if (message1 != null) {
                            AppUtils.logEvent(context,PhoneActivity.activityTag,"SEND_MESSAGE", message1);
                            sendMessage(message1);
                        }
                        break;
                    case 4:
                        stopSos();
                        break;
                    case 8:
                        data.getString("Data");
                        break;
                    case 12:
                        pendingRefresh = true;
                        break;
                }
            }
        }
    };

    /**
     * Shows the feedback overlay until it has been closed once. The exit button hides it and sets
     * "sendfeedbackshown", after which this method does nothing.
     */
    private void showFeedbackOverlay() {
        if (!AppUtils.getBooleanSetting(appContext, "sendfeedbackshown", false)){
            final RelativeLayout feedbackLayout = (RelativeLayout) findViewById((R.id.feedback));
            feedbackLayout.setVisibility(View.VISIBLE);
            ImageView exitButton = (ImageView) findViewById(R.id.exit);
            exitButton.setImageBitmap(AppUtils.loadBitmap(appContext, "check"));
            exitButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  feedbackLayout.setVisibility(View.GONE);
                                                  sendFeedbackOverlayShown();
                                              }
                                          }
            );
        }

    }

    private void sendFeedbackOverlayShown() {
        AppUtils.putBooleanSetting(appContext, "sendfeedbackshown", true);
    }

    /**
     * Only KEYCODE_BACK is handled here. The open-drawer case returns true, and the other back
     * cases return the unchanged false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.logEventInt(appContext,activityTag,"KEYCODE",keyCode);
        boolean handled = false;
        // Every back press is consumed: an open drawer is closed; otherwise fragments that handle
        // back themselves get a "backkey" broadcast, others get a fixed target screen, and anything
        // else closes the activity.
        // Other keys go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppUtils.logEvent(appContext,activityTag,"KEYCODE_BACK fragmentname",currentFragmentName);
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                    return true;
                }
                // The "backkey" cases are the editor screens, broadcast under their own names.
                // "SetPieFragment" is also the name that showFragment's default branch records for
                // PanelSetFragment. Main screens such as "ApplicationsFragment" or "settings" fall
                // to the default and close the activity.
                switch (currentFragmentName) {
                    case "SetPieFragment":
                        AppUtils.broadcast(appContext,"SetPieFragment","Message","backkey");
                        break;
                    case "SetSwipeAreaFragment":
                        AppUtils.broadcast(appContext,"SetSwipeAreaFragment","Message","backkey");
                        break;
                    case "SetWidgetsFragment":
                        AppUtils.broadcast(appContext,"SetWidgetsFragment","Message","backkey");
                        break;
                    case "SetSmartGroupFragment":
                        AppUtils.logMessage(activityTag,"onKeyDown currentSmartGroup", AppUtils.getStringPref(appContext,"currentSmartGroup",""));
                        AppUtils.broadcast(appContext,"SetSmartGroupFragment","Message","backkey");
                        break;
                    case "SetWebPageFragment":
                        showFragment("SetWebPagesFragment");
                        break;
                    case "SetMusicPlayerFragmentOff":
                    case "SetMusicPlayerFragment":
                        showFragment("settings");
                        break;
                    default:
                        finish();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

}
