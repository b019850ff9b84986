// Stand-in for Google Mobile Ads' full-screen content callback under the short name the code uses;
// the stand-in never shows an ad, so it is never called.
package t3;

public abstract class k_2 {
    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(a_2 adError) {
    }

    /** The ad was shown. */
    public void e() {
    }
}
