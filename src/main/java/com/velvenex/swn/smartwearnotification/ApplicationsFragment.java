/*
 * Shows the installed apps in a searchable, filterable list and lets the user pick, switch or
 * reset each app's notification setting. loadApps builds appList from the cached app list. It
 * sorts the apps by name, lifts apps with a non-silent saved setting to the top, then applies the
 * spinner filter and the search text. setupAdapter or reloadList then hand that list to the
 * RecyclerView adapter. A local broadcast receiver registered under the action
 * "ApplicationsFragment" drives later reloads, including the end of a pull-to-refresh. Row
 * callbacks from the adapter index into appList by position, so positions must match that list.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.velvenex.swn.link.adapter.ApplicationsAdapter;
import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationsFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, View.OnLongClickListener {


    private ImageView filterImage;
    /**
     * Static, so every instance shares the last attached activity; it is set in onCreateView and
     * used to register and unregister the receiver.
     */
    static Context appContext;
    /**
     * Taken from PhoneActivity.activeActivity rather than getActivity(); the confirm dialogs are
     * built on it.
     */
    static Context phoneContext;
    static Boolean debugMode = false;
    static Boolean speakerDialogShown = false;
    static Boolean sortEnabled = false;
    MaterialRefreshLayout refreshLayout;
    private String TAG = "ApplicationsFragment";
    private View rootView;

    FABToolbarLayout fabToolbar;

    RecyclerView recyclerView;
    ApplicationsAdapter adapter;
    LinearLayoutManager layoutManager;
    Boolean sortByName = false;
    /**
     * The button listeners dismiss through this field rather than a local reference, so it holds
     * the dialog most recently built.
     */
    static ConfirmDialog dialog;
    String viewMode = "list";
    private SearchView searchView;
    /**
     * Setting of the app last clicked, switched or long-clicked; the reset dialog's listener reads
     * it when a button is pressed.
     */
    NotifItem currentSetting;
    String searchText = "";
    Boolean hasChanges = false;
    Boolean isLoaded = false;
    private ImageView searchIcon;
    /**
     * The list the adapter displays; loadApps replaces or trims it, and row callbacks index into
     * it by position.
     */
    List<AppItem> appList= new ArrayList<AppItem>();
    Boolean isRefreshing = false;
    int selectedIndex = 0;
    String statusA = "";
    /**
     * Empty means show all apps; any other value makes loadApps keep only registered apps.
     */
    String filterMode = "";

    /**
     * Current search text, applied case-insensitively by filterByQuery.
     */
    String queryText = "";
    Boolean isSelected = false;
    /**
     * Id of the last broadcast handled; a repeated id is logged and ignored.
     */
    String lastIntentId = "";
    Boolean isEnabledFlag = false;
    String defaultSpinnerValue = "-1;3584151";
    String defaultColorValue  = "-1;0;1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // layoutManager is created here, before onActivityCreated calls setupAdapter, which needs
        // both it and the recyclerView found in initViews.
        rootView = inflater.inflate(R.layout.application_fragment, container, false);
        appContext = getActivity();
        phoneContext = PhoneActivity.activeActivity;
        initViews(rootView);
        layoutManager = new LinearLayoutManager(appContext);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.log( appContext,TAG, "onActivityCreated", "onActivityCreated");
        // The list is loaded before setupAdapter so the adapter is built over it; the receiver
        // registered next is removed again in onDestroy.
        loadApps();
        setupAdapter();
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver,
                new IntentFilter("ApplicationsFragment"));
    }
    public void loadApps() {
        AppUtils.log( TAG, "getArray", "getArray");
        List<AppItem> appList2 = AppUtils.getAppList(appContext);
        // With no cached apps it only requests a refresh, and appList is not rebuilt, so it keeps
        // its previous contents.
        if (appList2 == null || appList2.size() == 0)
        {
            AppUtils.refreshApps(appContext);
        }
        else {
            // Case-insensitive name order, which the promotion loop below preserves.
            Collections.sort(appList2, new Comparator<AppItem>() {
                @Override
                public int compare(AppItem first, AppItem second) {
                    return first.getAppName().compareToIgnoreCase(second.getAppName());
                }
            });
            appList = new ArrayList<AppItem>();
            List<NotifItem> conf = AppUtils.getNotifItems();
            Boolean found = false;
            // apps with an active setting are moved to the top of the list
            if (conf !=null && conf.size() != 0) {
                // Walking backwards lets remove(z) leave the unvisited indexes intact, and
                // inserting each match at 0 keeps active apps in name order: sorted [A, B, C] with
                // B and C active gives [C], then [B, C], and after the rest is appended, [B, C,
                // A]. An app counts as active if any saved item targeting its package is not
                // silent.
                for (int z = appList2.size() - 1; z >= 0; z--) {
                    found = false;
                    for (NotifItem line : conf) {
                        if (!line.isSilent() && appList2.get(z).getPackageName().equals(line.getTarget()))
                            found = true;
                    }
                    if (found) {
                        appList.add(0, appList2.get(z));
                        appList2.remove(z);
                    }
                }
            }
        }
        // Skipped when the cache was null.
        if (appList2 != null)
            appList.addAll(appList2);

        // Both non-empty modes apply the same test: an app is kept only if its package name occurs
        // somewhere in the stored "registeredNotifApps" string, found by a plain substring search.
        if (!filterMode.equals("")) {
            String reg = AppUtils.getPrefString("registeredNotifApps", "");

            for (int k = appList.size() - 1; k >= 0; k--) {
                if (reg.indexOf(appList.get(k).getPackageName()) < 0) {
                    appList.remove(k);
                }
            }
        }
        // The search filter runs last, on what the mode filter left.
        filterByQuery();
        AppUtils.log( TAG, "getArray", "getArray5");
    }
    /**
     * Removes, going backwards, every app whose name does not contain queryText, comparing both in
     * upper case; an empty query keeps every app.
     */
    public void filterByQuery() {
        if (!queryText.equals("")) {
            for (int k=appList.size()-1; k>=0; k--) {
                if (!appList.get(k).getAppName().toUpperCase().contains(queryText.toUpperCase())) {
                    appList.remove(k);
                }
            }
        }
    }
    private void showFilterTip() {
        // The tip appears only once; the flag stored after show() stops it on later query changes.
        if (!AppUtils.getBoolean("filtermessageshown", false)) {
            dialog = new ConfirmDialog(
                    phoneContext)
                    .setTitle(R.string.filter)
                  .setMessage(R.string.filtertip)
                    .setPositiveButton(R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
            dialog.show();
            AppUtils.putBoolean("filtermessageshown",true);
        }
    }
    /**
     * Either answer stores isSpeakerSupportedSet, so onItemClick never asks again, and both
     * answers go on to setNotifSound for the clicked row; only the stored support flag differs.
     */
    private void showSpeakerDialog(final int index) {
        dialog = new ConfirmDialog(
                phoneContext)
                .setTitle(R.string.speaker)
                .setMessage(R.string.speakertip)
                .setPositiveButton(R.string.yes,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.putBoolean("isSpeakerSupported", true);
                                AppUtils.putBoolean("isSpeakerSupportedSet", true);
                                setNotifSound(index);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.no,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setNotifSound(index);
                                AppUtils.putBoolean("isSpeakerSupported", false);
                                AppUtils.putBoolean("isSpeakerSupportedSet", true);
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }
    public void initViews(final View rootView) {
        // The back-button row of the layout is hidden on this screen.
        RelativeLayout backButton = (RelativeLayout) rootView.findViewById(R.id.line);
        backButton.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        searchView = (SearchView) rootView.findViewById(R.id.search);

        searchView.setOnQueryTextListener(this);
        refreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);
        // onRefresh is the pull-to-refresh callback; the list reloads later from the "appsupdated"
        // broadcast.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                AppUtils.refreshApps(appContext);
                AppUtils.log( TAG, "onRefresh", "onRefresh");
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                AppUtils.log( TAG, "onRefreshLoadMore", "onRefreshLoadMore");
            }
        });

        fabToolbar = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        MaterialSpinner spinner = (MaterialSpinner) rootView.findViewById(R.id.spinner);
        // The order of these items fixes the positions switched on below: 0 clears filterMode and
        // 1 sets it.
        spinner.setItems(appContext.getString(R.string.all), appContext.getString(R.string.active));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override public void onItemSelected(MaterialSpinner spinner, int position, long id, String item) {
                AppUtils.log( TAG, "onItemSelected", item);
                searchView.setQuery("", false);
                searchView.clearFocus();

                switch (position) {
                    case 0: {
                        filterMode = "";
                        reloadList();
                        break;
                    }
                    case 1: {
                        filterMode = "sendingnotif";
                        reloadList();
                        break;
                    }
                    case 2: {
                        filterMode = "notonwatch";
                        reloadList();
                        break;
                    }
                }
            }
        });
        filterImage = (ImageView) rootView.findViewById(R.id.filter);
        filterImage.setImageBitmap(AppUtils.getIcon("filter", Color.WHITE));
        searchIcon = (ImageView) rootView.findViewById(R.id.searchicone);
        searchIcon.setImageBitmap(AppUtils.getIcon("find", Color.WHITE));

    }

    /**
     * Builds a new adapter over the current appList and attaches it along with the layout manager;
     * reloadList does the same without setting the manager again.
     */
    public void setupAdapter(){
        adapter = new ApplicationsAdapter(appContext, appList, R.layout.row_list_apps_fragment, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }
    public void onItemClick(int position) {
        AppUtils.logValue( TAG, "click index", position);
        // The non-short-circuit | reads both flags, and either one being true skips the question,
        // so after the first answer clicks go straight to setNotifSound.
        if (AppUtils.getBoolean("isSpeakerSupported", false)
                | AppUtils.getBoolean("isSpeakerSupportedSet", false))
            setNotifSound(position);
        else
            showSpeakerDialog(position);
    }
    /**
     * Saves the switch state for the row's app, creating a NotifItem from the AppItem when none is
     * stored yet.
     */
    public void onItemClickSwitch(int position, Boolean enabled) {
        currentSetting = AppUtils.getAppNotifItem(appList.get(position).getPackageName());
        if (currentSetting == null)
            currentSetting = new NotifItem(appList.get(position));
        currentSetting.setEnabled(enabled);
        AppUtils.saveNotifItem(currentSetting);

    }
    public void onItemLongClick(int index) {
        AppUtils.logValue( TAG, "longclick index", index);
        currentSetting = AppUtils.getAppNotifItem(appList.get(index).getPackageName());
        QuestionDialog.newInstance(new QuestionDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int button) {
                // After a reset, the list is reloaded so the app's place, which depends on its
                // settings, is recomputed.
                if (button == 2)
                {
                    AppUtils.resetNotifItem(currentSetting);
                    reloadList();
                }
            }
        }, R.string.reset, R.string.resettip, R.string.cancel, R.string.ok)
        .show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Loads or creates the row app's NotifItem and passes this fragment's broadcast action name as
     * its update key.
     */
    private void setNotifSound(int index) {
        AppItem temp = appList.get(index);
        AppUtils.log( TAG, "setNotifSound item.getPackagename()", temp.getPackageName());
        currentSetting = AppUtils.getAppNotifItem(temp.getPackageName());
        if (currentSetting == null)
            currentSetting = new NotifItem(temp);
        currentSetting.setUpdateKeyAndRefresh("ApplicationsFragment");
    }

    private void refreshItems() {
        // Keeps the current adapter and list; only adapter.refreshSettings runs.
        adapter.refreshSettings();
    }
    private void reloadList(){
        // loadApps may replace the list object the old adapter held, so a new adapter is created
        // over the current appList.
        loadApps();
        adapter = new ApplicationsAdapter(appContext, appList, R.layout.row_list_apps_fragment, this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public boolean onQueryTextChange(String s) {
        // Every change of the search text rebuilds the whole list from the cache and reapplies
        // both filters.
        queryText = s;
        reloadList();
        showFilterTip();

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log( appContext,TAG, "SetPieFragment", "onResume");
    }


    @Override
    public boolean onLongClick(View view) {

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("Message");
            AppUtils.log( context, TAG, "mMessageReceiver", message);
            String msgId = bundle.getString("id");
            // Broadcasts without an id are dropped, and an id seen twice in a row is logged and
            // skipped.
            if (msgId != null) {
                if (!msgId.equals(lastIntentId)) {
                    lastIntentId = msgId;

                    if (message.equals("update")) {
                        refreshItems();
                    }
                    // "update" only refreshes in place, while "updateall" and "appsupdated"
                    // rebuild the list and adapter; "appsupdated" also stops the pull-to-refresh
                    // indicator set up in initViews.
                    if (message.equals("updateall")) {
                        loadApps();
                        setupAdapter();
                    } else if (message.equals("appsupdated")) {
                        loadApps();
                        setupAdapter();
                            refreshLayout.finishRefresh();
                    }
                }
                else AppUtils.log( context, TAG, "ref", "old intent");

            };
        }
    };
}
