/*
 * Renders a panel set as a sliding overlay and keeps it in step with local broadcasts on the
 * "SlideAppView" action. It runs in one of two modes: standalone, set up by setPieView, pages
 * through the visible panels with a ViewPager and can swap in a sub panel; page-set mode, set up
 * by setWidgetGroupView, shows only the first panel and skips sub panels. Most broadcasts fan the
 * same refresh call out over the main and sub panel lists, then call the adapter's
 * notifyDataSetChanged so every page is rebuilt. Edits that change structure are written back
 * through savePanelSet, and release must be called to unregister the receiver that the constructor
 * registers.
 */
package com.velvenex.swn.link.Overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.WearActivity;

import java.util.ArrayList;
import java.util.List;

public class SlideAppView extends BaseAppView {

    ImageView backgroundImage;
    /**
     * Page views keyed by pager position, filled in instantiateItem and cleared in destroyItem; it
     * must exist before the adapter is attached.
     */
    SparseArray<View> pageViews;
    Context context = SlideOverlayService.instance;
    ViewPager pager;
    PagerAdapter pagerAdapter;
    /**
     * Touch-down coordinates, read by onTouchMove to measure how far a drag has gone.
     */
    float touchStartX;
    float touchStartY;
    /**
     * Ref of the panel set this view was opened with; it is reused when a broadcast asks for the
     * whole set to be reloaded.
     */
    String ref;
    private String logTag = "SlideAppView";
    PanelSet itemPageSet;
    private List<ItemPanel> panels;
    /**
     * Subset of panels whose isHidden is false, in the same order; the pager's pages come from
     * this list and not from panels.
     */
    private List<ItemPanel> visiblePanels;
    ItemPanel subPanel;
    private List<ItemPanel> subPanels;
    /**
     * Null until setPieView or a page-set setter runs; true selects page-set mode and false
     * selects standalone mode, and most branches below test it.
     */
    Boolean isItemPageSet;
    /**
     * Static, so it holds the page last selected in the pager across all instances.
     */
    private static int selectedPage;
    /**
     * Static count of all loaded panels, hidden ones included; it decides the starting page and
     * whether an emptied set closes the overlay.
     */
    static int panelCount;
    Context context2;
    private String side;
    private boolean swipeEnabled;
    private boolean edgeSwipe;
    private RelativeLayout panelsLayout;
    /**
     * Boolean wrapper fields in this class start as null unless given a value, so only ones set
     * here, like this one, are safe to unbox straight away.
     */
    Boolean ready = false;
    public static Boolean sosMode;
    public Boolean visible = false;
    /**
     * Set by initWidgetGroup; in page-set mode, broadcast handling and icon selection wait until
     * it is true.
     */
    public Boolean widgetGroupLoaded = false;
    String lastMessageId = "";
    RelativeLayout subPanelLayout;
    /**
     * Sub panel ref currently on screen, or empty when the pager is showing; updatePage uses it to
     * reopen a sub panel after a reload.
     */
    String subPanelRef = "";
    // Handles the "SlideAppView" local broadcasts that drive panel and icon updates
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Only "open" is kept apart from the else branch; the "close" test is a separate if, so a
        // "close" message hides the layout and then also runs the id-based dispatch below.
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("Message");
            AppUtils.log(context, logTag, "SlideAppView message", message);
            AppUtils.log(context, logTag, "SlideAppView ref", itemPageSet.getRef());
            if (message.equals("close")) {
                panelsLayout.setVisibility(View.GONE);
                AppUtils.setPrefBoolean(context, "panelvisible", false);

            }

