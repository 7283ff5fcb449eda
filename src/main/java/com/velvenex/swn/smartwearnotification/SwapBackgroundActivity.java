/*
 * Shows the images in the "backgrounds" asset folder in a grid. A tap saves the chosen file name
 * and joins it with the last saved colour to find a pre-rendered image. That image is stored
 * encoded under "panelbackground" plus the "ref" extra, then PhoneActivity is told to refresh and
 * the screen closes. It writes "currentbgdfilename" and reads "currentbgdcolor", the reverse of
 * BackgroundColorActivity, so the pair left by whichever screen ran last decides the image. An
 * optional wait dialog stays up until a "bitmapready" broadcast.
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

import com.velvenex.swn.link.adapter.ImageGridAdapter;
import com.velvenex.swn.link.model.ThemeConfig;

import java.io.IOException;
import java.util.ArrayList;

public class SwapBackgroundActivity extends Activity {

	ThemeConfig backgroundInfo = null;
	String prefsName = "Conf";
	private static ImageGridAdapter backgroundAdapter;
	ArrayList<String> fileNames = new ArrayList<String>();
	private String logTag = "SelectSwappBackgroundActivity";
	Context baseContext;
	Context activityContext;
	private GridView gridView;
	/**
	 * True only while the wait dialog opened in onCreate is showing; "bitmapready" clears it.
	 */
	Boolean waitingForBitmap = false;
	ConfirmDialog waitDialog;
	String refName;
	private ProgressDialog progressDialog;
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("Message");
			Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);

			// Dismisses only when this screen opened a wait dialog, so a stray "bitmapready" is
			// ignored.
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
		refName = this.getIntent().getExtras().getString("ref");
		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(R.string.selectbackground);
		gridView = (GridView) findViewById(R.id.gridView);

		AppUtils.logBoolean(baseContext, logTag, "savedBackgrounds0", AppUtils.loadBoolean(baseContext, "savedBackgrounds", true));
		// The flag defaults to true, so the dialog appears only when "savedBackgrounds" was
		// explicitly saved as false.
		if (!AppUtils.loadBoolean(baseContext, "savedBackgrounds", true)) {
			AppUtils.log(baseContext, logTag, "savedBackgrounds", "savedBackgrounds");
			waitDialog = new ConfirmDialog(this).setTitle(R.string.pleasewait).setMessage(R.string.pleasewaittip);
			waitingForBitmap = true;
			waitDialog.show();
		}

		if (!AppUtils.loadBoolean(baseContext, "savedBackgrounds", true)) {
		}

		fileNames = loadBackgroundFiles();
		AppUtils.prepareBackgrounds(baseContext);

		// The "backgrounds/" prefix matches the asset folder the names were listed from, since
		// they are bare file names.
		backgroundAdapter = new ImageGridAdapter(this, R.layout.row_grid_backgrounds, fileNames, "backgrounds/");
		gridView.setAdapter(backgroundAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppUtils.log(baseContext, logTag, "onItemClick", fileNames.get(position));
				String fileName = fileNames.get(position);
				AppUtils.saveString(baseContext, "currentbgdfilename", fileName);
				// Falls back to "f44336" when no colour was saved.
				String currentColor = AppUtils.loadString(baseContext, "currentbgdcolor", "f44336");
				// For "material1.png" and the default colour this gives the path prefix plus
				// "backgroundcoloredmaterial1.pngf44336.png".
				String backgroundFileName = baseContext.getString(R.string.materialbackgroundspath) + "backgroundcolored" + fileName + currentColor + ".png";
				AppUtils.log(baseContext, logTag, "filename", backgroundFileName);
				String backgroundStringCoded = AppUtils.encodeImage(AppUtils.loadImage(baseContext, backgroundFileName));
				AppUtils.saveString(baseContext, "panelbackground" + refName , backgroundStringCoded);
				// Refreshes through a static PhoneActivity call rather than a broadcast, unlike
				// the colour screen.
				PhoneActivity.updateBackground("");
				AppUtils.commitChanges(baseContext);
				finish();
			}
		});


		// The action differs from the colour screen's, so each screen gets only its own messages.
		LocalBroadcastManager.getInstance(baseContext).registerReceiver(messageReceiver, new IntentFilter("SelectSwappBackgroundActivity"));
	}


	/**
	 * An IOException is swallowed, leaving the list and the grid empty.
	 */
	private ArrayList<String> loadBackgroundFiles() {
		ArrayList<String> fileNames = new ArrayList<String>();
		AppUtils.log(baseContext, logTag, "getGridArray", "startgetGridArray");

		try {
			String[] fileNamesAsset = getAssets().list("backgrounds");
			if (fileNamesAsset.length > 0) {
				for (String file : fileNamesAsset) {
					fileNames.add(file);
				}
			}
		} catch (IOException e) {
		}

		AppUtils.log(baseContext, logTag, "getGridArray", "donegetGridArray");
		return fileNames;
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
	 * Built on first use and reused for later "setAll" messages.
	 */
	public void showProgress() {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.pleasewait);
			progressDialog.setMessage(getString(R.string.loadingapps));

		}
		progressDialog.show();
	}


	public void hideProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
