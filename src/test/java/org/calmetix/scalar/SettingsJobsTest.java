package org.calmetix.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;

import org.calmetix.scalar.lite.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

import r9.FilePickerActivity;

/**
 * The settings screen's jobs, each driven from the app's start: the launcher's calculator, the
 * drawer's settings item, clicks on the preference rows and the buttons of their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Purchases live in static flags and AppTracker's preferences; a new process starts with none. */
    @After
    public void forgetPurchases() {
        BillingHelper.purchasedItemY = false;
        BillingHelper.purchasedItemE = false;
        BillingHelper.purchaseStateLoaded = false;
        AppTracker.preferences = null;
        AppTracker.prefsEditor = null;
    }

    /** P1: a changed preference is applied to the math library and shows in the next answer. */
    @Test
    public void changedPreferenceChangesTheAnswer() throws Exception {
        CalculatorActivity calculator = startApp();
        SettingsActivity settings = openSettings(calculator);

        edit(settings, PreferenceKeys.decimalPlacesPreference, "1+1");
        assertEquals("1+1", PreferenceKeys.decimalPlacesPreference.getText());
        settings.onBackPressed();

        String answer = evaluate(calculator, "pi");
        assertTrue(answer, answer.endsWith(" = 3.14"));
    }

    /** P2: not a number, infinite or below the minimum is rejected with the message. */
    @Test
    public void badNumbersAreRejected() throws Exception {
        SettingsActivity settings = openSettings(startApp());

        for (String bad : new String[]{"abc", "1/0", "-2"}) {
            edit(settings, PreferenceKeys.decimalPlacesPreference, bad);
            assertEquals("Decimal places must be a number not less than -1", latestMessage());
            assertEquals("-1", PreferenceKeys.decimalPlacesPreference.getText());
        }
    }

    /** P3, P4: while not owned the result prefix and start-up script options are locked. */
    @Test
    public void proOptionsAreLockedWhileNotOwned() {
        SettingsActivity settings = openSettings(startApp());

        assertLocked(settings, PreferenceKeys.resultPrefixPreference, "Result prefix (Pro)",
                "Name prefix of the results. Needs an extension");
        assertLocked(settings, PreferenceKeys.startingScriptPreference, "Start-up script (Pro)",
                "Script loaded when the app starts. Needs an extension");
        assertLocked(settings, PreferenceKeys.startingScriptExePreference, "Run start-up script (Pro)",
                "Run the start-up script when the app starts. Needs an extension");
    }

    /** P3: once owned, the prefix must be an identifier and names the next result constant. */
    @Test
    public void ownedResultPrefixNamesTheNextResult() throws Exception {
        CalculatorActivity calculator = startApp();
        BillingClient.testPurchase(BillingHelper.skuY);
        SettingsActivity settings = openSettings(calculator);
        assertTrue(PreferenceKeys.resultPrefixPreference.isEnabled());
        assertEquals("Result prefix", PreferenceKeys.resultPrefixPreference.getTitle().toString());

        edit(settings, PreferenceKeys.resultPrefixPreference, "1x");
        assertEquals(settings.getString(R.string.info_incorrect_option_prefix), latestMessage());
        assertEquals("e", PreferenceKeys.resultPrefixPreference.getText());

        edit(settings, PreferenceKeys.resultPrefixPreference, "r");
        settings.onBackPressed();
        String answer = evaluate(calculator, "2+3");
        assertTrue(answer, answer.matches("(?s).*\\br\\d+ = 5$"));
    }

    /** P4: once owned, a script picked in the file picker is stored and run by the next start. */
    @Test
    public void ownedStartupScriptRunsAtTheNextStart() throws Exception {
        CalculatorActivity calculator = startApp();
        BillingClient.testPurchase(BillingHelper.skuE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File script = new File(UiHelper.getStartDirectory(calculator), "start.sc");
        try (FileWriter writer = new FileWriter(script)) {
            writer.write("answer = 6*7\n");
        }
        SettingsActivity settings = openSettings(calculator);

        // The click opens the text dialog and the file picker.
        click(settings, PreferenceKeys.startingScriptPreference);
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        ListView files = findList(picker.getWindow().getDecorView());
        int row = 0;
        while (!files.getAdapter().getItem(row).equals("start.sc")) row++;
        Shadows.shadowOf(files).performItemClick(row);
        Shadows.shadowOf(settings).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        idle();
        assertEquals(script.getPath(), PreferenceKeys.startingScriptPreference.getText());

        // A typed name that names no file is rejected in the still open dialog.
        confirmEditDialog(settings, "no such script");
        assertEquals("The file name is not correct", latestMessage());
        assertEquals(script.getPath(), PreferenceKeys.startingScriptPreference.getText());

        click(settings, PreferenceKeys.startingScriptExePreference);
        assertTrue(PreferenceKeys.startingScriptExePreference.isChecked());
        settings.onBackPressed();

        CalculatorActivity.launchCount = 0; // the next start is a new process
        CalculatorActivity next = startApp();
        String transcript = waitForText(next, "answer = 42");
        assertTrue(transcript, transcript.contains("Loading: " + script.getPath()));
    }

    /** P4: a cancelled pick says so, and later changes are still applied. */
    @Test
    public void cancelledPickKeepsApplyingChanges() throws Exception {
        CalculatorActivity calculator = startApp();
        BillingClient.testPurchase(BillingHelper.skuE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        SettingsActivity settings = openSettings(calculator);

        click(settings, PreferenceKeys.startingScriptPreference);
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        picker.onBackPressed();
        Shadows.shadowOf(settings).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), null);
        idle();
        assertEquals("No file was selected", latestMessage());
        openPreferenceDialog(settings).dismiss();
        idle();

        edit(settings, PreferenceKeys.decimalPlacesPreference, "2");
        settings.onBackPressed();
        String answer = evaluate(calculator, "pi");
        assertTrue(answer, answer.endsWith(" = 3.14"));
    }

    /** P5: the switches keep history / sound and full screen / grads are set opposite. */
    @Test
    public void linkedSwitchesTakeOppositeStates() {
        SettingsActivity settings = openSettings(startApp());

        click(settings, PreferenceKeys.soundPreference);
        assertTrue(PreferenceKeys.soundPreference.isChecked());
        assertFalse(PreferenceKeys.keepHistoryPreference.isChecked());
        click(settings, PreferenceKeys.keepHistoryPreference);
        assertTrue(PreferenceKeys.keepHistoryPreference.isChecked());
        assertFalse(PreferenceKeys.soundPreference.isChecked());

        click(settings, PreferenceKeys.gradsPreference);
        assertFalse(PreferenceKeys.gradsPreference.isChecked());
        assertTrue(PreferenceKeys.fullScreenPreference.isChecked());
        click(settings, PreferenceKeys.fullScreenPreference);
        assertFalse(PreferenceKeys.fullScreenPreference.isChecked());
        assertTrue(PreferenceKeys.gradsPreference.isChecked());
    }

    /** P6: after the confirmation every option is back at its default and applied. */
    @Test
    public void restoreDefaultsAfterConfirmation() throws Exception {
        CalculatorActivity calculator = startApp();
        SettingsActivity settings = openSettings(calculator);
        click(settings, PreferenceKeys.soundPreference);
        edit(settings, PreferenceKeys.decimalPlacesPreference, "3");

        click(settings, PreferenceKeys.aboutPreference);
        assertEquals("Restore the default options?", ((TextView) latestDialogWith(R.id.getConfirmationTitleTextView)
                .findViewById(R.id.getConfirmationTitleTextView)).getText().toString());
        clickDialogButton(R.id.getConfirmationOkButton);

        assertEquals("Applying the settings", latestMessage());
        assertTrue(PreferenceKeys.keepHistoryPreference.isChecked());
        assertFalse(PreferenceKeys.soundPreference.isChecked());
        assertEquals("-1", PreferenceKeys.decimalPlacesPreference.getText());
        settings.onBackPressed();
        String answer = evaluate(calculator, "pi");
        assertTrue(answer, answer.endsWith(" = 3.14159265358979"));
    }

    /** P7: "no" saves the language, and the next start uses it. */
    @Test
    public void languageIsSavedForTheNextStart() {
        SettingsActivity settings = openSettings(startApp());

        chooseLanguage(settings, "English");
        clickDialogButton(R.id.getConfirmationCancelButton);
        assertEquals("The language changes after a restart", latestMessage());
        assertEquals("en", startApp().getResources().getConfiguration().getLocales().get(0).toString());
    }

    /** T2: a setting statement on the command line is written back to the preferences. */
    @Test
    public void settingStatementIsWrittenToThePreferences() throws Exception {
        CalculatorActivity calculator = startApp();
        String answer = evaluate(calculator, "places 3");
        assertTrue(answer, answer.endsWith("places = 3"));

        openSettings(calculator);
        assertEquals("3", PreferenceKeys.decimalPlacesPreference.getText());
    }

    // -----------------------------------------------------------------------------------------

    private static CalculatorActivity startApp() {
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        idle();
        return calculator;
    }

    private static SettingsActivity openSettings(Activity from) {
        NavigationView navigation = from.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(R.id.settingsMenuItem, 0);
        idle();
        Intent intent;
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SettingsActivity.class.getName()));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_content);
    }

    /** Clicks the preference's row in the list. */
    private static void click(SettingsActivity settings, Preference preference) {
        row(settings, preference).performClick();
        idle();
    }

    private static View row(SettingsActivity settings, Preference preference) {
        RecyclerView list = fragment(settings).getListView();
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the preference's text dialog, types the text and presses OK. */
    private static void edit(SettingsActivity settings, EditTextPreference preference, String text) {
        click(settings, preference);
        confirmEditDialog(settings, text);
    }

    private static void confirmEditDialog(SettingsActivity settings, String text) {
        AlertDialog dialog = (AlertDialog) openPreferenceDialog(settings).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DialogFragment openPreferenceDialog(SettingsActivity settings) {
        return (DialogFragment) fragment(settings).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    }

    private static void chooseLanguage(SettingsActivity settings, String language) {
        click(settings, PreferenceKeys.themePreference);
        ListView list = ((AlertDialog) openPreferenceDialog(settings).getDialog()).getListView();
        int row = 0;
        while (!list.getAdapter().getItem(row).toString().equals(language)) row++;
        Shadows.shadowOf(list).performItemClick(row);
        idle();
    }

    private static void assertLocked(SettingsActivity settings, Preference preference, String title, String summary) {
        assertFalse(preference.isEnabled());
        assertEquals(title, preference.getTitle().toString());
        assertEquals(summary, preference.getSummary().toString());
        click(settings, preference);
        assertNull(openPreferenceDialog(settings));
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    private static void clickDialogButton(int id) {
        latestDialogWith(id).findViewById(id).performClick();
        idle();
    }

    /** The text of the latest message (ToastDialog). */
    private static String latestMessage() {
        return ((TextView) latestDialogWith(R.id.toastTextView).findViewById(R.id.toastTextView)).getText().toString();
    }

    /** The latest dialog shown that holds the view; progress dialogs of the engine come and go. */
    private static Dialog latestDialogWith(int id) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        throw new AssertionError("no dialog shown");
    }

    /** Types the line on the command line, presses Enter and returns what the transcript gained. */
    private static String evaluate(CalculatorActivity calculator, String line) throws InterruptedException {
        TextView transcript = calculator.findViewById(R.id.resultTextView);
        String before = text(transcript);
        ((TextView) calculator.findViewById(R.id.commandEditText)).setText(line);
        calculator.findViewById(R.id.enterButton).performClick();
        for (int i = 0; i < 200 && text(transcript).equals(before); i++) {
            Thread.sleep(20);
            idle();
        }
        return text(transcript).substring(before.length()).trim();
    }

    private static String waitForText(CalculatorActivity calculator, String text) throws InterruptedException {
        TextView transcript = calculator.findViewById(R.id.resultTextView);
        for (int i = 0; i < 200 && !text(transcript).contains(text); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(transcript), text(transcript).contains(text));
        return text(transcript);
    }

    /** The transcript's text, its no-break spaces read as spaces. */
    private static String text(TextView transcript) {
        return transcript.getText().toString().replace('\u00a0', ' ');
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
