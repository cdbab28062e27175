package cache;

import java.util.HashMap;

/**
 * Play URLs fetched from the server, by pick code. A URL is handed out again for 50 minutes
 * (the same lifetime Song gives a stream URL), after that it is fetched anew.
 */
public class PlayUrlCache {
    private static final long VALID_MILLIS = 3000000;
    private static PlayUrlCache instance;

    private final HashMap<String, String> urls = new HashMap<>();
    private final HashMap<String, Long> times = new HashMap<>();

    public static synchronized PlayUrlCache getInstance() {
        if (instance == null) {
            instance = new PlayUrlCache();
        }
        return instance;
    }

    /**
     * cacheKey names the file the URL is wanted for; the URL itself is looked up by pick code.
     */
    public synchronized String getCachedUrl(String pickCode, String cacheKey) {
        Long time = times.get(pickCode);
        if (time == null || System.currentTimeMillis() - time > VALID_MILLIS) {
            urls.remove(pickCode);
            times.remove(pickCode);
            return null;
        }
        return urls.get(pickCode);
    }

    public synchronized void putUrl(String pickCode, String url) {
        urls.put(pickCode, url);
        times.put(pickCode, System.currentTimeMillis());
    }
}
