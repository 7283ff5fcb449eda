/*
 * Holds one panel's settings as strings, its ordered list of WidgetIcon items, and the Android
 * views built from them. Settings travel in a tagged text format in which each value sits between
 * two copies of its tag, as in ::nbicons::8::nbicons::. The constructors fill them from that
 * format or from fixed values, and serialize writes the same format back. Every constructor except
 * the no-argument one registers a local broadcast receiver, and it routes messages to refresh
 * methods. Those methods set selectedRef or a pending action and then call updateIconViews, which
 * rebuilds only the matching icon views. updateIconViews does nothing until initViews or
 * setupIconsLayout has created iconViews.
 */
package com.velvenex.swn.link.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class ItemPanel {


String logTag="";

Boolean isHidden=false;
Boolean isSlideOpen=false;

String ref;
/**
 * -1 means not yet computed; computeWidth fills it only while it is -1, so the width is worked out
 * once per instance.
 */
int widthPx=-1;


/**
 * Extra top offset added to every icon view; inflateRootView sets it to 20 dp on the alternate
 * screen.
 */
int topMargin=0;
/**
 * One-shot flag: setPendingAction raises it, and updateIconViews uses it for a single pass and
 * then clears it.
 */
private Boolean hasPendingAction=false;
Boolean isLocked=false;

WidgetIcon lastItem=null;
Boolean needsRedraw=false;

/**
 * Flag settings stored as text, "1" or "0" in the defaults; they are copied in and out of the
 * tagged format without being parsed.
 */
String hasPie, hasPagerPie;
/**
 * An empty layout means not chosen yet, and resolveLayout replaces it on first use; panelIcon is
 * text that getPanelBitmap decodes into a bitmap.
 */
String alphaPie, alphaPagerPie, layout, panelIcon;

Bitmap pieBitmap ,pagerBitmap;
ImageView pieImage,pagerImage;
ImageView backButton;
/**
 * Model list; its order decides the order of the views that addIconsViews creates.
 */
List<WidgetIcon> itemIcons;
/**
 * One inflated view per icon, with the root view tagged with that icon's ref; it stays null until
 * the views are built, and getIconViewCount reports -1 in that case.
 */
List<RelativeLayout> iconViews;

/**
 * An empty value selects every icon in updateIconViews, and any other value selects only the icon
 * with that ref; it is reset to "" after each pass.
 */
private String selectedRef;
private String actionArg;
float iconSize;
/**
 * Records the "id" extra of the last broadcast that passed the id check.
 */
String lastIntentId;

View rootView;
private RelativeLayout iconsLayout;

/**
 * Numeric text parsed with Integer.parseInt wherever icons are built or loaded, so it must hold
 * digits.
 */
String iconCount;


//----------------------------------------------------------------

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry "Message" and "id" string extras; a missing one yields
            // null, and the equals calls below then throw.
            String s_message=intent.getStringExtra("Message");

            AppUtils.logString(context,logTag,"Message",s_message);
            String gid = intent.getStringExtra("id");

            // A broadcast whose id is the literal text intentId is only logged as an old intent;
            // any other id is handled and then stored in lastIntentId.
            if(!gid.equals("intentId") ){

                if (s_message.equals("refreshItemIcon") )
                {
                    // refreshItemIcon names one icon ref; onIconRefUpdated reloads the icons only
                    // when that ref belongs to this panel.
                    String refUpdate=intent.getStringExtra("reftoupdate");
                    AppUtils.logString(context,logTag,"reftoupdate",refUpdate);

                    onIconRefUpdated(context, refUpdate);
                }
                else if (s_message.equals("updateLastPhoneApp") )
                {

                    updateLastPhoneApp(context);
                }
                else if (s_message.equals("updatewidgets") )
                {
                    // updatewidgets carries a sub-type and a data string that dispatchUpdate
                    // routes on; the first two message kinds do not pass through dispatchUpdate.
                    String updatetype=intent.getStringExtra("updatetype");
                    String data=intent.getStringExtra("data");
                    AppUtils.printString(logTag,"updatetype",updatetype);
                    AppUtils.printString(logTag,"data",data);
                    dispatchUpdate(context, updatetype, data);

                }

                lastIntentId=gid;
            }
            else{
                AppUtils.logString(context,logTag,"SlideMusicView ","old intent");
            }

        }
    };



