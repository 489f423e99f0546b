package player.video;

/**
 * Marker for objects that take video events; it requires no methods.
 */
public interface Listener {
}
