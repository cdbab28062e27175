/*
 * Chooses which engine PlayerFactory builds and which cached player is used.
 */
package music.player;

public enum PlayerType {
    SYSTEM,
    EXO_PLAYER
}
