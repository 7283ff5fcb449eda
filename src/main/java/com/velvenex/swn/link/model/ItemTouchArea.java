/*
 * Models a touch area placed on a square in percent units (0 to 100 on each axis), anchored to an
 * edge or corner, and holding the swipe actions it triggers. The type string "code:index" drives
 * everything: code picks the edge or corner, the default size, the base angle and the swipe grid,
 * and index picks the slot along an edge. Position and size are kept as "a;b" strings, and every
 * geometry change ends in layoutSwipes, so the swipe items follow the area. serialize and the
 * serial constructor round-trip all fields with "::key::" markers, and the swipes are joined by
 * "::itemswipe::". The create methods turn the percentages into views for the phone editor or the
 * watch.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvenex.swn.smartwearnotification.R;
import com.velvenex.swn.smartwearnotification.Utils;

import java.util.ArrayList;

public class ItemTouchArea {
    String type;
    String tag;

    /**
     * "x;y" in percent of the container. It can be negative because areas on an edge are centred
     * on that edge.
     */
    String location;
    /**
     * "width;height" in percent of the container.
     */
    String size;
    String swipe;
    String vibrate;
    String enabled;
    String shown;
    String isSelected;
    String angle;
    /**
     * Starts with exactly one swipe in the new-area constructors. The serial constructor may leave
     * it empty.
     */
    ArrayList<SwipeItem> itemSwipeList;

    /**
     * Filled by setGridFromType and used only by layoutSwipes to place the swipe anchor.
     */
    int gridWidth;
    int gridHeight;
    /**
     * Degrees added per step in getSwipeAngle.
     */
    int angleStep=45;

    private String logTag = "ItemTouchArea";

    /**
     * setDefaultSize must run before placeByType, because placement subtracts half the size. The
     * type is taken from the widget icon reference, so that reference must have the "code:index"
     * form.
     */
    public ItemTouchArea(Context context,WidgetIcon wicon)
    {
        this.tag=Utils.newTag();
        this.type=wicon.getRef();
        setDefaultSize(context);
        placeByType(context, false);
        resetSwipes(wicon);
        layoutSwipes();
        this.swipe="30";
        this.vibrate="1";
        this.enabled="1";
        this.shown="1";
        this.isSelected="0";
    }

    public ItemTouchArea(Context context,String type)
    {
        this.tag=Utils.newTag();
        this.type=type;
        setDefaultSize(context);
        placeByType(context, false);
        // Builds a placeholder WidgetIcon from the type, so the area starts with one swipe just
        // like the other constructor.
        WidgetIcon wicon=new WidgetIcon(type,true);
        resetSwipes(wicon);
        layoutSwipes();
        this.swipe="30";
        this.vibrate="1";
        this.enabled="1";
        this.shown="1";
        this.isSelected="0";
    }

    /**
     * Restores every field by its marker, including the tag, so the area keeps its identity. The
     * swipe list is rebuilt only when its section is not empty. Otherwise it stays empty, not
     * null.
     */
    public ItemTouchArea(String serial,Context context)
    {
        this.tag=Utils.extractValue(serial,"tag");
        this.type=Utils.extractValue(serial,"type");
        this.location=Utils.extractValue(serial, "location");
        this.size=Utils.extractValue(serial, "size");
        this.swipe=Utils.extractValue(serial,"swipe");
        this.vibrate=Utils.extractValue(serial,"vibrate");
        this.enabled=Utils.extractValue(serial,"enabled");
        this.shown=Utils.extractValue(serial,"shown");
        this.isSelected=Utils.extractValue(serial,"isselected");
        this.angle=Utils.extractValue(serial,"angle");

        String tempSerial = Utils.extractValue(serial,"itemSwipeList");
        this.itemSwipeList=new ArrayList<SwipeItem>();
        if(!tempSerial.equals(""))
        {
            // Splits on the same separator that serialize uses to join the swipes.
            String[]itemList=Utils.splitBy(tempSerial,"::itemswipe::");

            for(int i=0;i<itemList.length;i++)
            {
                SwipeItem newitemSwipeItem=new SwipeItem(context,itemList[i]);
                this.itemSwipeList.add(newitemSwipeItem);
            }
            if(angle.equals("")) getRotation();
        }
    }

    /**
     * Null fields become "" and are written back into the object. This means that calling
     * serialize, or isSameSerialization, normalises the area.
     */
    public String serialize()
    {
        String serializedItem ="";
        if(tag==null) tag="";
        if(type==null) type="";
        if(location==null) location="";
        if(size==null) size="";
        if(swipe==null) swipe="";
        if(vibrate==null) vibrate="";
        if(enabled==null) enabled="";
        if(shown==null) shown="";
        if(angle==null) angle="";
        serializedItem+="::tag::"+tag+"::tag::";
        serializedItem+="::type::"+type+"::type::";
        serializedItem+="::location::"+location+"::location::";
        serializedItem+="::size::"+size+"::size::";
        serializedItem+="::swipe::"+swipe+"::swipe::";
        serializedItem+="::vibrate::"+vibrate+"::vibrate::";
        serializedItem+="::enabled::"+enabled+"::enabled::";
        serializedItem+="::shown::"+shown+"::shown::";
        serializedItem+="::angle::"+angle+"::angle::";
        serializedItem+="::isselected::"+isSelected+"::isselected::";
        String itemswipes="";
        if (itemSwipeList != null && itemSwipeList.size()>0)
        {
            for(SwipeItem sitem:itemSwipeList)
            {
                // The separator goes only between entries, which matches the split in the serial
                // constructor.
                itemswipes = Utils.appendWithSeparator(itemswipes,"::itemswipe::" , sitem.serialize());
            }
        }
        serializedItem+="::itemSwipeList::"+itemswipes+"::itemSwipeList::";
        return serializedItem;
    }


    /**
     * Collects the shortcut references of swipes whose icon is a shortcut, joined by
     * "::widgetpanel::". It returns "" when there are none.
     */
    public String getWidgetPanelNames()
    {
        String list="";
        if (itemSwipeList != null && itemSwipeList.size()>0)
        {
            for(SwipeItem sitem:itemSwipeList)
            {
                if(sitem.getIcon().isShortcut())list=Utils.appendToList(list,"::widgetpanel::",sitem.getIcon().getShortcut().getRef());
            }
        }
        return list;
    }
    /**
     * Removes every swipe whose shortcut reference equals name. It returns true if at least one
     * was removed.
     */
    public Boolean removeWidgetPanel(String name)
    {
        Boolean rem=false;
        if (itemSwipeList != null && itemSwipeList.size()>0)
        {
            // Walks backwards so that removing index i does not shift the entries that are still
            // to be checked.
            for(int i=itemSwipeList.size()-1;i>=0;i--)
            {
                if(itemSwipeList.get(i).getIcon().isShortcut())
                {
                    if(itemSwipeList.get(i).getIcon().getShortcut().getRef().equals(name))
                    {
                        itemSwipeList.remove(i);
                        rem=true;
                    }
                }
            }
        }
        return rem;
    }

    /**
     * Anchors all swipe widgets at one point, found from the area's position plus a quarter of its
     * size scaled by the grid. This is called after every move, resize or swipe change.
     */
    public void layoutSwipes()
    {
        this.setGridFromType();
        // For example, type 1 (grid 2x3) at 15;-10 with size 30;20 gives x = 15 + 2*30/4 = 30 and
        // y = -10 + 3*20/4 = 5.
        float x= getPositionX() +(float)gridWidth*getSizeWidth()/4f;
        float y=getPositionY() +(float)gridHeight*getSizeHeight()/4f;
        for(SwipeItem sw:itemSwipeList)
        {
            sw.updateWidgetsPos((int)x,(int)y);

        }

    }

    /**
     * Maps each type code 1 to 8 to grid factors. Any other code leaves the previous values, which
     * start at 0.
     */
    public void setGridFromType()
    {
        int type=Integer.parseInt(this.getTypeCode());
        switch(type)
        {
            case 8:
                gridWidth=3;
                gridHeight=3;
                break;
            case 6:
                gridWidth=1;
                gridHeight=1;
                break;
            case 5:
                gridWidth=1;
                gridHeight=3;
                break;
            case 7:
                gridWidth=3;
                gridHeight=1;
                break;
            case 1:
                gridWidth=2;
                gridHeight=3;
                break;
            case 3:
                gridWidth=2;
                gridHeight=1;
                break;
            case 2:
                gridWidth=1;
                gridHeight=2;
                break;
            case 4:
                gridWidth=3;
                gridHeight=2;
                break;

        }

    }

    /**
     * The part before ":" of the type, e.g. "3" for "3:2". Callers parse it as an int, so it must
     * be numeric.
     */
    public String getTypeCode()
    {
        return type.split(":")[0];
    }

    /**
     * The part after ":". It throws if the type has no colon.
     */
    public String getTypeIndex()
    {
            return type.split(":")[1];
    }

    public ArrayList<SwipeItem>getSwipes()
    {
        return itemSwipeList;
    }
    /**
     * Matches on both length and delta angle. Because the loop does not stop early, the last match
     * wins. It returns null when nothing matches.
     */
    public SwipeItem findSwipe(int Length,int Delta){
        SwipeItem sw=null;
        if (itemSwipeList.size()>0)
        {
            for(SwipeItem s:itemSwipeList)
            {
                Boolean isGoodDelta = (s.getDeltaAngle()==Delta);
                Boolean isGoodLength=(s.getLength()==Length);

                if(isGoodDelta&isGoodLength)sw=s;
            }

        }
        return sw;
    }

    /**
     * Codes 1 and 2 are straight swipes of length 1 and 2. Codes 3 and 4 turn by ±2 steps, and 5
     * and 6 turn by ±1 step, all of length 1. Other codes give null.
     */
    public SwipeItem findSwipeByCode(int swipeCode)
    {
        SwipeItem sw = null;
        switch (swipeCode)
        {
            case 1:
                sw=findSwipe(1,0);
                break;
            case 2:
                sw=findSwipe(2,0);
                break;
            case 3:
                sw=findSwipe(1,2);
                break;
            case 4:
                sw=findSwipe(1,-2);
                break;
            case 5:
                sw=findSwipe(1,1);
                break;
            case 6:
                sw=findSwipe(1,-1);
                break;

        }
        return sw;
    }

    /**
     * Puts psw in place of the last swipe that has the same length and delta. If there is no such
     * swipe, the list is left unchanged and psw is not added.
     */
    public void replaceSwipe(SwipeItem psw)
    {
        if (itemSwipeList.size()>0)
        {
            int i=-1;
            int n=0;
            for(SwipeItem s:itemSwipeList)
            {
                Boolean isGoodDelta = (s.getDeltaAngle()==psw.getDeltaAngle());
                Boolean isGoodLength=(s.getLength()==psw.getLength());
                if(isGoodDelta&isGoodLength)i=n;
                n++;
            }
            if(i>-1)
            {
                itemSwipeList.remove(i);
                itemSwipeList.add(i,psw);
            }
        }

    }

    /**
     * Removes only the last swipe with the same length and delta as psw, and nothing if none
     * matches.
     */
    public void removeSwipe(SwipeItem psw)
    {
        if (itemSwipeList.size()>0)
        {
            int i=-1;
            int n=0;
            for(SwipeItem s:itemSwipeList)
            {
                Boolean isGoodDelta = (s.getDeltaAngle()==psw.getDeltaAngle());
                Boolean isGoodLength=(s.getLength()==psw.getLength());
                if(isGoodDelta&isGoodLength)i=n;
                n++;
            }
            if(i>-1)itemSwipeList.remove(i);
        }
    }

    public int getRotation()
    {
        return this.getBaseAngle();
    }

    /**
     * Base angle plus 45 degrees per step. For example, type 5 (225) with step 4 gives 405, which
     * wraps to 45. A result of exactly 360, or a negative one, is returned unwrapped.
     */
    public int getSwipeAngle(int swipeAngle)
    {
        int angle=getRotation()+ angleStep *swipeAngle;
        if(angle>360) angle=angle-360;
        return angle;
    }

    /**
     * Compares the full serialized forms, so the tag and selection state count as well.
     */
    public Boolean isSameSerialization(ItemTouchArea iarea)
    {
        return this.serialize().equals(iarea.serialize());
    }

    public Boolean hasSameTag(ItemTouchArea iarea)
    {
        return this.getTag().equals(iarea.getTag());
    }

    /**
     * Drops all existing swipes and keeps one default swipe for icon.
     */
    public void resetSwipes(WidgetIcon icon)
    {
        itemSwipeList= new ArrayList<SwipeItem>();

        SwipeItem sw1=new SwipeItem(icon);
        itemSwipeList.add(sw1);
        layoutSwipes();
    }

    /**
     * Replaces instead of duplicating: any swipe with the same index as sw is removed before sw is
     * appended at the end.
     */
    public void addSwipe(SwipeItem sw)
    {
        for(int i=itemSwipeList.size()-1; i>=0;i--)
        {
            if(itemSwipeList.get(i).hasSameIndex(sw)) itemSwipeList.remove(i);
        }
        itemSwipeList.add(sw);
        layoutSwipes();
    }

    /**
     * The flags are stored as "1" and "0" strings. A null or any other value reads as false.
     */
    public Boolean isSelected()
    {
        Boolean sel=false;
        if(isSelected!=null)sel=isSelected.equals("1");
        return sel;
    }

    public void setSelected(Boolean sel)
    {
        isSelected=(sel)?"1":"0";
    }

    // Set once the editor row of this area has been swiped or switched; not stored.
    Boolean modified=false;

    public Boolean isModified()
    {
        return modified;
    }

    public void setModified(Boolean mod)
    {
        modified=mod;
    }

    public void setShown(Boolean shown)
    {
        this.shown=(shown)?"1":"0";
    }

    public Boolean isShown()
    {
        Boolean shown=false;
        if(this.shown!=null)shown=this.shown.equals("1");
        return shown;
    }

    public Boolean isEnabled()
    {


        Boolean enable=false;
        if(enabled!=null)enable=enabled.equals("1");

        return enable;
    }



    public void setEnabled(Boolean enable)
    {


        enabled=(enable)?"1":"0";
    }

    /**
     * Clamps each axis so the area's centre stays between 0 and 100. For example, width 30 limits
     * x to -15..85, so moving from 80 by +10 ends at 85.
     */
    public void moveBy(Context context,int dx,int dy)
    {
        int xpos=getPositionX()+dx;
        if (xpos>(100 - getSizeWidth()/2)) xpos=100 - getSizeWidth()/2;
        if (xpos< (-getSizeWidth()/2)) xpos=-getSizeWidth()/2;
        setPositionX(xpos);

        int ypos=getPositionY()+dy;
        if (ypos>(100 - getSizeHeight()/2)) ypos=100 - getSizeHeight()/2;
        if (ypos< (-getSizeHeight()/2)) ypos=-getSizeHeight()/2;
        setPositionY(ypos);
        layoutSwipes();
    }

    /**
     * Size never drops below 10 on either axis.
     */
    public void resize(Context context,int dw,int dh)
    {

        int dwidth=getSizeWidth()+dw;
        if(dwidth<10)dwidth=10;
        setSizeWidth(dwidth);

        int dheight=getSizeHeight()+dh;
        if(dheight<10)dheight=10;
        setSizeHeight(dheight);

        // Shifts by half the requested change so the area grows or shrinks around its centre. For
        // example, width 30 plus 10 becomes 40 and x moves by -5. Integer division rounds odd
        // changes toward zero.
        moveBy(context,-dw/2,-dh/2);


    }

    /**
     * Types 1 and 3 (top and bottom edges) keep 30 wide by 20 high. Types 2 and 4 (right and left)
     * swap this to 20 by 30. Codes 5 and up get a 40 square.
     */
    public void setDefaultSize(Context context)
    {
        int basesizesmall=20;
        int basesizemed=30;
        int basesizebig=40;
        float sizeheight=basesizesmall;
        float sizewidth=basesizemed;
        int type=Integer.parseInt(getTypeCode());
        // Only the corner size grows on large screens.
        if(Utils.isLargeScreen(context))
        {
                basesizebig=50;
        }
        // edge areas (1-4) get a fixed size, corner areas (5 and up) a square one
        if(type<5)
        {
            switch(type)
            {
                case 1:
                case 3:
                    break;
                case 2:
                    sizeheight=basesizemed;
                    sizewidth=basesizesmall;
                    break;
                case 4:
                    sizeheight=basesizemed;
                    sizewidth=basesizesmall;
                    break;
                // Codes below 1 get a zero size.
                default:
                    sizeheight=0;
                    sizewidth=0;
                    break;
            }
        }
        else
        {
            sizeheight=basesizebig;
            sizewidth=basesizebig;
        }
        setSizeHeight((int)sizeheight);
        setSizeWidth((int)sizewidth);
    }

    /**
     * Centres the area on its edge or corner, so half of it lies outside the square. Along an
     * edge, the index picks a slot.
     */
    public void placeByType(Context context,Boolean setTag)
    {
        int type=Integer.parseInt(getTypeCode());
        int ipos=Integer.parseInt(getTypeIndex());
        Utils.logValue(context,logTag, "ipos", ipos);
        float sizeheight=getSizeHeight();
        float sizewidth=getSizeWidth();
        float slotPos=0;

        float farSlotPos=75;
        float nearSlotPos=25;


        // Compact or large layouts use thirds (33/66) instead of quarters (25/75).
        if(Utils.isCompactLayout()|Utils.isLargeScreen(context))
        {
            nearSlotPos=33;
            farSlotPos=66;
        }

        // Top and right edges count slots from the near end, while bottom and left count from the
        // far end. An index outside 1 to 3 leaves the slot at 0.
        if(type<3)
        {
            switch (ipos) {
                case 1:
                    slotPos = nearSlotPos;
                    break;
                case 2:
                    slotPos=50;
                    break;
                case 3:
                    slotPos = farSlotPos;
                    break;
            }

        }
        else
        {
            switch (ipos) {
                case 1:
                    slotPos = farSlotPos;
                    break;
                case 2:
                    slotPos=50;
                    break;
                case 3:
                    slotPos = nearSlotPos;
                    break;
            }
        }

        Utils.logValue(context,logTag, "dpos", slotPos);
        Utils.logValue(context,logTag, "l", sizewidth);

        float x=0;
        float y=0;
        // For example, type 1 index 1 with size 30;20 gives x = 25 - 15 = 10 and y = -10. Codes 8,
        // 5, 6 and 7 sit on the top-left, top-right, bottom-right and bottom-left corners.
        switch(type)
        {
            case 8:
                x=-sizewidth/2;
                y=-sizeheight/2;
                break;
            case 6:
                x=100-sizewidth/2;
                y=100-sizeheight/2;
                break;
            case 5:
                x=100-sizewidth/2;
                y=-sizeheight/2;
                break;
            case 7:
                x=-sizewidth/2;
                y=100-sizeheight/2;
                break;
            case 1:
                x=slotPos-sizewidth/2;
                y=-sizeheight/2;
                break;
            case 3:
                x=slotPos-sizewidth/2;
                y=100-sizeheight/2;
                // Watches with a flat bottom move bottom areas up to a line at 90.
                if(Utils.hasFlatBottom(context)) y=90-sizeheight/2;
                break;
            case 2:
                x=100-sizewidth/2;
                y=slotPos-sizeheight/2;
                break;
            case 4:
                x=-sizewidth/2;
                y=slotPos-sizeheight/2;
                break;
        }
        Utils.logValue(context,logTag, "setAreaPositionforType x", x);
        Utils.logValue(context,logTag, "setAreaPositionforType y", y);
        setPositionX((int)x);
        setPositionY((int)y);

        if(setTag)
        {
        }
    }

    public String getTag()
    {
        return tag;
    }

    public String getType()
    {
        return type;
    }

    /**
     * An unset location reads as 0. Otherwise the first field is parsed, and a non-numeric value
     * throws.
     */
    public int getPositionX()
    {
        int x=0;
        if (location!=null&&!location.equals("")) x=Integer.parseInt(location.split(";")[0]);
        return x;
    }

    public int getPositionY()
    {
        int y=0;
        if (location!=null) if (!location.equals("")) y=Integer.parseInt(location.split(";")[1]);
        return y;
    }

    public int getSizeWidth()
    {
        int w=0;
        if (size!=null&&!size.equals("")) w=Integer.parseInt(size.split(";")[0]);
        return w;
    }

    public int getSizeHeight()
    {
        int h=0;
        if (size!=null) if (!size.equals("")) h=Integer.parseInt(size.split(";")[1]);
        return h;
    }

    /**
     * An unset location is first seeded as "0;0", so the other coordinate is kept, or starts at 0.
     */
    public void setPositionX(int x)
    {
        if(location==null) location="0;0";
        if(location.equals("")) location="0;0";
        String[] coord=location.split(";");
        location=String.valueOf(x) + ";" + coord[1];
    }

    public void setPositionY(int y)
    {
        if(location==null) location="0;0";
        if(location.equals(""))location="0;0";
        String[] coord=location.split(";");
        location=coord[0] + ";" + String.valueOf(y);
    }

    public void setSizeWidth(int w)
    {
        if(size==null)size="100;100";
        if(size.equals(""))size="100;100";
        String[] dim=size.split(";");
        size=String.valueOf(w) + ";" + dim[1];
    }

    public void setSizeHeight(int h)
    {
        if(size==null)size="100;100";
        if(size.equals(""))size="100;100";
        String[] dim=size.split(";");
        size=dim[0] + ";" + String.valueOf(h);
    }


    /**
     * Sizes the touch view in percent of containerSizeDp and positions it with top and left
     * margins. Only the phone app colours it: yellow when selected, light grey otherwise.
     */
    public RelativeLayout createSwipeArea(final Context context, float containerSizeDp)
    {
        if (location.equals("")) location="0;0";
        Utils.logText(context,logTag, "location", location);
        int resource = R.layout.area_layout;
        LayoutInflater inflater = LayoutInflater.from(context);
        float height = getSizeHeight()* containerSizeDp/100;
        float width = getSizeWidth()* containerSizeDp/100;
        RelativeLayout layout = (RelativeLayout)inflater.inflate(resource, null, false);
        RelativeLayout touch = (RelativeLayout)layout.findViewById(R.id.touch);

        if(Utils.isPhoneApp(context))
        {
            if(isSelected())
            {
                touch.setBackgroundColor(Color.YELLOW);
            }
            else
            {
                touch.setBackgroundColor(Color.LTGRAY);
            }
        }

        RelativeLayout area = (RelativeLayout)layout.findViewById(R.id.touch);

        Utils.logValue(context,logTag, "height", height);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int)width, (int)height);


        // For example, a container of 200 with position 10;-10 gives margins of 20 and -20.
        // Negative margins let half-outside edge areas extend past the container.
        float x = (getPositionX()) /100f* containerSizeDp;
        float y = (getPositionY()) /100f* containerSizeDp;
        Utils.logValue(context,logTag, " x", x);
        Utils.logValue(context,logTag, "y", y);
        llp.setMargins((int)x, (int)y,0,0);
        area.setLayoutParams(llp);

        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Utils.logText(context,logTag, "onClick", "onClick");
                    // Clicking sends the tag to the area settings fragment instead of changing the
                    // selection here.
                    Utils.sendFragmentMessage(context,"SetSwipeAreaFragment","Message","selectme","tag",tag);

            }
        });



        return layout;
    }

    /**
     * Unlike createSwipeArea, this sets only width and height and no position. The root view
     * carries the area tag.
     */
    public RelativeLayout createWatchArea(final Context context, float refH)
    {
        if (location.equals("")) location="0;0";
        Utils.logText(context,logTag, "location", location);
        int resource = R.layout.area_layout_watch;
        LayoutInflater inflater = LayoutInflater.from(context);
        float height = getSizeHeight()*refH/100;
        float width = getSizeWidth()*refH/100;
        RelativeLayout layout = (RelativeLayout)inflater.inflate(resource, null, false);
        RelativeLayout touch = (RelativeLayout)layout.findViewById(R.id.touch);

        Utils.logValue(context,logTag, "isselected", isSelected());
        if(isSelected())
        {
            touch.setBackgroundColor(Color.YELLOW);
        }
        else
        {
            touch.setBackgroundColor(Color.WHITE);
        }
        RelativeLayout area = (RelativeLayout)layout.findViewById(R.id.touch);
        area.getLayoutParams().height = (int)height;
        area.getLayoutParams().width = (int)width;
        layout.setTag(tag);
        return layout;
    }

    /**
     * Edge codes map to multiples of 90 (4→0, 3→90, 2→180, 1→270), and corners sit 45 degrees
     * between them. Unknown codes give 0.
     */
    public int getBaseAngle()
    {
        int a = 0;
        switch (Integer.parseInt(this.getTypeCode())) {
            case 1:
                a = 270;
                break;
            case 2:
                a = 180;
                break;
            case 3:
                a = 90;
                break;
            case 4:
                a = 0;
                break;
            case 5:
                a = 225;
                break;
            case 6:
                a = 135;
                break;
            case 7:
                a = 45;
                break;
            case 8:
                a = 315;
                break;

        }
        return a;
    }









}
