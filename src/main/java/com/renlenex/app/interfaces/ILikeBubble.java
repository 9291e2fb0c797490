/*
 * Declares popping a bubble at an x value and setting its visibility.
 */
package com.renlenex.app.interfaces;

public interface ILikeBubble {
    public void popBubble(int x);

    public void setVisible(int visibility);
}
