/*
 * Configures the app-wide Glide instance. Image fetches for GlideUrl models go through OkHttp
 * instead of Glide's default URL loader. The disk cache lives in a fixed folder under the storage
 * root, with a size cap.
 */
package com.sylalio.guitar.glide;

import android.content.Context;

import app.common.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * 缓存配置
 */

public class BasisGlideModules extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        //网络请求使用okhttp3
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cache folder is created before the cache factory is handed its path. The cap 1024 *
        // 1024 * 100 is 104,857,600 bytes, which is 100 MiB.
        FileUtils.createDir("/Guitar/Cache/CacheImg");
        //自定义缓存目录路径
        builder.setDiskCache(new DiskLruCacheFactory(FileUtils.getStoragePath() + "/Guitar/Cache/CacheImg", 1024 * 1024 * 100));

    }
}
