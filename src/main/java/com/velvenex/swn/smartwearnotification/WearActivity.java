/*
 * Runs a full-screen wearable screen with two swipeable pages, one holding a mute toggle and one
 * an "aloud" toggle, and drives the rest of its behaviour from local broadcasts with action
 * "WearActivity". Each broadcast carries a "Message" extra that can redraw an icon, forward data
 * to the first connected node through the Wearable MessageApi, hide or finish the screen, take or
 * drop a bright-screen wake lock, or start and stop orientation readings. The orientation readings
 * are saved as the int preference "compassvalue". onCreate must run before any broadcast arrives,
 * because it builds the sensor manager, power manager and API client that the receiver uses and
 * then registers the receiver. onDestroy undoes the registration and releases the lock.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.Node;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.velvenex.swn.link.Receivers.SendMessageService;

import java.util.List;

public class WearActivity extends FragmentActivity implements SensorEventListener {

    /**
     * Both static contexts are assigned in onCreate and keep pointing at the most recently created
     * instance; "instance" is cast to SensorEventListener when the compass listener is registered.
     */
    public static Context baseContext;

    public static Context instance;

    /**
     * Set by the page change listener to the index of the page the user last selected.
     */
    private static int currentPage;
    /**
     * Static, so one lock is shared by every instance; each "STAYON" replaces it and onDestroy
     * releases it if it is still held.
     */
    static PowerManager.WakeLock wakeLock;
    static PowerManager powerManager;

    String tag = "WearActivity";

    private String logTag = "WearActivity";

/**
 * Appended to each outgoing message as "$<count>"; it starts at zero for every new activity
 * instance.
 */
