/*
 * Lets the user pick an installed app from a searchable, filterable list and hands the chosen
 * AppItem to a listener. loadApps rebuilds the apps list from AppUtils.getApps, keeps only
 * packages found in the registeredNotifApps preference when a filter type is set, sorts by name
 * ignoring case, and then drops names that do not contain the search text. Typing, the spinner and
 * pull-to-refresh all rerun that chain and bind a new SoundsAdapter. Pull-to-refresh asks AppUtils
 * for an update, and a local broadcast carrying "appsupdated" then reloads the list and stops the
 * refresh animation; the receiver lives from onCreateView to onDestroyView.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.velvenex.swn.link.adapter.SoundsAdapter;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectAppDialog extends DialogFragment implements SearchView.OnQueryTextListener {                  
    private AppSelectedListener listener;
    private SearchView searchView;
	private String label1;
	private String label2;
	private int position;
	private String logTag = "SelectAppDialog";
	
    /**
     * Application context taken from MyApp in onCreateView; it is used for the broadcast manager,
     * the adapters and the screen height.
     */
    Context context;
	
	
    RecyclerView recyclerView;
    MaterialRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
	
	SoundsAdapter adapter;
	
	/**
	 * Rows currently shown; the list is replaced on every load, and selectApp indexes into it.
	 */
	List<AppItem> apps = new ArrayList<AppItem>();
	
	/**
	 * Current search query; empty means no name filter.
	 */
	String searchText = "";
	/**
	 * Empty shows all apps; any other value limits the list to packages saved in
	 * registeredNotifApps.
	 */
	String filterType = "";
	/**
	 * Id of the last handled broadcast, so an intent repeating that id is only logged.
	 */
	String lastIntentId = "";

	/**
	 * Acts only on intents whose id differs from the last one seen; intents without an id are
	 * logged and otherwise ignored.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {                     
		@Override                             
		public void onReceive(Context context, Intent intent) {
		    Bundle b = intent.getExtras();		    
		    String message = b.getString("Message");    	    	
	    
		    AppUtils.logWithContext(context, logTag, "mMessageReceiver", message);
		    
		    String id = b.getString("id");
		    if (id!=null)
		    {
		    	// If two intents arrive with the id "7", only the first can reload; the second
		    	// logs "old intent".
		    	if (!id.equals(lastIntentId))
		    	{
			    	lastIntentId = id;
			    	if (message.equals("appsupdated"))
					{
						// Reload and rebind first, then end the pull-to-refresh animation started
						// in onRefresh.
						loadApps();
						setupAdapter();
						refreshLayout.finishRefresh();
					}
		    	}
		    	else
		    	{
		    		AppUtils.logWithContext(context,logTag, "ref","old intent");
		    	}
		    }
	}                     
	
	};  
	                    
    public static SelectAppDialog newInstance(AppSelectedListener listener)
	{
		SelectAppDialog f = new SelectAppDialog();
		f.setListener(listener);
		return f;
	}

	public void setListener(AppSelectedListener l)
	{
		listener = l;
		label1 = label1;
		label2 = label2;
		position = position;        
    }
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View root = inflater.inflate(R.layout.dialog_selectapp, null);
		context = MyApp.appContext;

		// Listens on the "SelectAppDialog" action; it is paired with the unregister in
		// onDestroyView, which uses the same context.
		LocalBroadcastManager.getInstance(context)                             
				.registerReceiver(messageReceiver, new IntentFilter("SelectAppDialog"));
		
		layoutManager = new LinearLayoutManager(context);	
		
		getResources();	 
		
		searchView = (SearchView) root.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setBackgroundColor( Color.parseColor("#ffffffff") );			
		
		refreshLayout = (MaterialRefreshLayout) root.findViewById(R.id.refresh);
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() 
		{		    
		    @Override
		    public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
		    {
				// The refresh indicator keeps spinning until an "appsupdated" broadcast reaches
				// finishRefresh.
				AppUtils.requestAppsUpdate(context);
		        AppUtils.log(logTag, "onRefresh", "onRefresh");
		    }

		    @Override
		    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
		    {
		    	AppUtils.log(logTag, "onRefreshLoadMore", "onRefreshLoadMore");
		    }
		});
		
		// These ids are the SearchView's inner views, restyled to black text and black icons on
		// the white background.
		EditText tv = (EditText)searchView.findViewById(R.id.search_src_text);
		tv.setTextColor( Color.BLACK ); 
		
		ImageView iv = (ImageView)searchView.findViewById(R.id.search_button);		 
		iv.setImageResource(R.drawable.search_black_24);	
		
		ImageView iv2 = (ImageView)searchView.findViewById(R.id.search_close_btn);		
		iv2.setImageResource(R.drawable.ic_close_black_24dp);		
				
		recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
		
		float width = AppUtils.getScreenWidth();
		float height = AppUtils.getScreenHeight(context);		
		
		AppUtils.logFloat(logTag,"width",width);
		AppUtils.logFloat(logTag,"height",height);
		
		// The list is 70% of the screen height and 80% of its width; for example, 1920x1080 gives
		// 1344 by 864.
		recyclerView.getLayoutParams().height = (int)(height*0.7);
		recyclerView.getLayoutParams().width = (int)(width*0.8);
		
		loadApps();
		setupAdapter();				
		
		MaterialSpinner spinner = (MaterialSpinner) root.findViewById(R.id.spinner);
		spinner.setItems(context.getString(R.string.all), 
						 context.getString(R.string.active));
		spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() 
		{
			@Override 
			public void onItemSelected(MaterialSpinner view, int position, long id, String item) 
			{
				AppUtils.log( logTag, "onItemSelected", item);														
				// The query and focus are cleared so that the new filter starts without a typed
				// search.
				searchView.setQuery("",false);
				searchView.clearFocus();		
				
				// Position 0 shows every app, and position 1 keeps only registered ones.
				switch(position)
				{
					case 0:
						filterType = "";					
						refreshList();
					break;
					case 1:
						filterType = "sendingnotif";					
						refreshList();
					break;
					case 2:
						filterType = "notonwatch";					
						refreshList();
					break;
				}						
			}
		});
				
		return root;
	}
	
	private void loadApps()
	{
		apps = AppUtils.getApps(context);		
		
		

		AppUtils.log(logTag, "filtertype", filterType);
		AppUtils.logInt(logTag,"gridArray.size",apps.size());
		
		// The test is a plain substring check of the package name against the whole stored
		// preference string.
		if (!filterType.equals(""))
		{
			String savedapps = AppUtils.getStringPref("registeredNotifApps", "");
			
			// Iterating backwards lets remove(i) run without shifting the indices still to be
			// visited.
			for (int i=apps.size()-1;i>=0;i--)
			{
				AppItem o = apps.get(i);
				
				
				if (!savedapps.contains(o.getPackageName()))
				{
					apps.remove(i);
				}
			}
		
		}
		
		AppUtils.logInt(logTag,"gridArray.size2",apps.size());
        
		// Case-insensitive order by app name, so "camera" sorts before "Clock".
		Collections.sort(apps, new Comparator() 
		{		    
			public int compare(Object arg0, Object arg1) {		        
		        return compareApps((AppItem)arg0, (AppItem)arg1);
		    }				 
			int compareApps(AppItem left, AppItem right) {		        
		        return left.getAppName().compareToIgnoreCase(right.getAppName());
		    }
		});

		AppUtils.logInt(logTag,"gridArray.size3",apps.size());

		// The name filter runs last, on the already sorted list.
		filterApps();
		
		AppUtils.logInt(logTag,"gridArray.size4",apps.size());
	}
	
	public void filterApps()
	{
		
    	AppUtils.log(logTag, "searchString", searchText);
		
		// Case-insensitive substring match; for example, the query "mail" keeps "Gmail" because
		// "GMAIL" contains "MAIL".
		if (!searchText.equals(""))
		{
			for (int i=apps.size()-1;i>=0;i--)
			{
				AppItem o = apps.get(i);
				
				
				if (!o.getAppName().toUpperCase().contains(searchText.toUpperCase()))
				{
					apps.remove(i);
				}
			}
		}
	}
	
	private void setupAdapter() 
	{
        // The adapter receives this dialog so that a row click can call selectApp with the row
        // index.
        adapter = new SoundsAdapter(context, apps, R.layout.row_list_apps, this);                    
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator()); 
    }
	
	
	/**
	 * Hands the app at this position in apps to the listener, if there is one, and then closes the
	 * dialog.
	 */
	public void selectApp(int position)
	{		
		if (listener!=null)
            listener.onAppSelected(apps.get(position));
		dismiss();
	}

    /**
     * Only the adapter is replaced; the layout manager and item animator set in setupAdapter stay
     * in place.
     */
    private void refreshList()
	{
		loadApps();
		adapter = new SoundsAdapter(context, apps, R.layout.row_list_apps, this);                    
        recyclerView.setAdapter(adapter);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		// Returning false leaves submit handling to the SearchView, since filtering already
		// happens on each change.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Each change reloads the full app list before filtering, so deleting characters brings
		// back apps that were removed.
		searchText = newText;
		refreshList();
		return true;
		
	}

	@Override
	public void onDestroyView()
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
		super.onDestroyView();
	}

	public interface AppSelectedListener
	{
        public void onAppSelected(AppItem app);
    }
}