//------------------------------------------------------------------

    public ItemPanel(Context context,String pref, Boolean isOpen) {

        // ref must be set first, because loadDefaults builds the default icons for this ref.
        ref=pref;

        // The order matters: loadDefaults fills itemIcons, and initViews then creates one view per
        // icon from that list.
        loadDefaults(context);
        initViews(context);
        registerReceiver();

    }


    /**
     * Leaves ref, itemIcons' settings and the views null and registers no receiver; serialize
     * later turns the null settings into "" or "8", but a null ref is written as the text null.
     */
    public ItemPanel() {
        ref=ref;
        itemIcons=new ArrayList<WidgetIcon>();

    }


    /**
     * Fixed settings of "0" with 8 icons and an empty icon list; no views are built until
     * initViews or getRootView is called.
     */
    public ItemPanel(Boolean isOpen, String pref) {
        ref=pref;

        hasPie="0";
        hasPagerPie="0";
        alphaPie="0";
        alphaPagerPie="0";
        iconCount="8";
        layout="";
        panelIcon="";

        itemIcons=new ArrayList<WidgetIcon>();

        registerReceiver();

    }



    public ItemPanel(String s, Context mActivity) {

        // A tag missing from s gives an empty value; nbicons is the only one given a fallback,
        // below.
        ref= AppUtils.getTagValue(s,"ref");
        hasPie= AppUtils.getTagValue(s,"haspie");
        hasPagerPie= AppUtils.getTagValue(s,"haspiegager");
        alphaPie= AppUtils.getTagValue(s,"alphapie");
        alphaPagerPie= AppUtils.getTagValue(s,"alphapiegager");
        iconCount= AppUtils.getTagValue(s,"nbicons");
        layout= AppUtils.getTagValue(s,"layout");
        panelIcon= AppUtils.getTagValue(s,"panelicon");

        // An absent nbicons tag becomes "8" so parseInt succeeds; a non-numeric value still throws
        // NumberFormatException.
        if(iconCount.equals(""))
            iconCount ="8";

        String iconsdata= AppUtils.getTagValue(s,"itemIconList");
        // buildIcons gets the raw itemIconList text and the icon count, so the list size comes
        // from that helper rather than from the text alone.
        itemIcons=AppUtils.buildIcons(mActivity, ref, Integer.parseInt(iconCount), iconsdata);
        registerReceiver();

    }





    /**
     * When loadicons is false, itemIcons stays null, so only the methods that check for null
     * (findIconByRef, widgetPanelRefsExcept, checkReady, onToggle, removeWidgetGroup,
     * dispatchUpdate) can be used on this instance.
     */
    public ItemPanel(String s, Context mActivity, Boolean loadicons) {

        ref= AppUtils.getTagValue(s,"ref");
        hasPie= AppUtils.getTagValue(s,"haspie");
        hasPagerPie= AppUtils.getTagValue(s,"haspiegager");
        alphaPie= AppUtils.getTagValue(s,"alphapie");
        alphaPagerPie= AppUtils.getTagValue(s,"alphapiegager");
        iconCount= AppUtils.getTagValue(s,"nbicons");

        layout= AppUtils.getTagValue(s,"layout");
        panelIcon= AppUtils.getTagValue(s,"panelicon");

        if(iconCount.equals(""))
            iconCount ="8";

        if(loadicons) {
            String refstring = AppUtils.getTagValue(s, "itemIconList");
            itemIcons=new ArrayList<WidgetIcon>();
            // An empty or absent itemIconList keeps the new empty list, and parseIcons is not
            // called.
            if(!refstring.equals(""))
               itemIcons = AppUtils.parseIcons(mActivity, refstring);

        }
        registerReceiver();

    }




//--------------------------------------------------------------------------------------------------

// save

public String serialize()
{
    // Null settings are replaced in the fields themselves, not only in the output, so calling
    // serialize also changes this object.
    if(hasPie==null)
        hasPie="";
    if(hasPagerPie==null)
        hasPagerPie="";
    if(alphaPie==null)
        alphaPie="";
    if(alphaPagerPie==null)
        alphaPagerPie="";
    // A null count falls back to "8", the same default the parsing constructors use.
    if(iconCount==null)
        iconCount="8";

    if(layout==null)
        layout="";

    if(panelIcon==null)
        panelIcon="";

    // Example with the default values: ref 1;0;1 gives ::ref::1;0;1::ref::::haspie::1::haspie::
    // and so on; ref gets no null check.
    String s="";
    s+="::ref::"+ref+"::ref::";
    s+="::haspie::"+hasPie+"::haspie::";
    s+="::haspiegager::"+hasPagerPie+"::haspiegager::";
    s+="::alphapie::"+alphaPie+"::alphapie::";

    s+="::alphapiegager::"+alphaPagerPie+"::alphapiegager::";
    s+="::nbicons::"+iconCount+"::nbicons::";

    s+="::layout::"+layout+"::layout::";
    s+="::panelicon::"+panelIcon+"::panelicon::";
    return s;
}

/**
 * The result is serialize() plus an itemIconList block holding joinIconRefs(), which is the layout
 * that the String/Context constructors read back; context is not used.
 */
public String serializeWithIcons(Context context)
{
    String s=serialize();
    s+="::itemIconList::";
    s+=joinIconRefs();
    s+="::itemIconList::";
    return s;
}

/**
 * Joins each icon's toStoreString() with ::icon:: through appendWithSeparator; an empty list gives
 * "", and a null list throws.
 */
public String joinIconRefs()
{
    String s="";
    if(itemIcons.size()>0) {
        for (WidgetIcon el : itemIcons) {
            s=AppUtils.appendWithSeparator(s,"::icon::",el.toStoreString());
        }
    }
    return s;
}

// refresh icons

public void refreshIcons() {
    for (WidgetIcon el : itemIcons) {
        el.refreshNotif();
    }
}


// save icons


