/*
 * Glide disk LRU cache factory whose directory comes from CacheDirs.getImageCacheDir() each time
 * the cache is built, with the size given to the constructor.
 */
package com.melverel.box.glide;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import app.files2.CacheDirs;

import java.io.File;

/**
 * 图片硬盘缓存
 */
class ImageDiskCacheFactory extends DiskLruCacheFactory {
    ImageDiskCacheFactory(int diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return CacheDirs.getImageCacheDir();
            }
        }, diskCacheSize);
    }
}
