/*
 * Edits the filter set of a NotifItem: its name, a list of filter entries shown through
 * ContactsAdapter, and buttons to add, exclude or delete. Add, exclude and rename are passed to
 * the item's filter set together with the item. OK reports "" and delete reports "-1" to the
 * ResultCallback, and both close the dialog. The dialog sets the item's update key to its own
 * broadcast action. A local broadcast with message "updateall" and a new id then reloads the
 * entries and the name. The adapter is given this dialog, and removeFilter drops an entry by
 * index, updates the item and rebuilds the list. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.swn.link.adapter.ContactsAdapter;
import com.velvenex.swn.link.model.FilterItem;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class EditCustomFilterDialog extends DialogFragment {
    private ResultCallback callback;
    private String defaultFilterName;
    private String defaultFilterId;
    private int defaultFilterCount;

    RecyclerView filterRecyclerView;
    TextView nameText;
    ContactsAdapter adapter;
    LinearLayoutManager layoutManager;
    Context contextRef;
    NotifItem notification;

    private String TAG = "EditCustomFilterDialog";

    public static EditCustomFilterDialog newInstance(ResultCallback callback, NotifItem notification) {
        EditCustomFilterDialog frag = new EditCustomFilterDialog();
        frag.init(callback, notification);
        return frag;
    }

    /**
     * This must run before onCreateView, which reads notification at once.
     */
    public void init(ResultCallback callback, NotifItem notification) {
        this.callback = callback;
        this.notification = notification;
        this.defaultFilterName = defaultFilterName;
        this.defaultFilterId = defaultFilterId;
        this.defaultFilterCount = defaultFilterCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_editcustomnotif, null);
        // Set on every view creation to the same string as the receiver's action filter below.
        notification.setUpdateKey("EditCustomFilterDialog");
        // The same context is used to register and to unregister, so onDestroyView reaches the
        // same LocalBroadcastManager instance.
        contextRef = MyApp.appContext;
        layoutManager = new LinearLayoutManager(contextRef);
        getResources();

        filterRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        nameText = (TextView) view.findViewById(R.id.thename);
        nameText.setText(notification.getItemFilterSet().getName());
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.getItemFilterSet().editName(notification);
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult("");
                }
                dismiss();
            }
        });

        // These text buttons and the icons further down do the same add, exclude and delete
        // actions. Both sets must be kept in step when either is changed.
        TextView addFilter = (TextView) view.findViewById(R.id.addfilter);
        addFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.getItemFilterSet().addFilter(notification);
            }
        });

        TextView removeFilter = (TextView) view.findViewById(R.id.removefilter);
        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.getItemFilterSet().excludeFilter(notification);
            }
        });


        TextView deleteFilter = (TextView) view.findViewById(R.id.deletefilter);
        deleteFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult("-1");
                }
                dismiss();
            }
        });


        ImageView addIcon = (ImageView) view.findViewById(R.id.add);
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.getItemFilterSet().addFilter(notification);
            }
        });

        ImageView excludeIcon = (ImageView) view.findViewById(R.id.exlude);
        excludeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.getItemFilterSet().excludeFilter(notification);
            }
        });

        ImageView deleteIcon = (ImageView) view.findViewById(R.id.delete);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResult("-1");
                }
                dismiss();
            }
        });

        float ww = AppUtils.getScreenWidth();
        // Sets the list to 80% of the screen width, so a 720-pixel screen gives 576.
        filterRecyclerView.getLayoutParams().width = (int) (ww * 0.80);


        // loadFilters must run first, because setupList builds the adapter from the filters field.
        loadFilters();
        setupList();
        LocalBroadcastManager.getInstance(contextRef).registerReceiver(mMessageReceiver,
                new IntentFilter("EditCustomFilterDialog"));

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(contextRef).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    private void loadFilters() {
        // The field is reassigned rather than filled in place, so an adapter built earlier keeps
        // the list it was given. This is why refresh also calls setupList.
        filters = notification.getFilterEntries();
    }

    /**
     * Starts as an empty list that loadFilters replaces before setupList first uses it.
     */
    ArrayList<FilterItem> filters=new ArrayList<>();

    /**
     * Each call makes a new adapter and layout manager, so the list shows from the top again after
     * every refresh.
     */
    private void setupList() {
        adapter = new ContactsAdapter(contextRef, filters, R.layout.row_list_filter, this);
        filterRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(contextRef);
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Only logs the clicked index and changes nothing.
     */
    public void onFilterClick(int index) {
        AppUtils.logIndex(TAG, "click index", index);
    }

    /**
     * Starts as null, and id.equals(null) is false, so the first broadcast with an id is always
     * handled. A later one with the same id is skipped.
     */
    String lastId;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle intentBundle = intent.getExtras();
            String message = intentBundle.getString("Message");
            AppUtils.logMessage(context, TAG, "mMessageReceiver", message);

            String id = intentBundle.getString("id");
            if (id == null)
                return;
            if (!id.equals(lastId)) {
                lastId = id;
            } else {
                AppUtils.logMessage(context, TAG, "ref", "old intent");
                return;
            }

            if (message.equals("update")) {
            }

            if (message.equals("updateall")) {
                refresh();
            }


        }
    };

    /**
     * Reloads the entries, rebuilds the list and rereads the name, which editName may have
     * changed.
     */
    public void refresh() {
        loadFilters();
        setupList();
        nameText.setText(notification.getItemFilterSet().getName());
    }

    public void removeFilter(int index) {
        AppUtils.logIndex(TAG, "click index", index);
        // Removes the entry at this index from the filter set and calls updateFilter on the item.
        // The list is then rebuilt from getFilterEntries so the row positions match the remaining
        // entries.
        notification.getItemFilterSet().removeFilterAt(index);
        notification.updateFilter();

        refresh();
    }



    public interface ResultCallback {
        void onResult(String result);
    }
}
