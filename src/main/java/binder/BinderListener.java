package binder;

/**
 * Told when a list's request is about to go out.
 */
public interface BinderListener {
    void onRequestStart();
}
