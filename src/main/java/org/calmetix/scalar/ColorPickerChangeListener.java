/*
 * Stores each color the picker reports while the user moves it into GraphActivity.spareColor, and
 * hides the keyboard; no expression color changes here.
 */
package org.calmetix.scalar;

import com.flask.colorpicker.OnColorChangedListener;

class ColorPickerChangeListener implements OnColorChangedListener {

    final ColorPickerClickListener picker;

    ColorPickerChangeListener(ColorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onColorChanged(int selectedColor) {
        UiHelper.hideKeyboard();
        GraphActivity.spareColor = selectedColor;
    }
}
