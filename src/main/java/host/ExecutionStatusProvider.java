package host;

/**
 * The run state of a screen under the name that most screens implement; it is also an
 * ActivityRunState and a status.ExecutionStatusProvider, so a screen can be handed on as either.
 */
public interface ExecutionStatusProvider extends ActivityRunState, status.ExecutionStatusProvider {
}
