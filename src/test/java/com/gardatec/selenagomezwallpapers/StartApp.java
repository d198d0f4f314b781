package com.gardatec.selenagomezwallpapers;

import android.widget.GridView;

import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.ui.KimKardashianActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: opens the launcher against the stand-in blog and prints its screen. */
public class StartApp extends AppTest {
	@Test
	public void start() {
		KimKardashianActivity activity = Robolectric.setupActivity(KimKardashianActivity.class);
		GridView grid = waitFor(() -> (GridView) activity.findViewById(R.id.gridview));
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Thumbnails: " + grid.getCount());
	}
}
