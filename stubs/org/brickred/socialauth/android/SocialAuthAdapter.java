// Stand-in for SocialAuth for Android (not the real library): no sharing service; authorize signs in to the
// provider at once and uploads succeed, each answered on the main looper.
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SocialAuthAdapter {

	public enum Provider {
		TWITTER("twitter");

		private final String name;

		Provider(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final DialogListener dialogListener;
	private Provider provider;

	public SocialAuthAdapter(DialogListener listener) {
		dialogListener = listener;
	}

	public void authorize(Context context, final Provider provider) {
		this.provider = provider;
		post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("provider", provider.toString());
				dialogListener.onComplete(values);
			}
		});
	}

	/**
	 * Ignores message, fileName, bitmap and quality and uploads nothing, unlike the real adapter;
	 * 200 comes back while a provider is signed in.
	 */
	public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
			final SocialAuthListener<Integer> listener) throws Exception {
		final Provider current = provider;
		post(new Runnable() {
			@Override
			public void run() {
				if (current == null) {
					listener.onError(new SocialAuthError("No provider is signed in", null));
				} else {
					listener.onExecute(current.toString(), 200);
				}
			}
		});
	}

	public boolean signOut(Context context, String providerName) {
		if (provider == null || !provider.toString().equals(providerName)) {
			return false;
		}
		provider = null;
		return true;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
