// Stand-in for Google Mobile Ads' ad request under the short name the code uses.
package t3;

public class f_2 {
    private f_2() {
    }

    /** Builder of an ad request. */
    public static class a_2 {
        /** Builds the request. */
        public f_2 c() {
            return new f_2();
        }
    }
}
