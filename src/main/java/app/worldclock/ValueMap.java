package app.worldclock;

import java.util.HashMap;

/**
 * A class that can be used to store values.
 * 
 */
@Deprecated
public final class ValueMap implements ValueStore.ValueSource {
    /**
     * Mutable and exposed. Callers add and read entries directly, with no checks.
     */
    public final HashMap<String, Object> values = new HashMap<>();
}
