/*
 * Reads Tasker's tasks through its content provider and groups them by project. The user picks a
 * project, then a task, and the pair is attached to a widget icon. When the "iconref" extra is
 * "editicon", the edited icon is updated. Any other value creates a new WidgetIcon under that ref
 * and opens IconPickerActivity. currentMode records which list is showing, so Back goes from tasks
 * to projects, and from projects to EditIconActivity.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.TextListAdapter;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class TaskerSelectActivity extends ListActivity {

	/**
	 * Static lists rebuilt on each load: entries as "project;task", distinct project names in
	 * first-seen order, and the entries of the selected project.
	 */
	static List<String> allTaskEntries = new ArrayList<String>();
	static List<String> projectNames = new ArrayList<String>();
	static List<String> projectTasks = new ArrayList<String>();
	ThemeConfig backgroundInfo = null;
	String prefsName = "Conf";
	private String logTag = "SelectShorCutActivity";
	static Context baseContext;
	static Context activityContext;
	/**
	 * Either "projects" or "task"; showProjects and showTasks set it and onKeyDown reads it.
	 */
	String currentMode = "projects";
	static String iconRef;
	private static TextListAdapter listAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Besides the progress messages, "finish" closes this screen.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("Message");
			Log.d("BroadcastReceiver ClockSetupActivity", "Got message: " + message);

			if (message.equals("refreshlist")) {

			} else if (message.equals("setAll")) {
				showProgress();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						prefsName = "All";
					}
				}, 1000);

			} else if (message.equals("endwait")) {
				hideProgress();
			} else if(message.equals("finish")){
				finish();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getBaseContext();
		activityContext = this;
		backgroundInfo = AppUtils.loadThemeConfig(baseContext);

		setContentView(R.layout.listview);
		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(R.string.selectproject);

		ImageView lineIcon = (ImageView) findViewById(R.id.lineicon);
		lineIcon.setImageBitmap(AppUtils.loadIcon(baseContext, "tasker"));
		lineIcon.setVisibility(View.VISIBLE);

		// Required: the intent must carry extras, and a null ref throws later when a task is
		// chosen.
		iconRef = this.getIntent().getExtras().getString("iconref");

		loadTaskerData();

		// finish() only schedules the close, so the rest of onCreate still runs and the receiver
		// is registered for onDestroy to remove.
		if (allTaskEntries.size() == 0) { // no task defined
			AppUtils.showToast(baseContext, R.string.notaskertask);
			finish();
		}

		showProjects();

		LocalBroadcastManager.getInstance(baseContext).registerReceiver(messageReceiver, new IntentFilter("SelectTaskertActivity"));
	}


	private void showProjects() {
		currentMode = "projects";
		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(R.string.selectproject);

		// A new adapter and click listener are set each time, replacing those of the task list.
		listAdapter = new TextListAdapter(this, R.layout.row_list_tasks, projectNames, "projects");
		setListAdapter(listAdapter);

		ListView listView = getListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				AppUtils.vibrate(baseContext, AppUtils.hapticDuration);

				String project = projectNames.get(position);
				// Must run before showTasks, which binds projectTasks as it stands.
				filterTasksByProject(project);
				showTasks();
			}
		});
	}


	private void showTasks() {
		currentMode = "task";
		TextView titre = (TextView) findViewById(R.id.titre);
		titre.setText(R.string.selecttask);

		listAdapter = new TextListAdapter(this, R.layout.row_list_tasks, projectTasks, "task");
		setListAdapter(listAdapter);

		ListView listView = getListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				AppUtils.vibrate(baseContext, AppUtils.hapticDuration);

				String projectTask = projectTasks.get(position);
				// The -1 limit keeps trailing empties, so "Home;" splits to ["Home", ""] and
				// values[1] exists; a task name containing ';' keeps only its first part here.
				String[] values = projectTask.split(";", -1);

				if (!iconRef.equals("editicon")) {
					ItemTasker itemTasker = new ItemTasker(values[0], values[1]);
					WidgetIcon widgetIcon = new WidgetIcon(iconRef, itemTasker);
					AppUtils.saveWidgetIcon(baseContext, widgetIcon);
					AppUtils.openActivity(baseContext, IconPickerActivity.class, "parent", "SelectTaskertActivity");
				} else {

					// Edit mode changes the icon already under edit instead of creating one, and
					// opens no picker.
					WidgetIcon widgetIcon = AppUtils.loadEditedWidgetIcon(baseContext);
					widgetIcon.getTasker().setProjectTask(values[0], values[1]);
					AppUtils.updateWidgetIcon(baseContext, widgetIcon);
				}


				finish();
			}
		});


	}


	private void loadTaskerData() {

		allTaskEntries = new ArrayList<String>();
		projectNames = new ArrayList<String>();

		ContentResolver rs = getContentResolver();
		// query returns null when no provider answers this URI, leaving both lists empty and
		// triggering the toast in onCreate.
		Cursor c = rs.query(Uri.parse("content://net.dinglisch.android.tasker/" + "tasks"), null, null, null, null);

		if (c != null) {
			int columnIndex = c.getColumnIndex("name");
			int projectColumn = c.getColumnIndex("project_name");

			while (c.moveToNext()) {
				String project = c.getString(projectColumn);
				String entry = project + ";" + c.getString(columnIndex); // project ; task
				// The test covers the joined "project;task" string, so "swsface" in either part
				// excludes the task.
				if (!entry.contains("swsface")) {
					allTaskEntries.add(entry);
					// Keeps each project once, in the order it first appears in the cursor.
					if (!projectNames.contains(project)) {
						projectNames.add(project);
					}
				}
			}
			c.close();
		}
	}


	private void filterTasksByProject(String project) {

		projectTasks = new ArrayList<String>();
		for (String projectEntry : allTaskEntries) {
			// The project is the text before the first ';' of the stored entry.
			String[] values = projectEntry.split(";");

			if (values[0].equals(project)) {
				projectTasks.add(projectEntry);
			}
		}
	}


	/**
	 * Returning true consumes Back, so the system never closes the screen on its own; every other
	 * key gets default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		AppUtils.logInt(baseContext, logTag, "KEYCODE", keyCode);

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:

				// Back from the task list returns to the projects list. Back from the projects
				// list reopens EditIconActivity with the same icon ref and closes this screen.
				switch (currentMode) {

					case "projects":
						// Reopens the editor for the same icon ref with action "itempanel" before
						// closing.
						AppUtils.openActivityWithExtras(baseContext, EditIconActivity.class, "iconref", iconRef, "action", "itempanel");
						finish();
						break;

					case "task":
						showProjects();
						break;
				}

				res = true;
				break;

			default:
				res = super.onKeyDown(keyCode, event);
				break;
		}


		return res;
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
