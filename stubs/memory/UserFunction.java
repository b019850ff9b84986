// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package memory;

/**
 * A function defined with "name(p1, ..., pn) = expression". The body sees its parameters and
 * the user's definitions; it may call itself or functions defined later.
 */
public class UserFunction {
    private final String name;
    private final String description;
    final String[] params;
    final Node body;

    public UserFunction(String name, String[] params, Node body, String description) {
        this.name = name;
        this.params = params;
        this.body = body;
        this.description = description;
    }

    public String getKey() {
        return name;
    }

    /** Number of parameters, the argument slots of the template the help search inserts. */
    public int getKind() {
        return params.length;
    }

    public String getDescription() {
        return description;
    }
}
