/*
 * Models a set of panels that holds main item panels, optional sub panels, display settings and a
 * key/value settings box, and moves it between a tagged text record, device storage and a
 * connected watch. The constructors read fields from the record with AppUtils.getField and split
 * the panel list data into sections, building one ItemPanel per section. serialize writes the
 * header fields back in the same tagged form, and serializeWithItems adds the panel sections, so
 * its output can be parsed again by the constructors. saveToDevice stores that text and then
 * pushes it to the watch. Page counts, previews and visible pages all read from the first item
 * panel.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class PanelSet {

    /**
     * Passed as the tag to every log call made by this class.
     */
    private String logTag = "";

    /**
     * Stored as decimal text. getAlpha parses it, treating empty as 100, and setAlpha writes it.
     */
    String alphaBackground;
    /**
     * Image path. When it is empty, getBackgroundBitmap uses a default bitmap, and serialize fills
     * it from AppUtils.getPanelBackgroundPath.
     */
    String background;
    /**
     * A leading "-1" selects the widget groups path, and a leading "-2" marks a smart group. The
     * ref is also the suffix of storage keys such as "ItemPageSet" + ref and "facefilename" + ref.
     */
    String ref;
    /**
     * File name of the face. getFacePreview chooses the preview location by whether the name
     * contains "jpg".
     */
    String face;
    /**
     * "1" means starred. toggleStarred flips between "1" and "0".
     */
    String starred;
    String firstSave;
    String lastSave;
    String currentFilterList;
    /**
     * Sub panel refs, each preceded by "::itemPanelRef::". addSubPanel appends to it and
     * removeSubPanel strips from it.
     */
    String panelsRefList;

    List<ItemPanel> itemPanels;
    /**
     * Stays null when the object is built by the constructor taking (Context, String, Boolean),
     * which is why most loops check for null first.
     */
    List<ItemPanel> subPanels;

    /**
     * Null until a stored value passes AppUtils.isValidSbox or setSboxValue creates it. The sbox
     * getters fall back to their defaults while it is null.
     */
    PairList sbox;

    /**
     * The ref starts with "-1", so a new set counts as a widget group and is not a smart group.
     * Alpha starts at 100 and both panel lists start empty.
     */
    public PanelSet() {
        ref = "-1" + ";" + AppUtils.getDefaultPanelCode();
        alphaBackground = "100";
        face = "";
        starred = "";
        firstSave = "";
        lastSave = "";
        currentFilterList = "";
        background = "";
        panelsRefList = "";
        itemPanels = new ArrayList<ItemPanel>();
        subPanels = new ArrayList<ItemPanel>();
    }

    /**
     * Takes no ref from the data and sets it to "temp". Only item panels are read, so subPanels
     * and panelsRefList are never assigned here.
     */
    public PanelSet(Context context, String objData, Boolean loadPanels) {
        AppUtils.logEvent(context, logTag, "ItemPageSet2", "ItemPageSet");
        ref = "temp";
        alphaBackground = AppUtils.getField(objData, "alphabackground");
        face = AppUtils.getField(objData, "face");
        starred = AppUtils.getField(objData, "starred");
        firstSave = AppUtils.getField(objData, "firstsave");
        lastSave = AppUtils.getField(objData, "lastsave");
        currentFilterList = AppUtils.getField(objData, "currentfilterslist");
        String sboxString = AppUtils.getField(objData, "sbox");
        // A value that fails validation is dropped and sbox stays null.
        if(AppUtils.isValidSbox(sboxString))sbox = new PairList(sboxString);
        background = AppUtils.getField(objData, "background");
        String pageSetData = AppUtils.getField(objData, "panellistdata");
        itemPanels = new ArrayList<ItemPanel>();
        // Empty panel data leaves the list empty. Otherwise each section becomes one ItemPanel,
        // kept in stored order.
        if(!pageSetData.equals("")){
            String[] itemPages = AppUtils.splitSections(pageSetData, "::itemPanelData::");
            for (int i = 0; i < itemPages.length; i++) {
                ItemPanel itemPanel = new ItemPanel(itemPages[i], context);
                itemPanels.add(itemPanel);
            }
        }

    }


    /**
     * A non-empty thisRef wins. Otherwise the stored "ref" field is used, and if that is also
     * empty the ref becomes "temp". For example, thisRef "" with no ref field gives "temp".
     */
    public PanelSet(Context context, String thisRef, String objData) {
        if (thisRef.equals("")) {
            ref = AppUtils.getField(objData, "ref");
            if (ref.equals("")) {
                ref = "temp";
            }
        } else {
            ref = thisRef;
        }
        alphaBackground = AppUtils.getField(objData, "alphabackground");

        face = AppUtils.getField(objData, "face");
        // The face and background are cached in prefs keyed by thisRef as passed, not by the
        // resolved ref, so an empty thisRef writes to the bare key.
        AppUtils.putPref(context, "facefilename" + thisRef, face);
        starred = AppUtils.getField(objData, "starred");
        firstSave = AppUtils.getField(objData, "firstsave");
        lastSave = AppUtils.getField(objData, "lastsave");
        currentFilterList = AppUtils.getField(objData, "currentfilterslist");
        background = AppUtils.getField(objData, "background");
        AppUtils.putPref(context, "panelbackground" + thisRef, background);
        String sBox = AppUtils.getField(objData, "sbox");
        if(AppUtils.isValidSbox(sBox))sbox = new PairList(sBox);
        panelsRefList = AppUtils.getField(objData, "panelsRefList");
        itemPanels = new ArrayList<ItemPanel>();
        subPanels = new ArrayList<ItemPanel>();
        String pageSetData = AppUtils.getField(objData, "panellistdata");
        if(!pageSetData.equals("")){
            String[] itemPages = AppUtils.splitSections(pageSetData, "::itemPanelData::");
            for (int i = 0; i < itemPages.length; i++) {
                ItemPanel itemPanel = new ItemPanel(itemPages[i], context);
                itemPanels.add(itemPanel);
            }
        }

        // Sub panel sections use their own separator, "::subPanelData::", which matches what
        // serializeWithItems writes.
        String subPageSetData = AppUtils.getField(objData, "subpanellistdata");
        if(!subPageSetData.equals("")){
            String[] itemPages = AppUtils.splitSections(subPageSetData, "::subPanelData::");
            for (int i = 0; i < itemPages.length; i++) {
                ItemPanel itemPanel = new ItemPanel(itemPages[i], context);
                subPanels.add(itemPanel);
            }
        }
    }


    /**
     * Differs from the previous constructor in three ways: there is no "temp" fallback, so the ref
     * can be empty; force is passed to each ItemPanel; and sub panel data is not read, so
     * subPanels stays empty.
     */
    public PanelSet(Context context, String thisRef, String objData, Boolean force) {

        if (thisRef.equals("")) {
            ref = AppUtils.getField(objData, "ref");
        } else {
            ref = thisRef;
        }
        alphaBackground = AppUtils.getField(objData, "alphabackground");

        face = AppUtils.getField(objData, "face");
        AppUtils.putPref(context, "facefilename" + thisRef, face);
        starred = AppUtils.getField(objData, "starred");
        firstSave = AppUtils.getField(objData, "firstsave");
        lastSave = AppUtils.getField(objData, "lastsave");
        currentFilterList = AppUtils.getField(objData, "currentfilterslist");
        background = AppUtils.getField(objData, "background");
        AppUtils.putPref(context, "panelbackground" + thisRef, background);
        panelsRefList = AppUtils.getField(objData, "panelsRefList");
        String sBox = AppUtils.getField(objData, "sbox");
        if(AppUtils.isValidSbox(sBox))sbox = new PairList(sBox);
        itemPanels = new ArrayList<ItemPanel>();
        subPanels = new ArrayList<ItemPanel>();

        String pageSetData = AppUtils.getField(objData, "panellistdata");


        if(!pageSetData.equals("")){
            String[] itemPages = AppUtils.splitSections(pageSetData, "::itemPanelData::");
            for (int i = 0; i < itemPages.length; i++) {
                ItemPanel itemPanel = new ItemPanel(itemPages[i], context, force);
                itemPanels.add(itemPanel);
            }
        }

        // always keep at least one panel
        if (itemPanels.size() == 0) {
            // The placeholder lets getFirstPanel, getPageCount and getFirstPanelName work on a set
            // loaded without panel data.
            itemPanels.add(new ItemPanel(true, thisRef));
        }
    }

    /**
     * Writes only the header fields, not the panels. Null fields are replaced by defaults on the
     * object itself before writing, so calling this method also changes the object's state.
     */
    public String serialize(Context context) {
        if (alphaBackground == null) {
            alphaBackground = "100";
        }
        // Every field is wrapped as "::name::value::name::". For example, ref "-1;x" becomes
        // "::ref::-1;x::ref::". The ref, background and sbox entries have no trailing newline.
        String objData = "::" + "ref" + "::" + ref + "::" + "ref" + "::";
        objData += "::" + "alphabackground" + "::" + alphaBackground + "::" + "alphabackground" + "::" + "\n";

        if (background == null) background = "";
        if (face == null) face = "";
        if (starred == null) starred = "";
        if (firstSave == null) firstSave = "";
        if (lastSave == null) lastSave = "";
        if (currentFilterList == null) currentFilterList = "";

        objData +=
                "::" + "face" + "::" + face + "::" + "face" + "::" + "\n" +
                        "::" + "starred" + "::" + starred + "::" + "starred" + "::" + "\n" +
                        "::" + "firstsave" + "::" + firstSave + "::" + "firstsave" + "::" + "\n" +
                        "::" + "lastsave" + "::" + lastSave + "::" + "lastsave" + "::" + "\n" +
                        "::" + "currentfilterslist" + "::" + currentFilterList + "::" + "currentfilterslist" + "::" + "\n";
        // The resolved path is written back into the field, so later calls to getBackgroundBitmap
        // load that path instead of the default bitmap.
        if (background.equals("")) {
            background = AppUtils.getPanelBackgroundPath(context, ref);
        }
        objData += "::" + "background" + "::" + background + "::" + "background" + "::";
        objData += "::" + "panelsRefList" + "::" + panelsRefList + "::" + "panelsRefList" + "::" + "\n";
        // When sbox is null the entry is left out entirely, and a later load then keeps sbox null.
        if (sbox != null) {
            objData += "::" + "sbox" + "::" + sbox.toJson() + "::" + "sbox" + "::";
        }

        return objData;
    }

    /**
     * Appends each item panel's serializeWithIcons output joined by "::itemPanelData::", and each
     * sub panel's joined by "::subPanelData::". This matches the separators the constructors split
     * on. saveToDevice and both watch sends use this form.
     */
    public String serializeWithItems(Context context) {
        String objData = serialize(context);
        String itemPanelListData = "";
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel itemPanel : itemPanels) {
                itemPanelListData = AppUtils.appendSection(itemPanelListData, "::itemPanelData::",
                        itemPanel.serializeWithIcons(context));
            }
        }
        String subItemPanelListData = "";
        if (subPanels != null && subPanels.size() > 0) {
            for (ItemPanel subItemPanel : subPanels) {
                subItemPanelListData = AppUtils.appendSection(subItemPanelListData, "::subPanelData::",
                        subItemPanel.serializeWithIcons(context));
            }
        }
        objData += "::" + "panellistdata" + "::" + itemPanelListData + "::" + "panellistdata" + "::" + "\n" +
                "::" + "subpanellistdata" + "::" + subItemPanelListData + "::" + "subpanellistdata" + "::";

        return objData;
    }

    /**
     * Uses serializeFull for each item panel and always writes an empty subpanellistdata, so a
     * reader of this text gets no sub panels.
     */
    public String serializeItemsOnly(Context context) {

        String objData = serialize(context);
        String itemPanelListData = "";
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel itemPanel : itemPanels) {
                itemPanelListData = AppUtils.appendSection(itemPanelListData, "::itemPanelData::",
                        itemPanel.serializeFull(context));
            }
        }
        objData += "::" + "panellistdata" + "::" + itemPanelListData + "::" + "panellistdata" + "::" + "\n" +
                "::" + "subpanellistdata" + "::" + "::" + "subpanellistdata" + "::";

        return objData;
    }


    // Collects the widget panel refs linked from this set's panels and, if recursive, from the linked sets too.
    public String resolveWidgetPanels(Context context, Boolean recursive, String widgetPanels) {

        // Holds only the refs found at this level, while widgetPanels accumulates every ref,
        // including those passed in by the caller.
        String foundSubwidgetPanels = "";
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel itemPanel : itemPanels) {
                String subwidgetPanelList = itemPanel.widgetPanelRefsExcept(widgetPanels);
                if (!subwidgetPanelList.equals("")) {
                    widgetPanels = AppUtils.appendSection(widgetPanels, "::widgetpanel::", subwidgetPanelList);
                    foundSubwidgetPanels = AppUtils.appendSection(foundSubwidgetPanels, "::widgetpanel::", subwidgetPanelList);
                }
            }
        }

        // The accumulated list is the result. The newly found list decides whether and where to
        // recurse.
        String linkedPnl = AppUtils.trimSection(widgetPanels, "::widgetpanel::");
        String subPnl = AppUtils.trimSection(foundSubwidgetPanels, "::widgetpanel::");

        // Recursion happens only when asked and when this level found new refs. A set whose panels
        // add nothing returns without loading further sets, which ends the descent.
        if (!subPnl.equals("") & recursive) {
            List<PanelSet> linkedPanelSets = AppUtils.loadPanelSets(context, subPnl);
            for (PanelSet ps : linkedPanelSets) {
                // Each linked set receives the current accumulated list, and its non-empty result
                // is merged in with replaceSection.
                String subWidgetPanels = ps.resolveWidgetPanels(context, true, linkedPnl);
                if (!subWidgetPanels.equals("")) {
                    linkedPnl = AppUtils.replaceSection(linkedPnl, "::widgetpanel::", subWidgetPanels);
                }
            }
        }
        return linkedPnl;
    }



    /**
     * Any item or sub panel that reports a change triggers a single save of the whole set,
     * including every panel. If the watch is connected, the set is sent as new.
     */
    public void removeWidgetGroup(Context context, String panelRef) {
        Boolean needSave = false;
        AppUtils.logDebug(logTag, "removeOneWidgetGroupfromPie ref", panelRef);
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel el : itemPanels) {
                if (el.removeWidgetGroup(panelRef)) {
                    needSave = true;
                }
                AppUtils.logEvent(context, logTag, "removeOneWidgetGroupfromPie", el.getRef());
            }
        }
        if (subPanels != null && subPanels.size() > 0) {

            for (ItemPanel el : subPanels) {
                if (el.removeWidgetGroup(panelRef)) {
                    needSave = true;
                }
            }
        }
        AppUtils.logBool(logTag, "removeOneWidgetGroupfromPie needSave", needSave);
        if (needSave) {
            saveToDevice(context, true, true);
        }
    }

    /**
     * Only item panels are checked here. The save goes through saveIfNeeded, which also sends the
     * set to a connected watch.
     */
    public void saveIfContainsPanel(Context context, String panelRef) {
        Boolean needSave = false;
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel el : itemPanels) {
                // A true result from removeWidgetGroup is what marks the set for saving.
                if (el.removeWidgetGroup(panelRef)) {
                    needSave = true;
                }
            }
        }
        if (needSave) {
            saveIfNeeded(context);
        }
    }

    // an empty smart group is not saved
    public void saveIfNeeded(Context context){
        // Skips the save only when the set is a smart group with zero pages. Both sides of the &
        // are evaluated, and getPageCount needs a first item panel.
        if((getPageCount() == 0 & isSmartGroup())==false){
            AppUtils.savePanelSet(context, this);
        }
    }

    /**
     * Passes the template to every item and sub panel, then saves everything and sends it to the
     * watch using the application-wide context instead of a caller context.
     */
    public void applyPanelSettings(WidgetIcon template) {
        template.getLocationPrefix();

        if(itemPanels != null && itemPanels.size() > 0){
            for(ItemPanel iP: itemPanels){
                iP.updateItemIcon(template);
            }
        }
        if(subPanels != null && subPanels.size() > 0){
            for(ItemPanel iP: subPanels){
                iP.updateItemIcon(template);
            }
        }

        saveToDevice(MyApp.appContext, true, true);
    }

    /**
     * Asks every item and sub panel to persist its icons. Nothing is saved at the set level.
     */
    public void checkBitmaps(Context context) {


        AppUtils.logDebug(logTag, "checkBitmaps", "start");
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel ip : itemPanels) {
                ip.persistIcons(context);
            }
        }
        if (subPanels != null && subPanels.size() > 0) {
            for (ItemPanel ip : subPanels) {
                ip.persistIcons(context);
            }
        }
        AppUtils.logDebug(logTag, "checkBitmaps", "end");
    }

    /**
     * Creates the settings box on first write.
     */
    public void setSboxValue(String key, String value){
        if(sbox==null)sbox = new PairList();
        sbox.put(key, value);
    }

    public String getSboxValue(String key){
        String val = "";
        if(sbox !=null){
            val = sbox.getValue(key);
        }
        return val;
    }

    /**
     * An absent key or an empty value gives defaultValue. For example, a missing
     * "behaviourtimeout" key gives 10. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getSboxInt(String key, int defaultValue) {
        int val = defaultValue;
        if (sbox != null) {
            String valS = getSboxValue(key);
            if (!valS.equals("")) val = Integer.parseInt(valS);
        }
        return val;
    }

    /**
     * "1" gives true, any other non-empty value gives false, and an empty value gives
     * defaultValue.
     */
    public Boolean getSboxBoolean(String key, Boolean defaultValue) {
        Boolean val = defaultValue;
        if (sbox != null) {
            String valS = getSboxValue(key);
            if (!valS.equals("")) val = (valS.equals("1")) ? true : false;
        }
        return val;
    }

    /**
     * Defaults are 10 for the timeout, 10 for cycle on and 50 for cycle off, used when the keys
     * are absent.
     */
    public int getBehaviourTimeout() {
        return getSboxInt("behaviourtimeout", 10);
    }

    public int getBehaviourCycleOn() {
        return getSboxInt("behaviourCycleOn", 10);
    }

    public int getBehaviourCycleOff() {
        return getSboxInt("behaviourCycleOff", 50);
    }

    /**
     * The stay-on, auto-on and cycle flags each also require isAllPanelsEnabled. The timeout flag
     * does not.
     */
    public Boolean isStayOnEnabled() {
        return getSboxBoolean("behaviourstayon", false) & isAllPanelsEnabled();
    }

    public Boolean isAutoOnEnabled() {
        return getSboxBoolean("behaviourautoon", false) & isAllPanelsEnabled();
    }

    public Boolean isTimeoutEnabled() {
        return getSboxBoolean("behaviourtimeoutenabled", false) ;
    }

    public Boolean isCycleEnabled() {
        return getSboxBoolean("behaviourcycleenabled", false) & isAllPanelsEnabled();
    }

    /**
     * Panels are only checked when AppUtils.isPremium() is true, and the result is true otherwise.
     * In the premium case, a single panel whose checkReady returns false makes the result false,
     * but the loop still checks every panel.
     */
    public Boolean isAllPanelsEnabled() {
        Boolean val = true;
        if (AppUtils.isPremium()) {
            if (itemPanels != null && itemPanels.size() > 0) {
                for (ItemPanel p : itemPanels) {
                    if (!p.checkReady()) val = false;
                }
            }
            if (subPanels != null && subPanels.size() > 0) {
                for (ItemPanel p : subPanels) {
                    if (!p.checkReady()) val = false;
                }
            }
        }
        return val;
    }

    /**
     * Toggles every item and sub panel without saving the set.
     */
    public void setPanelsEnabled(Boolean val){
        if(itemPanels != null && itemPanels.size() > 0){
            for(ItemPanel p: itemPanels){
                p.onToggle(val);
            }
        }
        if(subPanels != null && subPanels.size() > 0){
            for(ItemPanel p: subPanels){
                p.onToggle(val);
            }
        }
    }

    /**
     * The item count of the first item panel. getFirstPanel returns null on an empty list, so this
     * call needs at least one item panel.
     */
    public int getPageCount() {
        return getFirstPanel().getItemCount();
    }

    /**
     * True for alpha 1 or more. For example, "0" gives false, and an empty value gives 100 and so
     * true.
     */
    public Boolean isAlphaPositive() {
        int val = getAlpha();
        return (!(val <= 0));
    }

    /**
     * Reads index 0 directly, so an empty item list throws.
     */
    public String getFirstPanelName() {
        return itemPanels.get(0).getPanelIcon();
    }

    public Bitmap getFirstPanelBitmap() {
        return itemPanels.get(0).getPanelBitmap();
    }

    /**
     * Replaces the list object itself rather than clearing it. subPanels is left untouched.
     */
    public void setSinglePanel(ItemPanel panel) {
        itemPanels = new ArrayList<ItemPanel>();
        itemPanels.add(panel);
    }

    public Boolean isSmartGroup() {
        return ref.startsWith("-2");
    }

    public ItemPanel getFirstPanel() {
        return (itemPanels.size() > 0) ? itemPanels.get(0) : null;
    }

    public List<WidgetIcon> getFirstPanelItems() {
        return getFirstPanel().getItemIcons();
    }
    public String getTxtFileName(Context context){
        return context.getString(R.string.widgetgroup) + getRef() + ".txt";
    }
    public String getPngFileName(Context context){
        return context.getString(R.string.widgetgroup) + getRef() + ".png";
    }

    /**
     * Any ref without the "-1" prefix, such as "temp" or a "-2" ref, maps to the smart groups
     * path.
     */
    public String getGroupsPath(Context context) {
        return (ref.startsWith("-1")?
                context.getString(R.string.widgetgroupspath):
                context.getString(R.string.smartgroupspath));
    }

    /**
     * An empty background falls back to the "material1" default bitmap.
     */
    public Bitmap getBackgroundBitmap(Context context) {
        return (background.equals("")) ? AppUtils.getDefaultBitmap(context, "material1") : AppUtils.loadBitmap(background);
    }

    public Bitmap getFacePreview(Context context) {
        // Names containing "jpg" map into a shared preview folder. Other names map to a
        // preview.png inside a folder named after the face.
        String fullPath = (face.contains("jpg")) ? "/BeautifulWatches/preview/" + face : "/Facer/" + face + "/preview.png";

        return (face.equals("")) ? AppUtils.getDefaultBitmap(context, "face") : AppUtils.loadPreviewBitmap(context, fullPath);
    }

    public void setBackground(String val) {
        background = val;
    }

    /**
     * Reads the face cached under this set's ref, then saves without the panel list. With a watch
     * connected, this sends an update rather than a new set.
     */
    public void reloadFace(Context context) {
        face = AppUtils.readPref(context, "facefilename" + ref, "");
        saveToDevice(context, false, true);
    }

    public String getFirstSave() {
        return firstSave;
    }

    public String getLastSave() {
        return lastSave;
    }

    public String getRef() {
        return ref;
    }

    /**
     * A null value counts as not starred.
     */
    public Boolean isStarred() {
        return (starred != null) ? starred.equals("1") : false;
    }

    public void setFirstSave(String firstSave) {

        this.firstSave = firstSave;
    }

    public void setLastSave(String lastSave) {
        this.lastSave = lastSave;
    }

    public void toggleStarred() {
        starred = (starred.equals("1")) ? "0" : "1";
    }


    public List<ItemPanel> getItemPanels() {
        return itemPanels;
    }

    public List<ItemPanel> getSubPanels() {
        return subPanels;
    }




    public void setAlpha(int progress) {

        alphaBackground = String.valueOf(progress);
    }

    public void setItemPanels(List<ItemPanel> panels) {
        itemPanels = panels;
    }

    public void setSubPanels(List<ItemPanel> subPanels) {
        this.subPanels = subPanels;
    }

    /**
     * Checks item panels only. A null list counts as ready.
     */
    public Boolean isAllPanelsReady() {
        Boolean val = true;
        if (itemPanels != null) {
            for (ItemPanel panel : itemPanels) {
                if (panel.allIconsAvailable() == false) val = false;
            }
        }
        return val;
    }

    // adds a sub panel, or replaces the one with the same ref if it is already listed
    public void addSubPanel(Context context, ItemPanel newSubItem) {
        // Presence is tested with String.contains on the joined ref list, not by comparing whole
        // entries.
        AppUtils.logInt(context, logTag, "SubPanelList.size()", subPanels.size());
        if (!panelsRefList.contains(newSubItem.getRef())) {
            // Each ref is appended with its separator in front. For example, "" with ref A gives
            // "::itemPanelRef::A", and adding B then gives "::itemPanelRef::A::itemPanelRef::B".
            panelsRefList += "::itemPanelRef::" + newSubItem.getRef();
            AppUtils.logEvent(context, logTag, "addSubPanel panelsRefList", panelsRefList);

            for (ItemPanel el : subPanels) {
                AppUtils.logEvent(context, logTag, "el.getref() 3", el.getRef());
            }
            subPanels.add(newSubItem);
            for (ItemPanel el : subPanels) {
                AppUtils.logEvent(context, logTag, "el.getref() 4", el.getRef());
            }
        } else {

            if (subPanels != null) {
                AppUtils.logEvent(context, logTag, "SubPanelList != null", panelsRefList);
                int cnt = 0;
                // idx ends at the last matching position. If the ref is listed but no sub panel
                // carries it, nothing is added or replaced.
                int idx = -1;

                for (ItemPanel el : subPanels) {
                    if (el.getRef().equals(newSubItem.getRef())) {
                        idx = cnt;
                    }
                    cnt++;
                }
                if (idx > -1) {
                    subPanels.set(idx, newSubItem);
                }
            }
        }
        AppUtils.logInt(context, logTag, "SubPanelList.size() 2", subPanels.size());
    }

    /**
     * Removes every sub panel with the ref, clears its "IconsData" pref and drops it from
     * panelsRefList. The set itself is not saved.
     */
    public void removeSubPanel(Context context, String panelRef) {
        List<ItemPanel> result = new ArrayList<ItemPanel>();
        for (ItemPanel el : subPanels) {
            if (!el.getRef().equals(panelRef)) {
                result.add(el);
            }
        }
        subPanels = result;
        AppUtils.putPref(context, "IconsData" + panelRef, "");
        panelsRefList = AppUtils.removeSection(panelsRefList, "::itemPanelRef::", panelRef);
    }

    /**
     * Does nothing until the "sendInitDatatoWeardone" pref is true. It then stores the full text
     * under "ItemPageSet" + ref and saves each panel if panelListToo is set. If update is set and
     * a watch is connected, it sends the set as new when panelListToo is set, or as an update
     * otherwise.
     */
    public void saveToDevice(Context context, Boolean panelListToo, Boolean update) {

        if (AppUtils.getBoolPref("sendInitDatatoWeardone", false)) {
            String pageSetText = serializeWithItems(context);
            AppUtils.saveString("ItemPageSet" + ref, pageSetText);
            AppUtils.logEvent(context, logTag, "ItemPageSet save", "ItemPageSet" + ref);
            AppUtils.logInt(context, logTag, "ItemPanelList.size()", itemPanels.size());
            AppUtils.logInt(context, logTag, "SubPanelList.size()", (subPanels != null) ? subPanels.size() : 0);
            if (panelListToo)
                saveAllPanels(context);
            if (AppUtils.isWatchConnected(context)) {
                if (update) {
                    if (panelListToo) {
                        sendNewToWatch(context);
                    } else {
                        sendUpdateToWatch(context);
                    }
                }
            }
        }
    }

    /**
     * Searches item panels first, then sub panels, and returns the first icon found, or null if
     * there is none.
     */
    public WidgetIcon findPage(String iconRef) {
        WidgetIcon page = null;
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel itemPanel : itemPanels) {
                if (itemPanel.findIconByRef(iconRef) != null) {
                    page = itemPanel.findIconByRef(iconRef);
                    break;
                }
            }
        }
        if (page == null && subPanels != null && subPanels.size() > 0) {
            for (ItemPanel itemPanel : subPanels) {
                if (itemPanel.findIconByRef(iconRef) != null) {
                    page = itemPanel.findIconByRef(iconRef);
                    break;
                }
            }
        }
        return page;
    }

    public void saveAllPanels(Context context) {
        if (itemPanels != null && itemPanels.size() > 0) {
            for (ItemPanel el : itemPanels) {
                el.saveItemPanel(context);
            }
        }
        if (subPanels != null && subPanels.size() > 0) {
            for (ItemPanel el : subPanels) {
                el.saveItemPanel(context);
            }
        }
    }

    /**
     * The message is "updateItemPageSet/" followed by the ref, a colon and the full serialized
     * text. sendNewToWatch differs only in its "newItemPageSet/" prefix.
     */
    public void sendUpdateToWatch(Context context) {
        String data = serializeWithItems(context);
        AppUtils.sendToWatch(context, "updateItemPageSet/" + ref + ":" + data);
    }

    public void sendNewToWatch(Context context) {
        String data = serializeWithItems(context);
        AppUtils.sendToWatch(context, "newItemPageSet/" + ref + ":" + data);
    }

    /**
     * Empty text gives 100. Otherwise the text is parsed, so "55" gives 55.
     */
    public int getAlpha() {
        return (!alphaBackground.equals("")) ? Integer.parseInt(alphaBackground) : 100;
    }

    /**
     * Returns at most the first seven icons of the first panel. For example, 10 pages give indexes
     * 0 to 6, and 3 pages give all 3.
     */
    public List<WidgetIcon> getVisiblePages() {
        int count = getPageCount();
        int max = (count <= 7) ? count : 7;
        return getFirstPanelItems().subList(0, max);


    }

    // up to four page bitmaps starting at index, wrapping around to the first page
    public ArrayList<Bitmap> getPageBitmaps(Context context, int index) {
        // Each bitmap is scaled to a PANEL_SIZE square. index must be below the page count. For
        // example, with 6 pages and index 4, the pages returned are 4, 5, 0 and 1.
        ArrayList<Bitmap> pageBitmaps = new ArrayList<Bitmap>();
        int count = getPageCount();
        if (count > 4) count = 4;
        for (int i = 0; i < count; i++) {
            pageBitmaps.add(AppUtils.scaleBitmap(context, getFirstPanelItems().get(index).getBitmap(context), AppUtils.PANEL_SIZE, AppUtils.PANEL_SIZE));
            index++;
            if (index == getPageCount()) index = 0;
        }
        return pageBitmaps;
    }

}
