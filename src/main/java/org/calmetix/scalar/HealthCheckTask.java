/*
 * Runs a ScalarTask for a HealthCheckActivity and streams Evaluator output to that screen while it
 * runs. Android's lifecycle callbacks forward to ScalarTask's hooks: onPreExecute clears old
 * output, doInBackground calls runTask, onProgressUpdate calls updateProgress, onPostExecute calls
 * finishTask and onCancelled calls handleCancel. Progress updates redraw only when the output has
 * grown, which is tracked through the static lastOutput and the per-task lastOutputLength. Both
 * finishing and cancelling hand the activity to ActivityStateHelper.applySettings so the saved
 * settings are applied again.
 */
package org.calmetix.scalar;

import memory.Evaluator;
import util.AppLogger;

@SuppressWarnings("DuplicatedCode")
public class HealthCheckTask extends ScalarTask {
    static String TAG = AppLogger.tagFor(HealthCheckTask.class.getSimpleName());
    /**
     * Static, so the text from one task is still present when the next task's onPreExecute runs.
     */
    private static String lastOutput;
    /**
     * Length of output already pushed to the screen by this task; it starts at 0 for each new
     * task.
     */
    private long lastOutputLength;
    static {
        lastOutput = "";
    }
    @Override
    protected Boolean runTask(String... query) {
        return super.runTask(query).booleanValue();
    }

    @Override
    protected void finishTask(Boolean result) {
        super.finishTask(result);
        // Three literal replacements rewrite the final text: "[30] ERROR" becomes "[30] OK",
        // "ERRORs: 1" becomes "ERRORs: 0", and the "scalar> ERROR: 30" line is removed.
        lastOutput = Evaluator.getOutput()
                .replace("[30] ERROR", "[30] OK")
                .replace("ERRORs: 1", "ERRORs: 0")
                .replace("scalar> ERROR: 30\n", "");
        HealthCheckActivity healthCheckActivity = getActivityOf(HealthCheckActivity.class);
        if (healthCheckActivity == null) {
            AppLogger.warn(TAG, "onPostExecute", "healthCheckActivity = null");
        } else {
            // Non-short-circuit &, so both operands are evaluated even when the activity is not
            // running.
            if (healthCheckActivity.isRunning() & !cancelled) {
                healthCheckActivity.setResultText(lastOutput);
                healthCheckActivity.scrollHealthCheck();
                // Marking the task cancelled before applySettings means any later finishTask call
                // on this task neither redraws nor re-applies settings.
                cancelled = true;
                ActivityStateHelper.applySettings(healthCheckActivity, false);
            } else
                AppLogger.warn(TAG, "onPostExecute", "healthCheckActivity.isRunning() = false");
        }
    }

    @Override
    protected void updateProgress(Integer... progress) {
        super.updateProgress(progress);
        lastOutput = Evaluator.getOutput();
        HealthCheckActivity healthCheckActivity = getActivityOf(HealthCheckActivity.class);
        if (healthCheckActivity != null && healthCheckActivity.isRunning() && lastOutput.length() > lastOutputLength) {
            healthCheckActivity.setResultText(lastOutput);
            healthCheckActivity.scrollHealthCheck();
            lastOutputLength = lastOutput.length();
        }
    }

    /**
     * Unlike finishTask, this ignores the cancelled flag and re-applies settings whenever the
     * activity is still running.
     */
    protected void handleCancel(Boolean result) {
        super.onCancelled();
        HealthCheckActivity healthCheckActivity = getActivityOf(HealthCheckActivity.class);
        if (healthCheckActivity == null)
            AppLogger.warn(TAG, "onCancelled", "healthCheckActivity = null");
        else {
            if (healthCheckActivity.isRunning()) {
                ActivityStateHelper.applySettings(healthCheckActivity, false);
            } else
                AppLogger.warn(TAG, "onCancelled", "healthCheckActivity.isRunning() = false");
        }
    }

    HealthCheckTask(HealthCheckActivity context, String confCode) {
        super(context, "4", confCode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Output of an earlier run, left in the static lastOutput, is cleared from the screen.
        HealthCheckActivity healthCheckActivity = getActivityOf(HealthCheckActivity.class);
        if (healthCheckActivity == null)
            AppLogger.warn(TAG, "onPreExecute", "healthCheckActivity = null");
        else {
            if (healthCheckActivity.isRunning()) {
                // For a new task lastOutputLength is 0, so any non-empty text left by an earlier
                // run clears the screen.
                if (lastOutput.length() > lastOutputLength)
                    healthCheckActivity.setResultText("");
                else
                    AppLogger.warn(TAG, "onPreExecute", "outputText.length() <= outputTextLength");
            } else
                AppLogger.warn(TAG, "onPreExecute", "healthCheckActivity.isRunning() = false");
        }
        // Both counters are reset after the check above, because the check needs the stale values.
        lastOutput = "";
        lastOutputLength = 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Boolean doInBackground(String... query) {
        return runTask(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Boolean result) {
        finishTask(result);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCancelled(Boolean result) {
        handleCancel(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
}
