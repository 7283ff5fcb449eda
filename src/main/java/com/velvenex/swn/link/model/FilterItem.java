/*
 * Describes one notification filter rule of type app, contact or text. The rule holds the value to
 * compare, a display label and an include flag stored as "1" or "0". matches tests a
 * NotificationItem against the rule, and getIcon picks a bitmap for displaying it. The string form
 * nests a serialized ContactItem under itemContact when one is held.
 */
package com.velvenex.swn.link.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvenex.swn.link.store.NotificationItem;
import com.velvenex.swn.smartwearnotification.AppUtils;

public class FilterItem {

    String type ;
    String value ;
    String label ;
    String include ;
    ContactItem contact ;
    private String tag = "ItemFilter" ;
    public FilterItem (String serialized) {
        this.type = AppUtils.getTaggedValue(serialized, "type") ;
        this.value = AppUtils.getTaggedValue(serialized, "value") ;
        this.label = AppUtils.getTaggedValue(serialized, "label") ;
        // A nested contact is parsed only for contact filters. Other filters leave contact null,
        // and serialize then omits the itemContact section.
        if (isContact ()) {
            this.contact = new ContactItem (AppUtils.getTaggedValue (serialized, "itemContact")) ;
        }
        this.include = AppUtils.getTaggedValue(serialized, "include") ;
    }
    public FilterItem (String type, String value, String label, String include) {
        this.type = type ;
        this.value = value ;
        this.label = label ;
        this.include = include ;
    }
    public String serialize() {
        String s = "" ;
        if (type == null) type = "" ;
        if (value == null) value = "" ;
        if (label == null) label = "" ;
        if (include == null) include = "0" ;
        s = "::type::"+type+"::type::" ;
        s = s+"::value::"+value+"::value::" ;
        s = s+"::label::"+label+"::label::" ;
        if (contact != null) {s = s + "::itemContact::" + contact.serialize() + "::itemContact::" ;}
        s = s+"::include::"+include+"::include::" ;
        return s ;
    }
    /**
     * Any other type yields false. App filters need an exact package match. Contact filters run a
     * case-insensitive substring test against the contact or the title, so the value "bob" matches
     * the title "Bob Smith". Text filters search the title and message joined with no separator,
     * so a value can match across the join.
     */
    public Boolean matches (NotificationItem notif) {
        Boolean res = false ;
        if (type.equals ("app")) {
            res = notif.getAppPackage().equals(value) ;
        } else if (type.equals ("contact")) {
            res = notif.getContact().toUpperCase().contains(value.toUpperCase()) | notif.getTitle().toUpperCase().contains(value.toUpperCase());
        } else if (type.equals ("text")) {
            String texte = (notif.getTitle()+notif.getMessage()).toLowerCase() ;
            res = texte.contains(value.toLowerCase()) ;
        }
        return res ;
    }
    public boolean isApp () {return (type != null ? type.equals("app") : false) ;}
    public boolean isContact () {return (type != null ? type.equals("contact") : false) ;}
    public boolean isText () {return (type != null ? type.equals("text") : false) ;}
    public String getValue () {return value ;}
    public Boolean isIncluded() {return include.equals("1") ;}
    /**
     * Returns null for types other than app, contact and text. Contact filters fall back to the
     * avatar bitmap when the contact has no photo.
     */
    public Bitmap getIcon(Context context) {
        Bitmap bmp = null ;
        if (isApp ()) {
            bmp = AppUtils.getAppIcon(context, value, "noactivity");
        } else if (isContact ()) {
            bmp = (AppUtils.hasContactPhoto(context, value) ? AppUtils.getContactPhoto(context, value) :AppUtils.getBitmap("avatar")) ;
        } else if (isText ()) {
            bmp = AppUtils.getDrawableBitmap(context, "text") ;
        }
        return bmp ;
    }
}
