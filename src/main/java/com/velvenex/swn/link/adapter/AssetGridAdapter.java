/*
 * Supplies grid cells that each show one image from the app's asset folder, picked by position
 * from a list of file names. getView reuses a recycled cell when one is passed in, keeping its
 * ImageView in an AssetHolder stored as the view tag. It then hands the asset path to Glide, which
 * loads the image into that ImageView.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class AssetGridAdapter extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    ArrayList<String> items = new ArrayList<String>();
    String folderPath;

    /**
     * The same list is given to ArrayAdapter, so the item count and the items read in getView come
     * from one list; sectionName becomes the folder prefix of every path.
     */
    public AssetGridAdapter(Context context, int layoutResourceId, ArrayList<String> menuItems, String sectionName)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
        this.folderPath = sectionName;
  }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	Resources res = context.getResources();
  
    	View row = convertView;
    	AssetHolder holder = null;

        String iconName = items.get(position);
        
        // A cell is inflated only when no recycled view is offered, and the holder caches the
        // R.id.image lookup so later binds skip findViewById. The cast requires context to be an
        // Activity.
        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
           
            holder = new AssetHolder();
            
            holder.image = (ImageView)row.findViewById(R.id.image); 
    		   
         	row.setTag(holder);
        } 
        else {
            holder = (AssetHolder)row.getTag();
        }
        
        String filePath = "file:///android_asset/"+ folderPath+iconName;
        Glide.with(context)
		.load(filePath)  	
		.into(holder.image);  
         
        return row;
    }
     
    /**
     * Kept in the row's tag so a recycled row brings back its ImageView without another lookup.
     */
    static class AssetHolder
    {
    	ImageView image; 
    }
}
