package com.gardatec.selenagomezwallpapers.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * A fragment without a view that is kept when its activity is recreated. It carries the screen's
 * adapter (or bitmap), the image memory cache and the grid's first visible position across
 * configuration changes.
 */
public class RetainFragment extends Fragment {
	private static final String TAG = "RetainFragment";

	private Object mObj;
	private LruCache<String, Bitmap> mRetainedCache;
	// -1 until a grid position has been saved
	private int mIndexPosition = -1;

	/**
	 * Returns the fragment already held by the manager, or adds a new one under TAG.
	 */
	public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, TAG).commit();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public Object getObj() {
		return mObj;
	}

	public void setObj(Object obj) {
		mObj = obj;
	}

	public LruCache<String, Bitmap> getRetainedCache() {
		return mRetainedCache;
	}

	public void setRetainedCache(LruCache<String, Bitmap> cache) {
		mRetainedCache = cache;
	}

	public int getIndexPosition() {
		return mIndexPosition;
	}

	public void setIndexPosition(int indexPosition) {
		mIndexPosition = indexPosition;
	}
}
