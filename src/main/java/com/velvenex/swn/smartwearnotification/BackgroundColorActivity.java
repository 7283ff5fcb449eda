/*
 * Shows the colour codes from AppUtils.getColorCodes in a grid so the user can pick a tint for the
 * panel named by the "ref" extra. A tap saves the colour and loads the pre-rendered image for the
 * saved background file plus that colour. It stores the image encoded under "panelbackground" plus
 * the ref, broadcasts "updatebackground" to SetPieFragment, commits and closes. A local receiver
 * registered in onCreate and unregistered in onDestroy drives the shared progress dialog.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.IconGridAdapter2;
import com.velvenex.swn.link.model.ThemeConfig;

import java.util.ArrayList;

public class BackgroundColorActivity extends Activity {

	ThemeConfig backgroundInfo = null;
	String prefsName = "Conf";
	private static IconGridAdapter2 colorAdapter;
	ArrayList<String> colorNames = new ArrayList<String>();
	private String logTag = "SelectShorCutActivity";
	/**
	 * Static, so each new instance overwrites these and they point at the most recently created
	 * screen.
	 */
	static Context baseContext;
	static Context activityContext;
	private GridView gridView;
	static Boolean waitingForBitmap = false;
	ConfirmDialog waitDialog;
	String currentFileName;
	/**
	 * Read from the "ref" extra in onCreate; it suffixes the saved preference key and is sent as
	 * "reftoupdate" in the update broadcast.
	 */
	static String refName;
	private ProgressDialog progressDialog;
	/**
	 * Dispatches on the "Message" extra: "setAll" shows the progress dialog and switches prefsName
	 * to "All" after 1000 ms, "endwait" hides it, and "refreshlist" is accepted but does nothing.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("Message");
			Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);

			// Each broadcast must carry a "Message" extra, because a null message throws on this
			// call.
			if (message.equals("bitmapready")) {
				if (waitingForBitmap) {
					waitDialog.dismiss();
					waitingForBitmap = false;
				}
			} else if (message.equals("refreshlist")) {

			} else if (message.equals("setAll")) {
				showProgress();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						prefsName = "All";
					}
				}, 1000);

			} else if (message.equals("endwait")) {
				hideProgress();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getBaseContext();
		activityContext = this;
		backgroundInfo = AppUtils.loadThemeConfig(baseContext);

		setContentView(R.layout.grid_backgrounds);
		// The launching intent must carry extras or getExtras() returns null; a missing "ref"
		// yields the key "panelbackgroundnull".
		refName = this.getIntent().getExtras().getString("ref");
		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(R.string.selectbackgroundcolor);
		gridView = (GridView) findViewById(R.id.gridView);

		colorNames = loadColors();

		AppUtils.prepareBackgrounds(baseContext);
		// Read once, with "material1.png" as the default, so a tap combines the chosen colour with
		// the background picked before this screen opened.
		currentFileName = AppUtils.loadString(baseContext, "currentbgdfilename", "material1.png");
		colorAdapter = new IconGridAdapter2(this, R.layout.row_grid_backgrounds, colorNames, currentFileName);
		gridView.setAdapter(colorAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppUtils.log(baseContext, logTag, "onItemClick", colorNames.get(position));
				String fileName = colorNames.get(position);
				AppUtils.saveString(baseContext, "currentbgdcolor", fileName);
				// File name comes before colour, the same order SwapBackgroundActivity uses:
				// "material1.png" with "f44336" gives the path prefix plus
				// "backgroundcoloredmaterial1.pngf44336.png".
				String backgroundFileName = baseContext.getString(R.string.materialbackgroundspath) + "backgroundcolored" + currentFileName + fileName + ".png";
				String backgroundStringCoded = AppUtils.encodeImage(AppUtils.loadImage(baseContext, backgroundFileName));
				AppUtils.saveString(baseContext, "panelbackground" + refName , backgroundStringCoded);
				AppUtils.sendMessageWithId(baseContext, "SetPieFragment", "Message", "updatebackground", "id", AppUtils.newMessageId(), "reftoupdate", refName);
				// Runs after both saves and the broadcast, so the stored preference strings are
				// written out before finish().
				AppUtils.commitChanges(baseContext);
				finish();
			}
		});


		LocalBroadcastManager.getInstance(baseContext).registerReceiver(messageReceiver, new IntentFilter("SelectSwappBackgroundColorActivity"));
	}


	/**
	 * Strips every '#' so entries match the colour part of the image names, e.g. "#f44336" becomes
	 * "f44336".
	 */
	private ArrayList<String> loadColors() {
		ArrayList<String> colors = new ArrayList<>();
		String[] colorsArray = AppUtils.getColorCodes();

		for(int i = 0; i< colorsArray.length; i++){
			colors.add(colorsArray[i].replace("#",""));
		}

		return colors;
	}


	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(baseContext).unregisterReceiver(messageReceiver);
	}


	/**
	 * The dialog is built on first use and reused afterwards, so repeated "setAll" messages show
	 * the same instance.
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
	 * Does nothing when no dialog was ever created or it is already hidden.
	 */
	public void hideProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


}
