/*
 * Exercises the script screen by starting the calculator, opening the script screen from the
 * drawer and using its buttons and dialogs. openScriptScreen keeps the activity controller and the
 * current ScriptActivity in fields; later helpers read script, so every test calls
 * openScriptScreen first. type replaces the editor text, run clicks a button and polls runTask
 * until it reports FINISHED, and results normalizes the output view for comparison. Features
 * locked to a purchase are checked in two steps: a click first shows the pro dialog, then
 * BillingClient.testPurchase records the product and the screen is opened again from its own
 * drawer before the feature is used.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.grantStoragePermission;
import static org.calmetix.scalar.AppUser.idle;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.launchCalculator;
import static org.calmetix.scalar.AppUser.openScreenFromDrawerMenu;
import static org.calmetix.scalar.AppUser.pickFile;
import static org.calmetix.scalar.AppUser.pickListRow;
import static org.calmetix.scalar.AppUser.sharedIntent;
import static org.calmetix.scalar.AppUser.showingDialogWith;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.text;
import static org.calmetix.scalar.AppUser.waitFor;
import static org.calmetix.scalar.AppUser.waitForDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import util.FileUtils;

/**
 * The script screen's jobs, each driven from the app's start: the launcher opens the calculator,
 * the drawer's script item opens the script screen, and the test clicks its buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest extends JobsTestBase {

    /**
     * Kept so scriptIsKeptAcrossRecreation can recreate the activity; script always points at the
     * activity currently in use and is replaced after every open or recreation.
     */
    private ActivityController<ScriptActivity> controller;
    private ScriptActivity script;

    @Test
    public void runShowsEachLinesValueInOrder() throws Exception {
        openScriptScreen();
        // The comment line and the empty line produce no output; definitions echo themselves, and
        // bare expressions get a numbered result constant, shown as e#.
        type("// factorial of n\n\nn = 5\nfac(k) = if(k <= 1, 1, k * fac(k - 1))\nfac(n)\nfac(3) + 1\n");
        run(script.runButton);
        // fac(n) with n = 5 gives 5·4·3·2·1 = 120, and fac(3) + 1 gives 6 + 1 = 7.
        assertTrue(results(), results().endsWith(
                "Scalar > n = 5\nn = 5\n"
                        + "Scalar > fac(k) = if(k <= 1, 1, k * fac(k - 1))\nfac(k) = if(k <= 1, 1, k * fac(k - 1))\n"
                        + "Scalar > fac(n)\ne# = 120\n"
                        + "Scalar > fac(3) + 1\ne# = 7\n"));
        // Comment lines are never echoed into the results.
        assertFalse(results().contains("factorial"));
    }

    @Test
    public void lineWithAnErrorStopsTheRunAndShowsItsLineNumber() throws Exception {
        openScriptScreen();
        type("a = 2\nb = a +* 3\nc = 4\n");
        run(script.runButton);
        // The position is 1-based: in "b = a +* 3" the '*' is the eighth character, so it is
        // reported "at 8".
        assertTrue(results(), results().endsWith("Scalar > a = 2\na = 2\n"
                + "Scalar > b = a +* 3\nError in line 2\nsyntax error at 8: unexpected '*'\n"));
        // The run stops at the failing line, so the third line never runs.
        assertFalse(results().contains("c = 4"));
    }

    @Test
    public void runLineIsLockedUntilBoughtThenRunsOnlyTheCurrentLine() throws Exception {
        openScriptScreen();
        script.runLineButton.performClick();
        assertProDialogShown();

        // Records a purchase of skuB; the screen is then opened again before the button is used.
        BillingClient.testPurchase(BillingHelper.skuB);
        openScriptScreen();
        type("x = 6\ny = 6 * 7\nz = 1\n");
        // The caret at offset 7 lies inside the second line, so only "y = 6 * 7" runs and gives
        // 42.
        script.textProcessor.setSelection("x = 6\ny".length());
        run(script.runLineButton);
        assertTrue(results(), results().endsWith("Scalar > y = 6 * 7\ny = 42\n"));
        assertFalse(results().contains("x = 6"));
        assertFalse(results().contains("z = 1"));
    }

    @Test
    public void lineUpAndDownMoveTheCursorByLines() throws Exception {
        openScriptScreen();
        type("a = 1\nb = 2\nc = 3");
        // "a = 1\n" is six characters, so the line starts are at offsets 0, 6 and 12.
        script.textProcessor.setSelection(0);

        script.lineDownButton.performClick();
        // From offset 0 a click on the line-down button moves to 6, the next line's start.
        assertEquals("a = 1\n".length(), script.textProcessor.getSelectionStart());
        script.lineDownButton.performLongClick();
        // The long press moves on from 6 to 12.
        assertEquals("a = 1\nb = 2\n".length(), script.textProcessor.getSelectionStart());
        script.lineUpButton.performClick();
        assertEquals("a = 1\n".length(), script.textProcessor.getSelectionStart());
        script.lineUpButton.performLongClick();
        // The long press on the line-up button goes from 6 back to 0.
        assertEquals(0, script.textProcessor.getSelectionStart());
    }

    @Test
    public void exampleReplacesTheScriptAndEditingMarksItUnsaved() throws Exception {
        openScriptScreen();
        type("x = 1\n");
        script.exampleButton.performClick();
        idle();
        ListView list = showingDialogWith(R.id.listViewDialogListView).findViewById(R.id.listViewDialogListView);
        // The example dialog lists nine scripts; row 2 loads ExampleScripts' script 2.
        assertEquals(9, list.getAdapter().getCount());
        pickListRow(list, 2);

        StringBuilder example = new StringBuilder();
        // The expected editor text is each example line followed by a newline, including the last
        // one.
        for (String line : ExampleScripts.getScriptLines(2)) {
            example.append(line).append('\n');
        }
        assertEquals(example.toString(), script.codeEditor.getText());
        String title = ExampleScripts.getExampleTitle(2);
        // Loading an example sets the file title to its title with no unsaved mark.
        assertEquals(title, fileTitle());

        script.textProcessor.getText().append("y = 2\n");
        // An edit after loading wraps the title in asterisks to mark it unsaved.
        assertEquals("*" + title + "*", fileTitle());
    }

    @Test
    public void helpSearchInsertsThePickedItemAtTheCursor() throws Exception {
        openScriptScreen();
        type("x = \n");
        // Caret at offset 4, just after "x = ", where the picked item goes.
        script.textProcessor.setSelection("x = ".length());
        // A long press on the example button opens the help search instead of the example list.
        script.exampleButton.performLongClick();
        idle();
        Dialog dialog = showingDialogWith(R.id.searchHelpDialogSearchEditText);
        ((EditText) dialog.findViewById(R.id.searchHelpDialogSearchEditText)).setText("sqrt");
        ListView list = dialog.findViewById(R.id.searchHelpDialogListView);
        pickListRow(list, 0);
        assertEquals("x = sqrt()\n", script.codeEditor.getText());
        // The inserted "sqrt()" leaves the caret at offset 9, between the parentheses.
        assertEquals("x = sqrt(".length(), script.textProcessor.getSelectionStart());
    }

    @Test
    public void clearEmptiesTheResultsAndLongPressEmptiesTheScript() throws Exception {
        openScriptScreen();
        type("1 + 1\n");
        run(script.runButton);
        // A click empties only the results view; the script is left as it was.
        script.clearResultButton.performClick();
        idle();
        assertEquals("", results());
        assertEquals("1 + 1\n", script.codeEditor.getText());

        // A long press empties the script, which counts as an unsaved change.
        script.clearResultButton.performLongClick();
        assertEquals("", script.codeEditor.getText());
        assertTrue(fileTitle().startsWith("*"));
    }

    @Test
    public void undoRedoIsLockedUntilBoughtThenUndoesAndRedoes() throws Exception {
        openScriptScreen();
        script.undoButton.performClick();
        assertProDialogShown();

        BillingClient.testPurchase(BillingHelper.skuF);
        openScriptScreen();
        type("a = 1\n");
        // The append is a separate edit after type's text, so one undo returns to "a = 1\n".
        script.textProcessor.getText().append("b = 2\n");
        script.undoButton.performClick();
        assertEquals("a = 1\n", script.codeEditor.getText());
        script.redoButton.performClick();
        assertEquals("a = 1\nb = 2\n", script.codeEditor.getText());
    }

    @Test
    public void saveIsLockedUntilBoughtThenWritesTheFileAndAsksBeforeReplacing() throws Exception {
        openScriptScreen();
        script.saveButton.performClick();
        assertProDialogShown();

        BillingClient.testPurchase(BillingHelper.skuI);
        // Saving writes under the root directory, so storage permission is granted as well as
        // skuI.
        grantStoragePermission();
        openScriptScreen();
        type("a = 1\n");
        script.saveButton.performClick();
        idle();
        Dialog nameDialog = showingDialogWith(R.id.getTextEditText);
        ((EditText) nameDialog.findViewById(R.id.getTextEditText)).setText("mine");
        tapDialogButton(nameDialog, R.id.getTextOkButton);
        // The typed name "mine" is saved with ".sc" appended inside CalculatorConfig.folderName.
        File file = new File(FileUtils.joinPath(FileUtils.getRootDir(script), CalculatorConfig.folderName, "mine.sc"));
        assertEquals("a = 1\n", read(file));
        assertEquals("mine.sc", fileTitle());

        script.textProcessor.getText().append("b = 2\n");
        script.saveButton.performClick();
        idle();
        nameDialog = showingDialogWith(R.id.getTextEditText);
        // The second save offers the current file's name without its extension.
        assertEquals("mine", text(nameDialog, R.id.getTextEditText));
        tapDialogButton(nameDialog, R.id.getTextOkButton);
        // The file still holds the old text after OK, because replacing an existing file first
        // asks for confirmation.
        assertEquals("a = 1\n", read(file));
        tapDialogButton(R.id.getConfirmationOkButton);
        assertEquals("a = 1\nb = 2\n", read(file));
        assertEquals("mine.sc", fileTitle());
    }

    @Test
    public void openIsLockedUntilBoughtThenLoadsThePickedFile() throws Exception {
        openScriptScreen();
        script.openButton.performClick();
        assertProDialogShown();

        // The same skuI that unlocked saving in the other test also unlocks opening.
        BillingClient.testPurchase(BillingHelper.skuI);
        grantStoragePermission();
        openScriptScreen();
        File file = new File(UiHelper.getStartDirectory(script), "loaded.sc");
        // The file is written into the picker's start directory before the open button is clicked.
        Files.write(file.toPath(), "x = 3\ny = x * 2\n".getBytes(StandardCharsets.UTF_8));
        script.openButton.performClick();
        idle();

        // Opening starts a file picker for a result; pickFile drives that picker to the named file
        // and returns it, finished once the pick is made.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(script).getNextStartedActivityForResult();
        assertTrue(pickFile(script, pick.intent, "loaded.sc").isFinishing());
        assertEquals("x = 3\ny = x * 2\n", script.codeEditor.getText());
        assertEquals("loaded.sc", fileTitle());
    }

    @Test
    public void shareIsLockedUntilBoughtThenSharesTheScriptAndItsResults() throws Exception {
        openScriptScreen();
        script.shareButton.performClick();
        assertProDialogShown();

        BillingClient.testPurchase(BillingHelper.skuA);
        openScriptScreen();
        type("2 * 3\n");
        // Results are cleared first so that after the run they hold exactly one input and one
        // answer.
        script.clearResultButton.performClick();
        run(script.runButton);

        script.shareButton.performClick();
        Intent shared = sharedIntent(script);
        // A short click shares only the script text.
        assertEquals("2 * 3\n", shared.getStringExtra(Intent.EXTRA_TEXT));

        script.shareButton.performLongClick();
        shared = sharedIntent(script);
        // Here the constant is normalized to e#, while the shared text below keeps its real number
        // and only swaps non-breaking spaces.
        assertEquals("Scalar > 2 * 3\ne# = 6\n", results());
        // A long press shares the script, a line of seven dashes and the results.
        assertEquals("2 * 3\n\n-------\n" + script.resultTextView.getText().toString().replace('\u00a0', ' '),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cancelInTheProgressDialogStopsTheRun() throws Exception {
        openScriptScreen();
        // Summing up to 1e12 runs long enough for the cancel to arrive while the run is in
        // progress.
        type("sum(i, 1, 1e12, i)\n");
        script.clearResultButton.performClick();
        script.runButton.performClick();
        // Waits until the progress dialog is showing, since it appears only after the run has
        // started.
        Dialog progress = waitForDialogWith(R.id.progressCancelButton);
        progress.findViewById(R.id.progressCancelButton).performClick();
        waitForTheRun();
        assertTrue(script.runTask.isCancelled());
        assertFalse(progress.isShowing());
        assertEquals(script.getString(R.string.info_scalar_task_cancelled), lastMessage());
        // Results were cleared before the run, so an empty view shows that the cancelled run added
        // nothing.
        assertEquals("", results());
    }

    @Test
    public void scriptIsKeptAcrossRecreation() throws Exception {
        openScriptScreen();
        type("kept = 1\n");
        controller.recreate();
        idle();
        // The old instance is gone after recreate, so script must be fetched from the controller
        // again.
        script = controller.get();
        assertEquals("kept = 1\n", script.codeEditor.getText());
        // The title is the no-title text marked unsaved, since the kept script was never saved.
        assertEquals("*" + script.getString(R.string.title_no_title) + "*", fileTitle());
    }

    // -------------------------------------------------------------------------------------------

    /**
     * The first call starts the app from its launcher; each call then opens the script screen
     * from the current screen's drawer.
     */
    private void openScriptScreen() throws Exception {
        // script is null only before the first call in a test, since JUnit 4 makes a new instance
        // per test method; later calls open the screen from the current script screen's drawer.
        controller = openScreenFromDrawerMenu(script == null ? launchCalculator() : script,
                R.id.scriptMenuItem, ScriptActivity.class);
        script = controller.get();
    }

    private void type(String text) {
        script.textProcessor.setText(text);
    }

    private void run(View button) throws Exception {
        button.performClick();
        waitForTheRun();
    }

    private void waitForTheRun() throws InterruptedException {
        // Depends on runTask having been set by the button click; polls its status until the run
        // has completed or been cancelled.
        waitFor(() -> script.runTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * The results as shown, with plain spaces for the non-breaking ones; the number of each result
     * constant (e1, e2, ...) counts over the session and shows as "e#".
     */
    private String results() {
        // With (?m) only line starts are rewritten, so "e12 = 6" becomes "e# = 6" while other text
        // containing e and digits stays as it was.
        return script.resultTextView.getText().toString().replace('\u00a0', ' ').replaceAll("(?m)^e\\d+ = ", "e# = ");
    }

    private String fileTitle() {
        return script.fileNameTextView.getText().toString();
    }

    private void assertProDialogShown() {
        idle();
        // idle first lets the pro dialog show; it is found by its OK button.
        assertNotNull(showingDialogWith(R.id.proFeatureOkButton));
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8, the encoding the tests use to write files.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
