/*
 * Lets the user pick a notification sound from a searchable list and passes its name to a
 * listener. loadSounds lists the user files in the path from R.string.usersoundspath and sorts
 * them ignoring case. It then appends the sorted asset files from notifsounds with a
 * "notifsounds/" prefix, and finally removes entries that do not contain the search text. The add
 * button sends "openMp3File" to PhoneActivity, and a local broadcast carrying "updateall" reloads
 * the list with a new adapter; the receiver is registered at the end of onCreateView and removed
 * in onDestroyView.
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

import com.velvenex.swn.link.adapter.NotifSoundsAdapter;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectNotifRingDialog extends DialogFragment implements SearchView.OnQueryTextListener {                  
    private SoundSelectedListener listener;

    private SearchView searchView;
	private String label1;
	private String label2;
	private int position;
	private String logTag = "SelectNotifRingDialog";	
    Context context;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

	private NotifSoundsAdapter adapter;
	/**
	 * Entries shown, with user file names first and prefixed asset names after them; selectSound
	 * indexes into this list.
	 */
	ArrayList<String> sounds = new ArrayList<String>();	
	String searchText = "";
	String label3 = "";

	/**
	 * Id of the last handled broadcast; an intent repeating that id is only logged.
	 */
	String lastIntentId = "";
	

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {                     
		@Override                             
		public void onReceive(Context context, Intent intent) {
		    Bundle b = intent.getExtras();		    
		    String message = b.getString("Message");    	    	
	    
		    AppUtils.logWithContext(context, logTag, "mMessageReceiver", message);
		    
		    String id = b.getString("id");
		    if (id!=null)
		    {
		    	if (!id.equals(lastIntentId))
		    	{
			    	lastIntentId = id;
			    	// Only "updateall" reloads; any other message just records its id.
			    	if (message.equals("updateall"))
					{
						refreshList();					
					}
		    	}
		    	else
		    	{
		    		AppUtils.logWithContext(context,logTag, "ref","old intent");
		    	}
		    }							
		}                     	
	};  
	                    
    public static SelectNotifRingDialog newInstance(SoundSelectedListener listener)
	{
		SelectNotifRingDialog f = new SelectNotifRingDialog();
		f.setListener(listener);
		return f;
	}

	public void setListener(SoundSelectedListener l)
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

		View root=null;
		try
		{
			root = inflater.inflate(R.layout.dialog_selectnotifbip, null);
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				root = inflater.inflate(R.layout.dialog_selectnotifbip, null);
			}
			catch (OutOfMemoryError ee)
			{
				root = inflater.inflate(R.layout.dialog_selectnotifbip, null);
			}
		}
				
		context = MyApp.appContext;		
		
		layoutManager = new LinearLayoutManager(context);		
		getResources();

		ImageView add = (ImageView)root.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Sends "openMp3File" to PhoneActivity; this list changes only when an "updateall"
				// broadcast arrives.
				AppUtils.sendMessage("PhoneActivity","openMp3File");
			}
		});

		searchView = (SearchView) root.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setBackgroundColor( Color.parseColor("#ffffffff") );			
		
		EditText tv = (EditText) searchView.findViewById(R.id.search_src_text);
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
		// The list is 80% of the screen height by 85% of its width; for example, 1920x1080 gives
		// 1536 by 918.
		recyclerView.getLayoutParams().height = (int)(height*0.8);
		recyclerView.getLayoutParams().width = (int)(width*0.85);
		
		loadSounds();
		setupAdapter();				
		
		// Paired with the unregister in onDestroyView, which uses the same application context.
		LocalBroadcastManager.getInstance(context)
				.registerReceiver(messageReceiver, new IntentFilter("SelectNotifRingDialog"));
		
		return  root;		
	}		
	
	@Override
	public void onDestroyView()
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
		super.onDestroyView();
	}

	private void loadSounds()
	{
		sounds = AppUtils.listFiles(context, R.string.usersoundspath);
		for (String filename : sounds)
		{
			filename = "usersounds/"+filename;
		}
		// User sounds are sorted on their own, so they always come before asset sounds whatever
		// their names.
		Collections.sort(sounds, new Comparator()
		{
			public int compare(Object arg0, Object arg1) {
				return compareStrings((String) arg0, (String) arg1);
			}
			int compareStrings(String left, String right) {
				return left.compareToIgnoreCase(right);
			}
		});

		ArrayList<String> assetSounds = AppUtils.listAssetFiles(context,"notifsounds");
		Collections.sort(assetSounds, new Comparator()
		{
			public int compare(Object arg0, Object arg1) {
				return compareStrings((String) arg0, (String) arg1);
			}
			int compareStrings(String left, String right) {
				return left.compareToIgnoreCase(right);
			}
		});
		// Asset names get the folder prefix, so "chime.mp3" becomes "notifsounds/chime.mp3", and
		// the listener receives it in that form.
		for (String filename : assetSounds)
		{
			filename = "notifsounds/"+filename;
			sounds.add(filename);
		}
		
		filterSounds();
	}

	public void filterSounds()
	{
		
    	AppUtils.log(logTag, "searchString", searchText);
		
		// Matching ignores case and includes the prefix, so the query "notif" keeps every asset
		// sound.
		if (!searchText.equals(""))
		{
			for (int i=sounds.size()-1;i>=0;i--)
			{
				String o = sounds.get(i);
				
				
				if (!o.toUpperCase().contains(searchText.toUpperCase()))
				{
					sounds.remove(i);
				}
			}
		}
	}
	
	private void setupAdapter() 
	{
        adapter = new NotifSoundsAdapter(context, sounds, R.layout.row_list_sounds, this);                    
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator()); 
    }	
		
	
	/**
	 * Passes the entry string exactly as stored in sounds, with the prefix for assets, and then
	 * closes the dialog.
	 */
	public void selectSound(int position)
	{		
		AppUtils.logInt(logTag, "click index", position);
		
		if (listener!=null)
            listener.onSoundSelected( sounds.get(position) );
		dismiss();
	}

	
    private void refreshList()
	{
		loadSounds();
		adapter = new NotifSoundsAdapter(context, sounds, R.layout.row_list_sounds, this);
        recyclerView.setAdapter(adapter);
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) 
	{
		return false;
	}
	@Override
	public boolean onQueryTextChange(String newText) 
	{
		// Each change re-reads both folders before filtering, so shortening the query brings
		// entries back.
		searchText = newText;
		refreshList();
		return true;
		
	}

	public interface SoundSelectedListener
	{
        public void onSoundSelected(String filename);
    }
}
