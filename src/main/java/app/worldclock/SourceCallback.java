package app.worldclock;

/**
 * The callback that a SourcePair may be given.
 */
public interface SourceCallback {
}
