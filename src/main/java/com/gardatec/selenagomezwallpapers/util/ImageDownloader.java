package com.gardatec.selenagomezwallpapers.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews off the main thread. A bitmap is looked up in this downloader's
 * memory cache, then in the disk cache shared by all downloaders, then fetched from the network.
 */
public class ImageDownloader {

	/**
	 * FULL_SCREEN decodes no larger than the screen needs. SHARE_SAVE decodes the whole picture
	 * and hands it to the caller, who recycles it, so it is kept out of the memory cache. With no
	 * mode set, pictures (the grids' thumbnails) are decoded as they are.
	 */
	public enum Mode {
		FULL_SCREEN, SHARE_SAVE
	}

	private static final String TAG = "ImageDownloader";
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static DiskLruCache diskCache;
	// shared, so a grid adapter kept across a rotation loads again once the new screen resumes
	private static volatile boolean exitTasksEarly = false;

	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private Mode mode;
	// the url each view waits for, touched on the main thread only
	private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setExitTaskEarly(boolean exitTaskEarly) {
		exitTasksEarly = exitTaskEarly;
	}

	public LruCache<String, Bitmap> getMemoryCache() {
		return memoryCache;
	}

	public void setMemoryCache(LruCache<String, Bitmap> memoryCache) {
		this.memoryCache = memoryCache;
	}

	/**
	 * Shows the bitmap at once when it is in memory; otherwise clears the view and loads it in the
	 * background, setting it only if the view still waits for this url.
	 */
	public void download(final String url, final ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// getView runs many times for the same cell: one load is enough
		if (url.equals(pendingViews.get(imageView))) {
			return;
		}
		pendingViews.put(imageView, url);
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// a load asked to stop still frees the view for the next request
				final Bitmap bitmap = exitTasksEarly ? null : downloadBitmap(url);
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pendingViews.get(imageView))) {
							pendingViews.remove(imageView);
							if (bitmap != null && !exitTasksEarly) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the picture synchronously, from the disk cache or else the network. Returns null when
	 * it cannot be fetched or decoded.
	 */
	public Bitmap downloadBitmap(String url) {
		String key = hashKey(url);
		byte[] data = readDiskCache(key);
		if (data == null) {
			InputStream in = HttpHelper.getRssFeed(url);
			if (in == null) {
				return null;
			}
			try {
				data = readAll(in);
			} catch (IOException e) {
				Log.w(TAG, "Error while downloading " + url, e);
				return null;
			}
			writeDiskCache(key, data);
		}
		Bitmap bitmap = decode(data);
		if (bitmap != null && mode != Mode.SHARE_SAVE) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mode == Mode.FULL_SCREEN) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			DisplayMetrics screen = FemaleCelebritiesWallpapers.getContext().getResources().getDisplayMetrics();
			// halve while both sides stay at least the screen's
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= screen.widthPixels
					&& options.outHeight / (sampleSize * 2) >= screen.heightPixels) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String hashKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the disk cache in the app's cache directory when it is not open yet.
	 */
	private static DiskLruCache getDiskCache() throws IOException {
		if (diskCache == null || diskCache.isClosed()) {
			File dir = new File(FemaleCelebritiesWallpapers.getContext().getCacheDir(), "images");
			diskCache = DiskLruCache.open(dir, 1, 1, DISK_CACHE_SIZE);
		}
		return diskCache;
	}

	private static synchronized byte[] readDiskCache(String key) {
		try {
			DiskLruCache.Snapshot snapshot = getDiskCache().get(key);
			return snapshot == null ? null : readAll(snapshot.getInputStream(0));
		} catch (IOException e) {
			Log.w(TAG, "Error while reading the disk cache", e);
			return null;
		}
	}

	private static synchronized void writeDiskCache(String key, byte[] data) {
		try {
			DiskLruCache.Editor editor = getDiskCache().edit(key);
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				out.write(data);
				out.close();
				editor.commit();
			}
		} catch (IOException e) {
			Log.w(TAG, "Error while writing the disk cache", e);
		}
	}

	/**
	 * Empties the disk cache; the next load opens it again.
	 */
	public static synchronized void clearCache() {
		try {
			getDiskCache().delete();
		} catch (IOException e) {
			Log.w(TAG, "Error while clearing the disk cache", e);
		}
	}

	public static synchronized void flushCache() {
		try {
			if (diskCache != null && !diskCache.isClosed()) {
				diskCache.flush();
			}
		} catch (IOException e) {
			Log.w(TAG, "Error while flushing the disk cache", e);
		}
	}

	public static synchronized void closeCache() {
		try {
			if (diskCache != null && !diskCache.isClosed()) {
				diskCache.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Error while closing the disk cache", e);
		}
	}
}
