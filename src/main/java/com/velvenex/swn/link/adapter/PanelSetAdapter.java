/*
 * Shows list rows that each preview one saved panel set with three screenshots. The list entry
 * names a folder under the panel-set save path on external storage. getView asks Glide to load
 * screenshot_0.png, screenshot_1.png and screenshot_2.png from that folder into the row's three
 * ImageViews. The holder, current item and position are kept in fields that each bind overwrites,
 * so they describe whichever row was bound last.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class PanelSetAdapter extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();
   
    Context context;
    int layoutResId;
    
    /**
     * Shared by all rows and replaced on each getView call, so it is only meaningful during that
     * call.
     */
    PanelHolder holder;
      
    String selectedItem;  
    
    /**
     * Shadows the getView parameter of the same name and is rewritten on each bind.
     */
    int position;
    
    List<String> items = new ArrayList<String>();

    private ThemeConfig repository; 
    
    public PanelSetAdapter(Context context, int layoutResourceId, List<String> data) 
    {
        super(context, layoutResourceId, data); 
 
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = data; 
		tag="CustomListViewAdapterTaskerTasks"; 
        repository = AppUtils.loadThemeConfig(context); 
    }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) 
     {
		 View row = convertView;
		 
		 holder = null;
		 
		 // The cast requires context to be an Activity; the three photo views are looked up once
		 // per inflated row.
		 if (row == null) 
		 {
			 LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			 row = inflater.inflate(layoutResId, parent, false);
			 
    		 holder = new PanelHolder();
    		 
    		 holder.photo1 = (ImageView) row.findViewById(R.id.photo1);
    		 holder.photo2 = (ImageView) row.findViewById(R.id.photo2);
    		 holder.photo3 = (ImageView) row.findViewById(R.id.photo3);
    		 
    		 row.setTag(holder);
		 } 
		 else 
		 {
			 holder = (PanelHolder)row.getTag();
		 }
		 
		 // The entry is used as a folder name: "set1" is looked up at panelsetsavespath +
		 // "set1/screenshot_0.png".
		 selectedItem = items.get(position);

		 this.position = position;
		 
		 String dirs = context.getString(R.string.panelsetsavespath);
		 String dirs0 = dirs  + selectedItem+"/"+"screenshot_0.png";
	     // The storage root is appended with no slash, so panelsetsavespath must begin with "/" to
	     // form a valid file URI.
	     String sampleFilePath =  "file://"+Environment.getExternalStorageDirectory()+dirs0;
		 AppUtils.logStringValue(context, tag, "filePath", sampleFilePath);

		 Glide.with(context)
		 .load(sampleFilePath)
		 .into(holder.photo1);
   	 
		 // The three paths differ only in the screenshot index, 0 to 2, and map in order onto
		 // photo1 to photo3.
		 String dirs1 = dirs  + selectedItem+"/"+"screenshot_1.png";
	     String sampleFilePath1 =  "file://"+Environment.getExternalStorageDirectory()+dirs1;

		 Glide.with(context)
		 .load(sampleFilePath1)
		 .into(holder.photo2);
    	 
		 String dirs2 = dirs  + selectedItem+"/"+"screenshot_2.png";
	     String sampleFilePath2 =  "file://"+Environment.getExternalStorageDirectory()+dirs2;
		 
		 Glide.with(context)
		 .load(sampleFilePath2)
		 .into(holder.photo3);
		 
		 return row;
     }

     
     static class PanelHolder
     { 
 	    ImageView photo1;
 	    ImageView photo2;
 	    ImageView photo3;
 	    
     }
}
