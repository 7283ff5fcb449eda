/*
 * Shows a list of FilterItem filters, each row with an include/exclude marker, an icon and a label
 * picked by whether the item is an app, a contact or plain text. Row taps and delete taps become
 * adapter positions passed to the EditCustomFilterDialog through onFilterClick and removeFilter,
 * so the dialog makes every change to the list. The list is kept by reference, so the dialog's
 * edits show only after it calls the RecyclerView notify methods. The static context is
 * overwritten by each constructor call and shared by all instances.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kongnannan.circularavatar.CircularImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.dialog.EditCustomFilterDialog;
import com.velvenex.swn.link.model.FilterItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<com.velvenex.swn.link.adapter.ContactsAdapter.ContactViewHolder>  {

    private String logTag = "ContactsAdapter";

    private List<FilterItem> contacts;
    private int layoutId;

    EditCustomFilterDialog callback;

   /**
    * Static, so every instance uses the context stored by the most recently built adapter.
    */
   static Context context;
   static Bitmap speakerIcon;

    String selectedSound;
    String label;

    public ContactsAdapter(Context context, List<FilterItem> contacts,
                                  int layoutId, EditCustomFilterDialog callback) {
        this.contacts = contacts;
        this.layoutId = layoutId;
        // Storing the application context means this static field holds no reference to the dialog
        // or activity that built the adapter.
        this.context = context.getApplicationContext();
        this.callback = callback;

        speakerIcon =  AppUtils.getColoredIcon(context, "speaker", Color.BLACK);

        selectedSound = AppUtils.getSelectedSound();
        AppUtils.logStringWithContext(context, logTag, "onwatchfaces", label);
    }

    @Override
    public ContactsAdapter.ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final ContactsAdapter.ContactViewHolder holder = new ContactsAdapter.ContactViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not when the holder is made, because one
                // holder is rebound to many rows as it is recycled.
                int position = holder.getAdapterPosition();
                AppUtils.logInt(logTag, "onClick position", position);
                callback.onFilterClick(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                AppUtils.logInt(logTag, "onClick position", position);
                // Removal goes through the dialog, which owns the list; the adapter does not
                // change it.
                callback.removeFilter(position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.ContactViewHolder holder, int position) {
        FilterItem contact = contacts.get(position);

        // Included filters show the add icon and excluded ones the remove icon.
        if (contact.isIncluded()) {
            holder.includeButton.setImageResource(R.drawable.ic_add_black_48dp);
        } else {
            holder.includeButton.setImageResource(R.drawable.ic_remove_black_48dp);
        }

        if (contact.isApp()) {
            // App filters hold a package name as their value; the icon file that AppUtils reports
            // for that package is loaded by Glide from external storage into the square view, and
            // the label is the app name looked up from the package.
            String fileName = AppUtils.getAppIconPath(context, contact.getValue(), contact.getValue());
            String filePath = "file://" + Environment.getExternalStorageDirectory() + fileName;
            AppUtils.logStringWithContext(context, logTag, "filePath", filePath);
            Glide
                    .with(context)
                    .load(filePath)
                    .into(holder.secondaryIconView);
            // Each branch sets the visibility of both icon views, because a recycled holder would
            // otherwise keep the previous row's state.
            holder.secondaryIconView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);

            holder.appNameView.setText(AppUtils.getAppName(context, contact.getValue()));
        } else if (contact.isContact()) {
            ArrayList<Bitmap> images = new ArrayList<Bitmap>();
            // Contacts with a photo use the circular view; if the photo lookup returns null, both
            // icon views end up hidden.
            if (AppUtils.hasContactPhoto(this.context, contact.getValue())) {
                Bitmap icon = AppUtils.getContactPhoto(this.context, contact.getValue());
                if (icon != null) {
                    images.add(icon);
                    holder.iconView.setImageBitmaps(images);
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
                holder.secondaryIconView.setVisibility(View.INVISIBLE);
            } else {
                // Contacts without a photo show the generic avatar bitmap in the square view.
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.secondaryIconView.setVisibility(View.VISIBLE);
                holder.secondaryIconView.setImageBitmap(AppUtils.getBitmap("avatar"));
            }
            holder.appNameView.setText(contact.getValue());
        } else {
            // Any other filter is treated as text: the text bitmap in the square view and the raw
            // value as the label.
            holder.secondaryIconView.setVisibility(View.VISIBLE);
            holder.secondaryIconView.setImageBitmap(AppUtils.getBitmap("text"));
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.appNameView.setText(contact.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Static nested holder that finds the row's views once, so binding only sets their content.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView appNameView;
        TextView soundNameView;
        CircularImageView iconView;
        ImageView secondaryIconView;
        ImageView deleteButton;
        ImageView includeButton;


        public ContactViewHolder(View v) {
            super(v);
            itemView = v;

            appNameView = (TextView) v.findViewById(R.id.appname);
            soundNameView = (TextView) v.findViewById(R.id.soundname);
            iconView = (CircularImageView) v.findViewById(R.id.icone);
            secondaryIconView = (ImageView) v.findViewById(R.id.icone2);
            deleteButton = (ImageView) v.findViewById(R.id.delete);
            includeButton = (ImageView) v.findViewById(R.id.include);
        }
    }

}
