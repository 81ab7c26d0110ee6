/*
 * In-memory LRU bitmap cache for Volley's ImageLoader, keyed by URL.
 */
package imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

/**
 * 内存图片缓存
 */
public final class MemoryImageCache extends LruCache implements
		ImageLoader.ImageCache {
	private final String logTag = this.getClass().getSimpleName();

	/**
	 * Calculates the size of the bitmap and returns it in bytes.
	 */
	@Override
	protected final int sizeOf(Object key, Object value) {
		Bitmap bitmap =(Bitmap)value;
		// Sizes are in bytes, so the constructor's size is a byte budget; e.g. a 100x100 ARGB_8888
		// bitmap counts 400 * 100 = 40,000.
		return (bitmap.getRowBytes() * bitmap.getHeight());
	}

	public MemoryImageCache(int size) {
		super(size);
	}

	@Override
	public final Bitmap getBitmap(String url) {
		Log.v(logTag, "Retrieved item from Mem Cache");
		return (Bitmap) get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		Log.v(logTag, "Added item to Mem Cache");
		put(url, bitmap);
	}
}
