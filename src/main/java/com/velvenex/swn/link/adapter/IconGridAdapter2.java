/*
 * Fills grid cells with PNG images read from external storage, one per list entry. getView reuses
 * the cell's IconHolder and builds the file name from the material backgrounds path resource, the
 * fixed "backgroundcolored" part, the section name and the entry. It then sets the bitmap that
 * AppUtils.loadStorageBitmap returns, so the image is loaded on the thread running getView rather
 * than through Glide.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class IconGridAdapter2 extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    ArrayList<String> items = new ArrayList<String>();
    String folderPath;

    public IconGridAdapter2(Context context, int layoutResourceId, ArrayList<String> menuItems, String sectionName)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
        // Used as a middle part of the file name, not as a folder of its own.
        this.folderPath = sectionName;
  }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	Resources res = context.getResources();
  
    	View row = convertView;
    	IconHolder holder = null;

        String iconName = items.get(position);
        tag = "CustomGridViewAdapterIcons";
        
        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
           
            holder = new IconHolder();
            
            holder.image = (ImageView)row.findViewById(R.id.image);
            
            row.setTag(holder);

        } 
        else {
            holder = (IconHolder)row.getTag();
        }
         
        // The path comes from a string resource and is read again on every bind.
        String materialFolder = context.getString(R.string.materialbackgroundspath);
        
        // The parts are joined with no separators: section "red" and entry "3" give
        // materialbackgroundspath + "backgroundcolored" + "red3.png".
        String filePath = materialFolder+"backgroundcolored"+ folderPath +iconName+".png";
  
        // Called on every bind, recycled cells included, within the getView call.
        Bitmap sampleBitmap = AppUtils.loadStorageBitmap(context, filePath);
        holder.image.setImageBitmap(sampleBitmap);   
        
         
        return row;
    }
     
    /**
     * Kept in each cell's tag so recycled cells skip the lookup of R.id.image.
     */
    static class IconHolder
    {
    	ImageView image; 
    }
}
