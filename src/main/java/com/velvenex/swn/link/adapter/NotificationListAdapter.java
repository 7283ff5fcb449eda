/*
 * Shows notification filter rules as RecyclerView rows, each with its filter set's icons and name,
 * the spoken text, a read-out icon, an enable switch, a sound or speech icon and a
 * vibration-pattern icon. Every rule in the list is bound in full, with no enabled-names test.
 * Events go straight to the owning CustomFiltersFragment: taps on the row, sound name or sound
 * icon call handleClick. A long press on the row, or a tap on the icon or name, calls
 * handleLongClick. The switch calls setFilterState. The static context and icons are shared with
 * other instances and replaced by each new one.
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
import android.widget.Switch;
import android.widget.TextView;

import cn.kongnannan.circularavatar.CircularImageView;

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.CustomFiltersFragment;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {
    private String logTag = "";
    private List<NotifItem> items;
    private int layoutId;
    static Context context;
    static Bitmap speakerIcon;
    static Bitmap speakIcon;
    static Bitmap musicNoteIcon;
    /**
     * The owning fragment receives every click, long press and switch change with the row's
     * adapter position.
     */
    CustomFiltersFragment listener;
    String enabledNames;
    String watchFace;

    public NotificationListAdapter(Context context, List<NotifItem> items, int layoutId, CustomFiltersFragment listener) {
        this.items = items;
        this.layoutId = layoutId;
        // Kept as the application context because the field is static and shared across instances.
        this.context = context.getApplicationContext();
        this.listener = listener;
        speakerIcon= AppUtils.getColoredIcon(context,"speaker", Color.BLACK);
        speakIcon=AppUtils.getColoredIcon(context,"speak", Color.BLACK);
        musicNoteIcon=AppUtils.getColoredIcon(context,"musicnote", Color.BLACK);
        enabledNames=AppUtils.getEnabledNames();
        AppUtils.logEvent(context,logTag,"onwatchfaces",watchFace);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final NotificationViewHolder holder = new NotificationViewHolder(view);
        // Listeners are bound once per holder; the position is read when the event fires, so
        // recycled holders report their current row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                listener.handleClick(pos);

            }
        });
        holder.soundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                        listener.handleClick(pos);
            }
        });
        holder.soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                listener.handleClick(pos);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = holder.getAdapterPosition();
                listener.handleLongClick(pos);
                return true;
            }
        });
        // Tapping the icon or the name is handled the same as a long press on the row: both call
        // handleLongClick.
        holder.appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                listener.handleLongClick(pos);
            }
        });
        holder.appName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", pos);
                listener.handleLongClick(pos);
            }
        });
        holder.enabledSwitch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The switch flips itself before this listener runs, so checked is the new
                        // state passed to setFilterState.
                        boolean checked=((Switch)view).isChecked();
                        int pos = holder.getAdapterPosition();
                        listener.setFilterState(pos, checked);
                    }
                });

        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotifItem item = items.get(position);
        // The images come from the item's filter set, so the circular view shows whatever icons
        // that set returns for this row.
        holder.appIcon.setImageBitmaps(item.getItemFilterSet().getIcons(context));
        holder.appName.setText(item.getItemFilterSet().getName());
        holder.soundName.setText(item.getSpokenText());
        AppUtils.setVisible(holder.speakOutIcon, item.isReadNotif());
        // Set on every bind; setChecked does not fire the click listener, so binding never calls
        // setFilterState.
        holder.enabledSwitch.setChecked(item.isEnabled());
        // A sound takes priority: hasSound true shows the music note even when hasSpeech is also
        // true, and neither clears the icon.
        if (item.hasSound()) {
            holder.soundIcon.setImageBitmap(musicNoteIcon);
        } else if (item.hasSpeech()) {
            holder.soundIcon.setImageBitmap(speakIcon);
        } else {holder.soundIcon.setImageBitmap(null);}

        // GONE removes the vibration column when the rule has no pattern.
        if (item.hasVPattern()) {
            holder.vibrateIcon.setImageBitmap(item.getVPattern().createIcon());
            holder.vibrateIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.vibrateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView appName;
        ImageView soundIcon;
        ImageView vibrateIcon;
        TextView soundName;
        Switch enabledSwitch;
        CircularImageView appIcon;
        ImageView speakOutIcon;
        LinearLayout infoLayout;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            infoLayout=(LinearLayout) itemView.findViewById(R.id.info);
            vibrateIcon=(ImageView) itemView.findViewById(R.id.vibrateicon);
            appName = (TextView) itemView.findViewById(R.id.appname);
            soundName = (TextView) itemView.findViewById(R.id.soundname);
            appIcon=(CircularImageView) itemView.findViewById(R.id.icone);
            soundIcon=(ImageView) itemView.findViewById(R.id.soundicon);
            enabledSwitch=(Switch) itemView.findViewById(R.id.enabled);
            speakOutIcon=(ImageView) itemView.findViewById(R.id.speakout);
        }
    }

    public void reload(){
        enabledNames=AppUtils.getEnabledNames();
        // Every visible row is rebound from the current items.
        notifyDataSetChanged();
    }
}
