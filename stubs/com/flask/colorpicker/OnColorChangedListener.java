// Replacement for the colour picker library's OnColorChangedListener.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    /** Told of each newly selected colour. */
    void onColorChanged(int selectedColor);
}
