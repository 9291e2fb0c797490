/*
 * Intercepts RecyclerView touches so that taps on headers drawn by a StickyHeaderDecoration reach
 * an OnHeaderClickListener. Events pass through a GestureDetector whose HeaderGestureListener
 * reads this object's package-level fields recyclerView, decoration and headerClickListener.
 */
package com.privetix.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnItemTouchListener;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An {@link RecyclerView.OnItemTouchListener}
 * to enable sticky header touch events
 */
public class HeaderTouchListener implements OnItemTouchListener {
    private final GestureDetector gestureDetector;
    final RecyclerView recyclerView;
    final StickyHeaderDecoration decoration;
    OnHeaderClickListener headerClickListener;


    public HeaderTouchListener(RecyclerView recyclerView, StickyHeaderDecoration decoration) {
        this.gestureDetector = new GestureDetector(recyclerView.getContext(),new HeaderGestureListener(this));
        this.recyclerView = recyclerView;
        this.decoration = decoration;
    }

    /**
     * The adapter is read again on each call, so the check follows adapter swaps; an adapter that
     * does not implement HeaderAdapter throws IllegalStateException.
     */
    public HeaderAdapter getHeaderAdapter(){
        if(!(recyclerView.getAdapter() instanceof HeaderAdapter)){
            throw new IllegalStateException("A RecyclerView with " + HeaderTouchListener.class.getSimpleName()
                    + " requires a " + HeaderAdapter.class.getSimpleName());
        }
        return (HeaderAdapter) recyclerView.getAdapter();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener){
        headerClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // With no listener set, no event reaches the detector, so HeaderGestureListener can call
        // headerClickListener without a null check. A true result from the detector claims the
        // gesture from the RecyclerView's children.
        if(headerClickListener == null) return false;
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
