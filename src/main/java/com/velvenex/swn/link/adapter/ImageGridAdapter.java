/*
 * Shows grid images from three sources chosen per entry: a colored background PNG on external
 * storage, an app asset bitmap, or a bitmap decoded from the entry string itself. For the
 * "backgrounds/" section, the current background color from preferences becomes part of the file
 * name and Glide loads the file. Other sections load assets directly through AppUtils. The choice
 * is made on every bind, so one grid can mix sources.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

public class ImageGridAdapter extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    ArrayList<String> items = new ArrayList<String>();
    String folderPath;

    public ImageGridAdapter(Context context, int layoutResourceId, ArrayList<String> menuItems, String sectionName)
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
    	ImageHolder holder = null;

        String iconName = items.get(position);
        
        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
           
            holder = new ImageHolder();
            
            holder.image = (ImageView)row.findViewById(R.id.image); 
    		   
         	row.setTag(holder);
        } 
        else {
            holder = (ImageHolder)row.getTag();
        }
        
        // long entries hold encoded image data instead of a file name
        if(iconName.length() < 50) {

            // Exact match, trailing slash included; "backgrounds" without it takes the asset
            // branch.
            if(folderPath.equals("backgrounds/")) {
                // Falls back to "#f44336" when the preference is missing, and the "#" is stripped
                // before joining, so entry "2" gives materialbackgroundspath +
                // "backgroundcolored2f44336.png".
                String bgdcolor = AppUtils.readPreference(context, "currentbgdcolor", "#f44336");
                String materialFolder = context.getString(R.string.materialbackgroundspath);
                String filePath = materialFolder + "backgroundcolored" + iconName + bgdcolor.replace("#", "") + ".png";

                String visualpath = "file://" + Environment.getExternalStorageDirectory() + filePath;
                Glide.with(context)
                        .load(visualpath)
                        .into(holder.image);
            }
            else {
                Bitmap visual = null;

                // Any name containing "number" is read from the "numbers/" asset folder whatever
                // the section is; other names are joined directly to folderPath.
                if (iconName.contains("number")) {
                    visual = AppUtils.loadAssetBitmap(context, "numbers/" + iconName);
                } else {
                    visual = AppUtils.loadAssetBitmap(context, folderPath + iconName);
                }

                // Asset bitmaps are set within the getView call, not through Glide.
                holder.image.setImageBitmap(visual);
            }
        }
        else {
            holder.image.setImageBitmap(AppUtils.decodeBitmapString(iconName));
        }

        return row;
    }
     
    static class ImageHolder
    {
    	ImageView image; 
    }
}
