/*
 * Checks how CacheKeyUrl.create turns an image URL into a cache key: a 40-hex-digit hash in the
 * path, with any size suffix, becomes the key and the query is dropped. A URL without such a hash
 * keeps itself as the key, and an empty string gives no object.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Thumbnails are cached under the file hash in their URL, so a re-signed URL hits the cache. */
public class CacheKeyUrlTest {
    /**
     * 40 hex digits, both letter cases, so the match must accept upper and lower case.
     */
    private static final String HASH = "0123456789abcdef0123456789ABCDEF01234567";

    @Test
    public void cacheKeyIsTheFileHashWhenTheUrlHasOne() {
        assertEquals(HASH + "_200", CacheKeyUrl.create("http://img.example/thumb/" + HASH + "_200?t=1&s=a").getCacheKey());
        // Different path prefix and query but the same hash must give the same key.
        assertEquals(CacheKeyUrl.create("http://img.example/a/" + HASH + "?t=1").getCacheKey(),
                CacheKeyUrl.create("http://img.example/b/" + HASH + "?t=2").getCacheKey());
        String plain = "http://img.example/thumb/cover.jpg?t=1";
        // No hash in the path: the whole URL, query included, is the key.
        assertEquals(plain, CacheKeyUrl.create(plain).getCacheKey());
        assertNull(CacheKeyUrl.create(""));
    }

    @Test
    public void aSlashInTheQueryStillGivesTheHash() {
        // The slash inside the query must not be taken as the start of the last path segment.
        assertEquals(HASH + "_200", CacheKeyUrl.create("http://img.example/thumb/" + HASH + "_200?t=1&r=a/b").getCacheKey());
    }
}
