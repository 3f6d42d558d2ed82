// Stand-in for the Facebook Android SDK 3.x (not the real SDK): no Graph service; "me" answers the session's signed-in profile.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * Parameters and httpMethod are dropped here, while the real Request sends them with its Graph
	 * call.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		}).executeAsync();
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this);
	}

	/** Only the signed-in user ("me") is known, and only through an open session; else no graph object. */
	void run() {
		GraphUser user = null;
		if (graphPath.replace("/", "").equals("me") && session != null && session.isOpened() && session.profile != null) {
			user = new GraphUser(session.profile);
		}
		if (callback != null) {
			callback.onCompleted(new Response(user));
		}
	}
}
