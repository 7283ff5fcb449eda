/*
 * Keeps an ordered list of tag/data pairs and converts it to and from text. The String constructor
 * accepts either pieces joined by the ::StringBox:: marker or a JSON object whose "liste" array
 * holds the pairs, and toJson writes the JSON form. Typed getters look a tag up through findValue
 * and convert the string, so flags and integers are stored as text. put, putInt and putFlag
 * replace an existing tag. Pairs added without a tag carry an empty tag and are read by position.
 */
package com.velvenex.swn.link.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class PairList {

    ArrayList<TagPair> pairs = new ArrayList<>();

    public PairList() {

    }

    /**
     * Builds {"liste":[...]} from each pair's serialize output. An empty list still gives an empty
     * array, and a JSONException leaves the result null.
     */
    public String toJson() {
        String result = null;
        try {
            JSONObject obj = new JSONObject();
            JSONArray JSONlist = new JSONArray();
            if (pairs!=null) {
                if (pairs.size() > 0) {
                    for (TagPair p : pairs) {
                        JSONlist.put(p.serialize());
                    }
                }
            }
            obj.put("liste", JSONlist);
            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty string gives an empty list, and a null string throws NullPointerException. Text
     * holding ::StringBox:: is split on that marker and each piece is parsed by TagPair. Otherwise
     * the text is read as JSON, and each element of "liste" is read as a string and parsed the
     * same way. A JSON error is printed and stops reading, keeping the pairs already added.
     */
    public PairList(String json) {
        if (!json.equals("")) {

            if (json.contains("::StringBox::")) { //format délimité par ::StringBox::
                String[] incoming = AppUtils.split(json, "::StringBox::");
                for (int i = 0; i < incoming.length; i++) {
                    AppUtils.log("StringBox", "list[i]", incoming[i]);
                    pairs.add(new TagPair(incoming[i]));
                }
            } else { //sinon format json

                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray liste = obj.getJSONArray("liste");
                    for (int i = 0; i < liste.length(); i++) {
                        pairs.add(new TagPair(liste.getString(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //constructeur sans label
    public PairList(String[] values) {
        pairs = new ArrayList<>();
        for (int i=0; i<values.length; i++) {
            pairs.add(new TagPair("", values[i] ));
        }
    }
    public void addAll(String... values) {
        for (int i=0; i<values.length; i++) {
            pairs.add(new TagPair("", values[i] ));
        }
    }

    public int size() {return pairs.size();}
    /**
     * Compares tags position by position and ignores data. With equal sizes, one differing tag
     * makes the result false.
     */
    public Boolean matches(PairList other) {
        Boolean similar = true;
        if (this.size()==other.size()) {
            for (int i=0; i<pairs.size(); i++) {
                if (!this.getPair(i).sameTagAs(other.getPair(i))) {similar = false;}
            }
        }
        return similar;
    }
    public TagPair getPair(int i) {return pairs.get(i);}
    public Boolean isEmpty() {return pairs.size()==0;}

    public PairList(String tag, String data) {
        pairs = new ArrayList<>();
        pairs.add(new TagPair(tag, data));
    }

    /**
     * The second pair is skipped when tag_b is null, which gives a one-pair list.
     */
    public PairList(String tag_a, String content_a, String tag_b, String content_b) {
        pairs = new ArrayList<>();
        pairs.add(new TagPair(tag_a, content_a));
        if (tag_b!=null) pairs.add(new TagPair(tag_b, content_b));
    }

    public String getValueAt(int i) { return pairs.get(i).getData(); }
    public String getValue(String tag) { return findValue(tag); }
    public String getMessage() { return findValue("Message2"); }
    /**
     * Only the text "1" counts as true. A missing tag reads as "0", so it gives false.
     */
    public Boolean getFlag(String tag) {
        String s = findValue(tag);
        s = (s.equals(""))?"0":s;
        return s.equals("1");
    }
    /**
     * A missing tag or empty data yields defaultValue. Otherwise the result is true only if the
     * data is "1".
     */
    public Boolean getFlagOr(String tag, Boolean defaultValue) {
        String s = findValue(tag);
        s = (s.equals(""))?(defaultValue)?"1":"0":s;
        return s.equals("1");
    }
    /**
     * Missing or empty data reads as 0. Any other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getInt(String tag) {
        String s = findValue(tag);
        s = (s.equals(""))?"0":s;
        return Integer.parseInt(s); }
    public int getIntOr(String tag, int defaultValue) {
        String s = findValue(tag);
        if (!s.equals("")) {return Integer.parseInt(s);} else return defaultValue;
    }
    public void putInt(String tag, int value) {
        put(tag, String.valueOf(value));
    }
    public void putFlag(String tag, Boolean value) {
        put(tag, (value)?"1":"0");
    }

    /**
     * The loop does not stop at a match, so with duplicate tags the last pair wins. No match gives
     * the empty string.
     */
    public String findValue(String tag) {
        String result = ""; //default si pas trouvé
        for (TagPair pair : pairs) {
            result = (pair.hasTag(tag))?pair.getData():result;
        }
        return result;
    }

    /**
     * Removes only the last pair carrying the tag, then appends the new pair, so a replaced tag
     * moves to the end. Example: tags [a,b,c] after put("a", ...) become [b,c,a].
     */
    public void put(String tag, String data) {
        int indextoreplace = -1;
        int tempindex = 0;
        for (TagPair pair : pairs) {
            indextoreplace = (pair.hasTag(tag)) ? tempindex : indextoreplace;
            tempindex++;
        }
        if (indextoreplace != -1) {
            pairs.remove(indextoreplace);
        }
        pairs.add(new TagPair(tag, data));
    }

    /**
     * Removes only the last pair with the tag. Earlier duplicates are kept, and a missing tag
     * leaves the list unchanged.
     */
    public void remove(String tag) {
        int indextoreplace = -1;
        int tempindex = 0;
        for (TagPair pair : pairs) {
            indextoreplace = (pair.hasTag(tag)) ? tempindex : indextoreplace;
            tempindex++;
        }
        if (indextoreplace != -1) {
            pairs.remove(indextoreplace);
        }
    }

    public void add(String data) {
        pairs.add(new TagPair("", data));
    }
}
