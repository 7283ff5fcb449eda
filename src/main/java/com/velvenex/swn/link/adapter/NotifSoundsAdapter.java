/*
 * Lists notification sounds by asset path, each row with a display name, two play buttons and the
 * notifications tied to that sound. Row taps pass the position to
 * SelectNotifRingDialog.selectSound. One button sends a "PlayAssetSoundForced" command with the
 * path through AppUtils.sendCommand, and the other plays the sound locally with
 * MyApp.playAssetSound. Binding derives the name with getSoundName and uses it to ask AppUtils for
 * the notifications to list. The static play bitmaps are set by the constructor, which must run
 * before any holder is made.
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
import android.widget.TextView;

import com.velvenex.swn.link.dialog.SelectNotifRingDialog;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class NotifSoundsAdapter extends RecyclerView.Adapter<com.velvenex.swn.link.adapter.NotifSoundsAdapter.NotifSoundViewHolder>  {
    private List<String> sounds;
    private int layoutId;
    String[] soundNames;

    private String logTag = "NotifSoundsAdapter";

    static Context context;

    SelectNotifRingDialog listener;
    /**
     * Static so the static holder can read them; each new adapter replaces them for all instances.
     */
    static Bitmap playIcon;
    static Bitmap playAltIcon;

    public NotifSoundsAdapter(Context context, List<String> songName, int layoutId, SelectNotifRingDialog listener) {
        this.sounds = songName;
        this.layoutId = layoutId;
        this.context = context;
        this.listener = listener;

        playIcon =  AppUtils.getColoredAssetIcon("playwatch", Color.BLACK);
        playAltIcon =  AppUtils.getColoredAssetIcon("play2", Color.BLACK);

        soundNames = context.getResources().getStringArray(R.array.sounds);
    }

    @Override
    public NotifSoundsAdapter.NotifSoundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        final NotifSoundsAdapter.NotifSoundViewHolder holder = new NotifSoundsAdapter.NotifSoundViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Only the position is passed, so the dialog must read it against the same sound
                // list.
                listener.selectSound(position);
            }
        });
        holder.playWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // Both buttons read the raw asset path, not the display name shown in the row.
                AppUtils.sendCommand("PlayAssetSoundForced", sounds.get(position));
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                MyApp.playAssetSound(sounds.get(position), true);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(NotifSoundsAdapter.NotifSoundViewHolder holder, int position) {
        String name = getSoundName(sounds.get(position));
        holder.nameView.setText(name);
        // The derived display name, not the path, is the key for finding the notifications tied to
        // this sound.
        ArrayList<NotifItem> notifs = AppUtils.getNotifsForSound(name);
        // Clears the views this holder added for an earlier row before adding this row's.
        holder.notifsLayout.removeAllViews();
        // A null or empty result hides the container with GONE, so the row keeps no empty space
        // for it.
        if (notifs != null  && notifs.size() > 0) {
            holder.notifsLayout.setVisibility(View.VISIBLE);
            for (NotifItem notif : notifs) {
                holder.notifsLayout.addView(notif.createView(context));
            }
        } else {
            holder.notifsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    /**
     * Paths under "notifsounds/" keep only the file name and drop "0.mp3", so
     * "notifsounds/bell0.mp3" gives "bell". Any other path only loses ".mp3", so "chime.mp3" gives
     * "chime". String.replace removes every occurrence, not only a trailing one.
     */
    private String getSoundName(String filename) {
        String file;
        AppUtils.logString(logTag, "getSoundName filename", filename);
        if (filename.startsWith("notifsounds/")) {
            int pos = filename.lastIndexOf("/");
            if (pos > -1) {
                filename = filename.substring(pos + 1);
            }
            AppUtils.logString(logTag, "filename", filename);
            String[] soundNames = MyApp.appContext.getResources().getStringArray(R.array.sounds);
            file = filename.replace("0.mp3", "");
        } else {
            file = filename.replace(".mp3", "");
        }

        AppUtils.logString(logTag, "getSoundName file", file);
        return file;
    }

    public static class NotifSoundViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        LinearLayout notifsLayout;
        TextView nameView;
        ImageView playWatchButton;
        ImageView  playButton;


        /**
         * Sets the play icons once when the holder is made, from the static bitmaps the
         * constructor prepared.
         */
        public NotifSoundViewHolder(View v) {
            super(v);
            itemView = v;
            notifsLayout = (LinearLayout) v.findViewById(R.id.notifs);
            nameView = (TextView) v.findViewById(R.id.name);
            playWatchButton = (ImageView) v.findViewById(R.id.playwatch);
            playWatchButton.setImageBitmap(playIcon);
            playButton = (ImageView) v.findViewById(R.id.play);
            playButton.setImageBitmap(playAltIcon);
        }
    }

}
