/*
 * Holds a title, subtitle and icon name for a list entry, plus an optional help key. getHelpText
 * reads the stored preference named by the help key followed by "tip". With no help key, or when
 * reading throws, it returns an empty string, and a thrown exception is also logged.
 */
package com.velvenex.swn.link.model;

import android.content.Context;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class IconItem {

    String title ;
    String subtitle ;
    String icon ;
    String helpKey ;
    /**
     * Arguments come in the order subtitle, icon, title. helpKey stays null, so getHelpText
     * returns an empty string.
     */
    public IconItem (String subtitle, String icon, String title) {
        this.title = title ;
        this.subtitle = subtitle ;
        this.icon = icon ;
    }
    public IconItem (String subtitle, String icon, String title, String helpKey) {
        this.title = title ;
        this.subtitle = subtitle ;
        this.helpKey = helpKey ;
        this.icon = icon ;
    }
    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title ;
    }
    public String getIcon() {return icon ;}
    public String getHelpText (Context context) {
        String help = "" ;
        if (helpKey != null) {
            try {
                help = AppUtils.readPref (context, helpKey +"tip") ;
            } catch (Exception e) {
                AppUtils.logError (context, "EditIconItem", "gethelp", "Exception") ;
            }

        }
        return help ;
    }

}
