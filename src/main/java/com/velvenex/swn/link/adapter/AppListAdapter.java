/*
 * Shows a list of contacts as RecyclerView rows with each contact's icon and name. For a name
 * found in the enabled-names string, the row also shows the contact's notification rule: a sound
 * or speech icon, the spoken text, a read-out icon, an on/off switch and a vibration-pattern icon.
 * Listeners are set once per holder and read the row's position at event time. Taps on the row,
 * sound name or sound icon go to onItemClick, a long press goes to onItemLongClick, and the switch
 * goes to setContactFlag. The constructor loads the shared icons and the enabled names, and reload
 * refreshes the names and rebinds every row.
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
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.NotificationClickListener;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private String logTag = "";
    private List<ContactItem> items;
    private int layoutId;
    /**
     * Static, so every instance shares the application context and the icons loaded by the last
     * constructor; a newer adapter replaces them for older ones too.
     */
    static Context context;
    static Bitmap speakerIcon;
    static Bitmap speakIcon;
    static Bitmap musicNoteIcon;
    NotificationClickListener listener;
    /**
     * Snapshot of enabled contact names taken in the constructor and in reload; every bind tests
     * against this copy, so rows ignore later changes until reload runs.
     */
    String enabledNames;
    String watchFace;

    public AppListAdapter(Context context, List<ContactItem> items, int layoutId, NotificationClickListener listener) {
        this.items = items;
        this.layoutId = layoutId;
        // Keeps the application context, so the shared static field holds no reference to the
        // calling activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // Black-tinted icons that onBindViewHolder puts in the sound column; reloaded into the
        // static fields each time an adapter is built.
        speakerIcon=AppUtils.getColoredIcon(context,"speaker", Color.BLACK);
        speakIcon=AppUtils.getColoredIcon(context,"speak", Color.BLACK);
        musicNoteIcon=AppUtils.getColoredIcon(context,"musicnote", Color.BLACK);
        enabledNames=AppUtils.getEnabledContactNames();
        AppUtils.logEvent(context,logTag,"onwatchfaces",watchFace);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final AppViewHolder holder = new AppViewHolder(view);
        // Listeners are attached here rather than in onBindViewHolder, so a recycled holder keeps
        // them, and getAdapterPosition at click time gives the row it shows now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getAdapterPosition();
                        // NO_POSITION (-1) comes back while the row is being removed or the data
                        // awaits a new layout; returning early keeps -1 from reaching the
                        // listener.
                        if (pos == RecyclerView.NO_POSITION) return;
                        AppUtils.log(logTag, "onClick position", pos);
                        listener.onItemClick(pos);
                    }
                });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int pos = holder.getAdapterPosition();
                        // Returning false leaves the long press unhandled; true below marks it
                        // consumed, so no ordinary click follows.
                        if (pos == RecyclerView.NO_POSITION) return false;
                        listener.onItemLongClick(pos);
                        return true;
                    }
                });
        // The sound name and sound icon lead to the same onItemClick as the row itself.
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
                        // A Switch toggles itself before its click listener runs, so isChecked
                        // here is already the new state handed to setContactFlag.
                        boolean checked=((Switch)view).isChecked();
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        listener.setContactFlag(pos,checked);
                    }
                });

        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ContactItem item = items.get(position);
        // The circular view takes a list of bitmaps; here the list holds at most the one contact
        // icon.
        ArrayList<Bitmap> images = new ArrayList<>();
        // A missing icon, or a null bitmap, makes the view INVISIBLE rather than GONE, so its
        // space in the row is kept.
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
        // Cleared on every bind because a recycled holder still holds the previous row's text; it
        // stays empty unless an active rule sets it.
        holder.soundName.setText("");


        // enabledNames is a single String, so this is a substring test: the name counts as enabled
        // if it appears anywhere in that string.
        if (enabledNames.contains(item.getName())) {
            NotifItem rule = AppUtils.getContactNotifItem(item.getName());
            // With a rule that is present and not silent, a sound wins over speech. If both
            // hasSound and hasSpeech are true, the music note is shown. If neither is true, the
            // icon is cleared.
            if (rule != null && !rule.isSilent()) {
                if (rule.hasSound()) {
                    holder.soundIcon.setImageBitmap(musicNoteIcon);
                } else if (rule.hasSpeech()) {
                    holder.soundIcon.setImageBitmap(speakIcon);
                } else holder.soundIcon.setImageBitmap(null);
                holder.soundName.setText(rule.getSpokenText());
                AppUtils.setVisible(holder.speakOutIcon,rule.isReadNotif());
                AppUtils.setVisible(holder.infoLayout,true);
                AppUtils.setVisible(holder.enabledSwitch, true);
                holder.enabledSwitch.setChecked(rule.isEnabled());
            }  else   {
                AppUtils.setVisible(holder.enabledSwitch, false);
                AppUtils.setVisible(holder.speakOutIcon,false);
                AppUtils.setVisible(holder.infoLayout, false);
            }
            // Checked apart from the silent test, so a silent rule that has a vibration pattern
            // still shows its icon; GONE removes the column's space when there is none.
            if (rule!=null && rule.hasVPattern()) {
                holder.vibrateIcon.setImageBitmap(rule.getVPattern().createIcon());
                holder.vibrateIcon.setVisibility(View.VISIBLE);
            }
            else  {
                holder.vibrateIcon.setVisibility(View.GONE);
            }
        }
        else  {
            // A name that is not enabled hides the switch, the read-out icon, the info block and
            // the vibration icon, so a recycled row does not keep a previous contact's settings.
            AppUtils.setVisible(holder.enabledSwitch, false);
            AppUtils.setVisible(holder.speakOutIcon,false);
            AppUtils.setVisible(holder.infoLayout, false);
            holder.vibrateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each child view once per inflated row; every id must exist in the layout given as
     * layoutId, since onCreateViewHolder dereferences these views directly.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView appName;
        ImageView soundIcon;
        ImageView vibrateIcon;
        TextView soundName;
        Switch enabledSwitch;
        CircularImageView appIcon;
        ImageView speakOutIcon;
        LinearLayout infoLayout;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            infoLayout=(LinearLayout) itemView.findViewById(R.id.info);
            appName = (TextView) itemView.findViewById(R.id.appname);
            vibrateIcon=(ImageView) itemView.findViewById(R.id.vibrateicon);
            soundName = (TextView) itemView.findViewById(R.id.soundname);
            appIcon=(CircularImageView) itemView.findViewById(R.id.icone);
            soundIcon=(ImageView) itemView.findViewById(R.id.soundicon);
            enabledSwitch=(Switch) itemView.findViewById(R.id.enabled);
            speakOutIcon=(ImageView) itemView.findViewById(R.id.speakout);
        }
    }

    public void reload(){
        // Uses getEnabledContactNames, the same source as the constructor.
        enabledNames=AppUtils.getEnabledContactNames();
        // Rebinds every visible row against the new names; the items list is not replaced, only
        // re-read through its current contents.
        notifyDataSetChanged();
    }
}
