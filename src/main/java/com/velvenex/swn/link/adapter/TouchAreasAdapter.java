/*
 * Shows one row per touch area, with six swipe-icon slots, an enable switch, a delete button and
 * eight move and size buttons behind a swipe. Icon-slot taps go straight to the fragment's
 * onSwipeClicked. Every other action becomes an AppUtils.sendMessage addressed to
 * "SetSwipeAreaFragment" that carries a position or the area's tag. The constructor loads shared
 * static bitmaps that TouchAreaHolder's constructor reads, so an adapter must exist before any
 * holder is built. An area's modified flag turns its row grey (#DDDDDD) on first swipe-open or
 * switch toggle, and bindHolder repaints grey or white from that flag.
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
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.model.SwipeItem;
import com.velvenex.swn.link.model.ItemTouchArea;
import com.velvenex.swn.link.model.WidgetIcon;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.SwipeAreaSettingsFragment;

import java.util.List;

public class TouchAreasAdapter extends RecyclerView.Adapter {

    private String logTag = "TouchAreasRecyclerAdapter";
    /**
     * Held by reference and never resized here; the listeners read items by adapter position and
     * set their modified flag in place.
     */
    private List<ItemTouchArea> touchAreas;
    /**
     * These bitmaps are static, so they are shared by every instance and reloaded by each
     * constructor call; TouchAreaHolder reads several of them when it is built.
     */
    static Bitmap deleteIcon;
    static Bitmap addIcon;
    static Bitmap swipeArrowShort;
    static Bitmap swipeArrow;
    static Bitmap swipeArrowLeft;
    static Bitmap swipeArrowLateral;
    static Bitmap moveUpIcon;
    static Bitmap moveDownIcon;
    static Bitmap moveRightIcon;
    static Bitmap moveLeftIcon;
    static Bitmap widthUpIcon;
    static Bitmap heightUpIcon;
    static Bitmap widthDownIcon;
    static Bitmap heightDownIcon;
    /**
     * Static, so the context of the most recently built adapter is the one every listener uses for
     * messages and logging.
     */
    static Context appContext;
    /**
     * Layout resource inflated for each row; it must hold every id that TouchAreaHolder looks up.
     */
    private int itemLayoutId;

    // Provide a suitable constructor (depends on the kind of dataset)
    public TouchAreasAdapter(Context context, List<ItemTouchArea> touchAreas, int layoutId, SwipeAreaSettingsFragment _callback) {
        // Stores the list, layout and callback, then loads every bitmap by name; this must run
        // before createHolder, because the holder constructor assigns deleteIcon and the move and
        // size icons to its buttons.
        this.touchAreas = touchAreas;
        itemLayoutId = layoutId;
        this.appContext = context;
        callback = _callback;
        deleteIcon = AppUtils.loadBitmap(context, "delete");
        addIcon = AppUtils.loadBitmap(context, "addsmall");
        swipeArrow = AppUtils.loadBitmap(context, "swipearrow2");
        swipeArrowShort = AppUtils.loadBitmap(context, "swipearrowshort");
        swipeArrowLeft = AppUtils.loadBitmap(context, "swipearrowlateralleft");
        swipeArrowLateral = AppUtils.loadBitmap(context, "swipearrowlateral");
        moveUpIcon = AppUtils.loadBitmap(context, "moveup");
        moveDownIcon = AppUtils.loadBitmap(context, "movedown");
        moveRightIcon = AppUtils.loadBitmap(context, "moveright");
        moveLeftIcon = AppUtils.loadBitmap(context, "moveleft");
        widthUpIcon = AppUtils.loadBitmap(context, "widthup");
        heightUpIcon = AppUtils.loadBitmap(context, "heigthup");
        widthDownIcon = AppUtils.loadBitmap(context, "widthdown");
        heightDownIcon = AppUtils.loadBitmap(context, "heightdown");
    }


    /**
     * Fragment that receives icon-slot taps through onButtonClicked.
     */
    SwipeAreaSettingsFragment callback;


    /**
     * Inflates a row and attaches the listeners that do not depend on the bound item; each one
     * reads getAdapterPosition when the event fires, so a recycled holder reports the row it
     * currently shows.
     */
    public TouchAreaHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutId, parent, false);

        final TouchAreaHolder holder = new TouchAreaHolder(v);

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        // Only onOpen acts; onStartOpen is left empty.
        holder.swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
            @Override
            public void onStartOpen(com.daimajia.swipe.SwipeLayout layout) {

            }

            @Override
            public void onOpen(com.daimajia.swipe.SwipeLayout layout) {
                int position = holder.getAdapterPosition();

                // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer tied to an
                // item; returning early keeps touchAreas.get(-1) from throwing.
                if (position == -1) {
                    return;
                }
                AppUtils.logDebug(appContext, logTag, "position", position);

                // Only the first open of an unmodified area sends "swiped" with its position and
                // tag, greys the three backgrounds and sets the flag, so later opens send nothing
                // while the flag stays true.
                ItemTouchArea area = touchAreas.get(position);

                // change item BG color if swiped
                if (!area.isModified()) {
                    AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "swiped",
                            "position", String.valueOf(position), "tag", area.getTag());

                    holder.background1.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    holder.background2.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    holder.background3.setBackgroundColor(Color.parseColor("#DDDDDD"));

                    touchAreas.get(position).setModified(true);
                }
            }
        });

        // Slot numbers match the order in which bindHolder fills the slots: 1 and 2 are (vector,
        // orientation) (1,0) and (2,0), 3 and 4 are (1,2) and (1,-2), and 5 and 6 are (1,1) and
        // (1,-1).
        holder.icon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 1);
            }
        });

        holder.icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 2);
            }
        });

        holder.icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 3);
            }
        });

        holder.icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 4);
            }
        });

        holder.icon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 5);
            }
        });


        holder.icon6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                onButtonClicked(position, 6);
            }
        });


        // Sends only the position; removing the item is left to whoever receives the "delete"
        // message.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "delete",
                        "position", String.valueOf(position));
            }
        });


        // In a click listener the switch already holds its new state: checked sends "1",
        // unchecked sends "0". Do not change one side without the receiver of "enables".
        holder.enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is always enableSwitch, because this listener is set only on it.
                SwitchButton sw = (SwitchButton) v;
                String isEnabled = "0";
                if (sw.isChecked()) {
                    isEnabled = "1";
                }
                int position = holder.getAdapterPosition();
                if (position == -1) return;
                // Unlike swipe-open, "enables" is sent on every toggle; the grey background and
                // the modified flag are applied only the first time.
                ItemTouchArea area = touchAreas.get(position);
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "enables",
                        "position", String.valueOf(position), "isenabled", isEnabled);
                if (!area.isModified()) {
                    holder.background1.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    holder.background2.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    holder.background3.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    touchAreas.get(position).setModified(true);
                }
            }
        });

        return holder;
    }



    /**
     * Looks up each view once per holder; the delete button and the seven move and size buttons
     * get their static bitmaps here, while the icon slots and the switch are filled in bindHolder.
     */
    public static class TouchAreaHolder extends RecyclerView.ViewHolder {
        View rootView;
        RelativeLayout background1;
        RelativeLayout background2;
        RelativeLayout background3;
        SwipeLayout swipeLayout;
        RelativeLayout iconLayout1;
        ImageView icon1;
        ImageView icon1Glow;
        RelativeLayout iconLayout2;
        ImageView icon2;
        ImageView icon2Glow;
        RelativeLayout iconLayout3;
        ImageView icon3;
        ImageView icon3Glow;
        RelativeLayout iconLayout4;
        ImageView icon4;
        ImageView icon4Glow;
        RelativeLayout iconLayout5;
        ImageView icon5;
        ImageView icon5Glow;
        RelativeLayout iconLayout6;
        ImageView icon6;
        ImageView icon6Glow;
        ImageView deleteButton;
        com.kyleduo.switchbutton.SwitchButton enableSwitch;
        ImageView moveUpButton;
        ImageView moveDownButton;
        ImageView moveRightButton;
        ImageView moveLeftButton;
        ImageView widthUpButton;
        ImageView heightUpButton;
        ImageView widthDownButton;
        ImageView heightDownButton;


        public TouchAreaHolder(View v) {
            super(v);
            rootView = v;
            // findViewById returns null for an id the inflated layout lacks, and the
            // setImageBitmap calls below would then throw.
            background1 = (RelativeLayout) v.findViewById(R.id.background);
            background2 = (RelativeLayout) v.findViewById(R.id.background2);
            background3 = (RelativeLayout) v.findViewById(R.id.background3);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            iconLayout1 = (RelativeLayout) v.findViewById(R.id.icone1r);
            icon1 = (ImageView) v.findViewById(R.id.icone1);
            icon1Glow = (ImageView) v.findViewById(R.id.iconeg1);
            iconLayout2 = (RelativeLayout) v.findViewById(R.id.icone2r);
            icon2 = (ImageView) v.findViewById(R.id.icone2);
            icon2Glow = (ImageView) v.findViewById(R.id.iconeg2);
            iconLayout3 = (RelativeLayout) v.findViewById(R.id.icone3r);
            icon3 = (ImageView) v.findViewById(R.id.icone3);
            icon3Glow = (ImageView) v.findViewById(R.id.iconeg3);
            iconLayout4 = (RelativeLayout) v.findViewById(R.id.icone4r);
            icon4 = (ImageView) v.findViewById(R.id.icone4);
            icon4Glow = (ImageView) v.findViewById(R.id.iconeg4);
            iconLayout5 = (RelativeLayout) v.findViewById(R.id.icone5r);
            icon5 = (ImageView) v.findViewById(R.id.icone5);
            icon5Glow = (ImageView) v.findViewById(R.id.iconeg5);
            iconLayout6 = (RelativeLayout) v.findViewById(R.id.icone6r);
            icon6 = (ImageView) v.findViewById(R.id.icone6);
            icon6Glow = (ImageView) v.findViewById(R.id.iconeg6);
            deleteButton = (ImageView) v.findViewById(R.id.delete);
            deleteButton.setImageBitmap(deleteIcon);
            enableSwitch = (com.kyleduo.switchbutton.SwitchButton) v.findViewById(R.id.switchButton);
            moveUpButton = (ImageView) v.findViewById(R.id.moveup);
            moveUpButton.setImageBitmap(moveUpIcon);
            moveDownButton = (ImageView) v.findViewById(R.id.movedown);
            moveDownButton.setImageBitmap(moveDownIcon);
            moveRightButton = (ImageView) v.findViewById(R.id.moveright);
            moveRightButton.setImageBitmap(moveRightIcon);
            moveLeftButton = (ImageView) v.findViewById(R.id.moveleft);
            moveLeftButton.setImageBitmap(moveLeftIcon);
            widthUpButton = (ImageView) v.findViewById(R.id.widthup);
            widthUpButton.setImageBitmap(widthUpIcon);
            heightUpButton = (ImageView) v.findViewById(R.id.heigthup);
            heightUpButton.setImageBitmap(heightUpIcon);
            widthDownButton = (ImageView) v.findViewById(R.id.widthdown);
            widthDownButton.setImageBitmap(widthDownIcon);
            heightDownButton = (ImageView) v.findViewById(R.id.heigthdown);
            heightDownButton.setImageBitmap(heightDownIcon);
        }
    }


    /**
     * Fills one row. Unlike createHolder's listeners, the listeners set here capture position and
     * area at bind time, and each rebind replaces them because a view keeps only one click
     * listener.
     */
    public void bindHolder(final TouchAreaHolder holder, final int position) {

        // A tap on the row sends "select" with the position captured at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "select",
                        "position", String.valueOf(position));
            }
        });

        // Gives swipeLayout a listener that does nothing; setting any click listener makes the
        // view clickable.
        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final ItemTouchArea area = touchAreas.get(position);

        // Negated, so an area rotation of 30 turns glows 1 to 4 by -30 degrees.
        int rotation = -area.getRotation();
        setSwipeIcon(holder.iconLayout1, holder.icon1, area, 1, 0);
        holder.icon1Glow.setImageBitmap(pickIcon(1, 0));
        holder.icon1Glow.setRotation(rotation);

        setSwipeIcon(holder.iconLayout2, holder.icon2, area, 2, 0);
        holder.icon2Glow.setImageBitmap(pickIcon(2, 0));
        holder.icon2Glow.setRotation(rotation);

        setSwipeIcon(holder.iconLayout3, holder.icon3, area, 1, 2);
        holder.icon3Glow.setImageBitmap(pickIcon(1,2));
        holder.icon3Glow.setRotation(rotation);

        setSwipeIcon(holder.iconLayout4, holder.icon4, area, 1, -2);
        holder.icon4Glow.setImageBitmap(pickIcon(1, -2));
        holder.icon4Glow.setRotation(rotation);

        // Slots 5 and 6 turn by the negated getSwipeAngle(1) and getSwipeAngle(-1) rather than by
        // the shared rotation; an angle of 45 turns icon5Glow by -45.
        int angle = area.getSwipeAngle(1);
        setSwipeIcon(holder.iconLayout5, holder.icon5, area, 1, 1);
        holder.icon5Glow.setImageBitmap(pickIcon(1, 1));
        holder.icon5Glow.setRotation(-angle);

        angle = area.getSwipeAngle(-1);
        setSwipeIcon(holder.iconLayout6, holder.icon6, area, 1, -1);
        holder.icon6Glow.setImageBitmap(pickIcon(1, -1));
        holder.icon6Glow.setRotation(-angle);

        // enable switch state
        holder.enableSwitch.setChecked(area.isEnabled());

        // set background color if not sent
        if (area.isModified()) {
            holder.background1.setBackgroundColor(Color.parseColor("#DDDDDD"));
            holder.background2.setBackgroundColor(Color.parseColor("#DDDDDD"));
            holder.background3.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        else {
            holder.background1.setBackgroundColor(Color.WHITE);
            holder.background2.setBackgroundColor(Color.WHITE);
            holder.background3.setBackgroundColor(Color.WHITE);

        }


        // The move and size buttons identify the area by the tag captured at bind time, not by
        // position, and they do not mark the row modified.
        holder.moveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "moveup", "tag", area.getTag());
            }
        });


        holder.moveDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "movedown", "tag", area.getTag());
            }
        });

        holder.moveRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "moveright", "tag", area.getTag());
            }
        });

        holder.moveLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "moveleft", "tag", area.getTag());
            }
        });

        holder.widthUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "widthup", "tag", area.getTag());
            }
        });

        holder.heightUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "heigthup", "tag", area.getTag());
            }
        });

        holder.widthDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "widthdown", "tag", area.getTag());
            }
        });

        holder.heightDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.sendMessage(appContext, "SetSwipeAreaFragment", "Message", "heigthdown", "tag", area.getTag());
            }
        });




        // The root view's tag holds the area bound last, replaced on each bind.
        holder.rootView.setTag(area);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder returns only TouchAreaHolder instances.
        bindHolder((TouchAreaHolder) holder, position);


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return touchAreas.size();
    }


    /**
     * Logs the position, then forwards it and the slot number, from 1 to 6, to the fragment.
     */
    private void onButtonClicked(int position, int button) {
        AppUtils.logDebug(appContext, logTag, "buttonClicked position", position);

        callback.onSwipeClicked(position, button);
    }

    /**
     * When the area has a swipe for this (vector, orientation), its icon is coloured black and
     * drawn into layout at 35 dp, and the add image is cleared. Otherwise the slot shows addIcon.
     */
    private void setSwipeIcon(RelativeLayout layout, ImageView add, ItemTouchArea area, int vector, int orientation) {
        SwipeItem swipe = area.findSwipe(vector, orientation);
        if (swipe != null) {
            WidgetIcon icon = swipe.getIcon();
            // Calls setColors on the object that getIcon returns, just before drawing it.
            icon.setColors("#000000");
            AppUtils.showIcon(layout, icon, AppUtils.dpToPx(35));
            AppUtils.log(logTag, "layout.getHeight()", layout.getHeight());

            add.setImageBitmap(null);
        }
        else {
            // Clears any icon drawn for a swipe that the recycled row showed earlier.
            layout.removeAllViews();
            add.setImageBitmap(addIcon);
        }
    }

    /**
     * Chooses the glow arrow: (1,2) gives swipeArrowLeft and (1,-2) gives swipeArrowLateral.
     * (1,0), (1,1) and (1,-1) give swipeArrowShort, and (2,0) gives swipeArrow.
     */
    private Bitmap pickIcon(int vector, int orientation) {
        if (Math.abs(orientation) == 2) {
            if (orientation == 2)
                return swipeArrowLeft;
            else
                return swipeArrowLateral;
        }
        else if (vector == 1)
            return swipeArrowShort;
        else
            return swipeArrow;
    }



}
