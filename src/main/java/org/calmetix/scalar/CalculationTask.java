/*
 * Runs as a ScalarTask and, after every progress update and again when it finishes, hands results
 * from the results list to the calculator screen if that screen is running.
 */
package org.calmetix.scalar;

import logging.AppLogger;

public class CalculationTask extends ScalarTask {
    static String TAG = AppLogger.tagFor(CalculationTask.class.getSimpleName());

    public CalculationTask(CalculatorActivity activity) {
        super(activity, "3", "3");
    }

    // Passes finished results that are not yet displayed to the calculator screen
    private void updateActivities() {
        // The size is read once under the list lock, so results added during the loop wait for the
        // next call. Each call re-scans from index 0 and appends only results with resolved true
        // and isValid false, and the screen is called outside both locks.
        int size;
        synchronized (results) {
            size = results.size();
        }
        for (int i = 0; i < size; ++i) {
            CalcResult result;
            synchronized (results) {
                result = results.get(i);
            }
            boolean shouldAppend;
            synchronized (result) {
                shouldAppend = result.resolved && !result.isValid;
            }
            if (shouldAppend) {
                CalculatorActivity activity = getActivityOf(CalculatorActivity.class);
                if (activity != null && activity.isRunning()) {
                    activity.appendResult(result);
                }
            }
        }
    }

    @Override
    protected void updateProgress(final Integer... pctCompleted) {
        super.updateProgress(pctCompleted);
        updateActivities();
    }

    @Override
    protected void finishTask(final Boolean fullUpdate) {
        super.finishTask(fullUpdate);
        updateActivities();
    }
}
