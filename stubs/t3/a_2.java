// Stand-in for Google Mobile Ads' ad error under the short name the code uses.
package t3;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
