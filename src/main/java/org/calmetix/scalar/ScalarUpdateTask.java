/*
 * Runs a ScalarTask for a ScriptActivity and forwards finished results from the shared results
 * list to that activity. Forwarding happens on every progress update and once more when the task
 * finishes. A result is sent when its resolved flag is true and its isValid flag is false.
 */
package org.calmetix.scalar;

import util.AppLogger;

@SuppressWarnings("DuplicatedCode")
public class ScalarUpdateTask extends ScalarTask {
    static String TAG = AppLogger.tagFor(ScalarUpdateTask.class.getSimpleName());

    /** Passes finished results that are not yet delivered to ScriptActivity. */
    private void dispatchPendingResults() {
        // The size is snapshotted under the list lock, so results added during the loop wait for
        // the next pass.
        final int size;
        synchronized (results) {
            size = results.size();
        }
        for (int i = 0; i < size; i++) {
            CalcResult result;
            synchronized (results) {
                result = results.get(i);
            }
            boolean needDispatch;
            // The flags are read under the result's own lock, and the activity is called outside
            // every lock.
            synchronized (result) {
                needDispatch = result.resolved && !result.isValid;
            }
            if (needDispatch) {
                ScriptActivity host = getActivityOf(ScriptActivity.class);
                // Nothing here changes the result's flags, so a result skipped because the
                // activity is missing or not running is checked again on the next pass.
                if (host != null && host.isRunning()) host.appendResult(result);
            }
        }
    }


    @Override
    protected void finishTask(Boolean result) {
        super.finishTask(result);
        // The cancelled guard limits this final dispatch to one run per task.
        if (!cancelled) {
            // Deliver the remaining finished results
            dispatchPendingResults();
            cancelled = true;
        }
    }

    @Override
    protected void updateProgress(Integer... progress) {
        super.updateProgress(progress);

        // Pass finished results to ScriptActivity
        dispatchPendingResults();
    }

    ScalarUpdateTask(ScriptActivity context) {
        super(context, "3", "3");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishTask(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

}
