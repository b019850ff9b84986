// Replacement for the colour picker's colour-change listener under the short name the code uses.
package p2;

public interface d_2 {
    /** Told of each newly selected colour. */
    void a(int selectedColor);
}
