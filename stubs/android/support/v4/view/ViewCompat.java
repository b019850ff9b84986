// Replacement for the old support library's ViewCompat (not served), for the members that the served
// GraphView library still calls; hands on to the framework's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
