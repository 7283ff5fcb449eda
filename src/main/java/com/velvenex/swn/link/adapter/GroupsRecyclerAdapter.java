/*
 * Lists PanelSet groups as cards that preview up to five of each group's visible pages and show a
 * more marker when there are over five. Taps and delete presses become messages through
 * AppUtils.sendMessage, and the source string given to the constructor decides the target. With
 * source SelectSmartGroupActivity, a tap reports the position back to that activity and delete is
 * hidden. With SelectSmartGroupFragment, a tap sends the group's ref to PhoneActivity, and delete
 * sends a removal request to SelectSmartGroupFragment. The constructor loads the more and delete
 * bitmaps into static fields that each view holder reads, so the adapter exists before any holder
 * is created.
 */
package com.velvenex.swn.link.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.model.PanelSet;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.List;

public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsRecyclerAdapter.GroupViewHolder> {
    private List<PanelSet> groups;
    private int layoutId;

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout iconSlot1,iconSlot2,iconSlot3,iconSlot4,iconSlot5;
        View root;
        CardView iconCard2,iconCard3,iconCard4,iconCard5;
        ImageView moreButton, deleteButton;

        public GroupViewHolder(View root) {
            super(root);
            this.root = root;
            iconSlot1 = (RelativeLayout) root.findViewById(R.id.icone1);
            iconSlot2 = (RelativeLayout) root.findViewById(R.id.icone2);
            iconSlot3 = (RelativeLayout) root.findViewById(R.id.icone3);
            iconSlot4 = (RelativeLayout) root.findViewById(R.id.icone4);
            iconSlot5 = (RelativeLayout) root.findViewById(R.id.icone5);
            iconCard2 = (CardView) root.findViewById(R.id.cicone2);
            iconCard3 = (CardView) root.findViewById(R.id.cicone3);
            iconCard4 = (CardView) root.findViewById(R.id.cicone4);
            iconCard5 = (CardView) root.findViewById(R.id.cicone5);

            moreButton = (ImageView) root.findViewById(R.id.more);
            // Reads the static bitmap set by the adapter constructor, so the icon is set once per
            // holder rather than on every bind.
            moreButton.setImageBitmap(moreIcon);

            deleteButton = (ImageView) root.findViewById(R.id.delete);
            deleteButton.setImageBitmap(deleteIcon);
        }
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int pos) {
        bindGroupViewHolder(holder, pos);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return createGroupViewHolder(parent,viewType);
    }

    private String tag = "SmartGroupsRecyclerAdapter";
    /**
     * Static, like the two bitmaps below, so all instances share them and the most recently
     * constructed adapter's values apply to every holder.
     */
    static Context context;
    /**
     * Must be non-null, since both the click switch and the delete visibility check dereference
     * it; values other than the two handled names make row taps do nothing.
     */
    String source;
    static Bitmap moreIcon, deleteIcon;

    public GroupsRecyclerAdapter(Context context, List<PanelSet> groups, int itemLayoutId, String source) {
        this.groups = groups;
        this.layoutId = itemLayoutId;
        this.context = context;
        this.source = source;

        moreIcon = AppUtils.getIconBitmap(context, "moreh");
        deleteIcon = AppUtils.getIconBitmap(context, "delete");
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final GroupViewHolder holder = new GroupViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // A holder pressed while it is not bound to a row, for example during a removal
                // animation, has no position and is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                PanelSet group = groups.get(pos);
                AppUtils.log(tag,"sparent", source);
                switch (source) {
                    case "SelectSmartGroupActivity":
                        AppUtils.sendMessage(context, "SelectSmartGroupActivity", "Message", "select", "position", String.valueOf(pos));
                        break;
                    case "SelectSmartGroupFragment":
                        AppUtils.sendMessage(context, "PhoneActivity","Message",
                                "SetSmartGroupFragment", "ref", group.getRef());
                        break;
                }
            }
        });
        // Delete is hidden at creation for this source only, so every holder this adapter makes
        // stays without it; the listener below is still attached.
        if (source.equals("SelectSmartGroupActivity")) {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only the index is sent, so the receiver must resolve it against the same list
                // order this adapter shows.
                AppUtils.sendMessage(context, "SelectSmartGroupFragment", "Message", "removewidgetgroup", "position", String.valueOf(pos));
                AppUtils.logInt(context, tag, "position", pos);
            }
        });
        return holder;
    }

    public void bindGroupViewHolder(GroupViewHolder holder, int position) {
        PanelSet group = groups.get(position);
        List<WidgetIcon> iconlist = group.getVisiblePages();
        // Done before the preview views are built below, so each preview is created with touch
        // already turned off.
        for(WidgetIcon icon:iconlist) {
            icon.setTouchEnabled(false);
        }
        AppUtils.logInt(tag,"iconlist.size()",iconlist.size());
        // Slot one is always cleared first, because a recycled holder may still hold a previous
        // group's preview.
        holder.iconSlot1.removeAllViews();
        // Slot one stays empty when a group has no visible pages.
        if (!iconlist.isEmpty()) {
            holder.iconSlot1.addView(iconlist.get(0).createWidgetView(context,-850f,false,null));
        }
        // Each further slot is cleared and filled only when its page exists; otherwise its card is
        // made INVISIBLE, which keeps its space in the row. With three pages, slots one to three
        // are filled and cards four and five are hidden.
        if(iconlist.size()>1) {
            holder.iconCard2.setVisibility(View.VISIBLE);
            holder.iconSlot2.removeAllViews();
            holder.iconSlot2.addView(iconlist.get(1).createWidgetView(context,-850f,false,null));
        } else {
            holder.iconCard2.setVisibility(View.INVISIBLE);
        }
        if(iconlist.size()>2) {
            holder.iconCard3.setVisibility(View.VISIBLE);
            holder.iconSlot3.removeAllViews();
            holder.iconSlot3.addView(iconlist.get(2).createWidgetView(context,-850f,false,null));
        } else {
            holder.iconCard3.setVisibility(View.INVISIBLE);
        }
        if(iconlist.size()>3) {
            holder.iconCard4.setVisibility(View.VISIBLE);
            holder.iconSlot4.removeAllViews();
            holder.iconSlot4.addView(iconlist.get(3).createWidgetView(context,-850f,false,null));
        } else {
            holder.iconCard4.setVisibility(View.INVISIBLE);
        }
        if(iconlist.size() > 4) {
            holder.iconCard5.setVisibility(View.VISIBLE);
            holder.iconSlot5.removeAllViews();
            holder.iconSlot5.addView(iconlist.get(4).createWidgetView(context,-850f,false,null));
        } else {
            holder.iconCard5.setVisibility(View.INVISIBLE);
        }
        // The marker appears only past five pages: seven pages fill all five slots and show it,
        // while exactly five pages do not.
        if(iconlist.size() > 5 ) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        // tag the item view with the group it represents
        holder.itemView.setTag(group);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
