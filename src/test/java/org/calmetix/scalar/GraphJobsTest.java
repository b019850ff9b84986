/*
 * Drives the graph screen end to end through its own widgets. openGraphScreen reaches the screen
 * from the calculator's drawer, fill sets the input fields, draw clicks the draw button and waits
 * for a new finished PlotTask, and points turns a plotted series into a short string that the
 * asserts compare. The fields controller and graph carry the current screen between these helpers,
 * so openGraphScreen must run first in every test. It runs again after a purchase, so the checks
 * run on a screen created after it. JobsTestBase resets the purchase state and background work
 * around each test.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.closeMessages;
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
import static org.calmetix.scalar.AppUser.waitFor;
import static org.calmetix.scalar.AppUser.waitForDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import util.FileUtils;

/**
 * The graph screen's jobs, each driven from the app's start: the launcher opens the
 * calculator, the drawer's graph item opens the graph screen, and the test uses its fields,
 * buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphJobsTest extends JobsTestBase {

    /**
     * Controller of the screen last opened by openGraphScreen; graphIsKeptForTheNextScreen uses it
     * to pause, stop and destroy that screen.
     */
    private ActivityController<GraphActivity> controller;
    /**
     * Null until the first openGraphScreen of a test, since JUnit makes a new instance for each
     * test; that null is how openGraphScreen knows to launch the calculator first.
     */
    private GraphActivity graph;

    /** The expressions are sampled over the range with the step; a range that is empty draws nothing. */
    @Test
    public void drawPlotsTheExpressionsOverTheRangeAndABadRangeDrawsNothing() throws Exception {
        openGraphScreen();
        // From -3 to 3 with step 1 gives seven samples, so t^2 yields the points -3 to 3 with the
        // values 9, 4, 1, 0, 1, 4, 9.
        fill("t", "-3", "3", "1", "t^2", "sin(t)");
        draw();
        List<Series> series = graph.graphView.getSeries();
        // number writes whole values without a fraction, so 9.0 appears as 9.
        assertEquals("(-3,9)(-2,4)(-1,1)(0,0)(1,1)(2,4)(3,9)", points(series.get(0)));
        assertEquals("sin(t)", series.get(1).getTitle());
        // Sine values are not whole and print in Double.toString form, so only the last two points
        // are compared, built the same way.
        assertTrue(points(series.get(1)).endsWith("(2," + Math.sin(2) + ")(3," + Math.sin(3) + ")"));

        // Kept to show below that a rejected range starts no new task.
        PlotTask last = graph.drawTask;
        // From and to are both 1, so the range is empty; the step is left blank.
        fill("t", "1", "1", "", "t", "");
        // Clicked directly rather than through draw, whose wait needs a new task that a rejected
        // range never creates.
        graph.drawButton.performClick();
        assertEquals(graph.getString(R.string.info_graph_range_from_equals_range_to_error), lastMessage());
        // The same object as before the click, so no PlotTask was made.
        assertSame(last, graph.drawTask);
    }

    /** Leaving a field checks every field and marks a bad one in the error colour. */
    @Test
    public void leavingAFieldMarksABadExpressionAndABadVariableName() throws Exception {
        openGraphScreen();
        fill("x", "0", "1", "", "", "");
        // Focus goes to the expression first, so the next focus change counts as leaving it.
        graph.expr1Input.requestFocus();
        graph.expr1Input.setText("x +* 2");
        // Moving focus away runs the check of every field.
        graph.by1Input.requestFocus();
        assertEquals(GraphActivity.ERROR_TEXT_COLOR, graph.expr1Input.getCurrentTextColor());
        // The message ends with the number of the bad expression, here 1.
        assertEquals(graph.getString(R.string.info_graph_series_error) + ": 1", lastMessage());

        // With the expression valid again, only the variable name "2x" is bad; leaving rechecks
        // all fields, so expr1 returns to the valid colour.
        graph.expr1Input.setText("x + 2");
        graph.varNameInput.requestFocus();
        graph.varNameInput.setText("2x");
        graph.by1Input.requestFocus();
        assertEquals(GraphActivity.VALID_TEXT_COLOR, graph.expr1Input.getCurrentTextColor());
        assertEquals(GraphActivity.ERROR_TEXT_COLOR, graph.varNameInput.getCurrentTextColor());
        assertEquals(graph.getString(R.string.info_graph_var_name_error), lastMessage());
    }

    /** A clear button empties its field and its long press puts the text back; clear-all swaps. */
    @Test
    public void clearOneFieldOrAllAndTakeItBack() throws Exception {
        openGraphScreen();
        fill("x", "-1", "1", "", "x^3", "2*x");
        // A short click empties only this field.
        graph.clearExpr1Button.performClick();
        assertEquals("", text(graph.expr1Input));
        // The long press puts back the text the click removed.
        graph.clearExpr1Button.performLongClick();
        assertEquals("x^3", text(graph.expr1Input));

        // Clear-all empties every field and shows its message.
        graph.clearAllButton.performClick();
        assertEquals(graph.getString(R.string.info_graph_clear_all), lastMessage());
        // The joined text is empty only if all three fields are empty.
        assertEquals("", text(graph.varNameInput) + text(graph.rangeFromInput) + text(graph.expr2Input));
        // The first long press restores every field as fill set it.
        graph.clearAllButton.performLongClick();
        assertEquals("x|-1|1|x^3|2*x", text(graph.varNameInput) + "|" + text(graph.rangeFromInput) + "|"
                + text(graph.rangeToInput) + "|" + text(graph.expr1Input) + "|" + text(graph.expr2Input));
        // A second long press swaps back to the cleared fields, so the long press toggles between
        // the two sets.
        graph.clearAllButton.performLongClick();
        assertEquals("", text(graph.expr1Input));
    }

    /** The picker's OK gives the series its colour, which the next draw uses; a long press restores the default. */
    @Test
    public void pickASeriesColourThenGoBackToTheDefault() throws Exception {
        openGraphScreen();
        // Clicking the second series' colour swatch opens the picker as the latest AlertDialog.
        graph.expr2ColorView.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // cellOf walks the dialog's views to the one whose tag is the black colour value.
        View cell = cellOf(picker.getWindow().getDecorView(), Color.BLACK);
        cell.performClick();
        // The colour takes effect only through the positive button; idle then runs the queued
        // main-thread work.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picked colour lives in a static field, which the next draw and later screens read.
        assertEquals(Color.BLACK, GraphActivity.expr2Color);
        // x runs from 0 to 1 with step 1 for both expressions, so series 1 is the second
        // expression's line.
        fill("x", "0", "1", "1", "x", "x");
        draw();
        assertEquals(Color.BLACK, ((LineGraphSeries<?>) graph.graphView.getSeries().get(1)).getColor());

        // A long press on the swatch resets the colour and says so.
        graph.expr2ColorView.performLongClick();
        assertEquals(graph.getString(R.string.info_graph_setting_default_color), lastMessage());
        assertEquals(GraphActivity.DEFAULT_EXPR2_COLOR, GraphActivity.expr2Color);
        // The two defaults differ, so a reset to the first default would not pass as a reset to
        // the second.
        assertNotEquals(GraphActivity.DEFAULT_EXPR1_COLOR, GraphActivity.DEFAULT_EXPR2_COLOR);
    }

    /** A ticked Line box draws a line, an unticked one bars. */
    @Test
    public void lineBoxChoosesLineOrBars() throws Exception {
        openGraphScreen();
        fill("x", "0", "2", "1", "x", "x");
        // Series 0 is drawn from expression 1 and series 1 from expression 2, each shaped by its
        // own Line box.
        graph.expr1LineCheck.setChecked(true);
        graph.expr2LineCheck.setChecked(false);
        draw();
        assertTrue(graph.graphView.getSeries().get(0) instanceof LineGraphSeries);
        assertTrue(graph.graphView.getSeries().get(1) instanceof BarGraphSeries);
    }

    /** The cursor and the two scroll switches exclude each other; the legend shows after a draw. */
    @Test
    public void displaySwitchesExcludeEachOtherAndTheLegendShows() throws Exception {
        openGraphScreen();
        // The cursor is turned off first, because turning it on turns the scroll switches off.
        graph.cursorSwitch.setChecked(false);
        graph.scrollXSwitch.setChecked(true);
        // Turning Y scrolling on turns X scrolling off, so at most one scroll switch is on.
        graph.scrollYSwitch.setChecked(true);
        assertFalse(graph.scrollXSwitch.isChecked());
        // Turning the cursor on turns both scroll switches off and puts the graph view into cursor
        // mode.
        graph.cursorSwitch.setChecked(true);
        assertFalse(graph.scrollXSwitch.isChecked() || graph.scrollYSwitch.isChecked());
        assertTrue(graph.graphView.isCursorMode());
        // Turning the cursor off brings back Y, the scroll switch that was on before it.
        graph.cursorSwitch.setChecked(false);
        assertTrue(!graph.scrollXSwitch.isChecked() && graph.scrollYSwitch.isChecked());
        // X scrolling on turns both the cursor and Y scrolling off.
        graph.scrollXSwitch.setChecked(true);
        assertFalse(graph.cursorSwitch.isChecked() || graph.scrollYSwitch.isChecked());

        // The legend switch is set before a draw, and the legend is visible after it.
        graph.legendSwitch.setChecked(true);
        fill("x", "0", "1", "1", "x", "");
        draw();
        assertTrue(graph.graphView.getLegendRenderer().isVisible());
    }

    /** An example fills the fields and becomes the saved title. */
    @Test
    public void examplePickFillsTheFieldsAndTitle() throws Exception {
        openGraphScreen();
        // A click opens the example list; idle lets the dialog show before it is searched for.
        graph.exampleButton.performClick();
        idle();
        ListView list = showingDialogWith(R.id.listViewDialogListView).findViewById(R.id.listViewDialogListView);
        // Row 2 of the list and example 2 are the same entry, so the fields must hold example 2's
        // values.
        pickListRow(list, 2);
        GraphExample example = GraphExample.getExample(2);
        assertEquals(example.expr1, text(graph.expr1Input));
        assertEquals(example.rangeTo, text(graph.rangeToInput));
        // The example's title goes into the file name view.
        assertEquals(GraphExample.getExampleTitle(2), graph.fileNameView.getText().toString());
    }

    /** A help pick goes into the focused field; the item has no page to open. */
    @Test
    public void helpSearchPickGoesIntoTheFocusedField() throws Exception {
        openGraphScreen();
        // The focused field is where a help pick is inserted.
        graph.expr1Input.requestFocus();
        graph.expr1Input.setText("");
        // Emptied so that the null check at the end sees only activities started by the pick.
        Shadows.shadowOf(graph).clearNextStartedActivities();
        // A long press on the example button opens the help search instead of the example list.
        graph.exampleButton.performLongClick();
        idle();
        Dialog dialog = showingDialogWith(R.id.searchHelpDialogSearchEditText);
        ((EditText) dialog.findViewById(R.id.searchHelpDialogSearchEditText)).setText("sqrt");
        pickListRow(dialog.findViewById(R.id.searchHelpDialogListView), 0);
        // The pick inserts the function with its parentheses and puts the cursor between them:
        // "sqrt(" has 5 characters, so the selection is at 5.
        assertEquals("sqrt()", text(graph.expr1Input));
        assertEquals("sqrt(".length(), graph.expr1Input.getSelectionStart());
        // No screen is started for the picked item.
        assertNull(Shadows.shadowOf(graph).getNextStartedActivity());
    }

    /** Files are locked until bought; then the definition is saved, and opening a file loads it. */
    @Test
    public void saveAndOpenAreLockedUntilBoughtThenWriteAndReadTheFile() throws Exception {
        openGraphScreen();
        // Before the purchase the save button only opens the Pro dialog.
        graph.saveButton.performClick();
        assertProDialogShown();

        // testPurchase records skuG as bought on the billing client; the storage permission is
        // granted for the file write.
        BillingClient.testPurchase(BillingHelper.skuG);
        grantStoragePermission();
        // The screen is opened again so that the save runs on a screen created after the purchase.
        openGraphScreen();
        fill("x", "-2", "2", "", "x^2", "");
        // Save first asks for a name; idle lets that dialog show.
        graph.saveButton.performClick();
        idle();
        Dialog nameDialog = showingDialogWith(R.id.getTextEditText);
        ((EditText) nameDialog.findViewById(R.id.getTextEditText)).setText("parabola");
        tapDialogButton(nameDialog, R.id.getTextOkButton);
        // The app adds the .scg extension and writes under the app folder of the root directory.
        File file = new File(FileUtils.joinPath(FileUtils.getRootDir(graph), CalculatorConfig.folderName, "parabola.scg"));
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved text holds the TEXT_R and TEXT_J markers followed by the expression line; on
        // failure the file content is the assert message.
        assertTrue(saved, saved.contains(GraphExample.TEXT_R + GraphExample.TEXT_J + "x^2\n"));
        assertEquals("parabola.scg", graph.fileNameView.getText().toString());

        // The fields are cleared, so a load is needed to bring the definition back.
        graph.clearAllButton.performClick();
        graph.openButton.performClick();
        idle();
        // Open starts a file picker for a result; pickFile returns the chosen file to the screen,
        // and the picker is then finishing.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(graph).getNextStartedActivityForResult();
        assertTrue(pickFile(graph, pick.intent, "parabola.scg").isFinishing());
        assertEquals("parabola.scg", graph.fileNameView.getText().toString());
    }

    /** Sharing is locked until bought; then the definition is shared as text, and the image share reaches GraphView. */
    @Test
    public void shareIsLockedUntilBoughtThenSharesTheDefinitionAndTheImage() throws Exception {
        openGraphScreen();
        // A long press shares the definition as text; before the purchase it opens the Pro dialog.
        graph.shareButton.performLongClick();
        assertProDialogShown();

        // skuH is bought and the screen reopened, as with saving.
        BillingClient.testPurchase(BillingHelper.skuH);
        openGraphScreen();
        fill("x", "0", "1", "", "x/2", "");
        graph.shareButton.performLongClick();
        Intent shared = sharedIntent(graph);
        // The shared text holds the same definition layout as a saved file.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(GraphExample.TEXT_R + GraphExample.TEXT_J + "x/2\n"));

        // A short click shares the graph as an image, which needs storage access.
        grantStoragePermission();
        try {
            // The click must throw; reaching fail means the image share went through.
            graph.shareButton.performClick();
            fail("the image was shared");
        } catch (SecurityException e) {
            // Robolectric's MediaStore gives GraphView no place for the snapshot: the share stops there.
            assertEquals("takeSnapshotAndShare", e.getStackTrace()[0].getMethodName());
        }
        // The share message is shown before the snapshot is tried.
        assertEquals(graph.getString(R.string.info_share_graph), lastMessage());
    }

    /** The third expression opens the Pro dialog until bought; then it is edited and drawn. */
    @Test
    public void thirdExpressionIsLockedUntilBoughtThenDrawn() throws Exception {
        openGraphScreen();
        // Before the purchase the third expression's Line box is disabled, and a click on its
        // field opens the Pro dialog.
        assertFalse(graph.expr3LineCheck.isEnabled());
        graph.expr3Input.performClick();
        assertProDialogShown();

        // After skuD is bought and the screen reopened, the field title changes and the box is
        // enabled.
        BillingClient.testPurchase(BillingHelper.skuD);
        openGraphScreen();
        assertEquals(graph.getString(R.string.title_exp_3_purchased), graph.expr3TitleView.getText().toString());
        assertTrue(graph.expr3LineCheck.isEnabled());
        fill("x", "0", "1", "1", "x", "");
        // Set after fill, since fill empties the third expression.
        graph.expr3Input.setText("x + 1");
        draw();
        // With the second expression empty, the third is the second series: x + 1 at x = 0 and 1
        // gives (0,1)(1,2).
        assertEquals("(0,1)(1,2)", points(graph.graphView.getSeries().get(1)));
    }

    /** Cancel in the progress dialog stops the plot, which then draws nothing. */
    @Test
    public void cancelInTheProgressDialogStopsThePlot() throws Exception {
        openGraphScreen();
        // Each sample sums a million terms, so the task runs long enough for its progress dialog
        // to show.
        fill("x", "0", "1", "", "sum(i, 1, 1e6, i * x)", "");
        // Emptied so that the check at the end sees only what this cancelled draw added.
        graph.graphView.removeAllSeries();
        // Clicked directly, because the progress dialog must be reached while the task is still
        // running.
        graph.drawButton.performClick();
        Dialog progress = waitForDialogWith(R.id.progressCancelButton);
        progress.findViewById(R.id.progressCancelButton).performClick();
        // A cancelled task also sets finished, so the wait ends.
        waitFor(() -> graph.drawTask.finished);
        assertTrue(graph.drawTask.isCancelled());
        assertEquals(graph.getString(R.string.info_scalar_task_cancelled), lastMessage());
        assertTrue(graph.graphView.getSeries().isEmpty());
    }

    /** Fields, boxes and colours are stored when the screen goes and are back on the next one. */
    @Test
    public void graphIsKeptForTheNextScreen() throws Exception {
        openGraphScreen();
        // Variable u, range 0 to 4 with step 2: values that the next screen must show again.
        fill("u", "0", "4", "2", "u/4", "");
        graph.expr1LineCheck.setChecked(false);
        // Set directly on the static field, as the colour picker does.
        GraphActivity.expr1Color = Color.MAGENTA;
        // The screen's fields, boxes and colours are stored as it is destroyed.
        controller.pause().stop().destroy();

        // The old screen is destroyed, so a fresh calculator launch opens the next graph screen.
        graph = openScreenFromDrawerMenu(launchCalculator(), R.id.graphMenuItem, GraphActivity.class).get();
        assertEquals("u|0|4|2|u/4", text(graph.varNameInput) + "|" + text(graph.rangeFromInput) + "|"
                + text(graph.rangeToInput) + "|" + text(graph.byInput) + "|" + text(graph.expr1Input));
        assertFalse(graph.expr1LineCheck.isChecked());
        // The colour set before the destroy is still in effect on the new screen.
        assertEquals(Color.MAGENTA, GraphActivity.expr1Color);
    }

    // -------------------------------------------------------------------------------------------

    /**
     * The first call starts the app from its launcher; each call then opens the graph screen from
     * the current screen's drawer. The screen's own first draw is let end.
     */
    private void openGraphScreen() throws Exception {
        // On the first call graph is null and the calculator is launched; later calls use the
        // drawer of the graph screen already open.
        controller = openScreenFromDrawerMenu(graph == null ? launchCalculator() : graph,
                R.id.graphMenuItem, GraphActivity.class);
        graph = controller.get();
        // Waits for the screen's opening draw, if any; drawTask is null when none was started.
        waitFor(() -> graph.drawTask == null || graph.drawTask.finished);
        // Messages from opening are closed, so lastMessage later sees only what the test caused.
        closeMessages();
    }

    /** Fills the fields of the variable, the range, the step and two expressions; the others are emptied. */
    private void fill(String varName, String from, String to, String by, String expr1, String expr2) {
        // Fields that fill takes no value for are emptied, so values set earlier in the test or
        // restored from a stored graph cannot change the draw.
        for (EditText field : new EditText[]{graph.xMinInput, graph.xMaxInput, graph.yMinInput, graph.yMaxInput,
                graph.expr3Input, graph.by1Input, graph.by2Input, graph.by3Input}) {
            field.setText("");
        }
        graph.varNameInput.setText(varName);
        graph.rangeFromInput.setText(from);
        graph.rangeToInput.setText(to);
        graph.byInput.setText(by);
        graph.expr1Input.setText(expr1);
        graph.expr2Input.setText(expr2);
    }

    private void draw() throws Exception {
        // The task before the click; a new draw replaces it with a new PlotTask.
        PlotTask last = graph.drawTask;
        graph.drawButton.performClick();
        // Waits until that new task has finished, so it is for valid fields only, since a rejected
        // draw creates no new task.
        waitFor(() -> graph.drawTask != last && graph.drawTask.finished);
    }

    private void assertProDialogShown() {
        // idle lets the dialog show before it is searched for.
        idle();
        assertNotNull(showingDialogWith(R.id.proFeatureOkButton));
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    /** The points of a series, as (x,y) with whole numbers written without a fraction. */
    private static String points(Series<?> series) {
        StringBuilder b = new StringBuilder();
        // The window -1e9 to 1e9 covers every x these tests plot.
        Iterator<? extends DataPointInterface> it = series.getValues(-1e9, 1e9);
        while (it.hasNext()) {
            DataPointInterface p = it.next();
            b.append('(').append(number(p.getX())).append(',').append(number(p.getY())).append(')');
        }
        return b.toString();
    }

    private static String number(double v) {
        // rint leaves whole values equal, so 9.0 prints as 9, while a value such as 0.84 keeps the
        // Double.toString form.
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }

    /** The colour picker's cell of the colour. */
    private static View cellOf(View view, int color) {
        // The picker's cells carry their colour as an Integer tag, and boxing makes equals compare
        // values. The search is depth-first and returns the first match, or null.
        if (Integer.valueOf(color).equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = cellOf(((ViewGroup) view).getChildAt(i), color);
                if (cell != null) return cell;
            }
        }
        return null;
    }
}
