/*
 * Runs a full-screen, keyguard-dismissing activity with a two-page ViewPager and a page indicator,
 * each page holding one mute icon. Tapping the icon on page 0 toggles the first mute and the one
 * on page 1 the second, then redraws the icon and vibrates briefly. onCreate starts
 * SendMessageService if it is not already running and resets a few stored flags. The
 * "wearactivityshown" flag is true only between onResume and onPause. Sensor readings arriving at
 * onSensorChanged are stored as an integer preference.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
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

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.velvenex.swn.link.Receivers.SendMessageService;


public class WearPagerActivity extends FragmentActivity implements SensorEventListener {
    /**
     * Set to 2 in onCreate and returned by WearPagerAdapter.getCount.
     */
    static int pageCount;
    public static Context appContext;
    public static Context instance;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Views keyed by pager position: filled in instantiateItem and cleared in destroyItem.
     */
    SparseArray<View> pageViews;
    Boolean playServicesWarned = false;
    ImageView muteIconFirst;
    ImageView muteIconSecond;
    private String tag;
    /**
     * Static, and kept current by onPageSelected.
     */
    private static int currentPage;
    private BroadcastReceiver intentReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getBaseContext();
        instance = this;

        MyApp.setCurrentActivity(this);
        Utils.log(appContext, tag, "WearActivity", "onCreate");
        Utils.log(tag, "WearActivity", "WearActivity2");


        // Checked first so an already running service is not started again.
        Boolean receiverTurnedOn = Utils.isServiceRunning(appContext, SendMessageService.class);
        if (!receiverTurnedOn)
            startService(new Intent(this, SendMessageService.class));
        Utils.log(tag, "WearActivity", "WearActivity3");
        // The window flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.wearactivity_layout);
        pageViews = new SparseArray<>();

        // Must be set before setAdapter, because the adapter reads it through getCount.
        pageCount = 2;
        pagerAdapter = new WearPagerAdapter();

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });

        InkPageIndicator indicator = (InkPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        Utils.log(appContext, tag, "start", "LaunchServicesActivity");

        // Registered on the "WearActivity" action. onDestroy makes the matching unregister call.
        intentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(intentReceiver, new IntentFilter("WearActivity"));

        Boolean playserviceoutofdate = Utils.getBoolean(appContext, "playserviceoutofdate", false);
        // playServicesWarned belongs to each activity instance, so each new instance logs once
        // more. When no warning is due, a false "doshowpanels" is reset to true, and a true one
        // only logs.
        if (!playServicesWarned & playserviceoutofdate) {
            Utils.log(appContext, tag, "playserviceoutofdate", "playserviceoutofdate");
            playServicesWarned = true;
        } else if (Utils.getBoolean(appContext, "doshowpanels", true)) {
            Utils.log(tag, "test", "test");

        } else
            Utils.putBoolean(appContext, "doshowpanels", true);
        Utils.log(tag, "WearActivity", "WearActivity3");
        // Clears "mustexit" each time the activity is created.
        Utils.putBoolean(appContext, "mustexit", false);
        Utils.log(tag, "WearActivity", "WearActivity4");


    }

    private View createFirstPage() {
        // Inflated with no parent; instantiateItem attaches it to the pager.
        View page = LayoutInflater.from(appContext).inflate(R.layout.onepage_pagerview, null, false);
        muteIconFirst = (ImageView) page.findViewById(R.id.mute);
        muteIconFirst.setImageBitmap(Utils.getMuteIcon(Color.WHITE));
        muteIconFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first so that getMuteIcon draws the new state, then vibrates for 100 ms
                // as feedback.
                Utils.toggleMute();
                muteIconFirst.setImageBitmap(Utils.getMuteIcon(Color.WHITE));
                Utils.vibrate(WearPagerActivity.appContext, 100);
            }
        });
        return page;
    }

    private View createSecondPage() {
        final View page = LayoutInflater.from(appContext).inflate(R.layout.onepage_pagerview, null, false);

        muteIconSecond = (ImageView) page.findViewById(R.id.mute);
        muteIconSecond.setImageBitmap(Utils.getSecondMuteIcon(Color.WHITE));
        muteIconSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as page 0 but for the second mute state, so the two pages never
                // share a flag.
                Utils.toggleSecondMute();
                muteIconSecond.setImageBitmap(Utils.getSecondMuteIcon(Color.WHITE));
                Utils.vibrate(WearPagerActivity.appContext, 100);
            }
        });
        return page;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.log(appContext, tag, "WearActvity", "onResume");
        // Paired with onPause, so the flag is true only while the activity is in the foreground.
        Utils.putBoolean(appContext, "wearactivityshown", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.putBoolean(appContext, "wearactivityshown", false);
        Utils.log(appContext, tag, "WearActvity", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.log(appContext, tag, "WearActvity", "onStop");
    }


    @Override
    public void onDestroy() {
        // Unregisters before calling super, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(intentReceiver);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int compassdegresint;
        float compassdegres = event.values[0];
        // The cast truncates toward zero, so 359.8 degrees is stored as 359.
        compassdegresint = (int) compassdegres;

        Log.d("Compass", "Got sensor event: " + event.values[0]);
        Utils.putInt(appContext, "compassvalue", compassdegresint);


    }

    /**
     * Builds both pages on demand and returns the view itself as the page key, which
     * isViewFromObject compares by identity.
     */
    public class WearPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View container, int position) {
            View page = null;
            // getCount returns 2, so only positions 0 and 1 are requested.
            switch (position) {
                case 0:
                    page = createFirstPage();
                    break;
                case 1:
                    page = createSecondPage();
                    break;
            }
            ((ViewPager) container).addView(page);
            pageViews.put(position, page);
            return page;
        }

        // removes the page view from the pager and forgets it
        @Override
        public void destroyItem(View container, int position, Object object) {


            View page = (View) object;


            ((ViewPager) container).removeView(page);

            // Dropping the entry keeps pageViews limited to pages currently attached.
            pageViews.remove(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate both pages
            // through createFirstPage and createSecondPage.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < pageViews.size(); i++) {
                int position = pageViews.keyAt(i);
                View page = pageViews.get(position);
            }
            super.notifyDataSetChanged();
        }


    }




    /**
     * Accuracy changes are ignored; only the value in onSensorChanged is used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
