package com.melverel.box.glide;

import android.content.Context;

import app.http.TlsConfig;

import cb.u_2;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import f3.f_2;

import i3.d_2;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import t3.a_2;

import w2.g_2;
import w2.h_2;

public class GlideConfiguration implements a_2 {
    private static u_2 httpClient;
    private static f3.a_2.a_3 diskCacheFactory;

    /**
     * Disk cache is 200 * 1024 * 1024 = 209715200 bytes. The f_2 fallback is used only when
     * ImageDiskCacheFactory builds null, and nothing is set if both fail.
     */
    @Override
    public void a(Context context, h_2 builder) {
        // Apply options to the builder here.
        builder.b(b3.a_2.PREFER_ARGB_8888);
        // 硬盘缓存
        diskCacheFactory = new ImageDiskCacheFactory(200 * 1024 * 1024);
        if (diskCacheFactory.build() == null) {
            diskCacheFactory = new f_2(context, 200 * 1024 * 1024);
        }
        if (diskCacheFactory.build() != null) {
            builder.c(diskCacheFactory);
        }
    }

    @Override
    public void b(Context context, g_2 imageLoader) {
        // register ModelLoaders here.
        if (httpClient == null) {
            u_2.b_2 builder = new u_2.b_2();
            builder.c(30L, TimeUnit.SECONDS).b(30L, TimeUnit.SECONDS);
            TlsConfig.configureClient(builder);
            httpClient = builder.a();
        }
        imageLoader.u(d_2.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
    }
}
