/*
 * Holds one theme entry as a key and a value string. ThemeConfig reads both fields directly.
 */
package com.velvenex.swn.link.model;

public class KeyValue {
    String key ;
    String value ;

    public void setKey (String text) {this.key = text ;}
    public void setValue (String text) {this.value = text ;}
}
