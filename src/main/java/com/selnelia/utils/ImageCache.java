/*
 * Holds bitmaps in one process-wide LruCache keyed by URL. Once the entries' total byte count
 * passes the limit, the least recently used ones are evicted.
 */
package com.selnelia.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，按图片字节数计算，最多占最大内存的 1/8
 */
public class ImageCache {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getCache(String url) {
		// Null URLs are answered here, since LruCache rejects null keys.
		return url == null ? null : cache.get(url);
	}

	// 下载失败时 bitmap 为 null，不缓存
	public static void setCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
