// Stand-in for Google Mobile Ads' interstitial ad under the short name the code uses (ads can't be
// served here): a load always fails, so no instance is ever made.
package e4;

import android.app.Activity;
import android.content.Context;

public abstract class a_2 {
    /** Loads an interstitial ad: fails at once. */
    public static void b(Context context, String adUnitId, t3.f_2 request, b_2 callback) {
        callback.a(new t3.l_2("No ad to show"));
    }

    /** Sets the full-screen content callback. */
    public abstract void c(t3.k_2 callback);

    /** Shows the ad. */
    public abstract void e(Activity activity);
}
