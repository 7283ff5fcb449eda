/*
 * Builds list rows for IconItem entries, each showing a bitmap, a text and, in one layout, a help
 * button. The layout id given to the constructor decides whether help buttons exist at all;
 * getView then binds the item at the position into a cached EditHolder. Tapping a help button does
 * not show help here: it sends an activity message carrying the row's position for
 * EditIconActivity.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenex.swn.link.model.IconItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class EditIconAdapter extends ArrayAdapter<IconItem>
{
    private String tag = "";
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    ArrayList<IconItem> items = new ArrayList<IconItem>();
    Boolean showHelp;

    public EditIconAdapter(Context context, int layoutResourceId, ArrayList<IconItem> menuItems)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
        // Help handling is on only for R.layout.row_list_editicon; with any other layout
        // holder.help is never looked up and stays null, and every help step below is skipped.
        showHelp = (layoutResId == R.layout.row_list_editicon);
    }
    
    @Override
    public View getView(final int position ,  View convertView, ViewGroup parent) 
    {
       	EditHolder holder = null;

         
           if (convertView == null) 
           { 
               LayoutInflater inflater = ((Activity)context).getLayoutInflater();
               convertView = inflater.inflate(layoutResId, parent, false); 
               holder = new EditHolder();
               holder.text = (TextView) convertView.findViewById(R.id.text);  
               holder.image = (ImageView)convertView.findViewById(R.id.image); 

               // The help icon bitmap is the same for every row, so it is set once when the row is
               // created, not on each bind.
               if(showHelp)
			   {
                   holder.help = (ImageView) convertView.findViewById(R.id.help);
                   holder.help.setImageBitmap(AppUtils.getDrawableBitmap(context, "information"));
               }

			   holder.selection =  (RelativeLayout) convertView.findViewById(R.id.selection);
			   
               convertView.setTag(holder);
		   } 
		   else 
		   {
			   holder = (EditHolder)convertView.getTag();
		   }  
           
           
            
           final IconItem iconitem = items.get(position);
           
           AppUtils.logStringValue(context, tag, "holder.image", "holder.image");  
           // The bitmap is looked up by the item's title, while the text shown beside it comes
           // from getIcon.
           holder.image.setImageBitmap(AppUtils.getDrawableBitmap(context, iconitem.getTitle()));
           holder.text.setText(iconitem.getIcon());
            

           // The listener is replaced on every bind so it captures the current position; keeping a
           // recycled row's old listener would report the item that row showed before.
           if(showHelp)
		   {
               String helptext = iconitem.getHelpText(context);
               // An empty help text hides the button with GONE, so rows without help leave no
               // space for it.
               if (!helptext.equals("")) {
                   holder.help.setVisibility(View.VISIBLE);
                   holder.help.setOnClickListener(new View.OnClickListener() {

                       @Override
                       public void onClick(View v) {

                           AppUtils.sendActivityMessage(context, "EditIconActivity", "Message", "showhelp", "Help", String.valueOf(position));

                       }
                   });
               } else
                   holder.help.setVisibility(View.GONE);
           }

		   AppUtils.logStringValue(context, tag, "holder.image2", "holder.image2"); 
           
           return convertView;  
    }
    
    /**
     * Cached in each row's tag; help is filled only when showHelp is true.
     */
    static class EditHolder
    {
        TextView text; 
        ImageView image, help;
		RelativeLayout selection;
    }
}
