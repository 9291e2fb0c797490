package io.fabric.sdk.android;

/*
 * Stand-in for Fabric (crash-reporting set-up, not served): with() starts nothing and sends
 * nothing.
 */

import android.content.Context;

public class Fabric {

    private static final Fabric instance = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
