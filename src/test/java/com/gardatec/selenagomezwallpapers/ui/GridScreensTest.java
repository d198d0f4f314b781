package com.gardatec.selenagomezwallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.AppTest;
import com.gardatec.selenagomezwallpapers.provider.CatagoryCelebrity;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class GridScreensTest extends AppTest {

	@Test
	public void launcherShowsLoadingThenKimFeed() {
		ActivityController<KimKardashianActivity> controller = Robolectric.buildActivity(KimKardashianActivity.class).create().start();
		View loading = controller.get().findViewById(android.R.id.content);
		while (loading instanceof ViewGroup) {
			loading = ((ViewGroup) loading).getChildAt(0);
		}
		assertTrue(loading instanceof ProgressBar);

		GridView grid = loadedGrid(controller.resume().visible().get());
		String[] pictures = { "beach", "city", "desert", "field", "lake", "night", "snow", "sunset" };
		assertEquals(pictures.length, grid.getCount());
		for (int i = 0; i < pictures.length; i++) {
			PictureCelebrity picture = (PictureCelebrity) grid.getItemAtPosition(i);
			assertEquals("http://wallpapers.example/wp-content/uploads/kim-kardashian/" + pictures[i] + "-150x150.jpg", picture.getThumbUrl());
		}
		assertEquals("More categories available from the menu", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesAreLabelledAndOpenTheirPictures() {
		CatagoriesActivity activity = Robolectric.setupActivity(CatagoriesActivity.class);
		GridView grid = loadedGrid(activity);
		assertEquals(2, grid.getCount());
		assertEquals("Kim Kardashian", ((TextView) grid.getChildAt(0).findViewById(R.id.text_item_label)).getText());
		assertEquals("Selena Gomez", ((TextView) grid.getChildAt(1).findViewById(R.id.text_item_label)).getText());
		assertEquals("kim-kardashian", ((CatagoryCelebrity) grid.getItemAtPosition(0)).getSlug());

		Intent started = tap(activity, grid, 1);
		assertEquals(CelebrityPicturesActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("selena-gomez", started.getStringExtra("slug"));
		assertEquals("Selena Gomez", started.getStringExtra("name"));
	}

	@Test
	public void categoryPicturesAreTitledAndReadTheirFeed() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CelebrityPicturesActivity.class)
				.putExtra("slug", "selena-gomez").putExtra("name", "Selena Gomez");
		CelebrityPicturesActivity activity = Robolectric.buildActivity(CelebrityPicturesActivity.class, intent).setup().get();
		assertEquals("Selena Gomez", activity.getSupportActionBar().getTitle());

		GridView grid = loadedGrid(activity);
		assertEquals(2, grid.getCount());
		PictureCelebrity picture = (PictureCelebrity) grid.getItemAtPosition(1);
		assertEquals("Selena Gomez", picture.getCelebrityName());
		assertEquals("http://wallpaperblog.example/wp-content/uploads/selena-gomez/studio.jpg", picture.getUrl());
	}

	@Test
	public void offlineScreensRetryWithTheirIntent() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : Arrays.asList(KimKardashianActivity.class, CatagoriesActivity.class,
				CelebrityPicturesActivity.class, FavoritesActivity.class, FullScreenActivity.class, CropImageActivity.class)) {
			Intent intent = new Intent(context, screen).putExtra("name", "Selena Gomez").putExtra("slug", "selena-gomez")
					.putExtra("url", "http://wallpapers.example/wp-content/uploads/selena-gomez/studio.jpg");
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			assertNull(activity.findViewById(R.id.gridview));

			activity.findViewById(R.id.btn_retry).performClick();
			Intent restarted = shadowOf(activity).getNextStartedActivity();
			assertTrue(screen.getName(), activity.isFinishing());
			assertTrue(screen.getName(), intent.filterEquals(restarted));
			assertEquals("selena-gomez", restarted.getStringExtra("slug"));
		}
	}

	@Test
	public void clearCacheEmptiesTheDiskCache() {
		KimKardashianActivity activity = Robolectric.setupActivity(KimKardashianActivity.class);
		loadedGrid(activity);
		File cache = new File(activity.getCacheDir(), "images");
		assertTrue(cache.list().length > 3);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear_disk_cache));
		assertEquals(0, cache.list().length);
		assertEquals(activity.getString(R.string.clear_cache_complete_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recreatedGridKeepsItsAdapterAndPosition() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<KimKardashianActivity> controller = Robolectric.buildActivity(KimKardashianActivity.class).setup();
		GridView grid = loadedGrid(controller.get());
		grid.scrollListBy(200);
		assertEquals(2, grid.getFirstVisiblePosition());

		controller.recreate();
		GridView recreated = (GridView) controller.get().findViewById(R.id.gridview);
		assertNotNull(recreated);
		assertSame(grid.getAdapter(), recreated.getAdapter());
		waitFor(() -> recreated.getFirstVisiblePosition() == 2);
	}

	@Test
	public void menusNavigateAndGoingToCategoriesClosesTheScreens() {
		KimKardashianActivity launcher = Robolectric.setupActivity(KimKardashianActivity.class);
		Intent favorites = tap(launcher, loadedGrid(launcher), 0);
		FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class, favorites).setup().get();

		shadowOf(launcher).clickMenuItem(R.id.menu_goto_favorites);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("kim", false));
		FavoritesActivity favoritesScreen = Robolectric.buildActivity(FavoritesActivity.class, started).setup().get();

		shadowOf(favoritesScreen).clickMenuItem(R.id.menu_goto_categories);
		assertEquals(CatagoriesActivity.class.getName(), shadowOf(favoritesScreen).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> launcher.isFinishing() && fullScreen.isFinishing() && favoritesScreen.isFinishing());

		KimKardashianActivity back = Robolectric.setupActivity(KimKardashianActivity.class);
		back.onBackPressed();
		assertEquals(CatagoriesActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(back.isFinishing());
	}
}
