/*
 * The saved language lives in its own preferences file: attachBaseContext reads it when a screen's
 * context is built, and setLocale writes it. The locale field is set in onCreate and onPaused and
 * compared in onResumed, so these calls must come in lifecycle order.
 */
package localization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app language saved in settings to each screen: its base context is wrapped with a
 * configuration in that language, and a screen whose language changed while it was paused is
 * recreated on resume. With no saved language the device language is used.
 */
public class LocaleDelegate {

    static final String PREFS_NAME = "app_locale";

    static final String LANGUAGE_KEY = "language";

    /**
     * The default locale when the screen was created or last paused.
     */
    private Locale locale;

    /**
     * Saves the app language; screens started afterwards use it.
     */
    public static void saveLanguage(Context context, String languageCode) {
        // apply writes in the background but updates the in-memory values at once, so a screen
        // recreated right afterwards reads the new code.
        prefs(context).edit().putString(LANGUAGE_KEY, languageCode).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the base context in the saved language, which also becomes the default locale.
     */
    public Context attachBaseContext(Context base) {
        String language = prefs(base).getString(LANGUAGE_KEY, null);
        // With nothing saved, neither the context nor the default locale changes.
        if (language == null) {
            return base;
        }
        // Only a language code is stored, so the locale has no country part.
        Locale saved = new Locale(language);
        Locale.setDefault(saved);
        // A copy, so the base context's own configuration is left as it was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(saved);
        return base.createConfigurationContext(config);
    }

    public void onCreate(Activity activity) {
        locale = Locale.getDefault();
    }

    public void onPaused() {
        locale = Locale.getDefault();
    }

    public void onResumed(Activity activity) {
        // A field still null because onCreate never ran also counts as a change and recreates the
        // screen.
        if (!Locale.getDefault().equals(locale)) {
            activity.recreate();
        }
    }

    /**
     * Saves the language and shows the screen in it at once.
     */
    public void setLocale(Activity activity, Locale newLocale) {
        // Saved before recreate, so the recreated screen's attachBaseContext finds the new
        // language.
        saveLanguage(activity, newLocale.getLanguage());
        Locale.setDefault(newLocale);
        activity.recreate();
    }
}
