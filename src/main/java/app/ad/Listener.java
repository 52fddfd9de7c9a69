package app.ad;

/**
 * Receives the result of a background task (UnzipTask).
 */
public interface Listener {
}
