/*
 * Reads a theme from an XML stream with a pull parser and returns a ThemeConfig. Each icon, color
 * and font element becomes a KeyValue, TextFields or TextEntry that is filled from its attributes
 * when the element closes. The text of the name, author and sample elements is copied into the
 * theme. The three lists are attached once the loop ends, even after a parse or read error, so a
 * partly read theme can be returned.
 */
package com.velvenex.swn.smartwearnotification;

import com.velvenex.swn.link.model.KeyValue;
import com.velvenex.swn.link.model.TextEntry;
import com.velvenex.swn.link.model.TextFields;
import com.velvenex.swn.link.model.ThemeConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParser {
    private ThemeConfig theme;
    /**
     * Holds the latest text event. Because it is a field and is not reset, a name, author or
     * sample element with no text of its own gets whatever text came before it.
     */
    private String lastText;
    public ThemeParser()
    {
        // Starts with a theme so that parseTheme can fill and return one even if the stream has no
        // theme element.
        theme= new ThemeConfig();
    }

    public ThemeConfig parseTheme(InputStream inputStream)
    {

        KeyValue entry = null;
        List<KeyValue> entries = new ArrayList<KeyValue>();
        List<TextFields> extras = new ArrayList<TextFields>();
        List<TextEntry> fonts = new ArrayList<TextEntry>();
        TextFields txtextra= null;
        TextEntry txtfont= null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // A null encoding lets the parser work out the encoding from the stream.
            xpp.setInput(inputStream, null);





            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if(tagname.equalsIgnoreCase("theme")){
                            // A theme start tag replaces the current theme object, and the lists
                            // are set on whichever object is current at the end.
                            theme = new ThemeConfig();
                        }
                        if(tagname.equalsIgnoreCase("icon")){
                            entry = new KeyValue();
                        }
                        if(tagname.equalsIgnoreCase("color")){
                            txtextra = new TextFields();
                        }
                        if(tagname.equalsIgnoreCase("font")){
                            txtfont = new TextEntry();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if(tagname.equalsIgnoreCase("icon")){
                            // An icon maps its "target" attribute to the key and its "filename"
                            // attribute to the value.
                            entry.setKey(xpp.getAttributeValue(null,"target"));
                            entry.setValue(xpp.getAttributeValue(null,"filename"));
                            entries.add(entry);
                        } else
                        if(tagname.equalsIgnoreCase("font")){
                            txtfont.setKey(xpp.getAttributeValue(null,"target"));
                            txtfont.setFontFile(xpp.getAttributeValue(null,"font"));
                            // For fonts, "color" goes into the label and "colornight" into the
                            // style, next to the target key and the font file.
                            txtfont.setLabel(xpp.getAttributeValue(null,"color"));
                            txtfont.setStyle(xpp.getAttributeValue(null,"colornight"));
                            fonts.add(txtfont);
                        } else
                        if(tagname.equalsIgnoreCase("color")){
                            txtextra.setLabel(xpp.getAttributeValue(null,"target"));
                            txtextra.setValue(xpp.getAttributeValue(null,"color"));
                            txtextra.setExtra(xpp.getAttributeValue(null,"colornight"));
                            extras.add(txtextra);
                        } else
                        if (tagname.equalsIgnoreCase("name")) {
                            // Each of these takes the text of the element that is closing;
                            // "sample" fills the version.
                            theme.setName(lastText);
                        }
                        if (tagname.equalsIgnoreCase("author")) {
                            theme.setAuthor(lastText);
                        }
                        if (tagname.equalsIgnoreCase("sample")) {
                            theme.setVersion(lastText);
                        }


                        break;

                    case XmlPullParser.TEXT:
                        lastText = xpp.getText();
                        break;




                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

        theme.setEntries(entries);
        theme.setExtras(extras);
        theme.setFonts(fonts);


        return theme;
    }
}
