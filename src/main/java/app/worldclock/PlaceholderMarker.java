/*
 * Empty final class marked @Retained; it has no fields or behaviour.
 */
package app.worldclock;

@Retained
public final class PlaceholderMarker {

}
