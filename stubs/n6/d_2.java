// Stand-in for the consent request parameters under the short name the code uses.
package n6;

public class d_2 {
    private d_2() {
    }

    /** Builder of the parameters. */
    public static class a_2 {
        /** Sets a boolean option of the request. */
        public a_2 b(boolean value) {
            return this;
        }

        /** Builds the parameters. */
        public d_2 a() {
            return new d_2();
        }
    }
}
