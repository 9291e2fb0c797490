/*
 * Turns taps on painted sticky headers into click callbacks: the owning HeaderTouchListener feeds
 * touch events through its GestureDetector, and hits are looked up among the header rectangles
 * recorded in the decoration's last draw.
 */
package com.privetix.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

class HeaderGestureListener extends GestureDetector.SimpleOnGestureListener{

    final HeaderTouchListener owner;

    HeaderGestureListener(HeaderTouchListener owner){
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A result of -1 means no header rectangle contains the tap; on a hit the listener
        // receives the cached header view and its id before the click sound plays.
        boolean handled = false;
        int position = this.owner.decoration.getHeaderPositionForPoint((int)e.getX(), (int)e.getY());
        if (position != -1) {
            View headerView = this.owner.decoration.getHeaderView(this.owner.recyclerView, position);
            long headerId = owner.getHeaderAdapter().getHeaderId(position);
            owner.headerClickListener.onHeaderClick(headerView, position, headerId);
            owner.recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
            headerView.onTouchEvent(e);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
