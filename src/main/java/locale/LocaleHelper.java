/*
 * Forwards its two methods to LocaleDelegate: wrapContext to attachBaseContext, and applyLocale to
 * onCreate.
 */
package locale;

import android.app.Activity;
import android.content.Context;

import localization.LocaleDelegate;

/**
 * The app language for screens that do not extend BaseDrawerActivity, under the names they call;
 * the work is LocaleDelegate's.
 */
public class LocaleHelper extends LocaleDelegate {

    public Context wrapContext(Context base) {
        return attachBaseContext(base);
    }

    public void applyLocale(Activity activity) {
        // Only records the current default locale; it does not change the language.
        onCreate(activity);
    }
}
