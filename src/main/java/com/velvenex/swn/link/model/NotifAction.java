/*
 * Holds one notification action as a PairList of named entries, with typed getters and setters for
 * the "Type", "Value", "NotifRef", flag and volume keys; serialize returns the list's JSON form.
 * Both constructors create the list, so every accessor can use it directly.
 */
package com.velvenex.swn.link.model;

public class NotifAction {


    private PairList settings;

    public String serialize() {
        return settings.toJson();
    }

    public NotifAction() {
        settings = new PairList();

    }

    public NotifAction(String string) {
        settings = new PairList(string);

    }

    public String getType() {
        return settings.findValue("Type");
    }

    public void setType(String type) {
        settings.put("Type", type);
    }

    public Boolean isSpeakable()
    {
        // True only when NoWait is off, the type is Speech or ReadAloud, and the value is longer
        // than 15 characters; for example, a 15-character Speech value gives false. The
        // non-short-circuit | evaluates both type checks.
        return !isNoWait() && (isSpeech() | isReadAloud()) && getValue().length()>15;
    }

    /**
     * The type checks compare against the same fixed names that setSpeech, setReadAloud and
     * setTone write.
     */
    public Boolean isSpeech() {
        return getType().equals("Speech");
    }
    public Boolean isTone() {
        return getType().equals("Tone");
    }
    public void setSpeech() {
        setType("Speech");
    }

    public Boolean isReadAloud() {
        return getType().equals("ReadAloud");
    }

    public void setReadAloud() {
        setType("ReadAloud");
    }

    public void setTone() {
        setType("Tone");
    }

    public String getValue() {
        return settings.findValue("Value");
    }

    public void setValue(String value) {
        settings.put("Value", value);
    }

    public Boolean isForced() {
        return settings.getFlag("Forced");

    }

    public void setForced(Boolean newval) {
        settings.putFlag("Forced", newval);

    }

    public Boolean isCallRing() {
        return settings.getFlag("isCallRing");

    }

    public void setCallRing(Boolean newval) {
        settings.putFlag("isCallRing", newval);

    }


    public Boolean isNoWait() {
        return settings.getFlag("NoWait");

    }


    public void setNoWait(Boolean newval) {
        settings.putFlag("NoWait", newval);

    }

    public void setNotifVolume(int notifVolume) {
        if (settings == null)
            settings = new PairList();
        settings.putInt("notifvolume", notifVolume);
    }

    /**
     * Returns 10 when settings is null, and otherwise passes 10 to getIntOr as the fallback for
     * the "notifvolume" key.
     */
    public int getNotifVolume() {
        if (settings != null)
            return settings.getIntOr("notifvolume", 10);
        return 10;
    }
    public String getNotifRef() {
        return settings.findValue("NotifRef");
    }


    public void setNotifRef(String ref) {
        settings.put("NotifRef", ref);
    }
}
