/*
 * Runs in-app health-check test suites and shows their output in a scrolling monospace text view.
 * Each of the three buttons either starts a new HealthCheckTask, passing it a per-button argument,
 * or cancels a task that is still alive. The class-wide running flag and the static instance let
 * other code ask whether the screen is active, or clear the flag from outside. Cancellation goes
 * through Evaluator.abort(), which also stops a worker that outlives its AsyncTask.
 */
package org.calmetix.scalar;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import host.ExecutionStatusProvider;
import memory.Evaluator;
import model.HtmlFormatter;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class HealthCheckActivity extends BaseActivity implements ExecutionStatusProvider {

    static String TAG = AppLogger.tagFor(HealthCheckActivity.class.getSimpleName());

    /**
     * Static, so it is shared by every instance: set true in onCreate, cleared in onDestroy,
     * setNotRunning or resetRunningFlag.
     */
    private static volatile boolean running = false;

    final HealthCheckActivity self = this;

    /**
     * Most recently created activity, kept so the static resetRunningFlag can reach an instance;
     * it is not cleared on destroy.
     */
    static HealthCheckActivity instance = null;
    Button runMathButton;
    Button runApiButton;
    Button runSyntaxButton;
    TextView healthCheckTextView;
    ImageView logoImageView;
    NestedScrollView scrollView;
    HealthCheckTask testTask;

    Animation rotateAnimation;
    TextView titleTextView;

    /**
     * Matches by reference against the button fields, so it must run after onCreate assigns them;
     * an unknown view yields an empty event name.
     */
    private String getButtonEventName(View button) {
        if (button == runApiButton) return EventNames.HEALTH_CHECK_API_TESTS;
        if (button == runMathButton) return EventNames.HEALTH_CHECK_MATH_TESTS;
        if (button == runSyntaxButton) return EventNames.HEALTH_CHECK_SYNTAX_TESTS;
        return "";
    }

    /**
     * Does nothing if no activity has been created yet.
     */
    public static void resetRunningFlag() {
        if (instance != null) {
            instance.setNotRunning();
        }
    }

    public void setNotRunning() {
        running = false;
    }

    /**
     * The task counts as alive while the AsyncTask is RUNNING, or after that while its worker
     * still reports isAlive(). Null task or null worker means not alive.
     */
    boolean isTestTaskAlive() {
        boolean taskAlive;
        if (testTask == null) return false;
        if (testTask.worker == null) return false;
        if (testTask.getStatus() == AsyncTask.Status.RUNNING) {
            taskAlive = true;
        } else {
            taskAlive = testTask.worker.isAlive();
        }
        return taskAlive;
    }

    void scrollHealthCheck() {
        UiHelper.scrollToBottom(scrollView);
    }

    void setResultText(String text) {
        healthCheckTextView.setText(text);
    }

    /**
     * A RUNNING task is aborted in the evaluator and cancelled with interruption. A finished task
     * whose worker is still alive gets only the evaluator abort, since cancelling it would have no
     * effect.
     */
    void cancelRunningTask() {
        if (testTask != null) {
            if (testTask.getStatus() == AsyncTask.Status.RUNNING) {
                Evaluator.abort();
                testTask.cancel(true);
            } else if ((testTask.worker != null) &&
                    (testTask.worker.isAlive())) {
                Evaluator.abort();
            }
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onBackPressed() {
        // Cancel before leaving so no test keeps evaluating after the screen closes.
        cancelRunningTask();
        super.onBackPressed();
        ActivityStateHelper.applySettings(self, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance and running are set before super.onCreate, so they are already in place while
        // the base class initialises.
        instance = self;
        setMode(7);
        running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_check);
        runMathButton = findViewById(R.id.runMathTestsButton);
        runApiButton = findViewById(R.id.runApiTestsButton);
        runSyntaxButton = findViewById(R.id.runSyntaxTestsButton);
        healthCheckTextView = findViewById(R.id.healthCheckTextView);
        healthCheckTextView.setTypeface(Typeface.MONOSPACE);
        scrollView = findViewById(R.id.healthCheckScrollView);
        titleTextView = findViewById(R.id.healthCheckTitleTextView);
        logoImageView = findViewById(R.id.scalarLogoImageView);
        helpIcon = findViewById(R.id.scalarLogoHealthCheckImageView);
        animateIconRepeatedly(helpIcon);
        AnimationHelper.rotateAndSetClick(self, logoImageView);
        String titleString =
            "<font size=\"+1\">" +
                HtmlFormatter.colorize("<b>" + getString(R.string.scalar_app_title_part_scalar) + "</b> ", "#FF7652") +
                HtmlFormatter.colorize(getString(R.string.scalar_app_title_part_health) + " ", "#FFFFFF") +
                HtmlFormatter.colorize("<b>" + getString(R.string.scalar_app_title_part_check) + "</b>", "#FF7652") +
            "</font>";
        titleTextView.setText(Html.fromHtml(titleString));
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_infinite);

        String longTimeInfo = self.getString(R.string.info_long_time);

        CalculatorConfig.resetState();

        runMathButton.setOnClickListener(new View.OnClickListener() {
            // Evaluated when the listener is constructed, which is after runMathButton was found,
            // so it holds the math event name rather than an empty string.
            final String eventName = getButtonEventName(runMathButton);
            @Override
            public void onClick(View v) {
                AppTracker.resumeTracking();
                // A click while a previous test is alive only cancels it; the user must press
                // again to start a new run.
                if (isTestTaskAlive()) {
                    UiHelper.showMessage(self, self.getString(R.string.info_scalar_previous_task_alive));
                    cancelRunningTask();
                } else {
                    // Evaluator state is reset before each new run so results from an aborted run
                    // do not carry over.
                    Evaluator.reset();
                    UiHelper.showMessage(self, longTimeInfo);
                    testTask = new HealthCheckTask(self, "4");
                    testTask.execute("4");
                }
                AnalyticsLogger.logScreenEvent(self, eventName, ActionKeys.clickEventKey);
            }
        });


        runSyntaxButton.setOnClickListener(new View.OnClickListener() {
            final String eventName = getButtonEventName(runSyntaxButton);
            @Override
            public void onClick(View v) {
                AppTracker.resumeTracking();
                if (isTestTaskAlive()) {
                    UiHelper.showMessage(self, self.getString(R.string.info_scalar_previous_task_alive));
                    cancelRunningTask();
                } else {
                    Evaluator.reset();
                    UiHelper.showMessage(self, longTimeInfo);
                    testTask = new HealthCheckTask(self, "4");
                    // Same flow as the math button; only the execute argument differs.
                    testTask.execute("5");
                }
                AnalyticsLogger.logScreenEvent(self, eventName, ActionKeys.clickEventKey);
            }
        });

        runApiButton.setOnClickListener(new View.OnClickListener() {
            final String eventName = getButtonEventName(runApiButton);
            @Override
            public void onClick(View v) {
                AppTracker.resumeTracking();
                if (isTestTaskAlive()) {
                    UiHelper.showMessage(self, self.getString(R.string.info_scalar_previous_task_alive));
                    cancelRunningTask();
                } else {
                    Evaluator.reset();
                    UiHelper.showMessage(self, longTimeInfo);
                    testTask = new HealthCheckTask(self, "4");
                    // Same flow again, with its own execute argument.
                    testTask.execute("6");
                }
                AnalyticsLogger.logScreenEvent(self, eventName, ActionKeys.clickEventKey);
            }
        });

        floatingImage = findViewById(R.id.menuOpenButton);
        AnimationHelper.makeDraggable(self, floatingImage);

    }

    @Override
    public void onDestroy() {
        running = false;
        if (testTask != null) {
            // The progress display is dismissed before the task is cancelled.
            testTask.dismissProgress();
        }
        cancelRunningTask();
        super.onDestroy();
    }
}
