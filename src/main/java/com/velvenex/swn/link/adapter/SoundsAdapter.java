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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.dialog.SelectAppDialog;
import com.velvenex.swn.link.model.AppItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

/**
 * Adapter for the app list in SelectAppDialog; rows show only the app icon and name.
 */
public class SoundsAdapter extends RecyclerView.Adapter<SoundsAdapter.SoundViewHolder>{
	
	private String logTag = "";
	// Items shown in the list
	private List<AppItem> items;
	// Context shared by all instances
	static Context context;
	private int layoutId;
	static Bitmap speakerIcon;
	
	SelectAppDialog itemListener;
	
	String enabledPackages;
	
	String watchFaceName;

	public SoundsAdapter (Context context, List<AppItem> items, int layoutId, SelectAppDialog itemListener) {
		this.items = items;
		this.layoutId = layoutId;
		SoundsAdapter.context = context;
		this.itemListener = itemListener;
		speakerIcon = AppUtils.getColoredIcon(context, "speaker", Color.BLACK);
		enabledPackages = AppUtils.getEnabledPackages();
		
		// watchFaceName is never assigned here, so this always logs null.
		AppUtils.logWithContext(context, logTag,"onwatchfaces", watchFaceName);
	}

	@Override
	public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
	    LayoutInflater inflater = LayoutInflater.from(context);

	    // Inflate the customlayout view using the context and layout ID
	    View view = inflater.inflate(this.layoutId, parent, false);
	    // Return a new holder instance
	    final SoundViewHolder viewHolder = new SoundViewHolder(view);
	    
	    // Setup the click listener
	    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            AppUtils.log(logTag, "onClick position", position);
	            itemListener.selectApp(position);
	        }
	    });
	    
	    return viewHolder;
	}
	
	// Provide a direct reference to each of the views within a data item
	public static class SoundViewHolder extends RecyclerView.ViewHolder {
	    TextView appNameText;
	    TextView soundNameText;
	    ImageView iconView;

	    // We also create a constructor that accepts the entire item row
	    // and does the view lookups to find each subview
	    public SoundViewHolder(View itemView) {
	      super(itemView);
	      rootView = itemView;

	      appNameText = (TextView) itemView.findViewById(R.id.appname);
	      soundNameText = (TextView) itemView.findViewById(R.id.soundname);
	      iconView = (ImageView) itemView.findViewById(R.id.icone);
	    }
	    
	    View rootView;
	  }
	
	@Override
	public void onBindViewHolder(SoundViewHolder viewHolder, int position) {
		// Get the data model based on position
		AppItem app = items.get(position);
		
		String filePath = "file://" + Environment.getExternalStorageDirectory() + app.getIconPath(context);
		AppUtils.logWithContext(context, logTag, "filePath", filePath);

		Glide.with(context)
		.load(filePath)
		.into(viewHolder.iconView);
		
		// Set item views based on your views and data model
	    TextView textView1 = viewHolder.appNameText;
	    textView1.setText(app.getAppName());
	    
	    TextView textView2 = viewHolder.soundNameText;
	    // The sound name field is always emptied for this list.
	    textView2.setText("");
	}

	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		return items.size();
	}
	
}
