// Stand-in for the Facebook Android SDK 3.x (not the real SDK): no sign-in service; a session opens for the profile a test sets.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/** Every permission asked for is granted. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;
	private static JSONObject signedInProfile;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	JSONObject profile;

	public Session(Context context) {
	}

	/**
	 * Sets the Facebook account that signs in from now on (its Graph fields: id, email, first_name,
	 * last_name, ...); null makes every sign-in fail.
	 */
	public static void setSignedInProfile(JSONObject profile) {
		signedInProfile = profile;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI is ignored and a session opens whenever a profile is set, whereas the real
	 * method returns null when it has no cached token and may not show a login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		profile = signedInProfile;
		if (profile == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account is signed in"));
			return;
		}
		setState(SessionState.OPENED, null);
	}

	/**
	 * On a session that is not open, this stub only keeps the callback; the real Session throws
	 * UnsupportedOperationException there.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		if (isOpened()) {
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		}
	}

	/** No sign-in screen is ever started, so no result belongs to the session. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void close() {
		if (!isClosed()) {
			setState(isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED, null);
		}
	}

	public void closeAndClearTokenInformation() {
		profile = null;
		close();
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		Handler handler = new Handler(Looper.getMainLooper());
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
