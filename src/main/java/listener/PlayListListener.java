package listener;

/**
 * Loading state of a play list: 1 loading, 2 loaded (data: total count), 3 failed (data: message).
 */
public interface PlayListListener {
    void onStateChanged(int state, Object data);
}
