// Stand-in for the consent form under the short name the code uses; the stand-in never loads one.
package n6;

import android.app.Activity;

public interface b_2 {
    /** Shows the form. */
    void a(Activity activity, a_2 onDismissed);

    /** Told when the form is dismissed. */
    interface a_2 {
        void a(e_2 error);
    }
}
