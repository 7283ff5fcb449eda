/*
 * Models one widget icon item, identified by a tag string. It parses a comma-separated descriptor
 * into flags, answers display questions (text, bitmap, child view, visibility) and runs the item's
 * action when tapped. An item is built either from a descriptor line or from a tag alone; with a
 * tag alone, loadFromResources scans the string-array resources for the matching descriptor and
 * copies its fields. Most behaviour first branches on AppUtils.isPhoneApp(): the phone side reads
 * local or remote status values and sends commands, while the other side reads values stored under
 * watch-prefixed keys and forwards the tag with sendAction. getBitmap records the owning
 * WidgetIcon and, when the update flag is "1", registers the item once on the default EventBus, so
 * that an "Update" ActionEvent for the same tag refreshes that parent.
 */
package com.velvenex.swn.link.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.datetimepicker.time.RadialPickerLayout;
import android.datetimepicker.time.TimePickerDialog;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvenex.swn.link.Views.SizeAdjustingTextView;
import com.velvenex.swn.link.model.eventbus.message.ActionEvent;
import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.MyApp;
import com.velvenex.swn.smartwearnotification.PhoneActivity;
import com.velvenex.swn.smartwearnotification.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ItemAction {
    /**
     * Guards registerEventBus so the item joins the default EventBus at most once, however many
     * times getBitmap runs.
     */
    Boolean eventBusRegistered = false;
    String type;
    String tag;
    String updateFlag;
    /**
     * Only "1" counts as active in isActive, and any non-null value there takes precedence over
     * the quick-settings lookup.
     */
    public String enabled;
    /**
     * Defaults to "0", so an item whose tag matches no resource entry still reports isQuickFlag as
     * false.
     */
    public String quickFlag = "0";
    /**
     * An empty string means unset, and isMustCloseLong then falls back to the visible flag.
     */
    String mustClose;
    String toggleState;
    String iconType;
    String label;
    String visibleFlag;
    String repeatFlag;
    /**
     * Owning icon, set by getBitmap; onEvent ignores every event until it is set.
     */
    WidgetIcon parent;
    /**
     * Last value built by getQuickSettingsTag, in the form ::code::.
     */
    String quickSettingsTag;
    /**
     * Loaded from R.array.quicksettingscodes on the first getQuickSettingsTag call and kept for
     * the object's life, so later calls skip the resource read.
     */
    String[] quickSettingsCodes;
    private String logTag = "ItemAction";

    /**
     * Parses a descriptor of the form tag,label,iconType,visible followed by up to six optional
     * fields: toggle, repeat, enabled, quick, mustClose and update. The first four fields are
     * required, and a shorter value throws ArrayIndexOutOfBoundsException.
     */
    public ItemAction(Context context, String value, String type) {
        this.type = type;

        // String.split drops trailing empty fields, so "t,L,1,1,," yields four entries. The
        // missing fields then take the defaults below: toggle, repeat, enabled and quick become
        // "0", and mustClose and update become the empty string.
        String[] strings = value.split(",");
        tag = strings[0];
        label = strings[1];
        iconType = strings[2];
        visibleFlag = strings[3];
        if (strings.length > 4) toggleState = strings[4];
        else toggleState = "0";
        if (strings.length > 5) repeatFlag = strings[5];
        else repeatFlag = "0";
        if (strings.length > 6) enabled = strings[6];
        else enabled = "0";
        if (strings.length > 7) quickFlag = strings[7];
        else quickFlag = "0";
        if (strings.length > 8) mustClose = strings[8];
        else mustClose = "";
        if (strings.length > 9) updateFlag = strings[9];
        else updateFlag = "";
    }

    /**
     * Builds an item from its tag alone; every other field comes from loadFromResources. If no
     * resource entry matches, the fields stay null, except quickFlag, which keeps "0".
     */
    public ItemAction(String value, Context context) {
        tag = value;
        loadFromResources(context);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Searches the resource arrays in a fixed order: actions, information, player, yatse, apps,
     * other. It copies the matching descriptor's fields into this object and stamps the type of
     * the array where the tag was found. Each later array is read only while nothing has matched,
     * so a tag present in two arrays takes the earlier one.
     */
    public void loadFromResources(Context context) {
        String[] array = context.getResources().getStringArray(R.array.actions);
        Boolean found = false;
        // The loop does not stop at a match, so if the same tag appears twice in one array, the
        // last entry wins.
        for (int i = 0; i < array.length; i++)
        {
            // Each entry is parsed into a temporary ItemAction just to read its fields, so every
            // entry must have at least four fields.
            ItemAction item = new ItemAction(context, array[i], "action");
            if (item.getItemName().equals(tag)) {

                found = true;
                this.type = "action";
                this.visibleFlag = item.getVisibleFlag();
                this.mustClose = item.getMustClose();
                this.updateFlag = item.getUpdateFlag();
                this.label = item.getLabel();
                this.iconType = item.getIconType();
                this.toggleState = item.getToggleState();
                this.repeatFlag = item.getRepeatFlag();
                this.enabled = item.enabled;
                this.quickFlag = item.quickFlag;
            }
        }
        if (!found) {
            array = context.getResources().getStringArray(R.array.information);
            for (int i = 0; i < array.length; i++)
            {
                ItemAction item = new ItemAction(context, array[i], "information");
                if (item.getItemName().equals(tag)) {
                    found = true;
                    this.type = "information";
                    this.visibleFlag = item.getVisibleFlag();
                    this.mustClose = item.getMustClose();
                    this.updateFlag = item.getUpdateFlag();
                    this.label = item.getLabel();
                    this.iconType = item.getIconType();
                    this.toggleState = item.getToggleState();
                    this.repeatFlag = item.getRepeatFlag();
                    this.enabled = item.enabled;
                    this.quickFlag = item.quickFlag;
                }
            }
        }
        // The player and yatse arrays go through loadFromArray, which does the same scan and copy
        // and reports whether it matched.
        if (!found) { //player
            found = loadFromArray(context, R.array.player, "player");
        }
        if (!found) { //yatse
            found = loadFromArray(context, R.array.yatse, "yatse");
        }

        if (!found) { //apps
            array = context.getResources().getStringArray(R.array.apps);
            for (int i = 0; i < array.length; i++)
            {
                // Entries here are parsed with type "action", but a match is stamped "apps", which
                // is the value isShowableFromHotspot tests.
                ItemAction item = new ItemAction(context, array[i], "action");
                if (item.getItemName().equals(tag)) {
                    this.type = "apps";
                    this.visibleFlag = item.getVisibleFlag();
                    this.mustClose = item.getMustClose();
                    this.updateFlag = item.getUpdateFlag();
                    this.label = item.getLabel();
                    this.iconType = item.getIconType();
                    this.toggleState = item.getToggleState();
                    this.repeatFlag = item.getRepeatFlag();
                    this.enabled = item.enabled;
                    this.quickFlag = item.quickFlag;
                    found = true;
                }
            }
        }
        // Last fallback, so found is not updated here; if this array has no match either, the
        // fields are left untouched.
        if (!found) {
            array = context.getResources().getStringArray(R.array.other);
            for (int i = 0; i < array.length; i++) {
                ItemAction item = new ItemAction(context, array[i], "other");
                if (item.getItemName().equals(tag)) {
                    this.type = "other";
                    this.visibleFlag = item.getVisibleFlag();
                    this.mustClose = item.getMustClose();
                    this.updateFlag = item.getUpdateFlag();
                    this.label = item.getLabel();
                    this.iconType = item.getIconType();
                    this.toggleState = item.getToggleState();
                    this.repeatFlag = item.getRepeatFlag();
                    this.enabled = item.enabled;
                    this.quickFlag = item.quickFlag;
                }
            }
        }

    }

    /**
     * EventBus subscriber that only receives events after registerEventBus has run. Events for
     * other tags are ignored, and of the actions only "Update" is handled, by asking the parent
     * WidgetIcon to refresh.
     */
    @Subscribe
    public void onEvent(ActionEvent actionEvent) {
        AppUtils.logBoolean(logTag, "EBMItemAction parent != null " + tag, parent != null);
        // parent is set in getBitmap, so events that arrive before the first bitmap request do
        // nothing.
        if (parent != null) {
            if (actionEvent.getTag().equals(tag)) {
                AppUtils.log(logTag, "EBMItemAction event.getAction() " + tag, actionEvent.getAction());

                switch (actionEvent.getAction()) {
                    case "Update":
                        parent.refreshWidget();
                        break;
                }
            }
        }
    }

    /**
     * Registers only when the update flag is "1" and no earlier call has registered. Both operands
     * of & are evaluated, so isUpdateFlagOn runs on every call.
     */
    private void registerEventBus() {
        Boolean mustupdateitem = isUpdateFlagOn();

        if (!eventBusRegistered & mustupdateitem) {
            AppUtils.log(logTag, "registerEventBus $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$", tag);

            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }

    }

    /**
     * Scans one string-array resource for an entry whose tag equals this item's tag, copies its
     * fields and stamps the given type. Returns true if any entry matched; as in
     * loadFromResources, a later duplicate overrides an earlier one.
     */
    public Boolean loadFromArray(Context context, int id, String type) {
        String[] array = context.getResources().getStringArray(id);
        Boolean found = false;
        for (int i = 0; i < array.length; i++)
        {
            ItemAction item = new ItemAction(context, array[i], type);
            if (item.getItemName().equals(tag)) {
                found = true;
                this.type = type;
                this.visibleFlag = item.getVisibleFlag();
                this.mustClose = item.getMustClose();
                this.updateFlag = item.getUpdateFlag();
                this.label = item.getLabel();
                this.iconType = item.getIconType();
                this.toggleState = item.getToggleState();
                this.repeatFlag = item.getRepeatFlag();
                this.enabled = item.enabled;
                this.quickFlag = item.quickFlag;
            }
        }
        return found;
    }

    /**
     * Returns the quick-settings code for this tag wrapped as ::code::, or the empty string when
     * no entry matches. For example, an entry whose first field equals the tag and whose second
     * field is 7 yields ::7::, which is also kept in quickSettingsTag.
     */
    public String getQuickSettingsTag(Context context) {
        String result = "";

        if (quickSettingsCodes == null)
            quickSettingsCodes = context.getResources().getStringArray(R.array.quicksettingscodes);
        for (int i = 0; i < quickSettingsCodes.length; i++) {
            // Each entry needs at least two comma-separated fields when its first field matches,
            // because the second field is read.
            String[] item = quickSettingsCodes[i].split(",");
            if (item[0].equals(tag)) {
                quickSettingsTag = "::" + item[1] + "::";
                result = quickSettingsTag;
            }
        }
        return result;
    }

    /**
     * An explicit enabled flag decides first: "1" is active and any other value is not. Only when
     * enabled is null does it look for this tag's ::code:: inside shortcutsEnabledString; the
     * delimiters keep ::1:: from matching inside ::12::. A tag with no code is inactive.
     */
    public Boolean isActive(Context context, String shortcutsEnabledString) {
        Boolean result = false;
        if (this.enabled != null) {
            result = enabled.equals("1");
        } else {
            // This local shadows the tag field and holds the wrapped code, not the item tag.
            String tag = getQuickSettingsTag(context);
            if (!tag.equals("")) {
                result = shortcutsEnabledString.contains(tag);
            }
        }
        return result;
    }

    /**
     * Returns false without checking the item when AppUtils reports shortcuts as disabled.
     */
    public Boolean isActiveWhenEnabled(Context context, String shortcutsEnabledString) {
        Boolean result = false;
        if (AppUtils.isShortcutsEnabled(context)) result = isActive(context, shortcutsEnabledString);
        return result;
    }

    /**
     * True only for the exact tag batterylevel; getBitmap and getText also treat that tag
     * specially.
     */
    public Boolean isBatteryLevel() {
        Boolean result = false;
        if (tag.equals("batterylevel")) result = true;
        return result;
    }

    public String getToggleState() {
        return toggleState;
    }

    /**
     * A null toggle state counts as off.
     */
    public Boolean isToggleOn() {
        Boolean result = false;
        if (toggleState != null) result = toggleState.equals("1");

        return result;
    }

    /**
     * Only the exact string "1" turns the flag on; null, "0" or any other value means off.
     */
    public Boolean isRepeatFlagOn() {
        Boolean result = false;

        if (repeatFlag != null) result = repeatFlag.equals("1");

        return result;
    }

    /**
     * Matches only quick_stayon; the quick_stayonm tag returns false here.
     */
    public Boolean isQuickStayOn() {
        Boolean result = false;

        if (tag.equals("quick_stayon")) result = true;

        return result;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    /**
     * Drives both the EventBus registration started from getBitmap and the widget update at the
     * end of execute.
     */
    public Boolean isUpdateFlagOn() {
        Boolean result = false;

        if (updateFlag != null) result = updateFlag.equals("1");

        return result;
    }

    public String getVisibleFlag() {
        return visibleFlag;
    }

    public String getMustClose() {
        return mustClose;
    }

    /**
     * Unlike the other flags, a null visible flag means visible.
     */
    public Boolean isVisible() {
        Boolean result = true;
        if (visibleFlag != null) result = visibleFlag.equals("1");
        return result;
    }

    /**
     * An explicit mustClose value decides: "1" gives true and any other non-empty value gives
     * false. Null or empty falls back to isVisible, so an item with neither field set returns
     * true.
     */
    public Boolean isMustCloseLong() {
        Boolean result;
        AppUtils.log(logTag, "mustCloselong mustcloselong " + tag, mustClose);
        if (mustClose != null && !mustClose.equals("")) result = mustClose.equals("1");
        else result = isVisible();

        AppUtils.logBoolean(logTag, "mustCloselong " + tag, result);
        return result;
    }

    public String getRepeatFlag() {
        return repeatFlag;
    }

    public String getItemName() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Looks up the localized string keyed by the tag; getText uses this for most non-information
     * items on the phone side.
     */
    public String getLocalizedText(Context context) {
        return AppUtils.getLocalizedString(context, tag);
    }

    public String getIconType() {
        return iconType;
    }

    /**
     * Starts from true and clears it for the listed tags, for items of type apps or other, and for
     * notification items. The second test adds more excluded tags.
     */
    public Boolean isShowableFromHotspot() {
        Boolean result = true;
        AppUtils.log(logTag, "showWidgetfromHotspot tag", tag);
        if (tag.equals("swspanel") | tag.equals("gohome") |
                tag.equals("phoneluminosity") | tag.equals("mediaplayer") |
                type.equals("apps") | type.equals("other") |
                isNotificationType()) {
            result = false;
        }
        if (tag.equals("shield") | tag.equals("quick_flashlight") | tag.equals("replytonotif") |
                tag.equals("facebookstatus") | tag.equals("tweet")) {
            result = false;
        }
        return result;
    }

    /**
     * The type tests return false when type is null, which happens for an item built from a tag
     * that matched no resource entry.
     */
    public boolean isActionType() {
        Boolean result = false;
        if (type != null) result = type.equals("action");
        return result;
    }

    public boolean isInformationType() {
        Boolean result = false;
        if (type != null) result = type.equals("information");
        return result;
    }

    public boolean isNotificationType() {
        Boolean result = false;
        if (type != null) result = type.equals("notification");
        return result;
    }

    /**
     * Builds the short text drawn on the icon. On the phone side, information items read status
     * values, and other items show a brightness summary or a localized string. On the other side,
     * the text comes from the value stored under "watchtext" plus the tag.
     */
    public String getText(Context context) {
        String result = "";
        AppUtils.logContext(context, logTag, "gettext", tag);

        if(AppUtils.isPhoneApp()){
            if (isInformationType()) {

                // prefix starts as "local" and group as "remote". Swapped roles exchange them, so
                // batterylevel then reads the remote group and remotebatterylevel the local one.
                String prefix = "local";
                String group = "remote";
                if (AppUtils.isRolesSwapped((context))) {
                    prefix = "remote";
                    group = "local";
                }
                // Information tags not listed below leave the text empty.
                if(tag != null){
                    if (tag.equals("remotebatterylevel")) {
                        result = AppUtils.getStatusText(context, "battery", "%", group);
                    } else if (tag.equals("batterylevel")) {result = AppUtils.getStatusText(context, "battery", "%", prefix); } else if (tag.equals("wifisignal")) {
                        result = AppUtils.getStatusText(context, "wifi", "%", prefix);
                    } else if (tag.equals("missedcalls")) {
                        result = AppUtils.getStatusText(context, "calls", "", group);
                        if (tag.equals("missedcalls")) {
                            AppUtils.logContext(context, logTag, "getClockTextString", result);
                        }
                    } else if (tag.equals("nextalarm")) {
                        result = AppUtils.getStatusText(context, "nextalarm", "", group);

                    } else if (tag.equals("remotewifisignal")) {
                        result = AppUtils.getStatusText(context, "wifi", "%", group);
                    } else if (tag.equals("cellularsignal")) {
                        result = AppUtils.getStatusText(context, "3G", "%", group);
                    } else if (tag.equals("connectionstate")) {
                        result = AppUtils.getStatusText(context, "connectionstate", "", prefix);
                    }else if (tag.equals("batttimeleft")) {
                        result = AppUtils.getStatusText(context, "batttimeleft", "", prefix);
                    }else if (tag.equals("batttemp")) {
                        // Battery temperature bypasses the status store and is shown in the
                        // primary unit or in the other unit, depending on
                        // isTemperaturePrimaryUnit.
                        if(AppUtils.isTemperaturePrimaryUnit()) result = String.valueOf(AppUtils.getBatteryTemperature(context));
                        else result = String.valueOf( AppUtils.getBatteryTemperatureOtherUnit(context) );
                    }
                }

            } else { //all icons except Informations
                switch (tag) {
                    case "watchluminosity":
                        // With a brightness API, the text is "A" for automatic brightness or the
                        // current percent; without one, the two stored brightness levels are
                        // shown.
                        if (AppUtils.hasBrightnessApi()) {
                            if (AppUtils.isAutoBrightness()) {
                                result = "A";
                            } else {
                                result = AppUtils.getBrightnessPercent() + "%";
                            }
                        } else {
                            String levelon = String.valueOf(AppUtils.getBrightnessLevel(true));
                            String leveloff = String.valueOf(AppUtils.getBrightnessLevel(false));
                            AppUtils.log(logTag, "getView levelon", levelon);
                            AppUtils.log(logTag, "getView leveloff", leveloff);
                            // When the off level is 100, only the on level is shown. For example,
                            // levels 80 and 40 give "80%" over "40%" on two lines, while 80 and
                            // 100 give just "80%".
                            if (leveloff.equals("100")) result = levelon + "%";
                            else result = levelon + "%\n" + leveloff + "%";
                            AppUtils.log(logTag, "getView result", result);
                        }
                        break;
                    default:
                        result = getLocalizedText(context);
                        break;
                }
            }
        } else {
            result = AppUtils.getString("watchtext"+tag);
            // Battery text is normalised by removing minus signs and adding a percent sign if
            // absent, so "-45" becomes "45%".
            if(tag.equals("batterylevel")) {
                result = result.replace("-","");
                if (!result.contains("%")) result += "%";
            }
        }
        AppUtils.logContext(context, logTag, "gettext result", result);
        return result;
    }

    /**
     * A null or any value other than "1" gives false.
     */
    public Boolean isQuickFlag() {
        if (quickFlag != null) return quickFlag.equals("1");
        return false;
    }

    /**
     * These are exactly the tags createView builds a layout for; for any other tag, createView
     * returns null.
     */
    public Boolean hasChildView() {
        return tag.equals("quick_stayon") | tag.equals("quick_stayonm") | tag.equals("watchluminosity");
    }

    /**
     * Inflates a small overlay for the three child-view tags, sized from the given icon size. It
     * holds either text at 60% of that size or an image at 45%. For a size of 100, the outer box
     * is 100 by 100, the text box 60 by 60 and the image 45 by 45.
     */
    public RelativeLayout createView(Context context, int size, int color) {
        RelativeLayout result = null;
        int response;
        String icon;
        AppUtils.log(logTag, "getView tag", tag);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        switch (tag) {
            case "quick_stayon":
                // The stored timeout in seconds is shown as text such as "30s". Zero or a negative
                // value leaves the text empty and keeps the layout's default sizes.
                response = AppUtils.getPrefInt(context, "stayontimeout", 0);
                result = (RelativeLayout) layoutInflater.inflate(R.layout.icon_layout_smallcentertext, null, false);
                RelativeLayout rtext = (RelativeLayout) result.findViewById(R.id.rsmalltext);
                SizeAdjustingTextView text = (SizeAdjustingTextView) result.findViewById(R.id.smalltext);
                if (response > 0) {
                    rtext.getLayoutParams().height = size;
                    rtext.getLayoutParams().width = size;
                    text.getLayoutParams().height = (int) ((float) size * 0.6);
                    text.getLayoutParams().width = (int) ((float) size * 0.6);
                    text.setText(String.valueOf(response) + "s");
                    text.setTextColor(color);

                } else {
                    text.setText("");
                }
                break;
            case "quick_stayonm":
                // Same as quick_stayon, but reads the stayontimeoutm preference.
                response = AppUtils.getPrefInt(context, "stayontimeoutm", 0);
                result = (RelativeLayout) layoutInflater.inflate(R.layout.icon_layout_smallcentertext, null, false);
                rtext = (RelativeLayout) result.findViewById(R.id.rsmalltext);
                text = (SizeAdjustingTextView) result.findViewById(R.id.smalltext);
                if (response > 0) {
                    rtext.getLayoutParams().height = size;
                    rtext.getLayoutParams().width = size;
                    text.getLayoutParams().height = (int) ((float) size * 0.6);
                    text.getLayoutParams().width = (int) ((float) size * 0.6);
                    text.setText(String.valueOf(response) + "s");
                    text.setTextColor(color);
                } else {
                    text.setText("");

                }
                break;
            case "watchluminosity":
                // An icon from the brightness widget item takes precedence. With no such item, or
                // with an empty icon name, the brightness text from getText is drawn instead.
                WidgetIcon item = AppUtils.getBrightnessWidgetIcon();
                icon = "";
                if (item != null) {
                    icon = item.getShortcut().getIcon();
                    AppUtils.log(logTag, "watchluminosity item",item.toStoreString());
                }
                AppUtils.log(logTag, "watchluminosity icone", icon);

                // icon is non-empty only when item was found, so the image branch below can use
                // item safely.
                if (icon.equals("")) {
                    result = (RelativeLayout) layoutInflater.inflate(R.layout.icon_layout_smallcentertext, null, false);

                    rtext = (RelativeLayout) result.findViewById(R.id.rsmalltext);
                    rtext.getLayoutParams().height = size;
                    rtext.getLayoutParams().width = size;

                    text = (SizeAdjustingTextView) result.findViewById(R.id.smalltext);
                    text.getLayoutParams().height = (int) ((float) size * 0.6);
                    text.getLayoutParams().width = (int) ((float) size * 0.6);
                    text.setText(getText(context));
                    text.setTextColor(color);
                } else {
                    result = (RelativeLayout) layoutInflater.inflate(R.layout.icon_layout_smallcentericon, null, false);
                    rtext = (RelativeLayout) result.findViewById(R.id.rsmalltext);
                    rtext.getLayoutParams().height = size;
                    rtext.getLayoutParams().width = size;

                    ImageView image = (ImageView) result.findViewById(R.id.smallimage);
                    image.getLayoutParams().height = (int) ((float) size * 0.45);
                    image.getLayoutParams().width = (int) ((float) size * 0.45);
                    // The bitmap is loaded at the same 45% size as its image view.
                    image.setImageBitmap(item.getShortcut().loadIcon((int) ((float) size * 0.45)));
                }

                break;
        }
        return result;
    }

    /**
     * Picks the icon bitmap for this item. As a side effect, it records iconview as the parent and
     * registers for update events, so getBitmap must run before onEvent can refresh anything.
     * Returns null when no rule applies, for example when iconType is null.
     */
    public Bitmap getBitmap(Context context, int color, String possibleTag, WidgetIcon iconview) {
        Bitmap result = null;

        AppUtils.log(logTag, "getBitmap tag", tag);
        parent = iconview;
        registerEventBus();
        // The stored playpause2yatse flag, default true, shows the pause icon. execute sends pause
        // and flips the flag when it is true, so the icon matches what the next press will send.
        if (tag.equals("playpause2yatse")) {
            Boolean state = AppUtils.getBoolean("playpause2yatse", true);
            if (state) {
                result = AppUtils.loadColoredIcon(context, "pauseyatse", color);
            } else {
                result = AppUtils.loadColoredIcon(context, "playyatse", color);
            }
        } else if (tag.equals("swspanel")) {
            result = AppUtils.loadIconBitmap(context, "swspanel");

        } else if (tag.equals("batterylevel")) {
            // A watch state above zero uses this tag's state icon; zero or below uses the
            // batterylevelcharging icon set. Both use the variant chosen by getIconVariant.
            if(getWatchState() > 0 ) result = AppUtils.loadStateIcon(context, tag, getIconVariant(), color);
            else result = AppUtils.loadStateIcon(context, "batterylevelcharging", getIconVariant(), color);
        }
        else if (tag != null & iconType != null) {
            // iconType "1" means a single icon tinted with color; any other value is a list of
            // state variants separated by ";".
            if (iconType.equals("1"))
                result = AppUtils.loadColoredIcon(context, tag, color);
            else
                result = AppUtils.loadStateIcon(context, tag, getIconVariant(), color);
        }

        if (result == null) {
            AppUtils.logBoolean(logTag, "!!!!!!!!!!!!!!!!!!!!!!!image == nul!!!!!!!!!!!!!", result == null);
        }
        return result;
    }

    /**
     * Returns this item's current state index, which getIconVariant uses to pick one of iconType's
     * variants. On the phone side, it reads live status or settings for each tag. On the other
     * side, it reads values stored under fixed keys or "watchstate" plus the tag, defaulting to 0.
     */
    public int getWatchState() {
        int result = 1;
        if(AppUtils.isPhoneApp()){
            String states =  iconType;
            String item = tag;
            Context  context = MyApp.appContext;
            // The number of variants is passed to getLevelIndex so that a level maps onto the
            // icons that exist.
            String[] splittedStates = states.split(";");
            int size = splittedStates.length;
            String prefix = "local";
            String group = "remote";
            // Same local/remote exchange as in getText: swapped roles make prefix "remote" and
            // group "local".
            if (AppUtils.isRolesSwapped((context))) {
                 prefix = "remote";
                 group = "local";
            }
            if (item.equals("connectionstate")) {
                result = AppUtils.getInt("WatchConnectionState", 0);
            } else if (item.equals("remotebatterylevel")) {
             result = AppUtils.getLevelIndex(context, "battery", group, size);
            } else if (item.equals("batterylevel")) {
                result = AppUtils.getLevelIndex(context, "battery", prefix, size);
            } else if (item.equals("wifisignal")) {
                result = AppUtils.getLevelIndex(context, "wifi", prefix, size);

            } else if (item.equals("remotewifisignal")) {
                result = AppUtils.getLevelIndex(context, "wifi", group, size);
            } else if (item.equals("cellularsignal")) {
                result = AppUtils.getLevelIndex(context,"3G", group, size);
            } else if (item.equals("quick_stayon")) {
                int timeout = AppUtils.getPrefInt(context, "stayontimeout", 0);
                // The stay-on timeout maps to a state: -1 gives 2, a positive value gives 1, and 0
                // stays 0. For example, a 30-second timeout gives state 1.
                if (timeout == -1) result = 2;
                else if (timeout > 0) result = 1; else result = timeout;
            } else if (item.equals("quick_stayonm")) {
                int timeout = AppUtils.getPrefInt(context, "stayontimeoutm", 0);
                if (timeout == -1) result = 2;
                else if (timeout > 0) result = 1; else result = timeout;
            } else if (item.equals("shield")) {
                // These settings are stored as strings and parsed, so a non-numeric value throws
                // NumberFormatException. Defaults differ by tag: shield and watchluminosity0100
                // start at 1, the rest at 0.
                String statestring = AppUtils.getSettingString(context, item, "1");
                result = Integer.parseInt(statestring);
            } else if (item.equals("magnet")) {
                String statestring = AppUtils.getSettingString(context, item, "0");
                result = Integer.parseInt(statestring);
            } else if (item.equals("watchluminosity0100")) {
                String statestring = AppUtils.getSettingString(context, item, "1");
                result = Integer.parseInt(statestring);
            } else if (item.equals("dark0100")) {
                String statestring = AppUtils.getSettingString(context, item, "0");
                result = Integer.parseInt(statestring);
            } else if (item.equals("darkon0100")) {
                String statestring = AppUtils.getSettingString(context, item, "0");
                result = Integer.parseInt(statestring);
            } else if (item.equals("darkoff0100")) {
                String statestring = AppUtils.getSettingString(context, item, "0");
                result = Integer.parseInt(statestring);
            } else if (item.equals("playremote")) {
                String statestring = AppUtils.getSettingString(context, item, "0");
                result = Integer.parseInt(statestring);
            } else if (item.equals("watchbt")) {
                if (AppUtils.isWatchBluetoothOn(context)) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else {
                // Any other tag asks for its quick-settings state with a default of 1, and -1 is
                // mapped to 0.
                result = AppUtils.getQuickSettingState(context, item, 1);
                if (result == -1) result = 0;
            }
        } else {
            switch (tag) {
                case "quick_stayon":
                    result = AppUtils.getInt("stayontimeout", 0);
                    if (result == -1) result = 2;
                    else if (result > 0) result = 1;
                    break;
                case "quick_stayonm":
                    result = AppUtils.getInt("stayontimeoutm", 0);
                    if (result == -1) result = 2;
                    else if (result > 0) result = 1;
                    break;
                case "connectionstate":
                    result = AppUtils.getInt("WatchConnectionState", 0);
                    break;
                default:
                    // Reads the key "watchstate" plus the tag, so batterylevel reads
                    // watchstatebatterylevel.
                    result = AppUtils.getInt("watchstate"+tag, 0);
                    break;
            }
        }
        return result;
    }

    /**
     * Splits iconType on ";" and indexes it by the absolute watch state. With iconType "a;b;c",
     * state 2 picks "c" and state -1 picks "b". A state at or beyond the number of variants throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getIconVariant() {
        String[] states = iconType.split(";");
        return states[Math.abs(getWatchState())];
    }

    /**
     * Opens the activity named after the tag, for replytonotif and mediaplayer only; other tags do
     * nothing.
     */
    public void openSection() {
        switch (tag) {
             case "replytonotif":
                MyApp.openActivity("replytonotif");

                break;
            case "mediaplayer":
                MyApp.openActivity("mediaplayer");
                break;
        }
    }

    /**
     * Sends the fixed volume commands for the remote volume tags (Max for up, Min for down) and
     * FindMyPhone/1, and opens SetBrightness for watchluminosity. For dark0100 and darkon0100, it
     * opens the dark view and then closes the current activity. By contrast, execute sends Up and
     * Down for the same volume tags and FindMyPhone/0.
     */
    public void performAction(Context context, String state, String states, String widgetId) {
        AppUtils.logContext(context, logTag, "tag", tag);
        if (tag.equals("quick_stayon") | tag.equals("quick_stayonm") | tag.equals("watchluminosity0100")) {

        } else if (tag.equals("remoteringvolup")) {
            AppUtils.sendCommand(context, "RingControlVolume/Max");
        } else if (tag.equals("remoteringvoldown")) {
            AppUtils.sendCommand(context, "RingControlVolume/Min");
        } else if (tag.equals("remotemediavolup")) {
            AppUtils.sendCommand(context, "MediaControlVolume/Max");
        } else if (tag.equals("remotemediavoldown")) {
            AppUtils.sendCommand(context, "MediaControlVolume/Min");
        } else if (tag.equals("anywebpage")) {

        } else if (tag.equals("watchluminosity")) {
            MyApp.openContextActivity("SetBrightness", true);
        } else if (tag.equals("ic_findmyphone")) {
            AppUtils.sendCommand(context, "FindMyPhone/1");

        } else if (tag.equals("dark0100") | tag.equals("darkon0100")) {
            AppUtils.openDarkView(context);
            MyApp.closeCurrentActivity();
        } else if (tag.equals("darkoff0100")) {

        }
    }

    /**
     * Runs the item's tap action. On the phone side, information items only give feedback or open
     * a screen, while other items vibrate and then run their tag-specific command. On the other
     * side, the tag is handled locally or forwarded with sendAction. state and states are saved
     * only by the branches that call saveState or saveStates, and a widget update follows whenever
     * the update flag is on.
     */
    public void execute(Context context, String state, String states, String widgetId, WidgetIcon menuItem) {

        if (AppUtils.isPhoneApp()) {
            if (type.equals("information")) {

                // Vibrates only when the stored missed-call count is neither empty nor "0" and
                // haptic feedback is enabled, which is the default.
                if (tag.equals("missedcalls")) {
                    String nbmissedcalls = AppUtils.getStatusValue(context, "nbmissedcalls", "0");
                    if ((!nbmissedcalls.equals("")) & (!nbmissedcalls.equals("0"))) {
                        if (AppUtils.getPrefBoolean(context, "hapticiconfeedbackenabled", true))
                            AppUtils.vibrate(context, AppUtils.hapticPattern);
                    }
                } else if (tag.equals("nextalarm")) {
                    // Opens the clock app's alarm list by explicit package and class name, then
                    // vibrates if haptic feedback is on.
                    AppUtils.launchActivity(context,"com.google.android.deskclock","com.google.android.deskclock.ShowAlarmsActivity");
                    if (AppUtils.getPrefBoolean(context, "hapticiconfeedbackenabled", true))
                        AppUtils.vibrate(context, AppUtils.hapticPattern);
                } else if (tag.equals("wifisignal")) {

                } else if (tag.equals("batterylevel")) {

                }
            } else {
                // Non-information items vibrate before any tag test whenever haptic feedback is
                // enabled.
                if (AppUtils.getPrefBoolean(context, "hapticiconfeedbackenabled", true))
                    AppUtils.vibrate(context, AppUtils.hapticPattern);

                // The tests below are several independent if-chains and a final switch, all
                // evaluated for every tag. Each tag literal is tested in only one place, so a tag
                // reaches at most one action.
                if (tag.equals("ic_findmyphone")) {
                    AppUtils.sendCommand(context, "FindMyPhone/0");

                } else if (tag.equals("swspanel")) {
                    MyApp.openActivity(new String[]{"gridview", "all"});
                } else if (tag.equals("lastphoneapp")) {
                }
                if (tag.equals("mediaplayer")) {
                    MyApp.openActivity(new String[]{"mediaplayer"});
                } else if (tag.equals("gohome")) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startMain);
                } else if (tag.equals("appsfrequent")) {
                    MyApp.openActivity(new String[]{"gridview", "appsfrequent"});
                } else if (tag.equals("recentphoneapps")) {
                    MyApp.openActivity(new String[]{"gridview", "recentphone"});
                } else if (tag.equals("phonescreenon")) {
                    AppUtils.sendCommand(context, "quicksetting/phonescreenon");
                } else if (tag.equals("applist")) {
                } else if (tag.equals("gridapps")) {
                    MyApp.openActivity(new String[]{"gridview", "all"});
                } else if (tag.equals("replytonotif")) {
                    AppUtils.showToast(context, R.string.updatingactivennotif);
                    AppUtils.sendMessage("GetActiveBundleList");
                } else if (tag.equals("lastwhatsapppic")) {
                    AppUtils.showToast(context, R.string.featureremoved);
                } else if (tag.equals("phoneluminosity")) {
                } else if (tag.equals("quick_wifi") | tag.equals("quick_wifi_hotspot") |
                        tag.equals("quick_flashlightphone") | tag.equals("quick_3g") |
                        tag.equals("quick_bt")) {
                    // getNextQuickState gives the value to request, and the command is sent as
                    // quicksetting/ followed by the tag, a colon and that value.
                    String value = AppUtils.getNextQuickState(context, tag);
                    AppUtils.sendCommand(context, "quicksetting/" + tag + ":" + value);

                    // After the toggle, the stored hotspot status is read. If it is "1", the
                    // current wifi status is saved and, if wifi was on, marked off. Otherwise, the
                    // saved wifi status is restored and, if it was "1", wifi is switched back on
                    // with a quick_wifi:1 command.
                    if (tag.equals("quick_wifi_hotspot")) {
                        String isHotspotOn = AppUtils.getStatusValue(context, "wifihotspot", "0");
                        String wifiState = AppUtils.getStatusValue(context, "wifi", "0");
                        if (isHotspotOn.equals("1")) {
                            AppUtils.putSetting(context, "wifistatebeforehotspot", wifiState);
                            if (wifiState.equals("1")) { //wifi was on before
                                AppUtils.putStatusValue(context, "wifi", "0");
                            }
                        } else {
                            AppUtils.putStatusValue(context, "wifi", AppUtils.getSettingString(context, "wifistatebeforehotspot", "0"));
                            if (AppUtils.getSettingString(context, "wifistatebeforehotspot", "0").equals("1")) {
                                AppUtils.sendCommand(context, "quicksetting/quick_wifi:1");

                            }
                        }
                    }
                    // Saves the state, marks a quick state change as pending and timestamps it
                    // with AppUtils.now().
                    AppUtils.saveState(context, state);
                    AppUtils.saveStates(context, states);
                    AppUtils.putPrefBoolean(context, "quickstatechange", true);
                    AppUtils.putSetting(context, "quickstatechangetime", AppUtils.now());
                } else if (tag.equals("quick_ring")) {
                    // Cycles the ringer: silent goes to normal, normal goes to vibrate, and
                    // vibrate goes to normal only when the stored builversion preference exceeds
                    // 20 (default 17). Otherwise mode stays 0, which is RINGER_MODE_SILENT, so
                    // vibrate goes to silent on lower values and an unrecognised state also gives
                    // silent.
                    int state1 = AppUtils.getQuickSettingState(context, "ring", 0);

                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int mode = 0;
                    switch (state1) {
                        case AudioManager.RINGER_MODE_SILENT:
                            mode = AudioManager.RINGER_MODE_NORMAL;
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (AppUtils.getPrefInt(context, "builversion", 17) > 20) {
                                mode = AudioManager.RINGER_MODE_NORMAL;
                            }
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            mode = AudioManager.RINGER_MODE_VIBRATE;
                            break;
                    }
                    // The new mode is stored locally before the command is sent.
                    AppUtils.putIntSetting(context, "ring", mode);
                    AppUtils.saveState(context, state);
                    AppUtils.saveStates(context, states);
                    AppUtils.sendCommand(context, "quicksetting/" + tag + ":" + String.valueOf(mode));
                } else if (tag.equals("watchluminosity")) {
                    AppUtils.cycleWatchBrightness();

                } else if (tag.equals("watchluminosity0100")) {
                    String result;
                    // A missing setting counts as "1", so the first press sets the brightness to
                    // 0.
                    result = AppUtils.getWatchSetting(context, "watchluminosity0100", "1");

                    if (result.equals("0")) {
                        AppUtils.putSetting(context, "watchluminosity0100", "1");
                        // Brightness values here use the 0 to 255 range: the toggle switches
                        // between full and zero.
                        AppUtils.setWatchBrightness(context, 255);
                    } else {
                        AppUtils.putSetting(context, "watchluminosity0100", "0");
                        AppUtils.setWatchBrightness(context, 0);
                    }

                    AppUtils.saveState(context, state);
                    AppUtils.saveStates(context, states);
                } else if (tag.equals("dark0100")) {
                    AppUtils.logTagged("DarkAppView","updateDarkView", "tag",tag);

                    // dark0100 acts as a master switch: toggling it writes the same value to
                    // darkon0100 and darkoff0100, then refreshes all three icons.
                    String result = AppUtils.getWatchSetting(context, "dark0100", "0");
                    if (result.equals("0")) {
                        AppUtils.putSetting(context, "dark0100", "1");
                        AppUtils.putSetting(context, "darkon0100", "1");
                        AppUtils.putSetting(context, "darkoff0100", "1");
                    } else {
                        AppUtils.putSetting(context, "dark0100", "0");
                        AppUtils.putSetting(context, "darkon0100", "0");
                        AppUtils.putSetting(context, "darkoff0100", "0");
                    }
                    AppUtils.refreshItem(context, tag);
                    AppUtils.refreshItem(context, "darkon0100");
                    AppUtils.refreshItem(context, "darkoff0100");
                    AppUtils.saveStates(context, states);
                } else if (tag.equals("darkon0100")) {
                    AppUtils.logTagged("DarkAppView","updateDarkView", "tag",tag);
                    // When checkSetting returns true, darkon0100 is written as "1". Otherwise it
                    // is written as "0", and the master dark0100 is also cleared and refreshed.
                    Boolean darkon = AppUtils.checkSetting("darkon0100", "0", "0");
                    if (darkon) {
                        AppUtils.putSetting(context, "darkon0100", "1");
                    } else {
                        AppUtils.putSetting(context, "darkon0100", "0");
                        AppUtils.putSetting(context, "dark0100", "0");
                        AppUtils.refreshItem(context, "dark0100");
                    }
                    AppUtils.refreshItem(context, tag);
                    AppUtils.saveStates(context, states);
                } else if (tag.equals("darkoff0100")) {
                    AppUtils.logTagged("DarkAppView","updateDarkView", "tag",tag);
                    String result;
                    result = AppUtils.getWatchSetting(context, "darkoff0100", "0");

                    // Turning darkoff0100 on leaves the master alone; turning it off also clears
                    // dark0100 and refreshes that icon.
                    if (result.equals("0")) {
                        AppUtils.putSetting(context, "darkoff0100", "1");
                    } else {
                        AppUtils.putSetting(context, "darkoff0100", "0");
                        AppUtils.putSetting(context, "dark0100", "0");
                        AppUtils.refreshItem(context, "dark0100");
                    }
                    AppUtils.refreshItem(context, tag);

                    AppUtils.saveStates(context, states);
                } else if (tag.equals("watchluminosity0")) {
                    AppUtils.setWatchBrightness(context, 0);
                } else if (tag.equals("watchluminosity100")) {
                    AppUtils.setWatchBrightness(context, 255);
                } else if (tag.equals("shield")) {
                    Boolean result;
                    // The shield toggles on the stored wearshieldon flag, default false, so the
                    // first press enables it.
                    result = AppUtils.getSettingBoolean(context, "wearshieldon", false);

                    if (!result) {
                        AppUtils.enableShield(context);
                    } else {
                        AppUtils.disableShield(context);
                    }
                    AppUtils.saveState(context, state);
                    AppUtils.saveStates(context, states);
                } else if (tag.equals("watchbt")) {
                    AppUtils.saveState(context, state);
                    AppUtils.saveStates(context, states);

                } else if (tag.equals("quick_stayon")) {

                    // The current screen is closed and the tapped menu item is recorded on MyApp
                    // before SetTimeOut opens.
                    MyApp.closeCurrent();
                    MyApp.setCurrentMenuItem(menuItem);
                    MyApp.openContextActivity("SetTimeOut", true);
                } else if (tag.equals("quick_stayonm")) {

                    MyApp.closeCurrent();
                    MyApp.setCurrentMenuItem(menuItem);
                    MyApp.openContextActivity("SetTimeOut", true);

                } else if (tag.equals("magnet")) {
                    // Magnet resets its stored watch setting to "0" before applying the state.
                    AppUtils.storeWatchSetting(context, tag, "0");
                    AppUtils.applyState(context, state);
                } else if (tag.equals("remotemediavolup")) {
                    AppUtils.sendCommand(context, "MediaControlVolume/Up");
                }
                if (tag.equals("remotemediavoldown")) {
                    AppUtils.sendCommand(context, "MediaControlVolume/Down");
                }
                if (tag.equals("remoteringvolup")) {
                    AppUtils.sendCommand(context, "RingControlVolume/Up");
                }
                if (tag.equals("remoteringvoldown")) {
                    AppUtils.sendCommand(context, "RingControlVolume/Down");
                }
                if (tag.equals("anywebpage")) {
                    AppUtils.openWebPage(context);
                } else if (tag.equals("tweet")) {
                    // A social post opens only when the network is allowed. Otherwise, an
                    // InitSocial event is posted and a toast says it is not ready.
                    if (AppUtils.getPrefBoolean(context, "twitterisallowed", false)) {
                        AppUtils.openSocialPost(context, "twitter");
                    } else {
                        AppUtils.postEvent(new String[]{"InitSocial", "twitter"});
                        AppUtils.showToast(context, R.string.twitternotready);
                    }
                } else if (tag.equals("facebookstatus")) {
                    if (AppUtils.getPrefBoolean(context, "facebookisallowed", false)) {
                        AppUtils.openSocialPost(context, "facebookstatus");

                    } else {
                        AppUtils.postEvent(new String[]{"InitSocial", "facebook"});
                        AppUtils.showToast(context, R.string.facebooknotready);
                    }
                }else if (tag.equals("quick_flashlight")) {
                MyApp.openOverlayActivity("Flashlight");
            }

                // Maps each yatse tag to an option number, then maps the number to a command name.
                // Any other tag leaves option at -1 and sends nothing.
                int option = -1;
                switch(tag){
                    case "downyatse":
                        option = 0;
                        break;
                    case "selectyatse":
                        option = 1;
                        break;
                    case "leftyatse":
                        option = 2;
                        break;
                    case "upyatse":
                        option = 3;
                        break;
                    case "rightyatse":
                        option = 4;
                        break;
                    case "infoyatse":
                        option = 5;
                        break;
                    case "menusysyatse":
                        option = 6;
                        break;
                    case "menuyatse":
                        option = 7;
                        break;
                    case "playpauseyatse":
                        option = 8;
                        break;
                    case "playpause2yatse":
                        option = 9;
                        break;
                    case "pauseyatse":
                        option = 10;
                        break;
                    case "backyatse":
                        option = 11;
                        break;
                    case "nextyatse":
                        option = 12;
                        break;
                    case "previousyatse":
                        option = 13;
                        break;
                    case "seekbackwardyatse":
                        option = 14;
                        break;
                    case "seekforwardyatse":
                        option = 15;
                        break;
                    case "volmuteyatse":
                        option = 16;
                        break;
                    case "playyatse":
                        option = 17;
                        break;
                    case "subtitlesyatse":
                        option = 18;
                        break;
                }
                switch(option) {
                    case 0:
                        AppUtils.sendYatseCommand("down");
                        break;
                    case 1:
                        AppUtils.sendYatseCommand("select");
                        break;
                    case 2:
                        AppUtils.sendYatseCommand("left");
                        break;
                    case 3:
                        AppUtils.sendYatseCommand("up");
                        break;
                    case 4:
                        AppUtils.sendYatseCommand("right");
                        break;
                    case 5:
                        AppUtils.sendYatseCommand("info");
                        break;
                    case 6:
                        AppUtils.sendYatseCommand("system");
                        break;
                    case 7:
                        AppUtils.sendYatseCommand("context");
                        break;
                    case 8:
                        AppUtils.sendYatseCommand("playpause");
                        break;
                    case 9:
                        // Sends pause when the stored flag is true (the default) and play
                        // otherwise, then stores the inverse so the next press alternates.
                        Boolean state1 = AppUtils.getBoolean("playpause2yatse", true);
                        if(state1){
                            AppUtils.sendYatseCommand("pause");
                        } else{
                            AppUtils.sendYatseCommand("play");
                        }
                        AppUtils.putBoolean("playpause2yatse",!state1);
                        break;
                    case 10:
                        AppUtils.sendYatseCommand("pause");
                        break;
                    case 11:
                        AppUtils.sendYatseCommand("back");
                        break;
                    case 12:
                        AppUtils.sendYatseCommand("next");
                        break;
                    case 13:
                        AppUtils.sendYatseCommand("previous");
                        break;
                    case 14:
                        AppUtils.sendYatseCommand("rewind");
                        break;
                    case 15:
                        AppUtils.sendYatseCommand("forward");
                        break;
                    case 16:
                        AppUtils.sendYatseCommand("togglemute");
                        break;
                    case 17:
                        AppUtils.sendYatseCommand("play");
                        break;
                    case 18:
                        AppUtils.sendYatseCommand("subtitles");
                        break;
                }

            }
        } else {
            // On the non-phone side, quick_stayon opens the timeout picker and watchluminosity
            // does nothing here. Every other tag, including quick_stayonm, is forwarded with
            // sendAction.
            int option = -1;
            switch(tag){
                case "watchluminosity":
                    option = 1;
                    break;
                case "quick_stayon":
                    option = 0;
                    break;
            }
            switch(option) {
                case 0:
                    showTimeoutPicker();
                    break;
                case 1:
                    break;
                default:
                    AppUtils.sendAction(tag);
                    break;
            }
        }

        AppUtils.logBoolean(logTag, "mustupdatewidget()", isUpdateFlagOn());

        // Runs on both sides after the action, so items with the update flag on always request a
        // widget update for their tag.
        if (isUpdateFlagOn()) {
            AppUtils.updateWidget(tag);
        }
    }

    /**
     * Shows a minutes-and-seconds picker preset from the stored timeout for this item's tag and
     * saves the new timeout when a time is set. Tags other than the two stay-on tags start at 0
     * and save nothing.
     */
    private void showTimeoutPicker() {
        int stayon = 0;
        // Reads the tag through getItemName; this local shadows the field but holds the same
        // value.
        String tag = getItemName();
        int option = -1;
        switch(tag){
            case "quick_stayon":
                option = 0;
                break;
            case "quick_stayonm":
                option = 1;
                break;
        }
        switch(option){
            case 0:
                stayon = AppUtils.getInt("stayontimeout", 0);
                break;
            case 1:
                stayon = AppUtils.getInt("stayontimeoutm", 0);
                break;
        }

        // stayon is in seconds: its whole minutes go to the picker's minute slot and the rest to
        // its seconds slot. For example, 125 seconds shows 2 minutes and 5 seconds.
        int initialMinutes = stayon / 60;
        int initialSeconds = stayon % 60;

        // The listener is an inner class of this item, so it calls getItemName on this item when
        // the time is set.
        TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourofday, int minute, int second) {
                // An hour value of -1 skips saving entirely.
                if (hourofday != -1) {
                    // The picker's minutes and seconds become a total in seconds; for example, 2
                    // minutes and 5 seconds gives 125.
                    int newtimeout = minute * 60 + second;

                    int option = -1;
                    switch (getItemName()) {
                        case "quick_stayon":
                            option = 0;
                            break;
                        case "quick_stayonm":
                            option = 1;
                            break;
                    }
                    switch (option) {
                        case 0:
                            // The value is stored locally, synced as an Int setting, committed,
                            // then applied and announced with a quick_stayon action. quick_stayonm
                            // follows the same steps but does not call applyStayOnTimeout.
                            AppUtils.putInt("stayontimeout", newtimeout);
                            AppUtils.syncSetting(MyApp.appContext, "Int", "stayontimeout", String.valueOf(newtimeout));
                            AppUtils.commitSettings();
                            MyApp.applyStayOnTimeout();
                            AppUtils.sendKeyValue("Action","quick_stayon");
                            break;
                        case 1:
                            AppUtils.putInt("stayontimeoutm", newtimeout);
                            AppUtils.syncSetting(MyApp.appContext, "Int", "stayontimeoutm", String.valueOf(newtimeout));
                            AppUtils.commitSettings();
                            AppUtils.sendKeyValue("Action","quick_stayonm");
                            break;
                    }


                }
            }
        }, 0, initialMinutes, initialSeconds, true, false, R.string.settimout, "stayontimeout");

        // Requires PhoneActivity.activeActivity to be an Activity, because the dialog is shown on
        // its fragment manager with an empty tag.
        picker.show(((Activity) PhoneActivity.activeActivity).getFragmentManager(), "");
    }
}
