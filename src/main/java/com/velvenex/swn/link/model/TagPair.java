/*
 * Holds one tag and its data, built either directly or from text. The one-argument constructor
 * reads the ::pairetag:: format through AppUtils, or else a JSON object with "tag" and "data".
 * serialize writes that JSON object back, and PairList.toJson collects these objects.
 */
package com.velvenex.swn.link.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class TagPair {
    String tag;
    String data;
    String kind = "paire";

    public TagPair(String string) { //constructeur depuis une chaîne
        if (string.contains("::pairetag::")) { //détecte si c'est un format string brut
            this.tag = AppUtils.readTag(string, "pairetag");
            this.data = AppUtils.readData(string, "pairedata");
            // When the pairedata key yields empty data, both fields are read again under the tag
            // and data keys.
            if (data.equals("")) { //sinon on essaie les clés tag/data
                this.tag = AppUtils.readTag(string, "tag");
                this.data = AppUtils.readData(string, "data");
            }
        } else { //sinon c'est probablement le format json
            try {
                JSONObject obj = new JSONObject(string);
                this.tag = obj.getString("tag");
                this.data = obj.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TagPair(String tag, String content) { //constructeur direct
        this.tag = tag;
        this.data = content;
    }

    /**
     * Returns null if JSONException is thrown while filling the object.
     */
    public JSONObject serialize() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("tag", tag);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Compares only tags, not data. This pair's tag must be non-null, or equals throws
     * NullPointerException.
     */
    public Boolean sameTagAs(TagPair other) {
        return this.tag.equals(other.getTag());
    }
    public String getTag() {return tag;}
    public String getData() {return data;}
    public Boolean hasTag(String otherTag) { return tag.equals(otherTag); }
}
