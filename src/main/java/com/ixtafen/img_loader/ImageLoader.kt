package com.ixtafen.img_loader

import android.graphics.Bitmap
import android.util.LruCache
import com.ixtafen.img_loader.request.ImageRequest
import com.ixtafen.img_loader.thread.Priority
import com.ixtafen.img_loader.thread.PriorityThreadPool
import com.ixtafen.notifier.MainThreadPoster

/**
 * Loads images into ImageViews off the main thread, through a memory cache sized in KB. A view
 * is tagged with the key it waits for, so a recycled view never shows an older request's image.
 */
object ImageLoader {
    /**
     * The limit is in KB, so the default of 4 * 1024 allows about 4 MB of bitmaps.
     */
    private var cache = newCache(4 * 1024)

    private fun newCache(sizeKb: Int) = object : LruCache<String, Bitmap>(sizeKb) {
        // Sizes are in KB to match the limit. Integer division counts a bitmap under 1024 bytes as
        // 0.
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }

    fun setMemoryCacheSize(sizeKb: Int) {
        // The new cache starts empty, so every image cached so far is loaded again.
        cache = newCache(sizeKb)
    }

    fun load(request: ImageRequest) {
        val key = request.key
        val view = request.imageView
        // The tag is set before the null check, so a view given a null key also ignores a result
        // still due from an earlier request.
        view.setTag(`R$id`.imageloader_uri, key)
        if (key == null) return
        val cached = cache.get(key)
        if (cached != null) {
            request.onLoaded(cached)
            return
        }
        PriorityThreadPool.post(Runnable {
            val bitmap = try {
                request.decode()
            } catch (e: Exception) {
                null
            }
            // A failed load is not cached, so the next load of the key tries again.
            if (bitmap != null) cache.put(key, bitmap)
            MainThreadPoster.post {
                // A view recycled for another key has a different tag by now and is left alone. On
                // failure, bitmap is null.
                if (view.getTag(`R$id`.imageloader_uri) == key) request.onLoaded(bitmap)
            }
        }, Priority.HTTP_IMG_TASK)
    }

    /** Drops a cached image, so that the next load reads it again. */
    fun removeCache(key: String?) {
        if (key != null) cache.remove(key)
    }
}
