// Stand-in for the Facebook Android SDK 3.x (not the real SDK).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
		super("The user canceled the operation");
	}
}
