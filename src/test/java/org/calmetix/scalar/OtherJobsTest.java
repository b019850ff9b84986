/*
 * Drives the rest of the app from its launcher start as a user would: onboarding, the video and
 * manual screens, push notifications, the search help, the message log, the Pro, progress and
 * overwrite dialogs, tips, rating prompts and usage counters. The app keeps its session in static
 * fields, so FreshProcessRunner gives every test its own class loader. start launches the
 * calculator and keeps its controller in a static field for lifecycle steps. Preferences written
 * before start act as the stored state of an earlier run. Messages and dialogs are read back
 * through AppUser's helpers after idle runs the queued work.
 */
package org.calmetix.scalar;

import static org.calmetix.scalar.AppUser.closeMessages;
import static org.calmetix.scalar.AppUser.grantStoragePermission;
import static org.calmetix.scalar.AppUser.idle;
import static org.calmetix.scalar.AppUser.idleFor;
import static org.calmetix.scalar.AppUser.lastMessage;
import static org.calmetix.scalar.AppUser.launchFromLauncher;
import static org.calmetix.scalar.AppUser.openScreen;
import static org.calmetix.scalar.AppUser.openScreenFromDrawerMenu;
import static org.calmetix.scalar.AppUser.openStartedScreen;
import static org.calmetix.scalar.AppUser.pickListRow;
import static org.calmetix.scalar.AppUser.selectDrawerMenuItem;
import static org.calmetix.scalar.AppUser.showingDialogWith;
import static org.calmetix.scalar.AppUser.startedIntent;
import static org.calmetix.scalar.AppUser.tapDialogButton;
import static org.calmetix.scalar.AppUser.text;
import static org.calmetix.scalar.AppUser.typeAndPressEnter;
import static org.calmetix.scalar.AppUser.waitFor;
import static org.calmetix.scalar.AppUser.waitForDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.MathLibrary;
import util.FileUtils;

/**
 * The start, onboarding, video, user manual, notifications, the shared dialogs, tips, rating
 * prompts and usage counters, each driven from the app's start as a user would.
 */
@RunWith(OtherJobsTest.FreshProcessRunner.class)
public class OtherJobsTest {

