/*
 * Runs a command through TaskWorker on its own thread, while the AsyncTask background thread polls
 * that thread every 100 ms. The polling publishes progress, which drives a progress dialog showing
 * elapsed seconds and offering cancel. Cancellation comes from the dialog, from AsyncTask.cancel
 * or from the host stopping, and it signals both Evaluator and the worker. On completion or
 * cancellation, the progress dialog is dismissed, results are checked to reset the prime cache or
 * push state to preferences, and the screen orientation is unlocked.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import host.ExecutionStatusProvider;
import memory.Evaluator;
import model.CalcOptions;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class ScalarTask extends AsyncTask<String, Integer, Boolean>
{
    static String TAG = AppLogger.tagFor(ScalarTask.class.getSimpleName());
    /**
     * Weak so that a long task does not keep the activity alive; every accessor below casts its
     * referent.
     */
    private final WeakReference hostRef;
    private final TaskWorker taskWorker;
    private final int maxProgress = 100;
    /**
     * Progress is published on every tenth poll; with 100 ms sleeps, that is about once a second.
     */
    private final int progressInterval = 10;
    boolean cancelled = false;
    private ProgressDialog progressDialog;
    private String progressMessage;
    private long startTime;
    private double elapsedSeconds;
    private int elapsedSecondsInt;
    private int progress;
    private int updateCount;
    private boolean finished = false;
    /**
     * Null until runTask starts it; isCancelRequested and onCancelled read null as meaning the job
     * never started.
     */
    Thread worker;
    /**
     * Passed to TaskWorker at construction and read back in handleResults once the task ends or
     * is cancelled.
     */
    List<CalcResult> results = new ArrayList<>();

    /**
     * TaskWorker fills the same results list that handleResults later reads.
     */
    ScalarTask(ExecutionStatusProvider host, String command)
    {
        taskWorker = new TaskWorker(command, results);
        hostRef = new WeakReference<>(host);
        finished = false;
    }

    ScalarTask(ExecutionStatusProvider host, String command, String cmdEvalSource)
    {
        taskWorker = new TaskWorker(command, cmdEvalSource, results);
        hostRef = new WeakReference<>(host);
        finished = false;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        return runTask(params);
    }

    /**
     * Called when the progress dialog first shows; unlockOrientation reverses it on finish or
     * cancel.
     */
    private void lockOrientation()
    {
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground; the elapsed time shown in the dialog is
        // measured from startTime.
        startTime = System.currentTimeMillis();
        progress = 0;
        updateCount = 0;
        finished = false;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        updateProgress(values);
    }

    /**
     * A failed worker or any result with an invalid compiled value triggers a flush: the prime
     * cache is reset and a toast is shown. Expression types 25 to 28 each request that state be
     * stored. Either flag pushes the settings to preferences.
     */
    private void handleResults()
    {
        final ExecutionStatusProvider host = getHost();
        BaseActivity activity = getActivity();
        boolean flush = false;
        boolean storeState = false;

        // Check for errors
        if(!taskWorker.resultOk)
        {
            flush = true;
        }
        for (CalcResult result : results)
        {
            if(result == null)
            {
                continue;
            }

            if(result.compiled != null && !result.compiled.valid)
            {
                flush = true;
            }

            // Check input type
            if(result.itemType != null)
            {
                if(result.itemType.type == 26)
                {
                    storeState = true;
                }

                if(result.itemType.type == 25)
                {
                    storeState = true;
                }

                if(result.itemType.type == 28)
                {
                    storeState = true;
                }

                if(result.itemType.type == 27)
                {
                    storeState = true;
                }
            }
        }

        // The cache is reset whenever a flush is needed, even without a running host; the message
        // is shown only when both host and activity are present.
        if(flush)
        {
            // Reset prime cache
            CalcOptions.primeCache.setValue(0.0);
            if(host != null && host.isRunning())
            {
                if(activity != null)
                {
                    // Reset prime cache
                    CalcOptions.primeCache.setValue(0.0);
                    UiHelper.showMessage(activity, activity.getString(R.string.info_option_prime_cache_not_enough_memory));
                }
            }
        }

        if(flush || storeState)
        {
            // Either flag triggers a single push after all results have been checked, not one push
            // per result.
            ActivityStateHelper.pushStateToPreferences(host);
        }
    }

    /**
     * The progress dialog is dismissed before handleResults may show a message; orientation is
     * unlocked afterwards, and finished is set last.
     */
    protected void finishTask(Boolean success)
    {
        super.onPostExecute(success);

        dismissProgress();
        handleResults();
        unlockOrientation();
        finished = true;
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        finishTask(success);
    }

    /**
     * Returns false until the worker thread exists. After that, a missing or stopped host counts
     * as a cancel request, in addition to AsyncTask cancellation.
     */
    private boolean isCancelRequested()
    {
        if(worker == null)
        {
            return false;
        }

        final ExecutionStatusProvider host = getHost();
        if(host == null)
        {
            return true;
        }

        if(!host.isRunning())
        {
            return true;
        }

        return isCancelled();
    }

    /**
     * Evaluator.cancel is sent only while the thread is alive; taskWorker.cancel runs regardless.
     */
    private void cancelWorker()
    {
        if(worker != null && worker.isAlive())
        {
            Evaluator.cancel();
        }

        unlockOrientation();

        if(taskWorker != null)
        {
            taskWorker.cancel();
        }
    }

    /**
     * AsyncTask runs this on the UI thread instead of onPostExecute once cancel has been called.
     * It stops the worker and then repeats finishTask's cleanup.
     */
    @Override
    protected void onCancelled()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity != null)
        {
            if(host.isRunning() && worker != null)
            {
                // Worker initialized and job was started
                UiHelper.showMessage(activity, activity.getString(R.string.info_scalar_task_cancelled));
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.onCancelled();
        cancelWorker();
        dismissProgress();
        handleResults();
        unlockOrientation();
        finished = true;
    }

    private void unlockOrientation()
    {
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // Called in async thread
    protected Boolean runTask(String... strings)
    {
        // Progress counts polls and is published at 0, 10, 20 and so on. Example: after 25 polls,
        // progress has taken the values 0 to 24 and three updates have been published.
        ExecutionStatusProvider host = getHost();

        if(host != null && host.isRunning())
        {
            if(!isCancelled())
            {
                // process receives the execute() arguments before the thread starts.
                taskWorker.process(strings);
                this.worker = new Thread(taskWorker);
                worker.start();
                while(worker.isAlive())
                {
                    // Breaking leaves the worker thread running; cancelWorker below signals it to
                    // stop.
                    if(isCancelRequested())
                    {
                        break;
                    }
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt from cancel(true) lands here; the next isCancelRequested
                        // check then sees isCancelled and ends the loop.
                        e.printStackTrace();
                    }

                    if(progress % progressInterval == 0)
                    {
                        publishProgress(progress);
                    }

                    progress++;
                }

                if(isCancelRequested())
                {
                    cancelWorker();
                }
            }
        }

        // Evaluator state is cleared on every path, including when the worker never started.
        Evaluator.clearState();

        if(taskWorker == null)
        {
            return false;
        }

        if(host == null)
        {
            return false;
        }

        if(isCancelled())
        {
            return false;
        }

        if(!host.isRunning())
        {
            return false;
        }

        // A failed worker is the only false result that shows a message; the earlier returns are
        // silent.
        if(taskWorker.failed)
        {
            BaseActivity activity = getActivity();
            if(activity != null)
            {
                UiHelper.showMessage(activity, activity.getString(R.string.info_processing_error));
            }

            return false;
        }

        return true;
    }

    public BaseActivity getActivity()
    {
        return (BaseActivity) hostRef.get();
    }

    <T> T getActivityOf(Class<T> type)
    {
        // The cast is unchecked: generics are erased, so a wrong type fails only where the caller
        // uses the result.
        return (T) hostRef.get();
    }

    public ExecutionStatusProvider getHost()
    {
        return (ExecutionStatusProvider) hostRef.get();
    }

    protected void updateProgress(Integer... values)
    {
        // Runs on the UI thread for each publishProgress. The first update creates and shows the
        // dialog, locks orientation and wires both cancel paths; updates 1, 3 and 5 change the
        // message text.
        super.onProgressUpdate();

        final ExecutionStatusProvider host = getHost();
        final BaseActivity activity = getActivity();

        if(activity == null || !host.isRunning())
        {
            return;
        }

        updateCount++;

        elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
        // Example: 4350 ms elapsed gives 4.35, which is shown as "4 s" after the message.
        elapsedSecondsInt = (int) Math.floor(elapsedSeconds);

        if(updateCount == 1)
        {
            progressDialog = new ProgressDialog(getActivity(), "");
            try
            {
                progressDialog.showIfRunning();
                lockOrientation();
            }
            catch(Exception ex)
            {
                // If showing fails, the cancel listeners are never attached, because later updates
                // have updateCount above 1.
                return;
            }

            // The button and a dialog cancel do the same thing: show the cancelling text, stop the
            // evaluator and cancel the task, which leads to onCancelled instead of onPostExecute.
            progressDialog.actionButton.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    progressDialog.setMessageText(activity.getString(R.string.info_scalar_task_cancelling));
                    Evaluator.cancel(); // Instruct the evaluator to cancel
                    cancel(true); // Interrupt the worker thread
                }
            });

            progressDialog.dialog.setOnCancelListener(
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    progressDialog.setMessageText(activity.getString(R.string.info_scalar_task_cancelling));
                    Evaluator.cancel(); // Instruct the evaluator to cancel
                    cancel(true); // Interrupt the worker thread
                }
            });
        }

        if(updateCount == 1)
        {
            progressMessage = activity.getString(R.string.info_scalar_is_working_1);
        }

        // The message changes at the third and fifth updates, about two and four seconds after the
        // first.
        if(updateCount == 3)
        {
            progressMessage = activity.getString(R.string.info_scalar_is_working_2);
        }

        if(updateCount == 5)
        {
            progressMessage = activity.getString(R.string.info_scalar_is_working_3);
        }

        if(progressDialog != null)
        {
            progressDialog.setMessageText(progressMessage + " " + Integer.toString(elapsedSecondsInt) + " s");
        }
    }

    /**
     * Dismisses only a dialog that was created and is still showing; both finishTask and
     * onCancelled call it.
     */
    void dismissProgress()
    {
        if(progressDialog != null)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismissDialog();
            }
        }
    }
}
