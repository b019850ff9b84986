// Stand-in for Google Mobile Ads' interstitial load callback under the short name the code uses.
package e4;

public abstract class b_2 {
    /** The ad failed to load. */
    public void a(t3.l_2 loadAdError) {
    }

    /** The ad loaded (an e4.a_2). */
    public void b(Object ad) {
    }
}
