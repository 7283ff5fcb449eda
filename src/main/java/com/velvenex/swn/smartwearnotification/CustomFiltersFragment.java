/*
 * Shows the stored custom notification filters in a RecyclerView, with a search box that narrows
 * them by filter set name, a FAB that adds a filter, and a long press that opens an editor dialog.
 * loadFilters reads the filters from AppUtils and filterByQuery prunes them in place. The adapter
 * is then built on that list, and rebuildAdapter repeats all three steps when the query changes or
 * the editor closes. Local broadcasts on the "CustomFiltersFragment" action drive the remaining
 * refreshes: "update" reloads the current adapter, while "updateall" reloads the list and, after
 * an add, opens the editor on the newest filter. The adapter is handed this fragment, and the row
 * handlers take positions in the filtered list.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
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
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.NotificationListAdapter;
import com.velvenex.swn.link.dialog.EditCustomFilterDialog;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search, click and long-click listener interfaces. Only the two search callbacks
 * and the row handlers below do any work; the View onClick and onLongClick overrides return at
 * once.
 */
public class CustomFiltersFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so the button listeners created in showFilterMessage and showSpeakerPrompt dismiss
     * whichever dialog was built most recently, shared by every instance of this fragment.
     */
    static ConfirmDialog dialog;
    /**
     * Both contexts are set on each onCreateView. appContext is the hosting activity and backs the
     * adapter, the layout manager and the broadcast registration; dialogContext is
     * PhoneActivity.activeActivity and backs the dialogs.
     */
    static Context appContext;
    static Context dialogContext;
    RecyclerView recyclerView;
    private View rootView;
    NotificationListAdapter adapter;
    LinearLayoutManager layoutManager;
    FloatingActionButton fab;
    static Boolean isEnabled = false;
    static Boolean isBusy = false;
    static Boolean isRefreshing = false;
    NotifItem selectedFilter;
    Boolean isEditing = false;
    String viewType = "list";
    String filterType = "";
    Boolean isDirty = false;
    Boolean isLoading = false;
    /**
     * The list the adapter shows: the stored filters after filterByQuery. loadFilters replaces
     * this reference, so an adapter built earlier keeps the old list until a new adapter is
     * created.
     */
    List<NotifItem> filters = new ArrayList<NotifItem>();
    Boolean isFabHidden = false;
    /**
     * First visible row position at the previous scroll callback; onScrolled compares against it
     * to decide whether the FAB hides or shows.
     */
    int lastScrollPosition = 0;
    String filterName = "";
    String filterValue = "";
    /**
     * Text from the search box; an empty string means no filtering.
     */
    String searchQuery = "";
    Boolean isAddPending = false;
    private String tag = "CustomFiltersFragment";
    Boolean isActive = false;
    /**
     * Id of the last broadcast handled, used to drop a repeated broadcast that carries the same
     * id.
     */
    String lastId = "";
    Boolean isSelected = false;
    String defaultColor = "-1;3584151";
    String defaultState = "-1;0;1";
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.customfilters_fragment, container, false);
        appContext = getActivity();
        dialogContext = PhoneActivity.activeActivity;
        // bindViews needs rootView inflated first. The adapter is not created here but in
        // onActivityCreated, after the filters are loaded.
        bindViews(rootView);
        layoutManager = new LinearLayoutManager(appContext);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.logDebug(appContext, tag, "onActivityCreated", "onActivityCreated");
        // Filters load before setupRecyclerView so the adapter is built on the filtered list. The
        // receiver registered next is removed in onDestroy.
        loadFilters();
        setupRecyclerView();
        LocalBroadcastManager.getInstance(appContext).registerReceiver(mMessageReceiver,
                new IntentFilter("CustomFiltersFragment"));
    }

    // Load filters and apply the search query
    public void loadFilters(){
        // Each call replaces filters with a new list from storage and then prunes that list in
        // place.
        AppUtils.logInfo(tag, "getArray", "getArray");
        filters = AppUtils.getCustomFilters();
        filterByQuery();
        AppUtils.logInfo(tag, "getArray", "getArray5");
    }

    public void filterByQuery(){
        if (!searchQuery.equals("")){
            // Walks backwards so that removing index i never shifts an element that has not been
            // checked yet. Matching is a case-insensitive substring test on the filter set name,
            // so the query "wo" keeps a set named "Work" and drops "Home".
            for (int i = filters.size()-1; i >= 0; i--) {
                String currentFilterSet = filters.get(i).getItemFilterSet().getName().toUpperCase();
                if (!currentFilterSet.contains(searchQuery.toUpperCase())){
                    filters.remove(i);
                }
            }
        }
    }
    // Show filter tip on first query
    private void showFilterMessage() {
        // The flag is written right after the dialog is shown, so the tip appears only on the
        // first query change for as long as the preference stays set.
        Boolean isFilterMessageShown = AppUtils.getBoolean("filtermessageshown", false);
        if (!isFilterMessageShown){
            dialog = new ConfirmDialog(dialogContext)
                    .setTitle(R.string.filter)
                    .setMessage(R.string.filtertip)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            AppUtils.putBoolean("filtermessageshown", true);
        }
    }
    // Show speaker support prompt
    private void showSpeakerPrompt(final int index) {
        // Both buttons record that the question was answered and still call selectFilter, so the
        // row is selected whichever answer is given and the prompt is not shown again.
        dialog = new ConfirmDialog(dialogContext)
                .setTitle(R.string.speaker)
                .setMessage(R.string.speakertip)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.putBoolean("isSpeakerSupported", true);
                        AppUtils.putBoolean("isSpeakerSupportedSet", true);
                        selectFilter(index);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFilter(index);
                        AppUtils.putBoolean("isSpeakerSupported", false);
                        AppUtils.putBoolean("isSpeakerSupportedSet", true);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    public void bindViews(View view) {
        // Hide the header line
        RelativeLayout toolbar = (RelativeLayout) view.findViewById(R.id.line);
        toolbar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        searchView = (SearchView) view.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The FAB only starts the add flow; the editor for the new filter opens later, from the
        // broadcast receiver.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFilter();
            }
        });
    }

    public void setupRecyclerView(){
        // The adapter receives this fragment, and the positions it reports index into filters, the
        // same list object it was built on.
        adapter = new NotificationListAdapter(appContext, filters, R.layout.row_list_contacts_fragment, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling past a higher item than last time hides the FAB, and scrolling
                // back shows it.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > lastScrollPosition){
                    fab.hide();
                    isFabHidden = true;
                }else
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < lastScrollPosition){
                        fab.show();
                        isFabHidden = false;
                    }
                // Saving the position on every callback makes each comparison relative to the
                // previous event. Moving from 3 to 5 hides the FAB, moving from 5 to 2 shows it,
                // and staying at 2 changes nothing.
                lastScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void handleClick(int index){
        AppUtils.logIndex(tag, "click index", index);
        // The OR selects the filter directly when either preference is true. The prompt therefore
        // appears only while both are false, that is, until the speaker question has been answered
        // once.
        if ((AppUtils.getBoolean("isSpeakerSupported", false)) | (AppUtils.getBoolean("isSpeakerSupportedSet", false))) {
            selectFilter(index);
        }else {
            showSpeakerPrompt(index);
        }
    }

    public void setFilterState(int index, Boolean isChecked){
        // index refers to the filtered list, so with an active search it is a position among the
        // matching filters rather than in storage. The new enabled state is saved immediately.
        selectedFilter = filters.get(index);
        selectedFilter.setEnabled(isChecked);
        AppUtils.saveFilter(selectedFilter);
    }

    public void handleLongClick(int index){
        AppUtils.logIndex(tag, "longclick index", index);
        NotifItem filter = filters.get(index);
        showFilterPicker(filter);
    }

    /**
     * The editor returns a string. "-1" deletes the passed filter, and every result, including a
     * deletion, reloads from storage and rebuilds the adapter so the list shows the saved changes.
     */
    private void showFilterPicker(final NotifItem filter) {
        EditCustomFilterDialog.newInstance(new EditCustomFilterDialog.ResultCallback() {
            @Override
            public void onResult(String selectedFilter) {
                if (selectedFilter.equals("-1")){ // Filter deletion request
                    AppUtils.deleteFilter(filter);
                }
                // Reload filter items and rebuild adapter
                rebuildAdapter();
            }
        }, filter).show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
    }

    private void selectFilter(int index) {
        // Passes the same string this fragment's receiver listens on.
        filters.get(index).setUpdateKeyAndRefresh("CustomFiltersFragment");
    }

    public void addFilter(){
        // The new filter is opened once the "updateall" broadcast arrives
        isAddPending = true;
        new NotifItem(true, "CustomFiltersFragment");
    }

    private void refreshAdapter() {
        // Keeps the current adapter and list; this is the lighter path, used for the "update"
        // broadcast.
        adapter.reload();
    }

    private void rebuildAdapter() {
        // Reload filter items
        loadFilters();
        // Display it
        adapter = new NotificationListAdapter(appContext, filters, R.layout.row_list_contacts_fragment, this);
        // A new adapter is needed because loadFilters assigned a new list object, which the old
        // adapter does not hold.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke reloads from storage and filters again, so deleting characters brings
        // back rows that a longer query had removed.
        searchQuery = newText;
        rebuildAdapter();
        showFilterMessage();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug(appContext, tag, "SetPieFragment", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            String message = extras.getString("Message");
            AppUtils.logDebug(context, tag, "mMessageReceiver", message);

            // Ignore repeated intents with the same id
            String id = extras.getString("id");
            // A broadcast without an id is ignored entirely, and one whose id equals the last
            // handled id is only logged. lastId starts empty.
            if (id != null) {
                if (!id.equals(lastId)) {
                    lastId = id;
                    if (message.equals("update")){
                        refreshAdapter();
                    }
                    if (message.equals("updateall")){
                        // A full reload builds a new adapter on the new list, unlike "update",
                        // which reloads the existing adapter.
                        loadFilters();
                        setupRecyclerView();
                        if (isAddPending){
                            // Opens the editor on the last filter of the full stored list, so an
                            // active search does not hide the new filter.
                            List<NotifItem> allFilters = AppUtils.getCustomFilters();
                            showFilterPicker(allFilters.get(allFilters.size()-1));
                        }
                        // Cleared after every accepted "updateall", so only the first one that
                        // arrives after addFilter opens the editor.
                        isAddPending = false;
                    }
                }else{
                    AppUtils.logDebug(context, tag, "ref", "old intent");
                }
            }
        }
    };
}