            if (message.equals("open")) {
                panelsLayout.setVisibility(View.VISIBLE);
                AppUtils.setPrefBoolean(context, "panelvisible", true);
                // Badge refreshes requested while the panel was hidden are flagged in the
                // "updatebadges" pref and applied here on open; refreshBadges clears the flag.
                if (AppUtils.getPrefBoolean(context, "updatebadges", false)) {
                    refreshBadges();
                }
            } else {
                String id = intent.getStringExtra("id");


                // A message whose id equals "intentId" gets no handling beyond open and close.
                if (!id.equals("intentId")) {
                    // Sub panel and folder messages are handled only in standalone mode, because
                    // page-set mode never fills the sub panel list with real panels.
                    if (isItemPageSet == null || !isItemPageSet) {


                        if (message.equals("updatesubpanel")) {
                            String ref = intent.getStringExtra("subpanelref");
                            updateIcon(ref);
                            // After updateIcon refreshes the parent icon, setSubPanel creates and
                            // saves a new sub panel for the same ref.
                            setSubPanel(ref);

                        } else if (message.equals("closeSubPanel")) {
                            closeSubPanel();
                        } else if (message.equals("opensupbanel")) {
                            String ref = intent.getStringExtra("subpanelref");
                            openSubPanel(ref);

                        } else if (message.equals("removeSubPanel")) {
                            String ref = intent.getStringExtra("subpanelref");
                            removeSubPanel(ref);

                        } else if (message.equals("updateFolderIcon")) {
                            String file = intent.getStringExtra("file");
                            for (ItemPanel el : panels) {

                                el.refreshLinkedIcons(context);
                            }
                            pagerAdapter.notifyDataSetChanged();

                        } else if (message.equals("updateDigitalClock")) {

                            for (ItemPanel el : panels) {

                                el.applyDigitalClockSetting(context);
                            }
                            for (ItemPanel el : subPanels) {

                                el.applyDigitalClockSetting(context);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }

                    }
                    // Runs in standalone mode, or in page-set mode once initWidgetGroup has loaded
                    // the panel; the non-short-circuit operators still unbox isItemPageSet in both
                    // cases.
                    if (!isItemPageSet | (isItemPageSet & widgetGroupLoaded)) {
                        // Each branch below follows the same pattern: call one ItemPanel method on
                        // every main panel and every sub panel, then rebuild the pages.
                        if (message.equals("update")) {
                            for (ItemPanel el : panels) {

                                el.reloadFromStorage(context);
                            }
                            for (ItemPanel el : subPanels) {

                                el.reloadFromStorage(context);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else if (message.equals("updateref")) {
                            String reftoupdate = intent.getStringExtra("reftoupdate");
                            AppUtils.log(context, logTag, "updateref reftoupdate", reftoupdate);
                            updateIcon(reftoupdate);


                        } else if (message.equals("updateSmartGroups")) {
                            AppUtils.log(context, logTag, "updateSmartGroups", "updateSmartGroups");
                            refreshSmartGroups();


                        } else if (message.equals("updateIconView")) {
                            String reftoupdate = intent.getStringExtra("reftoupdate");
                            AppUtils.log(context, logTag, "updateIconView reftoupdate", reftoupdate);
                            updateIconView(reftoupdate);


                        } else if (message.equals("updateIconbyTag")) {
                            String tag = intent.getStringExtra("tag");
                            AppUtils.log(context, logTag, "updateIconbyTag Tag", tag);
                            updateIconByTag(tag);


                        } else if (message.equals("updatesos")) {
                            for (ItemPanel el : panels) {

                                el.updateWidgetByType(context, "SOS");
                            }
                            for (ItemPanel el : subPanels) {

                                el.updateWidgetByType(context, "SOS");
                            }
                            pagerAdapter.notifyDataSetChanged();

                        } else if (message.equals("updateIconContact")) {
                            String contacttoupdate = intent
                                    .getStringExtra("contacttoupdate");

                            for (ItemPanel el : panels) {

                                el.refreshContactIcons(context, contacttoupdate);
                            }
                            for (ItemPanel el : subPanels) {

                                el.refreshContactIcons(context, contacttoupdate);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else if (message.equals("updateIconNotifs")) {

                            // Same work as the "open" branch when the badge flag is set, but done
                            // without checking the pref.
                            refreshBadges();


                        } else if (message.equals("updateHarmonyActivities")) {
                            for (ItemPanel el : panels) {

                                el.updateWidgetByType(context, "HFunction");
                            }
                            for (ItemPanel el : subPanels) {

                                el.updateWidgetByType(context, "HFunction");
                            }
                            pagerAdapter.notifyDataSetChanged();


                        } else if (message.equals("updateIconBitmap")) {
                            String file = intent.getStringExtra("file");
                            AppUtils.logWithoutContext(logTag, "file", file);
                            for (ItemPanel el : panels) {

                                el.onRefreshTriggered(context, file);
                            }
                            for (ItemPanel el : subPanels) {

                                el.onRefreshTriggered(context, file);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else if (message.equals("updateIconlastphoneapp")) {
                            for (ItemPanel el : panels) {

                                el.updateLastPhoneApp(context);
                            }
                            for (ItemPanel el : subPanels) {

                                el.updateLastPhoneApp(context);
                            }
                            pagerAdapter.notifyDataSetChanged();

                        } else if (message.equals("updateIconAvatar")) {
                            String file = intent.getStringExtra("file");
                            for (ItemPanel el : panels) {

                                el.refreshGroupIcons(context);
                            }
                            for (ItemPanel el : subPanels) {

                                el.refreshGroupIcons(context);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else if (message.equals("updateIconAnyPng")) {
                            String file = intent.getStringExtra("file");
                            for (ItemPanel el : panels) {

                                el.onPanelChanged(context, file);
                            }
                            for (ItemPanel el : subPanels) {

                                el.onPanelChanged(context, file);
                            }
                            pagerAdapter.notifyDataSetChanged();


                        } else if (message.equals("updateIconApp")) {
                            String Apptoupdate = intent.getStringExtra("Apptoupdate");
                            AppUtils.log(context, logTag, "updateIconApp", Apptoupdate);
                            for (ItemPanel el : panels) {

                                el.onItemUpdate(context, Apptoupdate);
                            }
                            for (ItemPanel el : subPanels) {

                                el.onItemUpdate(context, Apptoupdate);
                            }

                            pagerAdapter.notifyDataSetChanged();


                        } else if (message.equals("updateIconWeather")) {
                            String data = intent.getStringExtra("data");
                            for (ItemPanel el : panels) {

                                el.updateWidgetByType(context, "Weather");
                            }
                            for (ItemPanel el : subPanels) {

                                el.updateWidgetByType(context, "Weather");
                            }
                            pagerAdapter.notifyDataSetChanged();


                        }
                    }


                    // These last messages are checked whatever the mode, after the mode-gated
                    // handlers above.
                    if (message.equals("updatePage")) {
                        String reftoupdate = intent.getStringExtra("reftoupdate");
                        // Becomes true when a panel with the matching ref was found and reloaded
                        // in place.
                        Boolean isSub = false;
                        // only react when the ref's kind (page set or not) matches this view's mode
                        if ((!AppUtils.isPageSetRef(reftoupdate) & !isItemPageSet) | (
                                AppUtils.isPageSetRef(reftoupdate) & isItemPageSet)) {
                            // Main panel refs are matched against the main list; any other ref is
                            // matched against the sub panel list.
                            if (AppUtils.isMainPanelRef(reftoupdate)) {
                                for (ItemPanel el : panels) {
                                    if (el.getRef().equals(reftoupdate)) {
                                        el.reloadFromStorage(context);
                                        isSub = true;
                                    }
                                }
                                if (!isSub) {
                                    // No panel matched, so the whole set is reloaded from this
                                    // view's own ref; if no panels remain, the overlay closes.
                                    loadPanelData(ref, false);
                                    panelCount = panels.size();
                                    if (panelCount == 0) {
                                        MyApp.closeCurrentAndClean();
                                    }
                                }
                            } else {
                                for (ItemPanel el : subPanels) {
                                    if (el.getRef().equals(reftoupdate)) {
                                        el.reloadFromStorage(context);
                                        isSub = true;
                                    }
                                }
                                // An unknown sub panel ref triggers a full reload; if the reloaded
                                // one is the sub panel on screen, it is opened again so it shows
                                // the new content.
                                if (!isSub) {
                                    loadPanelData(ref, true);
                                    if (subPanelRef.equals(reftoupdate)) {
                                        openSubPanel(reftoupdate);
                                    }
                                }
                            }


                            // Saving copies the lists back into the set, so in-place reloads and
                            // full reloads both persist.
                            savePanelSet();
                            pagerAdapter.notifyDataSetChanged();
                        }
                    } else if (message.equals("updateLocalWidgets")) {
                            // Guarded by a null check because these two messages can arrive before
                            // any panel list has been loaded.
                            if (panels != null) {
                                for (ItemPanel el : panels) {

                                    el.refreshDynamicIcons(context);
                                }
                                for (ItemPanel el : subPanels) {

                                    el.refreshDynamicIcons(context);
                                }
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else if (message.equals("updatequicksettings")) {
                            String data = intent.getStringExtra("data");

                            if (panels != null) {
                                for (ItemPanel el : panels) {

                                    el.setPendingAction(context, data);
                                }
                                for (ItemPanel el : subPanels) {

                                    el.setPendingAction(context, data);
                                }
                                pagerAdapter.notifyDataSetChanged();
                            }
                    } else if (message.equals("updateIconLayout")) {
                        // Reloads the set from this.ref and recounts panels, so the page count can
                        // change.
                        loadPanelData(ref, true);
                        panelCount = panels.size();
                        pagerAdapter.notifyDataSetChanged();
                    } else if (message.equals("updatePageSet")) {
                        String reftoupdate = intent.getStringExtra("reftoupdate");
                        // Replaces itemPageSet with the set for the given ref and redraws the
                        // background, but leaves this.ref and the pager's page list as they were.
                        loadPanelData(reftoupdate, true);
                        refreshBackground();
                    }
                    // Records the id of the message just handled; "intentId" messages skip this
                    // step.
                    lastMessageId = id;
                }
            }
        }
    };

    /**
     * Registration here pairs with unregisterReceiver in release; both use the service's static
     * instance, not the argument.
     */
    public SlideAppView(SlideOverlayService context) {
        super(context, R.layout.slideview_layout, 1);
        LocalBroadcastManager.getInstance(SlideOverlayService.instance)
                .registerReceiver(messageReceiver, new IntentFilter("SlideAppView"));
    }


    @Override
    public int getGravity() {
        return 53;
    }

    @Override
    protected void init() {

        // Refreshes both contexts from the static instances when the base class initialises.
        context = SlideOverlayService.instance;
        context2 = WearActivity.instance;
        logTag = "SlideAppView";


    }

    /**
     * Sets up standalone mode. Views are looked up before loading because refreshBackground needs
     * backgroundImage, and loadPanelData must run before the adapter is created because getCount
     * reads visiblePanels, which updatePanelList fills.
     */
    public void setPieView(String ref) {

        isItemPageSet = false;
        this.ref = ref;
        AppUtils.log(context, logTag, "setPieView ref", ref);
        panelsLayout = (RelativeLayout) findViewById(R.id.panels);
        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        subPanelLayout = (RelativeLayout) findViewById(R.id.subpanel);
        loadPanelData(this.ref, true);
        refreshBackground();
        panelCount = panels.size();
        // sosMode is a static flag taken from whether every panel in the set reports ready.
        if (itemPageSet.isAllPanelsReady()) {
            sosMode = true;
        } else {
            sosMode = false;
        }

        // Must be created before setAdapter, since the pager may call instantiateItem right away
        // and that writes into pageViews.
        pageViews = new SparseArray<>();
        pagerAdapter = new PanelPagerAdapter();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // With more than one panel, the pager opens on index 1, the second page; otherwise it
        // opens on index 0. Example: 3 panels gives 1, 1 panel gives 0.
        if (panelCount > 1) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }
        pager.setTag(5);
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // Only the selected index is stored; the scroll callbacks do nothing.
                selectedPage = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Switches to page-set mode and stores the set without building any views; setWidgetGroupView
     * does both.
     */
    public void setItemPageSet(PanelSet itemPageSet) {
        this.ref = itemPageSet.getRef();
        this.itemPageSet = itemPageSet;
        isItemPageSet = true;
    }

    public PanelSet getItemPageSet() {
        return this.itemPageSet;
    }

    public void setWidgetGroupView(PanelSet itemPageSet) {
        this.ref = itemPageSet.getRef();
        this.itemPageSet = itemPageSet;
        isItemPageSet = true;
        initWidgetGroup();
    }

    /**
     * Builds the page-set layout: the pager is hidden and only the first panel's root view goes
     * into panelsLayout, so the set needs at least one panel. The sub panel list is left empty so
     * the shared sub-panel loops do nothing.
     */
    public void initWidgetGroup() {
        pagerAdapter = new PanelPagerAdapter();

        panelsLayout = (RelativeLayout) findViewById(R.id.panels);
        subPanelLayout = (RelativeLayout) findViewById(R.id.subpanel);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.GONE);

        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        refreshBackground();
        panels = itemPageSet.getItemPanels();
        subPanels = new ArrayList<>();
        subPanelLayout.removeAllViews();

        panelsLayout.addView(panels.get(0).getRootView(context));
        AppUtils.logInt(context, logTag, "setWidgetGroupView getRlistSize", getRlistSize());
        // Set last, so broadcast handlers wait until the panel view is attached.
        widgetGroupLoaded = true;
    }

    /**
     * Enables or disables the set's panels to match the view's visibility, then shows or removes
     * the view itself.
     */
    public void setVisibility(Boolean isVisible) {
        visible = isVisible;
        itemPageSet.setPanelsEnabled(isVisible);
        if (isVisible) {

            super.setVisibility(View.VISIBLE);
        } else {

            super.setVisibility(View.GONE);
        }
    }

    public String getRef() {
        return itemPageSet.getRef();
    }

    /**
     * Unregisters the broadcast receiver before removing the overlay view, so no later broadcast
     * reaches this instance.
     */
    public void release() {
        LocalBroadcastManager.getInstance(SlideOverlayService.instance).unregisterReceiver(messageReceiver);
        removeOverlayView();
    }

    @Override
    protected void refreshViews() {


    }

    @Override
    protected void onTouchUp(MotionEvent event) {

    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        touchStartX = event.getX();
        touchStartY = event.getY();

    }

    @Override
    protected void onTouchMove(MotionEvent event) {

        // Straight-line distance from the touch-down point. Example: a move of 60 by 80 gives
        // exactly 100 and does nothing, while 61 by 80 gives about 100.6 and closes the overlay
        // with a 100 ms vibration.
        float disX = event.getX() - touchStartX;
        float disY = event.getY() - touchStartY;
        double dis = Math.sqrt(disX * disX + disY * disY);

        // a drag longer than 100px closes the view
        if (dis > 100) {
            AppUtils.vibrate(context, 100);
            MyApp.closeCurrentAndClean();
        }
    }

    /**
     * Both size getters read only the first panel of the set.
     */
    public int getSize() {
        return itemPageSet.getFirstPanel().getItemCount();
    }

    public int getRlistSize() {
        return itemPageSet.getFirstPanel().getIconViewCount();
    }

    /**
     * Copies the in-memory panel list, and in standalone mode the sub-panel list, back into the
     * set before saving, so icon and sub-panel edits persist.
     */
    private void savePanelSet() {
        AppUtils.log(context, logTag, "updateItemPageSet", "updateItemPageSet");
        // Standalone mode also copies sub panels back; page-set mode keeps the set's own sub
        // panels, because its local list is empty.
        itemPageSet.setItemPanels(panels);
        if (!isItemPageSet) {
            itemPageSet.setSubPanels(subPanels);
        }

        itemPageSet.saveToDevice(context, false, false);

    }

    /**
     * Replaces itemPageSet and panels with a fresh copy loaded from storage. In standalone mode it
     * also rebuilds visiblePanels and the sub panel list, then resets every main panel.
     */
    public void loadPanelData(String ref, Boolean onlyTemplate) {
        AppUtils.log(context, logTag, "loadPanelDatafromRef", ref);
        itemPageSet = AppUtils.loadPanelSet(context, ref);
        panels = itemPageSet.getItemPanels();

        if (!isItemPageSet) {
            updatePanelList();
            subPanels = itemPageSet.getSubPanels();
        }
        refreshPanels();

    }

    private void refreshPanels() {
        for (ItemPanel el : panels) {

            el.onPanelReset(context);
        }
    }

    /**
     * Example: four panels with one hidden give three entries in visiblePanels, and 3 is stored
     * under the "NbPanels" pref.
     */
    private void updatePanelList() {
        AppUtils.log(context, logTag, "updatePanelList", "updatePanelList");
        visiblePanels = new ArrayList<ItemPanel>();
        for (ItemPanel el : panels) {

            if (!el.isHidden()) {

                visiblePanels.add(el);
            }
        }
        AppUtils.setPrefInt(context, "NbPanels", visiblePanels.size());
    }

    private void refreshBadges() {
        for (ItemPanel el : panels) {

            el.refreshLiveIcons(context);
        }
        for (ItemPanel el : subPanels) {

            el.refreshLiveIcons(context);
        }
        AppUtils.setPrefBoolean(context, "updatebadges", false);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the panel whose ref is derived from the icon ref and tells it the icon changed. In
     * page-set mode only the main panels are searched and nothing is saved; in standalone mode
     * main or sub panels are searched by ref kind, then the set is saved and the pages rebuilt.
     */
    public void updateIcon(String reftoupdate) {
        AppUtils.log(context, logTag, "updateIcon", reftoupdate);
        if (isItemPageSet != null && isItemPageSet == true) {

            for (ItemPanel el : panels) {
                if (AppUtils.getPanelRefFromIconRef(reftoupdate).equals(el.getRef())) {
                    AppUtils.log(context, logTag, "updateIcon2 H.getPanelReffromIconref(reftoupdate)",
                            AppUtils.getPanelRefFromIconRef(reftoupdate));
                    AppUtils.log(context, logTag, "updateIcon2 el.getref", el.getRef());
                    el.onIconRefUpdated(context, reftoupdate);


                }
            }
        } else {
            if (AppUtils.isMainPanelIconRef(reftoupdate)) {

                for (ItemPanel el : panels) {
                    AppUtils.log(context, logTag, "updateIcon3", reftoupdate);
                    if (AppUtils.getPanelRefFromIconRef(reftoupdate).equals(el.getRef())) {
                        AppUtils
                                .log(context, logTag, "updateIcon el.getref()", el.getRef());
                        el.onIconRefUpdated(context, reftoupdate);
                    }
                }
            } else {

                for (ItemPanel el : subPanels) {

                    if (AppUtils.getPanelRefFromIconRef(reftoupdate).equals(el.getRef())) {

                        el.onIconRefUpdated(context, reftoupdate);
                    }
                }
            }
            savePanelSet();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes smart groups in place without rebuilding the pages.
     */
    public void refreshSmartGroups() {
        for (ItemPanel el : panels) {

            el.updateSmartGroups(context);
        }
        for (ItemPanel el : subPanels) {

            el.updateSmartGroups(context);
        }
    }

    /**
     * In page-set mode every main panel gets selectIcon with no ref filter, and only after the
     * widget group is loaded; in standalone mode only the panel matching the icon's panel ref is
     * asked. Only standalone mode rebuilds the pages.
     */
    public void updateIconView(String reftoupdate) {
        AppUtils.log(context, logTag, "updateIcon", reftoupdate);
        if (isItemPageSet) {
            if (widgetGroupLoaded) {
                for (ItemPanel el : panels) {

                    el.selectIcon(context, reftoupdate);
                }
            }
        } else {
            if (AppUtils.isMainPanelIconRef(reftoupdate)) {

                for (ItemPanel el : panels) {

                    if (AppUtils.getPanelRefFromIconRef(reftoupdate).equals(el.getRef())) {
                        AppUtils
                                .log(context, logTag, "updateIcon el.getref()", el.getRef());
                        el.selectIcon(context, reftoupdate);
                    }
                }
            } else {

                for (ItemPanel el : subPanels) {

                    if (AppUtils.getPanelRefFromIconRef(reftoupdate).equals(el.getRef())) {

                        el.selectIcon(context, reftoupdate);
                    }
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void updateIconByTag(String tag) {
        AppUtils.log(context, logTag, "updateIcon", tag);
        // Page-set mode updates only the main panels and skips the page rebuild.
        if (isItemPageSet) {


            for (ItemPanel el : panels) {

                el.updateItemActionByTag(context, tag);
            }
        } else {

            for (ItemPanel el : panels) {

                el.updateItemActionByTag(context, tag);
            }
            for (ItemPanel el : subPanels) {

                el.updateItemActionByTag(context, tag);
            }

            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The local subPanelRef hides the field of the same name, so creating a sub panel does not
     * change which sub panel counts as open.
     */
    public void setSubPanel(String ref) {
        String subPanelRef = AppUtils.getSubPanelRef(ref);

        // Creates a new sub panel for the derived ref, adds it to the set, takes the set's updated
        // list and saves it.
        subPanel = new ItemPanel(context, subPanelRef, true);
        itemPageSet.addSubPanel(context, subPanel);
        subPanels = itemPageSet.getSubPanels();
        savePanelSet();
    }

    /**
     * Searches the sub panel list by derived ref with no early exit, so a later duplicate wins. A
     * missing or hidden sub panel leaves the display unchanged; otherwise the sub panel replaces
     * the pager on screen and its ref is recorded.
     */
    public void openSubPanel(String ref) {
        String subPanelRef = AppUtils.getSubPanelRef(ref);

        ItemPanel spanel = null;
        for (ItemPanel el : subPanels) {
            if (el.getRef().equals(subPanelRef)) {
                spanel = el;
            }
        }
        if (spanel != null) {
            if (!spanel.isHidden()) {
                subPanelLayout.removeAllViews();
                subPanelLayout.addView(spanel.getRootView(context));
                subPanelLayout.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
                this.subPanelRef = subPanelRef;
            }
        }
    }

    /**
     * Reverses openSubPanel: the pager comes back and the open-ref marker is cleared.
     */
    public void closeSubPanel() {
        subPanelLayout.removeAllViews();
        subPanelLayout.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        this.subPanelRef = "";
    }

    public void removeSubPanel(String ref) {

        String subPanelRef = AppUtils.getSubPanelRef(ref);
        AppUtils.log(context, logTag, "removeSubPanel", subPanelRef);
        itemPageSet.removeSubPanel(context, subPanelRef);
        subPanels = itemPageSet.getSubPanels();
        // Calling updateIcon after removal refreshes the parent icon and, in standalone mode,
        // saves the set and rebuilds the pages.
        updateIcon(ref);
    }

    /**
     * Builds one page per visible panel from each panel's root view.
     */
    public class PanelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return visiblePanels.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = visiblePanels.get(position).getRootView(context);
            ViewPager vp = (ViewPager) container;
            vp.addView(v);
            pageViews.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            View view = (View) object;
            ViewPager vp = (ViewPager) container;
            vp.removeView(view);
            pageViews.remove(position);

        }

        /**
         * POSITION_NONE makes the ViewPager destroy and rebuild every page on each
         * notifyDataSetChanged, which is how panel changes show up on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // In standalone mode visiblePanels is rebuilt before the base notification, so
            // getCount matches the current hidden flags.
            if (!isItemPageSet) {
                updatePanelList();
                for (int i = 0; i < pageViews.size(); i++) {
                    int id = pageViews.keyAt(i);
                    View v = pageViews.get(id);
                }

            }
            super.notifyDataSetChanged();
        }
    }

    private void refreshBackground() {
        // If the set has no background bitmap, the image already shown stays in place.
        if (itemPageSet.getBackgroundBitmap(context) != null) {
            backgroundImage.setImageBitmap(itemPageSet.getBackgroundBitmap(context));

        }
        // Alpha is stored as a percentage and scaled to 0 to 255. Example: 50 gives 127.5, which
        // the cast turns into 127.
        float ialpha = (itemPageSet.getAlpha() / 100f) * 255f;
        backgroundImage.setImageAlpha((int) ialpha);
    }

    /**
     * Sets fixed values: side "Right" and both swipe flags false.
     */
    private void getPrefs() {
        this.side = "Right";

        this.swipeEnabled = false;
        this.edgeSwipe = false;
    }

    /**
     * Reports the overlay as visible whatever the current view state is.
     */
    @Override
    public boolean isOverlayVisible() {
        return true;
    }

}
