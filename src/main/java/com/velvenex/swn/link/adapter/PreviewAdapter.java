/*
 * Shows preview images for saved web pages or widget groups, depending on the file type given to
 * the constructor. Each entry is a name turned into a file URI on external storage: a ".jpg" under
 * the web pages path for "webpage", or a ".png" under the widget groups path for "widgetgroup".
 * Glide loads the file with a string signature taken once from AppUtils.getPreviewSignature, so
 * images cached under another signature are not reused.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;
    
    String options;
    String type;
    List<String> items = new ArrayList<String>();
 
    public PreviewAdapter(Context context, int layoutResourceId, List<String> menuItems, String filetype)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
        this.type = filetype;
        // Read only here, so a changed signature takes effect only in an adapter built after the
        // change.
        options = AppUtils.getPreviewSignature();

    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Resources res = context.getResources();
  
        View row = convertView;
        PreviewHolder holder = null;

        if (row == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
           
            holder = new PreviewHolder();
            
            holder.image = (ImageView)row.findViewById(R.id.image); 
            row.setTag(holder);
        } 
        else 
        {
            holder = (PreviewHolder)row.getTag();
        }
         
        tag="CustomGridViewAdapterFaces"; 
  
        String preview = "";
        final String itemName = items.get(position);
        if(type.equals("widgetgroup") || type.equals("webpage"))
        {

        }

        if(type.equals("webpage"))
        {
            // The resources are joined with no separator: name "home" gives storage root +
            // webpagespath + the webpage string + "home.jpg".
            preview = "file://" + Environment.getExternalStorageDirectory() + context.getString(R.string.webpagespath)+ context.getString(R.string.webpage) + itemName + ".jpg";

        }
        else if(type.equals("widgetgroup"))
        {
            // Follows the same pattern with the widget group strings and a ".png" extension.
            preview = "file://" + Environment.getExternalStorageDirectory() + context.getString(R.string.widgetgroupspath)+ context.getString(R.string.widgetgroup) + itemName + ".png";
        }
		// The signature is part of Glide's cache key, so once the signature value changes the file
		// is loaded again instead of served from cache.
		Glide.with(context)
		.load(preview)
		.signature(new StringSignature(options))
		.into(holder.image); 

        return row;
    }
     
    static class PreviewHolder
    {
    	ImageView image;
    }
}
