/*
 * Hosts the settings screen. onCreate loads the PreferenceKeys fragment and forces its transaction
 * to run, so the static preference fields are set. It then wires numeric validators, click
 * handlers that log analytics events, linked switch pairs, the starting-script file picker, the
 * reset-to-defaults dialog and the language choice. A shared-preference listener reapplies
 * settings through ActivityStateHelper after each change. The reset and the picked-file paths
 * unregister it, write their values, call applySettings once themselves and register it again. The
 * static running flag is set in onCreate and cleared in onDestroy or markStopped, and isRunning
 * reports it.
 */
package org.calmetix.scalar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.os.ConfigurationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import host.ExecutionStatusProvider;
import memory.Evaluator;
import memory.Expression;
import util.AppLogger;

import org.calmetix.scalar.lite.R;

import java.util.List;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements ExecutionStatusProvider {

    static String TAG = AppLogger.tagFor(SettingsActivity.class.getSimpleName());

    // --- State flags ---

    private static volatile boolean running = false; // Whether the activity is currently active

    // --- Helper patterns used by file picker dialog matching ---

    static String dialogTagPartOne = UiHelper.decode("jWUwUWUd6U");

    /**
     * Together with dialogTagPartOne, this must appear in a fragment's lower-cased, trimmed tag
     * for onActivityResult to treat that fragment as the dialog whose text field gets the picked
     * path.
     */
    static String dialogTagPartTwo = UiHelper.decode("NpDTIH");

    // --- Preferences and self reference ---

    private static SharedPreferences preferences;

    /**
     * Lets the anonymous listeners below reach the activity, where plain this would be the
     * listener itself.
     */
    final SettingsActivity self = this;

    /**
     * Takes itself off the preferences while applySettings(self, false) runs, so any preference
     * writes made during the apply do not call back into it, then puts itself back.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            sharedPreferences.unregisterOnSharedPreferenceChangeListener(SettingsActivity.this.prefListener);

            ActivityStateHelper.applySettings(self, false);

            sharedPreferences.registerOnSharedPreferenceChangeListener(SettingsActivity.this.prefListener);

        }

    };

    /**
     * Both flags are set by either button of the language dialog. The dismiss listener reads them
     * so that closing the dialog without a button still saves the language and shows the restart
     * hint.
     */
    boolean languageChanged = false;

    boolean languageDialogDismissed = false;

    /**
     * Clears the shared running flag without finishing the activity, so isRunning returns false
     * from this point.
     */
    public void markStopped() {

        SettingsActivity.running = false;

    }

    /**
     * If the dialog or either of its buttons failed to build, nothing is shown and the language is
     * not saved. Otherwise Yes saves the code, clears this and the other screens' running state
     * and exits the process after 300 ms. No saves the code and shows a message that the change
     * applies after a restart.
     */
    private void showLanguageRestartDialog(final String languageCode) {

        final ConfirmationDialog dialog = new ConfirmationDialog(this, getString(R.string.dialog_title_restart_language));

        if (dialog.dialog == null) return;

        if (dialog.primaryButton == null) return;

        if (dialog.actionButton == null) return;

        AnalyticsLogger.logScreenEvent(self, EventNames.LANGUAGE_RESTART_DIALOG, ActionKeys.SHOW);

        dialog.primaryButton.setText(R.string.button_text_yes);

        dialog.actionButton.setText(R.string.button_text_no);

        // Reset for each dialog because the fields outlive one dialog: a true left from an earlier
        // Yes or No would make this dialog's dismiss listener skip its save and hint.
        languageChanged = false;

        languageDialogDismissed = false;

        dialog.primaryButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AnalyticsLogger.logScreenEvent(self, EventNames.LANGUAGE_RESTART_YES, ActionKeys.clickEventKey);

                dialog.dismissDialog();

                saveAppLanguage(languageCode);

                languageChanged = true;

                languageDialogDismissed = true;

                // Cleared before the delayed exit, so isRunning checks made during the 300 ms wait
                // return false.
                self.markStopped();

                CalculatorActivity.stopCurrentInstance();

                ScriptActivity.stopCurrentInstance();

                GraphActivity.stopCurrentInstance();

                HealthCheckActivity.resetRunningFlag();

                // Posting exit(0) 300 ms later lets the main thread finish handling this click and
                // the dismissal before the whole process ends.
                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {

                        Runtime.getRuntime().exit(0);

                    }

                }, 300);

            }

        });

        dialog.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AnalyticsLogger.logScreenEvent(self, EventNames.LANGUAGE_RESTART_NO, ActionKeys.clickEventKey);

                saveAppLanguage(languageCode);

                languageChanged = true;

                languageDialogDismissed = true;

                UiHelper.showMessage(self, self.getString(R.string.info_app_language_change_after_restart));

                dialog.dismissDialog();

            }

        });

        // When the dialog closes without either button having run, both flags are still false, so
        // the language is saved and the restart hint shown here. After a button has run they are
        // true and neither step repeats.
        dialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override

            public void onDismiss(DialogInterface dialogInterface) {

                if (!languageChanged) {

                    saveAppLanguage(languageCode);

                }

                if (!languageDialogDismissed) {

                    UiHelper.showMessage(self, self.getString (R.string.info_app_language_change_after_restart));

                }

            }

        });

        dialog.showIfRunning();

    }

    /**
     * Attaches numeric-only validation to text preferences where needed.
     *
     * @param target editable preference
     * @param minimumValue minimum accepted value
     */
    private void bindNumericValidator (final EditTextPreference target, final int minimumValue) {

        // Rejecting a value here keeps the preference's stored text unchanged.
        target.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String text = (String) newValue;

                // The typed text is evaluated as an Expression, and a NaN or infinite result is
                // rejected along with any value below minimumValue. Example: with minimumValue -1,
                // "-1" passes and "-2" fails.
                final double numericValue = new Expression(text).toDouble();

                final boolean accepted = !Double.isNaN(numericValue) && !Double.isInfinite(numericValue)

                        && (numericValue >= minimumValue);

                // The message is the preference title, the incorrect-value text and the minimum,
                // each separated by a space, so the user sees the bound that was missed.
                if (!accepted) {

                    final String message = target.getTitle()

                            + " "

                            + self.getString(R.string.info_option_incorrect_value)

                            + " "

                            + Integer.toString(minimumValue);

                    UiHelper.showMessage(self, message);

                }

                return accepted;

            }

        });

    }

    /**
     * Adds a simple click handler that centralizes the analytics call used by
     * settings screens.
     *
     * @param preference clicked preference
     */
    private void bindHelpOnClick (final Preference preference) {

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Looked up once, when the listener is created. A preference not known to
            // eventNameFor logs an empty event name.
            final String eventName = eventNameFor (preference);

            @Override

            public boolean onPreferenceClick(Preference preference) {

                AppTracker.finishIfLocked(self);

                AnalyticsLogger.logScreenEvent(self, eventName, ActionKeys.clickEventKey);

                // Returning false lets the preference's normal click handling go on after the
                // event is logged, such as opening an edit dialog.
                return false;

            }

        });

    }

    /**
     * Clicking the first switch sets the second one to the opposite state.
     */
    private void linkSwitches (final SwitchPreferenceCompat first, final SwitchPreferenceCompat second) {

        first.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override

            public boolean onPreferenceClick(Preference preference) {

                // The second switch gets the negation of the first one's checked state as read
                // inside this listener. setChecked does not run a click listener, so linking a
                // pair in both directions does not loop.
                boolean enabled = !first.isChecked();

                second.setChecked(enabled);

                return true;

            }

        });

    }

    /**
     * Resets all known preferences to the app defaults.
     * The change listener is paused while the values are overwritten.
     */
    private void resetPreferencesToDefaults() {

        // Paused so the writes below do not each trigger applySettings. It runs once after them,
        // with true where the listener passes false.
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

        PreferenceKeys.autoSavePreference.setChecked(true);
        PreferenceKeys.showResultsPreference.setChecked(true);
        PreferenceKeys.resultPrefixPreference.setText("e");
        PreferenceKeys.startingScriptPreference.setText("");
        PreferenceKeys.startingScriptExePreference.setChecked(false);
        PreferenceKeys.keepHistoryPreference.setChecked(true);
        PreferenceKeys.soundPreference.setChecked(false);
        PreferenceKeys.vibratePreference.setChecked(false);
        PreferenceKeys.decimalPlacesPreference.setText("-1");
        PreferenceKeys.angleModePreference.setChecked(false);
        PreferenceKeys.degreesPreference.setChecked(true);
        PreferenceKeys.radiansPreference.setChecked(false);
        PreferenceKeys.gradsPreference.setChecked(true);
        PreferenceKeys.fullScreenPreference.setChecked(false);
        PreferenceKeys.fontSizePreference.setText("0.00000000000001");
        PreferenceKeys.fontNamePreference.setText("0");
        PreferenceKeys.separatorPreference.setText("200");
        PreferenceKeys.precisionPreference.setText("10000");
        PreferenceKeys.highContrastPreference.setChecked(true);
        PreferenceKeys.keyboardPreference.setChecked(true);
        PreferenceKeys.lastResultPreference.setChecked(false);
        PreferenceKeys.historyPreference.setChecked(true);
        PreferenceKeys.confirmExitPreference.setChecked(false);
        PreferenceKeys.hapticPreference.setChecked(true);
        PreferenceKeys.debugPreference.setChecked(true);

        ActivityStateHelper.applySettings(self, true);

        preferences.registerOnSharedPreferenceChangeListener(prefListener);

    }

    /**
     * Returns the analytics event name for a preference.
     *
     */
    String eventNameFor (Preference preference) {

        // Compares by reference against the static PreferenceKeys fields, so it needs them set,
        // which onCreate's fragment transaction does first. A preference not matched by any branch
        // gets an empty string.
        if (preference == PreferenceKeys.aboutPreference){
            return EventNames.OPTIONS_DEFAULT;}

        if (preference == PreferenceKeys.showResultsPreference) {
            return EventNames.SHOW_RESULTS;}

        if (preference == PreferenceKeys.angleModePreference) {
            return EventNames.ANGLE_MODE;}

        if (preference == PreferenceKeys.soundPreference) {
            return EventNames.SOUND;}

        if (preference == PreferenceKeys.fontSizePreference) {
            return EventNames.FONT_SIZE;}

        if (preference == PreferenceKeys.gradsPreference) {
            return EventNames.GRADS;}

        if (preference == PreferenceKeys.fullScreenPreference) {
            return EventNames.FULL_SCREEN;}

        if (preference == PreferenceKeys.fontNamePreference) {
            return EventNames.FONT_NAME;}

        if (preference == PreferenceKeys.separatorPreference) {
            return EventNames.SEPARATOR;}

        if (preference == PreferenceKeys.highContrastPreference) {
            return EventNames.HIGH_CONTRAST;}

        if (preference == PreferenceKeys.keepHistoryPreference) {
            return EventNames.KEEP_HISTORY;}

        if (preference == PreferenceKeys.resultPrefixPreference) {
            return EventNames.RESULT_PREFIX;}

        if (preference == PreferenceKeys.decimalPlacesPreference) {
            return EventNames.DECIMAL_PLACES;}

        if (preference == PreferenceKeys.vibratePreference) {
            return EventNames.VIBRATE;}

        if (preference == PreferenceKeys.startingScriptPreference) {
            return EventNames.STARTING_SCRIPT;}

        if (preference == PreferenceKeys.startingScriptExePreference) {
            return EventNames.STARTING_SCRIPT_EXE;}

        if (preference == PreferenceKeys.precisionPreference) {
            return EventNames.PRECISION;}

        if (preference == PreferenceKeys.radiansPreference) {
            return EventNames.RADIANS;}

        if (preference == PreferenceKeys.historyPreference) {
            return EventNames.HISTORY;}

        if (preference == PreferenceKeys.keyboardPreference) {
            return EventNames.KEYBOARD;}

        if (preference == PreferenceKeys.lastResultPreference) {
            return EventNames.LAST_RESULT;}

        if (preference == PreferenceKeys.confirmExitPreference) {
            return EventNames.CONFIRM_EXIT;}

        // The last five names come from PreferenceKeys rather than EventNames.
        if (preference == PreferenceKeys.degreesPreference){
            return PreferenceKeys.DEGREES_EVENT;}

        if (preference == PreferenceKeys.autoSavePreference) {
            return PreferenceKeys.AUTO_SAVE_EVENT;}

        if (preference == PreferenceKeys.themePreference) {
            return PreferenceKeys.THEME_EVENT;}

        if (preference == PreferenceKeys.hapticPreference) {
            return PreferenceKeys.HAPTIC_EVENT;}

        if (preference == PreferenceKeys.debugPreference) {
            return PreferenceKeys.DEBUG_EVENT;}

        return  "";

    }

    void cancelTask() {

        // The task is a static field of ActivityStateHelper. cancel(true) allows a running task to
        // be interrupted, and nothing happens when no task is set.
        AsyncTask runningTask = ActivityStateHelper.runningTask;

        if (runningTask != null) {

            runningTask.cancel(true);

        }

    }

    @Override

    public boolean isRunning() {

        // The flag is static, so every SettingsActivity instance reports the same value.
        return SettingsActivity.running;

    }

    /**
     * A picked file is detected when BaseDrawerActivity.filePaths has grown since the click
     * recorded fileCountBeforePick. The newest path is the last element.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        List<String> pickedPaths = BaseDrawerActivity.filePaths;

        // fileCountBeforePick was recorded by the starting-script click handler in onCreate.
        fileCountAfterPick = pickedPaths.size();

        // Example: 4 paths at click time and 5 now means the path at index 4 is the new pick. If
        // the count has not grown, the file-not-selected message is shown instead.
        if (fileCountAfterPick > fileCountBeforePick) {

            String selectedFileName = pickedPaths.get(fileCountAfterPick - 1);

            String shortenedPath = AppSettings.resolvePath(self, selectedFileName);

            // Paused while the preference text and any open edit dialog are updated, then
            // applySettings runs once with false before the listener is put back.
            preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

            PreferenceKeys.startingScriptPreference.setText(shortenedPath);

            List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();

            boolean found = false;

            androidx.fragment.app.Fragment foundFragment = null;

            // Every fragment is scanned without stopping early, so if several tags match, the last
            // one is used.
            for (androidx.fragment.app.Fragment fragment : fragments) {

                if (fragment == null) continue;

                String tag = fragment.getTag();

                if (tag == null) continue;

                // Lower-casing and trimming make the match ignore letter case and surrounding
                // spaces in the tag.
                String normalizedTag = tag.toLowerCase().trim();

                if (normalizedTag.contains(dialogTagPartOne) && normalizedTag.contains(dialogTagPartTwo)) {

                    found = true;

                    foundFragment = fragment;

                }

            }

            if (found) {

                // The cast needs the matched fragment to be a DialogFragment.
                final DialogFragment dialogFragment = (DialogFragment) foundFragment;

                Dialog dialog = dialogFragment.getDialog();

                if (dialog != null) {

                    // android.R.id.edit is looked up in the dialog's views; writing the path there
                    // keeps the dialog, if still showing, in step with the value just set on the
                    // preference.
                    final EditText editText = (EditText) dialog.findViewById(android.R.id.edit);

                    if (editText != null) {

                        editText.setText(shortenedPath);

                    }

                }

            }

            ActivityStateHelper.applySettings(self, false);

            preferences.registerOnSharedPreferenceChangeListener(prefListener);

        } else {

            UiHelper.showMessage(self, getString(R.string.info_file_not_selected));

        }

    }

    @Override

    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        setMode(5);

        // Set before super.onCreate, so isRunning already returns true while the base class's
        // onCreate runs.
        SettingsActivity.running = true;

        final PreferenceKeys prefFragment = new PreferenceKeys();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Load the preferences fragment into the settings container
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_content, prefFragment)
                .commit();

        // The static PreferenceKeys fields used below must be assigned by the time this
        // returns.
        getSupportFragmentManager().executePendingTransactions();

        // Kept in a static field that the listener pause and resume calls and onDestroy use. Each
        // new instance replaces it.
        preferences = PreferenceManager.getDefaultSharedPreferences(self);

        // Each pair is linked in both directions, so a click on either switch sets the other to
        // the opposite of the clicked one's state.
        linkSwitches(PreferenceKeys.keepHistoryPreference, PreferenceKeys.soundPreference);

        linkSwitches(PreferenceKeys.soundPreference, PreferenceKeys.keepHistoryPreference);

        linkSwitches(PreferenceKeys.fullScreenPreference, PreferenceKeys.gradsPreference);

        linkSwitches(PreferenceKeys.gradsPreference, PreferenceKeys.fullScreenPreference);

        // Decimal places may be as low as -1, the value the reset writes. The other four must be
        // at least 0.
        bindNumericValidator(PreferenceKeys.decimalPlacesPreference, -1);

        bindNumericValidator(PreferenceKeys.fontSizePreference, 0);

        bindNumericValidator(PreferenceKeys.fontNamePreference, 0);

        bindNumericValidator(PreferenceKeys.precisionPreference, 0);

        bindNumericValidator(PreferenceKeys.separatorPreference, 0);

        // These preferences only log their event name on click. keepHistory, sound, fullScreen and
        // grads are left out because a preference holds one click listener and theirs comes from
        // linkSwitches. The starting-script, about and theme preferences get their own listeners
        // below.
        bindHelpOnClick(PreferenceKeys.autoSavePreference);

        bindHelpOnClick(PreferenceKeys.resultPrefixPreference);

        bindHelpOnClick(PreferenceKeys.startingScriptExePreference);

        bindHelpOnClick(PreferenceKeys.vibratePreference);

        bindHelpOnClick(PreferenceKeys.decimalPlacesPreference);

        bindHelpOnClick(PreferenceKeys.angleModePreference);

        bindHelpOnClick(PreferenceKeys.degreesPreference);

        bindHelpOnClick(PreferenceKeys.radiansPreference);

        bindHelpOnClick(PreferenceKeys.fontSizePreference);

        bindHelpOnClick(PreferenceKeys.fontNamePreference);

        bindHelpOnClick(PreferenceKeys.separatorPreference);

        bindHelpOnClick(PreferenceKeys.precisionPreference);

        bindHelpOnClick(PreferenceKeys.highContrastPreference);

        bindHelpOnClick(PreferenceKeys.keyboardPreference);

        bindHelpOnClick(PreferenceKeys.historyPreference);

        bindHelpOnClick(PreferenceKeys.lastResultPreference);

        bindHelpOnClick(PreferenceKeys.confirmExitPreference);

        bindHelpOnClick(PreferenceKeys.showResultsPreference);

        bindHelpOnClick(PreferenceKeys.hapticPreference);

        bindHelpOnClick(PreferenceKeys.debugPreference);

        helpIcon = (ImageView) findViewById(R.id.scalarLogoSettingsImageView);

        animateIconRepeatedly(helpIcon);

        floatingImage = (ImageView) findViewById(R.id.menuOpenButton);

        AnimationHelper.makeDraggable(self, floatingImage);

        // Records the path count before the picker opens, so onActivityResult can tell whether a
        // file was added. Returning true marks the click as handled.
        PreferenceKeys.startingScriptPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            final String eventName = eventNameFor(PreferenceKeys.startingScriptPreference);

            @Override

            public boolean onPreferenceClick(Preference preference) {

                AppTracker.finishIfLocked(self);

                fileCountBeforePick = BaseDrawerActivity.filePaths.size();

                // Paused around the picker call and the event logging, then registered again.
                preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

                String startFolder = UiHelper.getStartDirectory(self);

                StoragePermissionHelper.pickFileWithPermission(self, startFolder);

                AnalyticsLogger.logScreenEvent(self, eventName, ActionKeys.clickEventKey);

                preferences.registerOnSharedPreferenceChangeListener(prefListener);

                return true;

            }
        });

        // The pattern describes an identifier: a letter or underscore, then any letters, digits or
        // underscores, such as "e" or "res_1". Returning false keeps the old prefix.
        PreferenceKeys.resultPrefixPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String regexMatch = "([a-zA-Z_])+([a-zA-Z0-9_])*";

                final String prefixValue = (String) newValue;

                boolean prefixValid = Evaluator.matches(prefixValue, regexMatch);

                if (!prefixValid) {

                    UiHelper.showMessage(self, self.getString (R.string.info_incorrect_option_prefix));

                }

                return prefixValid;

            }

        });

        // A typed path is accepted only when resolvePath gives a non-empty string for it.
        // Otherwise a message is shown and the old value kept.
        PreferenceKeys.startingScriptPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String fileNamePath = (String) newValue;

                boolean isValidFileName = AppSettings.resolvePath(self, fileNamePath).length() > 0;

                if (!isValidFileName) {

                    UiHelper.showMessage(self, self.getString (R.string.info_file_name_incorrect));

                }

                return isValidFileName;

            }

        });

        // Only the dialog's primary button gets a handler here. In order, it clears app data, logs
        // the confirmation, resets every listed preference and closes the dialog.
        PreferenceKeys.aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                final ConfirmationDialog dialog = new ConfirmationDialog(self, self.getString (R.string.dialog_title_get_confirmation_options_default));

                dialog.primaryButton.setOnClickListener (new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        UiHelper.clearAppData();

                        AnalyticsLogger.logScreenEvent(self, EventNames.OPTIONS_DEFAULT, ActionKeys.CONFIRM);

                        resetPreferencesToDefaults();

                        dialog.dismissDialog();

                    }

                });

                dialog.showIfRunning();

                // Logged after showIfRunning, whether or not the dialog was shown.
                AnalyticsLogger.logScreenEvent(self, EventNames.OPTIONS_DEFAULT, ActionKeys.clickEventKey);

                AppTracker.finishIfLocked(self);

                return true;

            }

        });

        // The value is a language code. "default" is replaced by the language of the system's
        // first locale; for example, a list starting with French gives "fr".
        PreferenceKeys.themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            final String eventName = eventNameFor(PreferenceKeys.themePreference);

            @Override

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // A null value is rejected and the stored choice stays as it was.
                if (newValue == null) {

                    return false;

                }

                String languageCode = (String) newValue;

                AnalyticsLogger.logStringEvent(self, eventName, ActionKeys.CHANGE, languageCode);

                AppTracker.finishIfLocked(self);

                if (!languageCode.equals("default")) {

                    showLanguageRestartDialog(languageCode);

                } else {

                    final Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                    if (locale != null) {

                        showLanguageRestartDialog(locale.getLanguage());

                    }

                }

                // True is returned on every non-null path, so the value is stored even when the
                // system has no locale and no dialog opens.
                return true;

            }

        });

        // Registered only after all the wiring above; onDestroy removes it.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);

    }

    @Override

    public void onDestroy() {

        // Cleared first, so isRunning is already false while the task is cancelled and its
        // progress closed.
        SettingsActivity.running = false;

        this.cancelTask();

        ScalarTask runningTask = ActivityStateHelper.runningTask;

        if (runningTask != null) {

            runningTask.dismissProgress();

        }

        // Unregistered so later preference changes no longer reach this destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

        super.onDestroy();

    }

}
