/*
 * Static helpers that drive the app under Robolectric as a user would. They launch it from its
 * launcher entry, tap and drag the menu button with synthetic touch events, pick drawer rows,
 * follow started intents into new activity controllers, and read or tap the dialogs that
 * ShadowDialog records. Almost every action ends by idling the main looper, so posted work has run
 * before the test checks the screen. The timed helpers advance Robolectric's clock in 20 ms
 * frames, while waitFor polls in real time for background results. The reset helpers return static
 * app state to what a new process holds; tests call them before launching.
 */
package org.calmetix.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.calmetix.scalar.lite.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the tests: starts the app from its launcher, taps and drags the floating
 * menu button, picks drawer items, follows the screens they start, reads the dialogs shown and
 * taps their buttons, enters lines and waits for their results. Also the static state that a new
 * process of the app starts with.
 */
final class AppUser {

    private AppUser() {
    }

    /**
     * Purchases live in static flags and AppTracker's preferences. As in a new process, the flags
     * are read again from the application's preferences. Robolectric keeps static fields from test
     * to test but gives each test a new application with empty preferences, so a purchase made by
     * one test does not unlock another.
     */
    static void loadPurchasesAsNewProcess() {
        // The tracker's preference fields are pointed at this test's application, whose
        // preferences start empty; otherwise they would still refer to an earlier test's
        // application.
        AppTracker.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppTracker.prefsEditor = AppTracker.preferences.edit();
        // The order matters: the preferences are replaced before the loaded flag is cleared and
        // the state saved, so the flags come from this test's empty preferences.
        BillingHelper.purchaseStateLoaded = false;
        BillingHelper.savePurchaseState();
    }

    /**
     * The calculator's in-memory session (the transcript, the histories and the launch count,
     * which a process end clears) starts empty, as after a new process.
     */
    static void resetCalculatorSession() throws Exception {
        CalculatorActivity.launchCount = 0;
        CalculatorActivity.lastEnterClickTime = 0;
        CalculatorActivity.lastHelpClickTime = 0;
        CalculatorActivity.lastHelpLongClickTime = 0;
        CalculatorActivity.resultHtml = "";
        CalculatorActivity.commandHistory.clear();
        CalculatorActivity.inputHistory.clear();
        CalculatorActivity.historyAnswers.clear();
        CalculatorActivity.historyIndex = -1;
        // createCount is private, so it is reset through reflection; setInt takes a null target
        // because the field is static.
        Field createCount = CalculatorActivity.class.getDeclaredField("createCount");
        createCount.setAccessible(true);
        createCount.setInt(null, 0);
    }

    /** Launches the app from its launcher entry with the extras, as the system does. */
    static ActivityController<? extends Activity> launchFromLauncher(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Extras are copied onto the launch intent, so a test can start the app with extras;
        // launchCalculator passes an empty Intent, which adds none.
        launch.setClassName(context, info.activityInfo.name).putExtras(extras);
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();
        idle();
        return launcher;
    }

    /** The calculator just after a launch: the intro is still to come, the onboarding started. */
    static CalculatorActivity launchCalculator() throws Exception {
        // The cast assumes the launcher entry is CalculatorActivity; any other launcher class
        // makes it throw ClassCastException.
        return (CalculatorActivity) launchFromLauncher(new Intent()).get();
    }

    /** The launcher activity, created, started and resumed as on a first launch. */
    static CalculatorActivity startApp() throws Exception {
        CalculatorActivity calculator = launchCalculator();
        // The intro opens shortly after the start; the user reads it and taps OK.
        letTimePass(calculator, 300);
        closeMessages();
        // The first launch also starts the onboarding; the tests begin on the calculator.
        Shadows.shadowOf(calculator).getNextStartedActivity();
        return calculator;
    }

