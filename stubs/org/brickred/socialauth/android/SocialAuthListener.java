// Stand-in for SocialAuth for Android (not the real library).
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T result);

	void onError(SocialAuthError error);
}
