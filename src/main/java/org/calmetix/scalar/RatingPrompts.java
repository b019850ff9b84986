/*
 * Runs a short chain of rating prompts and stores the outcome in the default shared preferences.
 * The constructor counts this launch and decides once whether the chain may run.
 * showEnjoyingPrompt starts it: a yes leads to the rating prompt, which can open the store, and a
 * no leads to the feedback prompt, which can open FeedbackDialog. Button and dismiss listeners set
 * in-memory flags, and savePreferences writes all of them together. The host is held weakly and
 * cast to both activity and status-provider types; the prompts recheck that it exists and is
 * running before acting.
 */
package org.calmetix.scalar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;

public class RatingPrompts
{
    /**
     * Keys are decoded once when the class loads. savePreferences writes all ten; the constructor
     * reads the launch count and shouldShowPrompt reads four of the answer keys.
     */
    private static final String LAUNCH_COUNT_KEY = UiHelper.decode("t6DTDWvjjOmIWUoDmpdHMWpDTrI8dmUW");
    private static final String ENJOYING_DISMISSED_KEY = UiHelper.decode("UdKIApdHO6DTDWZpDTIH7pdpteUN");
    private static final String RATING_DISMISSED_KEY = UiHelper.decode("WDmUXdvjjOmIWUZpDTIH7pdpteUN");
    private static final String FEEDBACK_DISMISSED_KEY = UiHelper.decode("HpJU7UUN0D62ZpDTIH7pdpteUN");
    private static final String ENJOYING_ANSWER_KEY = UiHelper.decode("UdKIApdHO6DTDWvdtnUDW");
    private static final String RATING_ANSWER_KEY = UiHelper.decode("WDmUXdvjjOmIWUvdtnUDW");
    private static final String FEEDBACK_ANSWER_KEY = UiHelper.decode("HpJU7UUN0D62vdtnUDW");
    private static final String ENJOYING_ANSWERED_KEY = UiHelper.decode("UdKIApdHO6DTDW58mmIdrTp62UN");
    private static final String RATING_ANSWERED_KEY = UiHelper.decode("WDmUXdvjjOmIWU58mmIdrTp62UN");
    private static final String FEEDBACK_ANSWERED_KEY = UiHelper.decode("HpJU7UUN0D6258mmIdrTp62UN");
    /**
     * Weak so that pending prompts do not keep the activity alive. getActivity and getHost both
     * cast its referent, which becomes null once the host is collected.
     */
    private final WeakReference hostRef;
    /**
     * Per-prompt state: dismissed is set by the dialog's dismiss listener, answered by either
     * button, and answerYes by the button pressed. These start false on each instance rather than
     * being loaded, and savePreferences writes all of them.
     */
    private boolean enjoyingDismissed = false;
    private boolean ratingDismissed = false;
    private boolean feedbackDismissed = false;
    private boolean enjoyingAnswerYes = false;
    private boolean ratingAnswerYes = false;
    private boolean feedbackAnswerYes = false;
    private boolean enjoyingAnswered = false;
    private boolean ratingAnswered = false;
    private boolean feedbackAnswered = false;
    /**
     * Stays -1 until the constructor has loaded preferences; after that it holds the stored count
     * plus one.
     */
    private int launchCount = -1;
    /**
     * Computed once in the constructor and never recomputed, so later preference changes do not
     * affect this instance.
     */
    private boolean promptEligible = false;
    private SharedPreferences prefs = null;

    /**
     * Each early return leaves launchCount at -1 and promptEligible false, so showEnjoyingPrompt
     * then does nothing.
     */
    RatingPrompts(ExecutionStatusProvider host)
    {
        hostRef = new WeakReference<>(host);

        if(host == null)
        {
            return;
        }

        if(!host.isRunning())
        {
            return;
        }

        // getActivity casts the same referent, so a host that is not a BaseActivity throws
        // ClassCastException here.
        BaseActivity activity = getActivity();
        if(activity == null)
        {
            return;
        }

        // Record launches
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if(prefs == null)
        {
            return;
        }

        // Only the in-memory count grows here; it reaches preferences when a prompt later calls
        // savePreferences. Example: a stored 4 becomes 5.
        launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0);
        launchCount += 1;

