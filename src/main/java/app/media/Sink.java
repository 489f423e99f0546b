package app.media;

/**
 * Marker for objects that take media output; it requires no methods.
 */
public interface Sink {
}
