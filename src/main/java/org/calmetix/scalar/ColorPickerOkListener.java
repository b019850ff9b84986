package org.calmetix.scalar;

import android.content.DialogInterface;

class ColorPickerOkListener implements q2.a_2 {

    final ColorPickerClickListener picker;

    ColorPickerOkListener(ColorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Writes the chosen color to the slot whose view matches colorView by identity. With no
        // match nothing is stored, but the rings and saved state are still refreshed.
        if (picker.colorView == picker.graph.expr1ColorView) {
            GraphActivity.expr1Color = selectedColor;
        } else if (picker.colorView == picker.graph.expr2ColorView) {
            GraphActivity.expr2Color = selectedColor;
        } else if (picker.colorView == picker.graph.expr3ColorView) {
            GraphActivity.expr3Color = selectedColor;
        }
        picker.graph.updateColorRings();
        picker.graph.updateSavedState();
        UiHelper.hideKeyboard();
    }
}
