package com.melverel.box.remote.listener;

/**
 * Told a remote key its page passed on.
 */
public interface RemoteKeyListener {
    void onKey(int keyCode);
}
