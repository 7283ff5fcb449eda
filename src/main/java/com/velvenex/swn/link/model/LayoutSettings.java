/*
 * Holds grid layout options (layout type, label visibility, column count, size and alpha), all
 * kept as strings and saved through AppUtils. The no-argument constructor and serialize use the
 * same defaults, so null fields receive those defaults when serialized.
 */
package com.velvenex.swn.link.model;

import android.content.Context;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class LayoutSettings {
    String type ;
    String showLabel;
    String nbColumns ;
    String size ;
    String alpha ;
    public String serialize() {
        String s = "" ;
        if (type == null) type = "0" ;
        if (showLabel == null) showLabel = "1" ;
        if (nbColumns == null) nbColumns = "3" ;
        if (size == null) size = "2" ;
        if (alpha == null) alpha = "100";
        s = "::type::"+type+"::type::" ;
        s = s+"::showlabel::"+showLabel+"::showlabel::" ;
        s = s+"::nbcolumns::"+nbColumns+"::nbcolumns::" ;
        s = s+"::size::"+size+"::size::" ;
        s = s+"::alpha::"+alpha+"::alpha::" ;
        return s ;
    }
    public LayoutSettings(String serialized) {
        this.type = AppUtils.getTaggedValue(serialized, "type") ;
        this.showLabel = AppUtils.getTaggedValue(serialized, "showlabel") ;
        this.nbColumns = AppUtils.getTaggedValue(serialized, "nbcolumns") ;
        this.size = AppUtils.getTaggedValue(serialized, "size") ;
        this.alpha = AppUtils.getTaggedValue(serialized, "alpha") ;
    }
    public LayoutSettings() {
        this.type = "0" ;
        this.showLabel = "1" ;
        this.nbColumns = "3" ;
        this.size = "2" ;
        this.alpha = "100" ;
    }
    /**
     * Alpha is kept as a percentage string: "100" reads as 1.0 and "80" as 0.8. setAlpha stores
     * the float's text as given, without scaling.
     */
    public float getAlpha () {return Float.parseFloat(alpha)/100f ;}
    public void setAlpha (float al) {alpha = String.valueOf(al) ;}
    public void save (Context context) {
        AppUtils.saveLayoutSettings(context, this);
    }
    public String getSize () {return size ;}
    public void setSize (String size) {this.size = size ;}
    /**
     * Throws NumberFormatException if nbColumns is not a whole number.
     */
    public int getColumnCount () {return Integer.parseInt(nbColumns) ;}
    public void setColumns (String nb) {nbColumns = nb ;}
    public void setShowLabel (Boolean flag) {showLabel = (flag ? "1" : "0") ;}
    public Boolean isShowLabel() {return showLabel.equals("1") ;}
}