        // Must follow the launchCount update, because the eligibility threshold is launchCount
        // times a remote value.
        promptEligible = shouldShowPrompt();
    }

    /**
     * Reached after a "not really" answer to the enjoying prompt; a yes here saves and then opens
     * FeedbackDialog through showInfoDialog.
     */
    private void showFeedbackPrompt()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(host == null)
        {
            return;
        }

        if (!host.isRunning())
        {
            return;
        }

        // A missing dialog or button aborts before the shown event is logged, so the analytics
        // count covers only prompts that were fully set up.
        final ConfirmationDialog dialog = new ConfirmationDialog(activity, activity.getString(R.string.dialog_title_feedback_question));
        if(dialog.dialog == null)
        {
            return;
        }

        if(dialog.primaryButton == null)
        {
            return;
        }

        if(dialog.actionButton == null)
        {
            return;
        }

        // Count how many times a prompt has appeared
        AnalyticsLogger.logScreenEvent(activity, EventNames.FEEDBACK_SHOWN, ActionKeys.shownEventKey);

        dialog.primaryButton.setText(activity.getText(R.string.button_ok_sure));
        dialog.actionButton.setText(activity.getText(R.string.button_no_thanks));

        dialog.primaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before the host checks so that, if dismissDialog below triggers the dismiss
                // listener, that listener skips its own save.
                feedbackAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                AnalyticsLogger.logScreenEvent(activity, EventNames.FEEDBACK_YES, ActionKeys.clickEventKey);

                dialog.dismissDialog();
                // savePreferences also writes the enjoying answer recorded by the earlier prompt,
                // since the enjoying buttons do not save.
                feedbackAnswerYes = true;
                savePreferences();
                // Runs after the save, so the yes is stored even if the info dialog cannot be
                // shown.
                showInfoDialog();
            }
        });

        dialog.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                feedbackAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                AnalyticsLogger.logScreenEvent(activity, EventNames.FEEDBACK_NO, ActionKeys.clickEventKey);

                dialog.dismissDialog();
                feedbackAnswerYes = false;
                savePreferences();
            }
        });

        dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Runs on every dismissal, including those caused by the buttons, but saves only
                // when no button was pressed, for example when the dialog is cancelled.
                feedbackDismissed = true;

                if(!feedbackAnswered)
                {
                    savePreferences();
                }
            }
        });

        dialog.showIfRunning();
    }

    /**
     * Reached after a yes to the enjoying prompt; a yes here saves first and then opens the store
     * page.
     */
    private void showRatingPrompt()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(host == null)
        {
            return;
        }

        if (!host.isRunning())
        {
            return;
        }

        final ConfirmationDialog dialog = new ConfirmationDialog(activity, activity.getString(R.string.dialog_title_rating_app_store));
        if(dialog.dialog == null)
        {
            return;
        }

        if(dialog.primaryButton == null)
        {
            return;
        }

        if(dialog.actionButton == null)
        {
            return;
        }

        // Count how many times a prompt has appeared
        AnalyticsLogger.logScreenEvent(activity, EventNames.RATING_SHOWN, ActionKeys.shownEventKey);

        dialog.primaryButton.setText(activity.getText(R.string.button_ok_sure));
        dialog.actionButton.setText(activity.getText(R.string.button_no_thanks));

        dialog.primaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ratingAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                // Logs two events: a tracked rate-app tap and the screen event shared with the
                // other prompts.
                UiHelper.trackEvent(activity, AnalyticsKeys.RATE_APP_TAPPED);
                AnalyticsLogger.logScreenEvent(activity, EventNames.RATING_YES, ActionKeys.clickEventKey);

                dialog.dismissDialog();
                ratingAnswerYes = true;
                savePreferences();
                // Saving before openAppStore keeps the yes stored even if the store cannot be
                // opened.
                openAppStore();
            }
        });

        dialog.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ratingAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                AnalyticsLogger.logScreenEvent(activity, EventNames.RATING_NO, ActionKeys.clickEventKey);

                dialog.dismissDialog();
                // A no still sets ratingAnswered, but shouldShowPrompt blocks only an answered
                // yes, so the chain can run again on a later launch.
                ratingAnswerYes = false;
                savePreferences();
            }
        });

        dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // As with the feedback prompt, a save happens here only when the dialog closes
                // without an answer.
                ratingDismissed = true;

                if(!ratingAnswered)
                {
                    savePreferences();
                }
            }
        });

        dialog.showIfRunning();
    }

    /**
     * All three conditions must hold: at least one of the four modes has been used, the install
     * count reaches launchCount times the remote value, and the stored answers are neither
     * "enjoying: no" nor "rating: yes". Example: launchCount 3 with a remote value of 5 needs an
     * installCount of 15 or more. A stored not-enjoying answer blocks the chain while that value
     * stands.
     */
    private boolean shouldShowPrompt()
    {
        if(prefs == null)
        {
            return false;
        }

        // Launch counts in the given modes
        long installCount = AppTracker.installCount;
        // Each mode count is the larger of the stored preference and the counter on AppTracker's
        // mode object. Example: stored 2 and live 3 gives 3.
        long scriptCount = Math.max(prefs.getLong(AppTracker.scriptMode.countKey, 0), AppTracker.scriptMode.launchCount);
        long graphCount = Math.max(prefs.getLong(AppTracker.graphMode.countKey, 0), AppTracker.graphMode.launchCount);
        long helpCount = Math.max(prefs.getLong(AppTracker.helpMode.countKey, 0), AppTracker.helpMode.launchCount);
        long settingsCount = Math.max(prefs.getLong(AppTracker.settingsMode.countKey, 0), AppTracker.settingsMode.launchCount);

        // The four counts are also reported as string user properties whenever analytics has been
        // set up.
        if(AppTracker.analytics != null)
        {
            AppTracker.analytics.setUserProperty(AppTracker.scriptMode.countKey, Long.toString(scriptCount));
            AppTracker.analytics.setUserProperty(AppTracker.graphMode.countKey, Long.toString(graphCount));
            AppTracker.analytics.setUserProperty(AppTracker.helpMode.countKey, Long.toString(helpCount));
            AppTracker.analytics.setUserProperty(AppTracker.settingsMode.countKey, Long.toString(settingsCount));
        }

        if(helpCount > 0 || scriptCount > 0 || graphCount > 0 || settingsCount > 0)
        {
            // Evaluate condition
            if(installCount >= launchCount * AppTracker.getRemoteLong(ConfigKeys.KEY_17))
            {
                // These locals shadow the instance fields, so eligibility depends only on stored
                // answers and not on this instance's flags.
                boolean enjoyingAnswerYes = prefs.getBoolean(ENJOYING_ANSWER_KEY, false);
                boolean ratingAnswerYes = prefs.getBoolean(RATING_ANSWER_KEY, false);
                boolean enjoyingAnswered = prefs.getBoolean(ENJOYING_ANSWERED_KEY, false);
                boolean ratingAnswered = prefs.getBoolean(RATING_ANSWERED_KEY, false);

                if (!enjoyingAnswered || enjoyingAnswerYes)
                {
                    if(!ratingAnswered || !ratingAnswerYes)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks the host again because this runs from a click handler, after the dialog has been
     * dismissed.
     */
    private void openAppStore()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(host == null)
        {
            return;
        }

        if (!host.isRunning())
        {
            return;
        }

        UiHelper.openStore(activity);
    }

    /**
     * Opens FeedbackDialog after a yes to the feedback prompt. It gives up without a message if
     * the host has stopped or the dialog could not be built.
     */
    private void showInfoDialog()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(host == null)
        {
            return;
        }

        if(!host.isRunning())
        {
            return;
        }

        BaseDialog dialog = new FeedbackDialog(activity);
        if(dialog.dialog == null)
        {
            return;
        }

        dialog.showIfRunning();
    }

    /**
     * Writes the launch count and all nine flags in one edit. apply updates the in-memory
     * preferences at once and writes to disk asynchronously. Nothing is saved if the host is not
     * running or preferences were never loaded.
     */
    private void savePreferences()
    {
        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(!host.isRunning())
        {
            return;
        }

        if(prefs == null)
        {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if(editor == null)
        {
            return;
        }

        editor.putInt(LAUNCH_COUNT_KEY, launchCount);
        editor.putBoolean(ENJOYING_DISMISSED_KEY, enjoyingDismissed);
        editor.putBoolean(RATING_DISMISSED_KEY, ratingDismissed);
        editor.putBoolean(FEEDBACK_DISMISSED_KEY, feedbackDismissed);
        editor.putBoolean(ENJOYING_ANSWER_KEY, enjoyingAnswerYes);
        editor.putBoolean(RATING_ANSWER_KEY, ratingAnswerYes);
        editor.putBoolean(FEEDBACK_ANSWER_KEY, feedbackAnswerYes);
        editor.putBoolean(ENJOYING_ANSWERED_KEY, enjoyingAnswered);
        editor.putBoolean(RATING_ANSWERED_KEY, ratingAnswered);
        editor.putBoolean(FEEDBACK_ANSWERED_KEY, feedbackAnswered);
        editor.apply();
    }

    /**
     * Entry point of the chain. It returns at once unless the constructor judged this launch
     * eligible.
     */
    void showEnjoyingPrompt()
    {
        if(!promptEligible)
        {
            return;
        }

        BaseActivity activity = getActivity();
        ExecutionStatusProvider host = getHost();

        if(activity == null)
        {
            return;
        }

        if(host == null)
        {
            return;
        }

        if (!host.isRunning())
        {
            return;
        }

        final ConfirmationDialog dialog = new ConfirmationDialog(activity, activity.getString(R.string.dialog_title_enjoying_scalar));
        if(dialog.dialog == null)
        {
            return;
        }

        if(dialog.primaryButton == null)
        {
            return;
        }

        if(dialog.actionButton == null)
        {
            return;
        }

        // Count how many times a prompt has appeared
        AnalyticsLogger.logScreenEvent(activity, EventNames.ENJOYING_SHOWN, ActionKeys.shownEventKey);

        dialog.primaryButton.setText(activity.getText(R.string.button_yes));
        dialog.actionButton.setText(activity.getText(R.string.button_not_really));

        dialog.primaryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Neither enjoying button saves: the answer is written by whichever follow-up
                // prompt saves next.
                enjoyingAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                AnalyticsLogger.logScreenEvent(activity, EventNames.ENJOYING_YES, ActionKeys.clickEventKey);
                UiHelper.trackEvent(activity, AnalyticsKeys.ENJOYING_YES_TAPPED);

                dialog.dismissDialog();

                enjoyingAnswerYes = true;
                // The rating prompt is created only after this dialog's dismissal has been
                // requested, so the two are not shown together.
                showRatingPrompt();
            }
        });

        dialog.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enjoyingAnswered = true;

                BaseActivity activity = getActivity();
                ExecutionStatusProvider host = getHost();

                if(activity == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(host == null)
                {
                    dialog.dismissDialog();
                    return;
                }

                if(!host.isRunning())
                {
                    dialog.dismissDialog();
                    return;
                }

                AnalyticsLogger.logScreenEvent(activity, EventNames.ENJOYING_NO, ActionKeys.clickEventKey);

                dialog.dismissDialog();

                enjoyingAnswerYes = false;
                // A not-really answer skips the rating prompt and asks for feedback instead.
                showFeedbackPrompt();
            }
        });

        dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Saves only when the dialog closes without an answer; after a button press, the
                // follow-up prompt does the saving.
                enjoyingDismissed = true;

                if(!enjoyingAnswered)
                {
                    savePreferences();
                }
            }
        });

        dialog.showIfRunning();
    }

    /**
     * Both accessors cast the same weak referent, so the host must be a BaseActivity that
     * implements ExecutionStatusProvider. Both return null once the host has been collected.
     */
    public BaseActivity getActivity()
    {
        return (BaseActivity) hostRef.get();
    }

    public ExecutionStatusProvider getHost()
    {
        return (ExecutionStatusProvider) hostRef.get();
    }
}
