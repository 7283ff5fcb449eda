/*
 * Shows the installed-app entries as a searchable RecyclerView list and lets the user set up or
 * reset a notification trigger for each app. Each entry is a comma-separated string whose first
 * field is the package name and second the display name. onCreateView binds the views, and
 * onActivityCreated builds the list, attaches a TriggersAdapter and listens for local broadcasts
 * on the action named by TAG. Search text rebuilds the list and the adapter. A click goes through
 * a one-time speaker question before the stored trigger is fetched or created. A long click can
 * remove the trigger and rebuild the list.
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

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.velvenex.swn.link.adapter.TriggersAdapter;
import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationsFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Static so the anonymous button listeners can dismiss the dialog they belong to; each new
     * dialog overwrites it.
     */
    static ConfirmDialog currentDialog;
    static Boolean ready = false;
    static Boolean muteEnabled = false;
    static Boolean speakerEnabled = false;
    /**
     * activityContext is set in onCreateView, and phoneContext is taken from
     * PhoneActivity.activeActivity at the same time and used as the owner of the dialogs.
     */
    static Context activityContext;
    static Context phoneContext;
    FABToolbarLayout fabToolbar;
    RecyclerView recyclerView;
    TriggersAdapter adapter;
    LinearLayoutManager layoutManager;
    NotifItem currentTrigger;
    Boolean enabled = false;
    String mode = "list";
    String label = "";
    Boolean started = false;
    Boolean dirty = false;
    /**
     * Entries shown by the adapter, with triggered apps first and then the rest. loadApps assigns
     * a fresh list, so every caller of loadApps here also builds a new adapter.
     */
    List<String> items = new ArrayList<>();
    Boolean busy = false;
    int position = 0;
    String pendingText = "";
    String selectedKey = "";
    /**
     * Case-insensitive substring filter; an empty string means no filtering.
     */
    String filterText = "";
    private ImageView filterIcon;
    private ImageView searchIcon;
    private String TAG = "TriggersFragment";
    private SearchView searchView;
    private View rootView;
    Boolean visible = false;
    /**
     * Id of the last handled broadcast, used to skip an immediate repeat.
     */
    String lastId = "";
    Boolean notified = false;
    String defaultColors = "-1;3584151";
    String defaultSound = "-1;0;1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
        activityContext = getActivity();
        phoneContext = PhoneActivity.activeActivity;
        bindViews(rootView);
        // Created here but only attached to the RecyclerView in bindAdapter.
        layoutManager = new LinearLayoutManager(activityContext);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.log(activityContext, TAG, "onActivityCreated", "onActivityCreated");
        loadApps();
        bindAdapter();
        // The action is TAG ("TriggersFragment"); onDestroy makes the matching unregister call.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(messageReceiver, new IntentFilter(TAG));
    }

    /**
     * Rebuilds items from Utils.getAppEntries and Utils.getTriggers, then applies the current
     * filter; when there are no triggers the entries keep their original order.
     */
    public void loadApps() {
        Utils.log(TAG, "getArray", "getArray");
        List<String> active = Utils.getAppEntries();
        Utils.log(TAG, "getArray", "getArray2");
        items = new ArrayList<>();
        List<NotifItem> notifItems = Utils.getTriggers();
        Utils.log(TAG, "getArray", "getArray3");
        // apps that already have a trigger are moved to the top of the list
        if (notifItems != null && notifItems.size() != 0) {
            // Walking backwards keeps active.remove(j) from shifting entries not yet visited, and
            // inserting at index 0 keeps the original relative order. Example: active [A,B,C],
            // with A and C triggered, gives items [C], then [A,C]; active becomes [B], and the
            // final list is [A,C,B].
            for (int j = active.size() - 1; j >= 0; j--) {
                Boolean found = false;
                for (NotifItem itm : notifItems) {
                    // A trigger matches when its target equals the text before the first comma.
                    String pkg = active.get(j).split(",")[0];
                    String pkgnotif = itm.getTarget();
                    if (pkg.equals(pkgnotif)) {
                        found = true;
                    }
                }
                if (found) {
                    items.add(0, active.get(j));
                    active.remove(j);
                }
            }
        }
        Utils.log(TAG, "getArray", "getArray4");
        items.addAll(active);
        // Filtering runs after the reorder, so the surviving entries keep the triggered-first
        // order.
        filterItems();
        Utils.log(TAG, "getArray", "getArray5");
    }

    /**
     * Removes in reverse order so indices stay valid. The whole entry string is compared, package
     * part included, so "MAP" keeps "com.example.maps,Maps".
     */
    public void filterItems() {
        if (!filterText.equals("")) {
            for (int j = items.size() - 1; j >= 0; j--) {
                if (!items.get(j).toUpperCase().contains(filterText.toUpperCase())) {
                    items.remove(j);
                }
            }
        }
    }

    private void showFilterDialog() {
        // The tip is shown only once, because the flag is stored right after the first showing.
        Boolean filtermessageshown = Utils.getBoolean("filtermessageshown", false);
        if (!filtermessageshown) {
            currentDialog = new ConfirmDialog(phoneContext)
                    .title(R.string.filter)
                    .message(R.string.filtertip)
                    .positiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentDialog.dismiss();
                        }
                    });
            currentDialog.show();

            Utils.putBoolean("filtermessageshown", true);
        }
    }

    /**
     * Both answers set isSpeakerSupportedSet, so onItemClick never asks again; both then continue
     * with setNotificationSound for the clicked index.
     */
    private void showSpeakerDialog(final int index) {
        currentDialog = new ConfirmDialog(phoneContext)
                .title(R.string.speaker)
                .message(R.string.speakertip)
                .positiveButton(R.string.yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.putBoolean("isSpeakerSupported", true);
                        Utils.putBoolean("isSpeakerSupportedSet", true);
                        setNotificationSound(index);
                        currentDialog.dismiss();
                    }
                })
                .negativeButton(R.string.no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setNotificationSound(index);
                        Utils.putBoolean("isSpeakerSupported", false);
                        Utils.putBoolean("isSpeakerSupportedSet", true);
                        currentDialog.dismiss();
                    }
                });
        currentDialog.show();
    }

    public void bindViews(View rootView) {

        RelativeLayout line = (RelativeLayout) rootView.findViewById(R.id.line);
        line.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        searchView = (SearchView) rootView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        fabToolbar = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        filterIcon = ((ImageView) rootView.findViewById(R.id.filter));
        filterIcon.setImageBitmap(Utils.getIconBitmap("filter", Color.WHITE));
        searchIcon = (ImageView) rootView.findViewById(R.id.searchicone);
        searchIcon.setImageBitmap(Utils.getIconBitmap("find", Color.WHITE));
    }

    public void bindAdapter() {

        adapter = new TriggersAdapter(activityContext, items, R.layout.row_list_apps_fragment, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        return;
    }

    public void onItemClick(int index) {
        Utils.log(TAG, "click index", index);
        // The non-short-circuit | evaluates both flags; either one being true skips the question.
        if (Utils.getBoolean("isSpeakerSupported", false) | Utils.getBoolean("isSpeakerSupportedSet", false)) {
            setNotificationSound(index);
        } else {
            showSpeakerDialog(index);
        }
    }

    /**
     * Each entry must contain a comma, or split(",")[1] throws ArrayIndexOutOfBoundsException.
     */
    public void setItemEnabled(int index, Boolean istrue) {
        String info = items.get(index);
        String pkg = info.split(",")[0];
        String name = info.split(",")[1];
        currentTrigger = Utils.getTrigger(pkg);
        currentTrigger.setEnabled(istrue);
        Utils.saveTrigger(currentTrigger);
    }

    public void onItemLongClick(int index) {
        Utils.log(TAG, "longclick index", index);
        String info = items.get(index);
        String pkg = info.split(",")[0];
        String name = info.split(",")[1];
        // Stored in the field so the dialog listener acts on this trigger when the answer arrives
        // later.
        currentTrigger = Utils.getTrigger(pkg);
        QuestionDialog.newInstance(new QuestionDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int answer) {
                // Only answer 2 removes the trigger and rebuilds the list; any other answer leaves
                // everything as it is.
                if (answer == 2) {
                    Utils.removeTrigger(currentTrigger);
                    resetAdapter();

                }
            }
        }, R.string.reset, R.string.resettip, R.string.cancel, R.string.ok).show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
    }

    private void setNotificationSound(int index) {
        String pkg = items.get(index);
        Utils.log(TAG, "setNotifSound tag", pkg);
        String info = items.get(index);
        String packagename = info.split(",")[0];
        String name = info.split(",")[1];
        // An app without a stored trigger gets a new enabled NotifItem, built from the full entry
        // string.
        currentTrigger = Utils.getTrigger(packagename);
        if (currentTrigger == null)
            currentTrigger = new NotifItem(pkg, true);
        // Passes TAG, the same action the receiver below listens on.
        currentTrigger.setUpdateKeyAndRefresh(TAG);
    }

    /**
     * Keeps the current list and adapter, and only asks the adapter to re-read the enabled
     * packages.
     */
    private void refreshAdapter() {
        adapter.refreshEnabledPackages();


    }

    /**
     * Needs a new adapter because loadApps replaced items. The layout manager set in bindAdapter
     * stays attached.
     */
    private void resetAdapter() {
        loadApps();
        adapter = new TriggersAdapter(activityContext, items, R.layout.row_list_apps_fragment, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke reloads the entries from Utils and replaces the adapter.
        filterText = newText;
        resetAdapter();
        showFilterDialog();

        // Returning true marks the change as handled.
        return true;
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // The extras and "Message" must be present whenever "id" is set, or getString or
            // msg.equals throws.
            String msg = b.getString("Message");
            Utils.log(context, TAG, "mMessageReceiver", msg);
            String id = b.getString("id");
            if (id != null) {
                // Only the single previous id is remembered, so ids a, a, b, a are handled,
                // skipped, handled, handled.
                if (!id.equals(lastId)) {
                    lastId = id;
                    if (msg.equals("update")) {
                        refreshAdapter();
                    }
                    if (msg.equals("updateall")) {
                        loadApps();
                        bindAdapter();
                    }
                } else
                    Utils.log(context, TAG, "ref", "old intent");
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Utils.log(activityContext, TAG, "SetPieFragment", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated; this uses the context captured in
        // onCreateView.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(messageReceiver);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
