// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package controller;

import memory.Evaluator;
import model.CacheStats;

/** Full engine reset: options to their defaults and every user definition removed. */
public final class ResetController {
    private ResetController() {
    }

    public static void reset() {
        Evaluator.reset();
        CacheStats.clearAll();
    }
}
