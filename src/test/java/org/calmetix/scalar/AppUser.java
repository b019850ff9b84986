package org.calmetix.scalar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;

import java.time.Duration;
import java.util.List;

import org.calmetix.scalar.lite.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does in the tests: starts the app from its launcher, taps and drags the floating
 * menu button, picks drawer items, follows the screens they start and reads the dialogs shown.
 */
final class AppUser {

    private AppUser() {
    }

    /** The launcher activity, created, started and resumed as on a first launch. */
    static CalculatorActivity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The intro opens shortly after the start; the user reads it and taps OK.
        letTimePass(activity, 300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.toastCancelButton) != null) {
                dialog.findViewById(R.id.toastCancelButton).performClick();
            }
        }
        idle();
        // The first launch also starts the onboarding; the tests begin on the calculator.
        Shadows.shadowOf(activity).getNextStartedActivity();
        return (CalculatorActivity) activity;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass frame by frame and draws the screen each time, so animations such as the
     * drawer's slide run to their end.
     */
    static void letTimePass(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 20) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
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
        if (!activity.drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            tapMenuButton(activity);
        }
        RecyclerView list = activity.navigationView.findViewById(R.id.design_navigation_view);
        list.scrollToPosition(0);
        letTimePass(activity, 40);
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row instanceof NavigationMenuItemView
                        && ((NavigationMenuItemView) row).getItemData().getItemId() == itemId) {
                    row.performClick();
                    letTimePass(activity, 400);
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no drawer row for item " + itemId);
    }

    /** The screen that the activity started last, created, started and resumed. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return screen;
    }

    /** The newest showing dialog that has the view, or null. */
    static Dialog showingDialogWith(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The text of a view in the newest showing dialog that has it. */
    static String dialogText(int viewId) {
        Dialog dialog = showingDialogWith(viewId);
        assertNotNull("no dialog with view " + viewId + " is showing", dialog);
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Taps a button of the newest showing dialog that has it. */
    static void tapDialogButton(int buttonId) {
        Dialog dialog = showingDialogWith(buttonId);
        assertNotNull("no dialog with button " + buttonId + " is showing", dialog);
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** The message that the newest message dialog (UiHelper.showMessage) shows. */
    static String lastMessage() {
        return dialogText(R.id.toastTextView);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** All texts under a view, one per line (for lists of rows). */
    static String allTexts(View view) {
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
