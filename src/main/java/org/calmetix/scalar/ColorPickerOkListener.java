/*
 * Handles OK in the color picker: writes the selected color into the static expression color that
 * matches the picker's view, then refreshes the color rings and the saved state.
 */
package org.calmetix.scalar;

import android.content.DialogInterface;

// The library's ColorPickerClickListener is named in full: the simple name is this package's
// ColorPickerClickListener, the color view's click listener.
class ColorPickerOkListener implements com.flask.colorpicker.builder.ColorPickerClickListener {

    final ColorPickerClickListener picker;

    ColorPickerOkListener(ColorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        if (picker.colorView == picker.graph.expr1ColorView) {
            GraphActivity.expr1Color = selectedColor;
        } else if (picker.colorView == picker.graph.expr2ColorView) {
            GraphActivity.expr2Color = selectedColor;
        } else if (picker.colorView == picker.graph.expr3ColorView) {
            GraphActivity.expr3Color = selectedColor;
        }
        // Rings and saved state are refreshed even when no view matched and nothing was written.
        picker.graph.updateColorRings();
        picker.graph.updateSavedState();
        UiHelper.hideKeyboard();
    }
}
