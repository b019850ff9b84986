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

/**
 * Settings screen. A static flag tells other screens through ExecutionStatusProvider whether it is
 * alive. Preference changes are applied through prefListener, which is paused around bulk writes.
 */
public class SettingsActivity extends BaseActivity implements ExecutionStatusProvider {

    static String TAG = AppLogger.tagFor(SettingsActivity.class.getSimpleName());

    // --- State flags ---

    private static volatile boolean running = false; // Whether the activity is currently active

    // --- Helper patterns used by file picker dialog matching ---

    static String dialogTagPartOne = UiHelper.decodeString("jWUwUWUd6U");

    static String dialogTagPartTwo = UiHelper.decodeString("NpDTIH");

    // --- Preferences and self reference ---

    private static SharedPreferences preferences;

    /**
     * Lets the anonymous listeners below reach the activity, since inside them "this" is the
     * listener.
     */
    final SettingsActivity self = this;

    /**
     * Reapplies all settings after any preference change.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override

        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // The listener removes itself first, so preference writes made during applySettings do
            // not call it again and recurse. It is registered again afterwards.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(SettingsActivity.this.prefListener);

            ScalarSettings.applySettings(self, false);

            sharedPreferences.registerOnSharedPreferenceChangeListener(SettingsActivity.this.prefListener);

        }

    };

    /**
     * Both flags are set by either dialog button. The dismiss listener reads them so it neither
     * saves the language a second time nor repeats the restart message.
     */
    boolean languageChanged = false;

    boolean languageDialogDismissed = false;

    /**
     * Only clears the static flag; isRunning then reports false before the process exits.
     */
    public void markStopped() {

        SettingsActivity.running = false;

    }

