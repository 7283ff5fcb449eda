// Stand-in for the colour picker library com.flask.colorpicker (not served): the picker dialog's confirm button.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
