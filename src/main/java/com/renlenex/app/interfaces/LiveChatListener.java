/*
 * Single-method callback, onLiveClose, taking no arguments and returning nothing.
 */
package com.renlenex.app.interfaces;

public interface LiveChatListener {
    public void onLiveClose();
}
