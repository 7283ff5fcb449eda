/*
 * Holds one configuration section: its key, title, summary, id, a list of SettingItem entries and
 * several feature flags. The constructor takes the notify and LED flags from its arguments, sets
 * the speaker, vibrate and lock flags to false and starts with an empty item list. As a side
 * effect it also stores false under the preference key formed by key plus "linesenabledvisible".
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Context;

import java.util.ArrayList;

public class ConfItem {
    String title;
    String summary;
    Context context;
    ArrayList<SettingItem> items;
    String key;
    Boolean enabled = true;
    String TAG = "ConfItem";
    int id;
    Boolean notifyFlag;
    Boolean speakerFlag;
    Boolean vibrateFlag;
    Boolean ledFlag;
    Boolean lockFlag;

    public ConfItem(Context c, String k, String t, String s, int id, Boolean hasNotifSound, Boolean hasLed) {
        this.key = k;
        this.title = t;
        this.summary = s;
        this.context = c;
        this.id = id;
        notifyFlag = hasNotifSound;
        speakerFlag = false;
        vibrateFlag = false;
        ledFlag = hasLed;
        lockFlag = false;
        items = new ArrayList<SettingItem>();
        // Written on every construction, so creating a ConfItem resets this stored value.
        AppUtils.saveBoolean(context, key + "linesenabledvisible", false);
    }

    /**
     * Returns the live list, so callers can add entries to it directly.
     */
    public ArrayList<SettingItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getKey() {
        return key;
    }

    public Boolean getSpeakerFlag() {
        return speakerFlag;
    }

    public Boolean isEnabled() {
        // A null enabled reads as false.
        return enabled != null ? enabled : false;
    }
    public Boolean getNotifyFlag() {
        return notifyFlag;
    }
    public Boolean getLedFlag() {
        return ledFlag;
    }
    public Boolean getVibrateFlag() {
        return vibrateFlag;
    }
    public int getId() {
        return id;
    }
}
