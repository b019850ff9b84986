// Stand-in for the consent form library's entry point under the short name the code uses (no
// consent service here): consent is not required, and no form ever loads.
package n6;

import android.app.Activity;
import android.content.Context;

public final class f_2 {
    private f_2() {
    }

    /** The consent information. */
    public static c_2 a(Context context) {
        return new c_2() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public void b(Activity activity, d_2 params, c_2.b_2 onSuccess, c_2.a_2 onFailure) {
                onSuccess.a();
            }

            @Override
            public int c() {
                return 1;
            }
        };
    }

    /** Loads the consent form: fails at once. */
    public static void b(Context context, b_2 onLoaded, a_2 onFailure) {
        onFailure.a(new e_2("No consent form"));
    }

    /** Told when the form has loaded. */
    public interface b_2 {
        void b(n6.b_2 consentForm);
    }

    /** Told when the form failed to load. */
    public interface a_2 {
        void a(e_2 error);
    }
}
