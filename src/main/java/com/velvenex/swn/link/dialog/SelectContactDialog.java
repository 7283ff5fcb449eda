/*
 * Lets the user pick a contact from a searchable list and passes the chosen ContactItem to a
 * listener. loadContacts fetches the list from AppUtils.getContacts, sorts it by name ignoring
 * case and removes names that do not contain the search text. Each change to the query reruns that
 * chain and binds a new SimpleAppAdapter. Row clicks reach selectContact through the adapter,
 * which reports the contact and closes the dialog.
 */
package com.velvenex.swn.link.dialog;

import android.app.DialogFragment;
import android.content.Context;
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

import com.velvenex.swn.link.adapter.SimpleAppAdapter;
import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectContactDialog extends DialogFragment implements SearchView.OnQueryTextListener {                  
    private ContactSelectedListener listener;
    private SearchView searchView;
	private String label1;
	private String label2;
	private int position;
	private String logTag = "SelectAppDialog";
	
    Context context;
	
	
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
	
	SimpleAppAdapter adapter;
	
	/**
	 * Contacts currently shown; the list is replaced on every load, and selectContact indexes into
	 * it.
	 */
	List<ContactItem> contacts = new ArrayList<ContactItem>();
	
	/**
	 * Empty means no name filter.
	 */
	String searchText = "";
	String filterText = "";
	                    
    public static SelectContactDialog newInstance(ContactSelectedListener listener)
	{
		SelectContactDialog f = new SelectContactDialog();
		f.setListener(listener);
		return f;
	}

	public void setListener(ContactSelectedListener l)
	{
		listener = l;
		label1 = label1;
		label2 = label2;
		position = position;        
    }
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title bar is removed before any content is inflated, because window features must be
		// requested first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View root = inflater.inflate(R.layout.dialog_selectcontact, null);
		// Application context from MyApp; it is used for the layout manager, the adapter and the
		// screen height.
		context = MyApp.appContext;
		
		layoutManager = new LinearLayoutManager(context);	
		
		getResources();	 
		
		searchView = (SearchView) root.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setBackgroundColor( Color.parseColor("#ffffffff") );			
		
		// The SearchView's inner text field and icons are restyled to black to stand out on the
		// white background.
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
		
		// The list is 70% of the screen height by 80% of its width; for example, 2000x1000 gives
		// 1400 by 800.
		recyclerView.getLayoutParams().height = (int)(height*0.7);
		recyclerView.getLayoutParams().width = (int)(width*0.8);
		
		loadContacts();
		setupAdapter();				
						
		return root;
	}
	
	private void loadContacts()
	{
		contacts = AppUtils.getContacts();		
		
		AppUtils.logInt(logTag,"gridArray.size2",contacts.size());
		
        
		// Sorted by name ignoring case before filtering, so the filtered rows stay in alphabetical
		// order.
		Collections.sort(contacts, new Comparator() 
		{		    
			public int compare(Object arg0, Object arg1) {		        
		        return compareContacts((ContactItem)arg0, (ContactItem)arg1);
		    }				 
			int compareContacts(ContactItem left, ContactItem right) {		        
		        return left.getName().compareToIgnoreCase(right.getName());
		    }
		});

		AppUtils.logInt(logTag,"gridArray.size3",contacts.size());

		filterContacts();
		
		AppUtils.logInt(logTag,"gridArray.size4",contacts.size());
	}
	
	public void filterContacts()
	{
		
    	AppUtils.log(logTag, "searchString", searchText);
		
		// The backward loop keeps remove(i) from shifting unvisited items; the query "ann" keeps
		// "Joanne", since "JOANNE" contains "ANN".
		if (!searchText.equals(""))
		{
			for (int i= contacts.size()-1;i>=0;i--)
			{
				ContactItem o = contacts.get(i);
				
				
				if (!o.getName().toUpperCase().contains(searchText.toUpperCase()))
				{
					contacts.remove(i);
				}
			}
		}
	}
	
	private void setupAdapter() 
	{
        // The adapter gets this dialog so that a row click can call selectContact with its index.
        adapter = new SimpleAppAdapter(context, contacts, R.layout.row_list_contacts, this);                    
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator()); 
    }
	
	
	/**
	 * The index refers to the contacts list as last loaded and filtered.
	 */
	public void selectContact(int position)
	{		
		if (listener!=null)
            listener.onContactSelected( contacts.get(position) );
		dismiss();
	}

    private void refreshList()
	{
		loadContacts();
		adapter = new SimpleAppAdapter(context, contacts, R.layout.row_list_contacts, this);
        recyclerView.setAdapter(adapter);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		// Submitting does nothing extra, because the list is already filtered on each change.
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) 
	{
		// Each keystroke reloads from AppUtils.getContacts, so shortening the query brings back
		// contacts that were removed.
		searchText = newText;
		refreshList();
		return true;
		
	}

	public interface ContactSelectedListener
	{
        public void onContactSelected(ContactItem contact);
    }
}
