// Stand-in for Fabric (not the real SDK).
package io.fabric.sdk.android;

public abstract class Kit {
}
