// Stand-in for the Facebook Android SDK 3.x (not the real SDK): runs its request on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	RequestAsyncTask(final Request request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				request.run();
			}
		});
	}
}
