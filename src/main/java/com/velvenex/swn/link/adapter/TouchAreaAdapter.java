/*
 * Builds rows for picking a touch area, where each entry is a number that sets how its row is
 * drawn. Values below 5 give a row of three zone images rotated 90 degrees per step, and values of
 * 5 or more give two opposite swipe images. Bitmaps for round or square remotes and the stored
 * selection string are loaded once in the constructor. A zone is drawn tinted light gray when its
 * "::type::row:zone::type::" key appears in that string. Taps do not change state here: they send
 * a "select" activity message to SelectDefTouchAreaType with a "row:zone" value, and three-zone
 * taps skip the message when the zone is already stored.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class TouchAreaAdapter extends ArrayAdapter<String>
{
    private String className = getClass().getSimpleName();

    Context context;
    int layoutResId;

    List<String> items = new ArrayList<String>();
    
    private String tag = "";

    /**
     * Only the round-remote branch sets swipeBitmap; it is drawn only into the mask views, which
     * getView sets up only for round remotes.
     */
    Bitmap touchPos1Bitmap, touchPos3Bitmap, touchPos4Bitmap, swipeBitmap, touchPos2Bitmap;

    /**
     * rawSelections holds the stored selection string; currentSelection is scratch space reused by
     * each key check in getView.
     */
    String rawSelections, currentSelection;
    /**
     * A shared field rewritten on every bind and read only within that bind.
     */
    int currentValue;

    public TouchAreaAdapter(Context context, int layoutResourceId, List<String> menuItems)
    {
        super(context, layoutResourceId, menuItems);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = menuItems;
         
		tag = "CustomListViewAdapterSelectAreaPosition";
                
		AppUtils.logBooleanValue(context, tag, "H.isRemoteRound(context)", AppUtils.isRemoteRound(context));
		
		// getView makes the same round check again to decide whether to show the masks, so both
		// places must agree.
		if(AppUtils.isRemoteRound(context)) //remote is round
		{
			touchPos1Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos1R");
			touchPos3Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos3R");
			touchPos4Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos4R"); 
            swipeBitmap = AppUtils.getDrawableBitmap(context,"swipearearound");
		}
		else //remote is square
		{
			touchPos1Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos1"); 
			touchPos3Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos3");
			touchPos4Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos4"); 
		}  
		 
		touchPos2Bitmap = AppUtils.getDrawableBitmap(context,"settouchpos2"); 
		
		// Read only once, so a selection made while the list is shown changes neither the tinting
		// nor the selectTouchArea check until a new adapter is built.
		rawSelections = AppUtils.readStoredValue(context, "IconsData-2;0","");  
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	 
        final View v = convertView;
      
        final TouchHolder holder;
         
        // v keeps the incoming view; convertView is reassigned to the new row, so both branches
        // end up returning convertView.
        if (v == null) 
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new TouchHolder();

            holder.image1 = (ImageView) convertView.findViewById(R.id.i1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.i2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.i3);
            holder.cardView = (CardView)convertView.findViewById(R.id.c4);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.rlocation);

            // The masks exist only for round remotes; on square remotes the masque fields stay
            // null.
            if(AppUtils.isRemoteRound(context)) //remote is round
            {
                holder.masque1 = (ImageView) convertView.findViewById(R.id.masque1);
                holder.masque1.setVisibility(View.VISIBLE);

                holder.masque2 = (ImageView) convertView.findViewById(R.id.masque2);
                holder.masque2.setVisibility(View.VISIBLE);

                holder.masque3 = (ImageView) convertView.findViewById(R.id.masque3);
                holder.masque3.setVisibility(View.VISIBLE);

                holder.masque1.setImageBitmap(swipeBitmap);
                holder.masque2.setImageBitmap(swipeBitmap);
                holder.masque3.setImageBitmap(swipeBitmap);
            }

            convertView.setTag(holder);
        } 
        else 
        {
            holder = (TouchHolder) convertView.getTag();
        }
         
        // Entries must be integer text; any other text makes parseInt throw NumberFormatException.
        currentValue = Integer.parseInt(items.get(position));

        if (currentValue < 5) {

            // Value 1 gives 0 degrees, 2 gives 90 and 4 gives 270; all three zones share that
            // angle.
            int rotationDegree = (currentValue - 1) * 90;

            // Keys use the 1-based row number, not the entry value: row 0, zone 1 checks
            // "::type::1:1::type::".
            currentSelection = "::type::" + String.valueOf(position + 1) + ":1::type::";
            if (rawSelections.contains(currentSelection))  //selected
            {
                holder.image1.setImageBitmap(AppUtils.tintBitmap(context, touchPos1Bitmap, Color.LTGRAY));
            } else {

                holder.image1.setImageBitmap(touchPos1Bitmap);
            }
            holder.image1.setRotation(rotationDegree);
            // Listeners are replaced on each bind so they capture this row's position, not that of
            // the item the recycled view showed before.
            holder.image1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String selection = String.valueOf(position + 1) + ":" + 1;
                    selectTouchArea(selection);
                }

            });

            currentSelection = "::type::" + String.valueOf(position + 1) + ":2::type::";
            if (rawSelections.contains(currentSelection)) {
                holder.image2.setImageBitmap(AppUtils.tintBitmap(context, touchPos2Bitmap, Color.LTGRAY));  //selected
            } else {
                holder.image2.setImageBitmap(touchPos2Bitmap);    //not selectetd
            }
            holder.image2.setRotation(rotationDegree);
            holder.image2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String selection = String.valueOf(position + 1) + ":" + 2;
                    selectTouchArea(selection);

                }

            });

            currentSelection = "::type::" + String.valueOf(position + 1) + ":3::type::";
            if (rawSelections.contains(currentSelection)) {
                holder.image3.setImageBitmap(AppUtils.tintBitmap(context, touchPos3Bitmap, Color.LTGRAY));
            } else {
                holder.image3.setImageBitmap(touchPos3Bitmap);
            }

            holder.image3.setRotation(rotationDegree);
            holder.image3.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String selection = String.valueOf(position + 1) + ":" + 3;
                    selectTouchArea(selection);
                }
            });
            // Both branches set the card visibility and weight sum, because a recycled row may
            // come from either layout: three images here, two in the swipe branch.
            holder.cardView.setVisibility(View.VISIBLE);
            holder.locationLayout.setWeightSum(3);
        }
        else { // show only two swipes

            // Value 5 gives 0 degrees, 6 gives 90 and 8 gives 270.
            int rotationDegree = (currentValue - 5) * 90;

            currentSelection = "::type::"+ String.valueOf(position + 1) +":1::type::";
            if(rawSelections.contains(currentSelection))
            {
                holder.image1.setImageBitmap(AppUtils.tintBitmap(context, touchPos4Bitmap, Color.LTGRAY));  //selected
            }
            else {
                holder.image1.setImageBitmap(touchPos4Bitmap);    //not selectetd
            }
            holder.image1.setRotation(rotationDegree);
            holder.image1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    String selection = String.valueOf(position + 1) +":"+ 1;
                    // Unlike the zone taps, this message goes out even when the swipe is already
                    // stored.
                    AppUtils.sendActivityMessage(context, "SelectDefTouchAreaType","Message", "select", "type", selection);
                }

            });

            // The second swipe points the opposite way: value 6 draws the first at 90 degrees and
            // the second at 270.
            rotationDegree+=180;
            // The second swipe is keyed under position+3, so row 0 checks "::type::3:1::type::"
            // and row 1 checks "::type::4:1::type::".
            currentSelection = "::type::"+ String.valueOf(position+3) +":1::type::";
            if(rawSelections.contains(currentSelection))
            {
                holder.image2.setImageBitmap(AppUtils.tintBitmap(context, touchPos4Bitmap, Color.LTGRAY));  //selected
            }
            else {
                holder.image2.setImageBitmap(touchPos4Bitmap);    //not selectetd
            }
            holder.image2.setRotation(rotationDegree);
            holder.image2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Sent as zone 1 like the other swipes; the check above uses the same marker.
                    String selection = String.valueOf(position+3) +":"+ 1;
                    AppUtils.sendActivityMessage(context, "SelectDefTouchAreaType","Message", "select","type", selection);
                }

            });

            // With the card hidden, the two swipe images split the row under a weight sum of 2.
            holder.cardView.setVisibility(View.GONE);
            holder.locationLayout.setWeightSum(2);
        }

		return convertView;
    }
  
    /**
     * Builds the same key format getView checks, so "2:3" looks for "::type::2:3::type::"; the
     * message is sent only when that key is absent, so tapping an already-stored zone does
     * nothing.
     */
    private void selectTouchArea(String selection) {
        String selectionKey = "::type::" + selection + "::type::";
        if (!rawSelections.contains(selectionKey)) {
            AppUtils.sendActivityMessage(context, "SelectDefTouchAreaType", "Message", "select", "type", selection);
        }
    }
    
    /**
     * Kept in each row's tag; the masque fields are filled only for round remotes.
     */
    static class TouchHolder
    {
        ImageView image1, image2, image3, masque1, masque2, masque3;
        CardView cardView;
        LinearLayout locationLayout;
    }
}
