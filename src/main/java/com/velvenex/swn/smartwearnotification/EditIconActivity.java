/*
 * Lets the user choose what the widget icon named by the "iconref" extra should do, by stepping
 * from a grid of top-level categories into one-column sub-lists for some of them. currentType
 * holds the level: it is empty at the top, and onItemSelected replaces it with the chosen entry's
 * subtitle. buildItems and updateTitle then read it to rebuild the entries and the title. A final
 * choice ends in one of four ways: saving an ItemAction through saveAction, starting another
 * activity with iconRef, sending a local message, or simply finishing. A local broadcast receiver
 * on the "EditIconActivity" action shows a help dialog for the entry at a given position. An
 * "action" extra of "onetap" hides the Information and Weather categories.
 */
package com.velvenex.swn.smartwearnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.EditIconAdapter;
import com.velvenex.swn.link.model.IconItem;
import com.velvenex.swn.link.model.ItemAction;
import com.velvenex.swn.link.model.WidgetIcon;

import java.util.ArrayList;
import java.util.List;

public class EditIconActivity extends Activity
{

    private EditIconAdapter iconAdapter;
    private GridView gridView;
    Context activityContext;
    ConfirmDialog dialog;
    /**
     * Entries currently shown. onItemSelected replaces this list through buildItems whenever
     * currentType moves to a category that has a sub-list.
     */
    ArrayList<IconItem> items = new ArrayList<IconItem>();
    List<ConfItem> options = new ArrayList<ConfItem>();
    String selectedTarget = "";
    /**
     * Selection level: empty for the top-level categories, otherwise the subtitle of the last
     * entry chosen there. buildItems, updateTitle and onItemSelected all branch on it.
     */
    String currentType = "";
    String pendingKey = "";
    private String tag = "EditIconActivity";
    String extraKey = "";
    private TextView titleView;
    Boolean isHelpShown = false;
    public Context baseContext;
    /**
     * Reference of the icon being edited, taken from the "iconref" extra. It is passed to every
     * activity or request started from here and is the key under which saveAction stores the
     * action.
     */
    String iconRef;
    /**
     * Value of the "action" extra. "onetap" trims the category list, and "newswipe" or
     * "newitemtouch" make saveAction notify the swipe-area editor.
     */
    String action;
    String iconType;
    Boolean isOneTap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseContext = getBaseContext();
        activityContext = this;
        setContentView(R.layout.editicon);
        // Init extras
        Bundle extras = getIntent().getExtras();
        // The intent must carry both extras, because action is dereferenced right away by the
        // one-tap check below.
        iconRef = extras.getString("iconref");
        action = extras.getString("action");
        // Check if opened for a one-tap action
        if (action.equals("onetap")){
            isOneTap = true;
        }
        AppUtils.logDebug(baseContext, tag, "iconref", iconRef);
        gridView = (GridView) findViewById(R.id.mGridView);
        AppUtils.logDebug(baseContext, tag, "test", "test");
        // currentType is still empty at this point, so the first build yields the top-level
        // categories.
        items = buildItems();
        AppUtils.logDebug(baseContext, tag, "test2", "test");
        // Ref title
        titleView = (TextView) findViewById(R.id.titre);
        updateTitle();
        AppUtils.logDebug(baseContext, tag, "test3", "test");
        // The adapter starts in grid layout; categories with sub-lists later swap it for a
        // one-column adapter built on list rows.
        iconAdapter = new EditIconAdapter(this, R.layout.row_editicon, items);
        gridView.setAdapter(iconAdapter);
        AppUtils.logDebug(baseContext, tag, "test4", "test");

