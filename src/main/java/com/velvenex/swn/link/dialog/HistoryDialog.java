/*
 * Lists past notifications from MyApp.notifHistory in a RecyclerView, newest first, with a text
 * search and a spinner filter. loadNotifications copies the history, drops filtered-out items,
 * sorts by time and applies the search query. refreshList repeats that and attaches a fresh
 * adapter, and it runs whenever the query or the spinner changes. The adapter is given this
 * dialog, and showItem opens a HistoryItemDialog for a position in the same filtered list the
 * adapter shows.
 */
package com.velvenex.swn.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.velvenex.swn.link.adapter.TaskListAdapter;
import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryDialog extends DialogFragment implements SearchView.OnQueryTextListener {

    public interface HistoryListener {
    }

    private HistoryListener listener;

    private String text;
    private String key;
    private int volume;

    private SearchView searchView;
    private String tag = "HistoryDialog";

    Context context;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TaskListAdapter adapter;
    /**
     * Working list rebuilt on every load. The current adapter holds this exact object, so
     * positions passed to showItem index into it.
     */
    List<NotificationItem> notifications = new ArrayList<>();

    /**
     * Search text and filter persist between refreshes and are combined on each load. An empty
     * filter keeps every item.
     */
    String searchQuery = "";
    String filterType = "";

    public static HistoryDialog newInstance(HistoryListener listener) {
        HistoryDialog f = new HistoryDialog();
        f.setListener(listener);
        return f;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
        this.text = text;
        this.key = key;
        this.volume = volume;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        view = inflater.inflate(
                R.layout.dialog_history,
                null);

        // The application context is used for the layout manager, adapter and spinner strings
        // instead of the dialog's own context.
        context = MyApp.appContext;
        layoutManager = new LinearLayoutManager(context);

        Resources res = getResources();


        TextView titleTxt = (TextView) view.findViewById(R.id.title);

        titleTxt.setVisibility(View.GONE);

        searchView = (SearchView) view.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(Color.WHITE);

        // Recolours the search field's text and icons, found by the support SearchView's own ids,
        // to suit the white background set above.
        EditText searchEditText =  (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.BLACK);

        ImageView searchViewSearchIcon = (ImageView)searchView.findViewById(R.id.search_button);
        searchViewSearchIcon.setImageResource(R.drawable.search_black_24);
        ImageView closebtn = (ImageView)searchView.findViewById(R.id.search_close_btn);
        closebtn.setImageResource(R.drawable.ic_close_black_24dp);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        float width = AppUtils.getScreenWidth();
        float height = AppUtils.getScreenHeight(context);

        AppUtils.logFloat(tag, "width", width);
        AppUtils.logFloat(tag, "height", height);
        // The list is sized to 80% of screen height and 85% of width; on a 1080 by 1920 screen
        // that gives 918 by 1536 pixels.
        recyclerView.getLayoutParams().height = (int) (height * 0.8);
        recyclerView.getLayoutParams().width = (int) (width * 0.85);

        // Must come before setupRecyclerView so the adapter is built over the loaded list.
        loadNotifications();

        setupRecyclerView();

        MaterialSpinner spinner = (MaterialSpinner) view.findViewById(R.id.spinner);
        spinner.setItems(context.getString(R.string.all), context.getString(R.string.active));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                AppUtils.logString(tag, "onItemSelected", item);
                searchView.setQuery("", false);
                searchView.clearFocus();

                // Any non-empty filterType has the same effect in loadNotifications: it removes
                // items whose not-sent reason is not empty.
                switch (position) {
                    case 0:
                        filterType = "";
                        refreshList();
                        break;
                    case 1:
                        filterType = "sendingnotif"; // to get active notifications
                        refreshList();
                        break;
                    case 2:
                        filterType = "notonwatch";
                        refreshList();
                        break;
                }
            }
        });

        return view;
    }

    private void loadNotifications() {
        // new ArrayList copies the shared history, so the removals below never change
        // MyApp.notifHistory.
        notifications = new ArrayList<>(MyApp.notifHistory);

        AppUtils.logString(tag, "getArray filtertype", filterType);

        if (!filterType.equals("")) {
            // Walks backwards so removing index i does not shift the items still to be checked.
            for (int i = notifications.size() - 1; i >= 0; i--) {
                AppUtils.logString(tag, "getArray getNotSentReason", notifications.get(i).getNotSentReason());
                if (!notifications.get(i).getNotSentReason().equals(""))
                    notifications.remove(i);
            }
        }

        // Larger times sort first, so times 300, 100 and 200 become 300, 200, 100.
        // Collections.sort is stable, so equal times keep their earlier order.
        Collections.sort(notifications,new Comparator() {
            public int compare(Object o1, Object o2) {
                NotificationItem  c1 = (NotificationItem) o1;
                NotificationItem  c2 = (NotificationItem) o2;
                return compareByTime(c1, c2);
            }

            public int compareByTime(NotificationItem o1, NotificationItem o2) {
                // newest first
                if (o1.getTime() < o2.getTime())
                    return 1;
                if (o1.getTime() > o2.getTime())
                    return -1;
                return 0;
            }
        });
        // The search runs after filtering and sorting, on the already reduced list.
        applySearchFilter();

        AppUtils.logInt(tag, "gridArray.size4", notifications.size());

    }

    public void applySearchFilter() {
        AppUtils.logString(tag, "searchString", searchQuery);
        if (!searchQuery.equals("")) {
            for (int i = notifications.size() - 1; i >= 0; i--) {
                // Case-insensitive substring match against the whole serialized item, so a query
                // can match any field the serialization contains; "abc" keeps an item whose
                // serialization contains "ABC".
                if (!notifications.get(i).serialize().toUpperCase().contains(searchQuery.toUpperCase()))
                    notifications.remove(i);
            }
        }

    }


    private void setupRecyclerView() {
        adapter = new TaskListAdapter(context, notifications, R.layout.row_list_history, this);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * position must come from the current adapter, because every refresh replaces notifications
     * with a new list.
     */
    public void showItem(int position) {

        HistoryItemDialog f = HistoryItemDialog.newInstance(
                new HistoryItemDialog.HistoryItemListener() {
                }, notifications.get(position));

        Activity activity = (Activity) PhoneActivity.activeActivity;
        android.app.FragmentManager fm = activity.getFragmentManager();
        f.show(fm, "");

    }


    private void refreshList() {
        loadNotifications();
        // A new adapter is built rather than notifying the old one, because loadNotifications
        // replaces the list object the old adapter holds.
        adapter = new TaskListAdapter(context, notifications, R.layout.row_list_history, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The query is applied as it is typed; submitting returns false and does nothing more.
        searchQuery = query;
        refreshList();
        return true;
    }
}
