/*
 * Opens a list dialog of calculator expression examples from the help button and wires a
 * HelpExampleItemClickListener that loads the picked example into the command field. It stores the
 * click time in CalculatorActivity.lastHelpClickTime and returns early when the click falls within
 * 1000 ms of lastHelpLongClickTime.
 */
package org.calmetix.scalar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import org.calmetix.scalar.lite.R;

class HelpExampleClickListener implements View.OnClickListener {

    final CalculatorActivity calculator;
    final Animation zoomAnimation;
    final String logTag;

    HelpExampleClickListener(CalculatorActivity calculator) {
        this.calculator = calculator;
        zoomAnimation = AnimationUtils.loadAnimation(calculator.self, R.anim.zoom_in);
        logTag = calculator.viewLogName(calculator.helpButton);
    }

    @Override
    public void onClick(View view) {
        // Stored before the check, so a rejected click still moves lastHelpClickTime forward.
        CalculatorActivity.lastHelpClickTime = System.currentTimeMillis();

        long elapsed = Math.abs(
                CalculatorActivity.lastHelpClickTime - CalculatorActivity.lastHelpLongClickTime);

        if (elapsed < 1000L) {
            return;
        }

        // Until videoShown is set, every accepted click schedules the video dialog 1000 ms out.
        if (!TipManager.videoShown) {
            calculator.scheduleVideoDialog(1000);
        }

        // The HelpSearch tip is requested on every accepted click, after the video dialog is
        // scheduled.
        TipManager.showTip(calculator.self, TipManager.TipType.HelpSearch);

        // Passed to ListDialog as a raw list; the item listener looks examples up by row id
        // through CalcExample.getExample rather than through this list.
        ArrayList examples = CalcExample.buildExampleList();
        ListDialog dialog = new ListDialog(
                calculator.self,
                calculator.getString(R.string.dialog_title_get_expression_example),
                examples);

        dialog.listView.setOnItemClickListener(
                new HelpExampleItemClickListener(this, dialog));

        UiHelper.hideKeyboard();
        AppTracker.resumeTracking();
        dialog.showIfRunning();

        // The button animation and the analytics event follow the showIfRunning call.
        calculator.helpButton.startAnimation(zoomAnimation);
        AnalyticsLogger.logScreenEvent(
                calculator.self, logTag, ActionKeys.clickEventKey);
    }
}
