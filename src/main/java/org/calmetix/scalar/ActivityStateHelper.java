package org.calmetix.scalar;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import host.ActivityRunState;
import org.calmetix.scalar.lite.R;
import memory.Evaluator;
import memory.Expression;
import memory.UserConstant;
import model.CacheStats;
import util.AppLogger;

@SuppressWarnings({"WeakerAccess"})
public abstract class ActivityStateHelper {
    static String TAG = AppLogger.tagFor(ActivityStateHelper.class.getSimpleName());

    // This holds only the task started by the latest applySettings call.
    static AbstractTestTask runningTask = null;

    // NaN counts as false. Other values are truncated to int, so 1.7 gives true, while 2.0 or 0.9
    // give false.
    private static boolean toBoolean(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return false;
        return (int) value == 1;
    }

    // NaN and infinities become an empty string. Other values use Double.toString, so 1e-14
    // becomes "1.0E-14".
    private static String toText(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return "";
        if (Double.isInfinite(value)) return "";
        return Double.toString(value);
    }

    // Truncates toward zero: 3.9 gives "3" and -2.5 gives "-2". Values beyond the int range clamp,
    // so 1e10 gives "2147483647". NaN and infinities give an empty string.
    private static String toIntText(UserConstant userConstant) {
        double value = userConstant.getValue();
        if (Double.isNaN(value)) return "";
        if (Double.isInfinite(value)) return "";
        return Integer.toString((int) value);
    }

    // Copies the evaluator-held settings into the default shared preferences and into any settings
    // widgets that currently exist, the reverse direction of applySettings. Does nothing when host
    // is null or not running.
    static void pushStateToPreferences(ActivityRunState host) {
        if (host == null)
            return;
        if (!host.isRunning()) return;
        final BaseActivity activity = (BaseActivity) host;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final  SharedPreferences.Editor editor = preferences.edit();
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
        editor.putBoolean(SettingsFragment.keepHistoryKey, keepHistory);
        editor.putBoolean(SettingsFragment.soundKey, sound);
        editor.putBoolean(SettingsFragment.vibrateKey, vibrate);
        editor.putString(SettingsFragment.decimalPlacesKey, decimalPlaces);
        editor.putBoolean(SettingsFragment.angleModeKey, angleMode);
        editor.putBoolean(SettingsFragment.radiansKey, radians);
        editor.putBoolean(SettingsFragment.gradsKey, grads);
        editor.putBoolean(SettingsFragment.fullScreenKey, fullScreen);
        editor.putString(SettingsFragment.fontSizeKey, fontSize);
        editor.putString(SettingsFragment.fontNameKey, fontName);
        editor.putString(SettingsFragment.separatorKey, separator);
        editor.putString(SettingsFragment.precisionKey, precision);
        editor.putBoolean(SettingsFragment.highContrastKey, highContrast);

        // Each preference object is null until the settings screen creates it, so each is updated
        // only when present.
        if (SettingsFragment.keepHistoryPreference != null) {
            SettingsFragment.keepHistoryPreference.J0(keepHistory);
        }
        if (SettingsFragment.soundPreference != null) {
            SettingsFragment.soundPreference.J0(sound);
        }
        if (SettingsFragment.vibratePreference != null) {
            SettingsFragment.vibratePreference.J0(vibrate);
        }
        if (SettingsFragment.decimalPlacesPreference != null) {
            SettingsFragment.decimalPlacesPreference.Q0(decimalPlaces);
        }
        if (SettingsFragment.angleModePreference != null) {
            SettingsFragment.angleModePreference.J0(angleMode);
        }
        if (SettingsFragment.radiansPreference != null) {
            SettingsFragment.radiansPreference.J0(radians);
        }
        if (SettingsFragment.gradsPreference != null) {
            SettingsFragment.gradsPreference.J0(grads);
        }
        if (SettingsFragment.fullScreenPreference != null) {
            SettingsFragment.fullScreenPreference.J0(fullScreen);
        }
        if (SettingsFragment.fontSizePreference != null) {
            SettingsFragment.fontSizePreference.Q0(fontSize);
        }
        if (SettingsFragment.fontNamePreference != null) {
            SettingsFragment.fontNamePreference.Q0(fontName);
        }
        if (SettingsFragment.separatorPreference != null) {
            SettingsFragment.separatorPreference.Q0(separator);
        }
        if (SettingsFragment.precisionPreference != null) {
            SettingsFragment.precisionPreference.Q0(precision);
        }
        if (SettingsFragment.highContrastPreference != null) {
            SettingsFragment.highContrastPreference.J0(highContrast);
        }
        // All values are committed together by one asynchronous apply after the widgets are
        // updated.
        editor.apply();
    }

    private static void setBoolValue(UserConstant userConstant, boolean value) {
        userConstant.setValue(value ? 1.0 : 0.0);
    }

    private static void setNumericValue(UserConstant userConstant, String expressionStr) {
        userConstant.setValue(new Expression(expressionStr).evaluate());
    }

