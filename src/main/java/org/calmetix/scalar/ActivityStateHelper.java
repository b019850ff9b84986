/*
 * Keeps the app's calculator settings in step between the default SharedPreferences and the
 * numeric user constants held in CacheStats. pushStateToPreferences copies the constants out into
 * preferences and into any preference widgets that PreferenceKeys currently holds. applySettings
 * goes the other way: it resets the Evaluator, reads every preference with a default, and stores
 * the values in CacheStats and AppSettings. It then re-themes the activity and starts a new
 * ScalarTask. Both entry points do nothing unless the host is non-null and reports it is running,
 * and both cast the host to BaseActivity.
 */
package org.calmetix.scalar;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import host.ActivityRunState;
import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import memory.Evaluator;
import memory.Expression;
import memory.UserConstant;
import model.CacheStats;
import util.AppLogger;

@SuppressWarnings({"WeakerAccess"})
public abstract class ActivityStateHelper {
    static String TAG = AppLogger.tagFor(ActivityStateHelper.class.getSimpleName());

    // Last task started by applySettings; null until applySettings has run once, and each later
    // call overwrites the reference without touching the earlier task.
    static ScalarTask runningTask = null;

    // Only a value that truncates to exactly 1 counts as true: 1.0 and 1.7 give true, 0.5 and 2.0
    // give false, and NaN gives false.
    private static boolean toBoolean(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return false;
        return (int) value == 1;
    }

    // Keeps the fraction, so 1e-14 becomes "1.0E-14" and 3 becomes "3.0"; NaN and both infinities
    // become the empty string.
    private static String toText(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return "";
        if (Double.isInfinite(value)) return "";
        return Double.toString(value);
    }

    // Truncates toward zero before printing, so 12.9 gives "12" and -0.5 gives "0"; NaN and
    // infinities give the empty string.
    private static String toIntText(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return "";
        if (Double.isInfinite(value)) return "";
        return Integer.toString((int) value);
    }

    // Writes the current CacheStats values into preferences and into any open preference widgets;
    // it returns early when the host is null or not running.
    static void pushStateToPreferences(ActivityRunState host) {
        if (host == null)
            return;
        if (!host.isRunning()) return;
        final BaseActivity activity = (BaseActivity) host;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final  SharedPreferences.Editor editor = preferences.edit();
        // fontSize alone goes through toText and keeps its fraction, while decimalPlaces,
        // fontName, separator and precision are truncated to integers, matching how applySettings
        // parses them back.
        boolean keepHistory = toBoolean(CacheStats.keepHistory);
        boolean sound = toBoolean(CacheStats.sound);
        boolean vibrate = toBoolean(CacheStats.vibrate);
        String decimalPlaces = toIntText(CacheStats.decimalPlaces);
        boolean angleMode = toBoolean(CacheStats.angleMode);
        boolean radians = toBoolean(CacheStats.radians);
        boolean grads = toBoolean(CacheStats.grads);
        boolean fullScreen = toBoolean(CacheStats.fullScreen);
        String fontSize = toText(CacheStats.fontSize);
        String fontName = toIntText(CacheStats.fontName);
        String separator = toIntText(CacheStats.separator);
        String precision = toIntText(CacheStats.precision);
        boolean highContrast = toBoolean(CacheStats.highContrast);
        // These puts are only staged in the editor; nothing is committed until apply at the end,
        // after the widgets are updated.
        editor.putBoolean(PreferenceKeys.keepHistoryKey, keepHistory);
        editor.putBoolean(PreferenceKeys.soundKey, sound);
        editor.putBoolean(PreferenceKeys.vibrateKey, vibrate);
        editor.putString(PreferenceKeys.decimalPlacesKey, decimalPlaces);
        editor.putBoolean(PreferenceKeys.angleModeKey, angleMode);
        editor.putBoolean(PreferenceKeys.radiansKey, radians);
        editor.putBoolean(PreferenceKeys.gradsKey, grads);
        editor.putBoolean(PreferenceKeys.fullScreenKey, fullScreen);
        editor.putString(PreferenceKeys.fontSizeKey, fontSize);
        editor.putString(PreferenceKeys.fontNameKey, fontName);
        editor.putString(PreferenceKeys.separatorKey, separator);
        editor.putString(PreferenceKeys.precisionKey, precision);
        editor.putBoolean(PreferenceKeys.highContrastKey, highContrast);

        // Each widget reference in PreferenceKeys is null when no settings screen holds it, so
        // every update is guarded separately and a missing one is simply skipped.
        if (PreferenceKeys.keepHistoryPreference != null) {
            PreferenceKeys.keepHistoryPreference.setChecked(keepHistory);
        }
        if (PreferenceKeys.soundPreference != null) {
            PreferenceKeys.soundPreference.setChecked(sound);
        }
        if (PreferenceKeys.vibratePreference != null) {
            PreferenceKeys.vibratePreference.setChecked(vibrate);
        }
        if (PreferenceKeys.decimalPlacesPreference != null) {
            PreferenceKeys.decimalPlacesPreference.setText(decimalPlaces);
        }
        if (PreferenceKeys.angleModePreference != null) {
            PreferenceKeys.angleModePreference.setChecked(angleMode);
        }
        if (PreferenceKeys.radiansPreference != null) {
            PreferenceKeys.radiansPreference.setChecked(radians);
        }
        if (PreferenceKeys.gradsPreference != null) {
            PreferenceKeys.gradsPreference.setChecked(grads);
        }
        if (PreferenceKeys.fullScreenPreference != null) {
            PreferenceKeys.fullScreenPreference.setChecked(fullScreen);
        }
        if (PreferenceKeys.fontSizePreference != null) {
            PreferenceKeys.fontSizePreference.setText(fontSize);
        }
        if (PreferenceKeys.fontNamePreference != null) {
            PreferenceKeys.fontNamePreference.setText(fontName);
        }
        if (PreferenceKeys.separatorPreference != null) {
            PreferenceKeys.separatorPreference.setText(separator);
        }
        if (PreferenceKeys.precisionPreference != null) {
            PreferenceKeys.precisionPreference.setText(precision);
        }
        if (PreferenceKeys.highContrastPreference != null) {
            PreferenceKeys.highContrastPreference.setChecked(highContrast);
        }
        // apply commits the staged values to the in-memory preferences at once and writes them to
        // disk asynchronously.
        editor.apply();
    }

