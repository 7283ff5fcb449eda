/*
 * Shows a grid of face and task thumbnails built from item strings and tracks which ones the user
 * ticked in a boolean array parallel to that list. The constructor seeds the array from the shared
 * MyApp.contextMenuItems, taps flip entries, and getChecked returns the same array to the caller.
 * onBindViewHolder turns each string into a preview image path under external storage and loads it
 * with Glide. Items starting with "missing" cannot be ticked; they show a warning marker and
 * tapping them shows a message instead. The static thumbSize must be set by a constructor before
 * any holder is built.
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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class FaceTasksGridAdapter extends RecyclerView.Adapter<com.velvenex.swn.link.adapter.FaceTasksGridAdapter.FaceTaskViewHolder>  {
    private List<String> items;
    private int layoutId;

    private String logTag = "FaceTasksGridAdapter";

    /**
     * Parallel to items and sized once in the constructor, so items must keep its length while
     * this adapter uses it.
     */
    public boolean checked[];
    private int selectedCount;

    /**
     * Static because the static holder class reads it to size each cell; each new adapter
     * overwrites it for all instances.
     */
    static int thumbSize;
    static Bitmap checkedIcon;
    static Bitmap warningIcon;
    static  Context context;

    Boolean isMissing = false;

    List<WidgetIcon> data = new ArrayList<WidgetIcon>();

    public FaceTasksGridAdapter(Context context, List<String> items, int layoutId, int thumbSize) {
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
        this.thumbSize = thumbSize;

        checked = new boolean[items.size()];
        checkedIcon =  AppUtils.getColoredIcon(context, "pchecked", Color.WHITE);
        warningIcon =  AppUtils.getColoredIcon(context, "exclamationmark", Color.RED);

        loadCheckedFromData();
    }

    @Override
    public FaceTasksGridAdapter.FaceTaskViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final FaceTasksGridAdapter.FaceTaskViewHolder holder = new FaceTasksGridAdapter.FaceTaskViewHolder(view);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                AppUtils.logInt(logTag, "position", position);
                String item = items.get(position);
                AppUtils.logString(logTag, "item", item);

                // Items prefixed with "missing" are tasks not imported in Tasker
                if (item.startsWith("missing")) {
                    // substring(7) drops the seven-character "missing" prefix, so "missingFoo"
                    // becomes "Foo" before formatting.
                    String message = AppUtils.formatTaskName(item.substring(7)) + context.getString(R.string.tasknotimportedinttasker);
                    AppUtils.showMessage(context, message);
                } else if (!checked[position]) {
                    holder.selectedView.setImageBitmap(checkedIcon);
                    checked[position] = true;
                    selectedCount--;
                } else {
                    holder.selectedView.setImageBitmap(null);
                    checked[position] = false;
                    selectedCount++;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FaceTasksGridAdapter.FaceTaskViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        String name = items.get(position);
        // isMissing is a field, so it is reset on every bind to keep an earlier row's value from
        // carrying over.
        isMissing = false;

        String fullUrl;

        // Paths are chosen in this order: "missing" prefix, "swsface", "watchmakerface", a name
        // containing "jpg", then a Facer folder preview.
        if (name.startsWith("missing")) {
            isMissing = true;
            String shortname = name.substring(7);
            fullUrl= "/BeautifulWatches/preview/" + shortname + ".jpg";
        } else {
            if (name.contains("swsface")) {
                String parts[] = name.split(";");
                // The second ';'-separated part holds the id: for "t;abcswsfaceFoo", pos is 3 and
                // substring(10) gives "Foo", so the path ends "/preview/Foo.jpg". Such names must
                // contain a ';'.
                int pos = parts[1].indexOf("swsface");
                fullUrl= "/BeautifulWatches/preview/" + parts[1].substring(pos+7) + ".jpg";
            }  else {
                if (name.contains("watchmakerface")) {

                    String parts[] = name.split(";");
                    int pos = parts[1].indexOf("watchmakerface");
                    // Here the id sits between the first three characters and the marker:
                    // "abcFoowatchmakerface" gives pos 6 and substring(3,6) is "Foo".
                    fullUrl = "/BeautifulWatches/preview/" + parts[1].substring(3,pos) + ".jpg";
                } else {
                    if (name.contains("jpg")) {
                        fullUrl = "/BeautifulWatches/preview/" + name;
                    } else {
                        // Anything else is a Facer folder name whose image is preview.png inside
                        // it.
                        fullUrl = "/Facer/" + name + "/preview.png";
                    }
                }
            }
        }

        String filePath = "file://" + Environment.getExternalStorageDirectory() + fullUrl;
        Glide
                .with(context)
                .load(filePath)
                .into(holder.imageView);

        // Missing items always show the warning icon; others show the check icon only when their
        // array entry is true.
        if (isMissing) {
            holder.selectedView.setImageBitmap(warningIcon);
        } else {
            holder.selectedView.setImageBitmap(checkedIcon);
            if (checked[position]) {
                holder.selectedView.setImageBitmap(checkedIcon);
            } else
                holder.selectedView.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean[] getChecked()
    {
        return checked;
    }

    /**
     * Walks the shared list from last to first and ticks each item equal to a stored task
     * identity. Identities absent from items are skipped, and with duplicate item strings indexOf
     * ticks only the first.
     */
    private void loadCheckedFromData() {
        data = MyApp.contextMenuItems;
        for (int i = data.size()-1; i >= 0; i--) {
            AppUtils.logString(logTag, "setGridArray getData", data.get(i).getTasker().serialize());
             int pos = items.indexOf(data.get(i).getTasker().getIdentity());
            if (pos != -1) {
                checked[pos] = true;
            }
        }
    }

    /**
     * Makes each cell a square of thumbSize pixels and shows the overlay once; binding only swaps
     * the overlay's bitmap.
     */
    public static class FaceTaskViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        ImageView imageView;
        ImageView selectedView;

        public FaceTaskViewHolder(View v) {
            super(v);
            itemView = v;
            RelativeLayout bgLayout = (RelativeLayout) v.findViewById(R.id.background);
            bgLayout.getLayoutParams().width = thumbSize;
            bgLayout.getLayoutParams().height = thumbSize;

            imageView = (ImageView) v.findViewById(R.id.image);
            selectedView = (ImageView) v.findViewById(R.id.selected);
            selectedView.setVisibility(View.VISIBLE);
        }
    }

}