    @SuppressWarnings("unused")
    private static void setIntValue(UserConstant userConstant, String expressionStr, Activity activity) {
        // The evaluated result is truncated to int before storing, so "2.7" stores 2.0.
        userConstant.setValue((int) (new Expression(expressionStr).evaluate()));
    }

    // Resets the evaluator, loads every setting from the default shared preferences into the
    // evaluator and AppSettings, reapplies theme and layout, then starts a new task. Does nothing
    // when host is null or not running.
    static void applySettings(ActivityRunState host, boolean showToast) {
        if (host == null)
            return;
        if (!host.isRunning())
            return;
        // The evaluator is cleared before any setting is loaded, so the values set below are not
        // wiped by the reset.
        Evaluator.reset();
        Evaluator.clearOutput();
        Evaluator.clearHistory();
        Evaluator.clearSettings();
        Evaluator.clearCache();
        Evaluator.setMaxLines(200);
        Evaluator.setTimeout(10000L);
        Evaluator.flush();
        Evaluator.runCommand("dern");
        final BaseActivity activity = (BaseActivity) host;
        if (showToast)
            UiHelper.showMessage(activity, activity.getString(R.string.info_scalar_applying_settings));
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // These defaults apply only when a key has never been written.
        String mode = preferences.getString(SettingsFragment.modeKey, "e");
        String path = preferences.getString(SettingsFragment.pathKey, "");
        boolean flagC = preferences.getBoolean(SettingsFragment.flagCKey, false);

        boolean keepHistory = preferences.getBoolean(SettingsFragment.keepHistoryKey, true);

        boolean sound = preferences.getBoolean(SettingsFragment.soundKey, false);
        boolean vibrate = preferences.getBoolean(SettingsFragment.vibrateKey, false);
        String decimalPlaces = preferences.getString(SettingsFragment.decimalPlacesKey, "-1");
        boolean angleMode = preferences.getBoolean(SettingsFragment.angleModeKey, false);
        boolean trace = preferences.getBoolean(SettingsFragment.traceKey, true);
        boolean radians = preferences.getBoolean(SettingsFragment.radiansKey, false);
        boolean grads = preferences.getBoolean(SettingsFragment.gradsKey, true);
        boolean fullScreen = preferences.getBoolean(SettingsFragment.fullScreenKey, false);
        String fontSize = preferences.getString(SettingsFragment.fontSizeKey, "1e-14");
        String fontName = preferences.getString(SettingsFragment.fontNameKey, "0");
        String separator = preferences.getString(SettingsFragment.separatorKey, "200");
        String precision = preferences.getString(SettingsFragment.precisionKey, "10000");
        boolean highContrast = preferences.getBoolean(SettingsFragment.highContrastKey, true);
        boolean flagJ = preferences.getBoolean(SettingsFragment.flagJKey, true);
        boolean flagD = preferences.getBoolean(SettingsFragment.flagDKey, true);
        boolean flagE = preferences.getBoolean(SettingsFragment.flagEKey, false);
        boolean flagF = preferences.getBoolean(SettingsFragment.flagFKey, true);
        boolean flagG = preferences.getBoolean(SettingsFragment.flagGKey, false);
        boolean flagH = preferences.getBoolean(SettingsFragment.flagHKey, true);
        boolean flagI = preferences.getBoolean(SettingsFragment.flagIKey, true);
        boolean flagK = preferences.getBoolean(SettingsFragment.flagKKey, true);
        boolean flagL = preferences.getBoolean(SettingsFragment.flagLKey, true);
        setBoolValue(CacheStats.keepHistory, keepHistory);
        setBoolValue(CacheStats.sound, sound);
        setBoolValue(CacheStats.grads, grads);
        setBoolValue(CacheStats.fullScreen, fullScreen);
        setBoolValue(CacheStats.vibrate, vibrate);
        setBoolValue(CacheStats.angleMode, angleMode);
        setBoolValue(CacheStats.radians, radians);
        setBoolValue(CacheStats.highContrast, highContrast);
        // String settings go through Expression evaluation. decimalPlaces, fontName, separator and
        // precision are then truncated to whole numbers.
        setNumericValue(CacheStats.fontSize, fontSize);
        setIntValue(CacheStats.decimalPlaces, decimalPlaces, activity);
        setIntValue(CacheStats.fontName, fontName, activity);
        setIntValue(CacheStats.separator, separator, activity);
        setIntValue(CacheStats.precision, precision, activity);
        AppSettings.path = AppSettings.resolvePath(activity, path);
        AppSettings.flagC = flagC;
        AppSettings.flagF = flagF;
        AppSettings.flagD = flagD;
        AppSettings.flagE = flagE;
        AppSettings.flagG = flagG;
        AppSettings.flagH = flagH;
        AppSettings.flagI = flagI;
        AppSettings.flagJ = flagJ;
        AppSettings.flagK = flagK;
        AppSettings.flagL = flagL;
        activity.applyTheme();
        activity.applyLayout();
        Evaluator.setTrace(trace);
        CacheStats.setMode(mode);
        // The previous runningTask is replaced here without being cancelled.
        runningTask = new AbstractTestTask(host, "2");
        runningTask.execute("2");
    }
}
