/*
 * Runs the grid screens (launcher, categories, one category's pictures, favourites) and checks
 * their loading layout, the items read from each feed, the retry layout when offline, dropping a
 * result that arrives after a screen is destroyed, clearing the disk cache from every menu,
 * keeping adapter and position across recreation, and menu navigation. Each test starts from the
 * cleared disk cache and favourites that AppTest sets up. Activities are driven with Robolectric
 * controllers, and grids are awaited with loadedGrid before their cells are read.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import java.lang.reflect.Field;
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
		// Created and started but not resumed, so the screen still shows its loading layout.
		ActivityController<KimKardashianActivity> controller = Robolectric.buildActivity(KimKardashianActivity.class).create().start();
		View loading = controller.get().findViewById(android.R.id.content);
		// Descends through first children down to the innermost view, which must be the progress
		// bar.
		while (loading instanceof ViewGroup) {
			loading = ((ViewGroup) loading).getChildAt(0);
		}
		assertTrue(loading instanceof ProgressBar);

		// Resuming and making the screen visible lets the grid lay out its cells.
		GridView grid = loadedGrid(controller.resume().visible().get());
		// The launcher feed's eight pictures, in feed order.
		String[] pictures = { "beach", "city", "desert", "field", "lake", "night", "snow", "sunset" };
		assertEquals(pictures.length, grid.getCount());
		for (int i = 0; i < pictures.length; i++) {
			PictureCelebrity picture = (PictureCelebrity) grid.getItemAtPosition(i);
			assertEquals("http://wallpapers.example/wp-content/uploads/kim-kardashian/" + pictures[i] + "-150x150.jpg", picture.getThumbUrl());
		}
		// The launcher toasts this hint once its grid has loaded.
		assertEquals("More categories available from the menu", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoriesAreLabelledAndOpenTheirPictures() {
		CatagoriesActivity activity = Robolectric.setupActivity(CatagoriesActivity.class);
		GridView grid = loadedGrid(activity);
		// Two categories, labelled in feed order, each carrying its slug.
		assertEquals(2, grid.getCount());
		assertEquals("Kim Kardashian", ((TextView) grid.getChildAt(0).findViewById(R.id.text_item_label)).getText());
		assertEquals("Selena Gomez", ((TextView) grid.getChildAt(1).findViewById(R.id.text_item_label)).getText());
		assertEquals("kim-kardashian", ((CatagoryCelebrity) grid.getItemAtPosition(0)).getSlug());

		// Tapping the second category starts its pictures screen with that category's slug and
		// name.
		Intent started = tap(activity, grid, 1);
		assertEquals(CelebrityPicturesActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("selena-gomez", started.getStringExtra("slug"));
		assertEquals("Selena Gomez", started.getStringExtra("name"));
	}

	/** The intent with which the categories screen opens the Selena Gomez category. */
	private static Intent selenaGomez() {
		return new Intent(RuntimeEnvironment.getApplication(), CelebrityPicturesActivity.class)
				.putExtra("slug", "selena-gomez").putExtra("name", "Selena Gomez");
	}

	/** That intent sent to the screen given, with the picture url that the crop screen reads too. */
	private static Intent selenaGomez(Class<? extends Activity> screen) {
		// setClass keeps the extras, so one intent serves every screen, including the crop screen,
		// which reads "url".
		return selenaGomez().setClass(RuntimeEnvironment.getApplication(), screen)
				.putExtra("url", "http://wallpapers.example/wp-content/uploads/selena-gomez/studio.jpg");
	}

	@Test
	public void categoryPicturesAreTitledAndReadTheirFeed() {
		CelebrityPicturesActivity activity = Robolectric.buildActivity(CelebrityPicturesActivity.class, selenaGomez()).setup().get();
		// The title comes from the "name" extra.
		assertEquals("Selena Gomez", activity.getSupportActionBar().getTitle());

		GridView grid = loadedGrid(activity);
		assertEquals(2, grid.getCount());
		PictureCelebrity picture = (PictureCelebrity) grid.getItemAtPosition(1);
		// Each picture carries the category name from the intent.
		assertEquals("Selena Gomez", picture.getCelebrityName());
		assertEquals("http://wallpaperblog.example/wp-content/uploads/selena-gomez/studio.jpg", picture.getUrl());
	}

	@Test
	public void offlineScreensRetryWithTheirIntent() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network Utils.checkInternetConnection is false, so every screen shows its
		// retry layout instead of a grid.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : Arrays.asList(KimKardashianActivity.class, CatagoriesActivity.class,
				CelebrityPicturesActivity.class, FavoritesActivity.class, FullScreenActivity.class, CropImageActivity.class)) {
			Intent intent = selenaGomez(screen);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			assertNull(activity.findViewById(R.id.gridview));

			// Retry finishes the screen and starts it again with its own intent.
			activity.findViewById(R.id.btn_retry).performClick();
			Intent restarted = shadowOf(activity).getNextStartedActivity();
			assertTrue(screen.getName(), activity.isFinishing());
			// filterEquals compares action, data, type, class and categories but not extras, hence
			// the separate slug check.
			assertTrue(screen.getName(), intent.filterEquals(restarted));
			assertEquals("selena-gomez", restarted.getStringExtra("slug"));
		}
	}

	@Test
	public void screensClosedWhileLoadingDropTheirLateResult() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(KimKardashianActivity.class, CatagoriesActivity.class,
				CelebrityPicturesActivity.class, FavoritesActivity.class, CropImageActivity.class)) {
			Intent intent = selenaGomez(screen);
			ActivityController<? extends Activity> controller;
			// Holding the main queue keeps the loaded result from being posted until the screen has started.
			synchronized (Looper.getMainLooper().getQueue()) {
				controller = Robolectric.buildActivity(screen, intent).create().start();
			}
			// Each screen's fragment sits in android.R.id.content; its private handler is read by
			// reflection to see the queued result.
			Fragment fragment = ((FragmentActivity) controller.get()).getSupportFragmentManager().findFragmentById(android.R.id.content);
			Field field = fragment.getClass().getDeclaredField("mHandler");
			field.setAccessible(true);
			Handler handler = (Handler) field.get(fragment);
			// Polls for up to 200 times 25 ms for a message with what 0, the loaded result waiting
			// on the unidled main looper.
			for (int i = 0; i < 200 && !handler.hasMessages(0); i++) {
				Thread.sleep(25);
			}
			assertTrue(screen.getName(), handler.hasMessages(0));

			// The screen is destroyed before the queued result runs; idling then delivers it, and
			// the fragment must still have no view.
			controller.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(fragment.getView());
		}
	}

	@Test
	public void everyScreenClearsTheDiskCache() {
		KimKardashianActivity launcher = Robolectric.setupActivity(KimKardashianActivity.class);
		// The tap only starts an intent; it is kept to open a full screen later in the test.
		Intent fullScreen = tap(launcher, loadedGrid(launcher), 0);
		File cache = new File(launcher.getCacheDir(), "images");
		// Loading the grid wrote more than three files into the disk cache folder, which clearing
		// must empty.
		assertTrue(cache.list().length > 3);
		selectMenuItem(launcher, R.id.menu_clear_disk_cache);
		assertEquals(0, cache.list().length);

		for (Activity screen : Arrays.asList(launcher, Robolectric.setupActivity(CatagoriesActivity.class),
				Robolectric.buildActivity(CelebrityPicturesActivity.class, selenaGomez()).setup().get(),
				Robolectric.setupActivity(FavoritesActivity.class),
				Robolectric.buildActivity(FullScreenActivity.class, fullScreen).setup().get())) {
			// Resetting means the toast read back comes from this screen's clear.
			ShadowToast.reset();
			selectMenuItem(screen, R.id.menu_clear_disk_cache);
			assertEquals(launcher.getString(R.string.clear_cache_complete_toast), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void recreatedGridKeepsItsAdapterAndPosition() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<KimKardashianActivity> controller = Robolectric.buildActivity(KimKardashianActivity.class).setup();
		GridView grid = loadedGrid(controller.get());
		grid.scrollListBy(200);
		// Position 2 is the first visible one after the scroll, the position recreation must
		// restore.
		assertEquals(2, grid.getFirstVisiblePosition());

		controller.recreate();
		GridView recreated = (GridView) controller.get().findViewById(R.id.gridview);
		assertNotNull(recreated);
		// The same adapter object comes back through the retained fragment, and the saved position
		// is restored later, so it is polled.
		assertSame(grid.getAdapter(), recreated.getAdapter());
		waitFor(() -> recreated.getFirstVisiblePosition() == 2);
	}

	/** Selects the screen's menu item and returns what it started, checking that it is the screen given. */
	private static Intent assertOpens(Activity screen, int itemId, Class<? extends Activity> opened) {
		selectMenuItem(screen, itemId);
		// Takes the next started intent, so each call checks only what this selection started.
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(opened.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void menusNavigateAndGoingToCategoriesClosesTheScreens() {
		KimKardashianActivity launcher = Robolectric.setupActivity(KimKardashianActivity.class);
		FullScreenActivity fullScreen = Robolectric.buildActivity(FullScreenActivity.class, tap(launcher, loadedGrid(launcher), 0)).setup().get();
		CelebrityPicturesActivity pictures = Robolectric.buildActivity(CelebrityPicturesActivity.class, selenaGomez()).setup().get();
		assertOpens(Robolectric.setupActivity(CatagoriesActivity.class), R.id.menu_goto_favorites, FavoritesActivity.class);
		assertOpens(pictures, R.id.menu_goto_favorites, FavoritesActivity.class);
		assertOpens(pictures, R.id.menu_goto_categories, CatagoriesActivity.class);
		// The full screen opened from the launcher sends "kim" when it goes to favourites, as the
		// launcher does below.
		assertTrue(assertOpens(fullScreen, R.id.menu_goto_favorites, FavoritesActivity.class).getBooleanExtra("kim", false));
		Intent favorites = assertOpens(launcher, R.id.menu_goto_favorites, FavoritesActivity.class);
		assertTrue(favorites.getBooleanExtra("kim", false));
		FavoritesActivity favoritesScreen = Robolectric.buildActivity(FavoritesActivity.class, favorites).setup().get();

		assertOpens(favoritesScreen, R.id.menu_goto_categories, CatagoriesActivity.class);
		// Going to categories from the favourites screen finishes the launcher, the full screen
		// and the favourites screen.
		waitFor(() -> launcher.isFinishing() && fullScreen.isFinishing() && favoritesScreen.isFinishing());
		// A finishing full screen still opens categories from its menu.
		assertOpens(fullScreen, R.id.menu_goto_categories, CatagoriesActivity.class);

		KimKardashianActivity back = Robolectric.setupActivity(KimKardashianActivity.class);
		// Back on the launcher opens categories and finishes the launcher.
		back.onBackPressed();
		assertEquals(CatagoriesActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(back.isFinishing());
	}
}
