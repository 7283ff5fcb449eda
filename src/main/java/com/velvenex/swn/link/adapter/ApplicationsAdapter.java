/*
 * Fills a RecyclerView with one row per AppItem, showing the app icon and name. For packages found
 * in the enabled-packages string, it also shows the notification sound or speech icon, the sound
 * name, a read-aloud marker, a vibration pattern icon and an enable switch. Row clicks, long
 * clicks, taps on the sound name or sound icon, and switch toggles go to the ApplicationsFragment
 * by adapter position. The enabled-packages string is read in the constructor and again only in
 * refreshSettings, which then rebinds all rows. The context and icon bitmaps are static, so each
 * new adapter replaces them for every instance.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.ApplicationsFragment;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class ApplicationsAdapter extends RecyclerView.Adapter<ApplicationsAdapter.ApplicationViewHolder>{
	
	private String logTag = "ApplicationsAdapter";
	// Applications shown in the list
	private List<AppItem> apps;
	// Context shared by all instances
	static Context context;
	/**
	 * Layout resource inflated for every row; it must contain each id that ApplicationViewHolder
	 * looks up.
	 */
	private int itemLayoutId;
	/**
	 * Black-tinted bitmaps that each constructor call overwrites and that every adapter instance
	 * shares.
	 */
	static Bitmap speakerIcon;
	static Bitmap speakIcon;
	
	static Bitmap musicNoteIcon;
	
	ApplicationsFragment itemListener;
	
	/**
	 * onBindViewHolder tests membership with String.contains, which is a substring match on this
	 * cached string.
	 */
	String enabledPackages;
	
	String watchFaceName;

	public ApplicationsAdapter (Context context, List<AppItem> apps, int itemLayoutId, ApplicationsFragment itemListener) {
		this.apps = apps;
		this.itemLayoutId = itemLayoutId;
		// Keeping the application context rather than the one passed in stops the static field
		// from holding on to an activity; Glide and the icon path lookups in onBindViewHolder use
		// it.
		ApplicationsAdapter.context = context.getApplicationContext();
		this.itemListener = itemListener;
		speakerIcon = AppUtils.getColoredIcon(context, "speaker", Color.BLACK);
		speakIcon = AppUtils.getColoredIcon(context, "speak" ,Color.BLACK);
		musicNoteIcon = AppUtils.getColoredIcon(context, "musicnote" ,Color.BLACK);
		enabledPackages = AppUtils.getEnabledPackages();
		
		AppUtils.logWithContext(context, logTag,"onwatchfaces", watchFaceName);
	}

	@Override
	public ApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
	    LayoutInflater inflater = LayoutInflater.from(context);

	    View view = null;
	    
	    // The OutOfMemoryError is caught once and the inflate is repeated; an error on the second
	    // attempt propagates to the caller.
	    try {
	    	// Inflate the customlayout view using the context and layout ID
	    	view = inflater.inflate(this.itemLayoutId, parent, false);
	    } catch (OutOfMemoryError e) {
	    	// Retry once after running out of memory
	    	view = inflater.inflate(this.itemLayoutId, parent, false);
	    }
	    
	    // Return a new holder instance
	    final ApplicationViewHolder viewHolder = new ApplicationViewHolder(view);
	    
	    // Setup the click listener
	    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            // getAdapterPosition returns NO_POSITION for a holder that was removed or is
	            // waiting on a data change, so such clicks are dropped instead of reaching the
	            // fragment as -1.
	            if (position == RecyclerView.NO_POSITION) return;
	            AppUtils.log(logTag, "onClick position", position);
	            itemListener.onItemClick(position);
	        }
	    });
	    
	    // Setup the long click listener
	    viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
			public boolean onLongClick(final View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            if (position == RecyclerView.NO_POSITION) return false;
	            itemListener.onItemLongClick(position);
	            // Returning true consumes the long press, so the row's plain click listener does
	            // not also fire.
	            return true;
	        }
	    });
	    
	    // The sound name and sound icon forward to the same onItemClick as the row, so tapping
	    // them behaves like tapping the row itself.
	    viewHolder.soundNameText.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            if (position == RecyclerView.NO_POSITION) return;
	            AppUtils.log(logTag, "onClick position", position);
	            itemListener.onItemClick(position);
	        }
	    });
	    
	    viewHolder.soundIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            if (position == RecyclerView.NO_POSITION) return;
	            AppUtils.log(logTag, "onClick position", position);
	            itemListener.onItemClick(position);
	        }
	    });
	    
	    viewHolder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
	    	   @Override
	    	   public void onClick(View v) {
	    		   // By the time onClick runs, the switch has already toggled, so isChecked is the
	    		   // new state.
	    		   Switch enableds = (Switch)v;
	    		   int position = viewHolder.getAdapterPosition();
	    		   if (position == RecyclerView.NO_POSITION) return;
	    		   itemListener.onItemClickSwitch(position, enableds.isChecked());
	    	   }
	    	});
	    
	    return viewHolder;
	}

	// Provide a direct reference to each of the views within a data item
	public static class ApplicationViewHolder extends RecyclerView.ViewHolder {
	    TextView appNameText;
	    TextView soundNameText;
	    ImageView iconView;
	    ImageView vibrateIcon;
	    ImageView soundIcon;
	    Switch enabledSwitch;
	    ImageView speakOutIcon;
	    
	    LinearLayout infoLayout;

	    // We also create a constructor that accepts the entire item row
	    // and does the view lookups to find each subview
	    public ApplicationViewHolder(View itemView) {
	      super(itemView);
	      rootView = itemView;

	      infoLayout = (LinearLayout) itemView.findViewById(R.id.info);
	      appNameText = (TextView) itemView.findViewById(R.id.appname);
	      soundNameText = (TextView) itemView.findViewById(R.id.soundname);
	      iconView = (ImageView) itemView.findViewById(R.id.icone);
	      vibrateIcon = (ImageView) itemView.findViewById(R.id.vibrateicon);
	      
	      soundIcon = (ImageView) itemView.findViewById(R.id.soundicon);
	      enabledSwitch = (Switch) itemView.findViewById(R.id.enabled);
	      speakOutIcon = (ImageView) itemView.findViewById(R.id.speakout);
	    }
	    
	    View rootView;
	  }
	
	@Override
	public void onBindViewHolder(ApplicationViewHolder viewHolder, int position) {
		// Get the data model based on position
		AppItem app = apps.get(position);
		
		String filePath = "file://" + Environment.getExternalStorageDirectory() + app.getIconPath(context);
		AppUtils.logWithContext(context, logTag, "filePath", filePath);

		Glide.with(context)
		.load(filePath)
		.into(viewHolder.iconView);
		
		// Set item views based on your views and data model
	    TextView textView1 = viewHolder.appNameText;
	    textView1.setText(app.getAppName());
	    
	    TextView textView2 = viewHolder.soundNameText;
	    ImageView vibrateIcon = viewHolder.vibrateIcon;
	    ImageView soundIcon = viewHolder.soundIcon;
	    ImageView speakOutIcon = viewHolder.speakOutIcon;
	    // Recycled holders keep the previous row's text, so it is cleared here; only the enabled,
	    // non-silent branch sets it again.
	    textView2.setText("");
	    // There are three display states. If the package is not enabled, all optional views are
	    // hidden. If it is enabled but its NotifItem is missing or silent, the switch, info and
	    // speak-out views are hidden and the vibrate icon follows its own check. Otherwise, every
	    // view reflects the item's settings.
	    if(enabledPackages.contains(app.getPackageName())) {
		    	NotifItem itemNotif = AppUtils.getAppNotifItem(app.getPackageName());
		    	if(itemNotif != null && !itemNotif.isSilent()) {
		    			// Sound takes precedence over speech; with neither, the bitmap is cleared
		    			// so a recycled row's icon does not linger.
		    			if(itemNotif.hasSound()) {
		    				soundIcon.setImageBitmap(musicNoteIcon);
		    				
		    			} else if(itemNotif.hasSpeech()) {
		    				soundIcon.setImageBitmap(speakIcon);
		    				
		    			} else {
		    				soundIcon.setImageBitmap(null);
		    				
		    			}
		    			textView2.setText(itemNotif.getSoundName());
	    				AppUtils.setVisible(speakOutIcon, itemNotif.isReadNotif());
	    				
	    				AppUtils.setVisible(viewHolder.infoLayout, true);
	    				
	    				AppUtils.setVisible(viewHolder.enabledSwitch, true);
	    				Switch enabledSwitch = viewHolder.enabledSwitch;
	    				enabledSwitch.setChecked(itemNotif.isEnabled());
	    			
		    	} else {
		    		AppUtils.setVisible(viewHolder.enabledSwitch, false);
		    		AppUtils.setVisible(viewHolder.infoLayout, false);
		    		AppUtils.setVisible(speakOutIcon, false);
		    	}
		    	
		    	// This is checked apart from isSilent, so a silent item that has a pattern still
		    	// shows the vibrate icon. If getVPattern returns null, the view is shown with
		    	// whatever bitmap it already held.
		    	if(itemNotif != null && itemNotif.hasVPattern()) {
		    		AppUtils.logDetail(logTag, "itemNotif.vpatternref", itemNotif.vpatternRef);
		    		VibratePattern vPattern = itemNotif.getVPattern();
		    		if(vPattern != null)
		    			vibrateIcon.setImageBitmap(vPattern.createIcon());
		    		vibrateIcon.setVisibility(View.VISIBLE);
		    	} else {
		    		vibrateIcon.setVisibility(View.GONE);
		    	}
	    } else {
    		// Every optional view is set in each branch because holders move between packages when
    		// recycled.
    		AppUtils.setVisible(viewHolder.enabledSwitch, false);
    		AppUtils.setVisible(viewHolder.infoLayout, false);
    		AppUtils.setVisible(speakOutIcon, false);
    		vibrateIcon.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Call this after the enabled packages change. It rereads the string and rebinds every row,
	 * since notifyDataSetChanged gives no per-item difference.
	 */
	public void refreshSettings() {
		enabledPackages = AppUtils.getEnabledPackages();
		notifyDataSetChanged();
	}

	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		// The list reference is stored as given, so a caller that changes it must then notify the
		// adapter.
		return apps.size();
	}
	
}
