/*
 * Hosts a single CropImageFragment as the whole content view.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class CropImageActivity extends SherlockFragmentActivity {
	private final String TAG = "CropImageFragment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation the fragment manager restores the tagged fragment, so adding it only
		// when absent avoids a second copy.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, new CropImageFragment(), TAG);
			ft.commit();
		}
	}

}
