/*
 * Stores the running Application in a static field in onCreate, so code with no Context can reach
 * it. getImageLoader passes this application to MyVolley and returns the loader bound to it.
 */
package com.cyvaro.base;

import android.app.Application;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's Application. It keeps itself as a singleton so that the screens can reach the shared
 * image loader.
 */
public class AppController extends Application {

	private static AppController mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return MyVolley.getInstance(this).getImageLoader();
	}
}
