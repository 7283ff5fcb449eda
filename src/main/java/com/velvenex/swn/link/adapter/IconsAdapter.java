package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class IconsAdapter extends RecyclerView.Adapter<com.velvenex.swn.link.adapter.IconsAdapter.IconViewHolder>  {
    private List<String> iconNames;
    private int layoutId;

    private String logTag = "";

    /**
     * The context this adapter was created with.
     */
    Context context;


    public IconsAdapter(Context context, List<String> iconNames, int layoutId) {
        this.iconNames = iconNames;
        this.layoutId = layoutId;
        this.context= context;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final IconViewHolder holder = new IconViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Clicks are ignored while the holder has no position (RecyclerView.NO_POSITION),
                // such as during a removal.
                if (position == RecyclerView.NO_POSITION) return;
                // Only the position is sent, so the receiver must index the same set list in the
                // same order to resolve it.
                AppUtils.sendMessage(context, "SelectIconActivity", "Message", "selectgroup", "position", String.valueOf(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        String iconSet = iconNames.get(position);
        // The set name is also a string resource name; getIdentifier returns 0 when no such
        // resource exists, and getText then throws, so every set needs a matching string.
        int stringId = context.getResources().getIdentifier(iconSet, "string",
                context.getPackageName());
        holder.labelView.setText(context.getText(stringId));

        // The folder is listed again on every bind without caching, and its listing order decides
        // which icons appear. The set must hold at least 18 files, because indexes 0 to 17 are
        // read with no size check.
        ArrayList<String> themeIcons = AppUtils.listAssetFiles(context, "newicons/" + iconSet);

        String filePath;
        // Each view takes the file at its slot's index: icon1 gets index 0, icon2 index 1, and so
        // on.
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(0);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon1);

        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(1);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon2);

        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(2);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon3);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(3);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon4);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(4);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon5);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(5);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon6);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(6);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon7);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(7);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon8);
        // Index 8 fills the ninth view, halfway through the eighteen slots.
        filePath = "file:///android_asset/newicons/" + iconSet + "/"+ themeIcons.get(8);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon9);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(9);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon10);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(10);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon11);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(11);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon12);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(12);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon13);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(13);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon14);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(14);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon15);
        filePath = "file:///android_asset/newicons/" + iconSet + "/"+ themeIcons.get(15);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon16);
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(16);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon17);
        // Last slot: icon18 takes index 17, the eighteenth file, and any further files are not
        // shown.
        filePath = "file:///android_asset/newicons/" + iconSet  + "/"+ themeIcons.get(17);
        Glide
                .with(context)
                .load(filePath)
                .into(holder.icon18);
    }

    @Override
    public int getItemCount() {
        return iconNames.size();
    }


    /**
     * Holds the label and eighteen image views found by ids i1 to i18; binding fills them by
     * index, so view iN shows file N-1.
     */
    public static class IconViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView labelView;
        ImageView icon1;
        ImageView icon2;
        ImageView icon3;
        ImageView icon4;
        ImageView icon5;
        ImageView icon6;
        ImageView icon7;
        ImageView icon8;
        ImageView icon9;
        ImageView icon10;
        ImageView icon11;
        ImageView icon12;
        ImageView icon13;
        ImageView icon14;
        ImageView icon15;
        ImageView icon16;
        ImageView icon17;
        ImageView icon18;


        public IconViewHolder(View v) {
            super(v);
            itemView = v;
            labelView = (TextView) v.findViewById(R.id.label);

            icon1 = (ImageView) v.findViewById(R.id.i1);
            icon2 = (ImageView) v.findViewById(R.id.i2);
            icon3 = (ImageView) v.findViewById(R.id.i3);
            icon4 = (ImageView) v.findViewById(R.id.i4);
            icon5 = (ImageView) v.findViewById(R.id.i5);
            icon6 = (ImageView) v.findViewById(R.id.i6);
            icon7 = (ImageView) v.findViewById(R.id.i7);
            icon8 = (ImageView) v.findViewById(R.id.i8);
            icon9 = (ImageView) v.findViewById(R.id.i9);
            icon10 = (ImageView) v.findViewById(R.id.i10);
            icon11 = (ImageView) v.findViewById(R.id.i11);
            icon12 = (ImageView) v.findViewById(R.id.i12);
            icon13 = (ImageView) v.findViewById(R.id.i13);
            icon14 = (ImageView) v.findViewById(R.id.i14);
            icon15 = (ImageView) v.findViewById(R.id.i15);
            icon16 = (ImageView) v.findViewById(R.id.i16);
            icon17 = (ImageView) v.findViewById(R.id.i17);
            icon18 = (ImageView) v.findViewById(R.id.i18);
        }
    }

}