    /**
     * Lets the background tasks that the test started end and hands their last messages to the
     * main thread. A task still running would post to the next test's main thread before its app
     * exists.
     */
    static void letBackgroundTasksEnd() throws Exception {
        // An empty task is queued behind the test's tasks on AsyncTask's serial executor, which
        // runs tasks one at a time in order, so its completion means every earlier task has
        // finished.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // Waits at most 60 s; a task that hangs makes get throw TimeoutException, which fails the
        // test.
        last.get(60, TimeUnit.SECONDS);
        // The finished tasks' results wait on the main looper queue; idling delivers them while
        // this test's app still exists.
        idle();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread, running what was posted for it. */
    static void idleFor(long millis) {
        // Advances Robolectric's main-looper clock and runs the tasks that fall due, delayed posts
        // included; no real time passes.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets posted and background work run until the condition holds (at most 60 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses real time because the background work runs on real threads while the
        // looper is idled by hand.
        long end = System.currentTimeMillis() + 60000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 10 ms sleep gives background threads time to post results before the next idle
            // delivers them.
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Lets time pass frame by frame and draws the screen each time, so animations such as the
     * drawer's slide run to their end.
     */
    static void letTimePass(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is at least 1x1 because createBitmap rejects a zero width or height, which a
        // decor view has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // Frames are 20 ms apart: 300 ms gives 15 steps of idleFor(20), each followed by a draw; a
        // time that is not a multiple of 20 rounds up, so 30 ms runs two frames.
        for (long t = 0; t < millis; t += 20) {
            idleFor(20);
            decor.draw(canvas);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same current uptime and meta state is 0; the event goes
        // back to the pool with recycle once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the floating menu button; the drawer's slide is let run. */
    static void tapMenuButton(Activity activity) {
        View button = activity.findViewById(R.id.menuOpenButton);
        float x = button.getX() + button.getWidth() / 2f;
        float y = button.getY() + button.getHeight() / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
        // 600 ms of frames lets the drawer's slide finish before the caller checks it.
        letTimePass(activity, 600);
    }

    /** Presses the floating menu button, moves it by dx, dy after a pause, and lets it go. */
    static void dragMenuButton(Activity activity, float dx, float dy) throws InterruptedException {
        View button = activity.findViewById(R.id.menuOpenButton);
        float x = button.getX() + button.getWidth() / 2f;
        float y = button.getY() + button.getHeight() / 2f;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // The button follows the finger only after it was held for 100 ms.
        Thread.sleep(150);
        // Two moves, halfway and then to the end, as a finger moves in steps.
        touch(button, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(button, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(button, MotionEvent.ACTION_UP, x + dx, y + dy);
        letTimePass(activity, 600);
    }

    /**
     * Opens the drawer with the floating button and taps the item, scrolling the drawer's list
     * down to it as a finger would.
     */
    static void pickDrawerItem(BaseActivity activity, int itemId) {
        // The button is tapped only while the drawer is closed, so the helper works whether or not
        // the drawer is already open.
        if (!activity.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            tapMenuButton(activity);
        }
        // design_navigation_view is the RecyclerView inside the Material NavigationView that holds
        // the menu rows; only rows that are laid out are its children.
        RecyclerView list = activity.navigationView.findViewById(R.id.design_navigation_view);
        // The search starts from the top row, whatever scroll position an earlier pick left.
        list.scrollToPosition(0);
        // 40 ms of frames lets the list lay out its rows after the scroll.
        letTimePass(activity, 40);
        // At most 20 passes, each scrolling by half the list's height, before the item is reported
        // missing.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row instanceof NavigationMenuItemView
                        && ((NavigationMenuItemView) row).getItemData().getItemId() == itemId) {
                    // performClick runs the row's tap handling; 400 ms of frames lets the drawer
                    // and the screen react.
                    row.performClick();
                    letTimePass(activity, 400);
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no drawer row for item " + itemId);
    }

    /** Selects a drawer menu item as a tap on its row does, without sliding the drawer. */
    static void selectDrawerMenuItem(Activity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // performIdentifierAction with flags 0 goes straight to the menu's selection handling,
        // with no row lookup and no drawer animation.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The screen of the intent, created, started and resumed. */
    static <T extends Activity> ActivityController<T> openScreen(Class<T> type, Intent intent) {
        // The controller is returned so the caller can drive later lifecycle steps, such as ending
        // the screen.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    /** The next intent that the activity started for the class, passing over others, or null. */
    static Intent startedIntent(Activity from, Class<?> target) {
        Intent next;
        // Each getNextStartedActivity call removes an intent from the shadow's queue, so intents
        // passed over here are gone for later checks.
        while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            // Implicit intents, which have no component, are skipped along with intents for other
            // classes.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The screen of the class that the activity started, other started screens passed over. */
    static <T extends Activity> ActivityController<T> openStartedScreen(Activity from, Class<T> type) {
        Intent next = startedIntent(from, type);
        assertNotNull(type.getSimpleName() + " was not started", next);
        return openScreen(type, next);
    }

    /** The screen that a drawer menu item of the activity opens. */
    static <T extends Activity> ActivityController<T> openScreenFromDrawerMenu(Activity from, int itemId,
            Class<T> type) {
        selectDrawerMenuItem(from, itemId);
        return openStartedScreen(from, type);
    }

    /** The settings screen, opened from the drawer menu. */
    static ActivityController<SettingsActivity> openSettings(Activity from) {
        return openScreenFromDrawerMenu(from, R.id.settingsMenuItem, SettingsActivity.class);
    }

    /** The screen that the activity started last, created, started and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Only the very next started intent is examined; a different class there fails the test
        // instead of being skipped as in openStartedScreen.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return openScreen(expected, next).get();
    }

    /**
     * Picks the file in the file picker that the intent opens, as a tap on its row does, and hands
     * the picker's answer back to the activity that asked for it. Returns the picker.
     */
    static FilePickerActivity pickFile(Activity from, Intent pick, String fileName) {
        FilePickerActivity picker = openScreen(FilePickerActivity.class, pick).get();
        ListView files = findListView(picker.getWindow().getDecorView());
        // The row index comes from comparing adapter items with the name; a name not in the list
        // runs past the end and throws.
        int row = 0;
        while (!files.getAdapter().getItem(row).equals(fileName)) row++;
        pickListRow(files, row);
        // The picker's result code and data go to the asking activity matched by the request
        // intent, as onActivityResult would receive them.
        Shadows.shadowOf(from).receiveResult(pick, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when there is
     * none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findListView(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** The intent that the activity's last share sheet offers. */
    static Intent sharedIntent(Activity activity) {
        // Started intents before the chooser are removed and dropped; if no chooser was started,
        // the loop reaches null and throws NullPointerException.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // EXTRA_INTENT holds the intent the chooser wraps, which carries the shared content.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Lets the app write to the shared storage, where scripts are saved and opened. */
    static void grantStoragePermission() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The newest showing dialog that has the view, or null. */
    static Dialog showingDialogWith(int viewId) {
        // ShadowDialog keeps every dialog shown during the test, closed ones included, so both the
        // reverse walk and isShowing are needed to find the newest open one.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Waits until a dialog that has the view shows, as one from background work does, and returns it. */
    static Dialog waitForDialogWith(int viewId) throws InterruptedException {
        // The dialog is looked up a second time to return it; it is there because the condition
        // held when waitFor returned.
        waitFor(() -> showingDialogWith(viewId) != null);
        return showingDialogWith(viewId);
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** The text of a view in the newest showing dialog that has it. */
    static String dialogText(int viewId) {
        Dialog dialog = showingDialogWith(viewId);
        assertNotNull("no dialog with view " + viewId + " is showing", dialog);
        return text(dialog, viewId);
    }

    /** Taps a button of the dialog. */
    static void tapDialogButton(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** Taps a button of the newest showing dialog that has it. */
    static void tapDialogButton(int buttonId) {
        Dialog dialog = showingDialogWith(buttonId);
        assertNotNull("no dialog with button " + buttonId + " is showing", dialog);
        tapDialogButton(dialog, buttonId);
    }

    /** The message that the newest message dialog (UiHelper.showMessage) on screen shows, or null. */
    static String lastMessage() {
        Dialog toast = showingDialogWith(R.id.toastTextView);
        return toast == null ? null : text(toast, R.id.toastTextView);
    }

    /** Closes every message on screen with its button. */
    static void closeMessages() {
        Dialog toast;
        // The loop ends only when no showing dialog has the cancel button, so stacked messages are
        // closed newest first.
        while ((toast = showingDialogWith(R.id.toastCancelButton)) != null) {
            tapDialogButton(toast, R.id.toastCancelButton);
        }
    }

    /** Picks a row of a list, as a tap on it does. */
    static void pickListRow(ListView list, int position) {
        // getView builds a fresh row view for the position, since performItemClick needs a view
        // and the list may not have laid that row out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    static void click(Activity activity, int viewId) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // for a view that does nothing on a tap.
        assertTrue(activity.findViewById(viewId).performClick());
        idle();
    }

    /** Puts line (unless null) in the calculator's command line and clicks Enter; the result comes later. */
    static void typeAndPressEnter(CalculatorActivity calculator, String line) {
        // A null line keeps what the keys already typed, so tests can enter a line built with
        // button clicks.
        if (line != null) ((EditText) calculator.findViewById(R.id.commandEditText)).setText(line);
        click(calculator, R.id.enterButton);
    }

    /**
     * Puts line (unless null) in the command line, clicks Enter and returns what the transcript
     * gained once the result is in.
     */
    static String enter(CalculatorActivity calculator, String line) throws InterruptedException {
        // Enter drops a tap that follows the previous one within 200 ms.
        Thread.sleep(210);
        // The result is the part past the old length, so this treats the transcript as only
        // growing: before "A\n" and after "A\nScalar > 1+1\ne3 = 2\n" give "Scalar > 1+1\ne3 =
        // 2\n".
        String before = transcript(calculator);
        typeAndPressEnter(calculator, line);
        // Waits for any change to the transcript, up to waitFor's 60 s limit.
        waitFor(() -> !transcript(calculator).equals(before));
        return transcript(calculator).substring(before.length());
    }

    /** The calculator's transcript, its no-break spaces read as spaces. */
    static String transcript(Activity calculator) {
        // Replacing U+00A0 lets tests compare with ordinary spaces.
        return text(calculator, R.id.resultTextView).replace('\u00a0', ' ');
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** All texts under a view, one per line (for lists of rows). */
    static String allTexts(View view) {
        // Depth-first, with a view's own text before its children's; a TextView that is also a
        // ViewGroup adds both.
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