private int messageCount = 0;

    private GoogleApiClient apiClient;

    ImageView firstMuteIcon;
    ImageView secondMuteIcon;

    /**
     * Holds the node that the latest message was sent to: the first entry of the connected-node
     * list.
     */
    private Node nodeApi;

    Sensor compassSensor;
    private SensorManager sensorManager;

    int counter = 0;

    Boolean playServicesOutOfDate = false;

    static int pageCount;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    /**
     * Maps page position to its inflated view; entries are added in instantiateItem and removed in
     * destroyItem.
     */
    SparseArray<View> pageViews;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = getBaseContext();
        instance = this;
        MyApp.setActivity(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // connect() is asynchronous; sendMessage blocks on await() for the node list, so it can be
        // used only from its background task.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        apiClient.connect();

        AppUtil.logEvent(baseContext, logTag, "WearActivity", "onCreate");
        AppUtil.logDebug(logTag, "WearActivity", "WearActivity2");

        if (!Boolean.valueOf(AppUtil.isServiceRunning(baseContext, SendMessageService.class)))
            startService(new Intent(this, SendMessageService.class));

        AppUtil.logDebug(logTag, "WearActivity", "WearActivity3");
        getWindow()
                .setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.wearactivity_layout);


        pageViews = new SparseArray<View>();

        // The adapter's getCount returns this static, so it must be set before the adapter is
        // attached on the next lines.
        pageCount = 2;
        pagerAdapter = new PagesAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });


        InkPageIndicator mIndicator = (InkPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);


        AppUtil.logEvent(baseContext, logTag, "start", "LaunchServicesActivity");


        // The receiver only hears broadcasts sent through LocalBroadcastManager with exactly this
        // action string, and it stays registered until onDestroy.
        LocalBroadcastManager.getInstance(
                this).registerReceiver(messageReceiver,
                new IntentFilter("WearActivity"));


        boolean doshowpanels = false;

        doshowpanels = AppUtil.getBoolean(baseContext, "playserviceoutofdate",
                false);

        // playServicesOutOfDate is always false at this point of onCreate, so the branch depends
        // only on the stored "playserviceoutofdate" flag; the non-short-circuit & still evaluates
        // both sides.
        if (!playServicesOutOfDate & doshowpanels) {
            AppUtil.logEvent(baseContext, logTag, "playserviceoutofdate",
                    "playserviceoutofdate");

            playServicesOutOfDate = true;

        } else {

            doshowpanels = AppUtil.getBoolean(baseContext, "doshowpanels",
                    true);
            if (doshowpanels) {
                    AppUtil.logDebug(logTag, "test",
                            "test");

            } else {

                // When the panels flag reads false, it is written back as true, so the next launch
                // reads true.
                AppUtil.putBoolean(baseContext, "doshowpanels",
                        true);
            }

        }

        AppUtil.logDebug(logTag, "WearActivity",
                "WearActivity3");

        // Cleared on every creation; hideWithTransition sets it to true when the screen is sent to
        // the back.
        AppUtil.putBoolean(baseContext, "mustexit",
                false);

        AppUtil.logDebug(logTag, "WearActivity",
                "WearActivity4");


    }

    /**
     * Inflates with the base context and no parent; the adapter adds the view to the pager itself.
     * The icon is kept in a field so "updateIcone" broadcasts can redraw it later.
     */
    private View createFirstPage() {
        View view = LayoutInflater.from(baseContext).inflate(R.layout.onepage_pagerview, null,
                false);

        firstMuteIcon = (ImageView) view.findViewById(R.id.mute);

        firstMuteIcon.setImageBitmap(AppUtil.getMuteIcon(-1));


        firstMuteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles the stored mute state first, so the icon redrawn next reflects the new
                // state; the tap is confirmed with a vibration of 100.
                AppUtil.toggleMute();

                firstMuteIcon.setImageBitmap(AppUtil.getMuteIcon(-1));
                AppUtil
                        .vibrate(baseContext,100);

            }
        });

        return view;

    }

    /**
     * Uses the same layout and view id as the first page but shows the aloud icon; the field lets
     * "setAloudIcone" broadcasts redraw it.
     */
    private View createSecondPage() {

        View view = LayoutInflater.from(baseContext).inflate(R.layout.onepage_pagerview, null,
                false);

        secondMuteIcon = (ImageView) view.findViewById(R.id.mute);

        secondMuteIcon.setImageBitmap(AppUtil.getAloudIcon(-1));

        secondMuteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppUtil.toggleAloud();
                secondMuteIcon.setImageBitmap(AppUtil.getAloudIcon(-1));

                AppUtil
                        .vibrate(baseContext, 100);

            }
        });

        return view;
    }

    /**
     * Builds the two pages on demand: positions 0 and 1 map to the mute and aloud pages, and the
     * views themselves serve as the page keys.
     */
    public class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            View view = null;

            // The ViewPager asks only for positions below getCount, which is 2 here, so only the
            // two cases below are reached.
            switch (position) {
                case 0:

                    view = createFirstPage();

                    break;
                case 1:

                    view = createSecondPage();

                    break;


                default:
                    break;
            }

            ((ViewPager) collection).addView(view);
            pageViews.put(position, view);
            return view;
        }

        /**
         * Detaches the page the pager has scrolled out of range and drops it from pageViews;
         * swiping back calls instantiateItem again, which inflates a fresh view and reassigns the
         * icon field.
         */
        @Override
        public void destroyItem(View collection, int position, Object o) {
            View view = (View) o;
            ((ViewPager) collection).removeView(view);
            view = null;

            pageViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return arg0 == (View) arg1;
        }

        @Override
        public int getItemPosition(Object object) {

            // recreate all pages when data set changed
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {

            for (int i = 0; i < pageViews.size(); i++) {
                int key = pageViews.keyAt(i);
                View view = pageViews.get(key);

            }

            super.notifyDataSetChanged();
        }

    }

    /**
     * Requires createFirstPage to have run; before the first page exists, firstMuteIcon is null.
     */
    private void refreshFirstIcon() {

        firstMuteIcon.setImageBitmap(AppUtil.getMuteIcon(-1));
    }

    private void refreshSecondIcon() {

        secondMuteIcon.setImageBitmap(AppUtil.getAloudIcon(-1));

    }

    /**
     * Marks the screen as hidden and requests exit in preferences, then sends the whole task to
     * the back rather than finishing the activity.
     */
    private void hideWithTransition(){


        AppUtil.logEvent(baseContext, logTag, "exit",
                "exit");
        AppUtil.putBoolean(baseContext, "wearactivityshown",
                    false);
        AppUtil.putBoolean(baseContext, "mustexit",
                    true);
        moveTaskToBack(true);

        // The "hotzonepref" string is read as an int with "0" as its default and picks the slide
        // animation: for example "2" gives the left slide, and any value outside 0 to 3 keeps the
        // system default.
        int value = AppUtil.getStringAsInt(this,
                "hotzonepref", "0");

        switch (value) {
            case 0:

                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                break;
            case 1:
                overridePendingTransition(R.anim.down_slide_in, R.anim.down_slide_out);
                break;
            case 2:
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                break;
            case 3:
                overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
                break;
            default:
                break;
        }
    }

    /**
     * Messages are matched as exact, case-sensitive strings; a broadcast with no "Message" extra
     * only logs an event and is otherwise ignored.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");
            AppUtil
                    .logEvent(context, logTag, "BroadcastReceiver", message);


            if (message != null) {
                // The icon refresh cases are handled in this switch, separate from the if-chain
                // below; neither of their strings matches any later branch.
                switch (message) {
                    case "updateIcone":
                        refreshFirstIcon();

                        break;

                    case "setAloudIcone":
                        refreshSecondIcon();

                        break;

                }

                if (message.equals("Send")) {

                    // The "Data" extra is forwarded as is; sendMessage skips it if it equals the
                    // last message it sent.
                    String data = intent.getStringExtra("Data");

                    sendMessage(data);

                } else if (message.equals("shieldlock")) {

                } else if (message.equals("exit")) {


                    // Sends the task to the back and keeps the activity alive; "exit2" below
                    // finishes it instead.
                    hideWithTransition();

                } else if (message.equals("exit2")) {

                    finish();

                } else if (message.equals("STAYON")) {

                    // turn the screen on and keep it bright
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    wakeLock = powerManager.newWakeLock(
                            PowerManager.ACQUIRE_CAUSES_WAKEUP
                                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            "bbbb");
                    // Each "STAYON" releases any earlier held lock, then creates and acquires a new
                    // one in the field, which "STAYONOFF" or "STAYONOFFONCE" releases.
                    wakeLock.acquire();



                } else if (message.equals("STAYONOFF")) {

                    AppUtil.logEvent(context, logTag, "STAYONOFF",
                            "STAYONOFF");

                    // Releasing only when a lock is held keeps these messages harmless when
                    // "STAYON" was never received or the lock was already released.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } else if (message.equals("GPSON")) {

                    // Registers this activity for orientation events at the normal rate; each
                    // event overwrites the "compassvalue" preference until "GPSOFF" or onDestroy.
                    sensorManager.registerListener((SensorEventListener) instance, compassSensor, SensorManager.SENSOR_DELAY_NORMAL);

                } else if (message.equals("GPSOFF")) {

                    try {
                        // Unregisters this activity from every sensor it listens to, not only the
                        // compass.
                        sensorManager.unregisterListener((SensorEventListener) instance);

                    } catch ( NullPointerException e ) {
                        AppUtil.logEvent(context, logTag, "mSensorManager",
                                "error");

                    }
                } else if (message.equals("STAYONOFFONCE")) {


                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();


                    }

                    AppUtil.logEvent(context, logTag, "STAYONOFFONCE",
                            "STAYONOFFONCE");

                   // Releases the wake lock first, so once the screen is sent to the back it can
                   // turn off normally.
                   hideWithTransition();

                }

                else if (message.equals("setrecentapps")) {


                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                applicationInfo.uid, applicationInfo.packageName);
                    } catch (PackageManager.NameNotFoundException e) {

                    }


                }


                else if (message.equals("itemvibrate")) {


                    intent.getStringExtra("data");

                }

                else if (message.equals("startservices")) {


                    // Starts LaunchActivity through AppUtil using the receiver's context.
                    AppUtil.launchActivity(
                            context,
                            LaunchActivity.class);



                }

            }
        }
    };

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
        AppUtil.logEvent(baseContext, logTag, "WearActvity",
                "onResume");

        // True only between onResume and onPause; hideWithTransition also clears it when the
        // screen is sent to the back.
        AppUtil.putBoolean(baseContext, "wearactivityshown", true);

    }

    @Override
    public void onPause() {

        super.onPause();

        AppUtil.putBoolean(baseContext, "wearactivityshown", false);

        AppUtil.logEvent(baseContext, logTag, "WearActvity",
                "onPause");

    }

    @Override
    public void onStop() {

        super.onStop();



        AppUtil.logEvent(baseContext, logTag, "WearActvity",
                "onStop");


    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Matches the registration in onCreate; without it the local broadcast manager would keep
        // a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        sensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    /**
     * Runs the send on an AsyncTask, because the node lookup blocks on await() and must stay off
     * the main thread.
     */
    public void sendMessage(final String message) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return sendMessageInBackground(params);
            }

            protected Void sendMessageInBackground(Void... params) {
                // Compared with the stored "lastsentmessage", so a message identical to the
                // previous one is dropped; the stored value has no "$count" suffix.
                String oldmessage = AppUtil.getString(baseContext,
                        "lastsentmessage", "");



                if(!oldmessage.equals(message)) {
                    // For example, message "abc" with messageCount 3 is sent as "abc$3" and the
                    // counter becomes 4; the counter advances even when no node is connected.
                    String messageWithMessageCount = message + "$" + String.valueOf(messageCount);
                    messageCount++;

                    boolean wearsaving = AppUtil.isMessageSavingEnabled(baseContext);
                    if (wearsaving)
                        AppUtil.saveMessage(baseContext, message);

                    // Messages of 500 characters or more are logged as only their first 499
                    // characters; a 700-character message logs characters 0 to 498.
                    if (message.length() < 500)
                        AppUtil.logEvent(baseContext, logTag, "sendMessage",
                                message);
                    else
                        AppUtil.logEvent(baseContext, logTag, "sendMessage",
                                message.substring(0, 499));


                    // Blocks until the node query completes; with no connected node the method
                    // returns before "lastsentmessage" is stored, so the same message is not
                    // suppressed next time.
                    List<Node> nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await().getNodes();
                    if (nodes.isEmpty())
                        return null;
                    // Only the first connected node receives the message; any other nodes are
                    // ignored.
                    nodeApi = nodes.get(0);
                    Wearable.MessageApi.sendMessage(apiClient,
                            nodeApi.getId(), messageWithMessageCount, null)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageRes) {

                                }
                            });

                    // Stored after the send has been queued but without waiting for its result, so
                    // a delivery that later fails still blocks an identical repeat.
                    AppUtil.putString(baseContext, "lastsentmessage",
                            message);

                }else{
                    AppUtil.logEvent(baseContext, logTag, "sendMessage2",
                            "oldmessage");

                }

                return null;
            }
        }.execute();


    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // For the orientation sensor, values[0] is the azimuth in degrees.
        float var = sensorEvent.values[0];
        int ivar;
        // The cast truncates toward zero, so a reading of 123.9 is stored as 123.
        ivar = (int) var;
        Log.d("Compass", "Got sensor event: " + sensorEvent.values[0]);
        AppUtil.putInt(baseContext,
                "compassvalue", ivar);

    }
}
