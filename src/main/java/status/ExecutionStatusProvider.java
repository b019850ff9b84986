/*
 * Contract for a screen to report whether it is between creation and destruction.
 */
package status;

/**
 * A screen that tells whether it is still running (created and not yet destroyed).
 */
public interface ExecutionStatusProvider {

    boolean isRunning();
}
