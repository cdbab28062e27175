/*
 * Callbacks from a player to its owner, each naming the reporting player.
 */
package music.player;

interface PlayerListener {
    void onBuffering(BasePlayer player, int percent);

    void onCompletion(BasePlayer player);

    void onPrepared(BasePlayer player);
    void onError(BasePlayer basePlayer, int what, int extra);
}
