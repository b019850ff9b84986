// Stand-in for Google Mobile Ads' initialisation status under the short name the code uses.
package z3;

public interface b_2 {
}
