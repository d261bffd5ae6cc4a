/*
 * Stand-in for Fabric's Kit type: the base of the components handed to Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * A component registered with Fabric.
 */
public abstract class Kit {
}
