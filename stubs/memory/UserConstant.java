// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package memory;

/**
 * A named double: a result stored under the result prefix (e1, e2, ...) and each engine
 * setting held by CacheStats (booleans as 1 and 0).
 */
public class UserConstant {
    private final String name;
    private final String description;
    private volatile double value;

    public UserConstant(String name, double value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public double getValue() {
        return value;
    }

    public double value() {
        return getValue();
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