public void saveIcons(Context context) {

    // Key example: ref 1;0;1 stores under IconsData1;0;1, which holds the icon list without the
    // panel settings.
    AppUtils.saveString(context, "IconsData" +ref,joinIconRefs());

}


    /**
     * Builds the same text as serializeWithIcons, with the joining loop written inline.
     */
    public String serializeFull(Context context) {

        String s=serialize();
        s+="::itemIconList::";
        if(itemIcons.size()>0) {
            for (WidgetIcon el : itemIcons) {
                s=AppUtils.appendWithSeparator(s,"::icon::",el.toStoreString());
            }
        }
        s+="::itemIconList::";
        return s;
    }


    public void updateItemIcon(WidgetIcon item) {
        // replaces every icon that matches the given item

        Boolean found=false;

        AppUtils.printString(logTag, "updateOneItemIcon item.getref()", item.getRef());
        if (itemIcons.size() > 0) {

            // Walks from the end and replaces each matching slot in place with the same instance,
            // so the list size and order stay the same, and several matches all end up sharing
            // item.
            for(int i=itemIcons.size()-1; i>=0; i--){
                AppUtils.printString(logTag, "updateOneItemIcon IconList.get(i).getref()", itemIcons.get(i).getRef());
                AppUtils.printInt(logTag, "updateOneItemIcon i", i);
                if (itemIcons.get(i).isSameItem(item)) {

                    itemIcons.remove(i);
                    itemIcons.add(i, item);
                    found=true;
                }
            }
        }
    }

