/*
 * Shows the phone's contacts in a searchable list for per-contact notification settings, placing
 * contacts that already have a stored setting first. loadContacts builds the contacts list from
 * ComFunc data using statusFilter and searchQuery. reloadAdapter rebuilds that list and binds a
 * new AppListAdapter when the spinner or the search text changes. Row taps arrive as positions
 * into the list, and a local broadcast receiver under the "ContactsFragment" action refreshes or
 * rebuilds it between onActivityCreated and onDestroy. Unlike AppClickListener, any stored item
 * puts a contact in the top group, with no silent check, and there is no intro sequence.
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
import com.velvenex.swn.link.adapter.AppListAdapter;
import com.velvenex.swn.link.dialog.QuestionDialog;
import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.NotifItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationClickListener extends Fragment implements View.OnClickListener, 
        SearchView.OnQueryTextListener, View.OnLongClickListener {
    /**
     * Set in onCreateView before bindViews, which needs it for the spinner labels; static, so
     * every instance shares it.
     */
    static Context context;
    static Boolean isDefaultSet = false;
    static Boolean isSpeakerSet = false;
    
    static Boolean isFilterShown = false;

    static Context phoneActivity;
    AppListAdapter adapter;
    RecyclerView recyclerView;
    FABToolbarLayout fabToolbar;
    Boolean hasChanged = false;
    String viewMode = "list";
    String selectedName = "";
    Boolean isReady = false;
    Boolean isLoading = false;

    /**
     * Display-order rows. Each loadContacts call replaces this with a new list, and click
     * positions index into the list as last built.
     */
    List<ContactItem> contacts = new ArrayList<ContactItem>();

    LinearLayoutManager layoutManager;
    Boolean isRefreshing = false;
    int itemCount = 0;
    String pendingFilter = "";
    /**
     * Empty keeps every contact, while "sendingnotif" keeps only the contacts that have a stored
     * item.
     */
    String statusFilter ="";
    String searchQuery = "";
    private ImageView filterButton;
    private ImageView searchIcon;
    private View rootView;
    /**
     * Doubles as the log tag and as the broadcast action for the receiver, and it is passed to
     * setUpdateKeyAndRefresh.
     */
    private String logTag = "ContactsFragment";
    /**
     * Static reference to the most recently created ConfirmDialog, which the button handlers
     * dismiss.
     */
    static ConfirmDialog tipDialog;
    private SearchView searchView;
    Boolean isProcessing = false;
    /**
     * Remembers the last handled broadcast id so that a duplicate is skipped.
     */
    String lastMessageId ="";
    Boolean isRunning =false;
    NotifItem currentContact;
    String filterColor = "-1;3584151";
    String spinnerColor = "-1;0;1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contacts_fragment, container, false);
        context = getActivity();
        phoneActivity = PhoneActivity.activeActivity;
        bindViews(rootView);


        // Attached to the RecyclerView only later, in setupAdapter.
        layoutManager = new LinearLayoutManager(context);



        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        ComFunc.logEvent(context, logTag, "onActivityCreated", "onActivityCreated");

        // Builds the list before setupAdapter uses it, and registers the receiver afterwards so an
        // "update" never meets a missing adapter.
        loadContacts();
        setupAdapter();
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter(logTag));
    }

    public void loadContacts() {

        ComFunc.log( logTag, "getArray","getArray");

        List<ContactItem> allContacts =  ComFunc.getContacts();

        // Sorts by name, ignoring case.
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
        headContacts = ComFunc.getContactNotifItems();

        ComFunc.log( logTag, "getArray","getArray3");
        // Contacts that already have a notification setting are moved to the top
        if (headContacts != null && headContacts.size() != 0) {

            // Walks backwards so remove(i) keeps earlier indices valid, and inserts at index 0 so
            // matched contacts keep their sorted order. For example, sorted [Ann, Bob, Eve] with
            // items for Bob and Eve gives [Bob, Eve] here and leaves [Ann].
            for (int i = allContacts.size() - 1; i >= 0; i--) {
                Boolean isAdd = false;
                for (NotifItem item : headContacts) {
                    // A single item whose target equals the name is enough, and isAdd then stays
                    // true for the remaining items.
                    isAdd = (allContacts.get(i).getName().equals(item.getTarget())) ? true : isAdd;
                }
                if (isAdd) {
                    contacts.add(0, allContacts.get(i));
                    allContacts.remove(i);
                }
            }
        }
        ComFunc.log( logTag, "getArray","getArray4");

            // Unmatched contacts come after the matched ones, unless statusFilter is "sendingnotif";
            // with no stored items, this is the whole sorted list.
            if (!statusFilter.equals("sendingnotif")) {
                contacts.addAll(allContacts);
            }

        filterList();

        ComFunc.log( logTag, "getArray","getArray5");
    }


    public void filterList() {
        // Case-insensitive substring filter. For example, "JO" keeps "John" and "Majo"; an empty
        // query removes nothing.
        if (!searchQuery.equals("")) {
            for (int i = contacts.size() - 1; i > -1; i--) {
                if (!contacts.get(i).getName().toUpperCase().contains(searchQuery.toUpperCase())) {
                    contacts.remove(i);
                }
            }
        }

    }


    private void showFilterMessage(){
        // The preference key is shared with AppClickListener, so the tip shows at most once across
        // both screens.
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
        // Only two labels are offered, so the spinner reports positions 0 and 1.
        String[] mItems = {context.getString(R.string.all), context.getString(R.string.active)};
        spinner.setItems(mItems);
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                ComFunc.log(logTag, "onItemSelected", item);
                searchView.setQuery("", false);
                searchView.clearFocus();

                // Each choice sets statusFilter and rebuilds the list and adapter, after the
                // search box has been emptied.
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
        filterButton.setImageBitmap(ComFunc.getIconBitmap("filter", Color.WHITE));

        searchIcon =(ImageView) rootView.findViewById(R.id.searchicone);
        searchIcon.setImageBitmap(ComFunc.getIconBitmap("find", Color.WHITE));

    }


    public void setupAdapter() {
        // Built over the current contacts list object; reloadAdapter creates a replacement
        // whenever loadContacts swaps that list.
        adapter = new AppListAdapter(context, contacts, R.layout.row_list_contacts_fragment,  this);

        recyclerView.setAdapter(adapter);

        // Attach layout manager to the RecyclerView
        recyclerView.setLayoutManager(layoutManager);

    }

    // Handles a tap on the row at the given position
    public void onItemClick(int position) {
        ComFunc.logValue(logTag, "click index", position);

        // The non-short-circuit | reads both preferences. A previous answer opens the contact at
        // once; otherwise the speaker question is asked, and either answer sets
        // isSpeakerSupportedSet so it is not asked again.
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

        // Finds the contact's stored item by name. Button type 2 resets it and rebuilds the list,
        // which can move the contact out of the top group.
        currentContact = ComFunc.getContactNotifItem(contacts.get(position).getName());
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

        // Updates the stored item for the row at this position and saves it.
        currentContact = ComFunc.getContactNotifItem(contacts.get(position).getName());
        currentContact.setEnabled(flag);

        ComFunc.saveNotifItem(currentContact);


    }

    private void setDefaultContact(int position) {
            ContactItem contact = contacts.get(position);
            // Falls back to a new NotifItem built from the contact with false, then passes logTag,
            // this fragment's broadcast action.
            currentContact = ComFunc.getContactNotifItem(contact.getName());

            if (currentContact == null) {
                currentContact = new NotifItem(contact, false);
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
                                ComFunc.setBoolPref("isSpeakerSupported", true);
                                ComFunc.setBoolPref("isSpeakerSupportedSet", true);
                                setDefaultContact(position);
                                tipDialog.dismiss();


                            }
                        })
                        .setNegativeButton(R.string.no, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // In this branch the contact is opened before the choice is
                                // stored, whereas the yes branch stores the choice first.
                                setDefaultContact(position);

                                ComFunc.setBoolPref("isSpeakerSupported", false);
                                ComFunc.setBoolPref("isSpeakerSupportedSet", true);

                                tipDialog.dismiss();
                            }
                        });
        tipDialog.show();

    }

    private void refreshAdapter() {
        // Reloads the existing adapter without rebuilding the list; this serves the "update"
        // broadcast.
        adapter.reload();

    }

    private void reloadAdapter() {
        loadContacts();

        // A new adapter is needed because loadContacts has replaced the contacts list object.
        adapter = new AppListAdapter(context, contacts, R.layout.row_list_contacts_fragment,
                this);

        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of text rebuilds the list from ComFunc and filters it by the new query.
        searchQuery = newText;

        ComFunc.log(logTag, "onQueryTextChange", "newText");
        Long tStart = ComFunc.getTimestamp();
        reloadAdapter();
        Long tEnd = ComFunc.getTimestamp();
        // Long division by 1000, so a difference of 1500 logs 1.
        ComFunc.logElapsed(logTag, "onQueryTextChange2", (tEnd - tStart)/1000);
        showFilterMessage();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ComFunc.logEvent(context, logTag, "SetPieFragment", "onResume");
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onActivityCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            // Handles only broadcasts whose id is non-null and differs from lastMessageId; repeats
            // are logged as old.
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
                    // Rebuilds the list and binds a fresh adapter, including the layout manager.
                    loadContacts();
                    setupAdapter();
                }
            }
                else ComFunc.logEvent(context, logTag, "ref","old intent");
            }
        }
    };
    }
