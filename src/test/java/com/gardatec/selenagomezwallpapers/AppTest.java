package com.gardatec.selenagomezwallpapers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.gardatec.kimkardashianwallpapers.R;

import com.gardatec.selenagomezwallpapers.util.ImageDownloader;
import com.gardatec.selenagomezwallpapers.util.sqllite.MyFavoritesData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's screens on Robolectric against the stand-in blog. Each test gets a new
 * application, so the app's process-wide state (the disk cache, the favourites) starts again too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startProcess() throws Exception {
		ImageDownloader.closeCache();
		Field favorites = MyFavoritesData.class.getDeclaredField("instance");
		favorites.setAccessible(true);
		favorites.set(null, null);
	}

	/** The screen's grid once it shows a thumbnail in every visible cell. */
	public static GridView loadedGrid(Activity activity) {
		GridView grid = waitFor(() -> (GridView) activity.findViewById(R.id.gridview));
		waitFor(() -> {
			if (grid.getChildCount() == 0 && grid.getCount() > 0) {
				return false;
			}
			for (int i = 0; i < grid.getChildCount(); i++) {
				View cell = grid.getChildAt(i);
				ImageView image = cell instanceof ImageView ? (ImageView) cell : (ImageView) cell.findViewById(R.id.image_item);
				if (image.getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		return grid;
	}

	/** Builds the screen's options menu as the action bar does, then selects the item in it. */
	public static void selectMenuItem(Activity activity, int itemId) {
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(itemId);
		assertNotNull(activity.getResources().getResourceEntryName(itemId), item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Taps the grid's cell and returns the intent that the screen started. */
	public static Intent tap(Activity activity, GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs the main looper, its clock moving with the time waited, until the supplier gives a value
	 * that is neither null nor false.
	 */
	public static <T> T waitFor(Supplier<T> supplier) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			T value = supplier.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
