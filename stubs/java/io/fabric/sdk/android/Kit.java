package io.fabric.sdk.android;

/* Stand-in for Fabric's Kit (see Fabric): a part that Fabric.with() is given. */
public abstract class Kit {
}
