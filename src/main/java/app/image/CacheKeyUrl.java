/*
 * Wraps an image URL so Glide caches it under a file hash taken from the URL's last path segment,
 * and falls back to Glide's default URL key when no hash is found. create() rejects empty URLs.
 * The constructor resolves the hash once, and getCacheKey() reads it on every lookup.
 */
package app.image;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * 以URL中的文件Hash作为缓存键
 */
public class CacheKeyUrl extends GlideUrl {

    private final String keyPrefix="CacheKeyGlideUrl";
    private String fileHash;

    private CacheKeyUrl(String url){
        super(url);
        fileHash = resolveHash(url);
    }

    /**
     * 创建自定义缓存键的URL
     */
    public static CacheKeyUrl create(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new CacheKeyUrl(url);
    }

    /**
     * 从URL中提取文件Hash值
     */
    private String extractHash(String url){
        String hashStr = "";

        //取URL中从最后一个斜杠'/'之后,'?'之前的字符串
        int firstQMarkIdx = url.indexOf("?");
        int lastSlashIdx = (firstQMarkIdx > 0 ? url.lastIndexOf("/", firstQMarkIdx) : url.lastIndexOf("/")) + 1;
        if (lastSlashIdx > 0 && firstQMarkIdx > 0){
            hashStr = url.substring(lastSlashIdx,firstQMarkIdx);
        } else if (lastSlashIdx > 0){
            hashStr = url.substring(lastSlashIdx);
        }

        //长度或类型不正确
        if (TextUtils.isEmpty(hashStr) || !hashStr.matches("[a-fA-F0-9]{40}(_[0-9]+)?")) {
            return null;
        }
        return hashStr;
    }

    private String resolveHash(String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String hashStr = extractHash(url);
        if (!TextUtils.isEmpty(hashStr)){
            return hashStr;
        }
        return null;
    }


    // 有文件Hash时以其作为缓存键
    @Override
    public String getCacheKey() {
        if (!TextUtils.isEmpty(fileHash)){
            return fileHash;
        } else {
            return super.getCacheKey();
        }
    }
}
