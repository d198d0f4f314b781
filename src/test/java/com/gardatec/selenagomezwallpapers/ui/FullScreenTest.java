/*
 * Drives the full-screen pager, the favourite heart, save, wallpaper, share and crop screens
 * through Robolectric and checks what each one produces. Most tests start with openFromLauncher,
 * which loads the launcher grid, taps a cell and builds FullScreenActivity from the intent that
 * the tap started. Pictures load on ImageDownloader's worker threads and are posted back to the
 * main looper, so results are polled with waitFor instead of being asserted at once.
 */
package com.gardatec.selenagomezwallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.AppTest;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;
import com.gardatec.selenagomezwallpapers.util.sqllite.MyFavoritesDBAdapter;
import com.gardatec.selenagomezwallpapers.util.sqllite.MyFavoritesData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

public class FullScreenTest extends AppTest {
	/**
	 * Thumbnails and full pictures share this prefix: a thumbnail adds "-150x150" before ".jpg",
	 * so beach-150x150.jpg is the thumbnail of beach.jpg.
	 */
	private static final String UPLOADS = "http://wallpapers.example/wp-content/uploads/kim-kardashian/";

	/** Taps the launcher's thumbnail and opens the full screen that the tap asks for. */
	private static FullScreenActivity openFromLauncher(int position) {
		KimKardashianActivity launcher = Robolectric.setupActivity(KimKardashianActivity.class);
		// loadedGrid waits until every visible cell has its drawable, so the cell at this position
		// exists when it is tapped.
		Intent intent = tap(launcher, loadedGrid(launcher), position);
		// Building from the started intent gives the full screen the same extras the launcher
		// sent.
		return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
	}

