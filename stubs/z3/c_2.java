// Stand-in for Google Mobile Ads' initialisation listener under the short name the code uses.
package z3;

public interface c_2 {
    /** Told when initialisation ends. */
    void a(b_2 initializationStatus);
}
