package playback;

import com.melverel.box.androidclient.movie.model.ApartOfMovie;

/**
 * One playable video: the file's pick code and title, and the stream address once it is known.
 */
public class VideoItem {
    private final String pickCode;
    private final String title;
    private String url;

    public VideoItem(ApartOfMovie movie) {
        pickCode = movie.getPickCode();
        title = movie.getTitle();
    }

    public String getPickCode() {
        return pickCode;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return title + "(" + pickCode + ")";
    }
}
