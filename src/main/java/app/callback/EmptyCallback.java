package app.callback;

/**
 * Told when a photo list turned out to hold nothing, so the screen can show its "no photo" view.
 */
public interface EmptyCallback {
    void onEmpty();
}
