/*
 * Edits one smart face group: a panel set whose single item panel holds widget icons, shown in a
 * three-column grid, plus an auto-run delay kept in preferences under a key built from the panel
 * ref. onCreateView inflates and wires the views. onActivityCreated then loads or creates the
 * group from the "currentSmartGroup" preference, builds the grid adapter and starts listening for
 * local broadcasts tagged "SetSmartGroupFragment". Every add or removal follows the same path:
 * change faceGroup, commit and save currentPanel, reread groupIcons from faceGroup and rebuild the
 * adapter. The delay text and buttons read currentPanel, so loadState must run before they are
 * used.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.velvenex.swn.link.adapter.FacesGridAdapter;
import com.velvenex.swn.link.model.ItemPanel;
import com.velvenex.swn.link.model.ItemTasker;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.List;

public class SetSmartGroupFragment extends Fragment {
    private String logTag = "SetSmartGroupFragment";

    RecyclerView recyclerView;
    List<WidgetIcon> groupIcons;
    FacesGridAdapter adapter;
    GridLayoutManager layoutManager;
    private TextView delayMinutesText;
    private TextView delayHoursText;
    private View rootView;
    /**
     * Ref of the edited panel set. loadState reads it from the "currentSmartGroup" preference, and
     * createGroup replaces an empty one with a fresh "-2;" ref.
     */
    String currentGroupRef;
    String currentGroupType;
    static Boolean dialogShown = false;
    static Boolean isEditIcon = false;
    /**
     * Static, so every instance shares one ConfirmDialog slot; the click listeners dismiss
     * whatever dialog this field holds when they run.
     */
    static ConfirmDialog dialog ;
    static Boolean isLoaded = false;
    String backgroundRef = "background";
    Boolean isVisibleFlag = true;
    Boolean isHiddenFlag = true;
    ImageView setButton;
    ImageView addButton;
    Boolean isSaved = false;
    Boolean isCreated = false;
    int columnCount = 4;
    Boolean isRefreshing = false;
    int selectedIndex = 0;
    String selectedValue = "";
    Boolean isRemoving = false;
    Boolean isAdding = false;
    /**
     * The single item panel inside currentPanel; groupIcons is reread from it after each add or
     * removal.
     */
    ItemPanel faceGroup;
    /**
     * Id of the last broadcast acted on; a message that repeats it is logged and skipped.
     */
    String lastIntentId = "";
    /**
     * Static context handles, refreshed in onCreateView; phoneActivity owns both dialogs shown
     * here.
     */
    static Context activity;
    static Context phoneActivity;
    Boolean isBusy = false;
    String defaultIconRef = "-1;3584151";
    String defaultFilter = "-1;0;1";
    com.velvenex.swn.link.model.WidgetIcon currentIcon;
    ImageView plusButton;
    ImageView minusButton;
    ImageView minusHourButton;
    ImageView plusHourButton;
    com.velvenex.swn.link.model.PanelSet currentPanel;
    FABToolbarLayout fabToolbar;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.setsmartgroup_layout, container, false);
        activity = this.getActivity();
        phoneActivity = PhoneActivity.activeActivity;
        // Three spans, matching the screen width / 3 column width computed in setupAdapter.
        layoutManager = new GridLayoutManager(activity, 3);
        // initViews only finds views and sets listeners; it does not read currentPanel, which is
        // still unset at this point.
        initViews(rootView);
        showDelayInformation();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.log(activity, logTag, "onActivityCreated", "onActivityCreated");
        // loadState must come before refreshViews, because updateDelayText builds its preference
        // key from currentPanel and the adapter needs groupIcons.
        loadState();
        refreshViews();
        AppUtils.log(activity, logTag, "onActivityCreated", "onActivityCreated2");

        isCreated = true;
        // Unregistered only in onDestroy, so broadcasts are handled while the fragment is paused
        // or stopped too.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter("SetSmartGroupFragment"));
    }

    /**
     * Builds a new adapter over the current groupIcons and rereads the delay; updateRef does
     * exactly the same.
     */
    public void refreshViews() {

        setupAdapter();
        updateDelayText();
    }

    public void updateRef() {

        setupAdapter();
        updateDelayText();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.log(activity, logTag, "SetPieFragment", "onResume");
    }

    @Override
    public void onPause() {

        super.onPause();

        AppUtils.log(activity, logTag, "SetWidgetsFragment", "onPause");
    }


    @Override
    public void onStop() {
        super.onStop();

        AppUtils.log(activity, logTag, "SetWidgetsFragment", "onStop");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtils.log(activity, logTag, "SetWidgetsFragment", "onDestroy");
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);

    }


    /**
     * Dispatches on the "Message" extra, but only for intents that carry an "id" extra different
     * from lastIntentId. An intent without an id is logged and otherwise ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle intentData = intent.getExtras();
            String intentMessage;

            intentMessage = intentData.getString("Message");

            AppUtils.log(context, logTag, "SetSmartGroupFragment mMessageReceiver", intentMessage);
            String id = intentData.getString("id");
            if (id != null) {
                AppUtils.log(context, logTag, "id", id);
                AppUtils.log(context, logTag, "intentId", lastIntentId);
                if (id.equals(lastIntentId)) {
                    AppUtils.log(context, logTag, "ref", "old intent");
                }else {
                    // The id is recorded before dispatch, so a message that matches no branch
                    // still uses up its id.
                    lastIntentId = id;
                    // "selectionempty" shows a toast, "selection" adds every pending face,
                    // "updateref" rebuilds the grid, "addwidget" adds the pending widget icon, and
                    // "backkey" sends PhoneActivity the same message as the set button.
                    if (intentMessage.equals("selectionempty")) {
                        AppUtils.showToast(context, R.string.allfaceshavebeenadded);
                    } else if (intentMessage.equals("selection")) {
                        addSelectedFaces();
                    } else if (intentMessage.equals("updateref")) {

                        updateRef();
                    } else if (intentMessage.equals("addwidget")) {

                        addWidget();
                    } else if (intentMessage.equals("backkey")) {
                        AppUtils.sendLocalMessage(context, "PhoneActivity", "Message", "SelectSmartGroupFragment");
                    }
                }
            }
        }
    };

    /**
     * Turns each entry of MyApp.pendingSoundNames into a new enabled icon with its text hidden and
     * adds it through addFace, so the panel is saved and the grid rebuilt once per entry.
     */
    private void addSelectedFaces() {
        for (String namePath:MyApp.pendingSoundNames) {
            // Each entry needs at least two ';'-separated parts. Parts 0 and 1 become the
            // ItemTasker fields, and part 1 also yields the image name.
            String[] tabPart = namePath.split(";");
            ItemTasker tasker = new ItemTasker(tabPart[0], tabPart[1]);
            com.velvenex.swn.link.model.WidgetIcon icon = new WidgetIcon(createIconRef(), tasker);
            String img;
            // The image name is the text after "swsface", which is 7 characters long, so
            // "abcswsfacexyz" gives "xyz". Otherwise it is the text from index 3 up to
            // "watchmakerface", which must then start at index 3 or later or substring throws.
            if (tabPart[1].contains("swsface")) {
                int stop = tabPart[1].indexOf("swsface");
                img = tabPart[1].substring(stop + 7);
            }else {
                int stop = tabPart[1].indexOf("watchmakerface");
                img = tabPart[1].substring(3,stop);
            }
            AppUtils.log(logTag,"iconname",img);

            tasker.setIcon(img);
            icon.setTasker(tasker);
            AppUtils.prepareFaceIcon(activity, img);
            icon.initLocationDefault(activity);
            icon.setEnabled(true);
            // A unique tag per icon, separate from the ref that createIconRef built from the panel
            // ref.
            icon.setTag(AppUtils.newUniqueId());
            currentIcon = icon;
            currentIcon.setShowText(false);
            addFace(false);
        }
    }

    /**
     * Shows the information dialog on each onCreateView until its OK button is pressed, since only
     * that handler sets the preference.
     */
    private void showDelayInformation() {

        if (!AppUtils.getBooleanPref("facegroupdelaiinformation",false)){
            dialog = new ConfirmDialog(phoneActivity).setTitle(R.string.information).setMessage(R.string.facegroupdelaiinformation).setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.setBooleanPref("facegroupdelaiinformation",true);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Stores the current panel ref as "parentgroupref". For the "facegroup" type it also hands
     * groupIcons to the picker through the static MyApp.contextMenuItems and starts
     * SmartGroupFacePickerActivity with a new icon ref and this fragment's broadcast tag as
     * "parent". Any other type only writes the preference.
     */
    private void openNewWidgetDialog() {
        AppUtils.log(logTag, "openNewWidgetDialog", "openNewWidgetDialog");
        AppUtils.log(logTag, "parentgroupref", currentPanel.getRef());
        AppUtils.setStringPref(activity, "parentgroupref", currentPanel.getRef());
        AppUtils.log(logTag, "openNewWidgetDialog type", currentGroupType);
        switch (currentGroupType) {
            case "facegroup":
                MyApp.contextMenuItems = groupIcons;
                AppUtils.startActivityWithExtras(activity,
                        SmartGroupFacePickerActivity.class, "iconref", createIconRef(), "parent",
                        "SetSmartGroupFragment");
                break;
        }
    }

    public void initViews(View rootView) {

        fabToolbar = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        setButton = (ImageView) rootView.findViewById(R.id.set);
        addButton = (ImageView) rootView.findViewById(R.id.add);

        setButton.setImageBitmap(AppUtils.getColoredIcon(activity,"check", -1));

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the toolbar and sends PhoneActivity the "SelectSmartGroupFragment"
                // message, as the "backkey" broadcast does.
                fabToolbar.hide();
                AppUtils.sendLocalMessage(activity,"PhoneActivity","Message","SelectSmartGroupFragment");
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setImageBitmap(AppUtils.getColoredIcon(activity,"addsmall", -1));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewWidgetDialog();
                fabToolbar.hide();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        ImageView lineicon = (ImageView) rootView.findViewById(R.id.lineicon);
        lineicon.setImageBitmap(AppUtils.getIconBitmap(activity, "smartgroupsface"));

        // init plus minus button

        plusButton = (ImageView) rootView.findViewById(R.id.plus);
        plusButton.setImageBitmap(AppUtils.getIconBitmap(activity, "plus"));
        // The four buttons map to changeDelay(isHour, isPlus): plus and moins change minutes,
        // plush and moinsh change hours.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay(false, true);
            }
        });
        minusButton = (ImageView) rootView.findViewById(R.id.moins);
        minusButton.setImageBitmap(AppUtils.getIconBitmap(activity, "moins"));
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay(false, false);
            }
        });

        plusHourButton = (ImageView) rootView.findViewById(R.id.plush);
        plusHourButton.setImageBitmap(AppUtils.getIconBitmap(activity, "plus"));
        plusHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay(true, true);
            }
        });
        minusHourButton = (ImageView) rootView.findViewById(R.id.moinsh);
        minusHourButton.setImageBitmap(AppUtils.getIconBitmap(activity, "moins"));
        minusHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDelay(true, false);
            }
        });
        delayMinutesText = (TextView) rootView.findViewById(R.id.delayt2);
        delayHoursText = (TextView) rootView.findViewById(R.id.delayth2);
    }

    /**
     * Reads the delay stored in milliseconds (default AppUtils.defaultAutoRunMinutes minutes),
     * works in whole minutes and writes it back in milliseconds. The minute step depends on the
     * minutes past the hour: 20 goes up to 25 or down to 15, and 75 (1 h 15) behaves like 15. The
     * delay never drops below one minute, because the hour step is clamped and the minute step
     * only runs above 1.
     */
    private void changeDelay(Boolean isHour, Boolean isPlus) {
        Integer delay = AppUtils
                .getIntPref("AutoRunDelai" + currentPanel.getRef(), AppUtils.defaultAutoRunMinutes * 60000);
        // Integer division drops any part of a minute, so 90500 ms becomes 1.
        delay = delay / 60000;
        int hours = delay / 60;
        int minutes = delay - (hours * 60);
        if (isPlus) {
            if (isHour) {
                delay = delay + 60;
            } else {
                // Up uses < 15 and down uses < 16, so both directions step through the same
                // values: 14 and 15 are one apart, 15 and 20 are five apart.
                delay = delay + (minutes < 15 ? 1 : 5);
            }
        } else {
            if (isHour) {
                delay = delay - 60;
                // never go below one minute
                if (delay < 1) {
                    delay = 1;
                }
            } else {
                if (delay > 1) {
                    delay = delay - (minutes < 16 ? 1 : 5);
                }
            }
        }
        AppUtils.log(logTag, "AutoRunDelai + item.getAutoRef()", "AutoRunDelai" + currentPanel.getRef());
        // Only the preference changes here; updateDelayText rereads it.
        AppUtils.setIntPref("AutoRunDelai" + currentPanel.getRef(), delay * 60000);
        updateDelayText();
    }

    /**
     * Shows the minutes past the hour and the whole hours from the same preference. 90 minutes
     * shows 30 with the minute label and 1 with the singular hour label; the plural label starts
     * at 2 hours, and 0 also takes the singular.
     */
    private void updateDelayText() {
        Integer delay = AppUtils
                .getIntPref("AutoRunDelai" + currentPanel.getRef(), AppUtils.defaultAutoRunMinutes * 60000);
        delay = delay / 60000;
        int hours = delay / 60;
        int minutes = delay - (hours * 60);
        String textDelay = String.valueOf(minutes) +" "+ this.getString(R.string.minute);
        delayMinutesText.setText(textDelay);
        if (hours > 1) {
            textDelay = String.valueOf(hours) +" "+ this.getString(R.string.hours);
        } else {
            textDelay = String.valueOf(hours) +" "+ this.getString(R.string.hour);
        }
        delayHoursText.setText(textDelay);
    }

    /**
     * Creates a new adapter over the current groupIcons on every refresh and passes this fragment
     * to it.
     */
    public void setupAdapter() {
        // A third of the screen width per column, so 360 px each on a 1080 px screen.
        float columnWidth = AppUtils.getScreenWidth(activity) / 3.0F;

        adapter = new FacesGridAdapter(activity,groupIcons, R.layout.row_grid_facegroup,columnWidth, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void savePanel(){
       currentPanel.saveIfNeeded(activity);
    }
    /**
     * Puts faceGroup back as the panel set's single panel before saving, so the save includes the
     * latest icon changes.
     */
    public void commitFaces(){
        currentPanel.setSinglePanel(faceGroup);
        savePanel();
    }
    /**
     * Takes the widget icon pending in AppUtils and adds it with its text hidden.
     */
    public void addWidget() {
        currentIcon = AppUtils.getPendingWidgetIcon(activity);
        currentIcon.setShowText(false);
        addFace(false);
    }public void addFace(Boolean withoutAdd){
        faceGroup.addOrReplaceItem(activity,currentIcon,withoutAdd);
        commitFaces();
        groupIcons = faceGroup.getItemIcons();
        updateRef();
    }
    /**
     * index is a grid position in groupIcons, but the removal goes by that icon's ref. groupIcons
     * is then reread so positions match the panel again.
     */
    public void removeFace(int index) {
        faceGroup.removeIconByRef(groupIcons.get(index).getRef());
        commitFaces();
        groupIcons = faceGroup.getItemIcons();
        updateRef();
    }
    /**
     * Removes the face only when OK is pressed; cancel just dismisses the dialog.
     */
    public void confirmRemoveFace(final int index) {

        dialog = new ConfirmDialog(phoneActivity).setTitle(R.string.removeface).setMessage(R.string.removefacetip).setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFace(index);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works out which group to edit from preferences. "editicon" sets isEditIcon and is then
     * treated as an empty ref, which creates and saves a new group of the stored type. A ref
     * starting with "-2;" loads the existing panel set.
     */
    public void loadState() {
        currentGroupRef = AppUtils.getStringPref(activity, "currentSmartGroup", "");
        AppUtils.log(logTag, "getIconList currentSmartGroup", currentGroupRef);
        currentGroupType = AppUtils.getStringPref(activity, "currentSmartGroupType", "");
        isEditIcon = false;
        if (currentGroupRef.equals("editicon")) {
            isEditIcon = true;
            currentGroupRef = "";
        }
        AppUtils.log(logTag, "getIconList currentSmartGroup", currentGroupRef);
        if (currentGroupRef.equals("")) {
            createGroup();
            applyGroupType(currentGroupType);
            faceGroup = currentPanel.getFirstPanel();
            groupIcons = faceGroup.getItemIcons();
        } else {
            if (currentGroupRef.startsWith("-2;")) {
                currentPanel = AppUtils.loadPanelSet(activity, currentGroupRef, true);
                faceGroup = currentPanel.getFirstPanel();
                groupIcons = faceGroup.getItemIcons();
            }
        }
        // An empty group opens the face picker straight away.
        if(groupIcons.size()==0)
            openNewWidgetDialog();
    }
    /**
     * Only "facegroup" sets smart-box values (the type, autodelay "1" and israndom "1"); other
     * types leave the panel unchanged.
     */
    private void applyGroupType(String currentGroupType) {
        switch (currentGroupType) {
            case "facegroup":
                currentPanel.setSboxValue("smarttype", "facegroup");
                currentPanel.setSboxValue("autodelay", "1");
                currentPanel.setSboxValue("israndom","1");
                break;
        }
    }
    /**
     * An icon ref is the panel ref, then ";" and a new unique id, so panel "-2;A" gives refs like
     * "-2;A;B".
     */
    public String createIconRef(){
        String currentref = currentPanel.getRef()
                + ";" + AppUtils.newUniqueId();
        AppUtils.log(activity, logTag, "getNewIconRef", currentref);
        return  currentref;
    }
    /**
     * Builds and saves a new panel set and stores its ref in "currentSmartGroup", so the next
     * loadState loads this group instead of creating another.
     */
    public  void  createGroup(){
        // create panelSet
        currentGroupRef = "-2;" + AppUtils.newUniqueId();
        AppUtils.setStringPref(activity,"currentSmartGroup",currentGroupRef);
        AppUtils.log(
                activity, logTag, "newItemPanelSet newPanelref",
                currentGroupRef);
        // Serialized panel data: each field sits between a pair of "::name::" markers, and
        // panelsRefList names the new group ref.
        String newPanelData =
                "::ref::" + "1" + "::ref::"
                        + "::alphabackground::" + "100" + "::alphabackground::"
                        + "\n::face::" + "" + "::face::"
                        + "\n::starred::" + "" + "::starred::"
                        + "\n::firstsave::" + "" + "::firstsave::"
                        + "\n::lastsave::" + "" + "::lastsave::"
                        + "\n::currentfilterslist::" + "" + "::currentfilterslist::"
                        + "\n::background::" + "" + "::background::"
                        + "::panelsRefList::" + currentGroupRef + "::panelsRefList::"
                        + "\n::panellistdata::" + "" + "::panellistdata::"
                        + "\n::subpanellistdata::" + "" + "::subpanellistdata::";
        currentPanel = new com.velvenex.swn.link.model.PanelSet(activity, currentGroupRef, newPanelData,true);
        com.velvenex.swn.link.model.ItemPanel itemPanelSet = new com.velvenex.swn.link.model.ItemPanel(true, currentGroupRef);

        // A single item panel with the same ref as the panel set; loadState reads it back with
        // getFirstPanel.
        currentPanel.setSinglePanel(itemPanelSet);

        currentPanel.saveIfNeeded(activity);

        AppUtils.log(
                activity, logTag, "newItemPanelSet getWigetGroupData",
                currentPanel.serializeItemsOnly(activity));
    }
}
