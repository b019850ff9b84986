/*
 * Drives the help, health-check, about and purchase screens under Robolectric. Each is reached the
 * way a user would: the calculator starts, a drawer item is picked, and the screen that the
 * calculator started is followed. Assertions read the shown texts, the dialogs and the intents
 * recorded on an activity's shadow. The health-check tests poll the activity's testTask and its
 * worker from the test thread, and a suite must have ended before the next click can start
 * another. Each getNextStartedActivity call takes the recorded intent off the queue, so it always
 * checks the intent from the step just before it.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.allTexts;
import static org.calmetix.scalar.AppUser.dialogText;
import static org.calmetix.scalar.AppUser.follow;
import static org.calmetix.scalar.AppUser.idle;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.letTimePass;
import static org.calmetix.scalar.AppUser.pickDrawerItem;
import static org.calmetix.scalar.AppUser.showingDialogWith;
import static org.calmetix.scalar.AppUser.startApp;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.text;
import static org.calmetix.scalar.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.CacheStats;
import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The help, health-check, about and purchase screens, each opened from the drawer of the app's
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest extends JobsTestBase {

    /**
     * Generic in the screen type, so callers get the typed activity back without casting; follow
     * resolves the activity the calculator started for the drawer item.
     */
    private static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) throws Exception {
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, itemId);
        return follow(calculator, screen);
    }

    /**
     * Waits, without running the main thread, until the suite's worker thread has started; the
     * suite then counts as running until the main thread hears that it ended.
     */
    private static void waitForSuiteStart(HealthCheckActivity check) throws InterruptedException {
        // Polls every 5 ms for at most 6000 rounds, so it fails with "timed out" after at least 30
        // s; it sleeps instead of calling idle so the main looper does not deliver the suite's end
        // too early.
        for (int t = 0; check.testTask.worker == null; t++) {
            assertTrue("timed out", t < 6000);
            Thread.sleep(5);
        }
    }

    @Test
    public void helpPagesShowTheirTitlesAndPageCounter() throws Exception {
        // Opened through the shared helper, since this test needs no calculator afterwards.
        HelpActivity help = openFromDrawer(R.id.helpMenuItem, HelpActivity.class);
        // Lets 300 ms of scheduled work run so the pager has its adapter and first pages before
        // they are counted.
        letTimePass(help, 300);
        // The order must match the pager's page order; the count check below ties the adapter to
        // exactly these eight titles.
        int[] titles = {R.string.title_help_all_logo, R.string.title_help_calc, R.string.title_help_calc_long,
                R.string.title_help_basics, R.string.title_help_graph, R.string.title_help_script,
                R.string.title_help_dialogs, R.string.title_help_screens_logo};
        assertEquals(titles.length, help.pager.getAdapter().getCount());

        for (int page = 0; page < titles.length; page++) {
            // The page change only takes effect in views once idle runs the queued main-looper
            // work.
            help.pager.setCurrentItem(page);
            idle();
            assertEquals(help.getString(titles[page]), text(help, R.id.helpPageTitle));
            // The counter is 1-based, so page index 0 shows "Page 1 of 8, ..."; the total 8 is
            // written into the expected text, so adding a page means changing both this and the
            // titles array.
            assertEquals("Page " + (page + 1) + " of 8, " + help.getString(R.string.click_back_to_exit_help),
                    text(help, R.id.helpPageNumber));
            // The page's pinned image, and those beside it, are decoded and shown.
            for (int i = 0; i < help.pager.getChildCount(); i++) {
                // Every child of the pager is taken to be an image view; getChildCount covers the
                // current page and the neighbours the pager keeps.
                SubsamplingScaleImageView image = (SubsamplingScaleImageView) help.pager.getChildAt(i);
                // Each poll advances 20 ms of scheduled time so that the decoder's callbacks
                // posted to the main looper can run, then checks the image again.
                waitFor(() -> {
                    letTimePass(help, 20);
                    return image.isImageLoaded();
                });
            }
        }
    }

    @Test
    public void leavingHelpOffersTheVideo() throws Exception {
        // Opened by hand instead of with openFromDrawer because the calculator is needed later to
        // read which activity it started.
        CalculatorActivity calculator = startApp();
        pickDrawerItem(calculator, R.id.helpMenuItem);
        HelpActivity help = follow(calculator, HelpActivity.class);

        // Back, then "Yes": the video starts from the screen that opened the help.
        help.onBackPressed();
        // Back does not close the help at once; it first asks through the confirmation dialog
        // whose title is checked here.
        assertEquals(help.getString(R.string.dialog_title_video), dialogText(R.id.getConfirmationTitleTextView));
        tapDialogButton(R.id.getConfirmationOkButton);
        assertTrue(help.isFinishing());
        // The video intent is recorded on the calculator's shadow, not the help's, which shows it
        // is launched from the opening screen.
        assertEquals(VideoActivity.class.getName(),
                Shadows.shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());

        // The exit button, then "No": the help closes without the video.
        pickDrawerItem(calculator, R.id.helpMenuItem);
        // The first help has finished, so a new one is opened from the same calculator.
        help = follow(calculator, HelpActivity.class);
        help.findViewById(R.id.helpActivityButtonExit).performClick();
        // The exit click posts the dialog; idle lets it show before its Cancel button is tapped.
        idle();
        tapDialogButton(R.id.getConfirmationCancelButton);
        assertTrue(help.isFinishing());
        // The video intent was already taken off the queue above, so null here means the "No" path
        // started nothing new.
        assertNull(Shadows.shadowOf(calculator).getNextStartedActivity());
    }

    /** Checks that the output holds the summary and one verdict per case, numbered 1 to n. */
    private static void assertEveryVerdictShown(String output) {
        // The summary gives the counts of passed and failed cases; for "OK : 40, ERRORs: 2" there
        // are 42 cases.
        Matcher summary = Pattern.compile("OK : (\\d+), ERRORs: (\\d+)").matcher(output);
        assertTrue(output, summary.find());
        int cases = Integer.parseInt(summary.group(1)) + Integer.parseInt(summary.group(2));
        // Guards against a suite that ran almost nothing yet still printed a summary.
        assertTrue(cases > 10);
        // With (?m) the ^ matches at every line start, so only lines that begin with "[k] OK" or
        // "[k] ERROR" count as verdicts.
        Matcher verdict = Pattern.compile("(?m)^\\[(\\d+)\\] (OK|ERROR)").matcher(output);
        int seen = 0;
        while (verdict.find()) {
            // Each verdict number must be exactly one more than the previous one, starting at 1,
            // so a gap, a repeat or a reordering fails.
            assertEquals(++seen, Integer.parseInt(verdict.group(1)));
        }
        // The number of verdict lines must equal the OK plus ERROR total from the summary.
        assertEquals(cases, seen);
    }

    @Test
    public void eachHealthCheckButtonRunsItsSuiteAndShowsEveryVerdict() throws Exception {
        HealthCheckActivity check = openFromDrawer(R.id.healthCheckMenuItem, HealthCheckActivity.class);
        // Parallel to suites: the button at index i prints the header of the suite at index i.
        int[] buttons = {R.id.runMathTestsButton, R.id.runSyntaxTestsButton, R.id.runApiTestsButton};
        String[] suites = {"math tests", "syntax tests", "API tests"};

        for (int i = 0; i < buttons.length; i++) {
            check.findViewById(buttons[i]).performClick();
            // A click first shows the long-time notice in a toast dialog; its Cancel button
            // dismisses it before the wait.
            assertEquals(check.getString(R.string.info_long_time), lastMessage());
            tapDialogButton(R.id.toastCancelButton);
            // Header line of the output, for example "scalar> math tests\n".
            String suite = "scalar> " + suites[i] + "\n";
            // Requiring the text to start with this suite's header shows the view was refilled for
            // this suite, so the previous suite's finished output cannot satisfy the wait.
            waitFor(() -> text(check, R.id.healthCheckTextView).startsWith(suite)
                    && text(check, R.id.healthCheckTextView).contains("ERRORs: "));
            assertEveryVerdictShown(text(check, R.id.healthCheckTextView));
            // The next suite starts once this one has ended completely.
            waitFor(() -> !check.isTestTaskAlive());
        }
    }

    @Test
    public void secondClickWhileASuiteRunsCancelsIt() throws Exception {
        // The worker must exist before the second click, or that click would count as a first
        // start instead of hitting a running suite.
        HealthCheckActivity check = openFromDrawer(R.id.healthCheckMenuItem, HealthCheckActivity.class);
        check.findViewById(R.id.runMathTestsButton).performClick();
        waitForSuiteStart(check);

        // A click while the task is alive reports it and cancels the task instead of starting
        // another.
        check.findViewById(R.id.runMathTestsButton).performClick();
        assertEquals(check.getString(R.string.info_scalar_previous_task_alive), lastMessage());
        // Cancellation is checked only after the task has stopped, and the last message then
        // reports the cancel.
        waitFor(() -> !check.isTestTaskAlive());
        assertTrue(check.testTask.isCancelled());
        assertEquals(check.getString(R.string.info_scalar_task_cancelled), lastMessage());

        // A later click starts the suite again.
        check.findViewById(R.id.runMathTestsButton).performClick();
        // With the task ended, the same button gives the normal long-time notice again instead of
        // the alive one.
        assertEquals(check.getString(R.string.info_long_time), lastMessage());
        waitFor(() -> text(check, R.id.healthCheckTextView).contains("ERRORs: "));
    }

    @Test
    public void backStopsTheSuiteAndAppliesTheSettingsAgain() throws Exception {
        // The preference is written with commit, which stores it synchronously before the
        // health-check screen reads it.
        CalculatorActivity calculator = startApp();
        // A setting the user chose earlier; running a suite resets the engine to its defaults.
        PreferenceManager.getDefaultSharedPreferences(calculator).edit()
                .putString(PreferenceKeys.decimalPlacesKey, "3").commit();
        pickDrawerItem(calculator, R.id.healthCheckMenuItem);
        HealthCheckActivity check = follow(calculator, HealthCheckActivity.class);
        // The click resets the engine before it starts the suite, whose cases then change it.
        check.findViewById(R.id.runSyntaxTestsButton).performClick();
        // Read right after the click, before the suite's cases run; -1 is the engine value the
        // reset leaves, compared with delta 0 for an exact match.
        assertEquals(-1, CacheStats.decimalPlaces.getValue(), 0);
        waitForSuiteStart(check);

        // Back both cancels the running suite and finishes the screen; once the task has stopped,
        // the stored "3" is applied to the engine again.
        check.onBackPressed();
        assertTrue(check.isFinishing());
        assertTrue(check.testTask.isCancelled());
        waitFor(() -> !check.isTestTaskAlive());
        assertEquals(3, CacheStats.decimalPlaces.getValue(), 0);
    }

    @Test
    public void aboutShowsTheSevenLicencesAndTheContact() throws Exception {
        AboutActivity about = openFromDrawer(R.id.aboutMenuItem, AboutActivity.class);
        // Header and body view ids of each of the seven licences, one pair per row.
        int[][] licences = {
                {R.id.osLicense1HeaderTextView, R.id.osLicense1BodyTextView},
                {R.id.osLicense2HeaderTextView, R.id.osLicense2BodyTextView},
                {R.id.osLicense3HeaderTextView, R.id.osLicense3BodyTextView},
                {R.id.osLicense4HeaderTextView, R.id.osLicense4BodyTextView},
                {R.id.osLicense5HeaderTextView, R.id.osLicense5BodyTextView},
                {R.id.osLicense6HeaderTextView, R.id.osLicense6BodyTextView},
                {R.id.osLicense7HeaderTextView, R.id.osLicense7BodyTextView}};
        // A set, so two licences with the same header would shrink the count below seven.
        Set<String> headers = new HashSet<>();
        for (int[] licence : licences) {
            headers.add(text(about, licence[0]));
            // "icen" is a substring of both "licence" and "license", so either spelling in a body
            // passes.
            assertTrue(text(about, licence[1]).contains("icen"));
        }
        assertEquals(7, headers.size());

        TextView contact = about.findViewById(R.id.contactInfoTextView);
        assertEquals(about.getString(R.string.about_contact), contact.getText().toString());
        // Without LinkMovementMethod the spans in the text would not react to touches.
        assertTrue(contact.getMovementMethod() instanceof LinkMovementMethod);
        // The link of the words "app store page" opens the app's store page.
        ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class)[0].onClick(contact);
        // The span's click starts a VIEW intent, recorded on the about screen's shadow, for the
        // market URI built from the app's own package name.
        Intent store = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void fiveQuickTapsShowAndShareTheAppInfo() throws Exception {
        AboutActivity about = openFromDrawer(R.id.aboutMenuItem, AboutActivity.class);
        android.view.View hidden = about.findViewById(R.id.hiddenButton);
        // A slow tap starts a new run of quick taps.
        Thread.sleep(800);
        // The tap after the 800 ms pause starts the run; the loop's four taps follow it
        // immediately, and no message dialog may show yet.
        hidden.performClick();
        for (int tap = 1; tap <= 4; tap++) {
            hidden.performClick();
        }
        idle();
        assertNull("four quick taps show nothing", showingDialogWith(R.id.messageTitleTextView));

        // One more quick tap completes the run and shows the info dialog.
        hidden.performClick();
        idle();
        // allTexts gathers the texts of the dialog's whole view tree, so the checks need not know
        // which view holds the package name.
        String shown = allTexts(showingDialogWith(R.id.messageTitleTextView).getWindow().getDecorView());
        assertTrue(shown, shown.contains("org.calmetix.scalar.lite"));
        assertTrue(shown, shown.contains("1.2.1"));

        // Sharing goes through a chooser whose EXTRA_INTENT holds the actual share intent with its
        // subject and text.
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.info_share_app_footprint_subject),
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must appear within what the dialog shows.
        assertTrue(shown.contains(share.getStringExtra(Intent.EXTRA_TEXT)));
    }

    /**
     * Every product buy button except the pro one, which opens a store page instead; shared by the
     * two tests that follow.
     */
    private static final int[] BUY_BUTTONS = {R.id.calcShareProdBuyButton, R.id.graphShareProdBuyButton,
            R.id.scriptShareProdBuyButton, R.id.graphOpenSaveProdBuyButton, R.id.scriptOpenSaveProdBuyButton,
            R.id.scriptUndoRedoProdBuyButton, R.id.scriptRunLineProdBuyButton,
            R.id.graph3rdExpressionProdBuyButton, R.id.settingsPrefixProdBuyButton,
            R.id.settingsStartupScriptProdBuyButton, R.id.scalarRemoveAdsProdBuyButton};

    @Test
    public void purchaseScreenShowsEveryProductNotOwned() throws Exception {
        InAppPurchaseActivity purchases = openFromDrawer(R.id.purchaseMenuItem, InAppPurchaseActivity.class);
        for (int id : BUY_BUTTONS) {
            // Each button showing the buy label means that product is not owned.
            assertEquals(purchases.getString(R.string.button_buy), text(purchases, id));
        }
    }

    /**
     * The buy buttons get their purchase action only from the store's product list; with the
     * store unavailable (the billing stand-in) there is none, so a tap starts no purchase.
     */
    @Test
    public void buyButtonsStartNoPurchaseWhileTheStoreIsUnavailable() throws Exception {
        InAppPurchaseActivity purchases = openFromDrawer(R.id.purchaseMenuItem, InAppPurchaseActivity.class);
        for (int id : BUY_BUTTONS) {
            Button buy = purchases.findViewById(id);
            buy.performClick();
            idle();
            // After a click and idle the label is still the buy label, so nothing was bought.
            assertEquals(purchases.getString(R.string.button_buy), buy.getText().toString());
        }
        // No toast dialog and no started activity: the tap had no visible effect at all.
        assertNull(showingDialogWith(R.id.toastTextView));
        assertNull(Shadows.shadowOf(purchases).getNextStartedActivity());
    }

    @Test
    public void proButtonOpensTheStorePageOfTheProApp() throws Exception {
        InAppPurchaseActivity purchases = openFromDrawer(R.id.purchaseMenuItem, InAppPurchaseActivity.class);
        purchases.findViewById(R.id.scalarProProdBuyButton).performClick();
        idle();

        Intent store = Shadows.shadowOf(purchases).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Unlike the about screen's link, the URI uses CalculatorConfig.proPackageName, not this
        // app's package name.
        assertEquals("market://details?id=" + CalculatorConfig.proPackageName, store.getDataString());
    }
}
