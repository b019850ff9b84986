// Stand-in for the consent form library's error under the short name the code uses.
package n6;

public class e_2 {
    private final String message;

    public e_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
