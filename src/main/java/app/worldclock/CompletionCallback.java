package app.worldclock;

/**
 * Handed to a ResultCallback with each result.
 */
public interface CompletionCallback {
}
