// This project's own replacement for the math library that the app calls and that is not
// available here. Written from the app's calls only. This file: the prime cache behind ispr and Pi.
package memory;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Sorted primes up to a limit, built by CacheStats.calculate (and the primes statement) to the
 * size of the prime-cache setting. Numbers beyond the cache are tested by trial division.
 */
public final class Primes {
    /** The cache: primes[] holds every prime up to limit. Replaced as a whole, never changed. */
    private static final class Cache {
        final int[] primes;
        final long limit;

        Cache(int[] primes, long limit) {
            this.primes = primes;
            this.limit = limit;
        }
    }

    private static volatile Cache cache = new Cache(new int[0], 1);

    private Primes() {
    }

    /** Rebuilds the cache up to n; false when memory runs out (the cache is then empty). */
    public static synchronized boolean build(long n) {
        cache = new Cache(new int[0], 1);
        try {
            if (n > Integer.MAX_VALUE - 1) throw new OutOfMemoryError();
            cache = new Cache(sieve((int) Math.max(n, 1)), Math.max(n, 1));
            return true;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    /** Empties the cache. */
    public static void clear() {
        build(1);
    }

    static int[] sieve(int n) {
        BitSet composite = new BitSet(n + 1);
        int count = 0;
        for (int i = 2; i <= n; i++) {
            if (composite.get(i)) continue;
            count++;
            for (long j = (long) i * i; j <= n; j += i) composite.set((int) j);
        }
        int[] primes = new int[count];
        for (int i = 2, k = 0; i <= n; i++) if (!composite.get(i)) primes[k++] = i;
        return primes;
    }

    static boolean isPrime(long n) {
        Cache c = cache;
        if (n < 2) return false;
        if (n <= c.limit) return Arrays.binarySearch(c.primes, (int) n) >= 0;
        if (n % 2 == 0 || n % 3 == 0) return n < 4;
        for (long d = 5; d * d <= n; d += 6) {
            if ((d & 0xFFFF) == 5) Evaluator.checkCancel();
            if (n % d == 0 || n % (d + 2) == 0) return false;
        }
        return true;
    }

    /** Number of primes up to n. */
    static double count(long n) {
        if (n < 2) return 0;
        Cache c = cache;
        if (n <= c.limit) {
            int i = Arrays.binarySearch(c.primes, (int) n);
            return i >= 0 ? i + 1 : -i - 1;
        }
        try {
            if (n > Integer.MAX_VALUE - 1) throw new OutOfMemoryError();
            return sieve((int) n).length;
        } catch (OutOfMemoryError e) {
            throw new Node.Fail("Pi: not enough memory for n = " + n);
        }
    }
}
