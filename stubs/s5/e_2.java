// Stand-in for the services' completion listener under the short name the code uses.
package s5;

public interface e_2 {
    /** Told when the task completes. */
    void a(j_2 task);
}