    /**
     * The app keeps its session in static fields, as a process does. Each test gets its own class
     * loader, so each starts like a new process of the app.
     */
    public static class FreshProcessRunner extends RobolectricTestRunner {
        public FreshProcessRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The excluded class name is built from the test method's name, so each test has its
            // own instrumentation configuration and class loader, in which the app's static fields
            // start unset.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getName()).build();
        }
    }

    // Preference keys that the code holds in private fields, as it holds them (hidden literals,
    // used as they stand)
    private static final String ONBOARDING_DONE = "t6DTDWid0IDWNpdHbWUtUdmUN";
    /**
     * The int partner of ONBOARDING_DONE; onboardingDoneBefore writes both.
     */
    private static final String ONBOARDING_VERSION = "t6DTDWid0IDWNpdHbWUtUdmUNvjjRUWtpIdrINU";
    private static final String ENJOYING_ANSWERED = "UdKIApdHO6DTDW58mmIdrTp62UN";
    /**
     * The three tip keys are read as booleans after the calculator stops, which is when the app
     * stores the tips shown.
     */
    private static final String SCROLL_TIP = "mpj#t6WITT";
    private static final String HASH_TIP = "mpj#eDte";
    private static final String AMPERSAND_TIP = "mpj#DFjUWtDdN";

    // ------------------------------------------------------------------------------------------
    // Helpers

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** The calculator of the last start. */
    private static ActivityController<?> controller;

    /** Starts the app from the launcher, as AppStart does, and returns the calculator. */
    private static CalculatorActivity start() throws Exception {
        // An empty intent carries no extras: the plain launcher start.
        return start(new Intent());
    }

    private static CalculatorActivity start(Intent extras) throws Exception {
        // Kept so tests can pause, stop or destroy the screen that the launch opened.
        controller = launchFromLauncher(extras);
        return (CalculatorActivity) controller.get();
    }

    /** Marks onboarding as done in an earlier run, so the start shows the calculator alone. */
    private static void onboardingDoneBefore() {
        // commit writes the values before start runs, so the start reads onboarding as already
        // done and launches no onboarding screen.
        prefs().edit().putBoolean(ONBOARDING_DONE, true)
                .putInt(ONBOARDING_VERSION, 40).commit();
    }

    /** The visible view in the tree whose text is text, or null. */
    private static View viewWithText(View root, String text) {
        // Only shown text views count, so views with the same text that are not on screen are
        // skipped; the search is depth-first and returns the first match, or null.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ListView list(Dialog dialog, int listId) {
        ListView list = dialog.findViewById(listId);
        // A ListView creates its row views only after measure and layout; the 1000 by 10000 box is
        // large enough for the rows these tests read with getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    private static String string(int resId) {
        return context().getString(resId);
    }

    // ------------------------------------------------------------------------------------------
    // The start

    @Test
    public void firstStartShowsCalculatorWithIntroAndOpensOnboarding() throws Exception {
        // No preferences are set, so this is the first run.
        CalculatorActivity calculator = start();

        // The first start writes the intro text into the result view.
        assertTrue(text(calculator, R.id.resultTextView).startsWith("Scalar Scientific Calculator + Scripting!"));
        assertEquals("7", text(calculator, R.id.digit7Button));
        assertEquals("+", text(calculator, R.id.plusButton));
        assertEquals("sin", text(calculator, R.id.sinButton));
        assertEquals("Scalar Scientific Calculator", text(calculator, R.id.navHeaderTextView));
        assertEquals("", text(calculator, R.id.commandEditText));

        // Settings: the XML defaults are stored and applied (floating menu button, help icon)
        assertTrue(prefs().getAll().containsKey(PreferenceKeys.decimalPlacesKey));
        // Visible because the stored defaults were applied as well as stored.
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.menuOpenButton).getVisibility());
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.scalarLogoCalculatorImageView).getVisibility());
        // Session: the first run's count and a new user id
        assertEquals(1, AppTracker.installCount);
        assertEquals(30, prefs().getString(AppTracker.userIdKey, "").length());

        // Onboarding opens, and counts as done from now on
        assertNotNull(startedIntent(calculator, OnboardingActivity.class));
        assertTrue(prefs().getBoolean(ONBOARDING_DONE, false));

        // The intro shows once, 200 ms after the start
        idleFor(200);
        assertTrue(lastMessage().startsWith("Scalar Scientific Calculator + Scripting!"));
    }

    // ------------------------------------------------------------------------------------------
    // Onboarding

    /** Opens the onboarding that the first start launched, pages through it and taps Done. */
    private static OnboardingActivity onboarding(CalculatorActivity calculator) {
        // Opens the onboarding screen from the intent the calculator started.
        OnboardingActivity onboarding = openStartedScreen(calculator, OnboardingActivity.class).get();
        // The pager is found by a fixed numeric id rather than a resource id.
        ViewPager pager = onboarding.findViewById(0x00A99001);
        // Twelve slides, and the ads slide of the lite build before the last one
        assertEquals(13, pager.getAdapter().getCount());
        assertNotNull(viewWithText(onboarding.getWindow().getDecorView(), string(R.string.onb_title_welcome)));
        // Twelve clicks on the next control, found by its one-character label, go from the first
        // page to the thirteenth; idle runs each page change.
        for (int page = 1; page < 13; page++) {
            viewWithText(onboarding.getWindow().getDecorView(), "\u276F").performClick();
            idle();
        }
        assertNotNull(viewWithText(onboarding.getWindow().getDecorView(), string(R.string.onb_title_thank_you)));
        // The done control, also found by its label, ends onboarding and opens the help question.
        viewWithText(onboarding.getWindow().getDecorView(), "\u2713").performClick();
        idle();
        return onboarding;
    }

    @Test
    public void onboardingDoneOffersHelp() throws Exception {
        CalculatorActivity calculator = start();
        OnboardingActivity onboarding = onboarding(calculator);

        // After done, a confirmation dialog asks about help.
        Dialog help = showingDialogWith(R.id.getConfirmationTitleTextView);
        assertEquals(string(R.string.dialog_title_help), text(help, R.id.getConfirmationTitleTextView));
        // OK closes the dialog, opens the help screen and finishes onboarding.
        tapDialogButton(help, R.id.getConfirmationOkButton);

        assertFalse(help.isShowing());
        assertNotNull(startedIntent(calculator, HelpActivity.class));
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void onboardingWithoutHelpOffersTheVideo() throws Exception {
        CalculatorActivity calculator = start();
        OnboardingActivity onboarding = onboarding(calculator);

        // Declining help leads to a second question, about the video, while onboarding stays open.
        tapDialogButton(R.id.getConfirmationCancelButton);
        Dialog video = showingDialogWith(R.id.getConfirmationTitleTextView);
        assertEquals(string(R.string.dialog_title_video), text(video, R.id.getConfirmationTitleTextView));
        assertFalse(onboarding.isFinishing());
        // OK starts the video screen instead of help, and then onboarding finishes.
        tapDialogButton(video, R.id.getConfirmationOkButton);

        assertNotNull(startedIntent(calculator, VideoActivity.class));
        assertNull(startedIntent(calculator, HelpActivity.class));
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void onboardingWithoutHelpOrVideoCloses() throws Exception {
        CalculatorActivity calculator = start();
        OnboardingActivity onboarding = onboarding(calculator);

        // Two cancels decline both help and the video; no dialog or video screen follows, and
        // onboarding finishes.
        tapDialogButton(R.id.getConfirmationCancelButton);
        tapDialogButton(R.id.getConfirmationCancelButton);

        assertNull(showingDialogWith(R.id.getConfirmationTitleTextView));
        assertNull(startedIntent(calculator, VideoActivity.class));
        assertTrue(onboarding.isFinishing());
    }

    // ------------------------------------------------------------------------------------------
    // Video and user manual

    @Test
    public void drawerVideoPlaysTheTutorialPage() throws Exception {
        // Marked done before, so the start shows the calculator alone and the drawer can be used
        // at once.
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        VideoActivity video = openScreenFromDrawerMenu(calculator, R.id.videoMenuItem, VideoActivity.class).get();
        WebView page = video.findViewById(R.id.youTubePlayerWebView);
        // The video page runs scripts and is loaded as data holding an embed address.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(Shadows.shadowOf(page).getLastLoadData().data.contains("https://www.youtube.com/embed/"));
        // Opening the video screen sets the static videoShown flag.
        assertTrue(TipManager.videoShown);

        // Two seconds later the screen hints that back stops the video.
        idleFor(2000);
        assertEquals(string(R.string.click_back_to_stop_video), lastMessage());
    }

    @Test
    public void drawerUserManualLoadsTheConfiguredPage() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        ActivityController<UserManualActivity> screen = openScreenFromDrawerMenu(calculator,
                R.id.userManualMenuItem, UserManualActivity.class);
        UserManualActivity manual = screen.get();
        WebView page = manual.findViewById(R.id.userManualWebView);
        // The manual loads from the app's assets, and the progress view shows meanwhile.
        assertEquals("file:///android_asset/user_manual.html", Shadows.shadowOf(page).getLastLoadedUrl());
        View progress = manual.findViewById(R.id.userManualWebViewProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // A finish without a start is taken as a failed load: loaded again, with a new client
        WebViewClient first = Shadows.shadowOf(page).getWebViewClient();
        // onPageFinished arrives without onPageStarted, so the screen treats the load as failed,
        // installs a new client and loads the page again.
        first.onPageFinished(page, "file:///android_asset/user_manual.html");
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        assertTrue(client != first);
        assertEquals("file:///android_asset/user_manual.html", Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Not loaded after 3 s: the wait hint
        idleFor(3000);
        // Three seconds without a finished load bring the wait hint.
        assertEquals(string(R.string.info_user_manual_pdf_wait), lastMessage());

        // The third failed load is the last
        client.onPageFinished(page, "file:///android_asset/user_manual.html");
        // The second failed finish installed another client; the third, below, installs none, so
        // that load is the last.
        client = Shadows.shadowOf(page).getWebViewClient();
        client.onPageFinished(page, "file:///android_asset/user_manual.html");
        assertTrue(client == Shadows.shadowOf(page).getWebViewClient());

        // Then the page starts and finishes
        client.onPageStarted(page, "file:///android_asset/user_manual.html", null);
        // A finish after a start is a success and hides the progress view.
        client.onPageFinished(page, "file:///android_asset/user_manual.html");
        assertEquals(View.GONE, progress.getVisibility());

        // Back from the background, a load error is shown with its description
        closeMessages();
        // The screen goes to the background and comes back before the error arrives; the error
        // message is shown even so.
        screen.pause().stop().restart().start().resume();
        // The request and the error are built by hand: a main-frame GET and a host-lookup error.
        client.onReceivedError(page, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("file:///android_asset/user_manual.html");
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        idle();
        // The message is the load-error text followed by the error's description on a new line.
        assertEquals(string(R.string.info_user_manual_pdf_load_error) + "\nnet::ERR_NAME_NOT_RESOLVED", lastMessage());
    }

    // ------------------------------------------------------------------------------------------
    // Push messages

    /** Hands a push message to the app's messaging service, as FCM does. */
    private static void push(Intent message) {
        // The extras under the gcm.notification keys make the intent a notification message for
        // the service; startCommand delivers it, and idle lets the posting run.
        Robolectric.buildService(ScalarFirebaseMessagingService.class, message).create().startCommand(0, 1);
        idle();
    }

    /** Taps the posted notification and opens the screen its intent starts. */
    private static NotificationActivity tapNotification() throws Exception {
        List<Notification> posted = Shadows.shadowOf(notifications()).getAllNotifications();
        // Sending the last notification's content intent starts an activity on the application,
        // which the next lines read and open.
        posted.get(posted.size() - 1).contentIntent.send();
        idle();
        Intent tap = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        return openScreen(NotificationActivity.class, tap).get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushMessageNotifiesAndItsCallToActionOpensTheUrl() throws Exception {
        // The body holds angle brackets, to check that the shown page escapes them.
        push(new Intent().putExtra("gcm.notification.title", "New in Scalar")
                .putExtra("gcm.notification.body", "Plot <three> graphs")
                .putExtra(NotificationExtras.CTA_URL, "https://example.org/news")
                .putExtra(NotificationExtras.CTA_LABEL, "Read more"));

        List<Notification> posted = Shadows.shadowOf(notifications()).getAllNotifications();
        // One notification, with the message's title and body, on the default channel, which
        // exists.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New in Scalar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Plot <three> graphs", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(string(R.string.default_notification_channel_id), notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel(string(R.string.default_notification_channel_id)));

        // Tapping it shows the message and its call to action
        NotificationActivity shown = tapNotification();
        // The notification screen shows the message as HTML through loadDataWithBaseURL.
        String html = Shadows.shadowOf((WebView) shown.findViewById(R.id.notificationWebView))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("New in Scalar"));
        // The brackets of the body appear escaped in the HTML.
        assertTrue(html.contains("Plot &lt;three&gt; graphs"));
        assertEquals("Read more", text(shown, R.id.notificationCtaButton));

        // The call-to-action button opens the message's URL with ACTION_VIEW.
        shown.findViewById(R.id.notificationCtaButton).performClick();
        idle();
        Intent browser = Shadows.shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
    }

    @Test
    public void pushMessageCallToActionOpensARegisteredScreenOrCloses() throws Exception {
        // Without a call to action, the button closes the screen.
        push(new Intent().putExtra("gcm.notification.title", "Thanks")
                .putExtra("gcm.notification.body", "for using Scalar"));
        NotificationActivity toClose = tapNotification();
        toClose.findViewById(R.id.notificationCtaButton).performClick();
        idle();
        assertTrue(toClose.isFinishing());

        // A newer message replaces an untapped one, and its tap shows the newer message
        push(new Intent().putExtra("gcm.notification.title", "Try the script")
                .putExtra("gcm.notification.body", "Run a whole file")
                .putExtra(NotificationExtras.CTA_ACTIVITY, ActivityRegistry.SCRIPT_KEY));
        push(new Intent().putExtra("gcm.notification.title", "Try the settings")
                .putExtra("gcm.notification.body", "Choose your precision")
                .putExtra(NotificationExtras.CTA_ACTIVITY, ActivityRegistry.SETTINGS_KEY));
        // Two untapped messages leave one notification, the newer one.
        assertEquals(1, Shadows.shadowOf(notifications()).getAllNotifications().size());
        NotificationActivity toScreen = tapNotification();
        assertTrue(Shadows.shadowOf((WebView) toScreen.findViewById(R.id.notificationWebView))
                .getLastLoadDataWithBaseURL().data.contains("Choose your precision"));
        // CTA_ACTIVITY selects a screen by its registry key; the settings key starts
        // SettingsActivity, and this screen stays open.
        toScreen.findViewById(R.id.notificationCtaButton).performClick();
        idle();
        assertNotNull(startedIntent(toScreen, SettingsActivity.class));
        assertFalse(toScreen.isFinishing());
    }

    @Test
    public void pushMessageWithoutNotificationPostsNothingAndAnEmptyMessageCloses() throws Exception {
        // This message has only NotificationExtras.TITLE and no gcm.notification keys, so nothing
        // is posted.
        push(new Intent().putExtra(NotificationExtras.TITLE, "data only"));
        assertEquals(0, Shadows.shadowOf(notifications()).getAllNotifications().size());

        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // A NotificationActivity started without message extras finishes at once.
        NotificationActivity empty = openScreen(NotificationActivity.class,
                new Intent(calculator, NotificationActivity.class)).get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void launcherStartedWithMessageDataShowsTheMessage() throws Exception {
        onboardingDoneBefore();
        // Incomplete message data opens no viewer
        CalculatorActivity calculator = start(new Intent().putExtra(NotificationExtras.TITLE, "Welcome back"));
        // A title alone starts no message screen.
        assertNull(startedIntent(calculator, NotificationActivity.class));

        // With title, body and full message, the calculator forwards the data to
        // NotificationActivity.
        calculator = start(new Intent().putExtra(NotificationExtras.TITLE, "Welcome back")
                .putExtra(NotificationExtras.BODY, "Scripts can now be shared")
                .putExtra(KeyStrings.KEY_FULL_MESSAGE, "Share a script from its screen"));
        Intent forwarded = startedIntent(calculator, NotificationActivity.class);
        // The forwarded intent opens the screen, whose page holds both title and body.
        NotificationActivity shown = openScreen(NotificationActivity.class, forwarded).get();
        String html = Shadows.shadowOf((WebView) shown.findViewById(R.id.notificationWebView))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Welcome back"));
        assertTrue(html.contains("Scripts can now be shared"));
    }

    // ------------------------------------------------------------------------------------------
    // Search help

    private static boolean listed(ListView list, String category, String key) {
        // True when one row has both the category and the key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            HelpItem item = (HelpItem) list.getAdapter().getItem(i);
            if (item.category.equals(category) && item.key.equals(key)) return true;
        }
        return false;
    }

    /**
     * The first row with the key, or -1 when there is none.
     */
    private static int rowOf(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((HelpItem) list.getAdapter().getItem(i)).key.equals(key)) return i;
        }
        return -1;
    }

    @Test
    public void searchHelpListsFiltersAndInsertsKeywordsCommandsAndDefinitions() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // Defines a user function; the wait ends when the result names it, so the search below can
        // list it.
        typeAndPressEnter(calculator, "area(r) = pi*r^2");
        waitFor(() -> text(calculator, R.id.resultTextView).contains("area"));

        selectDrawerMenuItem(calculator, R.id.searchMenuItem);
        Dialog search = showingDialogWith(R.id.searchHelpDialogListView);
        assertEquals(string(R.string.dialog_title_search_help), text(search, R.id.searchHelpDialogTitleTextView));
        // The list holds keywords, commands and the new definition, each under its category.
        ListView rows = list(search, R.id.searchHelpDialogListView);
        assertTrue(listed(rows, "Function", "sin"));
        assertTrue(listed(rows, "SCALAR", "clear all"));
        assertTrue(listed(rows, "User Function", "area"));

        // The search text filters by description, key or category, in any case
        ((TextView) search.findViewById(R.id.searchHelpDialogSearchEditText)).setText("  LOGARITHM ");
        idle();
        rows = list(search, R.id.searchHelpDialogListView);
        // Spaces around the search are ignored and case does not matter: four rows match, with ln
        // among them and neither sin nor the user function.
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(listed(rows, "Function", "ln"));
        assertFalse(listed(rows, "Function", "sin"));
        assertFalse(listed(rows, "User Function", "area"));
        View firstRow = rows.getChildAt(0);
        // Rows are numbered from 1 in their views.
        assertEquals("1", ((TextView) firstRow.findViewById(R.id.rowItemNumber)).getText().toString());

        // Picking a definition inserts its call template on the command line
        ((TextView) search.findViewById(R.id.searchHelpDialogSearchEditText)).setText("user");
        idle();
        rows = list(search, R.id.searchHelpDialogListView);
        // A search for "user" matches the category of the definition.
        int area = rowOf(rows, "area");
        assertEquals("area", ((HelpItem) rows.getAdapter().getItem(area)).name);
        // The pick closes the dialog, shows the name and inserts "area()" with the cursor after
        // the opening bracket, at 5.
        pickListRow(rows, area);
        assertFalse(search.isShowing());
        assertEquals("area", lastMessage());
        assertEquals("area()", text(calculator, R.id.commandEditText));
        assertEquals(5, ((EditText) calculator.findViewById(R.id.commandEditText)).getSelectionStart());
    }

    @Test
    public void searchHelpRemembersItsBoxesAndHandlesASearchWithoutMatches() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        selectDrawerMenuItem(calculator, R.id.searchMenuItem);
        Dialog search = showingDialogWith(R.id.searchHelpDialogListView);
        // Row count with every box on, compared at the end.
        int all = list(search, R.id.searchHelpDialogListView).getAdapter().getCount();

        ((CheckBox) search.findViewById(R.id.searchHelpDialogMathLibraryCheckBox)).performClick();
        idle();
        ListView rows = list(search, R.id.searchHelpDialogListView);
        // With the math library box off, the rows are as many as MathLibrary.commands.
        assertEquals(MathLibrary.commands.size(), rows.getAdapter().getCount());
        // Cancel closes the dialog, and the box state is kept for the next opening.
        tapDialogButton(search, R.id.searchHelpDialogCancelButton);
        assertFalse(search.isShowing());

        // Opened again: the box stays off
        selectDrawerMenuItem(calculator, R.id.searchMenuItem);
        search = showingDialogWith(R.id.searchHelpDialogListView);
        // On reopening the box is still off and the command box still on, and the list shows the
        // same rows.
        assertFalse(((CheckBox) search.findViewById(R.id.searchHelpDialogMathLibraryCheckBox)).isChecked());
        assertTrue(((CheckBox) search.findViewById(R.id.searchHelpDialogScalarCmdCheckBox)).isChecked());
        assertEquals(MathLibrary.commands.size(), list(search, R.id.searchHelpDialogListView).getAdapter().getCount());

        // A search without matches lists nothing; an empty search lists everything again
        ((CheckBox) search.findViewById(R.id.searchHelpDialogMathLibraryCheckBox)).performClick();
        ((TextView) search.findViewById(R.id.searchHelpDialogSearchEditText)).setText("no such entry");
        idle();
        // A search with no match gives no rows.
        assertEquals(0, list(search, R.id.searchHelpDialogListView).getAdapter().getCount());
        ((TextView) search.findViewById(R.id.searchHelpDialogSearchEditText)).setText("   ");
        idle();
        // A search of spaces only counts as empty and lists every row again.
        assertEquals(all, list(search, R.id.searchHelpDialogListView).getAdapter().getCount());
    }

    // ------------------------------------------------------------------------------------------
    // Message log

    @Test
    public void messageLogListsTheShownMessagesAndOpensOne() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();

        // Nothing shown yet: the log is empty
        selectDrawerMenuItem(calculator, R.id.logMenuItem);
        Dialog log = showingDialogWith(R.id.logDialogListView);
        assertEquals(string(R.string.dialog_title_message_log), text(log, R.id.logDialogTitleTextView));
        // No message has been shown in this process, so the log has no rows.
        assertEquals(0, list(log, R.id.logDialogListView).getAdapter().getCount());
        tapDialogButton(log, R.id.logDialogCancelButton);

        // The tutorials item shows a message, which the log then lists
        selectDrawerMenuItem(calculator, R.id.tutorialsMenuItem);
        // The tutorials item shows a message, which goes into the log.
        assertEquals(string(R.string.info_no_available_tutorials), lastMessage());
        selectDrawerMenuItem(calculator, R.id.logMenuItem);
        log = showingDialogWith(R.id.logDialogListView);
        ListView rows = list(log, R.id.logDialogListView);
        // One row, with the screen name, the message and its time; the time is kept to check the
        // detail title.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals(string(R.string.activity_calculator_name), ((TextView) row.findViewById(R.id.rowItemActivity)).getText().toString());
        assertEquals(string(R.string.info_no_available_tutorials), ((TextView) row.findViewById(R.id.rowItemMessage)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.rowItemTime)).getText().toString();

        ((TextView) log.findViewById(R.id.logDialogSearchEditText)).setText("no match here");
        idle();
        // The log's search filters the rows and finds none for an absent text.
        assertEquals(0, list(log, R.id.logDialogListView).getAdapter().getCount());
        ((TextView) log.findViewById(R.id.logDialogSearchEditText)).setText("TUTORIALS");
        idle();
        rows = list(log, R.id.logDialogListView);
        // The upper-case TUTORIALS still matches the message.
        assertEquals(1, rows.getAdapter().getCount());

        // Picking the row opens a detail dialog titled with the screen name and time.
        pickListRow(rows, 0);
        Dialog detail = showingDialogWith(R.id.messageTextView);
        assertEquals(string(R.string.dialog_title_message_log_detail) + ": " + string(R.string.activity_calculator_name)
                + " " + time, text(detail, R.id.messageTitleTextView));
        assertEquals(string(R.string.info_no_available_tutorials), text(detail, R.id.messageTextView));
    }

    // ------------------------------------------------------------------------------------------
    // The Pro dialog

    @Test
    public void proDialogFollowUpOpensThePurchasesScreen() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // The Pro item opens the Pro dialog with its title and message.
        selectDrawerMenuItem(calculator, R.id.scalarProMenuItem);
        Dialog pro = showingDialogWith(R.id.proFeatureMessageTextView);
        assertEquals(string(R.string.dialog_title_pro), text(pro, R.id.proFeatureTitleTextView));
        assertEquals(string(R.string.dialog_message_pro), text(pro, R.id.proFeatureMessageTextView));

        // Cancel closes it and opens a second dialog that offers the extensions.
        tapDialogButton(pro, R.id.proFeatureCancelButton);
        assertFalse(pro.isShowing());
        Dialog extensions = showingDialogWith(R.id.proFeatureMessageTextView);
        assertEquals(string(R.string.dialog_in_app_purchase_title), text(extensions, R.id.proFeatureTitleTextView));
        assertEquals(string(R.string.button_scalar_extensions), text(extensions, R.id.proFeatureOkButton));
        // Its OK closes it without another dialog and starts the purchases screen.
        tapDialogButton(extensions, R.id.proFeatureOkButton);

        assertFalse(extensions.isShowing());
        assertNull(showingDialogWith(R.id.proFeatureMessageTextView));
        assertNotNull(startedIntent(calculator, InAppPurchaseActivity.class));
    }

    @Test
    public void proDialogOkOpensTheProVersionInTheStore() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        selectDrawerMenuItem(calculator, R.id.scalarProMenuItem);
        // OK in the Pro dialog closes it and opens the store page of the Pro package with
        // ACTION_VIEW.
        tapDialogButton(R.id.proFeatureOkButton);

        assertNull(showingDialogWith(R.id.proFeatureMessageTextView));
        Intent store = Shadows.shadowOf(calculator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + CalculatorConfig.proPackageName, store.getDataString());
    }

    // ------------------------------------------------------------------------------------------
    // The progress dialog

    @Test
    public void progressDialogCancelsALongCalculation() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        String before = text(calculator, R.id.resultTextView);
        // The sum has 10^12 terms, long enough for the progress dialog to show.
        typeAndPressEnter(calculator, "sum(i, 1, 10^12, i)");

        Dialog progress = waitForDialogWith(R.id.progressCancelButton);
        // The dialog's text starts with the working message followed by a space.
        assertTrue(text(progress, R.id.progressTextView).startsWith(string(R.string.info_scalar_is_working_1) + " "));
        // The orientation is locked while the task runs.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, calculator.getRequestedOrientation());

        // Cancel ends the task: its message shows, the dialog closes, the orientation is free
        // again and the result view keeps its old text.
        progress.findViewById(R.id.progressCancelButton).performClick();
        waitFor(() -> string(R.string.info_scalar_task_cancelled).equals(lastMessage()));
        assertFalse(progress.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, calculator.getRequestedOrientation());
        assertEquals(before, text(calculator, R.id.resultTextView));
    }

    // ------------------------------------------------------------------------------------------
    // Overwrite confirmation

    /** Saves the script under name through the Save button and the name dialog; returns it. */
    private static Dialog saveAs(ScriptActivity script, String name) {
        // Save opens the name dialog, the name is typed and OK is tapped; the name dialog is
        // returned so the caller can see whether it closed.
        script.findViewById(R.id.saveButton).performClick();
        idle();
        Dialog names = showingDialogWith(R.id.getTextEditText);
        ((TextView) names.findViewById(R.id.getTextEditText)).setText(name);
        tapDialogButton(names, R.id.getTextOkButton);
        return names;
    }

    @Test
    public void savingOverAnExistingScriptAsksFirst() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // Script open/save is an extension: bought through the store stand-in's test hook
        BillingClient.testPurchase(BillingHelper.skuI);
        // Storage access is granted for writing the file.
        grantStoragePermission();
        ScriptActivity script = openScreenFromDrawerMenu(calculator, R.id.scriptMenuItem, ScriptActivity.class).get();
        // The script file's path is the app folder of the root directory, with the name plus the
        // script extension.
        File file = new File(FileUtils.joinPath(FileUtils.getRootDir(script),
                CalculatorConfig.folderName, "areas" + ExampleScripts.SCRIPT_EXTENSION));

        script.textProcessor.setText("r = 2");
        // No file exists yet, so it is written at once and the name dialog closes.
        assertFalse(saveAs(script, "areas").isShowing());
        assertEquals("r = 2", new String(Files.readAllBytes(file.toPath())));

        // The same name again: the app asks; Cancel keeps the file and the name dialog
        script.textProcessor.setText("r = 3");
        // The same name again opens the replace question over the name dialog, which stays open.
        Dialog names = saveAs(script, "areas");
        assertTrue(names.isShowing());
        Dialog replace = showingDialogWith(R.id.getConfirmationTitleTextView);
        assertEquals(string(R.string.info_file_replace_existing), text(replace, R.id.getConfirmationTitleTextView));
        // Cancel writes nothing, and the first content stays.
        tapDialogButton(replace, R.id.getConfirmationCancelButton);
        assertEquals("r = 2", new String(Files.readAllBytes(file.toPath())));
        assertTrue(names.isShowing());

        // OK replaces it and closes the name dialog
        tapDialogButton(names, R.id.getTextOkButton);
        // OK in the name dialog asks again, and OK in the question writes the new content and
        // closes the name dialog.
        tapDialogButton(R.id.getConfirmationOkButton);
        assertEquals("r = 3", new String(Files.readAllBytes(file.toPath())));
        assertFalse(names.isShowing());
    }

    // ------------------------------------------------------------------------------------------
    // Rating prompts and feedback

    /** An earlier user: five runs, onboarding done, the script screen used. */
    private static void returningUser() {
        onboardingDoneBefore();
        // Five earlier runs and two script-screen runs; commit stores them before start reads
        // them.
        prefs().edit().putLong(AppTracker.installCountKey, 5).putLong(AppTracker.scriptMode.countKey, 2).commit();
    }

    @Test
    public void noPromptBeforeAnotherScreenWasUsed() throws Exception {
        // First run: no other screen used yet
        CalculatorActivity calculator = start();
        // Two seconds after a first start no prompt has shown, as no other screen was used.
        idleFor(2000);
        assertNull(showingDialogWith(R.id.getConfirmationTitleTextView));
    }

    @Test
    public void noPromptAfterNotEnjoying() throws Exception {
        returningUser();
        // An answer already stored under ENJOYING_ANSWERED keeps the prompt away, even for a
        // returning user.
        prefs().edit().putBoolean(ENJOYING_ANSWERED, true).commit();
        CalculatorActivity calculator = start();
        idleFor(2000);
        assertNull(showingDialogWith(R.id.getConfirmationTitleTextView));
    }

    // ------------------------------------------------------------------------------------------
    // Logo, consent, tips, usage counters

    @Test
    public void tappingTheDrawerOrADialogLogoSpinsIt() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        View logo = calculator.findViewById(R.id.scalarLogoInTheCorner);
        // Any running animation is cleared, so the check sees the one the click started.
        logo.clearAnimation();

        logo.performClick();

        // A click spins the corner logo with a RotateAnimation.
        assertTrue(logo.getAnimation() instanceof RotateAnimation);

        selectDrawerMenuItem(calculator, R.id.scalarProMenuItem);
        // Dialogs carry their own corner logo, which spins the same way.
        View dialogLogo = showingDialogWith(R.id.proFeatureMessageTextView).findViewById(R.id.scalarLogoInTheCorner);
        dialogLogo.performClick();
        assertTrue(dialogLogo.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void aClosedScreenNoLongerSpinsItsHelpIcon() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // The calculator is destroyed before the help icon's next spin.
        controller.pause().stop().destroy();
        // The help icon spins again every 10 s, and each spin gives the animation a new start
        calculator.rotateAnimation.setStartTime(0);
        idleFor(10000);
        // The start time is still 0 after 10 s, so the destroyed screen started no new spin.
        assertEquals(0, calculator.rotateAnimation.getStartTime());
    }

    @Test
    public void aDialogForAStoppedScreenShowsNothing() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        ActivityController<HelpActivity> help = openScreenFromDrawerMenu(calculator, R.id.helpMenuItem,
                HelpActivity.class);
        // The help screen is paused and stopped before the dialog is made.
        help.pause().stop();
        ConfirmationDialog dialog = new ConfirmationDialog(help.get(), string(R.string.dialog_title_video));
        // showIfRunning shows nothing for a stopped screen.
        dialog.showIfRunning();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void usageTimeCountsARunFromItsStart() throws Exception {
        ElapsedTimer timer = new ElapsedTimer();
        timer.setState(1);
        // Thread.sleep passes real time; after one second, elapsedSeconds reports at least 1.
        Thread.sleep(1000);
        assertTrue(timer.elapsedSeconds() >= 1);
    }

    @Test
    public void tipsShowOnceAtMostOnePerTenSecondsAndAreStored() throws Exception {
        onboardingDoneBefore();
        CalculatorActivity calculator = start();
        // The intro message shows 200 ms after the start, so it is let show and closed first.
        idleFor(200);
        closeMessages();

        // A tap on the result view brings the scroll tip.
        calculator.findViewById(R.id.resultTextView).performClick();
        idle();
        assertEquals(string(R.string.tip_scroll), lastMessage());
        closeMessages();

        // Within 10 s no other tip shows
        calculator.findViewById(R.id.hashButton).performClick();
        idle();
        // The hash tip is held back while the scroll tip is under 10 s old, so no message shows.
        assertNull(lastMessage());
        // After 10 s of looper time, the same tap brings the hash tip.
        idleFor(10000);
        calculator.findViewById(R.id.hashButton).performClick();
        idle();
        assertEquals(string(R.string.tip_hash), lastMessage());
        closeMessages();

        // A tip once shown stays quiet
        idleFor(10000);
        calculator.findViewById(R.id.resultTextView).performClick();
        idle();
        // The scroll tip was shown once and stays quiet, even after 10 s.
        assertNull(lastMessage());

        // Stored when the app leaves the screen
        controller.pause().stop();
        // Pausing and stopping the calculator stores the tips shown so far.
        assertTrue(prefs().getBoolean(SCROLL_TIP, false));
        assertTrue(prefs().getBoolean(HASH_TIP, false));
        // With true as the default, this passes only when the ampersand key was written as false.
        assertFalse(prefs().getBoolean(AMPERSAND_TIP, true));
    }

    @Test
    public void storedTipIsNotShownAgain() throws Exception {
        onboardingDoneBefore();
        // A scroll tip stored as shown in an earlier run is not shown in this one.
        prefs().edit().putBoolean(SCROLL_TIP, true).commit();
        CalculatorActivity calculator = start();
        idleFor(200);
        closeMessages();

        calculator.findViewById(R.id.resultTextView).performClick();
        idle();
        assertNull(lastMessage());
    }

    @Test
    public void returningStartCountsTheRunAndStoresTheUsageWhenLeaving() throws Exception {
        returningUser();
        // The keys are built from ModeNames.nameFor(1) and the count and total suffixes.
        String calculatorCount = ModeNames.nameFor(1) + PrefKeys.countSuffix;
        String calculatorTotal = ModeNames.nameFor(1) + PrefKeys.totalSuffix;
        // The earlier state: a count of 7, a total of 120 and 300 under the first-run key.
        prefs().edit().putLong(calculatorCount, 7).putLong(calculatorTotal, 120)
                .putLong(AppTracker.firstRunTimeKey, 300).commit();
        CalculatorActivity calculator = start();

        assertNull(startedIntent(calculator, OnboardingActivity.class));
        // Five stored runs plus this one give 6, and the session id, stored in the id set, ends
        // with that count.
        assertEquals(6, AppTracker.installCount);
        assertTrue(prefs().getStringSet(AppTracker.sessionIdsKey, null).contains(AppTracker.getSessionId()));
        assertTrue(AppTracker.getSessionId().endsWith(", id = 6"));

        // From the second run on consent is requested; the stand-in needs none, so the
        // drawer's consent item shows the privacy text instead of a consent form
        selectDrawerMenuItem(calculator, R.id.consentMenuItem);
        // The consent item shows the privacy text in a message dialog.
        assertNotNull(showingDialogWith(R.id.messageTextView));

        // idleFor lets the delayed start work run.
        idleFor(2000);
        // The usage timers count wall-clock time, which idleFor does not move
        Thread.sleep(2000);
        controller.pause().stop();
        // Leaving stores 6 runs, a count of 7 + 1 = 8, a total of 120 plus at least the 2 s slept,
        // so 122 or more, and 300 + 2 = 302 or more under the first-run key.
        assertEquals(6, prefs().getLong(AppTracker.installCountKey, 0));
        assertEquals(8, prefs().getLong(calculatorCount, 0));
        assertTrue(prefs().getLong(calculatorTotal, 0) >= 122);
        assertTrue(prefs().getLong(AppTracker.firstRunTimeKey, 0) >= 302);
    }

    @Test
    public void firstStartRequestsNoConsentUntilAsked() throws Exception {
        // On a first run the consent item shows the consent-form message and opens no dialog.
        CalculatorActivity calculator = start();
        selectDrawerMenuItem(calculator, R.id.consentMenuItem);
        assertEquals(string(R.string.info_consent_form), lastMessage());
        assertNull(showingDialogWith(R.id.messageTextView));
    }
}
