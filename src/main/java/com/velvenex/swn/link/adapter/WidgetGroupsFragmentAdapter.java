package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class WidgetGroupsFragmentAdapter extends RecyclerView.Adapter<WidgetGroupsFragmentAdapter.WidgetGroupViewHolder>{
	
	private String logTag = "WidgetGroupsFragmentAdapter";
	// Item references shown in the list
	private List<String> items;
	// Context shared by all instances
	static Context context;
	private int layoutId;
	
	String type;
	static Bitmap editIcon;
	static Bitmap deleteIcon;
	String editAction;
	String defaultImage;
	
	/**
	 * Only "webpage" and "widgetgroup" set editAction; any other type leaves it null, and that
	 * null is sent on click.
	 */
	public WidgetGroupsFragmentAdapter (Context context, List<String> items, int layoutId, String type) {
		this.items = items;
		this.layoutId = layoutId;
		WidgetGroupsFragmentAdapter.context = context;
		this.type = type;
		
		if(type.equals("webpage")) {
			editAction = "editwebpage";
		} else if(type.equals("widgetgroup")) {
			editAction = "editwidgetgroup";
		}
		
		deleteIcon = AppUtils.getIcon(context,"delete");
		editIcon = AppUtils.getIcon(context, "edit");
		defaultImage = AppUtils.getDefaultImage();
	}

	@Override
	public WidgetGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
	    LayoutInflater inflater = LayoutInflater.from(context);

	    // Inflate the customlayout view using the context and layout ID
	    View view = inflater.inflate(layoutId, parent, false);
	    // Return a new holder instance
	    final WidgetGroupViewHolder viewHolder = new WidgetGroupViewHolder(view);
	    
	    // Setup the click listener
	    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Triggers click upwards to the adapter on click
	            int position = viewHolder.getAdapterPosition();
	            // The clicked entry is sent as the "ref" of the edit message, so the message tells
	            // which group or page to edit.
	            String item = items.get(position);
	            AppUtils.sendMessage(WidgetGroupsFragmentAdapter.context, "PhoneActivity", "Message", editAction, "ref", item);
	        }
	    });
	    
	    return viewHolder;
	}

	// Provide a direct reference to each of the views within a data item
	public static class WidgetGroupViewHolder extends RecyclerView.ViewHolder {
	    ImageView screenshotView;

	    // We also create a constructor that accepts the entire item row
	    // and does the view lookups to find each subview
	    public WidgetGroupViewHolder(View itemView) {
	      super(itemView);
	      
	      rootView = itemView;
	      
	      screenshotView = (ImageView) itemView.findViewById(R.id.screenshot);
	    }
	    
	    View rootView;
	  }
	
	@Override
	public void onBindViewHolder(WidgetGroupViewHolder viewHolder, int position) {
		// Get the data model based on position
		String item = items.get(position);
		String filePath;
		if(type.equals("webpage")) {
			// Web pages use .jpg screenshots and widget groups use .png; the entry becomes part of
			// the file name.
			filePath = "file://" + Environment.getExternalStorageDirectory() + context.getString(R.string.webpagespath) + context.getString(R.string.webpage) + 
						item + ".jpg";
		} else if(type.equals("widgetgroup")) {
			filePath = "file://" + Environment.getExternalStorageDirectory() + context.getString(R.string.widgetgroupspath) + context.getString(R.string.widgetgroup) + 
					item + ".png";
		} else {
			// An unknown type gets an empty path, so only the placeholder and the default image
			// can be shown.
			filePath = "";
		}
		
		AppUtils.logWithContext(context, logTag, "filePath", filePath);
		
		Glide.with(context)
		.load(filePath)
		.signature(new com.bumptech.glide.signature.StringSignature(defaultImage))
		.placeholder(R.drawable.spinner9)
		.into(viewHolder.screenshotView);
	}

	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		return items.size();
	}
	
}
