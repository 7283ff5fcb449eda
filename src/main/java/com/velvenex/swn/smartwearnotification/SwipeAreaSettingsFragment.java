/*
 * Lets the user edit a list of touch areas and the swipes attached to each, drawn as previews over
 * a face image from the panel set. The areas are read once into touchAreas, shown in a
 * RecyclerView through TouchAreasAdapter, and each enabled area is also drawn as a preview layout
 * on the background. Most edits arrive as local broadcasts with the action "SetSwipeAreaFragment"
 * and are handled by messageReceiver. The handlers change selectedArea, selectedSwipe or
 * selectedWidget, then save the whole list through AppUtils.saveTouchAreas and redraw the
 * previews. onCreateView must run before onActivityCreated, which loads the data and registers the
 * receiver; onDestroy unregisters it.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.TouchAreasAdapter;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.SwipeItem;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class SwipeAreaSettingsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	private View rootView;
	/**
	 * Both contexts are static and set in onCreateView. appContext is the hosting activity, while
	 * parentContext is PhoneActivity.activeActivity, and the touch areas are read through
	 * parentContext.
	 */
	static Context appContext;
	static Context parentContext;
	RecyclerView touchRecycler;
	TouchAreasAdapter touchAdapter;
	ItemTouchArea selectedArea;
	RelativeLayout listLayout, blockLayout;
	RelativeLayout widgetSettingLayout;
	RelativeLayout photoLayout;
	RelativeLayout backgroundLayout;
	private ListView aimListView;
	/**
	 * Kept in a field so that the OK listener built inside showHotspotTip can dismiss the dialog
	 * it belongs to.
	 */
	static ConfirmDialog tipDialog;
	static Boolean defaultEnabled = false;
	static Boolean hasTipShown = false;
	static Boolean hintShown = false;
	/**
	 * pendingAction holds "deleteArea" or "deleteSwipe", set by showUndoSnackbar and read by
	 * undoDelete to choose what to restore.
	 */
	String pendingAction = "", pendingActionTwo = "";
	Boolean hasPendingChange = false;
	Boolean isEditingSwipe = false;
	Boolean brightnessMode = false, hasBrightnessChanged = false;
	View.OnClickListener undoClickListener;
	/**
	 * Either "list" or "widgetsettinglayout"; the "backkey" message uses it to decide between
	 * closing the settings panel and finishing the activity.
	 */
	String currentPanel = "list";
	/**
	 * Amount passed to ItemTouchArea.moveBy and resize for each move or size step, so one "moveup"
	 * shifts the area by -5 on the y axis.
	 */
	int swipeStep = 5;
	private String logTag = "SetSwipeAreaFragment";
	Boolean isScrolling = false;
	/**
	 * Position of selectedArea in touchAreas, or -1 until selectArea first finds a matching tag.
	 */
	int selectedIndex = -1;
	/**
	 * removedArea and removedIndex keep the last deleted area and its position so that undoDelete
	 * can put it back.
	 */
	ItemTouchArea removedArea;
	int removedIndex;
	int alphaProgress;
	PanelSet panelSet;
	String lastMessageId = "";
	/**
	 * Stays 0 until the pre-draw listener measures the background, and refreshPreviews waits for a
	 * non-zero value.
	 */
	int screenHeight = 0;
	/**
	 * True while scrolling down has hidden the add button, so the snackbar timer does not show it
	 * again.
	 */
	Boolean fabHidden = false;
	int lastScrollPosition = 0;
	List<ItemTouchArea> touchAreas;
	List<RelativeLayout> previewLayouts;
	LinearLayoutManager mLayoutManager;
	/**
	 * isNewArea is set by the add button and cleared in onResume and on "newtoucharea". While it
	 * is true, onStop keeps the screen awake during the other activity.
	 */
	Boolean isWidgetSettingOpen = false, isNewArea = false;
	private Boolean isResumed = true;
	String swipeAngleList = "-1;0;1";
	FloatingActionButton addButton;
	private ImageView masqueImage;
	/**
	 * The swipe being edited and its icon. After deleteSwipe, selectedSwipe still holds the
	 * removed swipe, which undoDelete adds back.
	 */
	SwipeItem selectedSwipe;
	WidgetIcon selectedWidget;
	ImageView faceImage;
	/**
	 * Dispatches every "SetSwipeAreaFragment" broadcast on its "Message" extra. Messages without
	 * an "id" extra are ignored.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String position, tag;
			Bundle msgInfo = intent.getExtras();
			String msg = msgInfo.getString("Message");
			AppUtils.log(context, logTag, "SetSwipeAreaFragment mMessageReceiver", msg);
			String id = msgInfo.getString("id");
			if (id != null) {
				// the same broadcast id is handled only once
				if (id.equals(lastMessageId)) {
					AppUtils.log(context, logTag, "ref", "old intent");
				} else {
					lastMessageId = id;
					if (msg.equals("click")) {
						// Integer.parseInt throws NumberFormatException if the "position" or
						// "index" extra is missing or not a number.
						int selectedposition = Integer.parseInt(intent.getStringExtra("position"));
						int code = Integer.parseInt(intent.getStringExtra("index"));
						onSwipeClicked(selectedposition, code);
					} else if (msg.equals("itemiconupdated")) {
						saveSwipe();
						refreshWidgetSettings();
					} else if (msg.equals("setIconColor")) {
						pickWidgetColor();
					} else if (msg.equals("itemicontodelete")) {
						deleteSwipe();
					} else if (msg.equals("heigthdown")) {
						tag = intent.getStringExtra("tag");
						// indexOfArea gives 0 when no area has the tag, so the resize or move is
						// then applied to the first area.
						selectedArea = touchAreas.get(indexOfArea(tag));
						decreaseHeight();
					} else if (msg.equals("heigthup")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						increaseHeight();
					} else if (msg.equals("widthdown")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						narrowArea();
					} else if (msg.equals("widthup")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						widenArea();
					} else if (msg.equals("moveup")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						moveAreaUp();
					} else if (msg.equals("movedown")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						moveAreaDown();
					} else if (msg.equals("moveright")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						moveAreaRight();
					} else if (msg.equals("moveleft")) {
						tag = intent.getStringExtra("tag");
						selectedArea = touchAreas.get(indexOfArea(tag));
						moveAreaLeft();
					} else if (msg.equals("enables")) {
						position = intent.getStringExtra("position");
						int positionint = Integer.parseInt(position);
						AppUtils.logInt(context, logTag, "position", positionint);
						String isenabled = msgInfo.getString("isenabled");
						AppUtils.log(context, logTag, "isenabled", isenabled);
						// The old selection is captured before setAreaEnabled reselects, so that
						// the row that lost its highlight is redrawn too.
						int previous = selectedIndex;
						setAreaEnabled(positionint, isenabled);
						touchAdapter.notifyItemChanged(previous);
					} else if (msg.equals("delete")) {
						position = intent.getStringExtra("position");
						int positionint = Integer.parseInt(position);
						// The area and its index are stored before removal, because the undo
						// action of the snackbar reinserts them.
						removedIndex = positionint;
						removedArea = touchAreas.get(positionint);
						touchAreas.remove(positionint);
						AppUtils.saveTouchAreas(context, touchAreas, "0");
						touchAdapter.notifyItemRemoved(positionint);
						touchAdapter.notifyDataSetChanged();
						refreshPreviews();
						// The snackbar records "deleteArea" as the pending action for undoDelete.
						showUndoSnackbar("deleteArea", rootView);
					} else if (msg.equals("select")) {
						position = intent.getStringExtra("position");
						int positionint = Integer.parseInt(position);
						selectedArea = touchAreas.get(positionint);
						selectAndScroll(selectedArea.getTag(), false);
					} else if (msg.equals("swiped")) {
						position = intent.getStringExtra("position");
						int positionint = Integer.parseInt(position);
						tag = msgInfo.getString("tag");
						int previous = selectedIndex;
						AppUtils.logInt(context, logTag, "selectedhotspot", selectedIndex);
						AppUtils.logInt(context, logTag, "position", positionint);
						AppUtils.log(context, logTag, "tag", tag);
						selectArea(tag, false);
						touchAdapter.notifyItemChanged(previous);
					} else if (msg.equals("startswipe")) {
						startSwipe();
					} else if (msg.equals("newtoucharea")) {
						// "newTouchAreaType" was written as "newarea" by the add button or as
						// "newswipe" by addSwipe, which tells which flow this reply ends. A fresh
						// icon is created and flagged as new in both cases.
						isNewArea = false;
						String newtoucharea = AppUtils.getStringPref(context, "newTouchAreaType", "");
						AppUtils.logDebug(logTag, "newtoucharea choice", newtoucharea);
						newWidgetItem = AppUtils.createWidgetIcon(context);
						newWidgetItem.setNew(true);
						if (newtoucharea.equals("newarea")) {
							// The new area becomes the only selected one and is appended at the
							// end of the list.
							selectedArea = new ItemTouchArea(context, newWidgetItem); 
							selectedArea.setSelected(true);
							for (ItemTouchArea areas : touchAreas) {
								areas.setSelected(false);
							}
							touchAreas.add(selectedArea);
						} else if (newtoucharea.equals("newswipe")) {
							selectedWidget = newWidgetItem;
							// selectedSwipe is the swipe prepared by addSwipe; it gets the new
							// icon and only now joins selectedArea.
							selectedSwipe.setIcon(newWidgetItem);
							AppUtils.logDebug(logTag, "newswipe itemSwipetoSe", selectedSwipe.serialize());
							AppUtils.logDebugValue(logTag, "newswipe itemSwipetoSet.getAngle()", selectedSwipe.getAngle());
							selectedArea.addSwipe(selectedSwipe);
							refreshWidgetSettings();
						}
						// Reselecting by tag sets selectedIndex to the area's position, then
						// scrolls the list to it before the list is saved.
						selectAndScroll(selectedArea.getTag(), true);
						AppUtils.saveTouchAreas(context, touchAreas, selectedArea.getTag());
					} else if (msg.equals("selectme")) { 
						String thisarea = msgInfo.getString("tag");
						selectAndScroll(thisarea, true);
						showAreaList();
					} else if (msg.equals("backkey")) {
						AppUtils.logDebug(logTag, "state", currentPanel);
						// Back from the widget settings returns to the list; back on the list asks
						// PhoneActivity to finish.
						if (!currentPanel.equals("list")) {
							showAreaList();
						} else {
							AppUtils.sendMessage("PhoneActivity", "finish");
						}
					}
				}
			}
		}
	};
	WidgetIcon newWidgetItem;
    
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.setswipeareasactivity, container, false);

		// The contexts are set first because setupViews and the other helpers below read
		// appContext.
		appContext = getActivity();
		parentContext = PhoneActivity.activeActivity;

		AppUtils.putStringPref(appContext, "parentgroupref", "");

		setScreenAwake(true);

		setupViews(rootView);

		bindWidgetLayout();

		// Keeps the soft keyboard hidden while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Created here so that setupRecycler and selectAndScroll, which run later, share the same
		// layout manager.
		mLayoutManager = new LinearLayoutManager(appContext);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The panel set must be loaded before loadBackgroundImage, which reads its face preview.
		panelSet = AppUtils.getPanelSet(appContext, "1");

		previewLayouts = new ArrayList<RelativeLayout>();

		loadBackgroundImage();
		// refreshAll fills touchAreas and creates touchAdapter, which the selection below needs.
		refreshAll();
		if (touchAreas.size() > 0) {
			selectArea(touchAreas.get(0).getTag(), true);
		}
		showHotspotTip();
		// Registered last, so broadcasts sent before this point are not handled.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("SetSwipeAreaFragment"));
		
	}

	private void showHotspotTip() {
		// The tip shows on each start until the user presses OK, which stores
		// "hotspotsinfomessage" as true.
		if (!AppUtils.getBooleanPref(appContext, "hotspotsinfomessage", false)) {
			tipDialog = new ConfirmDialog(parentContext).setTitle(R.string.edithotspots).setMessage(R.string.edithotspotstip)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							tipDialog.dismiss();
							AppUtils.putBooleanPref(appContext, "hotspotsinfomessage", true);
						}
					});
			tipDialog.show();
		}
	}

	/**
	 * The order matters: the list is loaded, selections cleared, the adapter built on the new
	 * list, and then the previews drawn.
	 */
	public void refreshAll() {
		loadTouchAreas();
		clearSelections();
		setupRecycler();
		refreshPreviews();
	}

	public void setScreenAwake(Boolean on) {
		AppUtils.keepScreenAwake(appContext, on);
	}

	public void loadTouchAreas() {
		touchAreas = AppUtils.readTouchAreas(parentContext);
	}

	/**
	 * Selects the row first if it differs from the current one, then looks up the swipe by code.
	 * When there is none, a new swipe is started through addSwipe; when there is one, its settings
	 * panel is opened.
	 */
	public void onSwipeClicked(int selectedposition, int code) {
		if (selectedposition != selectedIndex) {
			selectAreaAt(selectedposition);
		}
		SwipeItem tmpswipe = selectedArea.findSwipeByCode(code);
		AppUtils.logInt(appContext, logTag, "position", selectedposition);
		AppUtils.logInt(appContext, logTag, "index", code);
		if (tmpswipe == null) {
			AppUtils.logBoolean(appContext, logTag, "swipe == null", tmpswipe == null);
			int dangle = 0, length = 1;
			// Code 3 gives dangle 2, code 4 gives -2, code 5 gives 1 and code 6 gives -1, all with
			// length 1. Code 2 gives length 2 with dangle 0, and any other code keeps dangle 0 and
			// length 1.
			switch (code) {
				case 3:
					dangle = 2;
					break;
				case 4:
					dangle = -2;
					break;
				case 5:
					dangle = 1;
					break;
				case 6:
					dangle = -1;
					break;
				case 2:
					length = 2;
					break;
			}
			AppUtils.logInt(appContext, logTag, "dangle", dangle);
			AppUtils.logInt(appContext, logTag, "length", length);
			addSwipe(length, dangle);
		} else {
			showWidgetSettings(selectedposition, code);
			AppUtils.log(appContext, logTag, "getTag()", tmpswipe.getIcon().getTag());
			AppUtils.log(appContext, logTag, "gettype()", tmpswipe.getIcon().getType());
		}
	}

	/**
	 * Gives the index of the last area whose tag equals the argument, or 0 when none matches.
	 */
	private int indexOfArea(String tag) {
		int count = 0, found = 0;
		for (ItemTouchArea area : touchAreas) {
			if (area.getTag().equals(tag)) {
				found = count;
			}
			count++;
		}
		return found;
	}

	/**
	 * Only prepares the swipe, which is stored as selectedSwipe. The swipe is inserted into the
	 * area later, when EditIconActivity answers with the "newtoucharea" broadcast.
	 */
	public void addSwipe(int length, int dangle) {
		AppUtils.logDebug(logTag, "addSwipe itemTouchArea.getSide()", selectedArea.getTypeCode());
		// The swipe takes the area's type code and no icon; the icon is attached when the
		// "newtoucharea" reply comes back.
		SwipeItem itemSwipetoSet = new SwipeItem(selectedArea.getTypeCode(), null);
		itemSwipetoSet.setDeltaAngle(dangle);
		itemSwipetoSet.setLength(length);
		selectedSwipe = itemSwipetoSet;
 		AppUtils.putStringPref(appContext, "newTouchAreaType", "newswipe");
		AppUtils.startActivityWithTwoExtras(appContext, EditIconActivity.class, "iconref", selectedArea.getType(), "action", "newswipe");
	}

	public void setupViews(View fragmentView) {
		AppUtils.log(appContext, logTag, "setLayouts", "setLayouts");
		backgroundLayout = (RelativeLayout) fragmentView.findViewById(R.id.background);
		// The listener removes itself on its first call, so the height is measured once, after
		// layout.
		backgroundLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				backgroundLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				screenHeight = backgroundLayout.getMeasuredHeight();
				AppUtils.logInt(appContext, logTag, "screenheight", screenHeight);
				return true;
			}
		});

		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) fragmentView.findViewById(R.id.coordinatorLayout);
		// A single listener is shared by every undo snackbar; undoDelete chooses the action from
		// pendingAction.
		undoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.log(appContext, logTag, "onClick", "onClick");
				undoDelete();
			}
		};

		listLayout = (RelativeLayout) fragmentView.findViewById(R.id.list);
		touchRecycler = (RecyclerView) fragmentView.findViewById(R.id.TouchrecyclerView);
		addButton = (FloatingActionButton) fragmentView.findViewById(R.id.fab);
		 // Starts the add-area flow and marks it with "newarea", so that the later "newtoucharea"
		 // broadcast creates an area rather than a swipe.
		 addButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 AppUtils.logInt(appContext, logTag, "addtoucharea AreasList.size()", touchAreas.size());
				 isNewArea = true;
				 AppUtils.putStringPref(appContext, "newTouchAreaType", "newarea");
				 AppUtils.startActivityWithExtra(appContext, SelectDefTouchAreaType.class, "action", "addarea");
			 }
		 });
		aimListView = (ListView) fragmentView.findViewById(R.id.AimListView);
		photoLayout = (RelativeLayout) fragmentView.findViewById(R.id.photo);
		blockLayout = (RelativeLayout) fragmentView.findViewById(R.id.block);
		faceImage = (ImageView) fragmentView.findViewById(R.id.faceimage);
		masqueImage = (ImageView) fragmentView.findViewById(R.id.masquerond);
		// On round screens the mask image is shown, using the 360 variant when isRound360Screen
		// holds; on other screens it is removed from the layout.
		if (AppUtils.isRoundScreen(appContext)) {
			masqueImage.setVisibility(View.VISIBLE);
			if (AppUtils.isRound360Screen(appContext)) {
				masqueImage.setImageBitmap(AppUtils.getBitmapByName(appContext, "masquerond360"));
			} else {
				masqueImage.setImageBitmap(AppUtils.getBitmapByName(appContext, "masquerond"));
			}
		} else {
			masqueImage.setVisibility(View.GONE);
		}
		ImageView lineicon = (ImageView) fragmentView.findViewById(R.id.lineicon);
		lineicon.setImageBitmap(AppUtils.getBitmapByName(appContext, "icone"));
	}

	private void bindWidgetLayout() {
		widgetSettingLayout = (RelativeLayout) rootView.findViewById(R.id.widgetsettinglayout);
	}

	/**
	 * Replaces the whole settings panel with a fresh view from selectedWidget, built with the same
	 * action string the receiver listens on. selectedWidget must be set first.
	 */
	public void refreshWidgetSettings() {
		widgetSettingLayout.removeAllViews();

		widgetSettingLayout.addView(selectedWidget.createSettingsView(appContext, "SetSwipeAreaFragment"));

	}

	/**
	 * Each move and resize method changes selectedArea by swipeStep, saves the list with that
	 * area's tag and redraws the previews.
	 */
	public void moveAreaUp() {
		selectedArea.moveBy(appContext, 0, -swipeStep);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void moveAreaDown() {
		selectedArea.moveBy(appContext, 0, swipeStep);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void moveAreaRight() {
		selectedArea.moveBy(appContext, swipeStep, 0);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void moveAreaLeft() {
		selectedArea.moveBy(appContext, -swipeStep, 0);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	/**
	 * resize takes a width change and a height change, so widenArea adds 5 to the width and
	 * decreaseHeight takes 5 from the height.
	 */
	public void widenArea() {
		selectedArea.resize(appContext, swipeStep, 0);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void narrowArea() {
		selectedArea.resize(appContext, -swipeStep, 0);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void increaseHeight() {
		selectedArea.resize(appContext, 0, swipeStep);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	public void decreaseHeight() {
		selectedArea.resize(appContext, 0, -swipeStep);
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		refreshPreviews();
	}

	/**
	 * Restores only the most recent deletion. Area deletions are reinserted at their old index, so
	 * an area removed from position 2 returns to position 2.
	 */
	public void undoDelete() {
		if (pendingAction.equals("deleteArea")) {
			touchAreas.add(removedIndex, removedArea);
			AppUtils.saveTouchAreas(appContext, touchAreas, "0");
			touchAdapter.notifyItemInserted(removedIndex);
			refreshPreviews();
		} else if (pendingAction.equals("deleteSwipe")) {
			// selectedSwipe still holds the swipe that deleteSwipe removed, so it is added back to
			// the current area.
			selectedArea.addSwipe(selectedSwipe);
			replaceSelectedArea();
			AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
			selectAndScroll(selectedArea.getTag(), true);
		}
	}

	/**
	 * Records the deletion type for undo, shows a long snackbar with the matching text and hides
	 * the add button while the snackbar is shown.
	 */
	public void showUndoSnackbar(String delafter, View view) {
		pendingAction = delafter;
		String deleteType = "";
		if (pendingAction.equals("deleteArea")) {
			deleteType = appContext.getString(R.string.hotspotdeleted);
		} else if (pendingAction.equals("deleteSwipe")) {
			deleteType = appContext.getString(R.string.swipedeleted);
		}
		Snackbar snackbar = Snackbar.make(view, deleteType, Snackbar.LENGTH_LONG).setAction(R.string.undo,
				undoClickListener);
		View snackbarView = snackbar.getView();

		snackbar.show();
		addButton.hide();
		// bring the button back once the snackbar is gone, unless scrolling hid it
		final Handler handler = new Handler();
		// After 3000 ms the button comes back, unless a scroll down has set fabHidden in the
		// meantime.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!fabHidden) {
					addButton.show();
				}
			}
		}, 3000);
	}

	/**
	 * Selects by the tag of the area at index, so the caller must pass a valid position.
	 */
	public void selectAreaAt(int index) {
		selectArea(touchAreas.get(index).getTag(), true);

	}

	public void selectAreaAt(int index, Boolean refresh) {
		selectArea(touchAreas.get(index).getTag(), refresh);

	}

	/**
	 * Marks only the areas whose tag matches as selected and clears the rest. When no tag matches,
	 * all areas are deselected while selectedArea and selectedIndex keep their old values.
	 */
	public void selectArea(String tag, Boolean refresh) {
		int count = 0;
		for (ItemTouchArea area : touchAreas) {
			if (area.getTag().equals(tag)) {
				area.setSelected(true);
				selectedArea = area;
				selectedIndex = count;
			} else {
				area.setSelected(false);
			}
			count++;
		}
		;
		if (refresh) {
			touchAdapter.notifyDataSetChanged();
		}
		refreshPreviews();
		AppUtils.trackView(appContext, "SelectTouchArea/" + tag);
	}

	/**
	 * The adapter is always refreshed here; the list scrolls to put the selected row at the top
	 * only when scroll is true.
	 */
	public void selectAndScroll(String tag, Boolean scroll) {
		selectArea(tag, true);
		if (scroll) {
			mLayoutManager.scrollToPositionWithOffset(selectedIndex, 0);
		}
	}

	/**
	 * Clears every selection but notifies the adapter only for rows that were selected, and only
	 * once the adapter exists.
	 */
	public void clearSelections() {
		Boolean refresh = false;
		int count = 0;
		for (ItemTouchArea area : touchAreas) {
			if (area.isSelected()) {
				refresh = true;
			}
			area.setSelected(false);
			if (touchAdapter != null & refresh) {
				touchAdapter.notifyItemChanged(count);
			}
			count++;
			refresh = false;
		}
		;

	}

	/**
	 * Clears all selections and redraws the whole list while a swipe gesture runs.
	 */
	public void startSwipe() {
		Boolean refresh = false;
		for (ItemTouchArea area : touchAreas) {
			area.setSelected(false);
		}
		touchAdapter.notifyDataSetChanged();;
	}

	/**
	 * Only the string "1" enables the area; any other value disables it.
	 */
	public void setAreaEnabled(int index, String islchecked) {
		Boolean isenabled = islchecked.equals("1") ? true : false;
		touchAreas.get(index).setEnabled(isenabled);
		AppUtils.saveTouchAreas(appContext, touchAreas, "0");
		// The list is not refreshed here; the "enables" handler redraws the previously selected
		// row itself.
		selectAreaAt(index, false);
	}

	public void showAreaList() {
		listLayout.setVisibility(View.VISIBLE);
		widgetSettingLayout.setVisibility(View.GONE);
		isWidgetSettingOpen = false;
		currentPanel = "list";
	}

	/**
	 * Expects a swipe for this code to exist, as onSwipeClicked checks before calling it. It hides
	 * the add button and the list and shows the settings panel.
	 */
	public void showWidgetSettings(int selectedposition, int code) {
		addButton.hide();
			selectedSwipe = selectedArea.findSwipeByCode(code);
			selectedWidget = selectedSwipe.getIcon();
			AppUtils.logDebugValue(logTag, "showwidgetsetting itemSwipetoSet.getAngle()", selectedSwipe.getAngle());
			AppUtils.logDebug(logTag, "showwidgetsetting itemSwipetoSe", selectedSwipe.serialize());
			refreshWidgetSettings();
			widgetSettingLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			isWidgetSettingOpen = true;
			currentPanel = "widgetsettinglayout";
		}

	/**
	 * Puts the edited icon back on the swipe and the swipe back into its area before the list is
	 * saved.
	 */
	private void saveSwipe() {
		selectedSwipe.setIcon(selectedWidget);
		selectedArea.replaceSwipe(selectedSwipe);
		replaceSelectedArea();
		AppUtils.saveTouchAreas(appContext, touchAreas, "0");
	}

	private void deleteSwipe() {
		// After removal the list is saved and shown again, the area is reselected, and the
		// snackbar is opened with "deleteSwipe" so that undo can restore selectedSwipe.
		selectedArea.removeSwipe(selectedSwipe);
		replaceSelectedArea();
		AppUtils.saveTouchAreas(appContext, touchAreas, selectedArea.getTag());
		showAreaList();
		selectAndScroll(selectedArea.getTag(), true);
		showUndoSnackbar("deleteSwipe", rootView);
	}

	// puts the selected area back into the list at the position of the area with its tag
	private void replaceSelectedArea() {
		if (touchAreas.size() > 0) {
			int count = 0, foundindex = -1;
			for (ItemTouchArea area : touchAreas) {
				if (area.getTag() == selectedArea.getTag()) {
					foundindex = count;
				}
				count++;
			}
			if (foundindex > -1) {
				touchAreas.remove(foundindex);
				touchAreas.add(foundindex, selectedArea);
			}
		}
	}
	
	/**
	 * Only the positive button applies a color: the picked int is formatted by
	 * AppUtils.formatColor, set on the icon, and the panel is redrawn and saved.
	 */
	public void pickWidgetColor() {
		int currentColor = selectedWidget.getIconColor();
		String chooseWidgetColor = getString(R.string.widgetcolor);
		com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(SwipeAreaSettingsFragment.appContext).setTitle(chooseWidgetColor).initialColor(currentColor).wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
				.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int paramInt){ }

				}).setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt, Integer[] paramArrayOfInteger) {
						selectedWidget.setColorIcon(AppUtils.formatColor(paramInt));
						refreshWidgetSettings();
						saveSwipe();
					}

				}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) { }

				}).build().show();
	}

	/**
	 * Builds one layout per enabled area, sized with screenHeight and tagged with the area's tag,
	 * then puts them on the background.
	 */
	public void refreshPreviews() {
		if (screenHeight != 0) {
			previewLayouts.clear();
			for (ItemTouchArea area : touchAreas) {
				if (area.isEnabled()) {
					RelativeLayout image = area.createSwipeArea(appContext, screenHeight);
					image.setTag(area.getTag());
					previewLayouts.add(image);
					if (area.isSelected()) { 

					}
				}
			}
			;
			redrawPreviews();
		} else {
			// the background is not measured yet, try again shortly
			final Handler handler = new Handler();
			// The retry repeats every 300 ms until the height is known, and stops once onPause has
			// cleared isResumed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isResumed) {
						refreshPreviews();
					}
				}
			}, 300);
		}
	}

	/**
	 * Every preview is removed and redrawn, so the layouts always match previewLayouts.
	 */
	public void redrawPreviews() {
		backgroundLayout.removeAllViews();
		for (RelativeLayout area : previewLayouts) {
			backgroundLayout.addView(area);
		}
	}

	/**
	 * Builds a new adapter on the current touchAreas each time, so it must run again after
	 * touchAreas is reassigned.
	 */
	public void setupRecycler() { 
		touchAdapter = new TouchAreasAdapter(appContext, touchAreas, R.layout.row_list_touchareas, this);
		touchRecycler.setAdapter(touchAdapter);
		touchRecycler.setLayoutManager(mLayoutManager);
		touchRecycler.setItemAnimator(new DefaultItemAnimator());
		touchRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Scrolling from first visible item 2 to 4 hides the button and sets fabHidden.
				// Scrolling back to 1 shows it again, and an unchanged position leaves it as it
				// is.
				if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > lastScrollPosition) {
					addButton.hide();
					fabHidden = true;
				} else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < lastScrollPosition) {
					addButton.show();
					fabHidden = false;
				}
				lastScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			}
		});
	}

	/**
	 * A NullPointerException while getting or setting the face preview is logged, and the image
	 * stays unchanged.
	 */
	private void loadBackgroundImage() {

		try {
			Bitmap mybmp = panelSet.getFacePreview(appContext);
			faceImage.setImageBitmap(mybmp);
		} catch (NullPointerException e) {
			Log.e("setBackground", "error info", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.log(appContext, logTag, "SetPieFragment", "onResume");
		// The add-area flow is over once this fragment resumes, so onStop may again let the screen
		// sleep.
		isNewArea = false;
		setScreenAwake(true);
		addButton.show();
		AppUtils.putBooleanPref(appContext, "ShowSavePanelSetOn", false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progess, boolean fromUser) {
		// Progress is stored only in brightness mode; the value is applied when the drag ends.
		if (brightnessMode) {
			alphaProgress = progess;
			float bright = (progess / 100.0f) * 255;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The brightness is saved only when the drag ends, not on each progress step.
	 * alphaProgress holds the last value from onProgressChanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (brightnessMode) {
			float bright = (alphaProgress / 100.0f) * 255;
			// A drag released at 40 stores 40 as the panel set's alpha and saves the panel set to
			// the device.
			panelSet.setAlpha(alphaProgress);
			panelSet.saveToDevice(appContext, false, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppUtils.log(appContext, logTag, "onPause", "onPause");
		// Clearing this ends the 300 ms retry loop in refreshPreviews.
		isResumed = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// While a new area is being added, the screen stays awake so the user can return to it.
		if (!isNewArea) {
			setScreenAwake(false);

		}
		AppUtils.log(appContext, logTag, "onStop", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.log(appContext, logTag, "onDestroy", "onDestroy");
		setScreenAwake(false);
		// Matches the registration done in onActivityCreated.
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
	}
}
