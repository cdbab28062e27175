package app.player;

import music.Playlist;

import music.player.PlaybackObserver;

/**
 * 播放器控制器接口
 * 定义媒体播放的核心控制方法
 */
public interface PlaybackController {

    /**
     * 跳转到指定位置
     * @param position 目标位置
     */
    void seekTo(int position);

    /**
     * 设置播放速度
     * @param speed 播放速度
     */
    void setSpeed(float speed);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 关闭播放器
     */
    void close();

    /**
     * 获取当前播放列表
     * @return 当前播放列表
     */
    Playlist getPlaylist();

    /**
     * 获取当前播放位置
     * @return 当前位置
     */
    int getPosition();

    /**
     * 设置播放列表
     * @param playlist 播放列表
     */
    void setPlaylist(Playlist playlist);

    /**
     * 获取媒体总时长
     * @return 总时长
     */
    int getDuration();

    /**
     * 添加播放观察者
     * @param observer 播放观察者
     * @return 是否添加成功
     */
    boolean addItem(PlaybackObserver observer);

    /**
     * 移除播放观察者
     * @param observer 播放观察者
     * @return 是否移除成功
     */
    boolean removeItem(PlaybackObserver observer);

    /**
     * 判断是否正在播放
     * @return 是否正在播放
     */
    boolean isPlaying();

    /**
     * 是否有下一个播放项
     * @return 是否有下一个
     */
    boolean hasNext();

    /**
     * 暂停播放
     * @param release 暂停时是否释放播放器
     */
    void releasePlayer(boolean release);

    /**
     * 重置播放器状态
     */
    void reset();

    /**
     * 播放下一个
     */
    void next();

    /**
     * 开始播放
     */
    void start();
}
