// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only.
package model;

import memory.UserConstant;

/** Named options; primeCache is the prime-cache size, the same object as CacheStats.precision. */
public final class CalcOptions {
    public static final UserConstant primeCache = CacheStats.precision;

    private CalcOptions() {
    }
}
