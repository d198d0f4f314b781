/*
 * Checks that MyFavoritesData keeps its in-memory list and the favourites table in step through
 * add, remove and update. It reads the table back through a fresh MyFavoritesDBAdapter and
 * compares thumbnail URLs in order.
 */
package com.gardatec.selenagomezwallpapers.util.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardatec.selenagomezwallpapers.AppTest;
import com.gardatec.selenagomezwallpapers.provider.PictureCelebrity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyFavoritesDataTest extends AppTest {
	private static final String UPLOADS = "http://wallpapers.example/wp-content/uploads/kim-kardashian/";

	private static PictureCelebrity picture(String name) {
		return new PictureCelebrity("kim-kardashian/" + name + ".jpg", "Kim Kardashian", UPLOADS + name + "-150x150.jpg");
	}

	/**
	 * Joins the thumbnail URLs, each followed by one space, so that lists compare as strings. A
	 * single entry gives its URL plus a trailing space.
	 */
	private static String thumbs(List<PictureCelebrity> pictures) {
		StringBuilder thumbs = new StringBuilder();
		for (PictureCelebrity picture : pictures) {
			thumbs.append(picture.getThumbUrl()).append(' ');
		}
		return thumbs.toString();
	}

	@Test
	public void listAndTableStayInStep() {
		MyFavoritesData favorites = MyFavoritesData.getInstance();
		favorites.addNewFavorite(picture("beach"));
		favorites.addNewFavorite(picture("city"));
		// Favourites are found by thumbnail URL; removing one that isn't stored returns false, and
		// removing a stored one returns true.
		assertFalse(favorites.removeFavorite(UPLOADS + "gone-150x150.jpg"));
		assertTrue(favorites.removeFavorite(UPLOADS + "beach-150x150.jpg"));

		PictureCelebrity renamed = picture("city");
		renamed.setCelebrityName("Kim");
		// A new object with the same thumbnail URL carries the changed name, and getFavorite by
		// that URL then returns it.
		favorites.updateFavorite(renamed);
		assertEquals("Kim", favorites.getFavorite(UPLOADS + "city-150x150.jpg").getCelebrityName());

		MyFavoritesDBAdapter table = new MyFavoritesDBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(UPLOADS + "city-150x150.jpg ", thumbs(table.getAllEntries()));
		assertEquals(thumbs(table.getAllEntries()), thumbs(favorites.getMyFavorites()));
		table.close();
	}
}
