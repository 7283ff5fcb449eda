/*
 * Shows a list of WidgetIcon entries as images, each loaded by Glide from a preview file under
 * external storage that is named after the entry's tasker file name. The constructor fixes the
 * item layout, icon size and listener. onCreateViewHolder inflates the layout, sizes the image and
 * wires a long-press that asks the SetSmartGroupFragment listener to confirm removing that item.
 * onBindViewHolder builds the file URL for the position and loads it. The list reference passed in
 * is kept as is, so item count and binding always follow the caller's list.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.SetSmartGroupFragment;

import java.util.List;

public class FacesGridAdapter extends RecyclerView.Adapter<FacesGridAdapter.FaceViewHolder> {
    private List<WidgetIcon> faces;
    private int layoutId;
    SetSmartGroupFragment listener;

    public static class FaceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View root;

        public FaceViewHolder(View root) {
            super(root);
            this.root = root;
            image = (ImageView) root.findViewById(R.id.image);
        }
    }

    public boolean[] checked;

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int pos) {
        bindFaceViewHolder(holder, pos);
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return createFaceViewHolder(parent,viewType);
    }

    private String tag = "SmartFacesGridAdapter";
    /**
     * Static, so every instance shares it, and each new adapter's constructor replaces the value
     * that all of them use for building paths and loading images.
     */
    static Context context;
    float iconSize;

    public FacesGridAdapter(Context context, List<WidgetIcon> faces, int itemLayoutId, float iconSize, SetSmartGroupFragment listener) {
        this.faces = faces;
        this.layoutId = itemLayoutId;
        this.context = context;
        this.iconSize = iconSize;

        this.listener = listener;
        checked = new boolean[faces.size()];
    }
    public FaceViewHolder createFaceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        final FaceViewHolder holder = new FaceViewHolder(view);
        // The float size is truncated to whole pixels, so a size of 120.7 gives a 120 by 120
        // image.
        holder.image.getLayoutParams().height = (int) iconSize;
        holder.image.getLayoutParams().width = (int) iconSize;

        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read when the press happens rather than captured at creation,
                // because a recycled holder gets rebound to other rows.
                int pos = holder.getAdapterPosition();
                listener.confirmRemoveFace(pos);
                return true;
            }
        });

        return holder;
    }

    public void bindFaceViewHolder(FaceViewHolder holder, int position) {
        String watchid = faces.get(position).getTasker().getFileName();
        String realpath  = context.getString(R.string.watchmakericonspath);
        realpath = "/BeautifulWatches/preview/" + watchid;
        final String url = "file://" + Environment.getExternalStorageDirectory() + realpath;
        AppUtils.logWithContext(context,tag,"filePath", url);
        Glide.with(context).load(url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }
}
