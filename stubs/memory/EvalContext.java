// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package memory;

/**
 * A named variable holding one double: the graph's free variable (bound to the series
 * expressions) and each user argument defined with "name = expression".
 */
public class EvalContext {
    private String name;
    private final String description;
    volatile double value = Double.NaN;

    public EvalContext(String name) {
        this(name, Double.NaN, "");
    }

    public EvalContext(String name, double value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public void setVarName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
