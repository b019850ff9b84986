/*
 * Robolectric tests of the calculator screen. Each launches the app from its launcher entry and
 * acts through buttons, long presses, dialogs, the drawer and the settings screen. Results are
 * read from the transcript view, the command line and the dialogs that ShadowDialog records, using
 * AppUser's helpers and the local ones at the end of the class. Every test starts from an empty
 * calculator session. Tests that depend on purchases, the video tip or the install count set that
 * state themselves before launching.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.click;
import static org.calmetix.scalar.AppUser.enter;
import static org.calmetix.scalar.AppUser.grantStoragePermission;
import static org.calmetix.scalar.AppUser.idle;
import static org.calmetix.scalar.AppUser.idleFor;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.launchCalculator;
import static org.calmetix.scalar.AppUser.openSettings;
import static org.calmetix.scalar.AppUser.pickListRow;
import static org.calmetix.scalar.AppUser.resetCalculatorSession;
import static org.calmetix.scalar.AppUser.showingDialogWith;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.text;
import static org.calmetix.scalar.AppUser.transcript;
import static org.calmetix.scalar.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.calmetix.scalar.lite.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the calculator screen, each driven from the app's start through its keys, dialogs
 * and drawer as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest extends JobsTestBase {

    /** Each test starts as a launch in a new process: the calculator's in-memory session starts empty. */
    @Before
    public void newProcess() throws Exception {
        // These statics outlive a single test under Robolectric, so without the reset one test's
        // transcript and histories would show up in the next; the startup-script test also calls
        // this midway to imitate a relaunch.
        resetCalculatorSession();
    }

    /** Input lines and the values the transcript shows for them. */
    private static final String[][] VALUES = {
            // operators
            {"2+3", "5"}, {"7-10", "-3"}, {"6*7", "42"}, {"1/4", "0.25"}, {"17#5", "2"},
            {"2^10", "1024"}, {"50%", "0.5"}, {"5!", "120"}, {"~0", "1"}, {"2=2", "1"},
            {"2!=3", "1"}, {"1<2", "1"}, {"2<=2", "1"}, {"3>4", "0"}, {"3>=4", "0"},
            {"1&0", "0"}, {"1|0", "1"}, {"0\\/1", "1"}, {"6@&3", "2"}, {"6@|3", "7"},
            {"6@^3", "5"}, {"@~0", "-1"}, {"(2+3)*4", "20"}, {"[2+3]*4", "20"},
            {"pi", "3.14159265358979"}, {"Pi(10)", "4"},
            // functions on the keys and their long-press companions
            {"sqrt(16)", "4"}, {"root(3,27)", "3"}, {"root(3,-8)", "-2"}, {"if(1,2,3)", "2"},
            {"iff(0,1;1,2)", "2"}, {"ln(e)", "1"}, {"e^0", "1"}, {"log10(1000)", "3"},
            {"10^3", "1000"}, {"sin(pi/2)", "1"}, {"asin(1)", "1.5707963267949"},
            {"sinh(0)", "0"}, {"asinh(0)", "0"}, {"cos(0)", "1"}, {"acos(1)", "0"},
            {"cosh(0)", "1"}, {"acosh(1)", "0"}, {"tan(0)", "0"}, {"atan(1)", "0.785398163397448"},
            {"ctan(pi/4)", "1"}, {"actan(1)", "0.785398163397448"}, {"log2(8)", "3"},
            {"2^3", "8"}, {"log(2,8)", "3"}, {"exp(0)", "1"}, {"1/8", "0.125"}, {"1/(4)", "0.25"},
            {"gcd(12,18)", "6"}, {"gcd(12,18,8)", "2"}, {"lcm(4,6)", "12"}, {"lcm(4,6,5)", "60"},
            {"rad(180)", "3.14159265358979"}, {"2*[rad]", "2"}, {"deg(pi)", "180"},
            {"180*[deg]", "3.14159265358979"}, {"ispr(7)", "1"}, {"ispr(8)", "0"},
            {"fact 12", "2^2*3"}, {"nCk(5,2)", "10"}, {"nPk(5,2)", "20"}, {"rNor(3,0)", "3"},
            {"[Nor]*0", "0"}, {"rUni(5,5)", "5"}, {"[Uni]<1", "1"}, {"abs(-3)", "3"},
            {"sgn(-3)", "-1"}, {"floor(2.7)", "2"}, {"ceil(2.1)", "3"}, {"round(2.567,2)", "2.57"},
            {"round(2.5,0)", "3"}, {"[true]", "1"}, {"[false]", "0"}, {"min(3,1,2)", "1"},
            {"max(3,1,2)", "3"}, {"mean(1,2,3)", "2"}, {"std(1,3)", "1.4142135623731"},
            // sum / prod
            {"sum(i,1,10,i)", "55"}, {"sum(i,1,10,i,2)", "25"}, {"prod(i,1,5,i)", "120"},
            {"prod(i,1,5,i,2)", "15"},
            // literal forms
            {"1.5e3", "1500"}, {"3_5", "0.6"}, {"2_3_5", "2.6"}, {"b.1011", "11"},
            {"b1.1011", "11"}, {"h.f9a1", "63905"}, {"b16.F9a1", "63905"}, {"o.2073", "1083"},
            {"b8.2073", "1083"}, {"b9.2810", "2115"}, {"base(9,2,8,1,0)", "2115"},
            // bin / hex / oct / frac
            {"bin 10", "b.1010"}, {"hex 215", "h.D7"}, {"oct 49", "o.61"}, {"frac 0.6", "3/5"},
    };

    /** der, int and solve work numerically: their values are right to about 12 digits. */
    private static final String[][] NUMERIC = {
            {"der(x^2,x,3)", "6"}, {"der-(x^2,x,3)", "6"}, {"der+(x^2,x,3)", "6"},
            {"der(sin(x),x,0)", "1"}, {"int(x^2,x,0,3)", "9"}, {"int(sin(x),x,0,pi)", "2"},
            {"solve(x^2-4,x,0,5)", "2"}, {"solve(cos(x),x,0,3)", "1.5707963267949"},
    };

    @Test
    public void enterEvaluatesTheKeypadLanguage() throws Exception {
        // Unlike startApp, no time is let pass, so the test acts before the intro is due.
        CalculatorActivity calculator = launchCalculator();

        // Typed on the keys: 2 + 3 * 4
        for (int id : new int[]{R.id.digit2Button, R.id.plusButton, R.id.digit3Button,
                R.id.multiplyButton, R.id.digit4Button}) {
            click(calculator, id);
        }
        // Each key click appends its character, so five clicks build the line.
        assertEquals("2+3*4", commandLine(calculator));
        // enter with null submits the line the keys built; the command line is empty after a
        // successful result.
        assertEquals("14", value(enter(calculator, null), "2+3*4"));
        assertEquals("", commandLine(calculator));

        List<String> wrong = new ArrayList<>();
        // Mismatches are collected instead of failing at the first, so one run reports every wrong
        // value.
        for (String[] row : VALUES) {
            String shown = value(enter(calculator, row[0]), row[0]);
            if (!row[1].equals(shown)) wrong.add(row[0] + " gave " + shown + ", expected " + row[1]);
        }
        for (String[] row : NUMERIC) {
            String shown = value(enter(calculator, row[0]), row[0]);
            double expected = Double.parseDouble(row[1]);
            // Relative tolerance with a floor of 1: for expected 6 the limit is 6e-12, for
            // expected 1.5707963267949 it is 1e-12; the negated comparison also counts a NaN as
            // wrong.
            if (!(Math.abs(Double.parseDouble(shown) - expected) <= 1e-12 * Math.max(1, expected)))
                wrong.add(row[0] + " gave " + shown + ", expected " + row[1]);
        }
        assertTrue(String.join("\n", wrong), wrong.isEmpty());

        // rep lists the values of each step.
        String rep = enter(calculator, "rep x^2 for x bet 1 and 3");
        // Only the tail is checked, not the echoed input line.
        assertTrue(rep, rep.endsWith("x = 1: 1\nx = 2: 4\nx = 3: 9\n"));

        // exit closes the screen.
        enter(calculator, "exit");
        // isFinishing turns true once finish was called, which shows that exit closed the screen.
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void aWrongInputShowsTheEngineMessageAndKeepsTheLine() throws Exception {
        CalculatorActivity calculator = launchCalculator();

        // A wrong input adds only the echo to the transcript, with no result line.
        assertEquals("Scalar > 2+*3\n", enter(calculator, "2+*3"));
        // The engine's message appears in the message dialog; trim drops the whitespace around it.
        assertEquals("syntax error at 3: unexpected '*'", lastMessage().trim());
        // The wrong line stays in the command line for editing.
        assertEquals("2+*3", commandLine(calculator));

        enter(calculator, "sqrt(2,3)");
        assertEquals("sqrt: wrong number of arguments (2)", lastMessage().trim());
        assertEquals("sqrt(2,3)", commandLine(calculator));

        // A line with an error is no answer for the command history.
        longClick(calculator, R.id.enterButton);
        // The message shows that the history holds no entry from either failed line.
        assertEquals("The command history is empty", lastMessage());
    }

    @Test
    public void enterLongPressShowsTheCommandHistory() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        enter(calculator, "2+3");
        enter(calculator, "a=4");

        String before = transcript(calculator);
        longClick(calculator, R.id.enterButton);
        // substring keeps only what the long press appended.
        String shown = transcript(calculator).substring(before.length());
        // A line with a result is listed with its constant and value after >>>, while the
        // assignment a=4 is listed alone.
        assertTrue(shown, shown.matches("Scalar > Command history\n\\s*Command History\n-+\n"
                + "2\\+3 >>> e\\d+ = 5\na=4\n"));
    }

    @Test
    public void keysTypeTheirTextAndTheirLongPressForm() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        click(calculator, R.id.digit1Button);
        longClick(calculator, R.id.digit2Button);
        click(calculator, R.id.aLetterButton);
        longClick(calculator, R.id.bLetterButton);
        click(calculator, R.id.spaceButton);
        click(calculator, R.id.dotButton);
        longClick(calculator, R.id.dotButton);
        click(calculator, R.id.commaButton);
        longClick(calculator, R.id.commaButton);
        click(calculator, R.id.atButton);
        longClick(calculator, R.id.atButton);
        click(calculator, R.id.backslashButton);
        longClick(calculator, R.id.backslashButton);
        // The Java literal doubles each backslash, so the line itself ends with two backslashes
        // and a slash.
        assertEquals("12.aB ....,;@@|\\\\/", commandLine(calculator));
    }

    @Test
    public void operatorAndFunctionKeysInsertTemplatesWithTheirHints() throws Exception {
        CalculatorActivity calculator = launchCalculator();

        // Operators: a click appends, a long press puts the template in with the cursor inside.
        click(calculator, R.id.digit2Button);
        // The count taken first lets the check look only at messages shown by the next press.
        int shown = messages().size();
        longClick(calculator, R.id.multiplyButton);
        assertTrue(messages().subList(shown, messages().size()).contains("*(...)"));
        click(calculator, R.id.digit5Button);
        click(calculator, R.id.rightButton);
        click(calculator, R.id.minusButton);
        longClick(calculator, R.id.percentButton);
        click(calculator, R.id.digit4Button);
        // After the long press, the typed 5 lands inside the brackets and the right key moves past
        // the closing one.
        assertEquals("2*(5)-(4)%", commandLine(calculator));
        // 9.96 is 2*5 minus 4%, that is 10 - 0.04.
        assertEquals("9.96", value(enter(calculator, null), "2*(5)-(4)%"));

        // Functions: the template with the cursor at its first argument, and the syntax hint.
        shown = messages().size();
        click(calculator, R.id.sumButton);
        // A function key shows its syntax as a message; the right key steps from one argument slot
        // to the next.
        assertTrue(messages().subList(shown, messages().size()).contains("sum( i, from, to, expr , <by> )"));
        for (int id : new int[]{R.id.iLetterButton, R.id.rightButton, R.id.digit1Button, R.id.rightButton,
                R.id.digit1Button, R.id.digit0Button, R.id.rightButton, R.id.iLetterButton}) {
            click(calculator, id);
        }
        assertEquals("sum(i,1,10,i)", commandLine(calculator));
        assertEquals("55", value(enter(calculator, null), "sum(i,1,10,i)"));

        shown = messages().size();
        longClick(calculator, R.id.sqrtButton);
        // The long press of the sqrt key inserts root with the cursor at its first argument: 3,
        // right, 8 gives root(3,8), whose value is 2.
        assertTrue(messages().subList(shown, messages().size()).contains("root(rootorder, number)"));
        click(calculator, R.id.digit3Button);
        click(calculator, R.id.rightButton);
        click(calculator, R.id.digit8Button);
        assertEquals("root(3,8)", commandLine(calculator));
        assertEquals("2", value(enter(calculator, null), "root(3,8)"));
    }

    @Test
    public void holdingOnLongShowsTheLongPressLabels() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        TextView sin = calculator.findViewById(R.id.sinButton);
        TextView digit1 = calculator.findViewById(R.id.digit1Button);
        View onLong = calculator.findViewById(R.id.onLongButton);

        // dispatchTouchEvent must return true for the key to keep receiving the gesture; while it
        // is held, every key shows its long-press label.
        assertTrue(onLong.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        idle();
        assertEquals(calculator.getString(R.string.button_sin_on_long), sin.getText().toString());
        assertEquals(calculator.getString(R.string.button_digit_1_on_long), digit1.getText().toString());

        onLong.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(calculator.getString(R.string.button_sin), sin.getText().toString());
        assertEquals(calculator.getString(R.string.button_digit_1), digit1.getText().toString());
    }

    @Test
    public void cursorDeleteAndClearKeysEditTheLine() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        EditText line = calculator.findViewById(R.id.commandEditText);
        for (int id : new int[]{R.id.digit1Button, R.id.digit2Button, R.id.digit3Button}) click(calculator, id);

        // Trace: 123 with the cursor at the end; left steps before 3, so 9 gives 1293; long-press
        // left goes to the start, so 0 gives 01293 with the cursor at 1; right moves it to 2;
        // long-press right goes to the end, and a further right stays at 5.
        click(calculator, R.id.leftButton);
        click(calculator, R.id.digit9Button);
        assertEquals("1293", commandLine(calculator));
        longClick(calculator, R.id.leftButton);
        click(calculator, R.id.digit0Button);
        assertEquals("01293", commandLine(calculator));
        click(calculator, R.id.rightButton);
        assertEquals(2, line.getSelectionStart());
        longClick(calculator, R.id.rightButton);
        click(calculator, R.id.rightButton);
        assertEquals(5, line.getSelectionStart());

        // Backspace deletes before the cursor: 0129, then left and backspace drop the 2 to give
        // 019; a long press deletes everything before the cursor, leaving 9 with the cursor at 0.
        click(calculator, R.id.backspaceButton);
        assertEquals("0129", commandLine(calculator));
        click(calculator, R.id.leftButton);
        click(calculator, R.id.backspaceButton);
        assertEquals("019", commandLine(calculator));
        longClick(calculator, R.id.backspaceButton);
        assertEquals("9", commandLine(calculator));
        assertEquals(0, line.getSelectionStart());

        String transcript = transcript(calculator);
        // clear empties only the command line; the transcript is unchanged.
        click(calculator, R.id.clearButton);
        assertEquals("", commandLine(calculator));
        assertEquals(transcript, transcript(calculator));
    }

    @Test
    public void upAndDownRecallEarlierLines() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        // With no history, up shows a message instead of changing the line.
        click(calculator, R.id.upButton);
        assertEquals("No commands yet", lastMessage());

        enter(calculator, "1+1");
        enter(calculator, "2*3");
        enter(calculator, "7");

        // Up walks back from the newest line, 7 and then 2*3; down returns to 7, and a further
        // down only shows that it is the last; long presses jump to the oldest and the newest.
        click(calculator, R.id.upButton);
        assertEquals("7", commandLine(calculator));
        click(calculator, R.id.upButton);
        assertEquals("2*3", commandLine(calculator));
        click(calculator, R.id.downButton);
        assertEquals("7", commandLine(calculator));
        click(calculator, R.id.downButton);
        assertEquals("This is the last command", lastMessage());
        longClick(calculator, R.id.upButton);
        assertEquals("1+1", commandLine(calculator));
        assertEquals("This is the first command", lastMessage());
        longClick(calculator, R.id.downButton);
        assertEquals("7", commandLine(calculator));
    }

    @Test
    public void clearLongPressEmptiesTheTranscript() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        enter(calculator, "1+1");
        assertTrue(transcript(calculator).contains("Scalar > 1+1"));

        longClick(calculator, R.id.clearButton);
        assertEquals("Clearing the terminal", lastMessage());
        assertEquals("", transcript(calculator));
        // The long press of clear entered the command clear all, which became the newest history
        // entry, and the long press of down recalls it.
        longClick(calculator, R.id.downButton);
        assertEquals("clear all", commandLine(calculator));
    }

    @Test
    public void anExamplePickedFromHelpLandsInTheCommandLine() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        String transcript = transcript(calculator);
        click(calculator, R.id.helpButton);

        Dialog dialog = showingDialogWith(R.id.listViewDialogListView);
        assertEquals("Expression examples", text(dialog, R.id.listViewDialogTitleTextView));
        ListView list = dialog.findViewById(R.id.listViewDialogListView);
        // The examples list has 41 rows; each row is numbered and holds its expression after the
        // first line break.
        assertEquals(41, list.getAdapter().getCount());
        String row = list.getAdapter().getItem(2).toString();
        assertTrue(row, row.startsWith("3. "));

        // Picking row 2 closes the dialog, shows an info message and puts the expression in the
        // line with the cursor at its end, leaving the transcript untouched.
        pickListRow(list, 2);
        assertFalse(dialog.isShowing());
        assertEquals(calculator.getString(R.string.calc_example_info_user_argument), lastMessage());
        String expression = row.substring(row.indexOf('\n') + 1);
        assertEquals(expression, commandLine(calculator));
        assertEquals(expression.length(), ((EditText) calculator.findViewById(R.id.commandEditText)).getSelectionStart());
        assertEquals(transcript, transcript(calculator));
    }

    @Test
    public void anItemPickedFromHelpSearchIsInsertedAtTheCursor() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        click(calculator, R.id.digit2Button);
        click(calculator, R.id.multiplyButton);
        longClick(calculator, R.id.helpButton);

        Dialog dialog = showingDialogWith(R.id.searchHelpDialogListView);
        // Only the math library's items.
        dialog.findViewById(R.id.searchHelpDialogUserElementsCheckBox).performClick();
        ((EditText) dialog.findViewById(R.id.searchHelpDialogSearchEditText)).setText("nck");
        // Idling lets the changed search text filter the list before the count is read.
        idle();
        ListView list = dialog.findViewById(R.id.searchHelpDialogListView);
        assertEquals(1, list.getAdapter().getCount());
        pickListRow(list, 0);

        // The item goes in at the cursor after 2*, so the cursor at 6 sits right after the opening
        // bracket of nCk(,).
        assertEquals("2*nCk(,)", commandLine(calculator));
        assertEquals(6, ((EditText) calculator.findViewById(R.id.commandEditText)).getSelectionStart());
        assertEquals("nCk(n, k)", lastMessage());
    }

    @Test
    public void shareIsAProFeatureUntilItIsBought() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        enter(calculator, "6*7");

        // Not owned: a click and a long press open the Pro-feature dialog and share nothing.
        click(calculator, R.id.calcShareButton);
        // shownDialogs counts every dialog shown so far, closed ones included, so the second press
        // raises the count to 2.
        assertEquals(1, shownDialogs(R.id.proFeatureTitleTextView, "This is an extension"));
        longClick(calculator, R.id.calcShareButton);
        assertEquals(2, shownDialogs(R.id.proFeatureTitleTextView, "This is an extension"));
        // Neither press started a share sheet.
        assertNull(Shadows.shadowOf(calculator).getNextStartedActivity());

        // Owned: the calculator created after the purchase shares its transcript.
        BillingClient.testPurchase(BillingHelper.skuZ);
        // The purchase shows on a newly created calculator, whose share key carries the purchased
        // label.
        calculator = launchCalculator();
        assertEquals(calculator.getString(R.string.button_share_purchased), text(calculator, R.id.calcShareButton));
        String transcript = transcript(calculator);
        // The transcript survives the relaunch because it is held in static fields.
        assertTrue(transcript, transcript.contains("Scalar > 6*7\ne"));
        click(calculator, R.id.calcShareButton);
        // sharedText takes the chooser intent from the queue and checks its subject.
        assertEquals(transcript, sharedText(calculator));

        // A long press shares the transcript with the command history added to it.
        enter(calculator, "1+1");
        longClick(calculator, R.id.calcShareButton);
        String shared = sharedText(calculator);
        // The long press first appends the command history to the transcript, so the shared text
        // equals the transcript afterwards.
        assertEquals(transcript(calculator), shared);
        // (?s) lets .* cross line breaks; both entries show their constant and value.
        assertTrue(shared, shared.matches("(?s).*Command History\n-+\n6\\*7 >>> e\\d+ = 42\n1\\+1 >>> e\\d+ = 2\n"));
    }

    @Test
    public void longPressOnTheCommandLineOpensTheSystemKeyboard() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        InputMethodManager keyboard = (InputMethodManager) calculator.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(Shadows.shadowOf(keyboard).isSoftInputVisible());

        click(calculator, R.id.commandEditText);
        // A plain tap does not raise the soft keyboard; only the long press does.
        assertFalse(Shadows.shadowOf(keyboard).isSoftInputVisible());
        longClick(calculator, R.id.commandEditText);
        assertTrue(Shadows.shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void aKeyOffersTheVideoOnceAndYesOpensIt() throws Exception {
        // A fresh install has not offered the video yet.
        TipManager.videoShown = false;
        CalculatorActivity calculator = launchCalculator();
        // Two keys tapped before it shows offer it in one dialog.
        click(calculator, R.id.digit7Button);
        click(calculator, R.id.digit9Button);
        // One second of looper time lets the delayed tip show; both taps came before it, so one
        // dialog is counted.
        idleFor(1000);
        assertEquals(1, shownDialogs(R.id.getConfirmationTitleTextView, "Tip: Show the short video?"));

        answer("Tip: Show the short video?", R.id.getConfirmationOkButton);
        // OK starts the video screen.
        assertEquals(VideoActivity.class.getName(),
                Shadows.shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());

        // It is offered once.
        click(calculator, R.id.digit8Button);
        idleFor(1000);
        assertEquals(1, shownDialogs(R.id.getConfirmationTitleTextView, "Tip: Show the short video?"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        // The first back press only shows a hint and starts a 2 s window.
        calculator.onBackPressed();
        idle();
        assertEquals("Press back again to exit", lastMessage());
        assertFalse(calculator.isFinishing());

        // The second press counts only within 2 s.
        idleFor(2000);
        // After 2 s the earlier press no longer counts, so this press opens a new window, and the
        // next one, with no time passed, finishes the screen.
        calculator.onBackPressed();
        idle();
        assertFalse(calculator.isFinishing());
        calculator.onBackPressed();
        idle();
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void theStartupScriptRunsOnTheNextLaunchOnceBought() throws Exception {
        // The script is written to the app's external files directory as start.sc, the path the
        // picker result points at below.
        File script = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "start.sc");
        Files.write(script.toPath(), Arrays.asList("// circle", "r=2", "pi*r^2", "1+", "5*5"));
        // Storage permission is granted because scripts are opened from storage.
        grantStoragePermission();
        // Nothing is bought on a fresh install: the startup script options are locked.
        CalculatorActivity calculator = launchCalculator();
        ActivityController<SettingsActivity> settings = openSettings(calculator);
        assertFalse(preference(settings, PreferenceKeys.startingScriptKey).isEnabled());
        assertFalse(preference(settings, PreferenceKeys.startingScriptExeKey).isEnabled());
        // Leaving the screen means the settings are opened anew after the purchase.
        leave(settings);

        // Once bought, the script is picked and switched on in the settings.
        BillingClient.testPurchase(BillingHelper.skuE);
        settings = openSettings(calculator);
        preference(settings, PreferenceKeys.startingScriptKey).performClick();
        // The picker is not run; its answer is handed back directly as a result_file_path extra
        // with RESULT_OK.
        Intent picker = Shadows.shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(settings.get()).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", script.getPath()));
        idle();
        // The second preference is clicked once to switch the script on.
        preference(settings, PreferenceKeys.startingScriptExeKey).performClick();
        idle();
        leave(settings);

        // The next launch runs it line by line into the transcript, up to the first error.
        newProcess();
        CalculatorActivity next = launchCalculator();
        // The test polls because the script's lines arrive after the launch returns.
        waitFor(() -> transcript(next).contains("Error in line"));
        String shown = transcript(next);
        // Everything before Loading: is dropped, so only the script's output is matched.
        shown = shown.substring(shown.indexOf("Loading: "));
        assertTrue(shown, shown.matches("Loading: " + Pattern.quote(script.getPath()) + "\n"
                + "Scalar > r=2\nr = 2\nScalar > pi\\*r\\^2\ne\\d+ = 12.5663706143592\n"
                + "Scalar > 1\\+\nError in line 4\nsyntax error at 3: unexpected end of line\n"));

        // An empty script is reported, and the launch goes on: the share key stays locked.
        Files.write(script.toPath(), new byte[0]);
        // The settings from before still point at the script and keep it switched on; only its
        // content is now empty.
        newProcess();
        CalculatorActivity empty = launchCalculator();
        assertEquals("The file is empty", lastMessage());
        click(empty, R.id.calcShareButton);
        assertEquals(1, shownDialogs(R.id.proFeatureTitleTextView, "This is an extension"));

        // A script that is gone by the next launch is reported.
        assertTrue(script.delete());
        newProcess();
        launchCalculator();
        assertEquals("The file name is not correct", lastMessage());
    }

    @Test
    public void enjoyingTheAppLeadsToRatingInTheStore() throws Exception {
        // returningUser makes the rating prompt due and returns the install count; the finally
        // block restores it because AppTracker.installCount is static and would carry into later
        // tests.
        long installCount = returningUser();
        try {
            CalculatorActivity calculator = launchCalculator();
            // Two seconds of looper time let the delayed question appear.
            idleFor(2000);
            answer("Enjoying the app?", R.id.getConfirmationOkButton);
            answer("Would you rate the app in the store?", R.id.getConfirmationOkButton);
            Intent store = Shadows.shadowOf(calculator).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Yes to both questions starts a view intent for the app's store page.
            assertEquals("market://details?id=" + calculator.getPackageName(), store.getDataString());

            // Once rated, the question is not asked again.
            launchCalculator();
            idleFor(2000);
            // After the second launch the count of such dialogs is still 1, so the question was
            // not asked again.
            assertEquals(1, shownDialogs(R.id.getConfirmationTitleTextView, "Enjoying the app?"));
        } finally {
            AppTracker.installCount = installCount;
        }
    }

    @Test
    public void notEnjoyingTheAppLeadsToFeedback() throws Exception {
        long installCount = returningUser();
        try {
            launchCalculator();
            idleFor(2000);
            // No to the first question leads to the feedback question instead.
            answer("Enjoying the app?", R.id.getConfirmationCancelButton);
            answer("Would you give us some feedback?", R.id.getConfirmationOkButton);
            Dialog feedback = showingDialogWith(R.id.feedbackMessageEditText);
            assertEquals("Tell us what to improve", text(feedback, R.id.feedbackTitleTextView));
            ((EditText) feedback.findViewById(R.id.feedbackMessageEditText)).setText("more functions");
            tapDialogButton(feedback, R.id.feedbackOkButton);
            assertFalse(feedback.isShowing());
            assertEquals("Thank you for your feedback!", lastMessage());
        } finally {
            AppTracker.installCount = installCount;
        }
    }

    @Test
    public void theFirstLaunchDemonstratesTheKeypadScroll() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        // The listeners are attached right after the launch, before any time passes, so no step is
        // missed.
        List<String> seen = watchKeypadDemo(calculator);
        idleFor(5000);
        // The order is checked too: the drawer slides first, then the letters row reaches its end,
        // then the functions row.
        assertEquals(Arrays.asList("drawer slides", "letters at the end", "functions at the end"), seen);
        // Both rows end scrolled back to the start, and the drawer ends closed.
        assertEquals(0, ((View) calculator.findViewById(R.id.lettersHorizontalScrollView)).getScrollX());
        assertEquals(0, ((View) calculator.findViewById(R.id.functionsHorizontalScrollView)).getScrollX());
        assertFalse(calculator.drawerLayout.isDrawerOpen(GravityCompat.START));

        // Only the first launch shows it.
        seen = watchKeypadDemo(launchCalculator());
        idleFor(5000);
        assertEquals(new ArrayList<>(), seen);
    }

    /** What the keypad demonstration shows: the drawer's slide and the rows reaching their ends. */
    static List<String> watchKeypadDemo(CalculatorActivity calculator) {
        List<String> seen = new ArrayList<>();
        // Robolectric draws no frames, so the drawer's slide is seen as its start.
        calculator.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // STATE_SETTLING marks the drawer moving on its own after an open or close call.
                if (state == DrawerLayout.STATE_SETTLING) seen.add("drawer slides");
            }
        });
        HorizontalScrollView letters = calculator.findViewById(R.id.lettersHorizontalScrollView);
        letters.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            // The scroll position at the row's end is the content width minus the visible width:
            // content 900 wide in a view 300 wide ends at 600.
            if (x == letters.getChildAt(0).getWidth() - letters.getWidth()) seen.add("letters at the end");
        });
        HorizontalScrollView functions = calculator.findViewById(R.id.functionsHorizontalScrollView);
        functions.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (x == functions.getChildAt(0).getWidth() - functions.getWidth()) seen.add("functions at the end");
        });
        return seen;
    }

    // -------------------------------------------------------------------------------------
    // The app as a user meets it

    static void longClick(android.app.Activity activity, int id) {
        // performLongClick runs the long-click listener; idling then runs what it posted.
        activity.findViewById(id).performLongClick();
        idle();
    }

    static String commandLine(android.app.Activity activity) {
        return ((EditText) activity.findViewById(R.id.commandEditText)).getText().toString();
    }

    /** The value in "Scalar > input" + "name = value", checking the echoed input. */
    static String value(String shown, String input) {
        String[] lines = shown.split("\n");
        assertEquals(shown, "Scalar > " + input, lines[0]);
        // With only the echo the input failed, and the message dialog's text is returned in an
        // error form so the mismatch report names it.
        if (lines.length < 2) return "(error: " + lastMessage() + ")";
        // Takes everything after the first " = ": for "e3 = 42" the value is 42.
        return lines[1].substring(lines[1].indexOf(" = ") + 3);
    }

    /** Goes back from a screen: it ends as the system ends it. */
    static void leave(ActivityController<?> screen) {
        // finish comes first, so the screen is finishing when pause, stop and destroy run, as when
        // the system ends it.
        screen.get().finish();
        screen.pause().stop().destroy();
        idle();
    }

    static Preference preference(ActivityController<SettingsActivity> settings, String key) {
        // The settings screen hosts its PreferenceFragmentCompat in settings_content; a key not
        // found there gives null.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_content);
        return fragment.findPreference(key);
    }

    /**
     * A user of some launches who has used the graph screen, which makes the rating prompt due.
     * Returns the install count to restore.
     */
    static long returningUser() {
        long installCount = AppTracker.installCount;
        // commit writes synchronously, unlike apply, so the count is stored before the launch
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(AppTracker.graphMode.countKey, 3).commit();
        // The session start reads the stored install count once per process.
        AppTracker.installCount = 5;
        return installCount;
    }

    /** The confirmation dialog on screen that asks this question. */
    static Dialog confirmation(String question) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, matching the title text exactly; closed dialogs are passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView title = dialogs.get(i).findViewById(R.id.getConfirmationTitleTextView);
            if (dialogs.get(i).isShowing() && title != null && title.getText().toString().equals(question))
                return dialogs.get(i);
        }
        // The failure names the question, so a missing prompt is easy to spot in the report.
        throw new AssertionError("not asked: " + question);
    }

    /** Clicks a button of the confirmation dialog that asks this question. */
    static void answer(String question, int button) {
        Dialog dialog = confirmation(question);
        tapDialogButton(dialog, button);
        // The tapped button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** How many dialogs with this title were shown. */
    static int shownDialogs(int titleId, String title) {
        int count = 0;
        // Closed dialogs count too, so the result tells how often a title appeared during the
        // whole test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(titleId);
            if (text != null && ((TextView) text).getText().toString().equals(title)) count++;
        }
        return count;
    }

    /** The text of the share sheet that the screen opened last. */
    static String sharedText(android.app.Activity activity) {
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The chooser must be the very next started intent; the ACTION_SEND inside it carries the
        // subject and text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Calculator results", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Texts of the message dialogs shown so far, oldest first. */
    static List<String> messages() {
        List<String> texts = new ArrayList<>();
        // Every message dialog shown so far, closed ones included; tests take a sublist from a
        // saved size to see only the new ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(R.id.toastTextView);
            if (text != null) texts.add(((TextView) text).getText().toString());
        }
        return texts;
    }
}
