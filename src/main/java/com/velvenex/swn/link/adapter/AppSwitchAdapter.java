/*
 * Shows contacts as RecyclerView rows in the same way as the contact list adapter, but reads the
 * enabled names from getEnabledNames and each rule from ComFunc.getCallNotifItem. The read-out
 * icon is hidden on every bind. Clicks reach an AppClickListener: taps on the row, sound name or
 * sound icon call onItemClick, a long press calls onItemLongClick, and the switch calls
 * setContactFlag. Positions are read when the event fires and skipped while they are NO_POSITION.
 * The static context and icons are shared with every other instance, and reload refreshes the
 * enabled names.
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

import com.velvenex.swn.link.model.ContactItem;
import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppClickListener;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.ComFunc;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class AppSwitchAdapter extends RecyclerView.Adapter<AppSwitchAdapter.SwitchViewHolder> {
    private String logTag = "";
    private List<ContactItem> items;
    private int layoutId;
    static Context context;
    static Bitmap speakerIcon;
    static Bitmap speakIcon;
    static Bitmap musicNoteIcon;
    AppClickListener listener;
    /**
     * Filled from getEnabledNames in the constructor and reload; each bind compares row names
     * against this string.
     */
    String enabledNames;
    String watchFace;

    public AppSwitchAdapter(Context context, List<ContactItem> items, int layoutId, AppClickListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        // Only the application context is kept, because the field is static and shared by all
        // instances.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // Sound-column icons tinted black, replaced in the static fields whenever another instance
        // is constructed.
        speakerIcon=AppUtils.getColoredIcon(context,"speaker", Color.BLACK);
        speakIcon=AppUtils.getColoredIcon(context,"speak", Color.BLACK);
        musicNoteIcon=AppUtils.getColoredIcon(context,"musicnote", Color.BLACK);
        enabledNames=AppUtils.getEnabledNames();
        AppUtils.logEvent(context,logTag,"onwatchfaces",watchFace);
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final SwitchViewHolder holder = new SwitchViewHolder(view);
        // Listeners belong to the holder for its lifetime; each one asks for the adapter position
        // when fired, so recycling does not leave a stale row index.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // Taps that land while the row has no adapter position, for example during
                // removal, are dropped instead of sending -1.
                if (pos == RecyclerView.NO_POSITION) return;
                AppUtils.log(logTag, "onClick position", pos);
                listener.onItemClick(pos);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int pos = holder.getAdapterPosition();
                        // Unhandled when there is no position; otherwise the press is consumed.
                        if (pos == RecyclerView.NO_POSITION) return false;
                        listener.onItemLongClick(pos);
                        return true;
                    }
                });
        holder.soundName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                AppUtils.log(logTag, "onClick position", pos);
                listener.onItemClick(pos);
            }
        });
        holder.soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                AppUtils.log(logTag, "onClick position", pos);
                listener.onItemClick(pos);
            }
        });
        holder.enabledSwitch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The switch has already flipped when this runs, so the checked value is
                        // the state the user just chose.
                        boolean checked=((Switch)view).isChecked();
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        listener.setContactFlag(pos,checked);
                    }
                });

        return holder;
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        ContactItem item = items.get(position);
        // Holds at most one bitmap, the contact icon, for the multi-image circular view.
        ArrayList<Bitmap> images = new ArrayList<Bitmap>();
        // A name with no icon, or a null bitmap, leaves the icon view INVISIBLE so the row keeps
        // its spacing.
        if (AppUtils.hasIcon(context, item.getName())) {
            Bitmap src = AppUtils.getIcon(context, item.getName());
            if (src != null) {
                images.add(src);
                holder.appIcon.setImageBitmaps(images);
                holder.appIcon.setVisibility(View.VISIBLE);
            }
            else
                holder.appIcon.setVisibility(View.INVISIBLE);
        }
        else
            holder.appIcon.setVisibility(View.INVISIBLE);

        holder.appName.setText(item.getName());
        // The read-out icon is hidden on every bind here, whatever the rule says.
        AppUtils.setVisible(holder.speakOutIcon,false);
        // Reset before the lookup so a reused row does not keep another contact's spoken text.
        holder.soundName.setText("");

        // Substring test on one String: a name is treated as enabled if it occurs anywhere in
        // enabledNames.
        if (enabledNames.contains(item.getName())) {
            // Rules come from ComFunc.getCallNotifItem, keyed by the contact's name.
            NotifItem rule = ComFunc.getCallNotifItem(item.getName());
            // A null or silent rule hides the switch and info block; otherwise the music note
            // takes priority over the speech icon, and neither leaves the icon empty.
            if (rule != null && !rule.isSilent()) {
                if (rule.hasSound()) {
                    holder.soundIcon.setImageBitmap(musicNoteIcon);
                } else if (rule.hasSpeech()) {
                    holder.soundIcon.setImageBitmap(speakIcon);
                } else holder.soundIcon.setImageBitmap(null);
                holder.soundName.setText(rule.getSpokenText());
                AppUtils.setVisible(holder.infoLayout, true);
                AppUtils.setVisible(holder.enabledSwitch,true);
                holder.enabledSwitch.setChecked(rule.isEnabled());
            } else {
                AppUtils.setVisible(holder.enabledSwitch, false);
                AppUtils.setVisible(holder.infoLayout, false);
            }
            // Handled whether or not the rule is silent; GONE frees the column when there is no
            // pattern.
            if (rule!=null && rule.hasVPattern()) {
                holder.vibrateIcon.setImageBitmap(rule.getVPattern().createIcon());
                holder.vibrateIcon.setVisibility(View.VISIBLE);
            }
            else  {
                holder.vibrateIcon.setVisibility(View.GONE);
            }
        }
        else  {
            // For names not in the enabled set, the switch, info block and vibration icon are all
            // hidden.
            AppUtils.setVisible(holder.enabledSwitch, false);
            AppUtils.setVisible(holder.infoLayout, false);
            holder.vibrateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each view is looked up once when the holder is created; the layout passed as layoutId must
     * contain all these ids.
     */
    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView appName;
        ImageView soundIcon;
        ImageView vibrateIcon;
        TextView soundName;
        Switch enabledSwitch;
        CircularImageView appIcon;
        ImageView speakOutIcon;
        LinearLayout infoLayout;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            vibrateIcon=(ImageView) itemView.findViewById(R.id.vibrateicon);
            infoLayout=(LinearLayout) itemView.findViewById(R.id.info);
            appName = (TextView) itemView.findViewById(R.id.appname);

            soundName = (TextView) itemView.findViewById(R.id.soundname);
            appIcon=(CircularImageView) itemView.findViewById(R.id.icone);
            soundIcon=(ImageView) itemView.findViewById(R.id.soundicon);
            enabledSwitch=(Switch) itemView.findViewById(R.id.enabled);
            speakOutIcon=(ImageView) itemView.findViewById(R.id.speakout);
        }
    }

    public void reload(){
        // Same source as the constructor.
        enabledNames=AppUtils.getEnabledNames();
        // Every visible row rebinds against the refreshed names.
        notifyDataSetChanged();
    }

}