    /**
     * Asks whether to restart after a language change. The code is saved on every path: by either
     * button, or by the dismiss listener when the dialog is closed another way (back, outside
     * tap).
     */
    private void showLanguageRestartDialog(final String languageCode) {

        final ConfirmationDialog dialog = new ConfirmationDialog(this, getString(R.string.dialog_title_restart_language));

        // If the dialog or a button could not be built, nothing is shown and the language is not
        // saved.
        if (dialog.dialog == null) return;

        if (dialog.positiveButton == null) return;

        if (dialog.negativeButton == null) return;

        AnalyticsLogger.logEvent(self, EventNames.LANGUAGE_RESTART_DIALOG, ActionKeys.SHOW);

        dialog.positiveButton.setText(R.string.button_text_yes);

        dialog.negativeButton.setText(R.string.button_text_no);

        // Reset on each show, because the fields belong to the activity and a previous dialog may
        // have set them.
        languageChanged = false;

        languageDialogDismissed = false;

        dialog.positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AnalyticsLogger.logEvent(self, EventNames.LANGUAGE_RESTART_YES, ActionKeys.CLICK);

                dialog.dismiss();

                saveAppLanguage(languageCode);

                languageChanged = true;

                languageDialogDismissed = true;

                // Other screens are notified before the process ends.
                self.markStopped();

                CalculatorActivity.stopCurrentInstance();

                ScriptActivity.onRunFinished();

                GraphActivity.refreshIfActive();

                HealthCheckActivity.resetRunningFlag();

                // The exit is delayed by 300 ms after the dismissal and save. The new language
                // takes effect on the next launch.
                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {

                        // Ends the whole process with status 0, not only this activity.
                        Runtime.getRuntime().exit(0);

                    }

                }, 300);

            }

        });

        dialog.negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AnalyticsLogger.logEvent(self, EventNames.LANGUAGE_RESTART_NO, ActionKeys.CLICK);

                saveAppLanguage(languageCode);

                languageChanged = true;

                languageDialogDismissed = true;

                // The app keeps running; the message says the language applies after a restart.
                UiHelper.showMessage(self, self.getString(R.string.info_app_language_change_after_restart));

                dialog.dismiss();

            }

        });

        // Covers dismissals that do not go through the buttons. After a button click both flags
        // are already true and nothing more happens.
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

        dialog.show();

    }

    /**
     * Attaches numeric-only validation to text preferences where needed.
     *
     * @param target editable preference
     * @param minimumValue minimum accepted value
     */
    private void bindNumericValidator (final EditTextPreference target, final int minimumValue) {

        // Returning false rejects the edit, so the stored value stays unchanged.
        target.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // An EditTextPreference delivers its new value as a String.
                final String text = (String) newValue;

                final double numericValue = new Expression(text).toDouble();

                // Only finite results at or above the minimum pass. With a minimum of -1, "-1" is
                // accepted and "-2" is rejected. NaN and infinity are always rejected.
                final boolean accepted = !Double.isNaN(numericValue) && !Double.isInfinite(numericValue)

                        && (numericValue >= minimumValue);

                if (!accepted) {

                    // The message ends with the minimum, so a user sees the lowest allowed value,
                    // e.g. "... 0".
                    final String message = target.F()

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
            // preferenceKey logs an empty event name.
            final String eventName = preferenceKey (preference);

            @Override

            public boolean onPreferenceClick(Preference preference) {

                AppTracker.finishIfLocked(self);

                AnalyticsLogger.logEvent(self, eventName, ActionKeys.CLICK);

                // Returning false leaves normal click handling, such as opening the edit dialog,
                // to the preference.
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

                // onCreate links each pair in both directions, so toggling either switch sets the
                // other to the opposite state.
                boolean enabled = !first.I0();

                second.J0(enabled);

                return true;

            }

        });

    }

    /**
     * Resets all known preferences to the app defaults.
     * The change listener is paused while the values are overwritten.
     */
    private void resetPreferencesToDefaults() {

        // Pausing the listener stops each of the writes below from running applySettings. A single
        // applySettings call runs after all defaults are written.
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

        // Assumes the fragment's static preference fields are assigned. That holds once onCreate
        // has run.
        PreferencesFragment.autoSavePreference.J0(true);
        PreferencesFragment.showResultsPreference.J0(true);
        PreferencesFragment.resultPrefixPreference.Q0("e");
        PreferencesFragment.startingScriptPreference.Q0("");
        PreferencesFragment.startingScriptExePreference.J0(false);
        PreferencesFragment.keepHistoryPreference.J0(true);
        PreferencesFragment.soundPreference.J0(false);
        PreferencesFragment.vibratePreference.J0(false);
        PreferencesFragment.decimalPlacesPreference.Q0("-1");
        PreferencesFragment.angleModePreference.J0(false);
        PreferencesFragment.degreesPreference.J0(true);
        PreferencesFragment.radiansPreference.J0(false);
        PreferencesFragment.gradsPreference.J0(true);
        PreferencesFragment.fullScreenPreference.J0(false);
        PreferencesFragment.fontSizePreference.Q0("0.00000000000001");
        PreferencesFragment.fontNamePreference.Q0("0");
        PreferencesFragment.separatorPreference.Q0("200");
        PreferencesFragment.precisionPreference.Q0("10000");
        PreferencesFragment.highContrastPreference.J0(true);
        PreferencesFragment.keyboardPreference.J0(true);
        PreferencesFragment.lastResultPreference.J0(false);
        PreferencesFragment.historyPreference.J0(true);
        PreferencesFragment.confirmExitPreference.J0(false);
        PreferencesFragment.hapticPreference.J0(true);
        PreferencesFragment.debugPreference.J0(true);

        // Called with true here; the listener and onActivityResult pass false.
        ScalarSettings.applySettings(self, true);

        preferences.registerOnSharedPreferenceChangeListener(prefListener);

    }

    /**
     * Returns the analytics event name for a preference.
     *
     */
    String preferenceKey (Preference preference) {

        // Matches by identity against the fragment's static fields.
        if (preference == PreferencesFragment.aboutPreference){
            return EventNames.OPTIONS_DEFAULT;}

        if (preference == PreferencesFragment.showResultsPreference) {
            return EventNames.SHOW_RESULTS;}

        if (preference == PreferencesFragment.angleModePreference) {
            return EventNames.ANGLE_MODE;}

        if (preference == PreferencesFragment.soundPreference) {
            return EventNames.SOUND;}

        if (preference == PreferencesFragment.fontSizePreference) {
            return EventNames.FONT_SIZE;}

        if (preference == PreferencesFragment.gradsPreference) {
            return EventNames.GRADS;}

        if (preference == PreferencesFragment.fullScreenPreference) {
            return EventNames.FULL_SCREEN;}

        if (preference == PreferencesFragment.fontNamePreference) {
            return EventNames.FONT_NAME;}

        if (preference == PreferencesFragment.separatorPreference) {
            return EventNames.SEPARATOR;}

        if (preference == PreferencesFragment.highContrastPreference) {
            return EventNames.HIGH_CONTRAST;}

        if (preference == PreferencesFragment.keepHistoryPreference) {
            return EventNames.KEEP_HISTORY;}

        if (preference == PreferencesFragment.resultPrefixPreference) {
            return EventNames.RESULT_PREFIX;}

        if (preference == PreferencesFragment.decimalPlacesPreference) {
            return EventNames.DECIMAL_PLACES;}

        if (preference == PreferencesFragment.vibratePreference) {
            return EventNames.VIBRATE;}

        if (preference == PreferencesFragment.startingScriptPreference) {
            return EventNames.STARTING_SCRIPT;}

        if (preference == PreferencesFragment.startingScriptExePreference) {
            return EventNames.STARTING_SCRIPT_EXE;}

        if (preference == PreferencesFragment.precisionPreference) {
            return EventNames.PRECISION;}

        if (preference == PreferencesFragment.radiansPreference) {
            return EventNames.RADIANS;}

        if (preference == PreferencesFragment.historyPreference) {
            return EventNames.HISTORY;}

        if (preference == PreferencesFragment.keyboardPreference) {
            return EventNames.KEYBOARD;}

        if (preference == PreferencesFragment.lastResultPreference) {
            return EventNames.LAST_RESULT;}

        if (preference == PreferencesFragment.confirmExitPreference) {
            return EventNames.CONFIRM_EXIT;}

        if (preference == PreferencesFragment.degreesPreference){
            return PreferencesFragment.DEGREES_EVENT;}

        if (preference == PreferencesFragment.autoSavePreference) {
            return PreferencesFragment.AUTO_SAVE_EVENT;}

        if (preference == PreferencesFragment.themePreference) {
            return PreferencesFragment.THEME_EVENT;}

        if (preference == PreferencesFragment.hapticPreference) {
            return PreferencesFragment.HAPTIC_EVENT;}

        if (preference == PreferencesFragment.debugPreference) {
            return PreferencesFragment.DEBUG_EVENT;}

        // Any other preference, including null, maps to an empty event name.
        return  "";

    }

    /**
     * cancel(true) also allows the task's worker thread to be interrupted.
     */
    void cancelTask() {

        AsyncTask runningTask = ScalarSettings.runningTask;

        if (runningTask != null) {

            runningTask.cancel(true);

        }

    }

    @Override

    public boolean isRunning() {

        return SettingsActivity.running;

    }

    /**
     * A picked file is detected when BaseDrawerActivity.filePaths has grown since the click
     * recorded previousFileCount. The newest path is the last element.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        List<String> arrayList = BaseDrawerActivity.filePaths;

        selectedFileCount = arrayList.size();

        // No growth means no file was picked, and only a message is shown.
        if (selectedFileCount > previousFileCount) {

            String selectedFileName = arrayList.get(selectedFileCount - 1);

            String shortenedPath = AppSettings.resolvePath(self, selectedFileName);

            // Paused while the new path is written and the open dialog is updated; the settings
            // are applied once at the end.
            preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

            PreferencesFragment.startingScriptPreference.Q0(shortenedPath);

            // Looks for the open edit dialog by a tag containing both pattern strings, compared in
            // lower case and trimmed. If several match, the last one is used.
            List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().s0();

            boolean found = false;

            androidx.fragment.app.Fragment foundFragment = null;

            for (androidx.fragment.app.Fragment fragment : fragments) {

                if (fragment == null) continue;

                String tag = fragment.getTag();

                if (tag == null) continue;

                String normalizedTag = tag.toLowerCase().trim();

                if (normalizedTag.contains(dialogTagPartOne) && normalizedTag.contains(dialogTagPartTwo)) {

                    found = true;

                    foundFragment = fragment;

                }

            }

            if (found) {

                // Assumes that any fragment with a matching tag is a DialogFragment.
                final DialogFragment durFragment = (DialogFragment) foundFragment;

                Dialog dialog = durFragment.r();

                if (dialog != null) {

                    // The dialog's edit field is updated too. Otherwise it would still show the
                    // old text and could write that back on confirm.
                    final EditText editText = (EditText) dialog.findViewById(android.R.id.edit);

                    if (editText != null) {

                        editText.setText(shortenedPath);

                    }

                }

            }

            ScalarSettings.applySettings(self, false);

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

        setActivityId(5);

        SettingsActivity.running = true;

        final PreferencesFragment prefFragment = new PreferencesFragment();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Load the preferences fragment into the settings container
        getSupportFragmentManager()
                .m()
                .p(R.id.settings_content, prefFragment)
                .h();

        // The static PreferencesFragment fields used below must be assigned by the time this
        // returns.
        getSupportFragmentManager().e0();

        preferences = PreferenceManager.getDefaultSharedPreferences(self);

        // Each pair is linked both ways, so the two switches always end in opposite states.
        linkSwitches(PreferencesFragment.keepHistoryPreference, PreferencesFragment.soundPreference);

        linkSwitches(PreferencesFragment.soundPreference, PreferencesFragment.keepHistoryPreference);

        linkSwitches(PreferencesFragment.fullScreenPreference, PreferencesFragment.gradsPreference);

        linkSwitches(PreferencesFragment.gradsPreference, PreferencesFragment.fullScreenPreference);

        // Decimal places accept -1; the other numeric options need 0 or more.
        bindNumericValidator(PreferencesFragment.decimalPlacesPreference, -1);

        bindNumericValidator(PreferencesFragment.fontSizePreference, 0);

        bindNumericValidator(PreferencesFragment.fontNamePreference, 0);

        bindNumericValidator(PreferencesFragment.precisionPreference, 0);

        bindNumericValidator(PreferencesFragment.separatorPreference, 0);

        bindHelpOnClick(PreferencesFragment.autoSavePreference);

        bindHelpOnClick(PreferencesFragment.resultPrefixPreference);

        bindHelpOnClick(PreferencesFragment.startingScriptExePreference);

        bindHelpOnClick(PreferencesFragment.vibratePreference);

        bindHelpOnClick(PreferencesFragment.decimalPlacesPreference);

        bindHelpOnClick(PreferencesFragment.angleModePreference);

        bindHelpOnClick(PreferencesFragment.degreesPreference);

        bindHelpOnClick(PreferencesFragment.radiansPreference);

        bindHelpOnClick(PreferencesFragment.fontSizePreference);

        bindHelpOnClick(PreferencesFragment.fontNamePreference);

        bindHelpOnClick(PreferencesFragment.separatorPreference);

        bindHelpOnClick(PreferencesFragment.precisionPreference);

        bindHelpOnClick(PreferencesFragment.highContrastPreference);

        bindHelpOnClick(PreferencesFragment.keyboardPreference);

        bindHelpOnClick(PreferencesFragment.historyPreference);

        bindHelpOnClick(PreferencesFragment.lastResultPreference);

        bindHelpOnClick(PreferencesFragment.confirmExitPreference);

        bindHelpOnClick(PreferencesFragment.showResultsPreference);

        bindHelpOnClick(PreferencesFragment.hapticPreference);

        bindHelpOnClick(PreferencesFragment.debugPreference);

        helpIcon = (ImageView) findViewById(R.id.scalarLogoSettingsImageView);

        animateIconRepeatedly(helpIcon);

        floatingImage = (ImageView) findViewById(R.id.menuOpenButton);

        AnimationHelper.makeDraggable(self, floatingImage);

        PreferencesFragment.startingScriptPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            final String eventName = preferenceKey(PreferencesFragment.startingScriptPreference);

            @Override

            public boolean onPreferenceClick(Preference arg0) {

                AppTracker.finishIfLocked(self);

                // Saves the current count so onActivityResult can tell whether the picker added a
                // path.
                previousFileCount = BaseDrawerActivity.filePaths.size();

                preferences.registerOnSharedPreferenceChangeListener(prefListener);

                String startFolder = UiHelper.getStartDirectory(self);

                StoragePermissionHelper.pickFileWithPermission(self, startFolder);

                AnalyticsLogger.logEvent(self, eventName, ActionKeys.CLICK);

                preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

                return true;

            }
        });

        // Returning false rejects the new prefix and keeps the old one.
        PreferencesFragment.resultPrefixPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Describes an identifier: a letter or underscore first, then letters, digits or
                // underscores, e.g. "e" or "_x1".
                String regexMatch = "([a-zA-Z_])+([a-zA-Z0-9_])*";

                final String prefixValue = (String) newValue;

                boolean prefixValid = Evaluator.matches(prefixValue, regexMatch);

                if (!prefixValid) {

                    UiHelper.showMessage(self, self.getString (R.string.info_incorrect_option_prefix));

                }

                return prefixValid;

            }

        });

        PreferencesFragment.startingScriptPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                final String fileNamePath = (String) newValue;

                // A path is accepted only if resolvePath gives a non-empty result.
                boolean isValidFileName = AppSettings.resolvePath(self, fileNamePath).length() > 0;

                if (!isValidFileName) {

                    UiHelper.showMessage(self, self.getString (R.string.info_file_name_incorrect));

                }

                return isValidFileName;

            }

        });

        PreferencesFragment.aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference arg0) {

                // This preference opens the confirmation for restoring default options.
                final ConfirmationDialog dialog = new ConfirmationDialog(self, self.getString (R.string.dialog_title_get_confirmation_options_default));

                dialog.positiveButton.setOnClickListener (new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        UiHelper.clearAppData();

                        AnalyticsLogger.logEvent(self, EventNames.OPTIONS_DEFAULT, ActionKeys.CONFIRM);

                        // Resets the preference values after the app data is cleared.
                        resetPreferencesToDefaults();

                        dialog.dismiss();

                    }

                });

                dialog.show();

                AnalyticsLogger.logEvent(self, EventNames.OPTIONS_DEFAULT, ActionKeys.CLICK);

                AppTracker.finishIfLocked(self);

                return true;

            }

        });

        // Values are language codes. "default" stands for the device language.
        PreferencesFragment.themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            final String eventName = preferenceKey(PreferencesFragment.themePreference);

            @Override

            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // A null value is rejected and nothing is stored.
                if (newValue == null) {

                    return false;

                }

                String languageCode = (String) newValue;

                AnalyticsLogger.logEventWithValue(self, eventName, ActionKeys.CHANGE, languageCode);

                AppTracker.finishIfLocked(self);

                if (!languageCode.equals("default")) {

                    showLanguageRestartDialog(languageCode);

                } else {

                    // Resources.getSystem() gives the device configuration, not the locale the app
                    // may have set for itself.
                    final Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                    // With no device locale, no dialog appears and the language is not saved, yet
                    // the preference value is still stored.
                    if (locale != null) {

                        showLanguageRestartDialog(locale.getLanguage());

                    }

                }

                return true;

            }

        });

        // Registered last, so the setup above does not trigger it.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);

    }

    /**
     * The shared task is cancelled and its progress UI dismissed before the activity goes away.
     */
    @Override

    public void onDestroy() {

        SettingsActivity.running = false;

        this.cancelTask();

        ScalarTask runningTask = ScalarSettings.runningTask;

        if (runningTask != null) {

            runningTask.dismissProgress();

        }

        // Unregistered before super.onDestroy so no change reaches a destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);

        super.onDestroy();

    }

}
