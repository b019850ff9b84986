// Replacement for the colour picker library's ColorPickerDialogBuilder (the library isn't served):
// a dialog with a title, a preview of the selected colour, the picker grid (ColorPickerView) with
// the initial colour selected, and OK / Cancel buttons.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private OnColorChangedListener changeListener;
    private CharSequence okText;
    private ColorPickerClickListener okListener;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener cancelListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    /** A new builder. */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The colour selected at first. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The picker style. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE style) {
        // The style is dropped here, while the library draws a FLOWER or CIRCLE wheel as chosen.
        return this;
    }

    /** The number of hues offered (the columns of the grid). */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** The listener told of each newly selected colour. */
    public ColorPickerDialogBuilder setOnColorChangedListener(
            OnColorChangedListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    /** The OK button and its listener. */
    public ColorPickerDialogBuilder setPositiveButton(
            CharSequence text, ColorPickerClickListener okListener) {
        this.okText = text;
        this.okListener = okListener;
        return this;
    }

    /** The Cancel button and its listener. */
    public ColorPickerDialogBuilder setNegativeButton(
            CharSequence text, DialogInterface.OnClickListener cancelListener) {
        this.cancelText = text;
        this.cancelListener = cancelListener;
        return this;
    }

    /** Builds the dialog, not yet shown. */
    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context, density, initialColor);
        final View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        picker.setOnColorChangedListener(color -> {
            preview.setBackgroundColor(color);
            if (changeListener != null) changeListener.onColorChanged(color);
        });
        float scale = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * scale);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(32 * scale));
        previewParams.bottomMargin = padding;
        content.addView(preview, previewParams);
        content.addView(picker);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(okText, (dialog, which) -> {
                    int color = picker.getSelectedColor();
                    if (okListener != null) okListener.onClick(dialog, color, new Integer[]{color});
                })
                .setNegativeButton(cancelText, cancelListener)
                .create();
    }
}
