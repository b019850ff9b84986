/*
 * Opens a flower-wheel color picker for one of a GraphActivity's three expression color views,
 * starting from that expression's current color, and logs the click. The view is fixed at
 * construction and compared by identity with expr1ColorView to expr3ColorView. The OK listener
 * repeats the same comparison to choose which static color to write. This instance is passed to
 * the change, OK and cancel listeners so they can reach the graph and the view.
 */
package org.calmetix.scalar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import memory.Evaluator;
import org.calmetix.scalar.lite.R;

class ColorPickerClickListener implements View.OnClickListener {

    final GraphActivity graph;
    final View colorView;
    final Animation zoomAnimation;
    final String logTag;

    ColorPickerClickListener(GraphActivity graph, View colorView) {
        this.graph = graph;
        this.colorView = colorView;
        // The animation and the log tag are computed once per listener and reused on every click.
        zoomAnimation = AnimationUtils.loadAnimation(graph.self, R.anim.zoom_in);
        logTag = graph.analyticsName(colorView);
    }

    @Override
    public void onClick(View v) {
        Evaluator.cancelPending();

        int currentColor;
        if (colorView == graph.expr1ColorView) {
            currentColor = GraphActivity.expr1Color;
        } else if (colorView == graph.expr2ColorView) {
            currentColor = GraphActivity.expr2Color;
        } else if (colorView == graph.expr3ColorView) {
            currentColor = GraphActivity.expr3Color;
        } else {
            // A view that matches none of the three opens the picker at 0, fully transparent black
            // as an ARGB int, and OK then writes no expression color.
            currentColor = 0;
        }

        colorView.startAnimation(zoomAnimation);
        UiHelper.hideKeyboard();

        // The change callback only stores spareColor. An expression color changes only in the OK
        // listener, and cancel writes nothing.
        ColorPickerDialogBuilder.with(graph.self)
            .setTitle(graph.self.getString(R.string.color_picker_title))
            .initialColor(currentColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
            .density(12)
            .setOnColorChangedListener(new ColorPickerChangeListener(this))
            .setPositiveButton(graph.self.getString(R.string.button_ok),
                new ColorPickerOkListener(this))
            .setNegativeButton(graph.self.getString(R.string.button_cancel),
                new ColorPickerCancelListener(this))
            .build()
            .show();

        // Logged after the dialog is shown, with the tag derived from colorView in the
        // constructor.
        AnalyticsLogger.logScreenEvent(
            graph.self, logTag, ActionKeys.clickEventKey);
    }
}
