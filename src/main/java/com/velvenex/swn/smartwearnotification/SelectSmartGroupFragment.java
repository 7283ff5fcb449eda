/*
 * Lists saved "smartgroup" panel sets in a RecyclerView, with a floating button that asks
 * PhoneActivity to open SetSmartGroupFragment with an empty ref. Deletion starts when a
 * "removewidgetgroup" broadcast arrives, and only goes ahead once the user confirms. onCreateView
 * inflates the views and creates the layout manager. onActivityCreated then loads the groups,
 * binds the list and registers the receiver, which onDestroy unregisters. After a deletion the
 * groups are reloaded and a new adapter is bound.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.GroupsRecyclerAdapter;
import com.velvenex.swn.link.model.PanelSet;

import java.util.ArrayList;
import java.util.List;

public class SelectSmartGroupFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	RecyclerView recyclerView;
	/**
	 * The hosting activity, set in onCreateView and used for preferences, logging and the
	 * receiver.
	 */
	static Context appContext;
	/**
	 * Taken from PhoneActivity.activeActivity; the confirm dialog is built on it.
	 */
	static Context phoneContext;
	static Boolean isLoading = false;
	GroupsRecyclerAdapter smartGroupAdapter;
	FloatingActionButton addButton;
	static Boolean isScrolledDown = false;
	static Boolean isDeleting = false;
	LinearLayoutManager layoutManager;
	private View rootView;
	private String logTag = "SelectSmartGroupFragment";
	List<PanelSet> smartGroups = new ArrayList<PanelSet>();
	Boolean hasSmartGroups = false;
	String groupType = "list";
	String selectedGroupId = "";
	Boolean isRefreshing = false;
	Boolean isEditing = false;
	Boolean isAtTop = false;
	/**
	 * Holds the first visible item position from the previous scroll callback, not a pixel offset.
	 */
	int lastScrollY = 0;
	String pendingId = "";
	static ConfirmDialog confirmDialog;
	Boolean isReceiverRegistered = false;
	/**
	 * Id of the last handled broadcast; a repeat with the same id is logged and skipped.
	 */
	String lastIntentId = "";
	Boolean isSaved = false;
	String defaultGroupColor = "-1;3584151";
	String defaultGroupIcons = "-1;0;1";

	/**
	 * Expects "Message", "id" and "position" extras; a broadcast without "id" is ignored entirely.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			String message = extras.getString("Message");
			AppUtils.log(context, logTag, "mMessageReceiver", message);
			String id = extras.getString("id");
			if (id != null) {
				// ignore intents that were already handled
				if (!id.equals(lastIntentId)) {
					lastIntentId = id;
					if (message.equals("removewidgetgroup")) {
						// "position" arrives as a string and must parse as an int inside
						// smartGroups, or this throws.
						int position = Integer.parseInt(extras.getString("position"));
						String groupRef = smartGroups.get(position).getRef();
						confirmDelete(groupRef);
					}
				}else{
					AppUtils.log(context, logTag, "ref", "old intent");
				}
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setwidgetgroupsfragment, container, false);
		appContext = this.getActivity();
		phoneContext = PhoneActivity.activeActivity;

		AppUtils.log(appContext, logTag, "onCreateView", "onCreateView");

		initViews(rootView);

		// Created here and attached in setupList, which runs later from onActivityCreated.
		layoutManager = new LinearLayoutManager(appContext);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		AppUtils.log(appContext, logTag, "onActivityCreated", "onActivityCreated");

		AppUtils.saveString(appContext, "currentSmartGroupType", "facegroup");

		loadSmartGroups();
		setupList();

		LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SelectSmartGroupFragment"));


	}


	public void loadSmartGroups() {

		// Replaces the list object rather than filling it, so the adapter keeps the old list until
		// setupList binds a new one.
		smartGroups = AppUtils.loadPanelSets(appContext, "smartgroup", true);

	}


	public void initViews(View rootView) {
		RelativeLayout line = (RelativeLayout) rootView.findViewById(R.id.line);
		line.setVisibility(View.GONE);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.TouchrecyclerView);

		addButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ref) {

				// Clearing currentSmartGroup before the message means the editor opens with no
				// group selected.
				AppUtils.saveString(appContext, "currentSmartGroupType", "facegroup");
				AppUtils.saveString(appContext, "currentSmartGroup", "");
				AppUtils.sendMessage(appContext, "PhoneActivity", "Message", "SetSmartGroupFragment", "ref", "");

			}
		});

	}


	public void setupList() {

		smartGroupAdapter = new GroupsRecyclerAdapter(appContext, smartGroups, R.layout.row_list_smartgroups, "SelectSmartGroupFragment");
		recyclerView.setAdapter(smartGroupAdapter);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Each call replaces the previous listener, so only one is active after a reload.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Moving the first visible item from 0 to 2 hides the button; moving from 2 to 1
				// shows it; an unchanged position leaves it as it is.
				if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > lastScrollY) {
					addButton.hide();
					isAtTop = true;
				} else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < lastScrollY) {
					addButton.show();
					isAtTop = false;
				}
				lastScrollY = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			}
		});
	}


	public void confirmDelete(final String groupId) {

		// The dialog is kept in a static field so the button handlers can dismiss the same
		// instance.
		confirmDialog = new ConfirmDialog(phoneContext).setTitle(R.string.deletesmartgroup).setMessage(R.string.deletesmartgrouptip)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// groupId is the ref read from the list position when the broadcast
						// arrived.
						removeSmartGroup(groupId);
						confirmDialog.dismiss();

					}
				}).setNegativeButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						confirmDialog.dismiss();

					}
				});

		confirmDialog.show();
	}


	@Override
	public boolean onLongClick(View ref) {
		return false;
	}


	public void removeSmartGroup(String ref) {

		AppUtils.logWithoutContext(logTag, "removesmartgroup ref", ref);

		// Reloading and rebinding after removal keeps adapter positions aligned with smartGroups
		// for the next delete broadcast.
		AppUtils.removePanelSet(appContext, ref);
		loadSmartGroups();
		setupList();

	}


	@Override
	public void onResume() {
		super.onResume();

		AppUtils.log(appContext, logTag, "onResume", "onResume");
		// Cleared on every resume, so the flag never carries over into this screen.
		AppUtils.saveBoolean(appContext, "ShowSavePanelSetOn", false);
	}


	@Override
	public void onClick(View v) {

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
	}


}
