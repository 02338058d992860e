package runtime;

/**
 * Thrown when a status has no branch that handles it.
 */
public final class UnknownStatusException extends RuntimeException {
}
