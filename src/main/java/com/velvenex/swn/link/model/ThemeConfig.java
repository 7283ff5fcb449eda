/*
 * Holds a theme's name, author, version, key-value entries, extra text fields and font
 * definitions, and resolves entries and typefaces by key.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Typeface;

import com.velvenex.swn.smartwearnotification.AppUtils;
import com.velvenex.swn.smartwearnotification.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeConfig {
    String name ;
    String author ;
    String version ;
    List<KeyValue> entries = new ArrayList<KeyValue>() ;
    List<TextFields> extras = new ArrayList<TextFields>() ;
    List<TextEntry> fonts = new ArrayList<TextEntry>() ;
    public void setName (String text) {name = text ;}
    public void setAuthor (String text) {author = text ;}
    public void setVersion (String text) {version = text ;}
    public void setEntries (List<KeyValue> list) {entries = list ;}
    public void setExtras (List<TextFields> list) {extras = list ;}
    public void setFonts (List<TextEntry> list) {fonts = list ;}

    /**
     * Scans the whole list, so the last entry with the key wins. An unknown key gives an empty
     * string.
     */
    public String lookupEntry (String key) {
        String ret = "" ;
        for (KeyValue k : entries) {
            ret = (k.key.equals (key) ? k.value : ret) ;
        }
        return ret ;
    }
    /**
     * Loads the font file found for the key (last match wins) from assets at the theme path plus
     * "texts/" and ".ttf". For example, theme path "dark/" and file "title" give
     * "dark/texts/title.ttf". The path comes from the themepath preference, and the string
     * resource serves as both the default and the fallback if reading throws NullPointerException.
     */
    public Typeface loadTypeface (Context context, String key) {
        String ret = "" ;
        for (TextEntry k : fonts) {
            ret = (k.key.equals (key) ? k.fontFile : ret) ;
        }
        String themeRef ;
        try {
            themeRef = AppUtils.getPref (context, "themepath", context.getString(R.string.themepath)) ;

        } catch (NullPointerException e) {
            themeRef = context.getString (R.string.themepath) ;
        }
        return Typeface.createFromAsset(context.getAssets(), themeRef+"texts/" + ret + ".ttf");
    }
}
