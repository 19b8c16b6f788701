/*
 * Configures the app's image loader. It sets a disk cache under the app cache directory, memory
 * and bitmap pools larger than the computed defaults, and shared loading and error placeholders.
 * Network loads go through the HTTP client taken from EasyConfig. Glide calls applyOptions and
 * registerComponents itself, and manifest modules are turned off so only this module's settings
 * apply.
 */
package com.calnelix.yxt.http.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.calnelix.yxt.R
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.hjq.http.EasyConfig
import java.io.File
import java.io.InputStream

@GlideModule
class GlideConfig : AppGlideModule() {
    /**
     * 解析配置 Glide 配置对象
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {

        //磁盘缓存目录
        val diskCacheFile = File(context.cacheDir, "glide")
        // A plain file with the directory's name would stop mkdirs from creating the directory, so
        // it is removed first.
        if (diskCacheFile.exists() && diskCacheFile.isFile) {
            diskCacheFile.delete()
        }
        if (!diskCacheFile.exists()) {
            diskCacheFile.mkdirs()
        }
        //配置磁盘缓存
        builder.setDiskCache { DiskLruCacheWrapper.create(diskCacheFile, diskCacheSize.toLong()) }

        //内存缓存大小
        val calculator=MemorySizeCalculator.Builder(context).build()
        val memoryCacheSize = calculator.memoryCacheSize
        val bitmapPoolSize = calculator.bitmapPoolSize
        // Both sizes are 1.2 times the calculator's device-based values; for example, a computed
        // 10 MB memory cache becomes 12 MB.
        builder.setMemoryCache(LruResourceCache((memoryCacheSize * 1.2).toLong()))
        builder.setBitmapPool(LruBitmapPool((bitmapPoolSize * 1.2).toLong()))

        //全局加载占位图
        builder.setDefaultRequestOptions(
            RequestOptions()
                .placeholder(R.drawable.image_loading_ic) //加载中占位图
                .error(R.drawable.image_error_ic)         // 加载错误占位图
        )
    }

    /**
     * 解析配置 Glide 组件对象
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // This runs when Glide first initialises, so EasyConfig must be ready before the first
        // image load.
        val client = EasyConfig.getInstance().client
        //配置OkHttp
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun isManifestParsingEnabled(): Boolean {
        //移除清单文件中的任何 GlideModules
        return false
    }

    /**
     * 500 × 1024 × 1024 equals 524,288,000 bytes, which fits in an Int and is widened to Long
     * where the disk cache is created.
     */
    companion object {
        /**
         * 磁盘缓存大小
         * 500m
         */
        const val diskCacheSize:Int = 500 * 1024 * 1024
    }
}
