/*
 * Shows the phone's contacts in a searchable list for setting per-contact call notifications, with
 * contacts that have a non-silent call setting at the top. loadContacts builds the contacts list
 * from ComFunc data and applies the statusFilter and searchQuery fields. reloadAdapter rebuilds
 * that list and binds a fresh AppSwitchAdapter whenever the spinner or the search text changes.
 * Row taps and long taps arrive as positions into the same contacts list. A local broadcast
 * receiver under the logTag action is live between onActivityCreated and onDestroy; it refreshes
 * or rebuilds the list and can replay the first-run intro.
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
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.velvenex.swn.link.adapter.AppSwitchAdapter;
import com.velvenex.swn.link.dialog.DefCallNotificationDialog;
import com.velvenex.swn.link.dialog.MessageDialog;
import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppClickListener extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener, View.OnLongClickListener {
    /**
     * Assigned in onCreateView before bindViews runs, because bindViews calls getString on it for
     * the spinner labels; being static, it is shared by every instance of this fragment.
     */
    static Context activity;
    static Boolean isDefaultSet = false;
    static Boolean isSpeakerSet = false;
    static Boolean isFilterShown = false;
    /**
     * Static holder for whichever ConfirmDialog was created last; the button handlers dismiss the
     * dialog through this field rather than through a local reference.
     */
    static ConfirmDialog tipDialog;

    static Context phoneActivity;
    AppSwitchAdapter adapter;
    RecyclerView recyclerView;
    FABToolbarLayout fabToolbar;
    Boolean hasChanged = false;
    String viewMode = "list";
    String selectedName = "";
    Boolean isReady = false;
    Boolean isLoading = false;

    /**
     * The rows in display order. loadContacts replaces this with a new list object each time, and
     * every position passed to the click handlers indexes into it.
     */
    List<ContactItem> contacts = new ArrayList<ContactItem>();

    LinearLayoutManager layoutManager;
    Boolean isRefreshing = false;
    int itemCount = 0;
    String pendingFilter = "";
    /**
     * An empty value shows every contact, while "sendingnotif" keeps only the group that
     * loadContacts moves to the top.
     */
    String statusFilter = "";
    String searchQuery = "";
    private ImageView filterButton;
    private ImageView searchIcon;
    int introStep = 0;
    private View rootView;
    /**
     * Serves both as the log tag and as the broadcast action the receiver is registered for, and
     * it is also passed to setUpdateKeyAndRefresh.
     */
    private String logTag = "ContactsCallFragment";
    private SearchView searchView;
    ImageView editDefCallButton;
    Boolean isProcessing = false;
    /**
     * Id of the last broadcast that was acted on; a later broadcast with the same id is logged and
     * skipped.
     */
    String lastMessageId ="";
    Boolean isRunning =false;
    NotifItem currentContact;
    String filterColor = "-1;3584151";
    String spinnerColor = "-1;0;1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contactscall_fragment, container, false);
        activity = getActivity();
        phoneActivity = PhoneActivity.activeActivity;
        bindViews(rootView);


        // Created here but attached to the RecyclerView only in setupAdapter, which runs later
        // from onActivityCreated.
        layoutManager = new LinearLayoutManager(activity);



        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        ComFunc.logEvent(activity, logTag, "onActivityCreated", "onActivityCreated");

        // The list must exist before setupAdapter hands it to the adapter. The receiver is
        // registered last, so an incoming "update" always finds an adapter to reload.
        loadContacts();
        setupAdapter();
        showIntro();
        LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver,
                new IntentFilter(logTag));
    }

    public void loadContacts() {

        ComFunc.log( logTag, "getArray","getArray");

        List<ContactItem> allContacts =  ComFunc.getContacts();

        // Sorts names case-insensitively, so "bob" falls between "Ann" and "Cid".
        Collections.sort(allContacts, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                return compareNames((ContactItem) obj1,
                        (ContactItem) obj2);
            }

            public int compareNames(ContactItem obj1,
                                    ContactItem obj2) {
                return obj1.getName().compareToIgnoreCase(obj2.getName());
            }
        });

        ComFunc.log( logTag, "getArray","getArray2");

        contacts = new ArrayList<ContactItem>();
        List<NotifItem> headContacts;
        ComFunc.loadNotifItems();
        headContacts = ComFunc.getCallNotifItems();

        ComFunc.log( logTag, "getArray","getArray3");
        // Contacts with a call notification setting that is not ignored are moved to the top
        if (headContacts != null && headContacts.size() != 0) {

            // Walking backwards lets remove(i) run without shifting entries not yet visited, and
            // inserting at index 0 keeps the matched group in name order. For example, with [Ann,
            // Bob, Cid] and non-silent items for Ann and Cid, Cid is inserted first and then Ann
            // ahead of it, giving [Ann, Cid] and leaving [Bob].
            for (int i = allContacts.size() - 1; i >= 0; i--) {
                Boolean isAdd = false;
                for (NotifItem item : headContacts) {
                    // The non-short-circuit & evaluates both sides. Once any item matches the name
                    // and is not silent, isAdd stays true, so a later silent item with the same
                    // target cannot undo the match.
                    isAdd = (allContacts.get(i).getName().equals(item.getTarget())) &
                            (!item.isSilent()) ? true : isAdd;
                }
                if (isAdd) {
                    contacts.add(0, allContacts.get(i));
                    allContacts.remove(i);
                }
            }
        }
        ComFunc.log( logTag, "getArray","getArray4");

            // Unmatched contacts follow the matched ones in name order, unless statusFilter is
            // "sendingnotif"; when headContacts is null or empty, this is simply the whole sorted list.
            if (!statusFilter.equals("sendingnotif")) {
                contacts.addAll(allContacts);
            }

        // searchQuery then narrows the list.
        filterList();

        ComFunc.log( logTag, "getArray","getArray5");
    }

    private void showIntro() {
        // The stored counter defaults to 2 and counts down: 2 shows the message dialog, 1 shows
        // the filter tip, and 0 or less shows nothing.
        int stage = ComFunc.getIntPref("ShowIntroContactsCallFragment", 2);
        ComFunc.logValue(logTag, "showIntro", stage);
        if(stage>0) {
            switch (stage) {
                case 1:
                    showFilterTip();
                    // Runs right after the tip starts, so the counter drops to 0 and the recursive
                    // showIntro call does nothing.
                    advanceIntro();
                    break;
                case 2:
                    MessageDialog.newInstance(new MessageDialog.MessageListener() {
                        @Override
                        public void onConfirmed() {
                            // The counter drops only in this callback, so the filter tip follows
                            // the dialog instead of appearing alongside it.
                            advanceIntro();
                        }
                    }, R.string.callnotification, R.string.callnotificationtip)
                            .show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
                    break;
            }
        }
        }
        private void advanceIntro(){
            // Re-reads the stored value rather than reusing the caller's stage, then recurses so
            // the next stage starts at once; for example 2 becomes 1, which shows the tip and then
            // becomes 0.
            ComFunc.setIntPref("ShowIntroContactsCallFragment",ComFunc.getIntPref("ShowIntroContactsCallFragment",2)-1);
            showIntro();
        }




        private void showFilterTip(){
           // Highlights editDefCallButton with the default-call tip after a 500 ms delay, so
           // bindViews must already have bound that button.
           new co.mobiwise.materialintro.view.MaterialIntroView.Builder((Activity) PhoneActivity.activeActivity)
                    .enableDotAnimation(false)
                    .enableIcon(false)
                    .setFocusGravity(co.mobiwise.materialintro.shape.FocusGravity.CENTER)
                    .setFocusType(co.mobiwise.materialintro.shape.Focus.NORMAL)
                    .setDelayMillis(500)
                    .enableFadeAnimation(true)
                    .performClick(true)
                    .setInfoText(R.string.defcallnotificationtip)
                    .setTarget(editDefCallButton)
                    .setUsageId("HelpAmbient2test22")
                    .show();
        }

        public void filterList() {
        // Matches as a case-insensitive substring and removes from the end so indices stay valid.
        // The query "an" keeps "Ann" and "Dan" but drops "Bob"; an empty query leaves the list
        // untouched.
        if (!searchQuery.equals("")) {
            for (int i = contacts.size() - 1; i > -1; i--) {
                if (!contacts.get(i).getName().toUpperCase().contains(searchQuery.toUpperCase())) {
                    contacts.remove(i);
                }
            }
        }

    }

    private void showFilterMessage(){
        // The flag is stored right after the dialog is shown, so the tip appears at most once.
        // NotificationClickListener reads the same preference key.
        if(!ComFunc.getBoolPref("filtermessageshown",false)) {
            tipDialog =
                    new ConfirmDialog(phoneActivity)
                            .setTitle(R.string.filter)
                            .setMessage(R.string.filtertip)
                            .setPositiveButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                }
                            });
            tipDialog.show();
            ComFunc.setBoolPref("filtermessageshown", true);
        }
    }



    public void bindViews(View rootView) {

        RelativeLayout line = (RelativeLayout)rootView.findViewById(R.id.line);
        line.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        searchView = (SearchView) rootView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);

        fabToolbar = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        MaterialSpinner spinner = (MaterialSpinner) rootView.findViewById(R.id.spinner);

        String[] mItems = {activity.getString(R.string.all), activity.getString(R.string.active)};
        spinner.setItems(mItems);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                ComFunc.log(logTag, "onItemSelected", item);
                // Empties the search text and drops focus before the list is rebuilt with the new
                // statusFilter.
                searchView.setQuery("", false);
                searchView.clearFocus();

                // Position 0 clears the status filter and position 1 keeps only the top group;
                // each case rebuilds both the list and the adapter.
                switch (position) {
                    case 0:
                        statusFilter = "";
                        reloadAdapter();
                        break;
                    case 1:
                        statusFilter = "sendingnotif";
                        reloadAdapter();
                        break;
                    case 2:
                        statusFilter = "notonwatch";
                        reloadAdapter();
                        break;
                }

            }
        });

        filterButton =(ImageView) rootView.findViewById(R.id.filter);
        filterButton.setImageBitmap(ComFunc.getIconBitmap("filter",Color.WHITE));

        searchIcon =(ImageView) rootView.findViewById(R.id.searchicone);
        searchIcon.setImageBitmap(ComFunc.getIconBitmap("find",Color.WHITE));

        editDefCallButton = (ImageView) rootView.findViewById(R.id.editdefcall);

        editDefCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored "DefCall" item if there is one, otherwise a new item with that
                // name, and opens the default call dialog on it; the confirm callback does
                // nothing.
                NotifItem defaultItem = ComFunc.getNotifItem("DefCall");

                if(defaultItem == null){
                    defaultItem = new NotifItem("DefCall",true);
                }

                DefCallNotificationDialog.newInstance(new DefCallNotificationDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                    }
                }, defaultItem)
                        .show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
            }
        });


    }


    public void setupAdapter() {
        // Built over the current contacts list object, together with this fragment.
        adapter = new AppSwitchAdapter(activity, contacts, R.layout.row_list_contacts_fragment,  this);

        recyclerView.setAdapter(adapter);

        // Attach layout manager to the RecyclerView
        recyclerView.setLayoutManager(layoutManager);

    }

    // Handles a tap on the row at the given position
    public void onItemClick(int position) {
        ComFunc.logValue(logTag, "click index", position);

        // Both preferences are read because | does not short-circuit. If either is true, the
        // answer was given earlier and the contact opens directly. Otherwise the speaker question
        // comes first, and after either answer isSpeakerSupportedSet is true, so it is asked only
        // once.
        if (ComFunc.getBoolPref("isSpeakerSupported", false) | ComFunc.getBoolPref("isSpeakerSupportedSet", false)) {
            setDefaultContact(position);

        } else {
            showSpeakerDialog(position);
        }

    }


    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void onItemLongClick(int position) {
        ComFunc.logValue(logTag, "longclick index", position);

        // Looks up the contact's call item by name. On OK (button type 2) the item is reset and
        // the list rebuilt, so the contact can drop out of the top group.
        currentContact = ComFunc.getCallNotifItem(contacts.get(position).getName());

        QuestionDialog.newInstance(new QuestionDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int buttonType) {
                if (buttonType == 2) {
                    ComFunc.resetNotifItem(currentContact);
                    reloadAdapter();
                }
            }
        }, R.string.reset, R.string.resettip, R.string.cancel, R.string.ok)
                .show(((Activity)PhoneActivity.activeActivity).getFragmentManager(), "");
    }


    public void setContactFlag(int position,Boolean flag){

        // The position indexes contacts as last built; the looked-up item is changed in place and
        // then saved.
        currentContact = ComFunc.getCallNotifItem(contacts.get(position).getName());
        currentContact.setEnabled(flag);

        ComFunc.saveNotifItem(currentContact);


    }

    private void setDefaultContact(int position) {
            ContactItem contact = contacts.get(position);
            // Uses the stored call item for this contact, or a new NotifItem built from the
            // contact with true, and passes logTag, the action this fragment's receiver listens
            // on.
            currentContact = ComFunc.getCallNotifItem(contact.getName());

            if (currentContact == null) {
                currentContact = new NotifItem(contact, true);
            }

        currentContact.setUpdateKeyAndRefresh(logTag);
    }

    private void showSpeakerDialog(final int position) {
        tipDialog =
                new ConfirmDialog(phoneActivity)
                        .setTitle(R.string.speaker)
                        .setMessage(R.string.speakertip)
                        .setPositiveButton(R.string.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both answers store the choice and then open the contact, so the
                                // tap that raised the dialog still takes effect.
                                ComFunc.setBoolPref("isSpeakerSupported", true);
                                ComFunc.setBoolPref("isSpeakerSupportedSet", true);
                                setDefaultContact(position);
                                tipDialog.dismiss();


                            }
                        })
                        .setNegativeButton(R.string.no, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ComFunc.setBoolPref("isSpeakerSupported", false);
                                ComFunc.setBoolPref("isSpeakerSupportedSet", true);
                                setDefaultContact(position);
                                tipDialog.dismiss();
                            }
                        });
        tipDialog.show();

    }

    private void refreshAdapter() {
        // Keeps the current list and adapter. It serves the "update" broadcast, whereas
        // reloadAdapter rebuilds both.
        adapter.reload();

    }

    private void reloadAdapter() {
        loadContacts();

        // loadContacts has swapped in a new contacts list, so a new adapter is built over it
        // instead of reusing the old one.
        adapter = new AppSwitchAdapter(activity, contacts, R.layout.row_list_contacts_fragment,  this);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change of text rebuilds the whole list from ComFunc and then narrows it with the
        // new query.
        searchQuery = newText;

        ComFunc.log(logTag, "onQueryTextChange", "newText");
        Long tStart = ComFunc.getTimestamp();
        reloadAdapter();
        Long tEnd = ComFunc.getTimestamp();
        // The difference is divided by 1000 using long division, so 999 logs 0 and 2500 logs 2.
        ComFunc.logElapsed(logTag, "onQueryTextChange2", (tEnd - tStart)/1000);
        showFilterMessage();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ComFunc.logEvent(activity, logTag, "SetPieFragment", "onResume");
    }

@Override
public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
    }



    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            // Acts only when the id differs from the last one handled; a repeated id is logged as
            // old, and a broadcast without an id is ignored.
            Bundle extras = intent.getExtras();
            String mMessage = extras.getString("Message");
            ComFunc.logEvent(context, logTag, "mMessageReceiver", mMessage);

            String id = extras.getString("id" );
            if(id!=null) {
                if(!id.equals(lastMessageId)) {
                lastMessageId = id;

                if (mMessage.equals("update")) {
                    refreshAdapter();
                }
                if (mMessage.equals("updateall")) {
                    // Rebuilds the list, binds a new adapter and re-attaches the layout manager.
                    loadContacts();
                    setupAdapter();
                }
                    if (mMessage.equals("showintro")) {
                        // Shows something only while the stored intro counter is above 0.
                        showIntro();
                    }
            }
                else ComFunc.logEvent(context, logTag, "ref","old intent");
            }
        }
    };
    }
