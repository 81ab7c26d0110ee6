package com.veldania.juli.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import config.AppConfig;
import imagecache.DiskImageCache;
import imagecache.MemoryImageCache;
import network.RequestQueue;

/**
 * Loads ad images over HTTP with Volley's ImageLoader; a bitmap is looked up in memory, then on
 * disk, and a loaded one is kept in both.
 */
public final class ImageManager {
	private static ImageManager instance;
	private final ImageLoader imageLoader;

	private ImageManager(Context context) {
		// The memory cache is sized at one eighth of the heap limit: a 64 MB maxMemory gives 8 MB.
		final MemoryImageCache memory = new MemoryImageCache((int) (Runtime.getRuntime().maxMemory() / 8));
		// The disk cache is capped at 10 * 1024 * 1024 = 10485760 bytes. PNG is lossless, so the
		// quality of 100 has no effect.
		final DiskImageCache disk = new DiskImageCache(context, "ad_images", 10 * 1024 * 1024,
				Bitmap.CompressFormat.PNG, 100);
		imageLoader = new ImageLoader(RequestQueue.getInstance(), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				Bitmap bitmap = memory.getBitmap(url);
				// A disk hit is copied into memory so the next lookup for that url skips the disk.
				if (bitmap == null && (bitmap = disk.getBitmap(url)) != null) {
					memory.putBitmap(url, bitmap);
				}
				return bitmap;
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				memory.putBitmap(url, bitmap);
				disk.putBitmap(url, bitmap);
			}
		});
	}

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			// AppConfig.context must be set before the first call.
			instance = new ImageManager(AppConfig.context);
		}
		return instance;
	}

	/** Must be called on the main thread; a cached image reaches the listener at once. */
	public ImageLoader.ImageContainer load(String url, ImageLoader.ImageListener listener) {
		return imageLoader.get(url, listener);
	}
}