        // A click supplies only a position, which indexes items, so items must always be the list
        // that the current adapter shows.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View v, int position, long id) {
                onItemSelected(position);
            }
        });
        // Receives help requests and other messages on the "EditIconActivity" local action; the
        // registration is removed in onDestroy.
        LocalBroadcastManager.getInstance(baseContext).registerReceiver(mMessageReceiver,
                new IntentFilter("EditIconActivity"));
    }

    // Build items dynamically
    private ArrayList<IconItem> buildItems()
    {
        // Returns a new list chosen by currentType. The top level gets the full category list,
        // each category with a sub-list gets one to four entries, and any other value gets an
        // empty list.
        AppUtils.logDebug(baseContext, tag, "test000", "test");
        ArrayList<IconItem> mItems = new ArrayList<IconItem>();
        // Build list of top level categories
        if (currentType.equals("")){
            AppUtils.logDebug(baseContext, tag, "test000", "test1");
            AppUtils.isValidFile(iconRef);
                // Time
                mItems.add(new IconItem("Time",getString(R.string.timewidgets),"time2"));
                // Grid
                mItems.add(new IconItem("Grid",getString(R.string.appsgrid),"apps"));
                // WidgetGroup (only if not empty)
                String parentGroupRef = AppUtils.getStringPref(baseContext, "parentgroupref", "");
                AppUtils.logDebug(baseContext, tag, "parentgroupref", parentGroupRef);
                // WidgetGroup is offered only when a widget group other than the current parent
                // exists; see isWidgetGroupEmpty.
                if (!isWidgetGroupEmpty()){
                    AppUtils.logDebug(baseContext, tag, "WidgetGroup", "WidgetGroup");
                    mItems.add(new IconItem("WidgetGroup",getString(R.string.widgetgrouptext),"roundlayout"));
                }
                // Smartgroups
                mItems.add(new IconItem("SmartGroups",getString(R.string.smartgroups),"smartgroup"));
                // Player
                mItems.add(new IconItem("Player",getString(R.string.musicremotecontrol),"play"));
                // Wear Action
                mItems.add(new IconItem("Action",getString(R.string.actions),"action"));
                // Info (hide on one-tap)
                IconItem info = new IconItem("Information",getString(R.string.information),"information");
                if(!isOneTap){
                    mItems.add(info);
                }
                // Notifications
                mItems.add(new IconItem("notifications",getString(R.string.notifs),"notifications"));
                // App
                mItems.add(new IconItem("App",getString(R.string.oneapp),"iconsize2"));
                // Contact
                mItems.add(new IconItem("Contact",getString(R.string.contacts),"avatar"));
                // Weather (hide on one-tap)
                IconItem weather = new IconItem("Weather",getString(R.string.weather),"weather");
                if(!isOneTap){
                    mItems.add(weather);
                }
                // Harmony
                mItems.add(new IconItem("Harmony",getString(R.string.harmonyhub),"harmonyhub"));
                // Web Features
                mItems.add(new IconItem("WebFeatures",getString(R.string.webfeatures),"webpage"));
                // Messaging
                mItems.add(new IconItem("Messaging",getString(R.string.messaging),"writemessage"));
                // Tasker
                mItems.add(new IconItem("Tasker",getString(R.string.tasks),"tasker"));
                // Sos
                mItems.add(new IconItem("Sos", getString(R.string.sendsos), "sosnb"));
            // Add sub panel only for a valid file
            AppUtils.logDebug(baseContext, tag, "test000", "test4");
            if (AppUtils.isValidFile(iconRef)){
                // SubPanel
                mItems.add(new IconItem("SubPanel",getString(R.string.subpanel),"folder"));
            }
            // Clockface
            mItems.add(new IconItem("Face",getString(R.string.setface),"clockface"));

            // Build list of smartwatch/phone actions
        }else if ((currentType.equals("Action")) | (currentType.equals("App"))) {
            // Sub-list shared by Action and App. It names the target device, and onItemSelected
            // stores the chosen entry's subtitle in selectedTarget.
            mItems.add(new IconItem("watch",getString(R.string.watch),"watch"));
            mItems.add(new IconItem("phone",getString(R.string.phone),"phone"));
        }
        // Build list of Web features
        else if (currentType.equals("WebFeatures")){
            mItems.add(new IconItem("CustomWebPage",getString(R.string.anywebpage),"anywebpage","anywebpage"));
            mItems.add(new IconItem("WebPage",getString(R.string.monitorwebpage),"watchwebpage","webfeatures"));
            mItems.add(new IconItem("Ifttt",getString(R.string.ifttttrigger),"ifttt","ifttt"));
            mItems.add(new IconItem("Url",getString(R.string.httpurl),"weburl","httpurl"));
        }
        // Build list of messaging features
        else if (currentType.equals("Messaging")){
                mItems.add(new IconItem("twitter",getString(R.string.posttwitter),"tweet","tweet"));
                mItems.add(new IconItem("facebookstatus",getString(R.string.facebookstatus),"facebookstatus","facebookstatus"));
                mItems.add(new IconItem("replytonotif",getString(R.string.replytonotif),"replytonotif","replytonotif"));
        }
        else if (currentType.equals("SmartGroups")){
            mItems.add(new IconItem("facegroup", getString(R.string.facegroup), "smartgroupsface","facegroup"));
        }
        // Build list of time features
        else if (currentType.equals("Time")){
            mItems.add(new IconItem("timer",getString(R.string.countdown),"timer","countdown"));
            mItems.add(new IconItem("stopwatch",getString(R.string.stopwatch),"stopwatch2","stopwatch"));
        }
        AppUtils.logDebug(baseContext, tag, "test000", "test5");
        return mItems;
    }

    /**
     * Handles a click at a position in items. Outside the Action and App sub-lists, the entry's
     * subtitle replaces currentType and decides the outcome: finish, save or start another screen
     * and then finish, rebuild the list for a sub-category, or stay open. Inside those sub-lists
     * the entry is a target, and the activity finishes.
     */
    private void onItemSelected (int position){
        // Category selection
        if ((!currentType.equals("Action")) & (!currentType.equals("App"))){
            // The assignment happens before the branch, so an entry that leaves the activity open,
            // such as Contact, stays recorded in currentType for the next click.
            currentType = items.get(position).getSubtitle();
            // Sos
            if (currentType.equals("Sos")){
                finish();
            // Web features
            }else if (currentType.equals("CustomWebPage")){
                saveAction("anywebpage");
                finish();
            }else if (currentType.equals("twitter")){
                // Without the stored permission flag, an authorization request for this icon is
                // started instead of a save; the activity finishes either way.
                if (AppUtils.getBooleanPref(baseContext, "twitterisallowed", false)) {
                    saveAction("tweet");
                    finish();
                } else {
                    AppUtils.requestAuthorization(baseContext, "twitter", iconRef);
                    finish();
                }
            }else if (currentType.equals("facebookstatus")){
                if (AppUtils.getBooleanPref(baseContext, "facebookisallowed", false)) {
                    saveAction("facebookstatus");
                    finish();
                } else {
                    AppUtils.requestAuthorization(baseContext, "facebook", iconRef);
                    finish();
                }
            }else if (currentType.equals("replytonotif")){
                saveAction("replytonotif");
                finish();
            }else if (currentType.equals("Tasker")){
                // Further setup happens in another activity, which receives iconRef, and this one
                // closes.
                AppUtils.startActivityWithExtra(baseContext, TaskerSelectActivity.class, "iconref", iconRef);
                finish();
            }else if (currentType.equals("WebPage")){
                AppUtils.startActivityWithExtras(baseContext, SelectWidgetGroupActivity.class, "iconref", iconRef, "type", "webpage");
                finish();
            }else if (currentType.equals("Ifttt")){
                // These entries close the activity without saving an action here.
                finish();
            }else if (currentType.equals("Url")){
                finish();
            }else if (currentType.equals("WidgetGroup")){
                AppUtils.startActivityWithExtras(baseContext, SelectWidgetGroupActivity.class, "iconref", iconRef, "type", "widgetgroup");
                finish();
            }else if (currentType.equals("facegroup")){
                // Sends a local message to PhoneActivity instead of starting an activity.
                AppUtils.sendMessage(baseContext, "PhoneActivity", "Message", "SetSmartGroupFragment", "ref", "editicon");
                finish();
            }else if (currentType.equals("Weather")){
                finish();
            // Time: the activity stays open
            }else if (currentType.equals("stopwatch")){
            }else if (currentType.equals("timer")){
            // Face
            }else if (currentType.equals("Face")){
                AppUtils.startActivityWithExtras(baseContext, ShortcutPickerActivity.class, "iconref", iconRef, "parent", "EditIconActivity");
                finish();
            // Grid
            }else if (currentType.equals("Grid")){
                finish();
            // Contacts: the activity stays open
            }else if (currentType.equals("Contact")){
            // Information
            }else if (currentType.equals("Information")){
                finish();
            // Player
            }else if (currentType.equals("Player")){
                finish();
            // Notifications
            }else if (currentType.equals("notifications")){
                finish();
            // Action
            }else if ((currentType.equals("Action")) | (currentType.equals("App"))){
                // Switching to a sub-list follows this order: set a single column, rebuild items
                // for the new currentType, update the title, then install a new list-row adapter
                // built on the new items. The same steps repeat for the other categories below.
                gridView.setNumColumns(1);
                items = buildItems();
                iconAdapter.notifyDataSetChanged();
                updateTitle();
                // List view
                iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                gridView.setAdapter(iconAdapter);
            // SubPanel
            }else if (currentType.equals("SubPanel")){
                    finish();
            // WebFeatures
            }else if (currentType.equals("WebFeatures")){
                    gridView.setNumColumns(1);
                    items = buildItems();
                    iconAdapter.notifyDataSetChanged();
                    updateTitle();
                    // List view
                    iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                    gridView.setAdapter(iconAdapter);
            // Messaging
            }else if (currentType.equals("Messaging")){
                gridView.setNumColumns(1);
                items = buildItems();
                iconAdapter.notifyDataSetChanged();
                updateTitle();
                // List view
                iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                gridView.setAdapter(iconAdapter);
            // SmartGroups
            }else if (currentType.equals("SmartGroups")){
                gridView.setNumColumns(1);
                items = buildItems();
                iconAdapter.notifyDataSetChanged();
                updateTitle();
                // List view
                iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                gridView.setAdapter(iconAdapter);
            // Multimedia
            }else if (currentType.equals("multimedia")){
                gridView.setNumColumns(1);
                items = buildItems();
                iconAdapter.notifyDataSetChanged();
                updateTitle();
                // List view
                iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                gridView.setAdapter(iconAdapter);
            // Time
            }else if (currentType.equals("Time")){
                // Time leads to the countdown and stopwatch sub-list; choosing either of those
                // later leaves the activity open.
                gridView.setNumColumns(1);
                items = buildItems();
                iconAdapter.notifyDataSetChanged();
                updateTitle();
                // List view
                iconAdapter = new EditIconAdapter (activityContext, R.layout.row_list_editicon, items);
                gridView.setAdapter(iconAdapter);
            }

        // Smart watch and phone actions
        }else if ((currentType.equals("Action")) | (currentType.equals("App"))){
            // Second-level click for Action or App: the target is recorded, currentType is left
            // unchanged, and the activity closes.
            selectedTarget = items.get(position).getSubtitle();
            // One Watch
            if (currentType.equals("Action")){
                finish();
            // One App
            }else if (currentType.equals("App")) {
                finish();
            }
        }
    }
    /**
     * Any value not listed, including Action and App, shows the target prompt.
     */
    private void updateTitle(){
        // Update title
        if (currentType.equals("")){
            titleView.setText(R.string.selecttype);
        }else if (currentType.equals("WebFeatures")){
            titleView.setText(R.string.webfeatures);
        }else if (currentType.equals("multimedia")){
            titleView.setText(R.string.multimedia);
        }else if (currentType.equals("SmartGroups")){
            titleView.setText(R.string.selectsmartgrouptype);
        }else if (currentType.equals("Time")){
            titleView.setText(R.string.timewidgets);
        }else{
            titleView.setText(R.string.selecttarget);
        }
    }
    /**
     * Inside this method the local ItemAction named action shadows the field, which is why the
     * check below reads this.action, the intent's "action" extra.
     */
    private void saveAction(String key){
        // Save action for the icon
        ItemAction action = new ItemAction(key, baseContext);
        WidgetIcon gesture = new WidgetIcon(iconRef, action);
        AppUtils.saveWidgetIcon(baseContext, gesture);
        // The touch-area editor waits for the widget of its new area or swipe
        if (this.action.equals("newswipe") | this.action.equals("newitemtouch")) {
            // Both sides of the OR are evaluated. Only the "newswipe" and "newitemtouch" launches
            // send the "newtoucharea" message after the save.
            AppUtils.sendMessage(baseContext, "SetSwipeAreaFragment", "Message", "newtoucharea");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug(baseContext, tag, "EditIconActivity", "onResume");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug(baseContext, tag, "EditIconActivity", "onDestroy");
        // LocalBroadcastManager.getInstance works from the application context, so this is the
        // same manager the receiver was registered on through baseContext.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "Message" extra selects the case. A switch on a null string throws, so every
            // broadcast sent here must carry it.
            String message = intent.getStringExtra("Message");
            Log.d("BroadcastReceiver EditIconActivity", "Got message: " + message);
            switch(message)
            {
                case "next" :
                    iconType = intent.getStringExtra("type");
                    break;
                case "showhelp" :
                    String itemKeyh = intent.getStringExtra("Help");
                    // The "Help" extra holds the decimal position of an entry in the current items
                    // list; for example, "2" shows help for the third entry. A non-numeric value
                    // or a position outside items throws.
                    int position = Integer.parseInt(itemKeyh);
                    IconItem cItem = items.get(position);
                    String title = cItem.getIcon();
                    String text = cItem.getHelpText(context);
                    // Stays true until the dialog's OK button is pressed.
                    isHelpShown = true;
                    dialog = new ConfirmDialog(activityContext)
                            .setTitleText(title)
                            .setMessageText(text)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isHelpShown = false;
                                    dialog.dismiss();
                                }
                            });
                    // If showing the dialog throws, the error is logged and the receiver returns
                    // normally.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        Log.e("mMaterialDialog.show", "error info", e);
                    }
                    break;
                case "itemiconupdated" :
                    break;
                // For unknown intents
                default :
                    break;
            }
        }
    };
    /**
     * Reports whether the stored widget group list has no entry other than the current parent
     * group. It finds the last position equal to "parentgroupref", removes that one entry and
     * tests the remaining size. ["a","b"] with parent "a" leaves one entry, so the result is
     * false; ["a"] with parent "a", or an empty list, gives true.
     */
    public Boolean isWidgetGroupEmpty(){
        Boolean isEmpty = false;
        String parentGroupRef = AppUtils.getStringPref(baseContext, "parentgroupref", "");
        AppUtils.logDebug(baseContext, tag, "parentgroupref", parentGroupRef);
        List<String> widgetList = AppUtils.getStringList(baseContext, "widgetgroup");
        int i=0;
        int index=-1;
        for (String item:widgetList) {
            if (item.equals(parentGroupRef)){
                index=i;
            }
            i++;
        }
        // Remove current group if in list
        if (index>-1){
            // Removes by position, because index is an int. Only one occurrence is dropped, so
            // ["a","a"] with parent "a" still leaves one entry and gives false.
            widgetList.remove(index);
        }
        AppUtils.logCount(baseContext, tag, "isGoupListEmpty", widgetList.size());
        if (widgetList.size()==0){
            isEmpty = true;
        }
        return isEmpty;
    }
}
