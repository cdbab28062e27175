package playback;

/**
 * The videos a player steps through, with one current item.
 */
public interface PlayList {

    VideoItem getCurrentItem();

    void setCurrent(VideoItem item);

    /**
     * Index of the current item, -1 for an empty list.
     */
    int getCurrent();

    int getCount();

    VideoItem get(int index);
}
