package com.crashlytics.android;

/* Stand-in for Crashlytics (crash reporting, not served): a Fabric kit that reports nothing. */

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
