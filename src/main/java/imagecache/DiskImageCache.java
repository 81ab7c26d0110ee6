/*
 * Volley image cache that keeps bitmaps on disk through DiskLruCache in the app's cache directory,
 * one entry per key named by RequestQueue.hash of the key. Bitmaps are compressed with the
 * configured format and quality on write and decoded on read. If the cache cannot be opened,
 * diskCache stays null and both operations do nothing.
 */
package imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import com.jakewharton.disklrucache.DiskLruCache;

import network.RequestQueue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 磁盘图片缓存
 */
public final class DiskImageCache implements ImageLoader.ImageCache {

	private DiskLruCache diskCache;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * The format and quality defaults are replaced by the constructor arguments once the cache
	 * opens.
	 */
	private static int IO_BUFFER_SIZE = 8 * 1024;
	private int quality = 70;

	public DiskImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		try {
			final String cachePath = context.getCacheDir().getPath();

			final File fc = new File(cachePath + File.separator + uniqueName);
			// Opened with one value per entry, so every read and write uses index 0; diskCacheSize
			// is the byte limit for the whole directory.
			diskCache = DiskLruCache.open(fc, 1, 1, diskCacheSize);
			this.compressFormat = compressFormat;
			this.quality = quality;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor)
			throws IOException, FileNotFoundException {

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0),
					IO_BUFFER_SIZE);
			// compress returns false when encoding fails, and the stream is closed in either case.
			return bitmap.compress(compressFormat, quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}

	@Override
	public final void putBitmap(String key, Bitmap data) {
		DiskLruCache.Editor editor = null;
		// the cache could not be opened: nothing is kept on disk
		if (diskCache == null) {
			return;
		}
		try {
			// The key is hashed because DiskLruCache accepts only a limited set of key characters,
			// which raw URLs don't fit.
			editor = diskCache.edit(RequestQueue.hash(key));
			// edit returns null while another edit of the same entry is open, and the bitmap is
			// then skipped.
			if (editor == null) {
				return;
			}

			// Commits only after a successful compress; abort discards the partly written file.
			if (writeBitmap(data, editor)) {
				diskCache.flush();
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException ignored) {
				}
			}
		}
	}

	@Override
	public final Bitmap getBitmap(String key) {
		DiskLruCache.Snapshot snapshot = null;
		if (diskCache == null) {
			return null;
		}
		try {
			snapshot = diskCache.get(RequestQueue.hash(key));
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,
						IO_BUFFER_SIZE);
				// The snapshot is closed in finally after decoding; decodeStream returns null for
				// data it cannot read as a bitmap.
				return BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return null;
	}

}
