package com.melverel.box.glide;

import f3.d_2;

import app.files2.CacheDirs;

import java.io.File;

/**
 * 图片硬盘缓存
 */
class ImageDiskCacheFactory extends d_2 {
    /**
     * The directory comes from CacheDirs.getImageCacheDir(); diskCacheSize is passed through
     * unchanged.
     */
    ImageDiskCacheFactory(int diskCacheSize) {
        super(new d_2.a_2() {
            @Override
            public File a() {
                return CacheDirs.getImageCacheDir();
            }
        }, diskCacheSize);
    }
}
