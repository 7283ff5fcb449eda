/*
 * Lists contacts by icon and name for a contact-picking dialog, without any notification rule
 * details. Tapping a row passes its adapter position to SelectContactDialog.selectContact. The
 * static context and speaker icon are shared with every instance.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.kongnannan.circularavatar.CircularImageView;

import com.velvenex.swn.link.dialog.SelectContactDialog;
import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleAppAdapter extends RecyclerView.Adapter<SimpleAppAdapter.SimpleViewHolder> {
    private String logTag = "";
    private List<ContactItem> items;
    private int layoutId;
    static Context context;
    static Bitmap speakerIcon;
    SelectContactDialog listener;
    /**
     * Filled from getEnabledAppNames when the adapter is built.
     */
    String enabledNames;
    String watchFace;

    public SimpleAppAdapter(Context context, List<ContactItem> items, int layoutId, SelectContactDialog listener) {
        this.items = items;
        this.layoutId = layoutId;
        // Holds the application context, since the field is static and outlives any single dialog.
        this.context = context.getApplicationContext();
        this.listener = listener;
        speakerIcon=AppUtils.getColoredIcon(context,"speaker", Color.BLACK);
        enabledNames=AppUtils.getEnabledAppNames();
        AppUtils.logEvent(context,logTag,"onwatchfaces",watchFace);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final SimpleViewHolder holder = new SimpleViewHolder(view);
        // The only listener is on the whole row; it is set once here, and the position is read
        // when the tap happens.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                // The raw adapter position goes to the dialog, which picks the contact at that
                // index.
                listener.selectContact(pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        ContactItem item = items.get(position);
        // The list holds the single contact icon for the circular view.
        ArrayList<Bitmap> images = new ArrayList<Bitmap>();
        // The icon view becomes INVISIBLE, keeping its space, for names without an icon.
        if (AppUtils.hasIcon(context, item.getName())) {
            images.add( AppUtils.getIcon(context, item.getName()));
            holder.appIcon.setImageBitmaps(images);
            holder.appIcon.setVisibility(View.VISIBLE);
        }
        else
            holder.appIcon.setVisibility(View.INVISIBLE);
        holder.appName.setText(item.getName());
        // Cleared on every bind so a reused row shows no leftover text in this field.
        holder.soundName.setText("");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The layout given as layoutId must contain the appname, soundname and icone ids, since
     * binding uses these views directly.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView appName;
        TextView soundName;
        CircularImageView appIcon;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            appName = (TextView) itemView.findViewById(R.id.appname);
            soundName = (TextView) itemView.findViewById(R.id.soundname);
            appIcon=(CircularImageView) itemView.findViewById(R.id.icone);
        }
    }

}
