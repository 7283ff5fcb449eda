// Stand-in for the Fabric SDK (crash-report service, not served): a kit Fabric is started with.
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's Kit, which declares abstract methods.
 */
public abstract class Kit {
}
