/*
 * Samples up to three expressions over an x range on a worker thread, then draws them into a
 * GraphView on the UI thread. runInBackground fills set.results with one DataPoint array per
 * series from computeSeries, which evaluates each x through evaluateAt, trims outliers against
 * percentiles and widens set.yMin and set.yMax. About once a second it publishes progress, which
 * shows a ProgressDialog whose cancel actions are polled through isCancelRequested. When the task
 * finishes, onPostExecute leads to configureGraph, which adds the series and sets the axes. The
 * activity is held only through a weak reference.
 */
package org.calmetix.scalar;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;

import com.jjoe64.graphview.GridLabelRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import memory.EvalContext;
import memory.Evaluator;
import memory.Expression;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import util.AppLogger;

/**
 * Raw AsyncTask: the Object-typed overrides cast their arguments and forward them to
 * runInBackground, onFinished and onProgress.
 */
public class PlotTask extends AsyncTask {
    static String logTag = AppLogger.tagFor(PlotTask.class.getSimpleName());

    /**
     * Set to true by onFinished and onCancelled, and reset by the constructor and onPreExecute;
     * visible in the package so callers can tell whether the task has ended.
     */
    boolean finished = false;
    /**
     * Guards onFinished so the graph is configured at most once.
     */
    private boolean dialogShown = false;

    private final GraphSettings set;

    private long startTime;
    private long currentTime;
    private double elapsedSeconds; // seconds
    /**
     * Whole seconds since startTime, as computed by the last shouldReportProgress call; the
     * progress message also displays this value.
     */
    private int secondsElapsed = 0;
    /**
     * Last whole second at which progress was reported; it starts at 0, so the first report comes
     * no sooner than one second after startTime.
     */
    private int lastReportedSecond = 0;

    /**
     * Created by the first onProgress call and null until then.
     */
    private ProgressDialog progressDialog;
    private int stepCount;
    /**
     * Counts onProgress calls: call 1 creates the dialog, and calls 1, 3 and 5 change the message
     * text.
     */
    private int dialogStep;
    private String progressMessage;

    private boolean failed = false;
    private String errorMessage = "";
    /**
     * Pixels per density-independent pixel, set by the constructor. Because it is static, all
     * tasks share it, and it stays 0 until a constructor sees a running activity, which makes bar
     * spacing and line thickness 0.
     */
    private static float density;

    /**
     * Weak, so a running task does not keep the activity reachable; each get() can return null
     * once the activity is collected. The same object is cast both to BaseActivity and to
     * ExecutionStatusProvider.
     */
    private final WeakReference activityRef;

    /**
     * Once runInBackground starts, this is the same list as set.results, indexed by series number
     * minus one.
     */
    private List results;

