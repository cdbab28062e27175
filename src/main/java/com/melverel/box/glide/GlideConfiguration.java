/*
 * Sets up Glide for the app. It prefers ARGB_8888 decoding and installs a 200 MB disk cache,
 * trying the image cache directory first and then Glide's internal cache directory. It sends
 * GlideUrl loads through one OkHttp client with 30-second read and connect timeouts and the app's
 * TLS settings. The client and the cache factory are static fields, so the client is built once
 * per process and reused if components are registered again.
 */
package com.melverel.box.glide;

import android.content.Context;

import app.http.TlsConfig;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class GlideConfiguration implements GlideModule {
    /**
     * Built on the first registerComponents call and shared by any later call in the same process.
     */
    private static OkHttpClient httpClient;
    private static DiskCache.Factory diskCacheFactory;

    /**
     * Disk cache is 200 * 1024 * 1024 = 209715200 bytes. The InternalCacheDiskCacheFactory fallback is used only when
     * ImageDiskCacheFactory builds null, and nothing is set if both fail.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // 硬盘缓存
        diskCacheFactory = new ImageDiskCacheFactory(200 * 1024 * 1024);
        // build() is called only to test whether this cache can be created; the factory itself,
        // not the built cache, is what goes to the builder.
        if (diskCacheFactory.build() == null) {
            diskCacheFactory = new InternalCacheDiskCacheFactory(context, 200 * 1024 * 1024);
        }
        if (diskCacheFactory.build() != null) {
            builder.setDiskCache(diskCacheFactory);
        }
    }

    @Override
    public void registerComponents(Context context, Glide imageLoader) {
        // register ModelLoaders here.
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(30L, TimeUnit.SECONDS).connectTimeout(30L, TimeUnit.SECONDS);
            TlsConfig.configureClient(builder);
            httpClient = builder.build();
        }
        // Replaces Glide's default URL fetching, so image requests use the OkHttp client with the
        // timeouts and TLS settings above.
        imageLoader.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
    }
}
