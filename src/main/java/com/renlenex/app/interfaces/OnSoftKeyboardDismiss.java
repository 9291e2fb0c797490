/*
 * Pair of no-argument callbacks named onConnect and onDismiss.
 */
package com.renlenex.app.interfaces;

public interface OnSoftKeyboardDismiss {
    public void onConnect();

    public void onDismiss();
}
