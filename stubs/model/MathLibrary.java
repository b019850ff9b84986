// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app commands that CacheStats.parse knows beside expressions and definitions. */
public final class MathLibrary {
    public static final List<ScalarCommand> commands = Collections.unmodifiableList(Arrays.asList(
            new ScalarCommand("clear all", "clear all", "removes every user argument, function and constant"),
            new ScalarCommand("exit", "exit", "closes the screen"),
            new ScalarCommand("angle", "angle deg, angle rad", "angle unit of the trigonometric functions"),
            new ScalarCommand("eps", "eps expr", "comparison epsilon of = != < <= > >="),
            new ScalarCommand("places", "places expr", "decimal places of results, -1 for all digits"),
            new ScalarCommand("depth", "depth expr", "recursion limit of user functions"),
            new ScalarCommand("primes", "primes expr", "size of the prime cache used by ispr and Pi, 0 for none"),
            new ScalarCommand("x = expr", "name = expr", "defines a user argument"),
            new ScalarCommand("f(x) = expr", "name(p1, ..., pn) = expr", "defines a user function, recursion allowed")));

    private MathLibrary() {
    }
}