// get bitmaps
   public void persistIcons(Context context) {

    // Calls getBitmap on every icon, last to first, only for its effect on that icon.
    if (itemIcons.size() > 0) {
        for (int i =  itemIcons.size()-1; i >= 0; i--) {
            WidgetIcon el=itemIcons.get(i);

            el.getBitmap(context);

        }

    }

   }

    /**
     * Returns the first icon whose ref matches, while findItemByRef returns the last; null for a
     * null list, an empty list or no match.
     */
    public WidgetIcon findIconByRef( String ref) {

        if(itemIcons!=null) {
            if (itemIcons.size() > 0) {

                for (WidgetIcon el : itemIcons) {
                    if (el.getRef().equals(ref))
                        return el;

                }
            }
        }
        return null;
    }

    /**
     * Collects the shortcut refs of shortcut icons and joins them with ::widgetpanel::.
     */
    public String widgetPanelRefsExcept( String ref) {
        String res="";
        if(itemIcons!=null) {
            if (itemIcons.size() > 0) {

                for (WidgetIcon el : itemIcons) {

                    if(el.isShortcut()) {
                        ShortCut sc=el.getShortcut();
                        // The test is contains, not equals: an argument of 12 excludes shortcuts
                        // with refs 1, 2 and 12.
                        if (! ref.contains( sc.getRef() ))
                            res = AppUtils.appendWithSeparator(res, "::widgetpanel::", sc.getRef());
                    }
                }
            }
        }

        return res;
    }

    public Boolean checkReady() {
        Boolean res=true;
        if(itemIcons!=null) {

            if (itemIcons.size() > 0) {
                for (WidgetIcon el : itemIcons) {

                }
            }
        }
        return res;
    }

    public void onToggle(Boolean isopen) {

        if(itemIcons!=null) {

            if (itemIcons.size() > 0) {
                for (WidgetIcon el : itemIcons) {

                }
            }
        }

    }



    /**
     * Removes every shortcut icon whose shortcut ref equals ref exactly, and returns true if at
     * least one was removed.
     */
    public Boolean removeWidgetGroup( String ref) {

        AppUtils.printString(logTag, "removeOneWidgetGroup ref", ref);
        Boolean result=false;
        if(itemIcons!=null) {
            AppUtils.printInt(logTag, "removeOneWidgetGroup IconList.size()", itemIcons.size());
            if (itemIcons.size() > 0) {
                // Walking backwards keeps the indexes still to visit valid after remove(i) shifts
                // the later items down.
                for (int i = itemIcons.size() - 1; i >= 0; i--) {
                    AppUtils.printBoolean(logTag, "removeOneWidgetGroup IconList.get(i).isShortCut()", itemIcons.get(i).isShortcut());
                    AppUtils.printString(logTag, "removeOneWidgetGroup IconList.get(i).gettype()", itemIcons.get(i).getType());

                    if (itemIcons.get(i).isShortcut()){
                        AppUtils.printString(logTag, "removeOneWidgetGroup IconList.get(i).getitemShortCut().getref()", itemIcons.get(i).getShortcut().getRef() );
                        if (itemIcons.get(i).getShortcut().getRef().equals(ref)) {
                            itemIcons.remove(i);
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

//-------------------------------------------------------------------------------------------------

// properties

    public int getItemCount()
    {
        // Throws when itemIcons is null, which happens after the String/Context/Boolean
        // constructor is called with loadicons false.
        return itemIcons.size();
    }

    public int getIconViewCount()
    {
        // -1 tells "views never built" apart from 0, which means the views were built for an empty
        // list.
        int ret=-1;
        if(iconViews!=null)
            ret=iconViews.size();

        return ret;
    }

    /**
     * Compares the text after the first semicolon with "0": 1;0 gives true and 1;0;1 gives false,
     * because the rest is "0;1". Without a semicolon, indexOf gives -1 and the whole ref is
     * compared.
     */
    public Boolean isTrailingZero()
    {
        Boolean ret=false;
        int pos=ref.indexOf(";");
        ret= ref.substring(pos+1).equals("0");

        return ret;
    }

//-------------------------------------------------------------------------------------------------

// save & loads

    public void saveItemPanel(Context context) {
        // Writes two entries: ItemPanel+ref with settings and icons together, then IconsData+ref
        // with the icons alone through saveIcons.
        String text=serializeWithIcons(context);
        AppUtils.saveString(context, "ItemPanel" + ref, text );
        saveIcons(context);
    }

   // send the panel data
   public void saveNewPanelData(Context context) {
       // Sends the path NewItemPanelData/ followed by ref, a colon and the full serialized text.
       String text=serializeWithIcons(context) ;
       AppUtils.sendData(context,"NewItemPanelData/"+ref+":"+text);

   }


    // set all defaults icons
    public void loadDefaults(Context context) {

        // The ref tag in the default text is not read, so the panel keeps its own ref and takes
        // only the other default settings.
        String s=defaultPanelString();

        // init wid panel

        hasPie= AppUtils.getTagValue(s,"haspie");
        hasPagerPie= AppUtils.getTagValue(s,"haspiegager");
        alphaPie= AppUtils.getTagValue(s,"alphapie");
        alphaPagerPie= AppUtils.getTagValue(s,"alphapiegager");
        iconCount = AppUtils.getTagValue(s,"nbicons");
        layout= AppUtils.getTagValue(s,"layout");
        panelIcon= AppUtils.getTagValue(s,"panelicon");

        // Builds the default icon set for this ref; with the default text, the count parsed here
        // is 8.
        itemIcons= AppUtils.defaultIcons(context,ref,Integer.parseInt(iconCount));

    }

    private String defaultPanelString()
    {
        String s="";

        s+="::ref::1;0;1::ref::";
        s+="::haspie::1::haspie::";
        s+="::haspiegager::1::haspiegager::";
        s+="::alphapie::1::alphapie::";

        s+="::alphapiegager::1::alphapiegager::";
        s+="::nbicons::8::nbicons::";
        // An empty layout value, so resolveLayout later chooses round or square for the device.
        s+="::layout::::layout::";
        s+="::panelicon::::panelicon::";

        return s;
    }


//-------------------------------------------------------------------------------------------------

// manage layout

    public void rebuildIcons(Context context, int iconnb) {


        // This local shadows the field, and resolveLayout may still store a chosen layout in the
        // field as a side effect.
        String layout=resolveLayout(context);
        // arrangeIcons returns the list that replaces itemIcons; iconnb sets how many icons it
        // arranges.
        itemIcons=AppUtils.arrangeIcons(context, itemIcons, ref, iconnb,layout, true);
    }

    public String resolveLayout(Context context) {
        // An empty layout is resolved once from the device shape and stored, so later calls return
        // the stored value; a null layout, as left by the no-argument constructor, throws here.
        if(layout.equals(""))
        {
            if(AppUtils.isRoundLayout(context))
                layout = "round";
            else
                layout = "square";
        }

        return layout;
    }



    public Boolean isNotFree(Context context) {
        // Any layout not starting with free counts, including a resolved round or square, so an
        // empty layout also counts as not free.
        return !resolveLayout(context).startsWith("free");
    }


//-------------------------------------------------------------------------------------------------

// manage icons

    public void removeIconByRef(String ref) {

        // Keeps overwriting i, so only the last icon with that ref is removed; i is an int, so
        // remove(int) removes by position.
        int index=0;
        int i=-1;

        for(WidgetIcon el: itemIcons)
        {
            if(el.getRef().equals(ref))
                i=index;
            index++;
        }
        if(i!=-1)
            itemIcons.remove(i);
    }


//-------------------------------------------------------------------------------------------------

// properties get and set, base UI
    public Bitmap getPanelBitmap() {
        return AppUtils.decodeBitmap(panelIcon);
    }

    public String getPanelIcon() {
        return panelIcon;
    }

    public List<WidgetIcon> getItemIcons() {
        // Returns the live list, so changes a caller makes change this panel directly.
        return itemIcons;
    }

    // check complete

    public Boolean allIconsAvailable() {
        // Becomes false when any icon reports hasRef(); an empty list returns true.
        Boolean res = true;
        for (WidgetIcon el: itemIcons)
        {
            if(el.hasRef())
                res = false;
        }
        return res;
    }


//-------------------------------------------------------------------------------------------------

// UI management, ajusted for widget panels

    public String getRef() {
        return ref;
    }

    public Boolean isHidden() {
        return isHidden;
    }

    public View getRootView(Context context) {
        // Builds the views on first request; later calls return the same root view.
        if(rootView==null)
            initViews(context);
        return rootView;
    }




    public void reloadFromStorage(Context context) {

        // Replaces the icons with the stored ones for iconCount, then clears selectedRef so
        // updateIconViews rebuilds every view whose tag matches a loaded icon.
        itemIcons=AppUtils.loadIcons(context,ref,Integer.parseInt(iconCount));
        selectedRef= "";
        updateIconViews(context);
    }

    /**
     * Returns the ref up to the second semicolon: for 1;0;5, pos is 1, the rest is 0;5, pos2 is 1,
     * and the result is the first 3 characters, 1;0. A ref with fewer than two semicolons gives
     * "".
     */
    public String panelRef( String ref) {
        String res="";
        int pos=ref.indexOf(";");
        if(pos>-1) {
            int pos2= ref.substring(pos+1).indexOf(";");
            if(pos2>-1)
                res= ref.substring(0,pos+pos2+1);
        }
        return res;
    }


    /**
     * Returns the last character before the first semicolon: 12;0 gives 2. A ref with no
     * semicolon, or one that starts with a semicolon, throws StringIndexOutOfBoundsException.
     */
    public String getPagerSuffix() {

        int pos=ref.indexOf(";");
        String s=ref.substring(0,pos);
        return s.substring(s.length()-1);
    }



//--------------------------------------------------------------------------------------------------



// refresh the given icon when it belongs to this panel
public void selectIcon(Context context,  String iconref) {
    // Widget panels accept any icon ref, while other panels act only when the icon's panelRef
    // equals their own ref: ref 1;0 accepts 1;0;3 and ignores 2;0;3.
    if (isWidget()) {
        selectedRef=iconref;
        updateIconViews(context);
    } else {
            String panelref=panelRef(iconref);
        AppUtils.logString(context, logTag, "panelref", panelref);
        if(panelref.equals(ref)) {
                    AppUtils.logString(context, logTag, "iconref", iconref);

                    selectedRef=iconref;
                    updateIconViews(context);
                }

            }
}


//-----------------------------------------------------------------------------------------------

//updates


   private void registerReceiver() {

       // listen for "ItemPanel" broadcasts

           LocalBroadcastManager.getInstance(MyApp.appContext).registerReceiver(updateReceiver,new IntentFilter("ItemPanel"));

   }


public void dispatchUpdate(Context context, String s_type, String s_data) {

    // A null or empty icon list ignores every update type, and an unknown type is also ignored.
    if(itemIcons!=null) {

        if (itemIcons.size() > 0) {

            if (s_type.equals("updateIconApp") )
            {
                onItemUpdate(context, s_data);
            }
            else if (s_type.equals("updatequicksettings") )
            {

                // The quick-settings data becomes the argument that each icon's isRunnable is
                // tested against on the next redraw.
                setPendingAction(context, s_data);
            }
            else if (s_type.equals("updateLastPhoneApp"))
            {
                updateLastPhoneApp(context);
            }
            else if (s_type.equals("itemactiontag") ) {
                updateItemActionByTag(context, s_data);
            }
            else if (s_type.equals("WidgetGroupView") ) {
                updateWidgetGroupView(context, s_data);
            }
            else if (s_type.equals("updateWidgetbyType") ) {
                updateWidgetByType(context, s_data);
            }
        }
    }

}




public void onIconRefUpdated(  Context context , String iconRefToUpdate) {

    AppUtils.logBoolean(context,logTag,"updateIcone",isWidget());
    // A widget panel always selects the icon ref and redraws, but reloads its icons only when the
    // ref belongs to it, keeping the current list size as the count.
    if(isWidget()) {
        // A widget group's own icons are reloaded from storage too, as below.
        if(panelRef(iconRefToUpdate).equals(ref))
            itemIcons = AppUtils.loadIcons(context, ref, itemIcons.size());
        selectedRef = iconRefToUpdate;
        updateIconViews(context);
    }
    else
        {
            String panelref=panelRef(iconRefToUpdate);
            AppUtils.logString(context, logTag, "panelref", panelref);
            if(panelref.equals(ref)) {
                AppUtils.logString(context, logTag, "iconref", iconRefToUpdate);
                // Non-widget panels reload using the stored iconCount instead of the current list
                // size.
                itemIcons = AppUtils.loadIcons(context, ref, Integer.parseInt(iconCount));

                selectedRef=iconRefToUpdate;
                updateIconViews(context);
            }
        }

}

    public void onRefreshTriggered( Context context, String extra) {

    }


    public void onItemUpdate(  Context context, String ref) {

        for (WidgetIcon el : itemIcons) {

        }
    }

    public void onIconAction( Context context,  String ref) {

    }


    public void updateItemActionByTag( Context context,  String tag) {

        AppUtils.logString(context,logTag, "updateItemActionbyTag tag", tag);

        for (WidgetIcon el : itemIcons) {
            if (el.isAction()) {
                AppUtils.logString(context,logTag, "updateItemActionbyTag el.getitemAction().getTag()", el.getAction().getItemName());
                if (el.getAction().getItemName().equals(tag) ){
                        // updateIconViews clears selectedRef after each pass, so setting it and
                        // redrawing once per match refreshes the matching icons one at a time.
                        selectedRef= el.getRef();
                    updateIconViews(context);
                }
            }
        }
    }




    public void updateWidgetGroupView(  Context context,  String refgroup) {

        for (WidgetIcon el : itemIcons) {
            if (el.isShortcutWithData()) {
                // The single bar evaluates both sides; an empty refgroup selects every shortcut
                // icon that has data.
                if (el.getShortcut().getRef().equals( refgroup ) | refgroup.equals("") ){
                    selectedRef = el.getRef();
                    updateIconViews(context);
                }
            }

        }

    }


    public void updateWidgetByType(  Context context,  String widgettype) {

        for (WidgetIcon el : itemIcons) {

                // Every icon whose type equals widgettype is redrawn, each one in its own pass.
                if (el.getType().equals( widgettype )) {
                    selectedRef = el.getRef();
                    updateIconViews(context);
                }

        }
    }

    public void refreshContactIcons(  Context context,  String refcontact) {

        for (WidgetIcon el : itemIcons) {
            if (el.isTasker()) {
                AppUtils.logString(context,logTag, "updateContactView", el.getTasker().getIcon());
                // Matches tasker icons by comparing their icon value with the given text.
                if (el.getTasker().getIcon().equals( refcontact )) {
                    selectedRef = el.getRef();
                    updateIconViews(context);
                }

            }

        }
    }

    public void refreshGroupIcons( Context context) {

            for (WidgetIcon el : itemIcons) {
                // Each icon that reports isContactStrict is redrawn in its own pass.
                if (el.isContactStrict()) {
                    selectedRef = el.getRef();
                    updateIconViews(context);
                }
            }
    }


    public void refreshLinkedIcons( Context context) {

        for (WidgetIcon el : itemIcons) {
            if (el.isLinked()) {
                selectedRef = el.getRef();
                updateIconViews(context);
            }
        }
    }


    public void refreshLiveIcons( Context context) {

        for (WidgetIcon el : itemIcons) {
            if (el.isLive()) {
                selectedRef = el.getRef();
                updateIconViews(context);
            }
        }
    }


    public void refreshDynamicIcons( Context context) {

        for (WidgetIcon el : itemIcons) {
            if (el.isDynamic()) {
                selectedRef = el.getRef();
                updateIconViews(context);
            }
        }
    }


    public void updateLastPhoneApp(  Context context) {

        AppUtils.logString(context, logTag, "updateLastPhoneApp", "updateLastPhoneApp");
        for (WidgetIcon el : itemIcons) {
            // The && means getAction is read only for quick-action icons.
            if (el.isQuickAction() && el.getAction().getItemName().equals("lastphoneapp")) {
                selectedRef = el.getRef();
                updateIconViews(context);
            }

        }

    }



    public void onPanelChanged( Context context,  String updatedata) {

        }
    public void onPanelReset(  Context context) {

    }
    public void onLayoutChanged(  Context context,  String layout) {}

    public void updateSmartGroups( Context context) {

        AppUtils.logString(context, logTag, "updateSmartGroups", "updateSmartGroups");
        for (WidgetIcon el : itemIcons) {
            // getShortcut is read only after isShortcut is true, and each smart-group shortcut is
            // redrawn on its own.
            if (el.isShortcut() && el.getShortcut().isSmartGroup()) {
                selectedRef = el.getRef();
                updateIconViews(context);
            }
        }
    }

    public void setPendingAction(Context context, String data ) {
        // An empty selectedRef combined with the pending flag makes the next pass rebuild every
        // icon whose isRunnable accepts data.
        selectedRef = "";
        hasPendingAction=true;
        actionArg=data;
        updateIconViews(context);
    }





//-------------------------------------------------------------------------------------------------


// widget detection
    public Boolean isWidget() {
        Boolean ret=false;
        // This is a prefix test, so a ref such as -12;0 also counts as a widget.
        if(ref.startsWith("-1"))
            ret=true;
        return ret;
    }

    public Boolean isSecondaryWidget() {
        Boolean ret=false;
        if(ref.startsWith("-2"))
            ret=true;
        return ret;
    }


//-------------------------------------------------------------------------------------------------

// ui

    public void initViews( Context context) {

        // inflateRootView must run first, because setupIconsLayout adds the icon views into the
        // iconsLayout it finds.
        inflateRootView(context);
        setupIconsLayout(context);

    }

    private void inflateRootView( Context context) {

        AppUtils.logString(context, logTag, "setRootView", "setRootView");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Widget panels use the widget layout without pie images; other panels use the wear layout
        // and load the pie and pager images into it.
        if(isWidget())
            rootView = inflater.inflate(R.layout.widgetview_layout, null, false);
        else {
            rootView = inflater.inflate(R.layout.wear_fragment, null, false);
            pieImage = (ImageView) rootView.findViewById(R.id.pie);
            pagerImage = (ImageView) rootView.findViewById(R.id.piepager);
            loadPieImages(context);
            applyDigitalClockSetting(context);
        }


        // The width must be known before icons are laid out, because their positions are
        // percentages of widthPx.
        computeWidth(context);
        if(AppUtils.isAltScreen())
            topMargin = AppUtils.dpToPx(context,20);
        iconsLayout = (RelativeLayout) rootView.findViewById(R.id.icones);

        // Starts an empty view list each time the root is inflated, so it matches the new root.
        iconViews = new ArrayList<RelativeLayout>();
    }

    public void computeWidth( Context context) {


    AppUtils.logInt(context,logTag, "setWidth width0", widthPx);

    // On a phone, the width comes from a dimension resource that depends on widget or not; on a
    // watch it is 320 on the alternate screen, otherwise the widthdisplay preference with 320 as
    // the fallback.
    if(widthPx ==-1)
    {
        if (AppUtils.isPhone(context)) {

            if(isWidget()){
                widthPx = context.getResources().getDimensionPixelSize(R.dimen.widgetscreen_size);
            }
            else {
                widthPx = context.getResources().getDimensionPixelSize(R.dimen.phonepie_size);
            }

        }
        else {
             if(AppUtils.isAltScreen())
                widthPx = 320;
            else
            widthPx = AppUtils.getIntPref(context, "widthdisplay", 320);

        }
    }

    AppUtils.logInt(context,logTag, "setWidth width", widthPx);
    }

    public void setupIconsLayout( Context context) {

                // When no root view exists yet, the widget layout is inflated as a container, so
                // this method also works without inflateRootView.
                if (rootView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);

                    rootView = inflater.inflate(R.layout.widgetview_layout, null, false);
                    iconsLayout = (RelativeLayout) rootView.findViewById(R.id.icones);

                }
                // Appends one new view per icon to iconsLayout and iconViews, without removing
                // views added earlier.
                addIconsViews(context);
    }


    public void addOrReplaceItem( Context context, WidgetIcon newitem, Boolean suggestrebuild) {

        List<WidgetIcon> newList = new ArrayList<WidgetIcon>();
        Boolean needsAddItem=true;
        // Builds a new list in which every icon with the same ref is replaced by newitem at its
        // position; if none matches, newitem goes at the end.
        for(WidgetIcon el : itemIcons){

            if( el.getRef().equals( newitem.getRef() ) ) {
                newList.add(newitem);
                needsAddItem=false;
            }
            else
                newList.add(el);
        }

        if(needsAddItem)
            newList.add(newitem);

        itemIcons=newList;

        // The single ampersand evaluates isNotFree even when suggestrebuild is false, so the
        // layout field may be resolved; the rebuild runs only for non-free layouts when requested.
        if(isNotFree(context) & suggestrebuild) {
            rebuildIcons(context,itemIcons.size());
        }
        setupIconsLayout(context);
    }


    // returns the last icon with the given ref, or null
    public WidgetIcon findItemByRef( String ref) {
        // Keeps the last match, so when refs repeat, updateIconViews works with the last icon that
        // has that ref.
        WidgetIcon res=null;
        for(WidgetIcon el : itemIcons){

            if( el.getRef().equals( ref ) ) {
                res = el;
            }
        }
        return res;

    }


    public void loadPieImages( Context context) {


        // Builds the image name from device traits: pie, plus square on non-round screens, plus
        // 360 on the alternate screen, so a square watch with that screen loads piesquare360; on a
        // phone the remoteisRound preference, true by default, decides.
        String h = "pie";
        if (AppUtils.isPhone(context)) {

            if (!AppUtils.getBooleanPref(context,"remoteisRound",true))
                h += "square";
        } else {
            if (!AppUtils.isRoundDevice())
                h += "square";
            if (AppUtils.isAltScreen())
                h += "360";

        }

        // Both bitmaps are cached in fields, so they are loaded only on the first call for this
        // instance.
        if (pieBitmap == null)
            pieBitmap = AppUtils.loadBitmap(context,h,(int)AppUtils.getScreenSize(context));

        pieImage.setImageBitmap(pieBitmap);

        // The pager image is set only when the ref ends in ;0, with the name extended by pager and
        // the suffix: ref 3;0 on a round watch loads piepager3.
        if( isTrailingZero()) {
            h+="pager"+getPagerSuffix();

        if (pagerBitmap == null)
            pagerBitmap = AppUtils.loadBitmap(context, h,(int)AppUtils.getScreenSize(context));

        pagerImage.setImageBitmap(pagerBitmap);
    }
    }


    public void addIconsViews( Context context) {


            if(iconsLayout==null)
                iconsLayout = (RelativeLayout) rootView.findViewById(R.id.icones);
            if(iconViews==null)
                iconViews=new ArrayList<RelativeLayout>();


            AppUtils.logInt(context, logTag, "addIconsViews IconList.size()", itemIcons.size());
            for (int pos = 0; pos < itemIcons.size(); pos++) {
                WidgetIcon el = itemIcons.get(pos);


                AppUtils.logInt(context, logTag, "addIconsViews width", widthPx);
                // createView receives this panel and the current width, so widthPx must already be
                // computed.
                RelativeLayout inflatedlayout = el.createView(context, widthPx,this);

                AppUtils.logInt(context, logTag, "addIconsViews width2", widthPx);
                RelativeLayout iconlayout = (RelativeLayout) inflatedlayout.findViewById(R.id.r2);

                // The root view's tag is the icon ref, which updateIconViews uses to find the icon
                // again; the inner r2 view gets the position index.
                inflatedlayout.setTag(el.getRef());
                iconlayout.setTag(pos);

                iconsLayout.addView(inflatedlayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                float left, top;
                // Both axes scale by the width: posX 25 and posY 50 at widthPx 320 give margins of
                // 80 and 160, plus topMargin on the top.
                left = el.getPosX() / 100f * widthPx;
                top = el.getPosY() / 100f * widthPx;
                AppUtils.logFloat(context, logTag, "addIconsViews x", left);
                AppUtils.logFloat(context, logTag, "addIconsViews y", top);

                params.setMargins((int) left, (int) top + topMargin, 0, 0);

                inflatedlayout.setLayoutParams(params);
                iconViews.add(inflatedlayout);
            }




        // Only main panels get a back button; widget and secondary widget panels skip it.
        if(!isWidget()& !isSecondaryWidget()) {
            if(AppUtils.isAltScreen())
                backButton = (ImageView) rootView.findViewById(R.id.p00);
            else
               backButton = (ImageView) rootView.findViewById(R.id.p0);

            // A ref whose part after the first semicolon is not 0 shows the back icon; a ref
            // ending in ;0 shows exit, but only when canExit is true.
            if( !isTrailingZero() )
                   backButton.setImageBitmap( AppUtils.getIconBitmap(context, "back"));
            else if (AppUtils.canExit(context))
            backButton.setImageBitmap(AppUtils.getIconBitmap(context, "exit"));

            // The size is 18 percent of the width times the iconsizefactor preference: factor 1 at
            // width 320 gives 57.6, cast to 57 px. The preference must parse as a float.
            iconSize = Float.parseFloat(AppUtils.getStringPref(context, "iconsizefactor", "1")) * widthPx * 0.18f;
            backButton.getLayoutParams().height = (int) iconSize;
            backButton.getLayoutParams().width = (int) iconSize;
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logString(context, logTag, "onClick1", "onClick");
                    // The click repeats the same test at click time, going back for inner panels
                    // and closing for a ref ending in ;0 when exit is allowed.
                    if( !isTrailingZero() )
                        AppUtils.goBack(context,ref);

                    else if (AppUtils.canExit(context)) {
                        MyApp.closeCurrentAndClean();
                    }
                }
            });
        }

    }


    // re-creates the views of the selected icons (all when no icon is selected)
    public void updateIconViews( Context context) {


        // Nothing happens until the views exist, and the one-shot state is then left as it was.
        if(iconViews!=null) {
            if(selectedRef==null)
                selectedRef="";
            if(actionArg==null)
                actionArg="";
            if(needsRedraw==null)
                needsRedraw=false;

            {


                List<RelativeLayout> newList = new ArrayList<RelativeLayout>();
                WidgetIcon item;
                int count = 1;
                for (RelativeLayout el : iconViews) {
                    // The root view's tag is the icon ref set when the view was created.
                    String refdata=(String)el.getTag();

                    AppUtils.logString(context,logTag, "ref", refdata);
                    item = findItemByRef( refdata );
                    // Views whose tag no longer matches any icon are left in place unchanged.
                    if(item!=null) {

                        Boolean runnableMatchCondition = hasPendingAction;

                        if( hasPendingAction)
                            runnableMatchCondition=item.isRunnable(context, actionArg);

                        Boolean existingMatchesGroupCondition= selectedRef.equals("");

                        existingMatchesGroupCondition|= selectedRef.equals( item.getRef() );

                        Boolean existingMatchCondition =!hasPendingAction ;


                        // Without a pending action, a view is rebuilt when selectedRef is empty or
                        // equals its ref. With one, it is rebuilt only if isRunnable accepts
                        // actionArg and the same selectedRef test passes.
                        if( (runnableMatchCondition | existingMatchCondition)  &  existingMatchesGroupCondition ) {


                            AppUtils.logString(context, logTag, "updateWidgetsViews", "updateWidgetsViews" );

                            // The old view is removed and the new one is appended, so a rebuilt
                            // icon moves to the end of the layout's child order and is drawn on
                            // top.
                            iconsLayout.removeView(el);
                            RelativeLayout inflatedlayout = item.createView(context, widthPx,this);
                            RelativeLayout iconlayout = (RelativeLayout) inflatedlayout.findViewById(R.id.r2);
                            inflatedlayout.setTag(item.getRef());
                            // Here the inner r2 view gets the ref text as its tag, whereas
                            // addIconsViews stores the Integer position.
                            iconlayout.setTag( refdata );
                            iconsLayout.addView(inflatedlayout);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            int left, top;
                            left = (int) (item.getPosX() / 100f * widthPx);
                            top = (int) (item.getPosY() / 100f * widthPx);
                            params.setMargins(left, top + topMargin, 0, 0);
                            inflatedlayout.setLayoutParams(params);
                            // count - 1 is the index of el, and set() replaces in place without
                            // changing the list size, so the for-each loop does not fail.
                            iconViews.set(count - 1, inflatedlayout);
                        }
                    }
                    count++;
                }
                iconsLayout.requestLayout();
                // Clears the one-shot state so the next pass starts again from "all icons, no
                // action".
                hasPendingAction=false;
                selectedRef="";
                actionArg="";
            }
        }
    }


//-------------------------------------------------------------------------------------------------

// digital clock

    public void applyDigitalClockSetting( Context context) {
        if(AppUtils.getBooleanSetting(context, "showdigitalclockenabled", true))
        {
        }
    }


}
