/*
 * Holds three strings, label, value and extra, each written through its own setter.
 */
package com.velvenex.swn.link.model;

public class TextFields {
    String label;
    String value;
    String extra;

    public void setLabel(String label) {
        this.label = label;
    }
    public void setValue(String data) {
        this.value = data;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }



}
