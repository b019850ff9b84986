// Replacement for the colour picker library's ColorPickerClickListener, the OK button's listener.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** Told of the selected colour when OK is pressed; allColors holds it too. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
