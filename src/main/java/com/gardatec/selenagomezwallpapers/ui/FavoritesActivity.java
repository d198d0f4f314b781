/*
 * Hosts a FavoritesFragment and finishes itself when it receives the finish broadcast. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it stays active for the
 * activity's whole lifetime. A true "kim" extra swaps the action bar icon.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.gardatec.kimkardashianwallpapers.R;

public class FavoritesActivity extends SherlockFragmentActivity {
	private static final String TAG = "FavoritesActivity";
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.gardatec.kimkardashianwallpapers.ACTION_FINISH")) {
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding the fragment only when none has this tag keeps a recreated activity from stacking
		// a second copy.
		if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, new FavoritesFragment(), TAG);
			ft.commit();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
		registerReceiver(receiver, intentFilter);
		
		Bundle b = getIntent().getExtras();
		// Extras are optional; with none, or with "kim" false, the default icon stays.
		if(b!=null)
			if(b.getBoolean("kim"))
				getSupportActionBar().setIcon(R.drawable.ic_main_2);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
