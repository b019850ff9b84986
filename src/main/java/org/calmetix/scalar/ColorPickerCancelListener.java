package org.calmetix.scalar;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {

    final ColorPickerClickListener picker;

    ColorPickerCancelListener(ColorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel writes no color, so spareColor keeps whatever the last change stored.
        UiHelper.hideKeyboard();
    }
}
