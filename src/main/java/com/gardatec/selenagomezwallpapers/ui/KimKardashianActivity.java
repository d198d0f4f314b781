/*
 * Hosts a KimKardashianFragment in the content view and joins the app's finish-broadcast scheme,
 * so it closes whenever any screen sends the finish action.
 */
package com.gardatec.selenagomezwallpapers.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Activity hosting a KimKardashianFragment. 
 */
public class KimKardashianActivity extends SherlockFragmentActivity {

    private static final String TAG = "KimKardashianActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only when none with this tag exists, so a recreated activity keeps the
        // restored fragment instead of stacking a second one.
        if(getSupportFragmentManager().findFragmentByTag(TAG) == null) { 
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new KimKardashianFragment(), TAG);
            ft.commit();
        }
        
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
        registerReceiver(receiver, intentFilter);
    }
    
    @Override
    public void onBackPressed() {
    	// Back goes to the categories screen with CLEAR_TOP and broadcasts the finish action,
    	// closing every activity listening for it, then finishes this one.
    	Intent intent = new Intent(this, CatagoriesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.gardatec.kimkardashianwallpapers.ACTION_FINISH");
        startActivity(intent);
        sendBroadcast(intentBroadcast);
        finish();
	}
    
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("com.gardatec.kimkardashianwallpapers.ACTION_FINISH")) {
              finish();
          }
        }
    };
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate.
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
    
}
