package org.calmetix.scalar;

class ColorPickerChangeListener implements p2.d_2 {

    final ColorPickerClickListener picker;

    ColorPickerChangeListener(ColorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void a(int selectedColor) {
        UiHelper.hideKeyboard();
        // Only the pending color changes here. Expression colors wait for OK.
        GraphActivity.spareColor = selectedColor;
    }
}
