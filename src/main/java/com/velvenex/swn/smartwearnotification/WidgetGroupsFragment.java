/*
 * Shows the user's widget groups in a two-column grid, and switches the grid to a preset list when
 * the floating button is pressed. The group list is read from stored strings in onActivityCreated
 * and given to a new adapter. Pressing the button replaces that list with the presets and swaps in
 * a preset adapter on the same layout manager. Scrolling hides or shows the button. A local
 * broadcast receiver, live from onActivityCreated until onDestroy, skips any message whose id
 * matches the last one.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;
import com.velvenex.swn.link.adapter.WidgetGroupsFragmentAdapter;
import com.velvenex.swn.link.adapter.WidgetPresetsFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroupsFragment extends Fragment  implements View.OnClickListener, View.OnLongClickListener{

    /**
     * These static fields are shared by all instances, and each onCreateView overwrites them.
     */
    static Context phoneContext;
    static Context activity;
    static Boolean initialized = false;
    static Boolean refreshing = false;
    static Boolean scrolled = false;

    RecyclerView recyclerView;
    WidgetGroupsFragmentAdapter groupAdapter;
    WidgetPresetsFragmentAdapter presetAdapter;


    FloatingActionButton addButton;
    GridLayoutManager gridLayout;
    /**
     * Replaced as a whole by loadGroups and loadDefaultGroups. Each adapter gets the list held at
     * the time it is built.
     */
    List<String> groups = new ArrayList<>();;
    private View rootView;
    Boolean presetMode = false;
    String viewMode = "list";
    String selectedRef = "";
    Boolean editing = false;
    Boolean dirty = false;
    Boolean buttonVisible = false;
    /**
     * First visible position at the previous scroll callback, compared against the new one to tell
     * scroll direction.
     */
    int lastScrollPos = 0;
    String lastRef = "";
    private String logTag = "WidgetGroupsFragmentAdapter";
    Boolean hasSelection = false;
    String currentId = "";

    Boolean pending = false;

    String darkColor = "-1;3584151";
    String lightColor = "-1;0;1";

    public WidgetGroupsFragment() {


    }

    @Override
    public void onClick(View view) {

    }




    @Override
    public boolean onLongClick(View view) {
        // Returning false marks the long press as not consumed.
        return false;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.setwidgetgroupsfragment, container, false);
        // Set here and used by onActivityCreated and onDestroy, which depend on onCreateView
        // having run first.
        activity = getActivity();
        phoneContext = PhoneActivity.activeActivity;
        bindViews(rootView);
        // A single two-column manager, reused by both the group and preset adapters.
        gridLayout =  new GridLayoutManager(activity,2);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AppUtils.log(activity, logTag, "onActivityCreated", "onActivityCreated");
        // Groups must be loaded before setupRecycler, because the adapter is built with the
        // current list.
        loadGroups();
        setupRecycler();

        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(messageReceiver,
                new IntentFilter("SetWidgetGroupsFragment"));
    }




    public void loadGroups() {
        // Reads the list stored under "widgetgroup", the same key that is passed to both adapters.
        groups =              AppUtils.loadStringList(activity, "widgetgroup");
    }

    public void loadDefaultGroups() {
        groups = AppUtils.getPresetList();
    }

    public void bindViews(View rootView) {
        RelativeLayout line = ((RelativeLayout) rootView.findViewById(R.id.line));
        // Hides the line row of this layout.
        line.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.TouchrecyclerView);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPreset();

            }
        });
    }

    public void setupRecycler() {

        groupAdapter = new WidgetGroupsFragmentAdapter(activity, groups, R.layout.row_grid_widgetgroups, "widgetgroup");
        recyclerView.setAdapter(groupAdapter);


        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                 // GridLayoutManager extends LinearLayoutManager, so
                                                 // this cast holds. If the first visible item goes
                                                 // from 2 to 4, the button hides; going back to 1
                                                 // shows it again.
                                                 if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > lastScrollPos) {
                                                     // Scroll down
                                                         addButton.hide();
                                                         buttonVisible = true;

                                                 } else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() < lastScrollPos) {
                                                     // Scroll up
                                                         addButton.show();
                                                         buttonVisible = false;


                                                 }
                                                 // The new position is stored on every callback, so
                                                 // direction is judged step by step.
                                                 lastScrollPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                             }

                                         }

        );

    }


    /**
     * Hides the button and retitles the toolbar, then swaps the list for presets before
     * showPresets builds the adapter from it.
     */
    private void onSelectPreset() {
        addButton.hide();
        buttonVisible = true;
        PhoneActivity.setToolbarTitle(R.string.selectpreset);
        loadDefaultGroups();
        showPresets();
    }


    public void showPresets() {
        presetAdapter = new WidgetPresetsFragmentAdapter(activity, groups, R.layout.row_grid_widgetpresets, "widgetgroup");
        recyclerView.setAdapter(presetAdapter);


        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }



    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(activity, logTag, "SetPieFragment", "onResume");
        // Clears the flag that PanelSetSaveActivity sets while it is open.
        AppUtils.saveBooleanPref(activity, "ShowSavePanelSetOn", false);
    }
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String text = bundle.getString("Message");
        AppUtils.log(context, logTag, "mMessageReceiver", text);
        String ref = bundle.getString("id");
        // A message with no id does nothing, and one that repeats the last id is logged as "old
        // intent".
        if (ref != null) {
            // Each message carries an id; an id seen before is ignored
            if (!ref.equals(currentId)) {
                // The id is recorded before the switch, so it counts as seen whatever the message
                // text.
                currentId = ref;
                switch (text) {
                    case "removewidgetgroup":

                        String groupref = bundle.getString("ref");

                }
            }
            else
            {
                AppUtils.log(context, logTag, "ref", "old intent");
            }
        }




    }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the static activity context, matching the registration made in
        // onActivityCreated.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceiver);


    }

}
