package com.gardatec.selenagomezwallpapers;

import static com.gardatec.selenagomezwallpapers.Screens.waitFor;

import android.widget.GridView;

import com.gardatec.kimkardashianwallpapers.R;
import com.gardatec.selenagomezwallpapers.ui.KimKardashianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: opens the launcher against the stand-in blog and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		KimKardashianActivity activity = Robolectric.setupActivity(KimKardashianActivity.class);
		GridView grid = waitFor(() -> (GridView) activity.findViewById(R.id.gridview));
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Thumbnails: " + grid.getCount());
	}
}
