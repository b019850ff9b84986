// Stand-in for Google Mobile Ads' load error under the short name the code uses.
package t3;

public class l_2 extends a_2 {
    public l_2(String message) {
        super(message);
    }
}