	/** The pager's current page once it shows its picture. */
	private static ImageView currentPage(FullScreenActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Pages stay in the pager's children, and their picture is cleared while it loads, so
		// polling continues until the current page shows a drawable.
		return waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
				// The current page is the child whose left edge matches the pager's scroll offset;
				// neighbouring pages sit beside it.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX() && page.getDrawable() != null) {
					return page;
				}
			}
			// Returning null keeps waitFor polling.
			return null;
		});
	}

	private static ImageButton heart(FullScreenActivity activity) {
		// The heart lives in the action bar's custom view, not in the activity's layout.
		return (ImageButton) activity.getSupportActionBar().getCustomView().findViewById(R.id.favorite_btn);
	}

	private static int heartState(FullScreenActivity activity) {
		// The heart's state is read as the drawable resource that its background was created from,
		// which Robolectric's shadow records.
		return shadowOf(heart(activity).getBackground()).getCreatedFromResId();
	}

	private static void waitForToast(String text) {
		// Save posts its toast after working off the main thread, so the text is polled.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thumbnailOpensItsFullPictureAndTapsToggleTheActionBar() {
		// Position 1 of the launcher grid is the city picture, so the pager opens at item 1.
		FullScreenActivity activity = openFromLauncher(1);
		assertEquals("Kim Kardashian", activity.getSupportActionBar().getTitle());
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

		ImageView page = currentPage(activity);
		Bitmap picture = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// The page's bitmap is the very one cached under the full picture's url, so the full
		// picture was loaded rather than the thumbnail.
		assertSame(activity.getImageDownloader().getMemoryCache().get(UPLOADS + "city.jpg"), picture);
		assertEquals(480, picture.getWidth());

		// Hiding is asserted at once; showing again is only polled for.
		page.performClick();
		assertFalse(activity.getSupportActionBar().isShowing());
		page.performClick();
		waitFor(() -> activity.getSupportActionBar().isShowing());
	}

	@Test
	public void heartAddsAndRemovesTheFavourite() {
		FullScreenActivity activity = openFromLauncher(0);
		// White means the picture is not a favourite yet.
		assertEquals(R.drawable.favorite_button_white, heartState(activity));
		MyFavoritesDBAdapter table = new MyFavoritesDBAdapter(activity);

		heart(activity).performClick();
		assertEquals(R.drawable.favorite_button_red, heartState(activity));
		// The stored row is found by its thumbnail url and holds the picture id, while the
		// in-memory list gets the full url.
		assertEquals("kim-kardashian/beach.jpg", table.open().getEntery(UPLOADS + "beach-150x150.jpg").getPictureId());
		assertEquals(UPLOADS + "beach.jpg", MyFavoritesData.getInstance().getMyFavorites().get(0).getUrl());
		table.close();
		// A second screen built from the same intent shows red too, so the heart's state comes
		// from the stored favourite rather than from the first screen's button.
		FullScreenActivity reopened = Robolectric.buildActivity(FullScreenActivity.class, activity.getIntent()).setup().get();
		assertEquals(R.drawable.favorite_button_red, heartState(reopened));

		// Tapping again on the first screen removes both the row and the list entry.
		heart(activity).performClick();
		assertEquals(R.drawable.favorite_button_white, heartState(activity));
		assertNull(table.open().getEntery(UPLOADS + "beach-150x150.jpg"));
		assertTrue(MyFavoritesData.getInstance().getMyFavorites().isEmpty());
		table.close();
	}

	@Test
	public void favoritesListTheStoredPicturesAndOpenThem() {
		// The favourite is added before the screen opens; only its thumbnail url is given, and the
		// full url checked below is that url without "-150x150": lake-150x150.jpg becomes
		// lake.jpg.
		MyFavoritesData.getInstance().addNewFavorite(new PictureCelebrity("kim-kardashian/lake.jpg", "Kim Kardashian", UPLOADS + "lake-150x150.jpg"));
		FavoritesActivity favorites = Robolectric.setupActivity(FavoritesActivity.class);
		GridView grid = loadedGrid(favorites);
		assertEquals(1, grid.getCount());

		Intent intent = tap(favorites, grid, 0);
		FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
		// Opened from the favourites screen, the title is "Favorites" rather than the celebrity's
		// name.
		assertEquals("Favorites", activity.getSupportActionBar().getTitle());
		Bitmap picture = ((BitmapDrawable) currentPage(activity).getDrawable()).getBitmap();
		assertSame(activity.getImageDownloader().getMemoryCache().get(UPLOADS + "lake.jpg"), picture);
		assertEquals(R.drawable.favorite_button_red, heartState(activity));
	}

	@Test
	public void saveWritesThePictureOrToastsTheError() {
		// The save path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FullScreenActivity activity = openFromLauncher(1);
		selectMenuItem(activity, R.id.menu_save);
		// The file name is the celebrity name and the pager position: position 1 gives "Kim
		// Kardashian - 1.jpg".
		File saved = new File(Environment.getExternalStorageDirectory(), "FemCelebritiesWallpapers/Kim Kardashian - 1.jpg");
		waitForToast("Image saved to: " + saved.getPath());
		assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		// The saved path must also have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

		// One picture whose url the server does not have, so its download fails at position 0.
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("name", "Kim Kardashian")
				.putParcelableArrayListExtra("pictures", new ArrayList<>(Arrays.asList(new PictureCelebrity("gone", "Kim Kardashian", UPLOADS + "gone-150x150.jpg"))));
		FullScreenActivity failing = Robolectric.buildActivity(FullScreenActivity.class, missing).setup().get();
		selectMenuItem(failing, R.id.menu_save);
		waitForToast("Error while retrieving image, image not saved");
		assertFalse(new File(saved.getParentFile(), "Kim Kardashian - 0.jpg").exists());
	}

	@Test
	public void setAsWallpaperCropsToTheDesiredAspect() {
		FullScreenActivity activity = openFromLauncher(0);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
		// Desired 960 by 800; the 480 wide picture is cropped to the same aspect, 480 * 800 / 960
		// = 400 high.
		wallpaperManager.suggestDesiredDimensions(960, 800);

		selectMenuItem(activity, R.id.menu_set_as_wallpaper);
		ShadowWallpaperManager wallpaper = Shadow.extract(wallpaperManager);
		Bitmap set = waitFor(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(480, set.getWidth());
		assertEquals(400, set.getHeight());
	}

	@Test
	public void shareOffersTheSavedFileAndDeletesItAfter() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FullScreenActivity activity = openFromLauncher(2);
		selectMenuItem(activity, R.id.menu_share);
		// The chooser is started after the picture is saved in the background; started activities
		// that are not a chooser are skipped while polling.
		IntentForResult chooser = waitFor(() -> {
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			return started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction()) ? started : null;
		});
		assertEquals("Share with:", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Named from position 2 in the same way as a saved picture.
		assertEquals("Kim Kardashian - 2.jpg", shared.getName());
		assertTrue(shared.exists());

		// Delivering the chooser's result deletes the shared file before receiveResult returns.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertFalse(shared.exists());
	}

	@Test
	public void cropPreviewDrawsHalfTheFittedPicture() {
		// The crop screen reads the picture to show from the "url" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("url", UPLOADS + "beach.jpg");
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
		FrameLayout frame = waitFor(() -> (FrameLayout) activity.findViewById(R.id.mainFrame));
		CropImageView picture = (CropImageView) frame.getChildAt(0);
		assertEquals(720, picture.getDrawable().getIntrinsicHeight());
		// Width is zero until layout, and the expected scale divides by it.
		waitFor(() -> picture.getWidth() > 0);

		picture.performClick();
		// The picture is fitted by the smaller ratio; with a 960 by 720 view, scale is min(2, 1) =
		// 1, the fitted picture is 480 by 720 at x 240, y 0, and the crop box is 240 by 360 at
		// that corner. One pixel of slack covers float rounding.
		float scale = Math.min(picture.getWidth() / 480f, picture.getHeight() / 720f);
		assertEquals(480 * scale / 2, picture.mWidth, 1);
		assertEquals(720 * scale / 2, picture.mHeight, 1);
		assertEquals((picture.getWidth() - 480 * scale) / 2, picture.mX, 1);
		assertEquals((picture.getHeight() - 720 * scale) / 2, picture.mY, 1);
	}
}
