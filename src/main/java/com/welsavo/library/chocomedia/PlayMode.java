/*
 * Three playback modes: in app, in background and on desktop.
 */
package com.welsavo.library.chocomedia;

public enum PlayMode {
    PLAY_IN_APP, PLAY_IN_BACKGROUND, PLAY_IN_DESKTOP
}
