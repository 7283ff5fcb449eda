/*
 * Lists apps, one per trigger string, showing each app's icon and name and, for enabled packages,
 * its notification settings: sound name, sound or speech icon, speak-out state, enabled switch and
 * vibration-pattern icon. Taps, long taps and switch changes go to the AppNotificationsFragment
 * callback along with the row's adapter position. The set of enabled packages is cached as one
 * string in the constructor; refreshEnabledPackages reloads it and rebinds every row.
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

import com.velvenex.swn.link.model.NotifItem;
import com.velvenex.swn.smartwearnotification.AppNotificationsFragment;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.Utils;

import java.util.List;


public class TriggersAdapter extends RecyclerView.Adapter {

    private String logTag = "TriggersAdapter";
    /**
     * Each entry is a comma-separated string; bindTrigger takes the package name from before the
     * first comma and the app name from after it.
     */
    private List<String> triggers;
    /**
     * Static icons, tinted black in the constructor and shared by every instance.
     */
    static Bitmap speakerIcon;
    static Bitmap speakIcon;
    static Bitmap musicNoteIcon;
    static Context appContext;
    String triggerKey;
    /**
     * Cached string searched with String.contains for each row's package name; it changes only
     * through refreshEnabledPackages.
     */
    String enabledPackages;
    private int itemLayoutId;


// Provide a suitable constructor (depends on the kind of dataset)
    public TriggersAdapter(Context context, List<String> _trigs, int layoutId, AppNotificationsFragment _callback) {

        // Stores the list, layout and callback, loads the tinted icons and reads the enabled
        // packages once.
        triggers = _trigs;
        itemLayoutId = layoutId;
        this.appContext = context;
        callback = _callback;
        speakerIcon = AppUtils.loadTintedBitmap(context, "speaker",  Color.BLACK);
        speakIcon = AppUtils.loadTintedBitmap(context, "speak",  Color.BLACK);
        musicNoteIcon = AppUtils.loadTintedBitmap(context, "musicnote",  Color.BLACK);
        enabledPackages = AppUtils.getEnabledPackages();
        AppUtils.logEvent(context, logTag, "onwatchfaces" , triggerKey);
    }


    AppNotificationsFragment callback;

    /**
     * Caches the row's views; all content and enabled states are set in bindTrigger.
     */
    public static class TriggerHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView vibrateIcon;
        LinearLayout infoLayout;
        TextView appNameText;
        TextView soundNameText;
        ImageView appIcon;
        ImageView soundIcon;
        Switch enabledSwitch;
        ImageView speakOutIcon;

        public TriggerHolder(View v) {
            super(v);
            rootView = v;
            vibrateIcon = (ImageView) v.findViewById(R.id.vibrateicon);
            infoLayout = (LinearLayout) v.findViewById(R.id.info);
            appNameText = (TextView) v.findViewById(R.id.appname);
            soundNameText = (TextView) v.findViewById(R.id.soundname);
            appIcon = (ImageView) v.findViewById(R.id.icone);
            soundIcon = (ImageView) v.findViewById(R.id.soundicon);
            enabledSwitch = (Switch) v.findViewById(R.id.enabled);
            speakOutIcon = (ImageView) v.findViewById(R.id.speakout);

        }
    }


    /**
     * Listeners read the adapter position when they fire; a tap on the row and a tap on the sound
     * name both call onItemClick.
     */
    public TriggerHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);

        final TriggerHolder holder = new TriggerHolder(v);


        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", position);
                callback.onItemClick(position);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                int position = holder.getAdapterPosition();
                callback.onItemLongClick(position);
                return true;
            }
        });

        holder.soundNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                AppUtils.log(logTag, "onClick position", position);
                callback.onItemClick(position);
            }
        });

        holder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener sees the switch's new state, and both the position and that
                // value go to setItemEnabled.
                Switch mySwitch = (Switch)v;
                int position = holder.getAdapterPosition();
                boolean value = mySwitch.isChecked();
                callback.setItemEnabled(position, value);
            }
        });

        return holder;
    }


    public void bindTrigger(final TriggerHolder holder, int position) {

        // "com.example.mail,Mail" gives package "com.example.mail" and name "Mail"; an entry with
        // no comma makes split(",")[1] throw ArrayIndexOutOfBoundsException.
        String trigger = triggers.get(position);
        String packageName = trigger.split(",")[0];
        String appName = trigger.split(",")[1];

        holder.appIcon.setImageBitmap(AppUtils.getAppIcon(packageName));
        holder.appNameText.setText(appName);
        // Cleared first so that a recycled row keeps no earlier sound name when this item shows
        // none.
        holder.soundNameText.setText("");
        if (enabledPackages.contains(packageName)) {

            NotifItem item = Utils.getTrigger(packageName);
            // A missing or silent item leaves the switch, the speak-out icon and the info area
            // disabled, just as a package that is not enabled does.
            if ((item != null) && (!item.isSilent())) {

                holder.soundNameText.setText(item.getSoundName());

                // Sound option icon
                if (item.hasSound())
                    holder.soundIcon.setImageBitmap(musicNoteIcon);
                else if (item.hasSpeech())
                    holder.soundIcon.setImageBitmap(speakIcon);
                else
                    holder.soundIcon.setImageBitmap(null);

                // Speak option icon
                AppUtils.setViewEnabled(holder.speakOutIcon, item.isReadNotif());
                AppUtils.setViewEnabled(holder.infoLayout, true);

                // Enabled Switch
                holder.enabledSwitch.setChecked(item.isEnabled());
                AppUtils.setViewEnabled(holder.enabledSwitch, true);
            } else {
                AppUtils.setViewEnabled(holder.enabledSwitch, false);
                AppUtils.setViewEnabled(holder.speakOutIcon, false);
                AppUtils.setViewEnabled(holder.infoLayout, false);
            }

            // Vibrate icon show if vibrate path enabled
            if ((item != null) && (item.hasVPattern())) {
                holder.vibrateIcon.setImageBitmap(item.getVPattern().createIcon());
                holder.vibrateIcon.setVisibility(View.VISIBLE);
            }
            else
                holder.vibrateIcon.setVisibility(View.GONE);
        }
        else {
            AppUtils.setViewEnabled(holder.enabledSwitch, false);
            AppUtils.setViewEnabled(holder.speakOutIcon, false);
            AppUtils.setViewEnabled(holder.infoLayout, false);
        }
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only TriggerHolder instances.
        bindTrigger((TriggerHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return triggers.size();
    }


    /**
     * Reloads the package list, then notifyDataSetChanged rebinds every row, so switches and icons
     * match the new set.
     */
    public void refreshEnabledPackages() {
        enabledPackages = AppUtils.reloadEnabledPackages();
        notifyDataSetChanged();
    }



}
