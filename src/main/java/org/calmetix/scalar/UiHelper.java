/*
 * Holds process-wide state that most helpers depend on. attach must run in a drawer screen's
 * onCreate before anything reads appContext (getString, vibrate, clearAppData). Its lifecycle
 * callback keeps a weak reference to the last resumed screen for hideKeyboard. Messages are logged
 * through AppTracker before ToastDialog shows them, and intents all go through
 * startActivitySafely, so a missing handler is only logged. Help-search picks become text through
 * getInsertText and getCursorOffset, and insertText places them.
 */
package org.calmetix.scalar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;

import locale.LocaleHelper;
import util.AppLogger;
import util.FileUtils;

/**
 * Static helpers shared by the screens: short messages, click feedback, keyboard and text
 * insertion, links and sharing, the help-search templates, file locations and analytics
 * shortcuts.
 */
public abstract class UiHelper {

    /**
     * The log tag for warnings from startActivitySafely, built once from the class's simple name.
     */
    static String TAG = AppLogger.tagFor(UiHelper.class.getSimpleName());

    /**
     * Held from the first screen's creation (attach), so string resources can be read where no
     * Context is at hand, such as the static initializers of the example classes.
     */
    private static Context appContext;

    /**
     * The screen last resumed. hideKeyboard works on its window.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Set once the startup intro has been shown, so it is shown once per application.
     */
    private static boolean introShown = false;

    /**
     * The characters of randomToken.
     */
    private static final String TOKEN_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Called at the start of every drawer screen's onCreate. The first call of an application
     * holds its context and starts following which screen is in front.
     */
    static void attach(Activity activity) {
        // Every screen of one process returns the same application context, so only the first call
        // passes the identity check below. A new process starts again with appContext null.
        Context context = activity.getApplicationContext();
        if (context == appContext) return;
        appContext = context;
        // Reset together with the context, so each new application shows the intro once.
        introShown = false;
        // Seeded so hideKeyboard has a screen even before the first resume is reported.
        currentActivity = new WeakReference<>(activity);
        // Registered once per application because of the early return, so resumes are not reported
        // to a growing pile of callbacks.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Weak, so the held screen can still be collected once destroyed; hideKeyboard
                // then finds null.
                currentActivity = new WeakReference<>(resumed);
            }

