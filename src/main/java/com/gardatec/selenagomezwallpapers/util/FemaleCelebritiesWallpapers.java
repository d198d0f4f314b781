/*
 * Application subclass that stores itself in a static field when constructed, so getContext works
 * from code without a Context.
 */
package com.gardatec.selenagomezwallpapers.util;

import android.app.Application;
import android.content.Context;

public class FemaleCelebritiesWallpapers extends Application {

	public static FemaleCelebritiesWallpapers instance;

	  public static Context getContext() {
	    return instance;
	  }

	public FemaleCelebritiesWallpapers() {
	    instance = this;
	  }
	
}
