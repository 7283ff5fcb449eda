/*
 * Edits one panel set on the phone. It shows the set's main panels as pages in a ViewPager, opens
 * its sub panels in an overlay layout, and lets the user change the background, its alpha, the
 * face preview and the settings of single icons. Most changes arrive as local broadcasts on the
 * "SetPieFragment" action. messageReceiver dispatches them and uses the "id" extra against
 * lastIntentId to drop repeats. Each edit changes the in-memory mainPanels and subPanels lists, is
 * written back through panelSet.saveToDevice, and is redrawn by notifying the pager adapter.
 * Saving writes the serialized set to a save folder, then chains delayed callbacks that capture
 * each sub panel and three main pages, with blockLayout covering the screen until the last
 * capture. onCreateView must run before onActivityCreated, because loading the set fills views
 * that initViews looked up.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.WidgetIcon;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The fragment is its own seek bar listener, so the alpha bar at R.id.alphavalue reports straight
 * to onProgressChanged and onStopTrackingTouch.
 */
public class PanelSetFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
	

	// Declare Variable
	RelativeLayout widgetSettingLayout;
	/**
	 * setWidgetSettingVisible keeps exactly one of this layout and widgetSettingLayout visible at
	 * a time.
	 */
	RelativeLayout panelSettingsLayout;

	/**
	 * writeSaveFiles shows this cover layout, and the page listener hides it again only once the
	 * screenshot_2 capture is written.
	 */
	RelativeLayout blockLayout;

	/**
	 * Every screenshot is taken from this view's drawing cache, so whatever it currently shows is
	 * what gets saved.
	 */
	RelativeLayout photoLayout;
	/**
	 * Holds the root view of one sub panel at a time; while it is visible the pager is hidden, and
	 * hideSubPanel reverses both.
	 */
	RelativeLayout subPanelLayout;
	ImageView faceImage;
	ImageView backgroundImage;

	SeekBar alphaSeekBar;

	/**
	 * Alpha as the panel set stores it, on a 0 to 100 scale; it is scaled to 0 to 255 before being
	 * applied to the image.
	 */
	int alphaProgress;

	/**
	 * The set being edited. loadPanelSet and loadNewPanelData replace it whole and reread
	 * mainPanels and subPanels from it, so those lists always come from the current set.
	 */
	PanelSet panelSet;
	
    private int currentPage;

    /**
     * Read once in onActivityCreated; the "updateIconLayout" message reloads from this ref, not
     * from panelSet.getRef().
     */
    String pageSetRef;

    /**
     * One pager page per entry; the adapter reads the size of this list every time it is asked.
     */
    private List<ItemPanel> mainPanels;
    private List<ItemPanel> subPanels;
    ItemPanel newPanel;
    /**
     * Ref of the sub panel last shown, or empty after hideSubPanel.
     */
    String subPanelRef="";

	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	int pageCount;
	/**
	 * Pager views keyed by position, filled in instantiateItem and cleared in destroyItem. It must
	 * exist before the adapter is attached.
	 */
	SparseArray<View> pageViews;

	/**
	 * Target file for the next capture. The page listener and the delayed runnables read it only
	 * when they fire, so it has to be set before the page it names is shown.
	 */
	String screenshotPath;
	/**
	 * True only between the first main page switch in captureScreenshots and the save of
	 * screenshot_2; while it is true, every settled page is written to a file.
	 */
	Boolean capturingScreenshots=false;
	/**
	 * Count of sub panels still to capture. It doubles as the index (minus one) of the next panel,
	 * so capture runs from the last sub panel down to the first.
	 */
	int pendingCaptures;

	/**
	 * Folder for the current save, set by savePanelSet before writeSaveFiles runs.
	 */
	String saveDirPath;
	Boolean savingEnabled = false;
	/**
	 * Stays false until the set is loaded and refreshPanelViews has called setProgress. This keeps
	 * the seek bar callbacks from acting on setup values.
	 */
	Boolean initialized=false;

	private View rootView;

	Context context;
	/**
	 * All confirm dialogs are built on this context, taken from PhoneActivity.activeActivity,
	 * rather than on the fragment's activity.
	 */
	Context dialogContext;

	/**
	 * Icon whose settings view is shown. It comes from updateIconRef, the "editicon" message or
	 * the back-from-color messages. refreshIcons, pickWidgetColor and deleteWidget dereference it
	 * without checks.
	 */
	WidgetIcon widgetIcon;

	/**
	 * Ref of the icon last sent for editing or updated.
	 */
	String editRef;

	/**
	 * One shared field for every confirm dialog. Button handlers dismiss whatever this field holds
	 * when they run, so building a new dialog replaces the reference to the old one.
	 */
	ConfirmDialog dialog;
	
	
	private String TAG = "SetPieFragment";
	/**
	 * Static, so every instance of this fragment shares it. The "backkey" message reads it to
	 * choose between closing the widget settings and finishing the activity.
	 */
	static Boolean widgetSettingShown=false;
	Boolean overlayShown=false;
	/**
	 * Lets "hidemess" dismiss the dialog only after "showmess" has opened the wait dialog.
	 */
	Boolean waitDialogShown = false;

	
	/**
	 * Builds pager pages on demand from the current mainPanels list.
	 */
	public class PanelPagerAdapter extends PagerAdapter { 
		
		/**
		 * The count reads mainPanels each time, so after the list is replaced the pager follows it
		 * on the next notifyDataSetChanged.
		 */
		@Override public int getCount() { 
			return mainPanels.size();
	
		} 
		
		/**
		 * Each page is the root view the panel returns for this context, added to the pager and
		 * cached by position.
		 */
		@Override public Object instantiateItem(View container, int position) { 
			
			View view = mainPanels.get(position).getRootView(context);
			((ViewPager) container).addView(view); 
			pageViews.put(position, view); return view; 
		} 
		
		/**
		 * Removes the page view and its cache entry when the pager drops a position.
		 */
		@Override public void destroyItem(View container, int position, Object object) { 
			
			View view = (View) object;
			((ViewPager) container).removeView(view);
	
			pageViews.remove(position); 
		}
		
		@Override public boolean isViewFromObject(View view, Object object) { return view == (View) object; } 
		
		/**
		 * Returning POSITION_NONE makes the pager destroy and rebuild every page on each
		 * notifyDataSetChanged. That is how panel edits and a replaced list become visible.
		 */
		@Override public int getItemPosition(Object object) { return PagerAdapter.POSITION_NONE; } 
		
		@Override public void notifyDataSetChanged() { 
			
			
			for (int i = 0; i<pageViews.size(); ++i) { 
				
				int itemPosition = pageViews.keyAt(i);
				
				View view = pageViews.get(itemPosition);

			} 
			
			super.notifyDataSetChanged();
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// Only views are set up here; the panel set is loaded later in onActivityCreated.
		rootView = inflater.inflate(R.layout.setpiefragment, container, false);
		context=getActivity();
		dialogContext=PhoneActivity.activeActivity;
        // Clears the stored "parentgroupref" each time the view is created.
        AppUtils.saveString(context, "parentgroupref", "");

		AppUtils.log(context, TAG, "SetPieFragment", "SetPieFragment1");
		initViews();
		initWidgetLayout();
		initButtons();

        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity();
		// Listens for the "SetPieFragment" action that the rest of the app and this fragment
		// itself send; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver,
				new IntentFilter("SetPieFragment"));
		
		// Ref "1" is used when no last set ref is stored.
		pageSetRef= AppUtils.loadString(context, "lastItemPagesetref", "1");
		// No stored data for this ref means there is no saved set yet. A default set is built and
		// pushed in full, matching the flags the sync button uses.
		if (AppUtils.loadString(context, "ItemPageSet" + pageSetRef, "").equals("")) {
			// resetPanelSet runs here before viewPager is assigned. hideSubPanel's null check on
			// the pager is what lets this call pass.
			resetPanelSet();
			panelSet.saveToDevice(context, true, true);

		} else {
			loadPanelSet(pageSetRef);
		}
		
		// Runs before initialized becomes true, so the setProgress call inside it only moves the
		// bar.
		refreshPanelViews();
		initialized=true;

		// Created before the adapter is attached, because instantiateItem writes into it.
		pageViews=new SparseArray<View>();
		
		pageCount=mainPanels.size();

		pagerAdapter = new PanelPagerAdapter();
		viewPager=(ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Opens on position 1, which is the middle page when there are three panels.
		viewPager.setCurrentItem(1);
        viewPager.setTag(5);

		// Page switches drive the screenshot capture in captureScreenshots: that method only
		// changes pages, and this listener writes the files.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Once a page has settled, save it as a screenshot while a save is in progress
				if ((arg0 == 0) && capturingScreenshots) {
					photoLayout.setDrawingCacheEnabled(true);
					Bitmap drawingCache = photoLayout.getDrawingCache();
					// Each main page image is shrunk to 256 by 256 before saving; sub panel
					// captures are saved without resizing.
					drawingCache = AppUtils.resizeBitmap(context, drawingCache, 256, 256);
					AppUtils.saveBitmap(drawingCache, screenshotPath);
					photoLayout.setDrawingCacheEnabled(false);

					// screenshot_2 is the last main page captured, so writing it ends the whole
					// save: capture mode stops, a toast confirms it and the cover layout is
					// removed.
					if (screenshotPath.contains("screenshot_2.png")) {
						capturingScreenshots=false;
						AppUtils.showToast(context,R.string.savedone);
						blockLayout.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				// Moving to another page always hides the widget settings and shows the panel
				// settings again.
				setWidgetSettingVisible(false);
				currentPage = page;
				AppUtils.logInt(context, TAG, "currentpage", currentPage);

			}
		});
		AppUtils.log(context, TAG, "SetPieFragment", "SetPieFragment999");


	}




	
	public void initViews() {
		rootView.findViewById(R.id.backgroundimage).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
				
	        }
	    });

		// editIcon checks this flag before opening any editor; it is reset to false here and again
		// in onResume.
		AppUtils.saveBoolean(context, "ShowSavePanelSetOn", false);
		subPanelLayout = (RelativeLayout) rootView.findViewById(R.id.subpanel);

		RelativeLayout backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.backgroundrel);
		photoLayout = (RelativeLayout) rootView.findViewById(R.id.photo);
		
			
		panelSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.panelsettings);
		blockLayout= (RelativeLayout) rootView.findViewById(R.id.block);
		backgroundImage = (ImageView) rootView.findViewById(R.id.backgroundimage);
		faceImage = (ImageView) rootView.findViewById(R.id.faceimage);
		
		ImageView bezelLineView = (ImageView) rootView.findViewById(R.id.lineicon);
		bezelLineView.setImageBitmap(AppUtils.loadIcon(context, "icone"));
		

		alphaSeekBar=(SeekBar)rootView.findViewById(R.id.alphavalue); 
		alphaSeekBar.setOnSeekBarChangeListener(this);


		final ImageView masqueronView = (ImageView) rootView.findViewById(R.id.masquerond);
		// The overlay image is shown only for a round remote, using a separate image for the 360
		// variant; refreshPanelViews repeats this check after each load.
		if (AppUtils.isRemoteRound(context)) {
			masqueronView.setVisibility(View.VISIBLE);

			if (AppUtils.isRemote360(context)) {
				
				masqueronView.setImageBitmap(AppUtils.loadIcon(context, "masquerond360"));

			} else {
				masqueronView.setImageBitmap(AppUtils.loadIcon(context, "masquerond"));
			}

		} else {
			masqueronView.setVisibility(View.GONE);
		}


		ImageView saveView = (ImageView) rootView.findViewById(R.id.savefile);
		final ImageView loadView = (ImageView) rootView.findViewById(R.id.load);
		

		saveView.setImageBitmap(AppUtils.loadIcon(context, "savefile"));
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The load button stays visible after any save.
				savePanelSet();
				loadView.setVisibility(View.VISIBLE);
			}
		});
		

		loadView.setImageBitmap(AppUtils.loadIcon(context, "openfile"));
		loadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without the "olddirexist" flag, the saved-sets list opens. Otherwise a notice is
				// shown and the button is dimmed with setAlpha(120) on the 0 to 255 scale; the
				// "olddirmoved" message sets it back to 255.
				if (!AppUtils.loadBoolean(context,"olddirexist", false)) {
					AppUtils.launchActivity(context, SaveListActivity.class);
				} else {
					dialog = new ConfirmDialog(dialogContext)
				    .setTitle(R.string.newfilelocation)
				    .setMessage(R.string.newfilelocationtip)
					.setPositiveButton(R.string.ok, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
						}
					});
				dialog.show();
				loadView.setAlpha(120);
				}
			}
		});
		

		ImageView resetView = (ImageView) rootView.findViewById(R.id.reset);
		resetView.setImageBitmap(AppUtils.loadIcon(context, "delete"));
		resetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmReset();
			}
		});
		

		ImageView syncView = (ImageView) rootView.findViewById(R.id.sync);
		syncView.setImageBitmap(AppUtils.loadIcon(context, "sync"));
		syncView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pushes the whole current set again, with both flags true.
				panelSet.saveToDevice(context, true, true);
			}
		});
		
		backgroundImage.setVisibility(View.VISIBLE);
		// "#00FFFFFF" has zero alpha, so the layout itself is fully transparent and only the
		// background image shows.
		backgroundLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	}
		
		
	private void initWidgetLayout() {
		widgetSettingLayout=(RelativeLayout) rootView.findViewById(R.id.widgetsettinglayout);

	}
	
	/**
	 * Replaces the settings layout with a new settings view built from widgetIcon, passing it the
	 * action name this fragment's receiver listens on. When widgetIcon is null, the old content
	 * stays.
	 */
	public void refreshWidgetSettings() {
		AppUtils.logState(TAG, "updateWidgetSettings itemIcontoSet != null", (widgetIcon!=null));
		if (widgetIcon!=null) {
			widgetSettingLayout.removeAllViews();
			widgetSettingLayout.addView(widgetIcon.createSettingsView(context, "SetPieFragment"));
		}
	}
	
	private void initButtons() {

		// The info icons and the background switch from the shared layout are hidden in this
		// screen.
		RelativeLayout infoicons = (RelativeLayout) rootView.findViewById(R.id.layout);
		infoicons.setVisibility(View.GONE);
		SwitchButton enableSwitch = (SwitchButton) rootView.findViewById(R.id.enablebackground);
		enableSwitch.setVisibility(View.GONE);


		final ImageView swapView = (ImageView) rootView.findViewById(R.id.swapppng);
		swapView.setImageBitmap(AppUtils.loadIcon(context, "swapppng"));
		swapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swapPreview();
			}

		});

		final ImageView colorView = (ImageView) rootView.findViewById(R.id.colorpng);
		colorView.setImageBitmap(AppUtils.loadIcon(context, "colorpng"));
		colorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				pickBackgroundColor();
			}
		});

		final ImageView faceView = (ImageView) rootView.findViewById(R.id.clockface);
		// The single | evaluates both folder checks; the face button appears if either folder
		// exists.
		if (AppUtils.folderExists(context, "BeautifulWatches/preview")|AppUtils.folderExists(context, "Facer")) {
			faceView.setVisibility(View.VISIBLE);
			faceView.setImageBitmap(AppUtils.loadIcon(context, "clockface"));

			faceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					chooseClockFace();
				}
			});
		} else {
			faceView.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Acts on PhoneActivity.clickedIcon. An icon without a ref is sent to EditIconActivity through
	 * PhoneActivity. A sub panel icon is launched directly. Any other icon is stored as the edited
	 * icon and announced to this fragment as "editicon". Both editor paths are skipped while
	 * "ShowSavePanelSetOn" is true.
	 */
	private void editIcon() {

		WidgetIcon icon = PhoneActivity.clickedIcon;
		
		if (!icon.hasRef()) {
			
			if (!AppUtils.loadBoolean(context, "ShowSavePanelSetOn", false)) {
			AppUtils.sendMessageWithExtras(context, "PhoneActivity", "Message", "startActivity", "classe", "EditIconActivity", "iconref", icon.getRef());

			}
			
			
		} else {
			
			if (icon.isSubPanel()) {
				icon.launchItem(context);

			} else {
				
				if (!AppUtils.loadBoolean(context, "ShowSavePanelSetOn", false)) {

			AppUtils.setEditedIcon(context, icon);
			// A fresh id is attached so the receiver's repeat check lets this message through.
			AppUtils.sendMessageWithExtras(context, "SetPieFragment", "Message", "editicon", "id", AppUtils.newId(), "reftoupdate", icon.getRef());
				}
			}
		}
		
	}
	
	/**
	 * Replaces the set and both panel lists from stored data. It does not notify the adapter;
	 * callers that need a redraw must do it.
	 */
	public void loadPanelSet(String PSref) {
		
			AppUtils.log(context, TAG, "loadPanelDatafromRef ref", PSref);
			panelSet=AppUtils.getPanelSet(context, PSref);
			mainPanels=panelSet.getItemPanels();
			subPanels=panelSet.getSubPanels();
	}

	
	/**
	 * Maps the icon ref to its sub panel ref and drops that panel. Unlike removeSubPanel, this
	 * neither refreshes the icon nor touches the pager.
	 */
	public void removeIconSubPanel(WidgetIcon darkRoomIcon) {

		String panelRef = AppUtils.getSubPanelRef(darkRoomIcon.getRef());

		panelSet.removeSubPanel(context, panelRef);
		subPanels = panelSet.getSubPanels();
		
	}

	/**
	 * The incoming ref is an icon ref, and AppUtils.getSubPanelRef turns it into the ref of the
	 * panel it opens. The new panel has its views built before it joins the set, then the set is
	 * saved.
	 */
	public void addSubPanel(String iconref) {
		
		String panelRef = AppUtils.getSubPanelRef(iconref);
		AppUtils.log(context, TAG, "newpanelref", panelRef);

		newPanel=new ItemPanel(context, panelRef, true);
		newPanel.initViews(context);
		
		panelSet.addSubPanel(context, newPanel);	
		// updateIconRef runs both before and after subPanels is reread from the set, so the icon's
		// panel is refreshed against each list.
		updateIconRef(iconref);
	
		panelSet.saveToDevice(context, true, false);
		subPanels = panelSet.getSubPanels();

		updateIconRef(iconref);
		
	}
	
	public void removeSubPanel(String iconRef) {
		String panelRef = AppUtils.getSubPanelRef(iconRef);
		AppUtils.log(context, TAG, "removeSubPanel", panelRef);

		panelSet.removeSubPanel(context, panelRef);
		subPanels = panelSet.getSubPanels();
		updateIconRef(iconRef);

	}
	
	/**
	 * The loop keeps the last panel whose ref matches. When none matches, the display is left as
	 * it is, but subPanelRef is still set to the looked-up ref.
	 */
	public void openSubPanel(String iconref) {
		
		String panelRef = AppUtils.getSubPanelRef(iconref);
		AppUtils.log(context, TAG, "newpanelref", panelRef);
		ItemPanel subPanel=null;

		for (ItemPanel panel: subPanels) {
			if (panel.getRef().equals(panelRef)) {
				subPanel=panel;
			}
		}

		if (subPanel!=null) {
			subPanelLayout.removeAllViews();
			subPanelLayout.addView(subPanel.getRootView(context));
			subPanelLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} 
		subPanelRef=panelRef;
		
	}
	
	/**
	 * Same display steps as openSubPanel, but it takes a panel ref directly; captureSubPanels uses
	 * it.
	 */
	public void showSubPanel(String panelRef) {

		ItemPanel subPanel=null;
		for (ItemPanel panel: subPanels) {
			if (panel.getRef().equals(panelRef)) {
				subPanel=panel;
			}
		}

		if (subPanel!=null) {
			subPanelLayout.removeAllViews();
			subPanelLayout.addView(subPanel.getRootView(context));
			subPanelLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} 
		subPanelRef=panelRef;	
	}
	
	public void hideSubPanel() {
		// viewPager is null until onActivityCreated assigns it, so calls made during the first
		// load do nothing.
		if (viewPager!=null) {
			subPanelLayout.removeAllViews();
			subPanelLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			subPanelRef = "";
		}
	}
	
	
	
	/**
	 * AppUtils.isMainPanelIcon chooses whether the main or the sub panel list is searched. Within
	 * that list, each panel whose ref equals the icon's parent ref is told to update the icon. The
	 * set is saved only if some panel matched. The pager is refreshed, and the settings panel then
	 * opens for the icon that panelSet.findPage returns.
	 */
	public void updateIconRef(String iconRef) {
		Boolean hasUpdated=false;
		if (AppUtils.isMainPanelIcon(iconRef)) {
			for (ItemPanel panel:mainPanels) {
				if (AppUtils.getParentPanelRef(iconRef).equals(panel.getRef())) {
					AppUtils.log(context, TAG, "updateIcon", iconRef);
					panel.onIconRefUpdated(context, iconRef);
					hasUpdated=true;
				}
			}
			if (hasUpdated) {
				panelSet.setItemPanels(mainPanels);
				panelSet.saveToDevice(context, true, false);
			}
		} else {
			Boolean subPanelUpdated=false;
			for (ItemPanel panel:subPanels) {
				if (AppUtils.getParentPanelRef(iconRef).equals(panel.getRef())) {
					panel.onIconRefUpdated(context, iconRef);
					subPanelUpdated=true;
				}
			}
			if (subPanelUpdated) {
				panelSet.setSubPanels(subPanels);
				panelSet.saveToDevice(context, true, false);
			}
		}
		pagerAdapter.notifyDataSetChanged();

		editRef=iconRef;
		widgetIcon=panelSet.findPage(iconRef);
		showWidgetSettingsPanel();
		
	}
	
	/**
	 * Saves widgetIcon first, then has every panel in the matching group, not only the icon's
	 * parent, update that icon ref before the pager is rebuilt.
	 */
	public void refreshIcons() {
		
		AppUtils.saveIcon(context, widgetIcon);

		
		if (AppUtils.isMainPanelIcon(widgetIcon.getRef())) {
			for (ItemPanel panel:mainPanels) {
				panel.onIconRefUpdated(context, widgetIcon.getRef());
			}
		} else {
			
			for (ItemPanel panel:subPanels) {
				panel.onIconRefUpdated(context, widgetIcon.getRef());
			}
		}
		pagerAdapter.notifyDataSetChanged();
		
	}
	
	private void refreshPanelViews() {

		final ImageView masqueronView = (ImageView) rootView.findViewById(R.id.masquerond);
		if (AppUtils.isRemoteRound(context)) {
			masqueronView.setVisibility(View.VISIBLE);

			if (AppUtils.isRemote360(context)) {
				
				masqueronView.setImageBitmap(AppUtils.loadIcon(context, "masquerond360"));

			} else {
				masqueronView.setImageBitmap(AppUtils.loadIcon(context, "masquerond"));
			}
		} else {
			masqueronView.setVisibility(View.GONE);
		}

		// Face preview, background bitmap and alpha all come from the current panelSet, so this
		// must run after each load or edit of the set.
		faceImage.setImageBitmap(panelSet.getFacePreview(context));
		
		backgroundImage.setImageBitmap(panelSet.getBackgroundBitmap(context));

		// Maps the stored 0 to 100 alpha to the 0 to 255 image alpha; for example 50 gives 50 /
		// 100 * 255 = 127.5, which the cast truncates to 127.
		float alphaFloat = (float)panelSet.getAlpha()/100f*255f;
		backgroundImage.setImageAlpha((int)alphaFloat);

		// Runs while initialized may still be false, so onProgressChanged ignores the resulting
		// callback during the first load.
		alphaSeekBar.setProgress(panelSet.getAlpha());

		
	}
	
	
	private void loadNewPanelData(String datas, String panelRef) {
		// Closes any open sub panel first, since its view belongs to the set about to be replaced.
		hideSubPanel();
		AppUtils.log(context, TAG, "loadNewPanelData", "loadFile");

		// Builds the set from serialized text under the given ref and saves it at once, so the
		// stored copy matches what is shown.
		panelSet=new PanelSet(context, panelRef, datas);
		panelSet.saveToDevice(context, true, true);
		mainPanels = panelSet.getItemPanels();
		subPanels = panelSet.getSubPanels();
		
		refreshPanelViews();
		// The adapter does not exist yet when this runs during onActivityCreated.
		if (pagerAdapter!=null) {
			pagerAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Replaces the set with built-in default data: ref "1", alpha 100, empty face and background,
	 * three main panels with refs "1;0", "2;0" and "3;0", and no sub panels. It always loads under
	 * ref "1", whatever pageSetRef holds.
	 */
	public void resetPanelSet() {
		hideSubPanel();
		AppUtils.log(context, TAG, "reset", "reset");
		AppUtils.logBoolean(context, TAG, "reset isRemoteRound", AppUtils.isRemoteRound(context));
		String data = "::ref::1::ref::::alphabackground::100::alphabackground::\n" + 
				"::face::::face::\n" + 
				"::starred::::starred::\n" + 
				"::firstsave::::firstsave::\n" + 
				"::lastsave::::lastsave::\n" + 
				"::currentfilterslist::::currentfilterslist::\n" + 
				"::background::::background::" + 
				"::panelsRefList::1;0::itemPanelRef::2;0::itemPanelRef::3;0::panelsRefList::\n" + 
				"::panellistdata::::ref::1;0::ref::::haspie::1::haspie::::haspiegager::1::haspiegager::::alphapie::1::alphapie::::alphapiegager::1::alphapiegager::::nbicons::8::nbicons::::itemIconList::::itemIconList::::itemPanelData::::ref::2;0::ref::::haspie::1::haspie::::haspiegager::1::haspiegager::::alphapie::1::alphapie::::alphapiegager::1::alphapiegager::::nbicons::8::nbicons::::itemIconList::::itemIconList::::itemPanelData::::ref::3;0::ref::::haspie::1::haspie::::haspiegager::1::haspiegager::::alphapie::1::alphapie::::alphapiegager::1::alphapiegager::::nbicons::8::nbicons::::itemIconList::::itemIconList::::panellistdata::\n"+
				"::subpanellistdata::::subpanellistdata::";
		loadNewPanelData(data, "1");

		

	}
	
	public void loadSavedPageSet(String fileRef) {
		
		// Reads pagesetdata.txt from the folder named by fileRef under the saves path, which is
		// the same file writeSaveFiles writes.
		String localPath=context.getString(R.string.panelsetsavespath);
		String pageSetData=AppUtils.readFile(PhoneActivity.activeActivity, localPath + fileRef + "/", "pagesetdata.txt");
		
		// Loads under the current set's ref, so the saved data takes the place of the set being
		// edited.
		loadNewPanelData(pageSetData, panelSet.getRef());


	}

	
	public void confirmReset () {

		// The set is reset only through the yes button; no just closes the dialog.
		String title = getString(R.string.confirmpanelreset);
		String txt = getString(R.string.confirmpanelresettip);

		dialog = new ConfirmDialog(dialogContext)
	        			.setTitleText(title)
						.setMessageText(txt)
						.setPositiveButton(R.string.yes, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								
								resetPanelSet();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.no, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});

		dialog.show();
	}


	// Shows each sub panel in turn, from the last one down, and saves a screenshot of it
	public void captureSubPanels(final String dirPath) {
		
		// Each step shows one sub panel, waits 1000 ms so it can lay out, saves the capture,
		// decrements the count and calls itself again. With two sub panels it captures index 1,
		// then index 0, then hides the overlay and starts the main page captures.
		if (pendingCaptures > 0) {
			
			ItemPanel panel=subPanels.get(pendingCaptures-1);
			showSubPanel(panel.getRef());
			// Sub panel captures are named after the panel's ref, so they never clash with the
			// numbered main page files.
			screenshotPath = dirPath + "/screenshot_" + panel.getRef()	+ ".png";
			AppUtils.log(context, TAG, "filename", screenshotPath);
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			     public void run() { 

			    	 
			    	 photoLayout.setDrawingCacheEnabled(true);
						Bitmap drawingCache = photoLayout.getDrawingCache();
						AppUtils.saveBitmap(drawingCache, screenshotPath);
						photoLayout.setDrawingCacheEnabled(false);
							
						pendingCaptures--;
						captureSubPanels(dirPath);
			    	 }
			   }, 1000); 
		} else {
			hideSubPanel();
			captureScreenshots(dirPath);
		}
	}
	
	// Scrolls through the three main pages; the page listener saves each one
	public void captureScreenshots(final String dirPath) {
		
		
		// Three nested 1000 ms delays: at one second capture mode starts and the pager goes to
		// page 0, at two seconds to page 1, and at three seconds to page 2. Each step sets
		// screenshotPath before changing page, and the page listener saves the image once the
		// scroll settles.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 

		     public void run() { 
		    	 capturingScreenshots=true;
					screenshotPath = dirPath + "/screenshot_0.png";
					viewPager.setCurrentItem(0);
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 

					     public void run() { 


								screenshotPath = dirPath + "/screenshot_1.png";
								viewPager.setCurrentItem(1);
								Handler handler = new Handler(); 
								handler.postDelayed(new Runnable() { 

								     public void run() { 


												screenshotPath = dirPath+ "/screenshot_2.png";
												viewPager.setCurrentItem(2);
				
					     }		  

					 }, 1000);

				     }		  

				 }, 1000); 
	     }		  

	 }, 1000); 
	}

	
	/**
	 * The first save of a set creates a folder named after a fresh id and records that id as both
	 * first and last save. Later saves ask the user: update writes into the first-save folder and
	 * only moves the last-save id, while new starts a fresh folder and resets both ids.
	 */
	public void savePanelSet() {

		final String newRef = AppUtils.newId();
		final String savesPath=getString(R.string.panelsetsavespath);

		if (panelSet.getFirstSave().equals("")) {

			saveDirPath = savesPath + newRef ;
			
			panelSet.setFirstSave(newRef);
			panelSet.setLastSave(newRef);
			
			writeSaveFiles();
		} else {
			dialog=new ConfirmDialog(dialogContext)
    		.setTitle(R.string.savepanelsset)
    		.setMessage(R.string.savepanelssettip)
    		.setPositiveButton(R.string.update, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					saveDirPath=savesPath+panelSet.getFirstSave();
					panelSet.setLastSave(newRef);

					writeSaveFiles();
					dialog.dismiss();
					
				}
			}).setNegativeButton(R.string.newone, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					saveDirPath=savesPath+newRef;
					
					panelSet.setFirstSave(newRef);
					panelSet.setLastSave(newRef);
					writeSaveFiles();
					dialog.dismiss();
				}
			});

			dialog.show();

		}

	}
	
	public void writeSaveFiles() {
		// The screen is covered first, and the pager is put on page 1 before the captures start.
		blockLayout.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(1);

		AppUtils.log(context, TAG, "dosavePageSet", panelSet.serializeWithItems(context));
		// The data is serialized twice: once for the log and once for the file.
		AppUtils.writeFile(context, panelSet.serializeWithItems(context), "pagesetdata.txt", saveDirPath);
		
		// The save folder path is taken as relative to the external storage root; an IOException
		// here is only logged, and the save goes on.
		File nomedia = new File(Environment.getExternalStorageDirectory()
			    + saveDirPath + "/.nomedia");
			
		nomedia.mkdirs();
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
			AppUtils.log(context, "createDirectory", "IOException", "Exception");
		}

		// Captures start with the sub panels; captureSubPanels then hands over to the main pages.
		pendingCaptures = subPanels.size();
		captureSubPanels(saveDirPath);
		
	}
	
	public void showWidgetSettingsPanel() {
		setWidgetSettingVisible(true);
	}


	private void setWidgetSettingVisible(Boolean show) {
		AppUtils.logState(TAG, "showwidgetsetting show", show);
		// Refreshes the settings content before either branch, so even hiding rebuilds it from
		// widgetIcon.
		refreshWidgetSettings();
		if (show) {
			panelSettingsLayout.setVisibility(View.GONE);
			widgetSettingLayout.setVisibility(View.VISIBLE);

			
		} else {
			panelSettingsLayout.setVisibility(View.VISIBLE);
			widgetSettingLayout.setVisibility(View.GONE);
		}
		
		widgetSettingShown=show;
	}
	
	/**
	 * The source is chosen from the two watch-face folders found on the device. With both present,
	 * a dialog lets the user pick one. With only one, an info dialog is shown the first time and
	 * the "onfacesourcedialogshown" flag skips it after that; that flag is shared by both sources.
	 * In every case WatchFaceActivity opens with the set's ref and the chosen source.
	 */
	private void chooseClockFace() {

		AppUtils.logBoolean(context, TAG, "BeautifulWatches", AppUtils.folderExists(context, "BeautifulWatches"));
		AppUtils.logBoolean(context, TAG, "BeautifulWatches/preview", AppUtils.folderExists(context, "BeautifulWatches/preview"));
		AppUtils.logBoolean(context, TAG, "Facer", AppUtils.folderExists(context, "Facer"));

		// The single & evaluates both folder checks; this branch needs both folders.
		if (AppUtils.folderExists(context, "BeautifulWatches/preview")&AppUtils.folderExists(context, "Facer")) {
			dialog = new ConfirmDialog(dialogContext)
		    .setTitle(R.string.selectsource)
		    .setMessage(R.string.selectsourcetip)
			.setPositiveButton(R.string.watchmaker, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "watchmaker");
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.facer, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "facer");
					dialog.dismiss();
				}
			});
		dialog.show();
		} else if (AppUtils.folderExists(context, "BeautifulWatches/preview")) {
			if (!AppUtils.loadBoolean(context, "onfacesourcedialogshown", false)) {
				dialog = new ConfirmDialog(dialogContext)
			    .setTitle(R.string.facepreview)
			    .setMessage(R.string.facepreviewwatchmaker)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "watchmaker");
						AppUtils.saveBoolean(context, "onfacesourcedialogshown", true);
						dialog.dismiss();
					}
				});
			dialog.show();
			} else {
				AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "watchmaker");
			}
		} else if (AppUtils.folderExists(context, "Facer")) {
			if (!AppUtils.loadBoolean(context, "onfacesourcedialogshown", false)) {
				dialog = new ConfirmDialog(dialogContext)
			    .setTitle(R.string.facepreview)
			    .setMessage(R.string.facepreviewfacer)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "facer");
						AppUtils.saveBoolean(context, "onfacesourcedialogshown", true);
						dialog.dismiss();
					}
				});
			dialog.show();
			} else {
				AppUtils.launchActivityWithExtras(context, WatchFaceActivity.class, "ref", panelSet.getRef(), "source", "facer");
			}	
		}
	}

	private void swapPreview() {
		// Hands the set's ref to SwapBackgroundActivity, which works on the background outside
		// this fragment.
		AppUtils.launchActivityWithExtra(context, SwapBackgroundActivity.class, "ref", panelSet.getRef());
	}

	/**
	 * Opens with an initial color of -1, which is opaque white as an ARGB int. Picking a color on
	 * the wheel does nothing; only the ok button applies the choice.
	 */
	public void pickBackgroundColor() {

		String title = getString(R.string.backgroundcolor);

		ColorPickerDialogBuilder.with(context)
				.setTitle(title)
				.initialColor(-1)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
					}
				})
				.setPositiveButton("ok",
						new ColorPickerClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int selectedColor,
									Integer[] allColors) {
								setBackgroundColor(AppUtils.colorToString(selectedColor));
							}
						})
				.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).build().show();
	}

	/**
	 * Names that start with "userbgd" are loaded from the user backgrounds folder, and any other
	 * name from the "backgrounds/" assets. The image is stored as a string in the set, saved and
	 * redrawn.
	 */
	private void setBackgroundImage(String filename) {
		String background = AppUtils.imageToString(filename.startsWith("userbgd")
				? AppUtils.loadUserImage(context, R.string.userbackgroundspath, filename)
				: AppUtils.loadAssetImage(context, "backgrounds/" + filename));
		panelSet.setBackground(background);
		panelSet.saveToDevice(context, false, true);
		refreshPanelViews();
	}

	private void setBackgroundColor(String color) {
		// The current background bitmap is tinted with the chosen color rather than replaced by a
		// plain fill, then stored back as a string.
		String background = AppUtils.bitmapToString(AppUtils.tintBitmap(panelSet.getBackgroundBitmap(context), color));
		panelSet.setBackground(background);
		panelSet.saveToDevice(context, false, true);
		refreshPanelViews();
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Any message without an "id" extra is ignored entirely. A message whose id equals the
			// previous one is only logged.
			Bundle bundle=intent.getExtras();
			String message=bundle.getString("Message");

			AppUtils.log(context, TAG, "mMessageReceiver", message);
			
			String messageId=bundle.getString("id");
			if (messageId!=null) {
				
			    
		        if (!messageId.equals(lastIntentId)) {
		 	        if (message.equals("reset")) {
		 	        	resetPanelSet();
		 	        } else if (message.equals("itemiconupdated")) {
		        		// Saves and redraws the edited icon, then keeps its settings open.
		        		refreshIcons();
		        		setWidgetSettingVisible(true);

		 	        } else if (message.equals("setIconColor")) {
		        		pickWidgetColor();

		 	        } else if (message.equals("itemicontodelete")) {
		        		deleteWidget();

		        	} else if (message.equals("loadfile")) {
		        		
		        		loadSavedPageSet(bundle.getString("fileref"));
		        		
		        	} else if (message.equals("olddirmoved")) {

						((ImageView) rootView.findViewById(R.id.load)).setAlpha(255);
						AppUtils.showToast(context,R.string.filemovedone);
						
		        	} else if (message.equals("updatesubpanel")) {
		        		
		        		// The "subpanelref" extra holds an icon ref; addSubPanel derives the panel
		        		// ref from it.
		        		String newPanelRef = intent.getStringExtra("subpanelref");
		        		addSubPanel(newPanelRef);
		        		setWidgetSettingVisible(false);
		        		
		        	} else if (message.equals("opensupbanel")) {

		        		String newPanelRef = intent.getStringExtra("subpanelref");
		        		openSubPanel(newPanelRef);
		        		setWidgetSettingVisible(false);
		        		
		        		
		        		
		        	} else if (message.equals("closeSubPanel")) {
		        		
		        		hideSubPanel();
		        		setWidgetSettingVisible(false);
		        		
		        		
		        	} else if (message.equals("removeSubPanel")) {

		        		String newPanelRef = intent.getStringExtra("subpanelref");
		        		removeSubPanel(newPanelRef);
		        		setWidgetSettingVisible(false);
		        		
		        	} else if (message.equals("update")) {
		        		
		        		// Every panel in both lists reloads from storage before a single pager
		        		// rebuild.
		        		for (ItemPanel panel:mainPanels) {
		        			panel.reloadFromStorage(context);
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.reloadFromStorage(context);
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("updateIconContact")) {
		        		
		        		// Only icons tied to the given contact are refreshed, in every main and
		        		// sub panel.
		        		String contactRef = intent.getStringExtra("contact");
		        		
		        		for (ItemPanel panel:mainPanels) {
		        			panel.refreshContactIcons(context, contactRef);
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.refreshContactIcons(context, contactRef);
		        		}
		        		pagerAdapter.notifyDataSetChanged();

		        	} else if (message.equals("updateIconApp")) {
		        		
		        		String appToUpdate = intent.getStringExtra("Apptoupdate");
		        		
		        		for (ItemPanel panel:mainPanels) {
		        			panel.onItemUpdate(context, appToUpdate);
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.onItemUpdate(context, appToUpdate);
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("updateIconWeather")) {
		        		
		        		String weatherDatas = intent.getStringExtra("data");
		        		
		        		// Updates weather widgets in every panel; the "data" extra is read but not
		        		// passed on.
		        		for (ItemPanel panel:mainPanels) {
		        			panel.updateWidgetByType(context, "Weather");
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.updateWidgetByType(context, "Weather");
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("WidgetGroupView")) { 
		        		
		        		String iconReftoUpdate = intent.getStringExtra("ref");

		        		for (ItemPanel panel:mainPanels) {
		        			panel.updateWidgetGroupView(context, iconReftoUpdate);
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.updateWidgetGroupView(context, iconReftoUpdate);
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("updateDigitalClock")) {
		        		
		        		for (ItemPanel panel:mainPanels) {
		        			panel.applyDigitalClockSetting(context);
		        		}		
		        		for (ItemPanel panel:subPanels) {
		        			panel.applyDigitalClockSetting(context);
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("updatePage")) {
		        		
		        		// Despite the extra's name, it is compared with panel refs, so only the
		        		// matching panel reloads.
		        		String iconReftoUpdate = intent.getStringExtra("reftoupdate");
		        		
						for (ItemPanel panel:mainPanels) {
		        			if (panel.getRef().equals(iconReftoUpdate)) {
		        				panel.reloadFromStorage(context);
		        			}		
		        		}
		        		for (ItemPanel panel:subPanels) {
		        			if (panel.getRef().equals(iconReftoUpdate)) {
		        				panel.reloadFromStorage(context);
		        			}		
		        		}
		        		pagerAdapter.notifyDataSetChanged();
		        		// Clears the busy flag that deleteWidget sets.
		        		AppUtils.setBusy(context, false);
		        		

		        	} else if (message.equals("updateIconLayout")) {

		        		// Rereads the whole set from pageSetRef, so the pager count follows any
		        		// change in the number of main panels.
		        		loadPanelSet(pageSetRef);
		        		pageCount=mainPanels.size();
	        			pagerAdapter.notifyDataSetChanged();
		        		
		        	} else if (message.equals("editicon")) {
		        		
		        		// Sent by editIcon after it stored the edited icon; the icon is read back
		        		// from AppUtils before the settings open.
		        		editRef = bundle.getString("reftoupdate");
		        		widgetIcon = AppUtils.getEditedIcon(context);
	        			showWidgetSettingsPanel();
	        			

		        	} else if (message.equals("closeediticon")) {
		        		
		        		setWidgetSettingVisible(false);
		        		
	        		} else if (message.equals("backfromlabelcolor")) {
	        		
	        			// Both color-return messages reload the edited icon before saving and
	        			// redrawing it.
	        			widgetIcon = AppUtils.getEditedIcon(context);
	        			refreshIcons();
	        			
	        		} else if (message.equals("backfromiconcolor")) {
	        			
	        			widgetIcon = AppUtils.getEditedIcon(context);
	        			refreshIcons();
		        		
		        	} else if (message.equals("updateref")) {
		        		String iconReftoUpdate = bundle.getString("reftoupdate");
		        		updateIconRef(iconReftoUpdate);
		        		
		        	} else if (message.equals("updatebackground")) {
		        		// The pickers store the chosen background under "panelbackground" + ref.
		        		panelSet.setBackground(AppUtils.getPanelBackgroundPath(context, panelSet.getRef()));
		        		// The flags here match those the other background and alpha edits use.
		        		panelSet.saveToDevice(context, false, true);
		        		refreshPanelViews();
		        		
		        		
		        	} else if (message.equals("updateface")) {
		        		
		        		String iconReftoUpdate = bundle.getString("reftoupdate");
		        		// Only a face update for this set's own ref is applied.
		        		if (iconReftoUpdate.equals(panelSet.getRef())) {

		        			panelSet.reloadFace(context);
		        			refreshPanelViews();
		        		}
		        	
					} else if (message.equals("showmess")) {
						// The wait dialog has no buttons and closes only on "hidemess".
						dialog = new ConfirmDialog(dialogContext)
							    .setTitle(R.string.pleasewait)
							    .setMessage(R.string.pleasewaittip);
						dialog.show();
						waitDialogShown=true;
						
						
					} else if (message.equals("hidemess")) {
						if (waitDialogShown) {
							dialog.dismiss();
						waitDialogShown = false;
						}
		        	
		        	} else if (message.equals("backkey")) {
		        		// Back first closes the widget settings; only when they are already hidden
		        		// does it ask PhoneActivity to finish.
		        		if (widgetSettingShown) {
		        			setWidgetSettingVisible(false);
		        		} else {
		        			
		        			AppUtils.sendMessage(context, "PhoneActivity", "Message", "finish");
		        		}
		        		
		        	} else if (message.equals("clickicon")) {
		        		
		        		editIcon();
		        	}
		        	
		        	// The id is recorded after any message with a new id, including ones that
		        	// match no branch.
		        	lastIntentId=messageId;
		        
		        } else {
		        	AppUtils.log(context, TAG, "SetPieFragment ref", "old intent");
		        }
		  	}
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();

		AppUtils.log(context, TAG, "SetPieFragment", "onResume");
		// Clears the editor-block flag each time the fragment returns to the foreground.
		AppUtils.saveBoolean(context, "ShowSavePanelSetOn", false);

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so no messages reach a destroyed
		// fragment.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);

	}


	/**
	 * Starts empty, so the first message with any non-empty id is handled.
	 */
	String lastIntentId = "";


	/**
	 * Live preview while dragging: the image alpha changes, but nothing is saved. For example
	 * progress 40 gives 40 / 100 * 255 = 102.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

		if (initialized) {
			alphaProgress=arg1;
			
			float alphaFloat = alphaProgress / 100f * 255f;
			backgroundImage.setImageAlpha((int) alphaFloat);
		}
	}
	

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

		
	}


	/**
	 * The chosen alpha is applied again and saved only when the finger lifts, so a drag saves
	 * once.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

		if (initialized) {
			alphaProgress = arg0.getProgress();
			float alphaFloat = alphaProgress / 100f * 255f;
			backgroundImage.setImageAlpha((int) alphaFloat);
			panelSet.setAlpha(alphaProgress);
			panelSet.saveToDevice(context, false, true);
		}
		
	}
	
	public void pickWidgetColor() {

		// The picker opens on the icon's current color; only the ok button writes the new color
		// and saves the icon through refreshIcons.
		int color = widgetIcon.getIconColor();
		String title = getString(R.string.widgetcolor);

		ColorPickerDialogBuilder.with(context)
				.setTitle(title)
				.initialColor(color)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
					}
				})
				.setPositiveButton("ok",
						new ColorPickerClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int selectedColor,
									Integer[] allColors) {
								widgetIcon.setColorIcon(AppUtils.colorToString(selectedColor));
								refreshIcons();
							}
						})
				.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).build().show();
	}
	
	
	
	/**
	 * Marks the app busy, deletes the stored icon and, if it opened a sub panel, removes that
	 * panel from the set, then returns to the panel settings.
	 */
	public void deleteWidget() {
		
		AppUtils.log(PhoneActivity.appContext, TAG, "deleteWidget ref", widgetIcon.getRef());
		AppUtils.setBusy(context, true);

		AppUtils.log(context, TAG, "delete", "delete");
		AppUtils.deleteIcon(context, widgetIcon);
		AppUtils.log(context, TAG, "delete2", "delete");

		if (widgetIcon.isSubPanel()) {
			removeIconSubPanel(widgetIcon);
		}
		
		AppUtils.log(context, TAG, "delete3", "delete");

		setWidgetSettingVisible(false);
		
		
	}
	
}