            // The remaining callbacks are required by the interface and left empty.
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
            }
        });
    }

    /* ********************************************
     * Hidden literals and strings
     **********************************************/

    /**
     * The keys and texts of the app are kept as hidden literals. They are used as they stand, so
     * the literal is returned unchanged.
     */
    static String decode(String literal) {
        return literal;
    }

    /**
     * A date format of the pattern; where SimpleDateFormat rejects the pattern, the platform's
     * default format.
     */
    static SimpleDateFormat dateFormat(String pattern) {
        try {
            return new SimpleDateFormat(pattern);
        } catch (IllegalArgumentException e) {
            return new SimpleDateFormat();
        }
    }

    /**
     * The colour that Color.parseColor reads from the text; where it rejects the text, the
     * fallback.
     */
    static int parseColor(String color, int fallback) {
        try {
            // NumberFormatException is an IllegalArgumentException, so bad hex digits such as
            // '#GG0000' also yield the fallback; '#FF0000' gives opaque red.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * A string resource, read through the application context held by attach.
     */
    static String getString(int resId) {
        // appContext is null until attach has run, so calling this earlier throws.
        return appContext.getString(resId);
    }

    static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * True for a non-null, non-empty text.
     */
    static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    static boolean isNullOrEmpty(String text) {
        return !hasText(text);
    }

    /* ********************************************
     * Messages
     **********************************************/

    /**
     * Shows a short message in a ToastDialog and records it in the message log first, so the log
     * lists it even when the screen is no longer running and nothing is shown.
     */
    static void showMessage(BaseDrawerActivity activity, String message) {
        AppTracker.addHistoryEntry(activity, message);
        ToastDialog toastDialog = new ToastDialog(activity, message);
        // When ToastDialog leaves its dialog null, the message stays only in the log.
        if (toastDialog.dialog == null) return;
        toastDialog.showIfRunning();
    }

    static void showMessage(BaseDrawerActivity activity, int resId) {
        // The text is read through the screen, not through the held application context.
        showMessage(activity, activity.getString(resId));
    }

    /**
     * The startup intro is shown once per application, by the first drawer screen created.
     */
    static boolean shouldShowStartup(BaseDrawerActivity activity) {
        // Decided by introShown alone, which attach clears for a new application and displayIntro
        // sets.
        return !introShown;
    }

    /**
     * Shows the screen's intro text (built in BaseDrawerActivity.onCreate) in a ToastDialog.
     */
    static void displayIntro(BaseDrawerActivity activity) {
        // Set before the dialog is built, so even an intro that cannot be shown is not offered
        // again.
        introShown = true;
        ToastDialog introDialog = new ToastDialog(activity, fromHtml(activity.introHtml));
        if (introDialog.dialog == null) return;
        introDialog.showIfRunning();
    }

    /**
     * The app posts push notifications, which from Android 13 on need the user's permission.
     */
    static boolean isPromptDue(Activity activity) {
        // Below Android 13 the result is false, since there the permission needs no runtime
        // request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the notification permission. The answer needs no handling: the system keeps it.
     */
    static void showPrompt(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 33);
    }

    /* ********************************************
     * Click feedback
     **********************************************/

    /**
     * A short vibration when the vibrate setting is on, and the click sound, which AppTracker
     * plays when the sound setting is on.
     */
    static void hapticTap() {
        vibrate(20);
        AppTracker.playClick();
    }

    static void hapticLong() {
        // The same as hapticTap but with a 50 ms vibration instead of 20 ms.
        vibrate(50);
        AppTracker.playClick();
    }

    private static void vibrate(long millis) {
        // Off by default: without a stored true for the vibrate setting, nothing vibrates.
        if (!AppTracker.getBooleanPref(PreferenceKeys.vibrateKey, false)) return;
        // Uses appContext, so attach must have run first.
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    /* ********************************************
     * Keyboard, scrolling, text
     **********************************************/

    static void hideKeyboard() {
        Activity activity = currentActivity.get();
        // Nothing happens before the first screen resumes or after the held one has been
        // collected.
        if (activity == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard closes whichever field in that
        // window has focus.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as an implicit request, which the system may decline.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Posted, so the scroll happens after the new content has been laid out.
     */
    static void scrollToBottom(final NestedScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // FOCUS_DOWN scrolls to the end of the content.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Puts text in place of the selection (at the cursor when nothing is selected) and moves the
     * cursor to offset inside the inserted text. For example "sqrt()" with 5 leaves it between
     * the parentheses.
     */
    static void insertText(EditText editText, String text, int offset) {
        // The selection ends come in either order when the user drags backwards, and are -1 when
        // the field has no selection; hence the min and max, clamped to 0.
        int start = Math.max(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
        int end = Math.max(Math.max(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
        Editable editable = editText.getText();
        // Example: 'abcd' with 'bc' selected (1 to 3) and 'sqrt()' with offset 5 becomes
        // 'asqrt()d', with the cursor at 6, inside the brackets.
        editable.replace(start, end, text);
        // offset counts from the start of the inserted text and should not exceed that text's
        // length.
        editText.setSelection(start + offset);
    }

    /* ********************************************
     * Help-search templates
     **********************************************/

    /**
     * A function (kind 1 to 4, its number of arguments) is inserted as a call template, for
     * example "root(,)" for kind 2; any other item is inserted as its key.
     */
    static String getInsertText(HelpItem item) {
        if (item.kind < 1) return item.key;
        StringBuilder template = new StringBuilder(item.key).append('(');
        // Adds kind minus one commas between the brackets: kind 1 gives 'sqrt()', kind 3 gives
        // 'key(,,)'.
        for (int i = 1; i < item.kind; i++) {
            template.append(',');
        }
        return template.append(')').toString();
    }

    /**
     * The cursor goes after the opening parenthesis of a call template, or after the key.
     */
    static int getCursorOffset(HelpItem item) {
        // Paired with getInsertText for insertText: 'root' of kind 2 gives 'root(,)' and offset 5,
        // in front of the first comma; a symbol 'pi' gives 2, after the key.
        if (item.kind < 1) return item.key.length();
        return item.key.length() + 1;
    }

    /* ********************************************
     * Screen and locale
     **********************************************/

    static void applyLocale(Activity activity) {
        new LocaleHelper().applyLocale(activity);
    }

    /**
     * True when the device uses gesture navigation (navigation mode 2), where "back" is a swipe.
     */
    static boolean isSwipeEnabled(Activity activity) {
        // Read by its setting name; a device without the setting yields the default 0 and so
        // false.
        return Settings.Secure.getInt(activity.getContentResolver(), "navigation_mode", 0) == 2;
    }

    /**
     * A listener can fire after its screen has gone, so it checks that the screen still runs.
     */
    static boolean isAlive(BaseActivity activity) {
        // A missing screen counts as not alive.
        return activity != null && activity.isRunning();
    }

    /**
     * No idle timer runs in this app, so there is nothing to extend.
     */
    static void extendIdleTimeout(int millis) {
    }

    /* ********************************************
     * Navigation, links, sharing, store
     **********************************************/

    /**
     * Starts the intent; when no app can handle it, nothing happens.
     */
    static void startActivitySafely(Activity activity, Intent intent) {
        // Only ActivityNotFoundException is caught and logged under TAG; other failures still
        // reach the caller.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.warn(TAG, "startActivitySafely", e.toString());
        }
    }

    /**
     * Opens the address in a viewer; nothing when there is no address.
     */
    static void openUrl(String url, Activity activity) {
        // Uri.parse does not check the text, so a malformed address still reaches the system and,
        // if nothing handles it, ends in the catch of startActivitySafely.
        if (isNullOrEmpty(url)) return;
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void shareText(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser titled with the subject, so the user picks the target app each
        // time.
        startActivitySafely(activity, Intent.createChooser(intent, subject));
    }

    /**
     * The store page of this app, for rating it.
     */
    static void openStore(Activity activity) {
        // Uses the running build's own package name.
        openStorePage(activity, activity.getPackageName());
    }

    /**
     * The store page of the Pro version, whose package name is CalculatorConfig.proPackageName.
     */
    static void openProStore(Activity activity) {
        openStorePage(activity, CalculatorConfig.proPackageName);
    }

    private static void openStorePage(Activity activity, String packageName) {
        // The market scheme needs an installed store app; without one, startActivitySafely only
        // logs.
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /* ********************************************
     * Files and stored values
     **********************************************/

    /**
     * The app's folder under the storage root (where scripts and graphs are saved), created if
     * missing, so the file picker can start there.
     */
    static String getStartDirectory(Activity activity) {
        File folder = new File(FileUtils.getRootDir(activity), CalculatorConfig.folderName);
        // The result of mkdirs is not checked, so the path comes back whether the folder already
        // existed, was made, or could not be made.
        folder.mkdirs();
        return folder.getPath();
    }

    static boolean isStorageWritable(Activity activity) {
        // Tests the storage root, not the app folder below it.
        return new File(FileUtils.getRootDir(activity)).canWrite();
    }

    /**
     * A long from the default preferences, -1 when it was never stored.
     */
    static long getStoredLong(Context context, String key) {
        // A stored -1 reads the same as a missing value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, -1L);
    }

    /**
     * Clears every stored preference of the app.
     */
    static void clearAppData() {
        // Only the default preferences file is cleared, and apply writes in the background.
        // LocaleDelegate keeps the language in a file of its own, so the saved language survives.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().clear().apply();
    }

    static String randomToken(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 of TOKEN_CHARACTERS, so 8 characters
            // give 62^8 (about 2.2e14) tokens; length 0 gives an empty string.
            token.append(TOKEN_CHARACTERS.charAt(random.nextInt(TOKEN_CHARACTERS.length())));
        }
        return token.toString();
    }

    /* ********************************************
     * Analytics
     **********************************************/

    /**
     * Logs a named event under the screen's mode name.
     */
    static void trackEvent(BaseDrawerActivity activity, String event) {
        // activity.modeName files the event under the screen it came from.
        AnalyticsLogger.logScreenEvent(activity, activity.modeName, event);
    }

    /**
     * Logs the code of an evaluated input under the screen's mode name.
     */
    static void reportError(BaseDrawerActivity activity, int code) {
        // Sent as ActionKeys.inputEventKey with the code as its integer value, under the same mode
        // name as trackEvent.
        AnalyticsLogger.logIntEvent(activity, activity.modeName, ActionKeys.inputEventKey, code);
    }
}
