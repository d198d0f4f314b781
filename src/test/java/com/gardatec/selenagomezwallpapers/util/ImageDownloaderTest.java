/*
 * Drives ImageDownloader and checks three behaviours. A failed load leaves the view blank and the
 * memory cache empty. A load stopped early doesn't block a later request for the same view. Each
 * mode decodes at its own size, and only the full-screen result is cached. Background loads get
 * time through waitFor before anything is checked.
 */
package com.gardatec.selenagomezwallpapers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gardatec.selenagomezwallpapers.AppTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class ImageDownloaderTest extends AppTest {
	private static final String PICTURE = "http://wallpapers.example/wp-content/uploads/kim-kardashian/night.jpg";
	private static final String MISSING = "http://wallpapers.example/wp-content/uploads/kim-kardashian/gone.jpg";

	/** Gives the background loads time to finish and their results to reach the main thread. */
	private static void settle() {
		// The AtomicInteger is a mutable counter the lambda can capture; the condition is false on
		// its first 20 checks and true from the 21st.
		AtomicInteger rounds = new AtomicInteger();
		waitFor(() -> rounds.incrementAndGet() > 20);
	}

	@Test
	public void failedLoadLeavesTheViewEmpty() {
		ImageDownloader downloader = new ImageDownloader();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		downloader.download(MISSING, view);
		settle();
		// A failed load must not set a drawable, return a bitmap or leave a cache entry.
		assertNull(view.getDrawable());
		assertNull(downloader.downloadBitmap(MISSING));
		assertEquals(0, downloader.getMemoryCache().size());
	}

	@Test
	public void stoppedLoadsLeaveTheViewFreeForTheNextRequest() {
		ImageDownloader downloader = new ImageDownloader();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		downloader.setExitTaskEarly(true);
		downloader.download(PICTURE, view);
		settle();
		assertNull(view.getDrawable());

		downloader.setExitTaskEarly(false);
		downloader.download(PICTURE, view);
		// The same view then gets its picture, so the stopped task left nothing behind that blocks
		// it.
		waitFor(() -> view.getDrawable());
	}

	@Test
	@Config(qualifiers = "w160dp-h240dp")
	public void modesDecodeForTheirCallers() {
		ImageDownloader downloader = new ImageDownloader();
		// SHARE_SAVE returns the picture at its full 480 px width and skips the cache. FULL_SCREEN
		// on this 160x240 dp screen gives 240 px and caches that very bitmap.
		downloader.setMode(ImageDownloader.Mode.SHARE_SAVE);
		Bitmap whole = downloader.downloadBitmap(PICTURE);
		assertEquals(480, whole.getWidth());
		assertNull(downloader.getMemoryCache().get(PICTURE));

		downloader.setMode(ImageDownloader.Mode.FULL_SCREEN);
		Bitmap screenSized = downloader.downloadBitmap(PICTURE);
		assertEquals(240, screenSized.getWidth());
		assertSame(screenSized, downloader.getMemoryCache().get(PICTURE));
	}
}
