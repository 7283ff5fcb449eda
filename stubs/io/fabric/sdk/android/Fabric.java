// Stand-in for the Fabric SDK (crash-report service, not served): starts its kits; the stand-in reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Ignores the context and kits and starts nothing, unlike Fabric, which initializes each kit.
 */
public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }
}
