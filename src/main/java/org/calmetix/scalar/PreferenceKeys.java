/*
 * Settings screen fragment that builds its preferences from R.xml.settings, looks each one up by a
 * decoded key and stores it in a static field. It then enables options tied to purchases. Because
 * the fields are static, they hold the preferences of the most recently created screen, and each
 * creation overwrites them. Purchase state comes from BillingHelper flags read once during
 * creation, so a purchase that completes while the screen is open shows only after the screen is
 * rebuilt.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.calmetix.scalar.lite.R;

import logging.AppLogger;

public class PreferenceKeys extends PreferenceFragmentCompat {
    static String TAG = AppLogger.tagFor(PreferenceKeys.class.getSimpleName());

    /**
     * Any of these stays null when the settings resource has no preference under its key, because
     * findPreference then returns null. Only the preferences unlocked by purchases are
     * null-checked here.
     */
    static ListPreference themePreference;
    static SwitchPreferenceCompat autoSavePreference;

    static SwitchPreferenceCompat showResultsPreference;
    static EditTextPreference resultPrefixPreference;
    static EditTextPreference startingScriptPreference;
    static SwitchPreferenceCompat startingScriptExePreference;
    static SwitchPreferenceCompat keepHistoryPreference;
    static SwitchPreferenceCompat soundPreference;
    static SwitchPreferenceCompat vibratePreference;
    static EditTextPreference decimalPlacesPreference;

    static SwitchPreferenceCompat angleModePreference;
    static SwitchPreferenceCompat degreesPreference;
    static SwitchPreferenceCompat radiansPreference;
    static SwitchPreferenceCompat gradsPreference;

    static SwitchPreferenceCompat fullScreenPreference;
    static EditTextPreference fontSizePreference;
    static EditTextPreference fontNamePreference;
    static EditTextPreference separatorPreference;
    static EditTextPreference precisionPreference;
    static SwitchPreferenceCompat highContrastPreference;
    static SwitchPreferenceCompat keyboardPreference;
    static SwitchPreferenceCompat lastResultPreference;
    static SwitchPreferenceCompat historyPreference;
    static SwitchPreferenceCompat confirmExitPreference;
    static SwitchPreferenceCompat animationPreference;
    static SwitchPreferenceCompat hapticPreference;

    static SwitchPreferenceCompat debugPreference;

    static Preference aboutPreference;

    // Preference keys
    //
    static String resultPrefixKey = UiHelper.decode("IjmpIdoUt8TmbWUwpS");
    static String startingScriptKey = UiHelper.decode("IjmpIdOmDWmpdHO6Wpjm");
    static String startingScriptExeKey = UiHelper.decode("IjmpIdOmDWmpdHO6WpjmhSU68mU");
    static String keepHistoryKey = UiHelper.decode("IjmpIdoDNpDdtkINU");
    static String soundKey = UiHelper.decode("IjmpIdZUHWUUtkINU");
    static String vibrateKey = UiHelper.decode("IjmpIdO6pUdmpwp6GImDmpId");
    static String decimalPlacesKey = UiHelper.decode("IjmpIdO6DTU");
    static String angleModeKey = UiHelper.decode("IjmpIdvTFItmXdmoI8dNpdH");
    static String degreesKey = UiHelper.decode("IjmpIdVTjoI8dNpdH");
    static String radiansKey = UiHelper.decode("IjmpIdhjtpTIdrIFjDWptId");
    static String gradsKey = UiHelper.decode("IjmpIdhSD6mrIFjDWptId");
    static String fullScreenKey = UiHelper.decode("IjmpIdhjtpTId");
    static String fontSizeKey = UiHelper.decode("IjmpIdkDSG8FXdbWpFUtrD6eU");
    static String fontNameKey = UiHelper.decode("IjmpIdkDSoU68WtpIdrDTTt");
    static String separatorKey = UiHelper.decode("IjmpIdMI7WD6mpIdXdpmOUDW6eOpYU");
    static String precisionKey = UiHelper.decode("IjmpIdiJUWWpNU58pTmpdMI2Udt");
    static String highContrastKey = UiHelper.decode("IjmpIdRp0WDmU");
    static String keyboardKey = UiHelper.decode("IjmpIdOI8dN");
    static String lastResultKey = UiHelper.decode("IjmpIdRUW0ItU");
    static String aboutKey = UiHelper.decode("TIDNZUwD8TmOUmmpdHt");
    static String confirmExitKey = UiHelper.decode("IjmpIdvTnDAtOeInMpjt");
    static String showResultsKey = UiHelper.decode("IjmpIdoUwUWUd6UPDtmoUt8Tm");
    static String historyKey = UiHelper.decode("IjmpIdvdpFDmULUA0IDWNOnpjU");
    static String animationKey = UiHelper.decode("IjmpIdOeInkUd8ijUd58mmId");
    static String hapticKey = UiHelper.decode("IjmpIdrDdIdp6DToI8dNpdH");
    static String debugKey = UiHelper.decode("IjmpIdOUTU6mPDdH8DHU");
    static String themeKey = UiHelper.decode("IjmpIdOeInPIHIrUdmUW");
    static String autoSaveKey = UiHelper.decode("IjmpIdOeInOAdmDS");

    // Analytics event names of the preferences that have none in EventNames
    static final String DEGREES_EVENT = "Degrees";
    static final String AUTO_SAVE_EVENT = "AutoSave";
    static final String THEME_EVENT = "Theme";
    static final String HAPTIC_EVENT = "Haptic";
    static final String DEBUG_EVENT = "Debug";

    /**
     * The preference hierarchy exists only after setPreferencesFromResource, so every
     * findPreference call must come after it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Activity activity = getActivity();

        // getActivity is null when the fragment is not attached, and then the theme is skipped.
        // Otherwise the theme is set before the preferences are built from the resource.
        if (activity != null) activity.setTheme(R.style.ScalarThemePreferences);

        // A non-null rootKey shows only the sub-screen with that key instead of the whole settings
        // tree.
        setPreferencesFromResource(R.xml.settings, rootKey);

        themePreference = findPreference(themeKey);
        autoSavePreference = findPreference(autoSaveKey);

        showResultsPreference =  findPreference(showResultsKey);
        resultPrefixPreference =  findPreference(resultPrefixKey);
        startingScriptPreference =  findPreference(startingScriptKey);
        startingScriptExePreference =  findPreference(startingScriptExeKey);
        keepHistoryPreference = findPreference(keepHistoryKey);
        soundPreference = findPreference(soundKey);
        vibratePreference = findPreference(vibrateKey);
        decimalPlacesPreference = findPreference(decimalPlacesKey);

        angleModePreference = findPreference(angleModeKey);
        degreesPreference = findPreference(degreesKey);
        radiansPreference = findPreference(radiansKey);
        gradsPreference = findPreference(gradsKey);

        fullScreenPreference = findPreference(fullScreenKey);
        fontSizePreference = findPreference(fontSizeKey);
        fontNamePreference = findPreference(fontNameKey);
        separatorPreference = findPreference(separatorKey);
        precisionPreference = findPreference(precisionKey);
        highContrastPreference = findPreference(highContrastKey);
        keyboardPreference = findPreference(keyboardKey);
        lastResultPreference = findPreference(lastResultKey);

        historyPreference = findPreference(historyKey);
        confirmExitPreference = findPreference(confirmExitKey);
        animationPreference = findPreference(animationKey);
        hapticPreference = findPreference(hapticKey);

        debugPreference = findPreference(debugKey);

        aboutPreference = findPreference(aboutKey);

        // Purchased products unlock their options
        if (BillingHelper.purchasedItemY) {
            // When the flag is false, the preference keeps the title, summary and enabled state
            // from the resource. Nothing here disables it again.
            if (resultPrefixPreference != null) {
                resultPrefixPreference.setTitle(R.string.scalar_opt_result_prefix_name_purchased);
                resultPrefixPreference.setSummary(R.string.scalar_opt_result_prefix_descr_purchased);
                // The new title and summary are set on this screen's preference objects only, so
                // they are applied afresh on every creation while the flag stays true.
                resultPrefixPreference.setEnabled(true);
            }
        }

        // The single flag purchasedItemE unlocks both startingScriptPreference and
        // startingScriptExePreference, and each one is updated only if it is present.
        if (BillingHelper.purchasedItemE) {
            if (startingScriptPreference != null) {
                startingScriptPreference.setTitle(R.string.scalar_opt_starting_script_name_purchased);
                startingScriptPreference.setSummary(R.string.scalar_opt_starting_script_descr_purchased);
                startingScriptPreference.setEnabled(true);
            }

            if (startingScriptExePreference != null) {
                startingScriptExePreference.setTitle(R.string.scalar_opt_starting_script_exe_name_purchased);
                startingScriptExePreference.setSummary(R.string.scalar_opt_starting_script_exe_descr_purchased);
                startingScriptExePreference.setEnabled(true);
            }
        }
    }
}
