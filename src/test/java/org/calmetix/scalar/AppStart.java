/*
 * A Robolectric run that finds the app's launcher activity through the package manager and starts
 * it with the launcher intent. It then drains the main looper and prints the transcript, the
 * command line, the drawer header text and whichever activity the start opened. It asserts
 * nothing; the output is read by hand.
 */
package org.calmetix.scalar;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.calmetix.scalar.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher would on a first launch, with Robolectric as its host, and
 * prints what the screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first resolved activity is taken; with no launcher entry, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<?> launcher = Class.forName(info.activityInfo.name);
        // Naming the component makes the intent explicit, so the activity receives the same launch
        // intent it gets on a real start.
        launch.setClassName(context, info.activityInfo.name);

        ActivityController<?> controller =
                Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch).setup();
        // setup() runs create, start and resume; idling the main looper then runs what those steps
        // posted for immediate execution.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.app.Activity activity = (android.app.Activity) controller.get();

        System.out.println("Started: " + launcher.getSimpleName());
        System.out.println("Transcript:\n" + text(activity, R.id.resultTextView));
        System.out.println("Command line: [" + text(activity, R.id.commandEditText) + "]");
        System.out.println("Drawer header: " + text(activity, R.id.navHeaderTextView));
        // getNextStartedActivity removes the recorded intent from the shadow's queue, so only the
        // first screen started is reported.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println("The start opened: "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
    }

    private static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A view id not found in the layout prints (none) instead of throwing.
        return view == null ? "(none)" : view.getText().toString();
    }
}
