/*
 * Shows a grid of watch-face previews loaded by Glide from external storage, with optional
 * tap-to-toggle selection. Each list entry is turned into a file path by its form: a "missing"
 * prefix, a ";"-separated entry naming a swsface or watchmakerface, a jpg name, or else a Facer
 * folder. Selection state lives in the public selections array, one flag per item, which callers
 * can read; a tap flips a flag and dims the cell to alpha 0.7. The click listener is bound once
 * per inflated cell and reads the position from the cell's FaceHolder, which getView updates on
 * every bind.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class FaceGridAdapter extends ArrayAdapter<String>
{
    private String tag = "CustomGridViewAdapterFaces";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    ArrayList<String> items = new ArrayList<String>();
    /**
     * Indexed by list position and sized once in the constructor, so it covers exactly the items
     * present at that time.
     */
    public boolean[] selections;
    private int selectedCount;

    Boolean showSelection;
    /**
     * Pixel width and height forced on each cell's image when the cell is inflated.
     */
    int iconSize;

    
    public FaceGridAdapter(Context context, int layoutResourceId, ArrayList<String> menuItems, Boolean showSelection, int iconSize)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
        this.showSelection = showSelection;
        this.iconSize = iconSize;
        
        selections = new boolean[items.size()];
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Resources res = context.getResources();
  
        View row = convertView;
        FaceHolder holder = null;

        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
           
            holder = new FaceHolder();
            holder.image = (ImageView)row.findViewById(R.id.image); 
            
            // Applied only on inflation; recycled cells keep the size because iconSize never
            // changes.
            holder.image.getLayoutParams().width = iconSize; 
            holder.image.getLayoutParams().height = iconSize;
            
    
            holder.selectedMark = (ImageView)row.findViewById(R.id.selected);  
            // The red mark bitmap is set once per cell; each bind only toggles its visibility.
            holder.selectedMark.setImageBitmap(AppUtils.getColoredIcon(context, "exclamationmark",Color.RED)); 
            
            if(showSelection)
            {
                // The listener is attached only when the row is first inflated and reads the
                // position the row is currently bound to from its holder.
                final FaceHolder faceHolder = holder;
                holder.image.setOnClickListener(new View.OnClickListener() 
                {
                    public void onClick(View v) 
                    {
                        int position = faceHolder.position;
                    	 
                        AppUtils.logIntValue(tag, "position", position);
                        
                        // A false flag becomes true and dims the image to 0.7; a true flag becomes
                        // false and restores full opacity. selectedCount goes down on select and
                        // up on deselect.
                        if(selections[position] != true) 
	                    { 
                    		ImageView image = (ImageView) v;
                        	image.setAlpha(.7f); 
	                        selections[position] = true;  
	                    	selectedCount--;   
	                    }	                        
	                    else
                        {
	                    	ImageView image = (ImageView) v;
                        	image.setAlpha(1f); 
	                        selections[position] = false;
	                        selectedCount++;
	                    }	
                    }
                });
            }
            row.setTag(holder);
        }
        else 
        { 
            holder = (FaceHolder)row.getTag();	
        }
         
        // Must be set before any tap on this cell, because the listener reads this field to know
        // which item the cell now shows.
        holder.position = position;
        // A recycled cell still carries the alpha of its previous item, so it is reset here from
        // the flag.
        holder.image.setAlpha(selections[position] ? .7f : 1f);

        String filePath = "";
 
        String item = items.get(position);
        
        // entries prefixed with "missing" show the warning mark
        if(item.startsWith("missing"))
        {
        	// "missing" is seven characters long, so "missingface1" gives
        	// "/BeautifulWatches/preview/face1.jpg".
        	filePath = "/BeautifulWatches/preview/"+ item.substring(7) +".jpg";
          	holder.selectedMark.setVisibility(View.VISIBLE); 
        }
        else
        { 
	        holder.selectedMark.setVisibility(View.GONE); 
	        
	        if(item.contains("swsface"))
	        { 
	        	// The name sits in the field after the first ";", and only the text after
	        	// "swsface" is kept, so "a;xswsfacedial" gives "dial".
	        	String item2[] = item.split(";");  
	        	int wear = item2[1].indexOf("swsface"); 
	        	String watch = item2[1].substring(wear+7);
	        	filePath = "/BeautifulWatches/preview/"+ watch +".jpg";
	        }
	        else if(item.contains("watchmakerface"))
	        {
	        	String item2[] = item.split(";");  
	        	int wear = item2[1].indexOf("watchmakerface");  
	        	// Here the first three characters and everything from "watchmakerface" on are
	        	// dropped: "a;abcdialwatchmakerface" gives "dial". Both branches need a second ";"
	        	// field, or item2[1] throws ArrayIndexOutOfBoundsException.
	        	String watch = item2[1].substring(3,wear);
	         
	        	filePath = "/BeautifulWatches/preview/"+ watch +".jpg";
	        }    
	        else if (item.contains("jpg"))
            { 
                filePath = "/BeautifulWatches/preview/"+ item;
            }  
	        else
	        {
		        // Any other entry is taken as a folder name whose preview.png is shown.
		        filePath = "/Facer/" + item + "/preview.png";
	        }
        }
        
        // Every path above starts with "/" and is appended straight to the external storage root.
        String watchpreview = "file://" + Environment.getExternalStorageDirectory()+filePath;
 		 
		Glide.with(context)
		.load(watchpreview)  	
		.into(holder.image);  
        
        return row;
    }
     
    static class FaceHolder
    {
        ImageView image;
        ImageView selectedMark;
        int position;
    }
}
