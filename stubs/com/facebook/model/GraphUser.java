// Stand-in for the Facebook Android SDK 3.x (not the real SDK): a Graph user over its JSON.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; the real GraphUser is an interface.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}
}
