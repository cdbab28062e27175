/*
 * Holds an ordered list of songs from one album with a cursor into it, moves that cursor forward
 * or back according to a shared play mode, and can be sent through an Android Parcel. load fills
 * the list, next and previous move index and then sync currentTrack through setCurrentTrack, and
 * getCurrentTrack reads the song at index. A song counts as valid when isComplete is true; shuffle
 * draws only from valid positions when there are any. reload starts a CachePlayListTask on this
 * playlist while some song is incomplete. Most methods lock on the instance, so list reads and
 * cursor moves do not interleave.
 */
package music;

import android.os.Parcel;
import android.os.Parcelable;

import app.music.CachePlayListTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Playlist implements Parcelable {
    /**
     * Returns the positions whose song is not complete, in ascending order. The list is empty when
     * no source album is set or tracks is null, even if songs are held.
     */
    public synchronized ArrayList<Integer> getInvalidIndexes() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (this.getSource() != null && tracks != null) {
            for (int i = 0; i < tracks.size();i++) {
                if (tracks.get(i).isComplete() == false) {
                    result.add(i);
                }
            }
        }

        return result;

    }

    public enum PlayMode {
        UNKNOWN, NORMAL, SHUFFLE, REPEAT
    }

    /**
     * Static, so every Playlist shares one mode: setMode and unparcelling change it for all
     * instances.
     */
    private static PlayMode mode = PlayMode.NORMAL;

    private CachePlayListTask loader;

    /**
     * Position of the current song in tracks; -1 means none has been chosen yet.
     */
    private int index = -1;

    /**
     * Set to null by reset; load recreates it.
     */
    private ArrayList<Song> tracks = new ArrayList<Song>();

    private Song currentTrack;

    private MusicAlbum source;

    /**
     * create an empty playlist which contains nothing
     */
    public Playlist() {

    }

    public synchronized boolean isEmpty() {
        return tracks == null || tracks.size() <= 0;
    }

    /**
     * Moves index according to the mode and then makes that song current. REPEAT and UNKNOWN keep
     * the position, only turning -1 into 0.
     */
    public synchronized void next() {
        if (isEmpty()) {
            return;
        }
        if (index < 0) {
            index = 0;
        }

        if (mode == PlayMode.NORMAL) {
            // Wraps to the start: with 3 songs, index 2 becomes 0. From -1 the guard above first
            // sets 0, so the first call lands on position 1.
            index = ++index % tracks.size();
        }
        else if (mode == PlayMode.SHUFFLE) {
            if (getValidIndexes() != null && getValidIndexes().size() > 0) {
                int newIndex = new Random().nextInt(getValidIndexes().size());
                // If the draw hits the current song, step to the next valid entry, wrapping
                // around. With a single valid position, the same song is picked again.
                if (getValidIndexes().get(newIndex) == index) {
                    newIndex++;
                    newIndex = newIndex % this.getValidIndexes().size();
                }
                this.index = getValidIndexes().get(newIndex);
            }
            else {
                // no complete tracks: pick any track position
                int newIndex = new Random().nextInt(tracks.size());
                if (newIndex == index) {
                    newIndex++;
                    newIndex = newIndex % tracks.size();
                }
                this.index = newIndex;
            }
        }

        // setCurrentTrack finds the song by title, so with duplicate titles index may end on the
        // last matching position rather than the drawn one.
        if (index > -1 && index < tracks.size()) {
            setCurrentTrack(tracks.get(index));
        }
    }

    public synchronized void previous() {
        if (isEmpty()) {
            return;
        }
        if (index < 0) {
            index = 0;
        }

        if (mode == PlayMode.NORMAL) {
            // Steps back, wrapping from the first song to the last: with 3 songs, index 0 becomes
            // 2.
            index--;
            if (index < 0) {
                index = tracks.size() - 1;
            }
            else {
                index = index % tracks.size();
            }
        }
        else if (mode == PlayMode.SHUFFLE) {
            if (getValidIndexes() != null && getValidIndexes().size() > 0) {
                int newIndex = new Random().nextInt(getValidIndexes().size());
                // Same repeat avoidance as in next: a draw equal to the current position moves one
                // valid entry on.
                if (getValidIndexes().get(newIndex) == index) {
                    newIndex++;
                    newIndex = newIndex % this.getValidIndexes().size();
                }
                this.index = getValidIndexes().get(newIndex);
            }
            else {
                // no complete tracks: pick any track position
                int newIndex = new Random().nextInt(tracks.size());
                if (newIndex == index) {
                    newIndex++;
                    newIndex = newIndex % tracks.size();
                }
                this.index = newIndex;
            }
        }

        if (index > -1 && index < tracks.size()) {
            setCurrentTrack(tracks.get(index));
        }
    }

    /**
     * Matches by title, not identity. If no title matches, nothing changes; with duplicates, the
     * last match sets index. The given object is stored even though getCurrentTrack reads from
     * tracks.
     */
    public synchronized void setCurrentTrack(Song track) {
        if (track != null) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getTitle().equals(track.getTitle())) {
                    currentTrack = track;
                    index = i;
                }
            }
        }
    }

    /**
     * Not synchronized. Does nothing when every song is complete; otherwise it cancels the
     * previous task before replacing it with a new one started on this playlist.
     */
    public void reload() {
        if (hasInvalidTracks()) {
            if (loader != null) {
                loader.cancel();
            }
            loader = new CachePlayListTask(this).start();
        }
    }

    public boolean hasInvalidTracks() {
        return getInvalidIndexes().size() > 0;
    }

    public synchronized ArrayList<Integer> getValidIndexes() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (this.getSource() != null && tracks != null) {
            for (int i = 0; i < tracks.size();i++) {
                if (tracks.get(i).isComplete()) {
                    result.add(i);
                }
            }
        }

        return result;
    }

    /**
     * Replaces the contents with a copy of the given songs; a null list leaves it empty. index and
     * currentTrack keep their old values, so a caller wanting a fresh cursor must call reset
     * first.
     */
    public synchronized void load(MusicAlbum source, List<Song> tracks) {

        this.source = source;
        if (this.tracks == null) {
            this.tracks = new ArrayList<Song>();
        }
        this.tracks.clear();
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
    }

    /**
     * Drops the list reference as well, so load must run before the list is used again.
     */
    public synchronized void reset() {
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }

        index = -1;
        currentTrack = null;
        this.source = null;

    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order must match the Parcel constructor, which reads the values back in this same
        // sequence.
        parcel.writeInt(mode.ordinal());
        parcel.writeInt(index);
        parcel.writeTypedList(tracks);
        parcel.writeParcelable(currentTrack, flags);
        parcel.writeParcelable(source, flags);
    }

    public synchronized Song getCurrentTrack() {
        // Reads the song at index from tracks rather than returning the currentTrack field.
        if (index >= 0 && index < tracks.size()) {
            return tracks.get(index);
        }

        return null;
    }

    protected Playlist(Parcel in) {
        // Assigns the static mode, so unparcelling changes the mode of every Playlist.
        mode = PlayMode.values()[in.readInt()];
        index = in.readInt();
        tracks = in.createTypedArrayList(Song.CREATOR);
        currentTrack = in.readParcelable(Song.class.getClassLoader());
        source = in.readParcelable(MusicAlbum.class.getClassLoader());
    }

    /**
     * @return the tracks
     */
    public final ArrayList<Song> getTracks() {
        // Returns the live list, not a copy.
        return tracks;
    }

    /**
     * @return the mode
     */
    public PlayMode getMode() {
        return mode;
    }

    /**
     * @param mode
     *            the mode to set
     */
    public void setMode(PlayMode mode) {
        Playlist.mode = mode;
    }

    /**
     * @return the source
     */
    public MusicAlbum getSource() {
        return source;
    }

    /**
     * 
     * @return the index of current Song to reflect
     */
    public int getIndex() {
        return index;
    }
}
