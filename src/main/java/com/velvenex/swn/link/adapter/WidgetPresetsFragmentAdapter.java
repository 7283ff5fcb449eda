package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class WidgetPresetsFragmentAdapter extends RecyclerView.Adapter<WidgetPresetsFragmentAdapter.WidgetPresetViewHolder>{
	
	private String logTag = "WidgetPresetsFragmentAdapter";
	// Preset entries shown in the list
	private List<String> items;
	// Context shared by all instances
	static Context context;
	private int layoutId;
	
	String type;
	String defaultImage;
	
	public WidgetPresetsFragmentAdapter (Context context, List<String> items, int layoutId, String type) {
		this.items = items;
		this.layoutId = layoutId;
		WidgetPresetsFragmentAdapter.context = context;
		this.type = type;
		
		defaultImage = AppUtils.getDefaultImage();
	}

	@Override
	public WidgetPresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
	    LayoutInflater inflater = LayoutInflater.from(context);

	    // Inflate the customlayout view using the context and layout ID
	    View view = inflater.inflate(layoutId, parent, false);
	    // Return a new holder instance
	    final WidgetPresetViewHolder viewHolder = new WidgetPresetViewHolder(view);
	    
	    // Setup the click listener
	    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            String item = items.get(position);
	            // Sends the whole entry string, both comma-separated fields, as the reference of
	            // the new widget group.
	            AppUtils.sendMessage(WidgetPresetsFragmentAdapter.context, "PhoneActivity", "Message", "newwidgetgroup", "ref", item);
	        }
	    });
	    
	    // The mask is chosen once when the holder is created, so a change to the mask setting only
	    // shows on new rows.
	    if(AppUtils.showRoundMask(WidgetPresetsFragmentAdapter.context)) {
		    viewHolder.maskView.setVisibility(View.VISIBLE);
		    if(AppUtils.useRoundMask360(WidgetPresetsFragmentAdapter.context)) {
		    	viewHolder.maskView.setImageBitmap(AppUtils.getIcon(WidgetPresetsFragmentAdapter.context, "masquerond360"));
		    } else {
		    	viewHolder.maskView.setImageBitmap(AppUtils.getIcon(WidgetPresetsFragmentAdapter.context, "masquerond"));
		    }
	    } else {
	    	viewHolder.maskView.setVisibility(View.GONE);
	    }
	    
	    return viewHolder;
	}
	
	// Provide a direct reference to each of the views within a data item
	public static class WidgetPresetViewHolder  extends RecyclerView.ViewHolder {
	    TextView titleText;
	    ImageView screenshotView;
	    ImageView maskView;

	    // We also create a constructor that accepts the entire item row
	    // and does the view lookups to find each subview
	    public WidgetPresetViewHolder(View itemView) {
	      super(itemView);
	      
	      rootView = itemView;
	      
	      titleText = (TextView) itemView.findViewById(R.id.titre);
	      screenshotView = (ImageView) itemView.findViewById(R.id.screenshot);
	      maskView = (ImageView) itemView.findViewById(R.id.masquerond);
	    }
	    
	    View rootView;
	  }
	
	@Override
	public void onBindViewHolder(WidgetPresetViewHolder viewHolder, int position) {
		// Get the data model based on position
		String item = items.get(position);
		// Each entry must hold at least two comma-separated fields, a file base name then the
		// title, or parts[1] throws.
		String[] parts = item.split(",");
		
	    TextView textView1 = viewHolder.titleText;
	    textView1.setText(parts[1]);
		
		String filePath;
		String smallScreenshot = "";
		// Square screens load the "_square" variant, for example "presets/clock_square.png" for
		// the entry "clock,Clock".
		if(!AppUtils.isRoundScreen()) {
			smallScreenshot = "_square";
		}
		String fileName = "presets/" + parts[0] + smallScreenshot + ".png";
		// Presets are read from the APK's assets, not from external storage.
		filePath = "file:///android_asset/" + fileName;
		
		Glide.with(context)
		.load(filePath)
		.into(viewHolder.screenshotView);
		}
	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		return items.size();
	}
	
}
