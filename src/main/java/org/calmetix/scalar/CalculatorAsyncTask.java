/*
 * Runs ScalarTask's runTask, keeps the first entry of the shared results list, and on completion
 * hands it to the owning CalculatorActivity if that activity is still running. The list is read
 * under its own lock. finishTask sets cancelled after appending, so a later call skips the append.
 */
package org.calmetix.scalar;

import logging.AppLogger;

public class CalculatorAsyncTask extends ScalarTask {

    static String TAG = AppLogger.tagFor(CalculatorAsyncTask.class.getSimpleName());

    private CalcResult pendingResult;

    @Override
    protected Boolean runTask(String... input)
    {
        boolean ok = super.runTask(input);

        if (results == null) {
            return ok;
        }

        synchronized (results) {
            if (results.size() == 0) {
                return ok;
            }

            // Only index 0 is kept; any further entries stay in the list untouched.
            pendingResult = results.get(0);
        }

        if (pendingResult == null) {
            return ok;
        }

        synchronized (pendingResult) {
            // only waits until the result is no longer locked elsewhere
        }

        return ok;
    }

    @Override
    protected void finishTask(Boolean ok) {

        super.finishTask(ok);

        if (ok && !cancelled) {
            CalculatorActivity calculator = getActivityOf(CalculatorActivity.class);

            if (calculator == null || !calculator.isRunning()) {
                return;
            }

            calculator.appendResultWithSummary(pendingResult);
            // Set after the append rather than before, so a task that reaches this line has
            // delivered its result; while the flag stays set, another finishTask call does
            // nothing.
            cancelled = true;
        }
    }

    CalculatorAsyncTask(CalculatorActivity calculator)
    {
        super(calculator, "1", "1");

        AppLogger.debug(TAG, "CalculatorAsyncTask constructor");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return runTask(params);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        finishTask(ok);
    }


}
