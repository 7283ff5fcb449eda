/*
 * Holds a contact name and a photo flag stored as "1" or "0". It converts them to and from a
 * string using the "nom" and "hasaphoto" tags, the same tags the string constructor reads.
 */
package com.velvenex.swn.link.model;

import com.velvenex.swn.smartwearnotification.AppUtils;

public class ContactItem {

    String name ;
    String hasPhoto = "0" ;
    private String tag = "ItemContactSmall" ;
    public ContactItem (String serialized) {
        this.name = AppUtils.getTaggedValue(serialized, "nom") ;
        this.hasPhoto = AppUtils.getTaggedValue(serialized, "hasaphoto") ;
    }
    public ContactItem (String name, Boolean hasPhoto) {
        this.name = name ;
        this.hasPhoto = hasPhoto ? "1" : "0" ;
    }
    public String serialize() {
        String s = "" ;
        s = "::nom::"+name+"::nom::" ;
        s = s+"::hasaphoto::"+hasPhoto+"::hasaphoto::" ;
        return s ;
    }

    public String getName() {
        return name;
    }

    public void setHasPhoto(Boolean flag) {
        hasPhoto = (flag ? "1" : "0") ;
    }
}
