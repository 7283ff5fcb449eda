/*
 * Keeps the user on a first-run screen until the wearable side reports in. The activity marks
 * itself as running, then either keeps asking the watch to start every five seconds or, if the
 * watch has already finished its first run, completes at once. Local broadcasts on the FirstLaunch
 * action drive its progress: init only updates the text, while update or wearinstalled record the
 * watch's first run and close the screen.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class FirstLaunch extends Activity {
	Context appContext, activityContext;
	TextView statusText, text4;
	Boolean initialized = false;
	Boolean checked = false;
	String latestData;
	private String logTag = "FirstLaunch";
	/**
	 * Delivered through LocalBroadcastManager on the main thread, so it can update the text views
	 * directly.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive( Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String re = extras.getString( "Message");
			AppUtils.log( context, logTag, "FirstLaunch", re);

			// The service sends init when /start arrives before setup is done. It changes the text
			// but does not finish the screen.
			if( re.equals( "init")) {
				AppUtils.putPrefBoolean( context, "firstwearrundone", true);
				initialized = true;
				statusText.setText( R.string.duringinstallsend);
				text4.setText( "");
				latestData = AppUtils.getLatestData();
			} else if( re.equals( "update")) {
				AppUtils.putPrefBoolean( context, "firstwearrundone", true);
				checkAppReady();
			} else if( re.equals( "list")) {
				String receivedList = extras.getString( "size");
				latestData = AppUtils.getLatestData();
			} else if( re.equals( "wearinstalled")) {
				AppUtils.putPrefBoolean( context, "firstwearrundone", true);
				checkAppReady();
			}
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		appContext = getBaseContext();
		activityContext = this;

		setContentView( R.layout.firstlaunch);
		initViews();

		// The flag is spelled firslaunchrunning and is cleared again in onDestroy.
		AppUtils.putPrefBoolean( appContext, "firslaunchrunning", true);
		
		AppUtils.logMessage( logTag, "firstlaunch", "firstlaunch");
		AppUtils.logBoolean( logTag, "H.rb(\"firstwearrundone\",false)",
				AppUtils.getBoolean( "firstwearrundone", false));
		
		// If the watch has already reported its first run, the screen completes immediately.
		if( !AppUtils.getBoolean( "firstwearrundone", false))
			trytostartwear();
		else
			checkAppReady();
		
		// The receiver is registered after this branch, so even when checkAppReady has already
		// finished the activity, the receiver stays registered until onDestroy removes it.
		LocalBroadcastManager mMessageReceiver = LocalBroadcastManager.getInstance( appContext);
		mMessageReceiver.registerReceiver( statusReceiver, new IntentFilter( "FirstLaunch"));
	}

	int retryCount = 0;

	// Asks the wearable to start every 5 seconds until it reports the first run as done
	private void trytostartwear() {
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			public void run() {
				// The loop stops only once firstwearrundone is true. Each pass posts the next one,
				// and retryCount counts the attempts.
				if( !AppUtils.readPrefBoolean( appContext, "firstwearrundone", false)) {
					AppUtils.log( appContext, logTag, "trytostartwear", "trytostartwear");
					String message = "StartWear";
					AppUtils.sendToWear( appContext, message);
					retryCount++;
					trytostartwear();
				}
			}
		}, 5000);
	}

	private void initViews() {
		ImageView image = (ImageView) findViewById( R.id.imageView1);
		Bitmap bitmap2 = AppUtils.loadBitmap( appContext, "logowithtext");
		image.setImageBitmap( bitmap2);
		statusText = (TextView) findViewById( R.id.texttip);
		text4 = (TextView) findViewById( R.id.texttip2);
		text4.setText( R.string.duringinstall);
	}

	private void checkAppReady() {
		AppUtils.logMessage( logTag, "isAppReady()", "isAppReady()");
		// Setting firstlaunchdone stops the service from broadcasting init on later /start
		// messages.
		AppUtils.putPrefBoolean( appContext, "firstlaunchdone", true);
		finish();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {

		AppUtils.logInt( appContext, logTag, "KEYCODE", keyCode);
		boolean result = true;
		switch( keyCode) {
			// Back is consumed, so the user cannot leave this screen with it.
			case KeyEvent.KEYCODE_BACK:

				AppUtils.log( appContext, logTag, "KEYCODE_BACK", "KEYCODE_BACK");
				result = true;
				break;

			default:
				result = super.onKeyDown( keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared whether or not the first launch completed.
		AppUtils.putPrefBoolean( appContext, "firslaunchrunning", false);
		LocalBroadcastManager.getInstance( getApplicationContext()).unregisterReceiver( statusReceiver);
	}

}
