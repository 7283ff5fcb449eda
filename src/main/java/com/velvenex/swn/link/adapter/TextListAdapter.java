/*
 * Fills list rows with one line of text per entry. In "projects" mode the entry is shown as it is;
 * in any other mode it is split on ";" and its second field is shown when there is one. The mode
 * is fixed by the constructor, and each row keeps its TextView in a TextHolder tag.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvenex.swn.link.model.ThemeConfig;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends ArrayAdapter<String>
{
    private String tag = "";
    private String className = getClass().getSimpleName();
   
    Context context;
    int layoutResId;
    
    List<String> items = new ArrayList<String>();

    private ThemeConfig repository; 
    private String mode;
    
    public TextListAdapter(Context context, int layoutResourceId, List<String> data, String entityType) 
    {
        super(context, layoutResourceId, data); 
 
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = data; 
		// Compared with equals on every bind, so it must not be null.
		this.mode = entityType;
		tag="CustomListViewAdapterTaskerTasks"; 
        repository = AppUtils.loadThemeConfig(context); 
    }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) 
     {
		 View row = convertView;
		 
		 TextHolder holder = null;
		 
		 if (row == null) 
		 {
			 LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			 row = inflater.inflate(layoutResId, parent, false);
			 
    		 holder = new TextHolder();
    		 holder.info = (TextView) row.findViewById(R.id.info); 
    		  
    		 row.setTag(holder);
		 } 
		 else 
		 {
			 holder = (TextHolder)row.getTag();
		 }
		  
		 // This is an exact, case-sensitive match, so "Projects" falls through to the split
		 // branch.
		 if (mode.equals("projects"))
		 {
			 holder.info.setText(items.get(position));		
		 }
		 else
		 {
			 String name  = items.get(position);   	
			 // Entries without a ";" have no second field and are shown whole,
			 // e.g. "a;b" shows "b" and "a" shows "a".
			 String names[] = name.split(";"); 
			 holder.info.setText(names.length > 1 ? names[1] : name);
		 }
		 
		 return row;
     }

     
     /**
      * Kept in each row's tag so recycled rows skip the lookup of R.id.info.
      */
     static class TextHolder
     { 
 	    TextView info; 
     }
}
