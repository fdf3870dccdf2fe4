package app.worldclock;

/**
 * One of the two sources that a SourcePair holds.
 */
public interface SourceProvider {
}
