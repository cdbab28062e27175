/*
 * Holds one page of a list result: a title, the items of type T, a cursor string, a message, a
 * finished flag and a PackedKey lyric. Each value is set and read through plain accessors with no
 * checks.
 */
package music;

import state.PackedKey;

import java.util.ArrayList;

public class ListResult<T> {

    private String title;
    private ArrayList<T> items;
    /**
     * The cursor is kept as an opaque string; this class stores it as given and never parses it.
     */
    private String cursor;
    private String message;
    private boolean finished;
    private PackedKey lyric;

    private String remark = "";

    public String getTitle() {
        return title;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public String getCursor() {
        return cursor;
    }

    public PackedKey getLyric() {return lyric;}

    public boolean isFinished() {
        return finished;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<T> list) {
        this.items = list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setLyric(PackedKey lyric) {
        this.lyric = lyric;
    }

}
