package com.welsavo.library.chocomedia.listener;

/**
 * Told by VideoPlayer how the video surface compares with the screen.
 */
public interface SizeChangeListener {
    void onWidthSmallerThanScreen();

    void onWidthLargerThanScreen();

    void onHeightSmallerThanScreen();

    void onHeightLargerThanScreen();
}
