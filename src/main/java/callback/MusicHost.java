package callback;

/**
 * The page that hosts a song list.
 */
public interface MusicHost {
}