    /**
     * Limits progress reports to about one per second. Example: called 2500 ms after startTime
     * with lastReportedSecond at 0, secondsElapsed becomes 2, so it returns true and records 2. At
     * 2900 ms the difference is 0, and it returns false until 3000 ms.
     */
    private boolean shouldReportProgress() {
        currentTime = System.currentTimeMillis();
        elapsedSeconds = (currentTime - startTime) / 1000.0;
        secondsElapsed = (int) Math.floor(elapsedSeconds);
        if (secondsElapsed - lastReportedSecond >= 1) {
            lastReportedSecond = secondsElapsed;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared zero-length array returned for missing input and added for disabled series.
     */
    private final DataPoint[] emptySeries = new DataPoint[0];

    /**
     * Samples exp from set.xMin to set.xMax in increments of step and returns one DataPoint per
     * sample, in x order. The y value is NaN where the result was not finite or was trimmed as an
     * outlier. Expects step > 0: with zero or a negative step, x never exceeds xMax, and only
     * cancellation ends the loop. A NaN xMin or xMax yields an empty array, while a NaN step gives
     * a single sample at xMin.
     */
    private DataPoint[] computeSeries(Expression exp, double step) {
        if (exp == null) {
            return emptySeries;
        }

        // Holds only finite y values, which feed the percentile estimate.
        List ypoints = new ArrayList();

        if (set == null) {
            return emptySeries;
        }

        // Local holder so that y can later be overwritten with NaN while x stays unchanged.
        class Sample {
            private double x;
            private double y;
        }

        List samples = new ArrayList();

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        double x = set.xMin;
        while (x <= set.xMax) {
            if (shouldReportProgress()) {
                publishProgress(new Integer[0]);
            }
            // A NaN here, whether from evaluation or from an infinite result, is kept as a sample
            // so the series shows a gap. It is left out of ypoints, and because every comparison
            // with NaN is false, it never changes min or max.
            double y = evaluateAt(exp, x);
            if (!Double.isNaN(y)) {
                ypoints.add(y);
            }
            if (y > max) {
                max = y;
            }
            if (y < min)  {
                min = y;
            }
            Sample sample = new Sample();
            sample.x = x;
            sample.y = y;
            samples.add(sample);
            // check if cancelled by the user
            if (isCancelRequested()) {
                // The sample just computed is already stored, so a cancelled run returns the
                // points gathered up to that moment.
                break;
            }
            // next step
            x += step;
        }

        // try to calculate the range [percentile(5), percentile(95)]
        double p5 = Double.NaN;
        double p95 = Double.NaN;
        int size = ypoints.size();
        Double[] yarray = new Double[ypoints.size()];
        if (shouldReportProgress()) {
            publishProgress(new Integer[0]);
        }
        ypoints.toArray(yarray);
        if (shouldReportProgress()) {
            publishProgress(new Integer[0]);
        }
        java.util.Arrays.sort(yarray);
        if (shouldReportProgress()) {
            publishProgress(new Integer[0]);
        }
        boolean truncate = false;
        if (size > 0) {
            // Nearest-rank indexes into the sorted finite values: with 101 values, index5 =
            // round(5.0) = 5 and index95 = round(95.0) = 95; with a single value, both are 0.
            int index5 = (int) java.lang.Math.round(0.05 * (size - 1));
            if (index5 >= size) {
                index5 = size - 1;
            }
            if (index5 <= 0)
                index5 = 0;
            int index95 = (int) java.lang.Math.round((size - 1) * 0.95);
            if (index95 >= size) {
                index95 = size - 1;
            }
            if (index95 <= 0)
                index95 = 0;
            p5 = yarray[index5];
            p95 = yarray[index95];

            // if p5 is too large
            if (p5 != 0) {
                // Ratio test against the percentile: with p5 = 2 and min = -20, the ratio 10
                // exceeds OUTLIER_RATIO (5), so the lower bound becomes 2. When p5 is 0, the
                // division is skipped and that side is never trimmed.
                if (java.lang.Math.abs(min / p5) > GraphSettings.OUTLIER_RATIO) {
                    min = p5;
                    truncate = true;
                }
            }

            // if p95 is too large
            if (p95 != 0) {
                // Same test on the high side: p95 = 10 and max = 1000 give a ratio of 100 > 5, so
                // every sample above 10 is dropped.
                if (java.lang.Math.abs(max / p95) > GraphSettings.OUTLIER_RATIO) {
                    max = p95;
                    truncate = true;
                }
            }
        }

        List dataPoints = new ArrayList();

        // Trimmed samples become NaN instead of being removed, so their x positions stay and the
        // series shows a gap. This class only ever raises set.truncated and never clears it;
        // configureGraph turns it into a warning.
        if (truncate) {
            set.truncated = true;
            Iterator itr = samples.iterator();
            while (itr.hasNext()) {
                if (shouldReportProgress()) {
                    publishProgress(new Integer[0]);
                }
                Sample sample = (Sample) itr.next();
                if (sample.y < min) { sample.y = Double.NaN; }
                if (sample.y > max) { sample.y = Double.NaN; }
                dataPoints.add(new DataPoint(sample.x, sample.y));
            }
        } else {
            Iterator itr = samples.iterator();
            while (itr.hasNext()) {
                if (shouldReportProgress()) {
                    publishProgress(new Integer[0]);
                }
                Sample sample = (Sample) itr.next();
                dataPoints.add(new DataPoint(sample.x, sample.y));
            }
        }

        // update the graph range - if necessary
        if (min < set.yMin) {
            set.yMin = min;
        }
        if (max > set.yMax) {
            set.yMax = max;
        }

        DataPoint[] result = new DataPoint[dataPoints.size()];

        dataPoints.toArray(result);

        if (shouldReportProgress()) {
            publishProgress(new Integer[0]);
        }

        return result;
    }

    /**
     * Returns the weakly held activity cast to BaseActivity, or null once it is collected; the
     * class argument does not affect the result.
     */
    private BaseActivity getActivityOf(Class cls) {
        return (BaseActivity) activityRef.get();
    }

    /**
     * Returns NaN when the expression, settings or context is null, and maps an infinite result to
     * NaN. computeSeries therefore treats both as gaps and keeps them out of the percentiles and
     * out of min and max.
     */
    private double evaluateAt(Expression exp, double x) {
        if (exp == null) {
            return Double.NaN;
        }
        if (set == null) {
            return Double.NaN;
        }
        EvalContext context = set.evalContext;
        if (context == null) {
            return Double.NaN;
        }
        double y = Evaluator.evaluate(exp, context, x);
        if (java.lang.Double.isInfinite(y)) {
            return Double.NaN;
        }
        return y;
    }

    /**
     * Styles and attaches a bar series, with spacing of 3 dp rounded to pixels (6 at density 2.0).
     * A null label returns before styling, so that series is not shown. The add runs under the
     * GraphView lock, and any Throwable it throws is discarded, leaving the graph without that
     * series.
     */
    private void addBarSeries(BarGraphSeries series, String label, int color) {
        if (series == null) {
            return;
        }
        if (label == null) {
            return;
        }
        series.setTitle(label);
        series.setColor(color);
        series.setSpacing(Math.round(3 * density));
        series.setAnimated(true);
        if (set == null) {
            return;
        }
        if (set.graphView == null) {
            return;
        }
        synchronized (set.graphView) {
            try {
                set.graphView.addSeries(series);
            } catch (Throwable thr) {
            }
        }
    }

    /**
     * Line variant: 3 * density / 2 is rounded to whole pixels too, for example 2 at density 1.0.
     */
    private void addLineSeries(LineGraphSeries series, String label, int color) {
        if (series == null) {
            return;
        }
        if (label == null) {
            return;
        }
        series.setTitle(label);
        series.setColor(color);
        series.setThickness(Math.round(3 * density / 2));
        if (set == null) {
            return;
        }
        if (set.graphView == null) {
            return;
        }
        // Takes the same GraphView lock as addBarSeries and configureGraph and discards add errors
        // the same way.
        synchronized (set.graphView) {
            try {
                set.graphView.addSeries(series);
            } catch (Throwable thr) {
            }
        }
    }

    /**
     * Chooses bar or line rendering from barStyle. A null array or a null title draws nothing,
     * while a zero-length array still adds a series that has no points.
     */
    private void addSeries(DataPoint[] dataPoints, String title, int color, boolean barStyle) {
        if (dataPoints == null) {
            return;
        }
        if (title == null) {
            return;
        }
        if (barStyle) {
            addBarSeries(
                    new BarGraphSeries(dataPoints),
                    title,
                    color
            );
        } else {
            addLineSeries(
                    new LineGraphSeries(dataPoints),
                    title,
                    color
            );
        }
    }

    /**
     * True when the activity is gone, reports that it is no longer running, or the task was
     * cancelled. computeSeries polls this after every sample, and runInBackground checks it before
     * each series.
     */
    private boolean isCancelRequested() {
        ExecutionStatusProvider state = getRunState();
        if (state == null) {
            return true;
        }
        if (!state.isRunning()) {
            return true;
        }
        return isCancelled();
    }

    /**
     * Configures the graph only if the activity still exists and reports that it is running.
     */
    private void showGraphIfRunning() {
        GraphActivity activity =
                (GraphActivity) getActivityOf(GraphActivity.class);
        if (activity != null)
            if (activity.isRunning()) {
                configureGraph();
            }
    }

    @SuppressWarnings("unchecked")
    private void configureGraph() {
        if (set == null) {
            return;
        }
        if (set.graphView == null) {
            return;
        }
        set.graphView.removeAllSeries();
        if (set.results == null) {
            return ;
        }
        if (set.results.size() == 0) {
            return;
        }

        // save range initial values
        double minx = set.viewportXMin;
        double maxx = set.viewportXMax;
        double miny = set.yMin;
        double maxy = set.yMax;

        // override with user preferences
        if (set.userYMinSet) {
            miny = set.userYMin;
        }
        if (set.userYMaxSet) {
            maxy = set.userYMax;
        }

        GraphActivity activity =
                (GraphActivity) getActivityOf(GraphActivity.class);

        // A user limit that is NaN or infinite produces a message and falls back to the range
        // computed from the data.
        if (java.lang.Double.isNaN(miny)) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_y_min_nan_error));
            miny = set.yMin;
        }
        if (java.lang.Double.isNaN(maxy)) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_y_max_nan_error));
            maxy = set.yMax;
        }
        if (java.lang.Double.isInfinite(miny)) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_y_min_infinite_error));
            miny = set.yMin;
        }
        if (java.lang.Double.isInfinite(maxy)) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_y_max_infinite_error));
            maxy = set.yMax;
        }

        // Reversed limits are swapped, not rejected: user limits of 10 and -5 become the range -5
        // to 10.
        if (miny > maxy) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_y_min_grater_than_y_max_error));
            double temp = miny;
            miny = maxy;
            maxy = temp;
        }

        // Results indexes 0, 1 and 2 hold series 1, 2 and 3. The size checks cover a run that
        // stopped before adding every entry.
        if (set.enabled1) {
            if (set.results.size() > 0) {
                DataPoint[] dataPoints = (DataPoint[]) set.results.get(0);
                addSeries(dataPoints, set.title1,
                        set.seriesColor1, set.barStyle1);
            }
        }
        if (set.enabled2) {
            if (set.results.size() > 1) {
                DataPoint[] dataPoints = (DataPoint[]) set.results.get(1);
                addSeries(dataPoints, set.title2,
                        set.seriesColor2, set.barStyle2);
            }
        }
        if (set.enabled3) {
            if (set.results.size() > 2) {
                DataPoint[] dataPoints = (DataPoint[]) set.results.get(2);
                addSeries(dataPoints, set.title3,
                        set.seriesColor3, set.barStyle3);
            }
        }

        // add series x and y range
        double rangeMinX = java.lang.Math.min(set.xMin, minx);
        // Corners of the union of the data range and the viewport range; for example, xMin -5 and
        // viewportXMin -10 give -10. They are added as a zero-thickness transparent series.
        double rangeMinY = java.lang.Math.min(miny, set.yMin);
        double rangeMaxX = java.lang.Math.max(set.xMax, maxx);
        double rangeMaxY = java.lang.Math.max(maxy, set.yMax);
        // Invisible two-point line whose corners span both the data range and the chosen range.
        // For example, set.yMin -3 with a user minimum of -1 puts the lower corner at -3.
        DataPoint[] rangeData = new DataPoint[]{new DataPoint(rangeMinX, rangeMinY),
                                                new DataPoint(rangeMaxX, rangeMaxY)};
        LineGraphSeries rangeSeries = new LineGraphSeries(rangeData);
        rangeSeries.setColor(Color.TRANSPARENT);
        rangeSeries.setThickness(0 /* zero thickness */ );

        // Series and viewport changes are made while holding the GraphView lock. Any Throwable is
        // discarded, which can leave the graph partly configured.
        synchronized (set.graphView) {
            try {
                set.graphView.addSeries(rangeSeries);

                if (set.legendVisible) {
                    set.graphView.getLegendRenderer().setVisible(true);
                    set.graphView.getLegendRenderer().setFixedPosition(0, 0);
                } else {
                    set.graphView.getLegendRenderer().setVisible(false);
                }

                set.graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.BOTH);
                set.graphView.getGridLabelRenderer().setHighlightZeroLines(true);
                // Manual bounds show the viewport x range and the chosen y range. Scrolling is
                // enabled on both axes, and zooming on each axis follows scalableX and scalableY.
                set.graphView.getViewport().setXAxisBoundsManual(true);
                set.graphView.getViewport().setMinX(minx);
                set.graphView.getViewport().setMaxX(maxx);
                set.graphView.getViewport().setYAxisBoundsManual(true);
                set.graphView.getViewport().setMinY(miny);
                set.graphView.getViewport().setMaxY(maxy);
                set.graphView.getViewport().setScrollable(true);
                set.graphView.getViewport().setScrollableY(true);
                if (set.cursorEnabled) {
                    set.graphView.setCursorMode(true);
                } else {
                    set.graphView.setCursorMode(false);
                }
                if (set.scalableX) {
                    set.graphView.getViewport().setScalable(true);
                } else {
                    set.graphView.getViewport().setScalable(false);
                }
                if (set.scalableY) {
                    set.graphView.getViewport().setScalableY(true);
                } else {
                    set.graphView.getViewport().setScalableY(false);
                }
            } catch (Throwable thr) {
            }
        }

        // computeSeries raises set.truncated for any trimmed series, so one warning covers all
        // three.
        if (set.truncated) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_graph_truncate_warning));
        }
    }

    /**
     * Does nothing if onProgress never created the dialog, which happens when sampling finished
     * within its first second.
     */
    void dismissProgress() {
        if (progressDialog != null)
            if (progressDialog.isShowing()) {
                progressDialog.dismissDialog();
            }
    }

    /**
     * Runs on the worker thread and works on the set field given to the constructor; the settings
     * argument is not read. It returns false when a cancel is requested by the end, and true
     * otherwise. A Throwable during sampling sets failed, and the method still returns true unless
     * cancelled.
     */
    protected Boolean runInBackground(GraphSettings... settings) {
        // Restarts the clock that shouldReportProgress measures from.
        startTime = System.currentTimeMillis();
        ExecutionStatusProvider state = getRunState();

        results = new ArrayList();
        {
            if (set == null) {
                return false;
            }

            // Assigned before sampling so that set.results and results are one list, which
            // configureGraph later reads through set.
            set.results = results;

            // Called before any evaluation; the progress dialog's cancel actions call
            // Evaluator.requestCancel.
            Evaluator.resetCancel();
            // Series N is at index N - 1 of results, which configureGraph reads, so an empty
            // expression before another keeps its place with an empty series.
            try {
                if (!isCancelRequested()) {
                    if (set.enabled1) {
                        results.add(computeSeries(set.expression1, set.step1));
                    } else {
                        results.add(emptySeries);
                    }
                }
                if (!isCancelRequested()) {
                    if (set.enabled2) {
                        results.add(computeSeries(set.expression2, set.step2));
                    } else {
                        results.add(emptySeries);
                    }
                }
                // Series 3 is added only when enabled, so results can end with two entries;
                // configureGraph checks the size before reading index 2.
                if (!isCancelRequested()) {
                    if (set.enabled3) {
                        results.add(computeSeries(set.expression3, set.step3));
                    }
                }
            } catch (Throwable thr) {
                // The exception message is kept in errorMessage, and sampling stops; entries
                // already added stay in results and are still drawn.
                failed = true;
                errorMessage = thr.getMessage();
            }
        }

        if (failed) {
            BaseActivity activity = getActivity();
            if (activity != null)
                UiHelper.showMessage(activity,
                        activity.getString(R.string.info_processing_error)
                );
        }

        // These checks mirror the causes isCancelRequested tests, so a requested cancel returns
        // false and a normal end returns true.
        if (isCancelRequested()) {
            if (state == null) {
                return false;
            }
            if (isCancelled()) {
                return false;
            }
            if (!state.isRunning()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Like getRunState, this reads the same weak reference and returns null once the activity is
     * collected.
     */
    public BaseActivity getActivity() {
        return (BaseActivity) activityRef.get();
    }

    /**
     * Casts the same activity to ExecutionStatusProvider.
     */
    public ExecutionStatusProvider getRunState() {
        return (ExecutionStatusProvider) activityRef.get();
    }

    /**
     * Runs on the UI thread after a normal end, whatever the Boolean value. It marks the task
     * finished, configures the graph at most once, then closes the progress dialog.
     */
    protected void onFinished(Boolean result) {
        super.onPostExecute(result);
        finished = true;
        if (!dialogShown) {
            showGraphIfRunning();
            dialogShown = true;
        }
        dismissProgress();
 }

    /**
     * Called about once per second while sampling. The first call creates the dialog, so nothing
     * appears for runs shorter than a second. The cancel button and the dialog's own cancel both
     * show the cancelling text, call Evaluator.requestCancel and call cancel(true), which
     * isCancelRequested sees after the next sample.
     */
    protected void onProgress(Integer... progress) {
        super.onProgressUpdate(new Integer[0]);
        ExecutionStatusProvider state = getRunState();
        final BaseActivity activity = getActivity();
        if (activity == null || !state.isRunning()) {
            return;
        }
        dialogStep++;
        if (dialogStep == 1) {
            progressDialog =
                    new ProgressDialog(
                            getActivity(),
                            ""
                    );
            if (progressDialog.actionButton != null) {
                progressDialog.actionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressDialog.setMessageText(
                                        activity.getString(R.string.info_scalar_task_cancelling));
                                Evaluator.requestCancel();
                                cancel(true);
                            }
                        }
                );
            }
            if (progressDialog.dialog != null) {
                progressDialog.dialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                progressDialog.setMessageText(
                                        activity.getString(R.string.info_scalar_task_cancelling));
                                Evaluator.requestCancel();
                                cancel(true);
                            }
                        }
                );
            }
            progressDialog.showIfRunning();
        }
        // The text changes at calls 1, 3 and 5 and then stays the same; the 4th call, for example,
        // keeps the text set at call 3, followed by secondsElapsed and " s".
        if (dialogStep == 1)
            progressMessage = activity.getString(R.string.info_scalar_is_working_1);
        if (dialogStep == 3)
            progressMessage = activity.getString(R.string.info_scalar_is_working_2);
        if (dialogStep == 5)
            progressMessage = activity.getString(R.string.info_scalar_is_working_3);
        if (progressDialog != null) {
            progressDialog.setMessageText(progressMessage + " "
                            + Integer.toString(secondsElapsed) + " s");
        }
    }

    /**
     * Stores the settings and a weak reference to the activity. density is refreshed only for a
     * non-null, running activity; otherwise the previous static value remains.
     */
    PlotTask(GraphActivity activity, GraphSettings settings) {
        super();
        set = settings;
        activityRef = new WeakReference(activity);
        finished = false;
        if (activity == null) {
            return;
        }
        if (!activity.isRunning()) {
            return;
        }
        // Converts 1 dp to pixels, giving 2.0 on a screen with two pixels per dp.
        density = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runInBackground();
    }

    @Override
    protected void onCancelled() {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider state = getRunState();
        if (activity != null && state.isRunning()) {
            UiHelper.showMessage(activity,
                    activity.getString(R.string.info_scalar_task_cancelled)
            );
        }
        super.onCancelled();
        dismissProgress();
        finished = true;
    }

    @Override
    protected void onPostExecute(Object o) {
        onFinished((Boolean)o);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the worker starts, so the counters onProgress relies on
        // start from zero for each execution.
        super.onPreExecute();
        stepCount = 0;
        dialogStep = 0;
        finished = false;
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        onProgress((Integer[])progress);
    }
}
