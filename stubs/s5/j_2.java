// Stand-in for a completed task of the services under the short name the code uses: a task that is
// already complete, either with a result or unsuccessfully. Listeners run at once when they are added.
package s5;

public class j_2 {
    private final boolean successful;
    private final Object result;

    public j_2(boolean successful, Object result) {
        this.successful = successful;
        this.result = result;
    }

    /** Adds a completion listener. */
    public j_2 d(e_2 listener) {
        listener.a(this);
        return this;
    }

    /** The result. */
    public Object l() {
        return result;
    }

    /** Whether the task succeeded. */
    public boolean p() {
        return successful;
    }
}
