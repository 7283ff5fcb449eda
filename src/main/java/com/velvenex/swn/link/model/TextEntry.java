/*
 * Holds one theme font definition: a key, a label, a style and a font file name. ThemeConfig looks
 * up the file by key.
 */
package com.velvenex.swn.link.model;

public class TextEntry {
    String key ;
    String label ;
    String style ;
    String fontFile ;

    public void setKey (String text) {this.key = text ;}
    public void setLabel (String text) {this.label = text ;}
    public void setStyle (String text) {this.style = text ;}
    public void setFontFile (String text) {this.fontFile = text ;}
}
