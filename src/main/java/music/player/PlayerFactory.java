package music.player;

import android.content.Context;

public class PlayerFactory {
    /**
     * 根据类型创建播放器实例
     * @param context 上下文
     * @param type 播放器类型
     * @return 播放器实例
     */
    public static BasePlayer createPlayer(Context context, PlayerType type) {
        // Any type except SYSTEM gets the EXO_PLAYER branch. A null type throws
        // NullPointerException from the switch.
        switch (type) {
            case SYSTEM:
                return new MusicPlayerEngine(context);
            case EXO_PLAYER:
            default:
                return new ExoMusicPlayer(context);
        }
    }

    /**
     * 获取默认播放器类型
     * @return 默认使用 ExoPlayer
     */
    public static PlayerType defaultPlayerType() {
        return PlayerType.EXO_PLAYER;
    }
}
