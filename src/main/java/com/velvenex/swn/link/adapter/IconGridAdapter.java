/*
 * Builds the cells of a grid that shows one image per file name in its list. Each cell is inflated
 * once and reused through an IconViewHolder stored as the view's tag. The folder string, compared
 * exactly and including its trailing slash, chooses how a name becomes an image. Background names
 * starting with "userbgd" and every user picture resolve to file URIs under external storage,
 * other backgrounds to android_asset URIs, and all other folders to bitmaps decoded from assets.
 */
package com.velvenex.swn.link.adapter;

import android.app.Activity;
import android.content.Context;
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

/**
 * Grid of image thumbnails. The folder chooses the source: "backgrounds/" and "userpics/" are
 * loaded by URI through Glide, and any other folder is read from assets synchronously.
 */
public class IconGridAdapter extends ArrayAdapter<String> {
    private String logTag = "";
    private String simpleClassName = this.getClass().getSimpleName();
    int layoutId;
    /**
     * Replaced in the constructor by the same list handed to ArrayAdapter, so getView and the
     * superclass read one shared list.
     */
    ArrayList<String> items = new ArrayList<String>();
    Context context;
    String folder;

    public IconGridAdapter(Context context, int layoutResourceId, ArrayList<String> items, String folder) {
        super(context, layoutResourceId, items);
        this.layoutId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.folder=folder;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        context.getResources();
        final String item = items.get(position);
        logTag = "CustomGridViewAdapterIcons";
        View row;
        IconViewHolder holder;

        // A fresh row is inflated only when there is nothing to recycle. The inflater comes from
        // casting context to Activity, so the adapter must be built with an Activity context.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);
            holder = new IconViewHolder();
            holder.iconView = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);

        } else {
            row = convertView;
            holder = (IconViewHolder) row.getTag();
        }

        // The match is exact: "backgrounds" without the slash falls through to the asset-decoding
        // branch.
        if (folder.equals("backgrounds/")) {
            String imagePath;
            if (item.startsWith("userbgd")) {
                imagePath = context.getString(R.string.userbackgroundspath) + item;
                String uriPrefix = "file://";
                String root = Environment.getExternalStorageDirectory().toString();
                imagePath = uriPrefix + root + imagePath;
            } else {
                imagePath = "backgrounds/" + item;
                imagePath = "file:///android_asset/" + imagePath;
            }
            // Glide loads off the main thread and replaces any earlier request on this ImageView,
            // so a recycled cell ends with the new item's image.
            Glide.with(context).load(imagePath).into(holder.iconView);

        }
        else if (folder.equals("userpics/")) {
            String imagePath = context.getString(R.string.userphotospath) + item;
            String uriPrefix = "file://";
            String root = Environment.getExternalStorageDirectory().toString();
            imagePath = uriPrefix + root + imagePath;
            Glide.with(context).load(imagePath).into(holder.iconView);
        }

        else {
            Bitmap bmp;
            // Names containing "number" anywhere are read from numbers/ instead of the given
            // folder; with folder "x/", "number3.png" loads numbers/number3.png, while "a.png"
            // loads x/a.png.
            if (item.contains("number"))  bmp = AppUtils.loadAssetBitmap(context, "numbers/" + item);
            else bmp = AppUtils.loadAssetBitmap(context, folder + item);
            // Decoded on the UI thread for every getView, unlike the two Glide branches.
            holder.iconView.setImageBitmap(bmp);
        }
        return row;

    }

    static class IconViewHolder {
        ImageView iconView;
    }
}
