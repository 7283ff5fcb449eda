/*
 * Models one launcher icon. It reads and writes the item's "::key::value::key::" record, answers
 * type-dependent questions by passing them to its Action, Shortcut or Tasker payload, and builds
 * the Android views that show it. Data comes in through the content constructor or the typed
 * constructors, is held as string flags, and goes out through toStoreString, which layers display
 * settings and location over the reference part. A create*View method sets the size base, inflates
 * a layout, binds and renders child views, then attaches touch handlers; later refreshes reuse the
 * view fields filled there. Taps and long presses go through onClick2 and onLongClick2 into
 * launchItem or launch, and settings controls report edits by broadcasting the item's tag.
 */
package com.velvenex.swn.link.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kongnannan.circularavatar.CircularImageView;

import com.kyleduo.switchbutton.SwitchButton;
import com.velvenex.swn.link.Overlay.OneWidgetView;
import com.velvenex.swn.link.Views.SizeAdjustingTextView;
import com.velvenex.swn.link.model.events.ItemUpdatedEvent;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WidgetIcon {

    private String logTag = "ItemIcon";
    public SizeAdjustingTextView bigText;
    /**
     * Read only when bindTouch runs, so setTouchEnabled must be called before a create*View method
     * to take effect.
     */
    Boolean touchEnabled = true;
    /**
     * Set by createView. onEvent returns early while it is null, and updateIcon uses it in
     * preference to overlayView.
     */
    ItemPanel parentPanel;
    RelativeLayout rootLayout;
    RelativeLayout widgetView;
    RelativeLayout childView;
    RelativeLayout bigTextLayout;
    ImageView pictureView;
    CircularImageView circularPhoto;
    ImageView notifIcon;
    ImageView bigTextIcon;
    ImageView badgeView;
    ImageView folderIcon;
    TextView titleText;
    TextView badgeText;
    ProgressBar progressBar;
    RelativeLayout widgetLayout;
    LinearLayout itemOptionsLayout;
    private EditText labelEdit;
    private SwitchButton labelSwitch;
    private SwitchButton backgroundSwitch;
    private ImageView circleIcon;
    ImageView colorIcon;
    private ImageView deleteIcon;
    /**
     * Size base for recalculateSizes. A negative value gives an absolute size that ignores the
     * location's percent field.
     */
    float baseSize;

    // FIELDS =====================================================================

    String ref;
    String tag;
    String type;
    String text;
    String haptic;
    String showText;
    String colorIcon2;
    String colorLabel;
    String enabled;
    String shown;
    String mustCloseValue;
    /**
     * Starts as "0", but the content constructor overwrites it with the parsed value, which may be
     * empty. isShowBackground treats empty as "0".
     */
    String showBackground = "0";
    String data;
    String extraKind;
    String extraData;
    String extraInfo;
    String extraNote;
    ItemAction action;
    ItemTasker tasker;
    ShortCut shortcut;
    /**
     * Free-form key/value extras stored under "iconsbox". ParentType lives here and decides how a
     * swipe closes the icon's container.
     */
    PairList iconsBox = new PairList();
    /**
     * Semicolon list "x;y;third;percent". getPosX and getPosY read fields 0 and 1, getSizeScale
     * reads field 3, and the setters copy field 2 through unchanged. The default is "0;0;0;100".
     */
    String location;
    /**
     * Last bitmap built by getBitmap, taken before the compact-device downscale.
     */
    Bitmap bitmap;
    /**
     * When true, a tap in edit mode launches the item instead of selecting it for editing.
     */
    Boolean disabled = false;
    private Long lastUpdate = 0l;

    // RUNTIME FIELDS =====================================================================
    public Boolean dragging = false;
    /**
     * Set by the long-click listener so that handleRelease ignores the ACTION_UP that ends the
     * same press. handleRelease clears it again.
     */
    Boolean longPressed = false;
    /**
     * Raw screen position where the current press began. A value of 0 means no position has been
     * recorded yet, and handleRelease resets both fields to 0.
     */
    float touchDownX;
    float touchDownY;
    String actionOn;

    // =============== CACHE SIZES    ====================================
    float iconWidth;
    float textSize;
    float badgeSize;
    /**
     * Pixel size passed to shortcut bitmaps and child views. recalculateSizes, setScale and
     * applySizes overwrite it, so whichever ran last decides the size.
     */
    int iconPixelHeight;

    Boolean mustClose = false;
    /**
     * When true, renderWidget skips applySizes and keeps the existing layout params.
     */
    Boolean skipLayout = false;
    /**
     * Overlay container, set by createWidgetView or createAutoSizeView. updateIcon rebuilds it
     * only when no parentPanel is set.
     */
    OneWidgetView overlayView;
    RelativeLayout cachedLayout;

    /**
     * Shrink applied to the icon and badge when a label is shown under them. For example, a 90 px
     * icon becomes 63 px tall.
     */
    float scaleFactor = 0.7f;


    //==================== CONTENT ========================================================================

    public WidgetIcon(Context ctx, String content, Boolean b) {

        // Each field is read by the same key that toConfigString and toStoreString write, so a
        // stored record round-trips through this constructor.
        ref = AppUtils.getTagValue(content, "ref");
        tag = AppUtils.getTagValue(content, "tag");
        // A missing tag is replaced so every item can be addressed by tag for broadcasts and
        // isSameAs.
        if (tag.equals("")) tag = AppUtils.generateTag();

        type = AppUtils.getTagValue(content, "type");
        enabled = AppUtils.getTagValue(content, "enabled");
        shown = AppUtils.getTagValue(content, "shown");
        text = AppUtils.getTagValue(content, "text");
        mustCloseValue = AppUtils.getTagValue(content, "mustclose");
        data = AppUtils.getTagValue(content, "data");
        showBackground = AppUtils.getTagValue(content, "showbackground");
        showText = AppUtils.getTagValue(content, "showtext");
        colorIcon2 = AppUtils.getTagValue(content, "coloricon");
        colorLabel = AppUtils.getTagValue(content, "colorlabel");
        haptic = AppUtils.getTagValue(content, "haptic");
        location = AppUtils.getTagValue(content, "location");

        // An empty iconsbox keeps the fresh empty PairList from the field initializer, so iconsBox
        // is never left null here.
        String iconsBoxStr = AppUtils.getTagValue(content, "iconsbox");
        if (!iconsBoxStr.equals("")) {
            iconsBox = new PairList(iconsBoxStr);
        }

        // initialization
        if (!ref.equals("") & (!isLauncher()) & (!ref.contains(":")) & ref.contains(";")) {
            // Only refs with a semicolon and no colon, on non-launcher items, get a default
            // location. That location is derived from the number after the ref's last semicolon,
            // and getRefIndex gives -1 when that part is not numeric.
            if (location == null) {
                location = AppUtils.defaultLocation(ctx, getRefIndex());
            } else {
                if (location.equals(""))
                    location = AppUtils.defaultLocation(ctx, getRefIndex());
            }
        }

        // The payload is chosen by type and read from its own key. Items of any other type keep
        // action, shortcut and tasker null, so every payload call below is guarded by the matching
        // is*() check.
        if (isAction()) {
            String itemStr = AppUtils.getTagValue(content, "itemAction");
            action = new ItemAction(itemStr, ctx);
        } else if (isShortcut()) {
            String itemStr = AppUtils.getTagValue(content, "itemShortCut");
            shortcut = new ShortCut(itemStr);
            if (AppUtils.isCompactDevice() && shortcut.isSmartGroup()) {
            }
        } else if (isTasker()) {
            String itemStr = AppUtils.getTagValue(content, "itemTasker");
            tasker = new ItemTasker(itemStr);
        }
        // Only this constructor subscribes to the event bus, so onEvent reaches icons built from
        // stored content and not those made by the other constructors.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a placeholder with a ref and a position but an empty type. hasRef is therefore false,
     * and bindChildViews renders the empty "add" slot. Flags are set to their empty defaults so
     * that serializing does not print null.
     */
    public WidgetIcon(Context ctx, String ref2, String position) {

        ref = ref2;
        tag = "";
        type = "";
        extraKind = "";
        enabled = "1";
        shown = "";
        showBackground = "0";
        mustCloseValue = "";
        data = "";
        extraData = "";
        extraInfo = "";
        extraNote = "";
        location = position;
    }

    /**
     * Wraps a new Action payload under a fresh tag. The remaining string fields stay null until
     * toConfigString fills them.
     */
    public WidgetIcon(String ref2, ItemAction action2) {
        ref = ref2;
        type = "Action";
        action = action2;
        tag = AppUtils.generateTag();
    }

    /**
     * Wraps a new Shortcut payload under a fresh tag.
     */
    public WidgetIcon(String ref2, ShortCut sc) {
        ref = ref2;
        type = "Shortcut";
        shortcut = sc;
        tag = AppUtils.generateTag();
    }

    /**
     * Wraps a new Tasker payload under a fresh tag.
     */
    public WidgetIcon(String ref2, ItemTasker taskerAction) {
        ref = ref2;
        type = "Tasker";
        tasker = taskerAction;
        tag = AppUtils.generateTag();
    }

    /**
     * Builds the launcher entry. getDisplayState hides it, and tapping it opens the full grid.
     */
    public WidgetIcon(String ref2, Boolean b) {
        ref = ref2;
        tag = AppUtils.generateTag();
        type = "Launcher";
        enabled = "1";
    }

    /**
     * Full persisted form: the config string plus the location. A null location is written as
     * empty, and the content constructor turns that into a default later.
     */
    public String toStoreString() {
        String content = toConfigString();
        if (location == null) location = "";
        content += "::location::" + location + "::location::";
        return content;
    }

    /**
     * Adds the display settings to the reference string. Null fields are first replaced with
     * defaults so the text never contains "null"; enabled defaults to "1".
     */
    public String toConfigString() {
        String content = toRefString();
        if (text == null) text = "";
        if (showText == null) showText = "";
        if (colorIcon2 == null) colorIcon2 = "";
        if (colorLabel == null) colorLabel = "";
        if (haptic == null) haptic = "";
        if (enabled == null) enabled = "1";
        if (shown == null) shown = "";
        if (mustCloseValue == null) mustCloseValue = "";
        if (data == null) data = "";

        content += "::enabled::" + enabled + "::enabled::";
        content += "::shown::" + shown + "::shown::";
        content += "::showtext::" + showText + "::showtext::";
        content += "::coloricon::" + colorIcon2 + "::coloricon::";
        content += "::colorlabel::" + colorLabel + "::colorlabel::";
        content += "::haptic::" + haptic + "::haptic::";
        content += "::text::" + text + "::text::";
        content += "::mustclose::" + mustCloseValue + "::mustclose::";
        content += "::data::" + data + "::data::";
        content += "::showbackground::" + showBackground + "::showbackground::";
        content += "::iconsbox::" + iconsBox.toJson() + "::iconsbox::";

        return content;
    }

    /**
     * Core identity record: ref, tag, type, data and extras, then the payload. Actions are stored
     * by their tag only, while tasker and shortcut payloads are serialized in full. A null tag is
     * replaced with a fresh one, so a tag is always written.
     */
    public String toRefString() {
        if (type == null) type = "";
        if (tag == null) tag = AppUtils.generateTag();
        String content = "::ref::" + ref + "::ref::";
        content += "::tag::" + tag + "::tag::";
        content += "::type::" + type + "::type::";
        content += "::mustclose::" + mustCloseValue + "::mustclose::";
        content += "::data::" + data + "::data::";
        content += "::iconsbox::" + iconsBox.toJson() + "::iconsbox::";

        if (isAction()) content += "::itemAction::" + action.getTag() + "::itemAction::";
        else if (isTasker()) content += "::itemTasker::" + tasker.serialize() + "::itemTasker::";
        else if (isShortcut())
            content += "::itemShortCut::" + shortcut.serialize() + "::itemShortCut::";

        return content;
    }


    /**
     * Re-renders an Action icon when an ItemUpdatedEvent names the same type and item name. Other
     * types are ignored, and so is every event while the icon is not attached to a panel.
     */
    @Subscribe
    public void onEvent(ItemUpdatedEvent event) {
        AppUtils.logInfo(logTag, "onEvent type " + event.getItemName(), getType());
        AppUtils.logValue(logTag, "onEvent parentpanel == null ", parentPanel == null);
        if (parentPanel == null) return;
        if (event.getItemType().equals(getType())) {
            switch (getType()) {
                case "Action":
                    if (event.getItemName().equals(action.getItemName())) {
                        AppUtils.logInfo(logTag, "onEvent itemAction.getTag()", action.getItemName());
                        updateIcon();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Renders again into the views already bound by bindChildViews, using the application context.
     * It must not be called before a create*View method.
     */
    public void refreshWidget() {
        AppUtils.logInfo(logTag, "updateWidget", "updateWidget");
        Context context = MyApp.appContext;
        renderWidget(context);
    }

    /**
     * Asks the owning panel to refresh every icon with this ref. Without a panel, it rebuilds the
     * overlay instead, if there is one.
     */
    public void updateIcon() {
        AppUtils.logValue(logTag, "updateIcone parentpanel != null", parentPanel != null);
        if (parentPanel != null) {
            parentPanel.onIconRefUpdated(MyApp.appContext, getRef());
        } else {
            if (overlayView != null) {
                overlayView.rebuildContent();
            }
        }
    }

    /**
     * Recreates iconsBox if it was nulled, so extras can always be written.
     */
    public void setExtra(String key, String value) {
        if (iconsBox == null) iconsBox = new PairList();
        iconsBox.put(key, value);
    }

    public void setParentType(String type) {
        setExtra("ParentType", type);
    }

    /**
     * Reads the ParentType extra. handleRelease compares it with "OverlayOneWidgetView" to pick
     * how a swipe closes the container.
     */
    public String getParentType() {
        return iconsBox.getValue("ParentType");
    }

    /**
     * Default is true. Shortcuts and actions ask their payload, and the launcher entry is always
     * hidden.
     */
    public Boolean getDisplayState() {
        Boolean boolResult = true;
        if (isShortcut()) {
            boolResult = shortcut.isSelectable();
        } else if (isAction()) {
            boolResult = action.isShowableFromHotspot();
        } else if (isLauncher()) {
            boolResult = false;
        }
        return boolResult;
    }

    public int getIconTint() {
        int intResult = AppUtils.defaultTint;
        if (isTime()) {
            intResult = AppUtils.timeTint;
        }
        return intResult;
    }

    /**
     * Compares refs, meaning the same target. Two icons can point at the same target yet differ by
     * tag.
     */
    public Boolean isSameItem(WidgetIcon b) {
        return (b.getRef().equals(ref));
    }

    /**
     * Compares tags, meaning the same icon instance, which is the identity used by the settings
     * broadcasts.
     */
    public Boolean isSameAs(WidgetIcon b) {
        return (b.getTag().equals(tag));
    }

    /**
     * Copies only the shown and enabled flags. Text, colours and location stay as they are.
     */
    public void copyStateFrom(WidgetIcon b) {
        setShown(b.isShown());
        setEnabled(b.isEnabled());
    }

    public void resetFlags() {
        setShown(false);
        setEnabled(false);
    }

    public void setTasker(ItemTasker taskerAction) {
        tasker = taskerAction;
    }

    public void setShortcut(ShortCut shortCut) {
        shortcut = shortCut;
    }

    public ItemAction getAction() {
        return action;
    }

    public ItemTasker getTasker() {
        return tasker;
    }

    public ShortCut getShortcut() {
        return shortcut;
    }

    public void setTag(String tag1) {
        tag = tag1;
    }

    public String getTag() {
        return tag;
    }

    public void setLocation(String location1) {
        location = location1;
    }

    /**
     * Only the exact string "1" counts as enabled. Null, empty and "0" all read as false.
     */
    public Boolean isEnabled() {
        Boolean boolResult = false;
        if (enabled != null) {
            boolResult = enabled.equals("1");
        }
        return boolResult;
    }

    public void setShown(Boolean shown1) {
        if (shown1 == true) {
            shown = "1";
        } else {
            shown = "0";
        }
    }


    public Boolean isShown() {
        Boolean boolResult = false;
        if (shown != null) {
            boolResult = shown.equals("1");
        }
        return boolResult;
    }

    public void setShowBackground(Boolean background) {
        if (background == true) {
            showBackground = "1";
        } else {
            showBackground = "0";
        }
    }

    /**
     * Normalizes null or empty to "0" as a side effect, so a later serialize writes an explicit
     * "0".
     */
    public Boolean isShowBackground() {
        Boolean boolResult = false;
        if (showBackground == null) showBackground = "";
        if (showBackground.equals("")) showBackground = "0";
        boolResult = (showBackground.equals("1"));
        return boolResult;
    }

    public void setEnabled(Boolean b) {
        if (b == true) {
            enabled = "1";
        } else {
            enabled = "0";
        }
    }

    // a new icon starts enabled, as the constructors of new icons set it
    public void setNew(Boolean b) {
        // Passing false leaves the enabled flag unchanged.
        if (b) setEnabled(true);
    }

    /**
     * An explicit "1" or "0" decides the result. Only when showText is empty does the type's
     * payload decide: the toggle state for actions, the shortcut's own rule for shortcuts, and
     * false for other types.
     */
    public Boolean isShowText() {
        Boolean boolResult = false;
        if (showText == null) showText = "";
        if (showText != null & !showText.equals("") & (!boolResult)) {
            AppUtils.logInfo(logTag, "isshowtext showtext", showText);
            boolResult = showText.equals("1");
        } else {
            if (isAction()) {
                boolResult = action.isToggleOn();
            } else if (isShortcut()) {
                boolResult = shortcut.isTextShown(this);
            }
        }
        return boolResult;
    }

    /**
     * Actions report their repeat flag; other types use the actionOn string, which counts only
     * when it is "1". When true, the settings view hides the label editor and ignores touches on
     * the label caption.
     */
    public Boolean isActionOn() {
        Boolean boolResult = false;

        if (isAction()) {
            boolResult = action.isRepeatFlagOn();
        } else if (actionOn != null) {
            boolResult = actionOn.equals("1");
        }
        return boolResult;
    }

    public String getRef() {
        return ref;
    }

    /**
     * Only shortcuts have an auto ref. Every other type returns "", so they all share the same
     * auto-run preference keys.
     */
    public String getAutoRef() {
        String strResult = "";
        if (isShortcut()) strResult = shortcut.getAutoRef();
        return strResult;
    }

    /**
     * The label colour must be a string Color.parseColor accepts, such as "#RRGGBB". Empty or null
     * gives white.
     */
    public int getLabelColor() {
        int intResult = Color.parseColor("#FFFFFF");
        if (colorLabel != null) {
            if (!colorLabel.equals("")) {
                intResult = Color.parseColor(colorLabel);
            }
        }
        return intResult;
    }

    /**
     * Accepts either a "#" colour string or a decimal ARGB integer as text. For example, "-65536"
     * parses to 0xFFFF0000, which is red. Empty or null gives white.
     */
    public int getIconColor() {
        int intResult = Color.parseColor("#FFFFFF");
        if (colorIcon2 != null) {
            if (colorIcon2.contains("#")) {
                intResult = Color.parseColor(colorIcon2);
            } else if (!colorIcon2.equals("")) {
                intResult = Integer.parseInt(colorIcon2);
            }
        }
        return intResult;
    }

    /**
     * Returns the raw stored text, which may be a decimal integer rather than a "#" colour. Empty
     * or null gives "#FFFFFF".
     */
    public String getIconColorString() {
        String strResult = "#FFFFFF";
        if (colorIcon2 != null) {
            if (!colorIcon2.equals("")) {
                strResult = colorIcon2;
            }
        }
        return strResult;
    }

    // LOCATION ===============================================================================================

    public void initLocation(Context ctx, int index) {
        // Fills in the location only when it is null. An empty string is kept, unlike the check in
        // the content constructor.
        if (location == null) {
            location = AppUtils.defaultLocation(ctx, index);
        }
    }

    /**
     * Uses the fixed default slot at 0,0 with 100 percent scale, and only when no location is set.
     */
    public void initLocationDefault(Context ctx) {
        if (location == null) {
            location = "0;0;0;100";
        }
    }

    /**
     * An empty location gives 0. A non-numeric first field throws NumberFormatException.
     */
    public int getPosX() {
        int intResult = 0;
        if (location != null) {
            if (!location.equals("")) {
                intResult = Integer.parseInt(location.split(";")[0]);
            }
        }
        return intResult;
    }

    public int getPosY() {
        int intResult = 0;
        if (location != null) {
            if (!location.equals("")) {
                intResult = Integer.parseInt(location.split(";")[1]);
            }
        }
        return intResult;
    }

    /**
     * Reads the percent from field 3, so the location needs at least four fields. A stored 1 is
     * treated as unset: it becomes 100 and is written back through setSizeScale, which also
     * recalculates the sizes.
     */
    public float getSizeScale() {
        int sizeScale = 1;
        if (location != null) {
            if (!location.equals("")) {
                sizeScale = Integer.parseInt(location.split(";")[3]);
            }
        }
        if (sizeScale == 1) {
            sizeScale = 100;
            setSizeScale(100);
        }
        return sizeScale;
    }

    /**
     * Rewrites only x and y, keeping the third and percent fields. For example, setPosition(5, 7)
     * on "1;2;0;150" gives "5;7;0;150".
     */
    public void setPosition(int x, int y) {
        if (location == null) location = "0;0;0;100";
        if (location.equals("")) location = "0;0;0;100";

        String[] parts = location.split(";");
        location = String.valueOf(x) + ";" + String.valueOf(y);
        location += ";" + parts[2];
        location += ";" + parts[3];
    }

    /**
     * Rewrites only the percent field, then recomputes the cached sizes so the next layout uses
     * it.
     */
    public void setSizeScale(int percent) {
        if (location == null) location = "0;0;0;100";
        if (location.equals("")) location = "0;0;0;100";

        String[] parts = location.split(";");
        location = parts[0] + ";" + parts[1];
        location += ";" + parts[2];
        location += ";" + String.valueOf(percent);
        recalculateSizes();
    }

    // ================= TYPES MANAGEMENT ===============================================

    public boolean hasRef() {
        // Both a ref and a type are needed for bindChildViews to render the item. Otherwise it
        // shows the empty slot.
        Boolean boolResult = false;
        if (!ref.equals("") & !type.equals("")) {
            boolResult = true;
        }
        return boolResult;
    }

    /**
     * Returns true except for a widget-group or smart-group shortcut whose "WidgetGroupDataIsOld"
     * preference for this ref is set, which returns false.
     */
    public Boolean isOldGroup() {
        Boolean boolResult = true;
        if (isShortcut()) {
            if (shortcut.isWidgetGroup() | shortcut.isSmartGroup()) {
                boolean isOld = AppUtils.getBoolPref(MyApp.appContext, "WidgetGroupDataIsOld" + ref, false);
                if (isOld) boolResult = false;
            }
        }
        return boolResult;
    }

    /**
     * Parses the part after the last semicolon. For example, "a;b;3" gives 3. A non-numeric tail
     * gives -1, and a ref with no semicolon is parsed whole.
     */
    public int getRefIndex() {
        int index = ref.lastIndexOf(";");
        String end = ref.substring(index + 1);
        int value = -1;
        try {
            value = Integer.parseInt(end);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * App, weather and SOS items are fixed, and so are watch-face tasker items and smart-group
     * shortcuts without an icon. bindViews uses this to decide whether the colour and circle
     * controls appear.
     */
    public Boolean isRemovable() {
        Boolean boolResult = true;
        if (isApp() | isWeather() | isSos()) {
            boolResult = false;
        } else if (isTasker()) {
            if (tasker.isWatchMakerFace()) {
                boolResult = false;
            }
        } else if (isShortcutWithData()) {
            if (shortcut.getIcon().equals("")) {
                boolResult = false;
            }
        }
        return boolResult;
    }


    /**
     * Only smart-group shortcuts count as carrying data.
     */
    public boolean isShortcutWithData() {
        boolean boolResult = false;
        if (isShortcut()) boolResult = shortcut.isSmartGroup();
        return boolResult;
    }

    public boolean isLauncher() {
        return (type.equals("Launcher"));
    }

    public boolean isSos() {
        return (type.equals("SOS"));
    }

    public boolean isApp() {
        return (type.equals("App"));
    }

    public boolean isTime() {
        return (type.equals("Time"));
    }

    public boolean isCompass() {
        return (type.equals("Compass"));
    }

    public boolean isTasker() {
        return (type.equals("Tasker"));
    }

    public boolean isNotif() {
        return (type.equals("Notif"));
    }

    public boolean isShortcut() {
        return (type.equals("Shortcut"));
    }

    public boolean isWeather() {
        return (type.equals("Weather"));
    }

    public boolean isIfttt() {
        return (type.equals("Ifttt"));
    }

    public boolean isHFunction() {
        return (type.equals("HFunction"));
    }

    public boolean isSubPanel() {
        return (type.equals("SubPanel"));
    }

    public boolean isContact() {
        return (type.equals("Contact"));
    }

    /**
     * Same test as isContact.
     */
    public boolean isContactStrict() {
        return (type.equals("Contact"));
    }

    public boolean isAction() {
        return (type.equals("Action"));
    }

    /**
     * Uses the type string directly, then asks the action for its quick flag.
     */
    public boolean isQuickAction() {
        Boolean boolResult = false;
        if (type.equals("Action")) {
            boolResult = action.isQuickFlag();
        }
        return boolResult;
    }

    public boolean isInformationAction() {
        Boolean boolResult = false;
        if (type.equals("Action")) {
            boolResult = action.isInformationType();
        }
        return boolResult;
    }

    public String getType() {
        return type;
    }

    public void setText(String value) {
        text = value;
    }

    public void setColorIcon(String color) {
        colorIcon2 = color;
    }

    public void setColors(String color){
        colorIcon2 = color;
        colorLabel = color;
    }

    public void setShowText(Boolean showtext) {
        if (showtext) {
            showText = "1";
        } else {
            showText = "0";
        }
    }

    /**
     * Returns the ref up to, but not including, its second semicolon. For example, "a;b;c;3" gives
     * "a;b" (index 1, inner index 1, substring 0 to 3). With fewer than two semicolons it returns
     * "".
     */
    public String getLocationPrefix() {
        String strResult = "";
        int index = ref.indexOf(";");
        if (index > -1) {
            String end = ref.substring(index + 1);
            int index2 = end.indexOf(";");
            if (index2 > -1) {
                strResult = ref.substring(0, index + index2 + 1);
            }
        }
        return strResult;
    }

    /**
     * Actions decide by category; SOS always runs. Notifications and all other types return false.
     */
    public Boolean isRunnable(Context ctx, String cat) {
        Boolean boolResult = false;
        if (isAction()) {
            boolResult = action.isActiveWhenEnabled(ctx, cat);
        } else if (isNotif()) {
            boolResult = false;
        } else if (isSos()) {
            boolResult = true;
        }
        return boolResult;
    }

    public Boolean isBatteryLevelAction() {
        Boolean boolResult = false;
        if (isAction()) {
            boolResult = action.isBatteryLevel();
        }
        return boolResult;
    }

    /**
     * An explicit "1" or "0" in mustclose overrides the rest. Otherwise the type decides, and
     * types not listed here, such as tasker or launcher, default to true.
     */
    public Boolean isMustClose() {
        Boolean boolResult = true;

        Boolean defined = false;

        if (mustCloseValue != null) {
            if (mustCloseValue.equals("1")) {
                boolResult = true;
                defined = true;
            } else if (mustCloseValue.equals("0")) {
                boolResult = false;
                defined = true;
            }
        }

        if (!defined) {
            if (isAction()) {
                boolResult = action.isVisible();
            } else if (isApp()) {
                boolResult = true;
            } else if (isSubPanel()) {
                boolResult = false;
            } else if (isTime()) {
                boolResult = false;
            } else if (isShortcut()) {
                boolResult = shortcut.shouldClose();
            } else if (isHFunction()) {
                boolResult = false;
            }
        }
        return boolResult;
    }


    /**
     * Long-press rule used by onLongClick2. Actions have their own long-press close flag, and
     * every other type falls back to the tap rule.
     */
    public Boolean mustCloseNow() {
        Boolean boolResult;
        if (isAction()) {
            boolResult = action.isMustCloseLong();
        } else {
            boolResult = isMustClose();
        }
        return boolResult;
    }

    // ============ GET COMMON VARIABLES FROM REF ===========================================

    public String getLabel(Context context) {
        // A custom text wins. Setting it to "" through the label dialog brings back the payload's
        // default label.
        String strResult = "";
        if (text != null) {
            strResult = text;
        }
        if (strResult.equals("")) {
            if (isAction()) {
                strResult = action.getText(context);
            } else if (isTasker()) {
                strResult = tasker.getTaskName(context);
            } else if (isShortcut()) {
                strResult = shortcut.getText(this);
            }
        }
        return strResult;
    }

    /**
     * Only shortcuts have a subtitle. updateBigText shows this value as the big text.
     */
    public String getSubLabel(Context context) {
        String strResult = "";
        if (strResult.equals("")) {
            if (isShortcut()) strResult = shortcut.getSubtitle();
        }
        return strResult;
    }

    /**
     * Returns null for non-shortcuts. renderWidget treats null the same as an empty list.
     */
    public ArrayList<Bitmap> getImages(Context context) {
        ArrayList<Bitmap> objectResult = null;
        if (isShortcut()) {
            objectResult = shortcut.getPageBitmaps(context);
        }
        return objectResult;
    }

    public Bitmap getPreview(Context context) {
        return null;
    }

    /**
     * The payload draws the bitmap in the icon colour. Shortcuts are sized to iconPixelHeight, so
     * applySizes must run first for the bitmap to match the laid-out icon.
     */
    public Bitmap getBitmap(Context context) {

        Bitmap bmpResult = null;
        if (isAction()) {
            bmpResult = action.getBitmap(context, getIconColor(), data, this);
        } else if (isTasker()) {
            bmpResult = tasker.getBitmap(context, getIconColor());
        } else if (isLauncher()) {
            bmpResult = AppUtils.loadAssetBitmap(context, "sws");
        } else if (isShortcut()) {
            // the size the picture is scaled to; an icon not laid out yet takes the largest
            bmpResult = shortcut.buildBitmap(context, this, iconPixelHeight > 0 ? iconPixelHeight : AppUtils.maxIconSize);
        }

        // The cached copy is stored before the compact-device downscale.
        bitmap = bmpResult;

        // On compact devices, a bitmap taller than maxIconSize is scaled to a square of that size,
        // so a wide bitmap's aspect ratio is not kept.
        if (bmpResult != null) {
            if (AppUtils.isCompactDevice() && bmpResult.getHeight() > AppUtils.maxIconSize) {
                bmpResult = AppUtils.scaleBitmap(context, bmpResult, AppUtils.maxIconSize, AppUtils.maxIconSize);
            }
        }
        return bmpResult;
    }

    /**
     * Long-press behaviour, separate from the tap path in launchItem. Time items, quick-stay
     * actions, paged widget groups and HFunction items open the context menu; other actions run
     * their long action, and other shortcuts detach. Other types do nothing.
     */
    public void launch(Context ctx) {
        if (isTime()) {
            MyApp.showContextMenu(this);
        } else if (isAction()) {
            if (action.isQuickStayOn()) {
                MyApp.showContextMenu(this);
            } else {
                AppUtils.logContextInfo(ctx, logTag, "LaunchLong", tag);
                action.performAction(ctx, ref, tag, data);
            }
        } else if (isShortcut()) {
            if (shortcut.isWidgetGroup() && shortcut.hasPageSet()) {
                MyApp.closeCurrentActivity();
                MyApp.showContextMenu(this);
            } else {
                shortcut.onDetach(ctx);
            }
        } else if (isHFunction()) {
            MyApp.closeCurrentActivity();
            MyApp.showContextMenu(this);
        }
    }

    /**
     * The flag is keyed by the auto ref, which is empty for non-shortcuts.
     */
    public Boolean isAutoRunOn() {
        return AppUtils.getBool("ItemIconisAutoRunOn" + getAutoRef(), false);
    }

    public Boolean isAutoRunShuffle() {
        return AppUtils.getBool("AutoRunStartShuffle" + getAutoRef(), false);
    }

    public void setAutoRunOn(Boolean flag) {
        AppUtils.putBool("ItemIconisAutoRunOn" + getAutoRef(), flag);
    }

    public String getShortcutId() {
        String strResult = "";
        if (isShortcut()) {
            strResult = shortcut.getSmartType();
        }
        return strResult;
    }

    /**
     * Treats a null flag as false before passing it to shortcut.run.
     */
    private Boolean getMustCloseFlag() {
        if (mustClose == null) mustClose = false;
        return mustClose;
    }

    /**
     * Flips the stored flag and applies it, then refreshes auto-run for the whole app.
     */
    public void toggleAutoRun() {
        if (isAutoRunOn()) {
            disableAutoRun();
        } else {
            enableAutoRun();
        }

        AppUtils.refreshAutoRun(MyApp.appContext);
    }

    public void clearShuffle() {
        AppUtils.saveBool("AutoRunStartShuffle" + getAutoRef(), false);
    }


    /**
     * The flag is saved before applyAutoRun is called, so applyAutoRun sees the new state.
     */
    public void enableAutoRun() {
        setAutoRunOn(true);
        AppUtils.applyAutoRun(this, true);
    }

    public void disableAutoRun() {
        setAutoRunOn(false);
        AppUtils.applyAutoRun(this, false);
    }

    // ===================================================================
    // ================= PANEL MANAGEMENT ===============================================

    public void launchItem(Context context) {

        // Tap path. The item closes the current activity first if isMustClose says so, then runs
        // by type. Haptic feedback follows the global preference, and actions receive no vibration
        // here.
        AppUtils.logContextInfo(context, logTag, "Launch type", type);
        // This local shadows the haptic field; only the global preference decides feedback.
        boolean haptic = AppUtils.getBoolPref(context, "hapticiconfeedbackenabled", true);
        AppUtils.logValue(logTag, "hapticiconfeedbackenabled", haptic);

        if (isMustClose()) {
            MyApp.closeCurrentActivity();
        }

        if(isLauncher()){
            AppUtils.logContextInfo(context, logTag, "isLauncher", "isLauncher");
            MyApp.openActivity(new String[]{"gridview","all"});
            if (haptic) AppUtils.vibrate(context, AppUtils.hapticDuration);

        } else if (isAction() & !isLauncher()) {
            action.execute(context, ref, tag, data, this);
        } else if (isTasker()) {
            if (haptic) AppUtils.vibrate(context, AppUtils.hapticDuration);
            tasker.select(context);
        } else if (isShortcut()) {
            if (haptic) AppUtils.vibrate(context, AppUtils.hapticDuration);
            shortcut.run(context, this, getMustCloseFlag());
        }
        // Any launch, whatever its type, clears the AutoRunLaunched marker.
        AppUtils.putBool("AutoRunLaunched", false);
    }

    /**
     * Contacts always count. Shortcuts ask for a custom icon, and watch-face tasker items count
     * when watch faces or circular icons are enabled. When this is true, renderWidget draws the
     * tile in the circular photo instead of the plain picture.
     */
    public Boolean hasBadgeOrNotif(Context context) {
        Boolean boolResult = false;
        if (isContact()) boolResult = true;
        if (isShortcut()) boolResult = shortcut.hasCustomIcon(context);
        if (isTasker() && tasker.isWatchMakerFace()
                && (AppUtils.isWatchFaceEnabled() | AppUtils.useCircularIcons(context)))
            boolResult = true;
        return boolResult;
    }

    public Boolean isShortcutLocked() {
        Boolean boolResult = false;
        if (isShortcut()) boolResult = shortcut.isBrightFav();
        return boolResult;
    }

    public Boolean isShortcutOn() {
        Boolean boolResult = false;
        if (isShortcut()) boolResult = shortcut.isBrightPreferred();
        return boolResult;
    }

    public Boolean isHidden() {
        Boolean boolResult = false;
        return boolResult;
    }

    public boolean isRecentAllowed() {
        return isVisibleIcon();
    }

    public boolean isLinked() {
        return isSubPanel();
    }

    public boolean isLive() {
        return hasBadgeOrNotif(MyApp.appContext);
    }

    public boolean isDynamic() {
        return needsChildView();
    }

    /**
     * Time items draw no picture, and shortcuts draw one only when clickable. renderWidget skips
     * the bitmap when this is false.
     */
    public Boolean isVisibleIcon() {
        Boolean boolResult = true;
        if (isTime()) {
            boolResult = false;
        } else if (isShortcut()) {
            boolResult = shortcut.isClickable();
        }
        return boolResult;
    }

    public Boolean isNotifShown() {
        Boolean boolResult = false;
        if (isNotif()) {
            boolResult = true;
        }
        return boolResult;
    }

    /**
     * Only notification items are added to the recent menu.
     */
    public void refreshNotif() {
        if (isNotifShown()) {
            MyApp.addToRecentMenu(this);
        }
    }

    /**
     * Weather, time and notification items need a child view, and so do tasker items that are not
     * watch faces. bindViews then adds the tasker layout to the options area.
     */
    public Boolean needsChildView() {
        Boolean boolResult = false;

        if (isWeather() | isTime() | isNotif()) boolResult = true;

        if (isTasker()) {
            if (!tasker.isWatchMakerFace()) {
                boolResult = true;
            }
        }
        return boolResult;
    }

    // ============ CREATE CHILD LAYOUTS ==================================================================================

    public RelativeLayout getTaskerLayout(Context context, String tag) {
        // Non-tasker types get null.
        RelativeLayout rlResult = null;
        if (isTasker()) {
            rlResult = tasker.createItemView(context, tag, this);
        }
        return rlResult;
    }

    // ================ CREATE CONFIG VIEW =========================================================


    public RelativeLayout createSettingsView(final Context context, final String tag) {
        // Builds the edit panel for this icon and stores its controls in fields that bindViews
        // needs, so bindViews must not run before this method. Each control reports a change by
        // broadcasting with the given tag.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widgetsettings, null, false);

        itemOptionsLayout = (LinearLayout) layout.findViewById(R.id.itemoptions);
        widgetLayout = (RelativeLayout) layout.findViewById(R.id.rwidget);
        RelativeLayout itemClickLayout = (RelativeLayout) layout.findViewById(R.id.widgetclick);
        // Tapping the preview asks the phone activity to open the icon editor for this ref.
        itemClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.sendMessage(context, "PhoneActivity", "Message", "startActivity", "classe", "EditIconActivityaddwidget", "iconref", getRef());
            }
        });

        colorIcon = (ImageView) layout.findViewById(R.id.iconcolor);
        colorIcon.setImageBitmap(AppUtils.loadAssetBitmap(context, "colorpng"));
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyColorChange(context, tag);
            }
        });

        circleIcon = (ImageView) layout.findViewById(R.id.circleicon);
        circleIcon.setImageBitmap(AppUtils.loadAssetBitmap(context, "circleicon"));

        // The switch writes showtext, and the broadcast lets the owner re-render and save.
        labelSwitch = (SwitchButton) layout.findViewById(R.id.switchlabel);
        labelSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logContextValue(context, logTag, "switchlabel getx", getPosX());

                Boolean showtext = labelSwitch.isChecked();
                setShowText(showtext);
                notifyUpdated(context, tag);

                AppUtils.logContextValue(context, logTag, "switchlabel getx2", getPosX());
            }
        });

        // The switch writes showbackground the same way the label switch writes showtext.
        backgroundSwitch = (SwitchButton) layout.findViewById(R.id.switchshowbackground);
        backgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean showtext = backgroundSwitch.isChecked();
                setShowBackground(showtext);
                notifyUpdated(context, tag);
            }
        });

        TextView tlabel = (TextView) layout.findViewById(R.id.tlabel);
        // The caption opens the label dialog on press-down, except when isActionOn hides the
        // editor. Returning false lets the view handle the event normally.
        tlabel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN & !isActionOn()) {
                    showLabelDialog(context, tag);
                }
                return false;
            }
        });

        labelEdit = (EditText) layout.findViewById(R.id.label);
        labelEdit.onWindowFocusChanged(true);
        // TYPE_NULL keeps the soft keyboard from opening, so editing happens only through the
        // dialog opened on touch.
        labelEdit.setInputType(InputType.TYPE_NULL);
        labelEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showLabelDialog(context, tag);
                }
                return false;
            }
        });

        // Delete is only broadcast; removing the icon is left to whoever receives
        // "itemicontodelete".
        deleteIcon = (ImageView) layout.findViewById(R.id.delete);
        deleteIcon.setImageBitmap(AppUtils.loadAssetBitmap(context, "delete"));
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDelete(context, tag);
            }
        });

        // Fills the controls from the current state straight away.
        bindViews(context, tag);

        return layout;
    }

    /**
     * Prompts for a custom label, pre-filled with the current label. On Ok the text is stored, the
     * change is broadcast, and the inline field is updated. Cancel leaves everything unchanged.
     */
    private void showLabelDialog(final Context context, final String tag) {
        final String header = context.getString(R.string.label);
        final String text = context.getString(R.string.entercustomlabel);

        // The dialog is built on the active activity; the input field itself uses the application
        // context.
        AlertDialog.Builder alert = new AlertDialog.Builder(PhoneActivity.activeActivity);

        alert.setTitle(header);
        alert.setMessage(text);

        final EditText input = new EditText(MyApp.appContext);
        input.setText(getLabel(context));
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                AppUtils.logContextInfo(context, logTag, "value", value);
                setText(value);
                notifyUpdated(context, tag);
                labelEdit.setText(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Refreshes the settings controls from the current state. Call it after createSettingsView and
     * again after each change.
     */
    public void bindViews(Context context, String tag) {
        widgetLayout.removeAllViews();
        // A negative size base sets the preview to three times 85 dp and ignores the location
        // percent. For example, 85 dp at density 2 is 170 px, so the base is -510 and the icon
        // width is 91.8 px.
        widgetLayout.addView(createViewSized(context, -AppUtils.dpToPx(context, 85) * 3));

        labelEdit.setText(getLabel(context));

        itemOptionsLayout.removeAllViews();
        if (needsChildView()) {
            RelativeLayout taskerView = getTaskerLayout(context, tag);
            itemOptionsLayout.addView(taskerView);
        }

        if (isRemovable()) {
            colorIcon.setVisibility(View.VISIBLE);
        } else {
            colorIcon.setVisibility(View.GONE);
        }

        if (!isActionOn()) {
            labelEdit.setVisibility(View.VISIBLE);
        } else {
            labelEdit.setVisibility(View.GONE);
        }

        labelSwitch.setChecked(isShowText());
        backgroundSwitch.setChecked(isShowBackground());

        // The backing circle appears when the icon or label colour is near white: saturation below
        // 0.1 and value above 0.9. Pure white (s 0, v 1) shows it; #E0E0E0 (v about 0.88) does
        // not.
        if (isRemovable()) {
            float[] hsv = new float[3];
            int color = getIconColor();
            Color.colorToHSV(color, hsv);

            float[] hsv2 = new float[3];
            int color2 = getLabelColor();
            Color.colorToHSV(color2, hsv2);

            // a backing circle keeps near-white colors visible
            Boolean showCircle = false;

            if (hsv[1] < .1 & hsv[2] > .9) {
                showCircle = true;
            }

            if (hsv2[1] < .1 & hsv2[2] > .9) {
                showCircle = true;
            }

            if (showCircle) {
                circleIcon.setVisibility(View.VISIBLE);
            } else {
                circleIcon.setVisibility(View.GONE);
            }
        } else {
            circleIcon.setVisibility(View.GONE);
        }
    }


    /**
     * The tag lets listeners find which icon changed.
     */
    private void notifyUpdated(Context context, String tag) {
        AppUtils.sendItemBroadcast(context, tag, "itemiconupdated");
    }

    private void notifyDelete(Context context, String tag) {
        AppUtils.sendItemBroadcast(context, tag, "itemicontodelete");
    }

    public void notifyColorChange(Context context, String tag) {
        AppUtils.sendItemBroadcast(context, tag, "setIconColor");
    }


    // =================   GET BITMAP VIEWS =============================================================================


    public RelativeLayout createView(Context ctx, float encoder, ItemPanel panel) {
        // Panel variant. It records the panel for onEvent and updateIcon, sizes from the base and
        // location percent, then inflates, renders and binds touch in that order.
        baseSize = encoder;
        if (panel != null) parentPanel = panel;

        recalculateSizes();

        inflateLayout(ctx, R.layout.icon_layout);
        bindTouch(ctx);
        return rootLayout;
    }

    /**
     * Preview variant used by bindViews. It keeps any existing panel and uses the same icon layout
     * as createView.
     */
    public RelativeLayout createViewSized(Context ctx, float encoder) {
        baseSize = encoder;
        parentPanel = parentPanel;

        recalculateSizes();

        inflateLayout(ctx, R.layout.icon_layout);
        bindTouch(ctx);
        return rootLayout;
    }

    /**
     * Overlay variant. It records the overlay for updateIcon and uses the widget icon layout.
     * bypassLayout is not read.
     */
    public RelativeLayout createWidgetView(Context ctx, float encoder, Boolean bypassLayout, OneWidgetView view) {
        baseSize = encoder;
        if (view != null) overlayView = view;

        recalculateSizes();

        inflateLayout(ctx, R.layout.widgeticon2_layout);
        bindTouch(ctx);
        return rootLayout;
    }

    /**
     * Autosize variant. It takes its pixel size directly from encoder through setScale, while
     * baseSize comes from the global base size.
     */
    public RelativeLayout createAutoSizeView(Context ctx, float encoder, OneWidgetView view) {
        baseSize = AppUtils.getBaseSize();

        AppUtils.logInfo(logTag, "GetWidgetIconSized coloricon" , colorIcon2);

        if (view != null) overlayView = view;

        setScale(encoder);

        inflateLayout(ctx, R.layout.widgeticon2_autosize_layout);
        bindTouch(ctx);
        return rootLayout;
    }

    public void setTouchEnabled(Boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The icon is exactly scaleSize pixels and the badge 60 percent of that, for example 120 px
     * giving a 72 px badge. Text grows by 1/30 sp per percent above 100, so 150 percent gives
     * about 11.67 sp.
     */
    public void setScale(float scaleSize) {
        float sizeScale = getSizeScale();
        iconWidth = scaleSize;
        iconPixelHeight = (int) scaleSize;
        badgeSize = scaleSize / 1.666666666f;
        // getSizeScale returns a float, so this is float division. At 100 percent it gives 10 sp.
        textSize = (sizeScale - 100) * 10 / 3 / 100 + 10;
    }

    public void recalculateSizes() {

        // ================= calculate scale sized =======================================
        iconWidth = Math.abs(baseSize) * .18f;
        // iconPixelHeight is taken before the percent scaling, so it keeps the unscaled size until
        // applySizes overwrites it. For example, base 500 gives a width of 90 and a badge of 54.
        iconPixelHeight = (int) iconWidth;
        badgeSize = Math.abs(baseSize) * .108f;

        // =================== calculate custom sized ===================================
        if (baseSize > 0) {
            // With base 500 at 150 percent, the width becomes 135 and the badge 81. A negative
            // base skips this step.
            iconWidth = iconWidth * getSizeScale() / 100;
            badgeSize = badgeSize * getSizeScale() / 100;
        }
        // Same text formula as setScale, which gives 10 sp at 100 percent.
        textSize = (getSizeScale() - 100) * 10 / 3 / 100 + 10;
    }

    /**
     * Compass and weather items inflate and bind nothing, so rootLayout keeps its previous value.
     * Notification items skip the inflate but still bind children against the existing rootLayout.
     */
    private void inflateLayout(Context ctx, int layoutId) {
        if (!isCompass() & !isWeather()) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            if (!isNotif()) {
                rootLayout = (RelativeLayout) inflater.inflate(layoutId, null, false);
            }
            bindChildViews(ctx);
        }
    }

    /**
     * Empties the big-text container before each render, so updateBigText starts from an empty
     * area.
     */
    public void clearBigText() {
        bigTextLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(MyApp.appContext);
    }

    /**
     * Shows the subtitle as big text in the label colour. Time items use the theme's timer font on
     * one line, and other items allow two lines.
     */
    public void updateBigText(Context context) {

        if (isHidden()) {
            bigTextIcon.setVisibility(View.VISIBLE);
            bigTextIcon.setImageBitmap(getPreview(context));
        } else {
            bigTextIcon.setVisibility(View.GONE);
        }
        bigText.setVisibility(View.VISIBLE);
        bigText.setTextColor(getLabelColor());
        String label = getSubLabel(context);
        if (isTime()) {
            ThemeConfig themeConfig = AppUtils.getThemeConfig(context);
            bigText.setTypeface(themeConfig.loadTypeface(context, "timer"));
            bigText.setMaxNblines(1);
            AppUtils.logInfo(logTag, "label", label);
        } else {
            bigText.setMaxNblines(2);
        }
        bigText.listener = this;
        bigText.setText(label);

        // With a background, text and icon sit on black, and the text height may be corrected once
        // just before the next draw.
        if (isShowBackground()) {
            bigText.setBackgroundColor(Color.parseColor("#000000"));
            bigTextIcon.setBackgroundColor(Color.parseColor("#000000"));

            if(AppUtils.shouldAdjustTextHeight()){
                // The listener removes itself first, so it runs only once. Returning true lets the
                // pending draw go ahead with the new height.
                bigText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        bigText.getViewTreeObserver().removeOnPreDrawListener(this);
                        AppUtils.logValue(logTag, "bigtext.textHeight", bigText.textHeight);

                        AppUtils.logValue(logTag, "bigtext.textHeight", bigText.getNewHeigth());
                        bigText.getLayoutParams().height = bigText.getNewHeigth();
                        bigText.requestLayout();

                        return true;
                    }
                });
            }
        }
    }

    /**
     * Finds the views in rootLayout, so inflateLayout must have set it. An item with a ref and
     * type is then rendered; any other item gets the empty slot.
     */
    public void bindChildViews(Context ctx) {

        widgetView = (RelativeLayout) rootLayout.findViewById(R.id.widget);
        bigTextLayout = (RelativeLayout) rootLayout.findViewById(R.id.rbigtext);
        childView = (RelativeLayout) rootLayout.findViewById(R.id.childview);
        AppUtils.logValue(logTag, "setWidget childview == null", childView == null);
        pictureView = (ImageView) rootLayout.findViewById(R.id.p);
        circularPhoto = (CircularImageView) rootLayout.findViewById(R.id.pc);
        badgeView = (ImageView) rootLayout.findViewById(R.id.badge);
        notifIcon = (ImageView) rootLayout.findViewById(R.id.notificon);
        folderIcon = (ImageView) rootLayout.findViewById(R.id.folder);
        titleText = (TextView) rootLayout.findViewById(R.id.t);
        badgeText = (TextView) rootLayout.findViewById(R.id.badgetext);
        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progressBar);
        // The folder marker starts hidden on every bind.
        folderIcon.setVisibility(View.GONE);

        if (hasRef()) {
            renderWidget(ctx);
        } else {
            renderEmpty(ctx);
        }

    }

    /**
     * Sets widths from iconWidth, and the label under the icon is 1.3 times wider. With text
     * shown, the icon height and badge shrink by scaleFactor and the title is filled; without it,
     * they keep full size. iconPixelHeight is updated here for later bitmaps and child views.
     */
    public void applySizes(Context ctx) {
        AppUtils.logContextValue(ctx, logTag, "setSizes", iconWidth);

        widgetView.getLayoutParams().width = (int) iconWidth;
        titleText.getLayoutParams().width = (int) (iconWidth * 1.3f);
        if (isShowText()) {
            iconPixelHeight = (int) (iconWidth * scaleFactor);
            widgetView.getLayoutParams().height = (int) (iconWidth * scaleFactor);
            badgeView.getLayoutParams().height = (int) (badgeSize * scaleFactor);
            badgeView.getLayoutParams().width = (int) (badgeSize * scaleFactor);
            badgeText.getLayoutParams().height = (int) (badgeSize * scaleFactor);
            badgeText.getLayoutParams().width = (int) (badgeSize * scaleFactor);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 * scaleFactor);
            titleText.setText(getLabel(ctx));
            titleText.setTextColor(getLabelColor());

        } else {
            iconPixelHeight = (int) iconWidth;
            badgeView.getLayoutParams().height = (int) (badgeSize);
            badgeView.getLayoutParams().width = (int) (badgeSize);
            badgeText.getLayoutParams().height = (int) (badgeSize);
            badgeText.getLayoutParams().width = (int) (badgeSize);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        }
        // Applies whichever height the branch above chose.
        widgetView.getLayoutParams().height = iconPixelHeight;

    }

    /**
     * Renders one icon state into the bound views. The steps are: prepare the payload, size the
     * views, reset the label, badge and big text, draw the tile, show a fallback when there is no
     * picture, and add a child view if the payload has one.
     */
    private void renderWidget(final Context ctx) {
        Boolean hasValue = false;

        // Runs before drawing, because quick actions open their section and HFunction items open
        // their activity.
        prepareAction();

        // applySizes must come before getBitmap, because shortcut bitmaps are built at
        // iconPixelHeight.
        if (!skipLayout) applySizes(ctx);
        clearBigText();

        if (isShowText()) {
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
        }

        badgeView.setVisibility(View.GONE);
        badgeText.setVisibility(View.GONE);
        notifIcon.setVisibility(View.GONE);

        Bitmap bmpTile = null;
        ArrayList<Bitmap> bitmaps = null;

        // A locked shortcut shows its page images in the circular photo, and a badge or
        // notification item shows its single tile there. Otherwise the tile goes into the plain
        // picture view. An empty list or a null tile leaves hasValue false.
        if (isVisibleIcon()) {
            if (isInformationAction()) {
                getAction();
                bmpTile = getBitmap(ctx);
            } else {
                bmpTile = getBitmap(ctx);
            }

            hasValue = true;
            bitmaps = new ArrayList<Bitmap>();

            if (isShortcutLocked()) {
                bitmaps = getImages(ctx);
                if (bitmaps == null) {
                    hasValue = false;
                } else {
                    if (bitmaps.size() == 0) {
                        hasValue = false;
                    } else {
                        circularPhoto.setImageBitmaps(bitmaps);
                    }
                }
            } else if (hasBadgeOrNotif(ctx)) {
                // Wraps the single tile in a list because the circular photo takes a list of
                // bitmaps.
                if (bmpTile != null) bitmaps.add(bmpTile);
                if (bitmaps.size() == 0) {
                    hasValue = false;
                } else {
                    circularPhoto.setImageBitmaps(bitmaps);
                }
            } else if (bmpTile != null) {
                pictureView.setImageBitmap(bmpTile);
            } else {
                hasValue = false;
            }
        }

        progressBar.setVisibility(View.GONE);

        if (!hasValue) {
            // A preferred shortcut with no picture falls back to big text. Otherwise, because &
            // binds tighter than |, the spinner shows when (no tile and contact or app) or (badge
            // item and no images). For example, a contact with a null tile shows the spinner.
            if (isShortcutOn()) {
                updateBigText(ctx);
            } else if ((bmpTile == null) & (isContact() | isApp()) | (hasBadgeOrNotif(ctx)) & (bitmaps == null || bitmaps.size() == 0)) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {


            if (isShowBackground()) {
                widgetView.setBackgroundColor(Color.parseColor("#000000"));
            }
        }

        // Actions with a child view and marked shortcuts get a centred child built at
        // iconPixelHeight. Any earlier child is removed first.
        if (shouldShowChild()) {
            RelativeLayout childLayout = buildChild(ctx);
            AppUtils.logInfo(logTag, "childview test", "test1");
            if (childView != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                AppUtils.logInfo(logTag, "childview test", "test2");
                childView.removeAllViews();
                AppUtils.logInfo(logTag, "childview test", "test3");
                childView.addView(childLayout, params);
                AppUtils.logInfo(logTag, "childview test", "test4");
            }
        }
    }

    /**
     * Other types get null. shouldShowChild is false for them, so this is not reached.
     */
    private RelativeLayout buildChild(Context ctx) {
        RelativeLayout rlResult = null;
        if (isAction()) {
            rlResult = action.createView(ctx, iconPixelHeight, getIconColor());
        } else if (isShortcut()) {
            rlResult = shortcut.buildView(ctx, iconPixelHeight, getIconColor());
        }
        return rlResult;
    }

    private Boolean shouldShowChild() {
        Boolean boolResult = false;

        if (isAction()) {
            boolResult = action.hasChildView();
        } else if (isShortcut()) {
            boolResult = shortcut.isBrightFavMarked();
        }
        return boolResult;
    }

    /**
     * Quick actions open their section, and HFunction items open the harmony activity.
     */
    private void prepareAction() {
        if (isQuickAction()) {
            action.openSection();
        } else if (isHFunction()) {
            MyApp.openActivity("harmony");
        }
    }


    /**
     * Draws an empty square slot. In edit mode it shows the "add" image, and otherwise the picture
     * is cleared.
     */
    private void renderEmpty(Context ctx) {
        titleText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        notifIcon.setVisibility(View.GONE);
        widgetView.getLayoutParams().height = (int) iconWidth;
        widgetView.getLayoutParams().width = (int) iconWidth;

        if (AppUtils.isEditMode(ctx)) {
            pictureView.setImageBitmap(AppUtils.loadAssetBitmap(ctx, "add"));
        } else {
            pictureView.setImageBitmap(null);
        }

    }

    /**
     * Attaches input to the r2 container. Long click always goes to onLongClick2. Taps use raw
     * touch tracking in touch mode and a plain click listener otherwise.
     */
    private void bindTouch(final Context ctx) {
        if (touchEnabled) {
            if (!isCompass() & rootLayout != null) {
                final RelativeLayout touchLayout = (RelativeLayout) rootLayout.findViewById(R.id.r2);

                touchLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Marks the press as long so that the ACTION_UP arriving in handleTouch
                        // does not also count as a click.
                        longPressed = true;
                        onLongClick2(ctx);
                        AppUtils.putBool("CloseOneWidgetView", false);
                        return true;
                    }
                });
                // In touch mode, onTouch returns false so the view still detects the long click.
                // Swipe and tap are then worked out from the raw positions.
                if (AppUtils.isTouchModeEnabled(ctx)) {
                    touchLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            handleTouch(ctx, event);
                            AppUtils.putBool("CloseOneWidgetView", false);
                            return false;
                        }
                    });
                } else {
                    touchLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClick2(ctx);
                            AppUtils.putBool("CloseOneWidgetView", false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Records where the press began, on ACTION_DOWN or on the first ACTION_MOVE if DOWN was not
     * recorded, and judges the press on ACTION_UP.
     */
    private void handleTouch(Context ctx, MotionEvent event) {
        // Recording only while touchDownX is 0 keeps later moves from shifting the start point.
        if (event.getAction() == MotionEvent.ACTION_MOVE & touchDownX == 0) {
            // dragging
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN & touchDownX == 0) {
            // touching
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // released
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            handleRelease(ctx, currentX, currentY);
        }
    }

    /**
     * Measures the straight-line distance from press to release. Over 50 px closes the container
     * and under 10 px counts as a tap. Between 10 and 50, nothing happens: down at (100,200) and
     * up at (130,240) is exactly 50, so it does nothing. Long presses skip all of this.
     */
    private void handleRelease(Context ctx, float currentX, float currentY) {
        if (!longPressed) {
            float length = (float) Math.sqrt((currentX - touchDownX) * (currentX - touchDownX) + (currentY - touchDownY) * (currentY - touchDownY));
            AppUtils.logContextValue(ctx, logTag, "length", length);
            if (length > 50) {
                // swipe closes the view
                AppUtils.vibrate(ctx, 100);
                // Overlay-hosted icons close the overlay widget, and any other host closes and
                // cleans the current activity.
                if (getParentType().equals("OverlayOneWidgetView")) {
                    AppUtils.closeOverlayWidget();
                } else {
                    MyApp.closeCurrentAndClean();
                }
            } else if (length < 10) {
                // click
                onClick2(ctx);
            }
        }
        // Resetting to 0 readies the fields for the next press.
        touchDownX = 0;
        touchDownY = 0;
        longPressed = false;
    }

    /**
     * Time items are not launched from touch; every other type goes through launchItem with the
     * application context.
     */
    public void runFromTouch() {
        Boolean doRun = true;
        if (isTime()) {
            doRun = false;
        }
        AppUtils.logValue(logTag, "runWidgetfromTouch doesrun", doRun);
        if (doRun) launchItem(MyApp.appContext);
    }

    /**
     * In edit mode, an icon that is not disabled is handed to the phone activity for editing;
     * otherwise it launches. The widget's alpha is restored to full afterwards either way.
     */
    private void onClick2(Context ctx) {
        AppUtils.logContextInfo(ctx, logTag, "onClick", "onClick");
        boolean editMode = AppUtils.isEditMode(ctx);
        if (!disabled & editMode) {
            PhoneActivity.onIconClicked(this);
        } else {
            launchItem(ctx);
        }
        AppUtils.setViewAlpha(widgetView, 1.0f);
    }

    /**
     * In edit mode, only a sub-panel item with a ref, on a panel that is not locked, opens the
     * icon editor. Outside edit mode it vibrates, closes the activity if the long-press rule says
     * so, then runs the long-press action.
     */
    private void onLongClick2(Context ctx) {
        AppUtils.logContextInfo(ctx, logTag, "onLongClick", ref);
        if (AppUtils.isEditMode(ctx)) {
            Boolean lockedPanel = AppUtils.getBoolPref(ctx, "ShowSavePanelSetOn", false);
            boolean hasRef = hasRef();
            // The editor message carries a fresh id and the ref to update, and setEditedIcon
            // records this icon before the message is sent.
            if (!lockedPanel & hasRef) {
                if (isSubPanel()) {
                    AppUtils.vibrate(ctx, AppUtils.hapticDuration);
                    AppUtils.setEditedIcon(ctx, this);
                    AppUtils.sendMessage(ctx, "SetPieFragment", "Message", "editicon", "id", AppUtils.generateTag(), "reftoupdate", ref);
                }
            }
        } else {
            AppUtils.vibrate(ctx, AppUtils.hapticDuration);

            if (mustCloseNow()) {
                MyApp.closeCurrentActivity();
            }
            launch(ctx);
            AppUtils.logValue(logTag, "longclickIcon mustCloselong()", mustCloseNow());
        }
    }

}
