/*
 * Shows a list of vibration sound names in a RecyclerView, one row per string in the list given to
 * the constructor. Each row is bound by building a VibratePattern from its name. The row shows the
 * pattern's icon, the notifications that use that sound, and a marker icon when it is the active
 * sound. The two play buttons build the pattern again and call playDirect, with true for the watch
 * button and false for the other. Row clicks and the edit button pass the adapter position to the
 * SelectNotifRingDialog2 listener. The constructor loads the shared button bitmaps into static
 * fields and the view holder reads them, so an adapter must exist before any holder is made.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvenex.swn.link.dialog.SelectNotifRingDialog2;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.link.model.VibratePattern;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class NotifSoundsAdapter2 extends RecyclerView.Adapter<NotifSoundsAdapter2.NotifSoundsViewHolder> {

    /**
     * The button bitmaps are shared by every holder of every adapter instance. Each new adapter
     * replaces them, and a holder copies them into its image views when it is created.
     */
    static Bitmap editIcon;
    static Bitmap playIcon;
    static Bitmap playWatchIcon;
    SelectNotifRingDialog2 listener;
    private List<String> sounds;
    private int layoutId;
    private String TAG = "NotifSoundsAdapter";
    String[] soundNames;

    /**
     * This field is static, so every instance uses the context of the adapter constructed last
     * when it builds notification views.
     */
    static Context appContext;

    @Override
    public void onBindViewHolder(NotifSoundsViewHolder viewHolder, int position) {
        String soundName = sounds.get(position);
        VibratePattern pattern = new VibratePattern(soundName);
        // Notifications are looked up by the pattern's name, not by the raw string from the list.
        final ArrayList<NotifItem> notifs = AppUtils.getNotifsForSound(pattern.getName());
        // Holders are recycled, so the notification views of the row shown before must be removed
        // first. Without this they would pile up on top of this row's views.
        viewHolder.notifsLayout.removeAllViews();
        if((notifs != null)&&(notifs.size() > 0)) {
            viewHolder.notifsLayout.setVisibility(View.VISIBLE);
            for(NotifItem notif : notifs){
                viewHolder.notifsLayout.addView(notif.createView(appContext));
            }
        }
        else{
            viewHolder.notifsLayout.setVisibility(View.GONE);
        }
        // The call is made on the active name, so getActiveSoundName must not return null here.
        if(AppUtils.getActiveSoundName().equals(pattern.getName())){
            viewHolder.prealertIcon.setVisibility(View.VISIBLE);
            viewHolder.prealertIcon.setImageBitmap(AppUtils.getBitmap("swnicone"));
        }
        else{
            viewHolder.prealertIcon.setVisibility(View.GONE);
        }
        viewHolder.previewIcon.setImageBitmap(pattern.createIcon());
    }

    @Override
    public NotifSoundsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final NotifSoundsViewHolder viewHolder = new NotifSoundsViewHolder(view);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The position is read at click time rather than captured when the holder is made,
                // because a recycled holder later shows other rows.
                int position = viewHolder.getAdapterPosition();
                listener.choosePattern(position);
            }
        });

        viewHolder.playWatchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                String soundName = sounds.get(position);
                VibratePattern pattern = new VibratePattern(soundName);
                pattern.playDirect(true);
            }
        });

        viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = viewHolder.getAdapterPosition();
                String soundName = sounds.get(position);
                VibratePattern pattern = new VibratePattern(soundName);
                pattern.playDirect(false);
            }
        });

        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int position = viewHolder.getAdapterPosition();
                listener.editPattern(position);
            }
        });

        return viewHolder;
    }

    /**
     * Only the list reference is stored, so later changes the caller makes to it show after the
     * adapter is notified. All three button icons are built in black.
     */
    public NotifSoundsAdapter2(Context context, List<String> mSounds, int layoutId, SelectNotifRingDialog2 listener) {
        super();

        this.sounds = mSounds;
        this.layoutId = layoutId;
        appContext = context;
        this.listener = listener;
        //Set bitmap
        playWatchIcon = AppUtils.getIcon("playwatch", Color.BLACK);
        playIcon = AppUtils.getIcon("play2", Color.BLACK);
        editIcon = AppUtils.getIcon("edit", Color.BLACK);

        soundNames = context.getResources().getStringArray(R.array.sounds);

    }

    /**
     * Looks up the row's child views once and sets the static button bitmaps on them, so those
     * bitmaps must already be loaded by the adapter constructor.
     */
    public static class NotifSoundsViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView previewIcon;
        LinearLayout notifsLayout;
        ImageView prealertIcon;
        ImageView editIcon;
        ImageView playWatchIcon;
        ImageView playIcon;

        public NotifSoundsViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            notifsLayout = (LinearLayout) rootView.findViewById(R.id.notifs);
            prealertIcon = (ImageView) rootView.findViewById(R.id.prealert);
            editIcon = (ImageView) rootView.findViewById(R.id.edit);
            editIcon.setImageBitmap(NotifSoundsAdapter2.editIcon);
            previewIcon = ((ImageView) rootView.findViewById(R.id.preview));
            playWatchIcon = ((ImageView) rootView.findViewById(R.id.playwatch));
            playWatchIcon.setImageBitmap(NotifSoundsAdapter2.playWatchIcon);
            playIcon = ((ImageView) rootView.findViewById(R.id.play));
            playIcon.setImageBitmap(NotifSoundsAdapter2.playIcon);
        }
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }


}
