/*
 * Hosts a CatagoriesFragment filling the whole content area, added under a fixed tag.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Simple FragmentActivity to hold the main {@link CatagoriesFragment}.
 *
 */
public class CatagoriesActivity extends SherlockFragmentActivity {
	
	private static final String TAG = "CatagoriesFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // After a configuration change the fragment manager restores the existing fragment, so
        // adding only when the tag is absent avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new CatagoriesFragment(), TAG);
            ft.commit();
        }
    }
}
