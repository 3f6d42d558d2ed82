// Stand-in for the Facebook Android SDK 3.x (not the real SDK).
package com.facebook;

/**
 * Only GET here; the real enum also has POST and DELETE.
 */
public enum HttpMethod {
	GET
}