    // Stores a boolean as 1.0 or 0.0, which toBoolean reads back as true and false.
    private static void setBoolValue(UserConstant userConstant, boolean value) {
        userConstant.setValue(value ? 1.0 : 0.0);
    }

    // The stored string is evaluated as an expression, so "1e-14" yields 1.0E-14 and any fraction
    // is kept.
    private static void setNumericValue(UserConstant userConstant, String expressionStr) {
        userConstant.setValue(new Expression(expressionStr).evaluate());
    }

    // Casts the evaluated result to int before storing it, so "10000" stores 10000 and "2.9"
    // stores 2.
    @SuppressWarnings("unused")
    private static void setIntValue(UserConstant userConstant, String expressionStr, Activity activity) {
        userConstant.setValue((int) (new Expression(expressionStr).evaluate()));
    }

    // Rebuilds the evaluator state from saved preferences; it returns early for a null host or one
    // that is not running.
    static void applySettings(ExecutionStatusProvider host, boolean showToast) {
        if (host == null)
            return;
        if (!host.isRunning())
            return;
        // The evaluator is wiped and configured before any preference is read, so no output,
        // history, settings or cache from the previous run survive into the run started below.
        Evaluator.reset();
        Evaluator.clearOutput();
        Evaluator.clearHistory();
        Evaluator.clearSettings();
        Evaluator.clearCache();
        Evaluator.setMaxLines(200);
        Evaluator.setTimeout(10000L);
        Evaluator.flush();
        // The command is issued only after the reset and flush above.
        Evaluator.runCommand("dern");
        final BaseActivity activity = (BaseActivity) host;
        if (showToast)
            UiHelper.showMessage(activity, activity.getString(R.string.info_scalar_applying_settings));
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Each default applies only when the key has never been stored; a stored empty string is
        // returned as it is.
        String mode = preferences.getString(PreferenceKeys.resultPrefixKey, "e");
        String path = preferences.getString(PreferenceKeys.startingScriptKey, "");
        boolean loadScriptOnStart = preferences.getBoolean(PreferenceKeys.startingScriptExeKey, false);

        boolean keepHistory = preferences.getBoolean(PreferenceKeys.keepHistoryKey, true);

        boolean sound = preferences.getBoolean(PreferenceKeys.soundKey, false);
        boolean vibrate = preferences.getBoolean(PreferenceKeys.vibrateKey, false);
        String decimalPlaces = preferences.getString(PreferenceKeys.decimalPlacesKey, "-1");
        boolean angleMode = preferences.getBoolean(PreferenceKeys.angleModeKey, false);
        // The flag read under degreesKey is the one later passed to Evaluator.setTrace.
        boolean trace = preferences.getBoolean(PreferenceKeys.degreesKey, true);
        boolean radians = preferences.getBoolean(PreferenceKeys.radiansKey, false);
        boolean grads = preferences.getBoolean(PreferenceKeys.gradsKey, true);
        boolean fullScreen = preferences.getBoolean(PreferenceKeys.fullScreenKey, false);
        String fontSize = preferences.getString(PreferenceKeys.fontSizeKey, "1e-14");
        String fontName = preferences.getString(PreferenceKeys.fontNameKey, "0");
        String separator = preferences.getString(PreferenceKeys.separatorKey, "200");
        String precision = preferences.getString(PreferenceKeys.precisionKey, "10000");
        boolean highContrast = preferences.getBoolean(PreferenceKeys.highContrastKey, true);
        boolean flagJ = preferences.getBoolean(PreferenceKeys.keyboardKey, true);
        boolean flagD = preferences.getBoolean(PreferenceKeys.historyKey, true);
        boolean showTipsAlways = preferences.getBoolean(PreferenceKeys.confirmExitKey, false);
        boolean flagF = preferences.getBoolean(PreferenceKeys.showResultsKey, true);
        boolean padWithLastAnswer = preferences.getBoolean(PreferenceKeys.lastResultKey, false);
        boolean showScrollDemo = preferences.getBoolean(PreferenceKeys.animationKey, true);
        boolean showHelpIcon = preferences.getBoolean(PreferenceKeys.hapticKey, true);
        boolean flagK = preferences.getBoolean(PreferenceKeys.debugKey, true);
        boolean showFloatingImage = preferences.getBoolean(PreferenceKeys.autoSaveKey, true);
        // Booleans become 1.0 or 0.0. fontSize keeps its fraction, and the other four strings are
        // truncated, so pushStateToPreferences writes them back in the same form.
        setBoolValue(CacheStats.keepHistory, keepHistory);
        setBoolValue(CacheStats.sound, sound);
        setBoolValue(CacheStats.grads, grads);
        setBoolValue(CacheStats.fullScreen, fullScreen);
        setBoolValue(CacheStats.vibrate, vibrate);
        setBoolValue(CacheStats.angleMode, angleMode);
        setBoolValue(CacheStats.radians, radians);
        setBoolValue(CacheStats.highContrast, highContrast);
        setNumericValue(CacheStats.fontSize, fontSize);
        setIntValue(CacheStats.decimalPlaces, decimalPlaces, activity);
        setIntValue(CacheStats.fontName, fontName, activity);
        setIntValue(CacheStats.separator, separator, activity);
        setIntValue(CacheStats.precision, precision, activity);
        // The saved script path is resolved against the activity before it is stored.
        AppSettings.lastPath = AppSettings.resolvePath(activity, path);
        AppSettings.loadScriptOnStart = loadScriptOnStart;
        AppSettings.flagF = flagF;
        AppSettings.flagD = flagD;
        AppSettings.showTipsAlways = showTipsAlways;
        AppSettings.padWithLastAnswer = padWithLastAnswer;
        AppSettings.showScrollDemo = showScrollDemo;
        AppSettings.showHelpIcon = showHelpIcon;
        AppSettings.flagJ = flagJ;
        AppSettings.flagK = flagK;
        AppSettings.showFloatingImage = showFloatingImage;
        // Theme and layout are applied only after CacheStats and AppSettings hold the new values.
        activity.applyTheme();
        activity.applyLayout();
        Evaluator.setTrace(trace);
        CacheStats.setMode(mode);
        // A fresh task replaces runningTask on every call; it is constructed and executed with the
        // same argument.
        runningTask = new ScalarTask(host, "2");
        runningTask.execute("2");
    }
}
