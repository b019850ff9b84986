/*
 * Checks the settings screen by launching the calculator, opening settings and clicking preference
 * rows and their dialog buttons. A row is found through the preference fragment's RecyclerView,
 * which is laid out at a fixed size so the row's view exists before it is clicked. Text
 * preferences are edited through the preference dialog fragment found by its androidx tag. Results
 * are read from the static preferences in PreferenceKeys, from the last message and from the
 * calculator's next answer after Back has applied the settings. BillingClient.testPurchase must
 * run before settings is opened for a pro option to be enabled.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.dialogText;
import static org.calmetix.scalar.AppUser.enter;
import static org.calmetix.scalar.AppUser.grantStoragePermission;
import static org.calmetix.scalar.AppUser.idle;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.launchCalculator;
import static org.calmetix.scalar.AppUser.openScreen;
import static org.calmetix.scalar.AppUser.openSettings;
import static org.calmetix.scalar.AppUser.pickFile;
import static org.calmetix.scalar.AppUser.pickListRow;
import static org.calmetix.scalar.AppUser.resetCalculatorSession;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.transcript;
import static org.calmetix.scalar.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;

/**
 * The settings screen's jobs, each driven from the app's start: the launcher's calculator, the
 * drawer's settings item, clicks on the preference rows and the buttons of their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {

    /** A changed preference is applied to the math library and shows in the next answer. */
    @Test
    public void changedPreferenceChangesTheAnswer() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        SettingsActivity settings = openSettings(calculator).get();

        // The text "1+1" is stored as typed, yet pi then shows two decimal places, 3.14.
        edit(settings, PreferenceKeys.decimalPlacesPreference, "1+1");
        assertEquals("1+1", PreferenceKeys.decimalPlacesPreference.getText());
        // Back applies the changed settings before the calculator is used again.
        settings.onBackPressed();

        String answer = enter(calculator, "pi").trim();
        assertTrue(answer, answer.endsWith(" = 3.14"));
    }

    /** Not a number, infinite or below the minimum is rejected with the message. */
    @Test
    public void badNumbersAreRejected() throws Exception {
        SettingsActivity settings = openSettings(launchCalculator()).get();

        // One input that is not a number, one infinite (1/0) and one below the minimum of -1.
        for (String bad : new String[]{"abc", "1/0", "-2"}) {
            edit(settings, PreferenceKeys.decimalPlacesPreference, bad);
            assertEquals("Decimal places must be a number not less than -1", lastMessage());
            // Each rejected input leaves the default "-1" in place.
            assertEquals("-1", PreferenceKeys.decimalPlacesPreference.getText());
        }
    }

    /** While not owned the result prefix and start-up script options are locked. */
    @Test
    public void proOptionsAreLockedWhileNotOwned() throws Exception {
        SettingsActivity settings = openSettings(launchCalculator()).get();

        assertLocked(settings, PreferenceKeys.resultPrefixPreference, "Result prefix (Pro)",
                "Name prefix of the results. Needs an extension");
        assertLocked(settings, PreferenceKeys.startingScriptPreference, "Start-up script (Pro)",
                "Script loaded when the app starts. Needs an extension");
        assertLocked(settings, PreferenceKeys.startingScriptExePreference, "Run start-up script (Pro)",
                "Run the start-up script when the app starts. Needs an extension");
    }

    /** Once owned, the prefix must be an identifier and names the next result constant. */
    @Test
    public void ownedResultPrefixNamesTheNextResult() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        // The purchase comes before settings is opened, so the prefix row is enabled and its title
        // lacks "(Pro)".
        BillingClient.testPurchase(BillingHelper.skuY);
        SettingsActivity settings = openSettings(calculator).get();
        assertTrue(PreferenceKeys.resultPrefixPreference.isEnabled());
        assertEquals("Result prefix", PreferenceKeys.resultPrefixPreference.getTitle().toString());

        // A prefix starting with a digit is rejected and the default "e" stays.
        edit(settings, PreferenceKeys.resultPrefixPreference, "1x");
        assertEquals(settings.getString(R.string.info_incorrect_option_prefix), lastMessage());
        assertEquals("e", PreferenceKeys.resultPrefixPreference.getText());

        edit(settings, PreferenceKeys.resultPrefixPreference, "r");
        settings.onBackPressed();
        String answer = enter(calculator, "2+3").trim();
        // (?s) lets .* span earlier lines; \b stops the r from matching inside a longer name, so
        // the last line must be like "r3 = 5".
        assertTrue(answer, answer.matches("(?s).*\\br\\d+ = 5$"));
    }

    /** Once owned, a script picked in the file picker is stored and run by the next start. */
    @Test
    public void ownedStartupScriptRunsAtTheNextStart() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        BillingClient.testPurchase(BillingHelper.skuE);
        grantStoragePermission();
        File script = new File(UiHelper.getStartDirectory(calculator), "start.sc");
        try (FileWriter writer = new FileWriter(script)) {
            writer.write("answer = 6*7\n");
        }
        SettingsActivity settings = openSettings(calculator).get();

        // The click opens the text dialog and the file picker.
        click(settings, PreferenceKeys.startingScriptPreference);
        // The click starts the picker for a result on the settings shadow; pickFile picks
        // "start.sc" and the file's path is written into the preference text.
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        pickFile(settings, pick, "start.sc");
        assertEquals(script.getPath(), PreferenceKeys.startingScriptPreference.getText());

        // A typed name that names no file is rejected in the still open dialog.
        confirmEditDialog(settings, "no such script");
        assertEquals("The file name is not correct", lastMessage());
        // The rejected name leaves the picked path stored.
        assertEquals(script.getPath(), PreferenceKeys.startingScriptPreference.getText());

        // Turns on running the start-up script.
        click(settings, PreferenceKeys.startingScriptExePreference);
        assertTrue(PreferenceKeys.startingScriptExePreference.isChecked());
        settings.onBackPressed();

        resetCalculatorSession(); // the next start is a new process
        CalculatorActivity next = launchCalculator();
        // Waits until the script's line has run in the new calculator, which shows 6*7 as 42.
        waitFor(() -> transcript(next).contains("answer = 42"));
        String transcript = transcript(next);
        // The transcript also names the file it loaded by its full path.
        assertTrue(transcript, transcript.contains("Loading: " + script.getPath()));
    }

    /** A cancelled pick says so, and later changes are still applied. */
    @Test
    public void cancelledPickKeepsApplyingChanges() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        BillingClient.testPurchase(BillingHelper.skuE);
        grantStoragePermission();
        SettingsActivity settings = openSettings(calculator).get();

        click(settings, PreferenceKeys.startingScriptPreference);
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        // The picker is opened from the recorded intent and left with Back, so no file is chosen.
        FilePickerActivity picker = openScreen(FilePickerActivity.class, pick).get();
        picker.onBackPressed();
        // Hands the picker's result code back to settings with no data intent, as when a pick is
        // cancelled.
        Shadows.shadowOf(settings).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(), null);
        idle();
        assertEquals("No file was selected", lastMessage());
        // The text dialog stays open after the cancelled pick and is dismissed by hand.
        openPreferenceDialog(settings).dismiss();
        idle();

        edit(settings, PreferenceKeys.decimalPlacesPreference, "2");
        settings.onBackPressed();
        String answer = enter(calculator, "pi").trim();
        // Decimal places "2" still reach the engine, so pi shows 3.14.
        assertTrue(answer, answer.endsWith(" = 3.14"));
    }

    /** The switches keep history / sound and full screen / grads are set opposite. */
    @Test
    public void linkedSwitchesTakeOppositeStates() throws Exception {
        SettingsActivity settings = openSettings(launchCalculator()).get();

        // Checking sound turns keep history off.
        click(settings, PreferenceKeys.soundPreference);
        assertTrue(PreferenceKeys.soundPreference.isChecked());
        assertFalse(PreferenceKeys.keepHistoryPreference.isChecked());
        // Checking keep history turns sound off again.
        click(settings, PreferenceKeys.keepHistoryPreference);
        assertTrue(PreferenceKeys.keepHistoryPreference.isChecked());
        assertFalse(PreferenceKeys.soundPreference.isChecked());

        // A click on grads turns it off and full screen on.
        click(settings, PreferenceKeys.gradsPreference);
        assertFalse(PreferenceKeys.gradsPreference.isChecked());
        assertTrue(PreferenceKeys.fullScreenPreference.isChecked());
        // A click on full screen turns it off and grads back on.
        click(settings, PreferenceKeys.fullScreenPreference);
        assertFalse(PreferenceKeys.fullScreenPreference.isChecked());
        assertTrue(PreferenceKeys.gradsPreference.isChecked());
    }

    /** After the confirmation every option is back at its default and applied. */
    @Test
    public void restoreDefaultsAfterConfirmation() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        SettingsActivity settings = openSettings(calculator).get();
        // Two options are changed first so the reset has something to undo.
        click(settings, PreferenceKeys.soundPreference);
        edit(settings, PreferenceKeys.decimalPlacesPreference, "3");

        // The row held in aboutPreference opens the restore-defaults confirmation.
        click(settings, PreferenceKeys.aboutPreference);
        assertEquals("Restore the default options?", dialogText(R.id.getConfirmationTitleTextView));
        tapDialogButton(R.id.getConfirmationOkButton);

        assertEquals("Applying the settings", lastMessage());
        assertTrue(PreferenceKeys.keepHistoryPreference.isChecked());
        assertFalse(PreferenceKeys.soundPreference.isChecked());
        // After the reset keep history is on, sound off and decimal places back at "-1".
        assertEquals("-1", PreferenceKeys.decimalPlacesPreference.getText());
        settings.onBackPressed();
        String answer = enter(calculator, "pi").trim();
        // With decimal places at -1 pi shows 3.14159265358979 instead of the rounded 3.14.
        assertTrue(answer, answer.endsWith(" = 3.14159265358979"));
    }

    /** "no" saves the language, and the next start uses it. */
    @Test
    public void languageIsSavedForTheNextStart() throws Exception {
        SettingsActivity settings = openSettings(launchCalculator()).get();

        // Clicks the row of themePreference and picks the row whose text is "English".
        chooseLanguage(settings, "English");
        // The Cancel ("no") button keeps the chosen language but does not restart the app.
        tapDialogButton(R.id.getConfirmationCancelButton);
        assertEquals("The language changes after a restart", lastMessage());
        // A new launch reads the saved language, so its first locale is "en".
        assertEquals("en", launchCalculator().getResources().getConfiguration().getLocales().get(0).toString());
    }

    /** A setting statement on the command line is written back to the preferences. */
    @Test
    public void settingStatementIsWrittenToThePreferences() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        String answer = enter(calculator, "places 3").trim();
        // The command-line statement echoes as "places = 3".
        assertTrue(answer, answer.endsWith("places = 3"));

        openSettings(calculator);
        // Opening settings shows the value the statement wrote.
        assertEquals("3", PreferenceKeys.decimalPlacesPreference.getText());
    }

    // -----------------------------------------------------------------------------------------

    private static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        // The preference fragment is the one placed in the settings_content container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_content);
    }

    /** Clicks the preference's row in the list. */
    private static void click(SettingsActivity settings, Preference preference) {
        row(settings, preference).performClick();
        // idle lets the click's dialog or started activity appear before callers check.
        idle();
    }

    private static View row(SettingsActivity settings, Preference preference) {
        RecyclerView list = fragment(settings).getListView();
        // Finds the preference's position in the adapter, which differs from its list index when
        // groups or hidden rows are present.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(position);
        // A RecyclerView creates view holders only when measured and laid out; without the 480 by
        // 800 pass findViewHolderForAdapterPosition would return null.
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
        // The text field of an androidx preference dialog has the id android.R.id.edit.
        AlertDialog dialog = (AlertDialog) openPreferenceDialog(settings).getDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        // The positive button runs the preference's change check; a rejected text leaves the
        // stored value as it was.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DialogFragment openPreferenceDialog(SettingsActivity settings) {
        // PreferenceFragmentCompat shows its dialogs under this tag; the result is null when no
        // preference dialog is open, which assertLocked relies on.
        return (DialogFragment) fragment(settings).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    }

    private static void chooseLanguage(SettingsActivity settings, String language) {
        click(settings, PreferenceKeys.themePreference);
        ListView list = ((AlertDialog) openPreferenceDialog(settings).getDialog()).getListView();
        // Walks the list rows until one's text equals the wanted language exactly.
        int row = 0;
        while (!list.getAdapter().getItem(row).toString().equals(language)) row++;
        pickListRow(list, row);
    }

    private static void assertLocked(SettingsActivity settings, Preference preference, String title, String summary) {
        // A locked option is disabled and shows its "(Pro)" title and a summary saying an
        // extension is needed.
        assertFalse(preference.isEnabled());
        assertEquals(title, preference.getTitle().toString());
        assertEquals(summary, preference.getSummary().toString());
        click(settings, preference);
        // Clicking a locked row opens no text dialog and starts no picker.
        assertNull(openPreferenceDialog(settings));
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }
}
