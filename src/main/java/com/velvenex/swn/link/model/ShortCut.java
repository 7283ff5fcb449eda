/*
 * Models one launcher shortcut read from a tagged string, holding type, ref, icon, data and an
 * optional "sbox" PairList of extra settings. Most behaviour branches on the type string: run
 * performs the action, buildBitmap and buildView choose an image, and shouldClose, isClickable,
 * isTextShown and isTimerIcon decide how the button acts. Context buttons ("contextwidget") also
 * take the matching comma-separated row of the contexticons string array, and its fields override
 * the per-action defaults. Smart groups drive auto-run and shuffle state on a WidgetIcon passed in
 * by the caller. The linked PanelSet is looked up once on demand and cached.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.Views.SizeAdjustingTextView;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

public class ShortCut {
    String type;
    String ref;
    String icon;
    String data;
    PairList sbox;
    /**
     * Comma-split fields of the matching contexticons row: index 1 drives shouldClose, 2
     * isTextShown, 3 isTimerIcon and 4 isClickable, and 5 names the drawable for buildBitmap. It
     * stays null when no row matches or when the shortcut was built without an sbox.
     */
    String[] contextIconParts;
    private String logTag = "ItemShortCut";


    /**
     * Filled on the first getPageSet call; a null lookup result is not cached, so the lookup runs
     * again on later calls.
     */
    PanelSet pageSet;

    /**
     * Any tag not in the contents is left as whatever extractTag returns for it. sbox stays null
     * unless a value is present, and the context icon row is looked up only in that case and only
     * for context buttons.
     */
    public ShortCut(String contents) {

        type = AppUtils.extractTag(contents, "type");
        ref = AppUtils.extractTag(contents, "ref");
        icon = AppUtils.extractTag(contents, "icone");
        data = AppUtils.extractTag(contents, "data");
        String sboxval = AppUtils.extractTag(contents, "sbox");
        if (AppUtils.hasValue(sboxval)) {
            sbox = new PairList(sboxval);
            // Only this check needs type already set; loadContextIcons reads contextaction from
            // the sbox just created, so these two steps must stay in this order.
            if ("contextwidget".equals(type))
                loadContextIcons();
        }
    }

    /**
     * Leaves sbox null, so getSboxValue returns an empty string here, while methods that read sbox
     * directly need it to be set.
     */
    public ShortCut(String ref, String type) {

        this.ref = ref;
        this.type = type;
        this.icon = "";
        this.data = "";
    }

    /**
     * The "ref" tag is read only when the id is empty, so a non-empty id argument decides the
     * final ref.
     */
    public ShortCut(String id, String contents, Boolean isNew) {
        if (id.equals(""))
            this.ref = AppUtils.extractTag(contents, "ref");
        else
            this.ref = id;
        type = AppUtils.extractTag(contents, "type");

        icon = AppUtils.extractTag(contents, "icone");
        data = AppUtils.extractTag(contents, "data");
        String sboxval = AppUtils.extractTag(contents, "sbox");
        if (AppUtils.hasValue(sboxval)) {
            sbox = new PairList(sboxval);
            if ("contextwidget".equals(type))
                loadContextIcons();
        }

    }

    /**
     * Wraps each field in its own ::name:: markers, for example
     * "::type::smartgroup::type::::ref::12::ref::" followed by data and icone. A null ref or icon
     * is replaced in the field itself by an empty string, but a null type or data is concatenated
     * as the text "null". The sbox block is written only when sbox exists, matching the
     * constructors that create it only when a value is present.
     */
    public String serialize() {

        if (ref == null)
            ref = "";
        if (icon == null)
            icon = "";
        String output = "::type::" + type + "::type::";
        output += "::ref::" + ref + "::ref::";

        output += "::data::" + data + "::data::";
        output += "::icone::" + icon + "::icone::";
        if (sbox != null) {
            output += "::sbox::" + sbox.toJson() + "::sbox::";
        }
        return output;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public Boolean isWidgetGroup() {
        return type.equals("widgetgroup");
    }

    public Boolean isSmartGroup() {
        return type.equals("smartgroup");
    }

    public Boolean isBrightFav() {
        // Matches the stored type name "brighfav", the same spelling used by run, buildView,
        // shouldClose and buildBitmap.
        return type.equals("brighfav");
    }

    public Boolean isBrightPreferred() {
        return sbox.getFlag("brighprefered");
    }

    /**
     * Parses levelon and leveloff from sbox as integers and is true only when both match in order;
     * with levelon 80 and leveloff 20, (80, 20) matches but (20, 80) does not. A non-numeric value
     * makes parseInt throw NumberFormatException.
     */
    public Boolean matchesLevels(int level1, int level2) {
        Boolean out = false;
        int levelOn = Integer.parseInt(sbox.findValue("levelon"));
        int levelOff = Integer.parseInt(sbox.findValue("leveloff"));
        if (level1 == levelOn)
            if (level2 == levelOff)
                out = true;
        return out;
    }

    /**
     * Both brightness levels are stored before applyBrightness runs, so the applied state uses the
     * pair from this shortcut's sbox.
     */
    public void applyLevels() {

        Boolean prefered = false;
        int levelOn = Integer.parseInt(sbox.findValue("levelon"));
        int levelOff = Integer.parseInt(sbox.findValue("leveloff"));
        AppUtils.setBrightnessLevel(true, levelOn);

        AppUtils.setBrightnessLevel(false, levelOff);
        AppUtils.applyBrightness();
    }

    public void setIcon(String string) {
        icon = string;
    }

    public String getIcon() {
        if (icon == null)
            icon = "";
        return icon;
    }

    /**
     * Loads from the newicons/ asset folder or through the icon loader, depending on useNewIcons,
     * then scales the image to size i. A null bitmap is returned without scaling.
     */
    public Bitmap loadIcon(int i) {
        Bitmap out;
        if (AppUtils.useNewIcons())
            out = AppUtils.loadAssetBitmap(MyApp.appContext, "newicons/" + icon);
        else
            out = AppUtils.loadIconBitmap(MyApp.appContext, icon);
        if (out != null)
            return AppUtils.scaleBitmap(MyApp.appContext, out, i);
        return out;
    }

    /**
     * Context buttons use field 1 of their contexticons row, where "1" means close. Without a row,
     * only the five timer actions listed below close. Other shortcuts close unless they are one of
     * the two brightness-favourite types, which keep the panel open.
     */
    public Boolean shouldClose() {
        Boolean out = true;
        AppUtils.logValue(logTag, "mustClose isContextButton()", this.isContextButton());
        if (isContextButton()) {
            if (contextIconParts != null) {
                out = (contextIconParts[1].equals("1"));
            } else {
                switch (getContextAction()) {

                    case "resettimer":
                        out = true;
                        break;

                    case "settimer":
                        out = true;
                        break;

                    case "showtimermilli":
                        out = true;
                        break;
                    case "showtimericon":
                        out = true;
                        break;

                    case "SetTimeOut":
                        out = true;
                        break;

                    default:
                        out = false;
                        break;
                }
            }
        } else {
            if (this.type.equals("addbrightfav") | this.type.equals("brighfav"))
                out = false;
        }

        return out;
    }

    /**
     * Context buttons use field 2 of their contexticons row, where "1" shows text, and otherwise
     * fall back to false. Among all other shortcuts, only smart groups show text.
     */
    public Boolean isTextShown(WidgetIcon item) {
        Boolean out = false;
        if (isContextButton()) {
            if (contextIconParts != null) {
                out = (contextIconParts[2].equals("1"));
            } else {
                switch (type) {

                    case "smartgroup":
                        switch (getSboxValue("action")) {
                            case "playpause":
                                if (item.isAutoRunOn())
                                    out = true;
                                break;
                        }
                        break;
                }
            }
        } else {
            if (isSmartGroup())
                out = true;
        }
        AppUtils.logValue(logTag, "isshowtextonresult", out);
        return out;
    }

    /**
     * Returns the type name itself, except for smart groups, which show the auto-run status text
     * from getStatusText.
     */
    public String getText(WidgetIcon item) {
        String out = this.type;
        AppUtils.logValue(logTag, "AutoRun gettext isContextButton()", this.isContextButton());
        AppUtils.logValue(logTag, "AutoRun gettext item.isAutoRun()", item.isAutoRunOn());
        switch (type) {

            case "smartgroup":
                if (isContextButton()) {
                    switch (getSboxValue("action")) {
                        case "playpause":
                            AppUtils.logValue(logTag, "gettext item.isAutoRun()", item.isAutoRunOn());
                            out = getStatusText(item);
                            break;
                    }
                } else
                    out = getStatusText(item);
                break;
        }
        return out;
    }

    /**
     * While auto-run is on, shows the end time in H:mm. That time is the start stored under
     * "AutoRunStart" plus getAutoRef (the current time if absent), added to the delay stored under
     * "AutoRunDelai" plus getAutoRef (autoRunMinutes * 60000 ms by default). For example, a 10:00
     * start with a 1,800,000 ms delay shows 10:30. When auto-run is off, the localized offoff
     * string is returned instead.
     */
    public String getStatusText(WidgetIcon item) {
        String out;
        if (item.isAutoRunOn()) {
            AppUtils.logText(logTag, "gettext pause", "pause");

        long AutoRunDelai = 0;
        long AutoRunStart = Long.parseLong(AppUtils.getParam("AutoRunStart"+getAutoRef(),AppUtils.currentTimeString()));
        AutoRunDelai = AppUtils.getIntParam("AutoRunDelai"+getAutoRef(), AppUtils.autoRunMinutes * 60000);
        AppUtils.logValue(logTag, "gettext delai", AutoRunDelai );
            AppUtils.logText(logTag, "AutoRunDelai","AutoRunDelai"+getAutoRef());

        // time at which the auto run ends
        out = AppUtils.formatTime((AutoRunStart + AutoRunDelai), "H:mm");
        } else {
            AppUtils.logText(logTag, "gettext play", "play");
            out = MyApp.appContext.getString(R.string.offoff);
        }
        return out;
    }

    /**
     * Counts only icon strings longer than 40 characters, and only when custom icons are enabled
     * or forced; a null icon gives false.
     */
    public Boolean hasCustomIcon(Context context) {
        Boolean out = false;
        if (icon != null)
            if (icon.length() > 40) {
                {

                    if (AppUtils.isCustomIconEnabled(context) | AppUtils.isCustomIconForced())
                        out = true;
                }

            }
        return out;
    }

    public Boolean isContextButton() {
        return type.equals("contextwidget");
    }

    /**
     * A smart group without an sbox; launchSmartGroup toggles auto-run directly for these.
     */
    public Boolean isStandaloneGroup() {
        Boolean out = false;
        if (isSmartGroup()) {
            if (sbox == null)
                out = true;
        }
        return out;
    }

    public Boolean isBrightFavMarked() {
        return type.equals("brighfav");
    }

    /**
     * Only brighfav shortcuts get a view; every other type returns null. With an empty icon, the
     * text shows levelon% above leveloff%, such as "80%\n20%", coloured with bgcolor. Otherwise
     * the icon, scaled to appsize, is shown. The container and the child in use are both sized
     * appsize by appsize.
     */
    public RelativeLayout buildView(Context context, int appsize, int bgcolor) {
        AppUtils.logValue(logTag, "getView color", bgcolor);
        AppUtils.logValue(logTag, "getView size", appsize);
        RelativeLayout appview = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (type) {

            case "brighfav":
                appview = (RelativeLayout) inflater.inflate(R.layout.icon_layout_smallcentericon, null, false);

                RelativeLayout rsmalltext = (RelativeLayout) appview.findViewById(R.id.rsmalltext);
                ImageView smallimage = (ImageView) appview.findViewById(R.id.smallimage);
                SizeAdjustingTextView smalltext = (SizeAdjustingTextView) appview.findViewById(R.id.smalltext);
                rsmalltext.getLayoutParams().height = appsize;
                rsmalltext.getLayoutParams().width = appsize;
                if (icon.equals("")) {
                    smalltext.getLayoutParams().height = appsize;
                    smalltext.getLayoutParams().width = appsize;

                    String levelOn = sbox.findValue("levelon");
                    String levelOff = sbox.findValue("leveloff");
                    AppUtils.logValue(logTag, "getView size", appsize);
                    smalltext.setText(levelOn + "%" + "\n" + levelOff + "%");
                    AppUtils.logText(logTag, "setText", levelOn + "%" + " " + levelOff + "%");
                    smalltext.setTextColor(bgcolor);


                } else {
                    smallimage.getLayoutParams().height = appsize;
                    smallimage.getLayoutParams().width = appsize;
                    smallimage.setImageBitmap(loadIcon(appsize));
                }
                break;
        }

        return appview;
    }

    public String getSubtitle() {
        String out = "";
        return out;
    }

    /**
     * Only widget groups are excluded from selection.
     */
    public Boolean isSelectable() {
        Boolean out = true;
        switch (type) {
            case "widgetgroup":
                out = false;
                break;

        }
        return out;
    }

    public Boolean hasPageSet() {
        return (getPageSet() != null);
    }

    /**
     * Looks up the PanelSet for ref, passing true, and caches it. hasPageSet, getPageBitmaps,
     * getSmartType and getAutoRef all go through here.
     */
    public PanelSet getPageSet() {
        if (pageSet == null)
            pageSet = AppUtils.findPanelSet(MyApp.appContext, ref, true);
        return pageSet;
    }

    /**
     * Returns the panel set's bitmaps, passing 0, only for smart groups that have a panel set;
     * every other case gives null.
     */
    public ArrayList<Bitmap> getPageBitmaps(Context context) {
        AppUtils.logValue(logTag, "getBitmaps getItemPageSet() == null", getPageSet() == null);
        AppUtils.logValue(logTag, "getBitmaps context == null", context == null);

        if (getPageSet() != null)
            return isSmartGroup() ? getPageSet().getPageBitmaps(context, 0) : null;
        else
            return null;
    }

    public ShortCut findItem(Context context) {
        return AppUtils.findShortCut(context, ref);
    }

    public void onDetach(Context context) {
    }

    /**
     * Dispatches on type. Smart groups go to launchSmartGroup, and context buttons build a
     * WidgetIcon for their contextparent. Widget groups open an activity with the type and ref,
     * and webpages send an "UpateWebPage/" message carrying ref. The two brightness types
     * broadcast to SetBrightnessDialogView, with brighfav passing its sbox JSON as data. Other
     * types do nothing.
     */
    public void run(Context context, WidgetIcon item, Boolean runAll) {
        AppUtils.logText(context, logTag, "type", type);
        if (type.equals("smartgroup"))
            launchSmartGroup(context, item, runAll);
        else {
            if (isContextButton())
                openContextParent();
            else {
                switch (type) {
                    case "widgetgroup":
                        MyApp.openActivity(new String[]{"widgetgroup", ref});
                        break;
                    case "webpage":

                        AppUtils.sendMessage(context, "UpateWebPage/" + ref);


                    break;
                case "addbrightfav":
                    AppUtils.broadcast("SetBrightnessDialogView", "addfav");

                    break;
                case "brighfav":
                    AppUtils.broadcastExtra("SetBrightnessDialogView", "brighfav", "data", sbox.toJson());

                    break;

                }
            }
        }
    }

    /**
     * Reads smarttype from the linked panel set's sbox, so a smart group needs its panel set to
     * exist here; other types give an empty string.
     */
    public String getSmartType() {
        String out = "";
        switch (type) {
            case "smartgroup":
                out = getPageSet().getSboxValue("smarttype");
                break;

        }
        return out;
    }

    /**
     * The local ref shadows the field and holds the panel set's ref for smart groups. That value
     * keys the per-group AutoRunStart and AutoRunDelai params. Any exception during the lookup is
     * logged and leaves an empty string, so those params fall back to their bare names.
     */
    public String getAutoRef() {
        String ref = "";
        try {
            switch (type) {

                case "smartgroup":
                    ref = getPageSet().getRef();
                    break;
            }
        } catch (Exception e) {
            AppUtils.logText(logTag, "getAutoRef Exception", e.toString());
        }
        return ref;
    }


    /**
     * Without an sbox, the item's auto-run is toggled directly. With one, the action picks
     * playpause (toggle auto-run) or shuffle (clear shuffle), and each is followed by a
     * refreshlist broadcast to GridAppView; any other action is ignored.
     */
    public void launchSmartGroup(Context context, WidgetIcon item, Boolean runAll) {
        AppUtils.logValue(logTag, "LaunchSmartGroup sbox == null", sbox == null);
        if (sbox == null) {
            item.toggleAutoRun();

        } else {

            AppUtils.logText(logTag, "AutoRun LaunchSmartGroup getSboxItem(action)", getSboxValue("action"));

            switch (getSboxValue("action")) {

                case "playpause":
                    item.toggleAutoRun();
                    AppUtils.broadcast("GridAppView", "refreshlist");

                    break;

                case "shuffle":
                    item.clearShuffle();
                    AppUtils.broadcast("GridAppView", "refreshlist");

                    break;
                default:
                    break;

            }

        }
    }

    /**
     * Returns an empty string when sbox is null, so the switch statements on action can run for
     * shortcuts that have no sbox.
     */
    public String getSboxValue(String id) {
        String val = "";

        if (sbox != null)
            val = sbox.getValue(id);
        return val;
    }

    public String getContextAction() {
        return sbox.getValue("contextaction");
    }

    /**
     * Constructing the WidgetIcon for the contextparent id is the whole action; run does not use
     * the returned object.
     */
    public WidgetIcon openContextParent() {
        return new WidgetIcon(MyApp.appContext, sbox.getValue("contextparent"), false);

    }

    // picks the contexticons entry for this context action and splits it into its fields
    public void loadContextIcons() {
        String iconlist[] = MyApp.appContext.getResources().getStringArray(R.array.contexticons);
        String selectedLine = "";
        // Scans the whole array and keeps the last row that starts with the action, so a later row
        // wins over an earlier one. Because this is a prefix match, a row can also match when the
        // action is only a prefix of the row's own action name.
        for (int i = 0; i < iconlist.length; i++) {
            if (iconlist[i].startsWith(getContextAction())) {
                selectedLine = iconlist[i];
            }
        }
        // With no match, contextIconParts stays null, and callers use their per-action fallbacks.
        if (!selectedLine.equals(""))
            contextIconParts = selectedLine.split(",");

    }

    /**
     * Smart groups get a play/pause or shuffle drawable based on the item's state, and context
     * buttons get the drawable named in field 5 of their row. Other shortcuts with a null, empty
     * or 40-plus-character icon use a per-type image. The rest load the icon by name from icons/
     * assets or through the icon loader, then scale it.
     */
    public Bitmap buildBitmap(Context context, WidgetIcon item, int appsize) {

        Bitmap image = null;
        AppUtils.logValue(context, logTag, "getBitmap isContextButton()", isContextButton());

        if (isSmartGroup()) {


            switch (getSboxValue("action")) {
                case "playpause":
                    if (item.isAutoRunOn())
                        image = AppUtils.getDrawableBitmap(context, "pausecycle");
                    else
                        image = AppUtils.getDrawableBitmap(context, "playcycle");

                    break;
                case "shuffle":
                    if (item.isAutoRunShuffle())
                        image = AppUtils.getDrawableBitmap(context, "shuffle");
                    else
                        image = AppUtils.getDrawableBitmap(context, "noshuffle");
                    break;
            }


            image = AppUtils.scaleBitmap(context, image, appsize);

        } else {


            if (isContextButton()) {
                if (contextIconParts != null) {
                    AppUtils.logText(logTag, "getBitmap contextdef[4]", contextIconParts[5]);
                    image = AppUtils.getDrawableBitmap(context, contextIconParts[5]);
                } else {
                    AppUtils.logText(context, logTag, "getBitmap getContextAction()", getContextAction());
                }


                image = AppUtils.scaleBitmap(context, image, appsize);
            } else {


                // An icon of 40 or more characters is not loaded as a name here; for a webpage
                // with no linked shortcut, that string is decoded as the image.
                if ((icon == null) || icon.equals("") || icon.length() >= 40) {

                    AppUtils.logText(context, logTag, "getBitmap type", type);
                    switch (type) {

                        case "widgetgroup":
                            // Widget groups show the first panel image of their panel set, found
                            // with false passed to the lookup, unlike the cached getPageSet.
                            PanelSet panelSet = AppUtils.findPanelSet(context, ref, false);
                            image = null;
                            if (panelSet != null)
                                image = panelSet.getFirstPanelBitmap();
                            break;
                        case "addbrightfav":
                            image = AppUtils.getSizedIcon("add", appsize);

                            break;

                        case "brighfav":
                            image = AppUtils.getSizedIcon("brightnessfav", appsize);

                            break;

                        case "webpage":

                            // A shortcut found under the same ref supplies the icon text to
                            // decode; if its icon is empty, image stays null.
                            ShortCut linked = findItem(context);
                            AppUtils.logValue(context, logTag, "item == null", linked == null);
                            if (linked == null) {


                                image = AppUtils.decodeBitmap(icon);

                            } else {
                                String iconName = findItem(context).getIcon();
                                if (!iconName.equals("")) {
                                    image = AppUtils.decodeBitmap(iconName);

                                }
                            }
                            break;

                    }
                } else {
                    if (AppUtils.useAssetIcons(context)) {

                        image = AppUtils.loadAssetBitmap(context, "icons/" + icon);
                    } else
                        image = AppUtils.loadIconBitmap(context, icon);
                    if (image != null)
                        image = AppUtils.scaleBitmap(context, image, appsize);
                }
            }
        }
        AppUtils.logValue(context, logTag, "getBitmap image == null", image == null);
        return image;
    }

    /**
     * A contexticons row decides through field 4 before the type is checked. Without a row,
     * context buttons for the two timer display actions are not clickable, and every other
     * shortcut is.
     */
    public Boolean isClickable() {
        Boolean out = true;
        if (this.contextIconParts != null) {
            out = (contextIconParts[4].equals("1"));
        } else {
            if (this.isContextButton()) {
                String action = getContextAction();
                boolean isTimerIcon = action.equals("showtimermilli");
                isTimerIcon |= action.equals("showtimericon");
                if (isTimerIcon)
                    out = false;
            }
        }
        return out;
    }

    /**
     * True only for context buttons: taken from field 3 of the row, or, without a row, true for
     * the showtimermilli and showtimericon actions.
     */
    public Boolean isTimerIcon() {
        Boolean out = false;
        if (isContextButton()) {
            if (this.contextIconParts != null) {
                out = (contextIconParts[3].equals("1"));
            } else {

                String action = getContextAction();
                boolean isTimerIcon = action.equals("showtimermilli");
                isTimerIcon |= action.equals("showtimericon");
                if (isTimerIcon)
                    out = true;
            }
        }
        return out;
    }
}
