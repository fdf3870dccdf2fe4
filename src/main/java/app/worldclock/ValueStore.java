package app.worldclock;

/**
 * Holds the types of stores that values can be read from.
 */
public interface ValueStore {

    /**
     * A source of stored values.
     */
    interface ValueSource {
    }
}
