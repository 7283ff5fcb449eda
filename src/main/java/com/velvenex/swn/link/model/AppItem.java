/*
 * Holds one app entry (label, package, activity, target, bitmap and selection flag) and converts
 * it to and from a text string. In that string each field is wrapped by its own ::tag:: on both
 * sides. The string constructor chooses between two AppUtils parsers depending on how the name tag
 * appears, while serialize always writes the fully tagged form. The four-argument constructor
 * builds an entry directly, and the label and icon path are looked up through AppUtils from the
 * package and activity.
 */
package com.velvenex.swn.link.model;

import android.content.Context;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class AppItem {

    String packageName ;
    String appName ;
    String activityName ;
    String target ;
    String bitmap ;
    String selected ;
    private String tag = "ItemApp" ;
    public AppItem (String serialized) {
        String s = "" ;
        // The 8 skipped characters are the length of "::name::", and s stays empty when the tag is
        // absent. For example, "::name::Mail::name::" becomes "Mail::name::", which still holds
        // the tag and so takes the tagged branch.
        if (serialized.contains("::name::")) {    s =  serialized.substring(8) ;}
        // Fully tagged format unless the name tag only appears as a leading prefix
        if ((s.equals ("")) |  (s.contains ("::name::"))) {
            this.appName = AppUtils.getTaggedValue(serialized, "name") ;
            this.packageName = AppUtils.getTaggedValue(serialized, "pkg") ;
            this.activityName = AppUtils.getTaggedValue(serialized, "activity") ;
            this.target = AppUtils.getTaggedValue(serialized, "target") ;
            this.bitmap = AppUtils.getTaggedValue (serialized, "bitmap") ;
            this.selected = AppUtils.getTaggedValue (serialized, "selected") ;
        } else {
            // The prefixed branch fills only name, package, activity and bitmap. Target is
            // blanked, and selected stays null until serialize sets it to an empty string.
            this.appName = AppUtils.getPrefixedValue(serialized, "name") ;
            this.packageName = AppUtils.getPrefixedValue(serialized, "pkg") ;
            this.activityName = AppUtils.getPrefixedValue(serialized, "activity") ;
            this.bitmap = AppUtils.getPrefixedValue (serialized, "bitmap") ;
            this.target = "" ;
        }
    }
    /**
     * The second argument is stored as target rather than bitmap, and the bitmap field starts
     * empty. Selected stays null.
     */
    public AppItem (String appName, String bitmap, String appPkg, String appActivity) {
        this.appName = appName ;
        this.packageName = appPkg ;
        this.activityName = appActivity ;
        this.target = bitmap ;
        this.bitmap = "" ;
    }
    public String serialize() {
        String s = "" ;
        // Null fields are replaced in place by empty strings. After serialize runs, the object
        // holds no nulls, and the output never contains the text "null".
        if (appName == null) appName = "" ;
        if (packageName == null) packageName= "" ;
        if (activityName == null) activityName = "" ;
        if (target == null) target = "" ;
        if (bitmap == null) bitmap = "" ;
        if (selected == null) selected = "" ;
        s = "::name::"+appName+"::name::" ;
        s = s+"::pkg::"+packageName+"::pkg::" ;
        s = s+"::activity::"+activityName+"::activity::" ;
        s = s+"::target::"+target+"::target::" ;
        s = s+"::bitmap::"+bitmap+"::bitmap::" ;
        s = s+"::selected::"+selected+"::selected::" ;
        return s ;
    }

    public String getAppName() {
        return appName;
    }
    public String getPackageName() {return packageName ;}
    public String getAppLabel(Context context) {return AppUtils.getAppLabel (context,packageName, activityName) ;}
    public String getIconPath(Context context) {return AppUtils.getAppIconPath (context,packageName, activityName) ;}
}
