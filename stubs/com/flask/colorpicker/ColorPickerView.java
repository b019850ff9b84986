// Replacement for the colour picker library's ColorPickerView (the library isn't served): a grid of
// opaque colours, one column per hue and rows from light to dark, then a row of greys. A tap selects
// a colour; the selected one is framed.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    /** Picker styles; this replacement draws the same grid for each. */
    public enum WHEEL_TYPE {
        /**
         * Only FLOWER exists here, while the library also offers CIRCLE.
         */
        FLOWER
    }

    private static final float[][] SATURATION_VALUE = {{0.35f, 1f}, {0.7f, 1f}, {1f, 1f}, {1f, 0.7f}, {1f, 0.45f}};

    private final int cellSize;
    private int selectedColor;
    private OnColorChangedListener changeListener;

    public ColorPickerView(Context context, int columns, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        cellSize = Math.round(24 * getResources().getDisplayMetrics().density);
        selectedColor = initialColor;
        for (float[] sv : SATURATION_VALUE) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < columns; i++) {
                addCell(row, Color.HSVToColor(new float[]{360f * i / columns, sv[0], sv[1]}));
            }
            addView(row);
        }
        LinearLayout greys = new LinearLayout(context);
        for (int i = 0; i < columns; i++) {
            int level = Math.round(255f * i / Math.max(1, columns - 1));
            addCell(greys, Color.rgb(level, level, level));
        }
        addView(greys);
        showSelection();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        changeListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private void addCell(LinearLayout row, int color) {
        View cell = new View(getContext());
        cell.setTag(color);
        cell.setOnClickListener(v -> {
            selectedColor = (Integer) v.getTag();
            showSelection();
            if (changeListener != null) changeListener.onColorChanged(selectedColor);
        });
        row.addView(cell, new LayoutParams(0, cellSize, 1f));
    }

    private void showSelection() {
        int frame = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout row = (LinearLayout) getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View cell = row.getChildAt(i);
                int color = (Integer) cell.getTag();
                GradientDrawable swatch = new GradientDrawable();
                swatch.setColor(color);
                if (color == selectedColor) {
                    // Black frame on light colours, white on dark ones
                    swatch.setStroke(frame, Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                }
                cell.setBackground(swatch);
            }
        }
    }
}
