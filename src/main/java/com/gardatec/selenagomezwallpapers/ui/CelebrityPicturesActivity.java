/*
 * Shows one celebrity's pictures: it sets the action bar title from the "name" extra supplied by
 * the category grid, then hosts a CelebrityPicturesFragment in the content area, added once under
 * a fixed tag.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class CelebrityPicturesActivity extends SherlockFragmentActivity{
	private static final String TAG = "CelebrityPicturesFragmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        ActionBar actionBar = getSupportActionBar();
        // Requires the launching intent to carry extras; getExtras() returns null when none were
        // put, and this line then throws.
        actionBar.setTitle(i.getExtras().getString("name"));
    
        
        // The tag check keeps a restored fragment from being added a second time after recreation.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new CelebrityPicturesFragment(), TAG);
            ft.commit();
        }
    }
}
