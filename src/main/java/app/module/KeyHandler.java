package app.module;

/**
 * Marks the host that a tab fragment hands remote keys back to.
 */
public interface KeyHandler {
}
