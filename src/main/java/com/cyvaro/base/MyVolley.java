/*
 * Builds one request queue and one image loader on first use, both bound to the application
 * context. It hands the same pair to every caller until a different application context is seen.
 */
package com.cyvaro.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the application, with a small in-memory cache of
 * the pictures already fetched. It holds the application context, so any context may ask for it.
 */
public class MyVolley {

	private static MyVolley mInstance;
	private final Context context;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private MyVolley(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries here, not bytes, so at most 20 bitmaps are kept; adding a
			// 21st drops the least recently used one.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized MyVolley getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The contexts are compared by identity; a new application context replaces the instance
		// together with its queue and cache.
		if (mInstance == null || mInstance.context != appContext) {
			mInstance = new MyVolley(appContext);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
