/*
 * Declares no members of its own; all behaviour comes from PlayerListener.
 */
package app.player2;

import playback.PlayerListener;

public final class PlayerListenerImpl implements PlayerListener {
}
