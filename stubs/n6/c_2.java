// Stand-in for the consent information under the short name the code uses. Status: 0 unknown,
// 1 not required, 2 required, 3 obtained.
package n6;

import android.app.Activity;

public interface c_2 {
    /** Whether a consent form is available. */
    boolean a();

    /** Requests a consent status update. */
    void b(Activity activity, d_2 params, b_2 onSuccess, a_2 onFailure);

    /** The consent status. */
    int c();

    /** Told when the status update succeeded. */
    interface b_2 {
        void a();
    }

    /** Told when the status update failed. */
    interface a_2 {
        void a(e_2 error);
    }
}
