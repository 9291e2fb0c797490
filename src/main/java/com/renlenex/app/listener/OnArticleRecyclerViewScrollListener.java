/*
 * Slides a floating header in step with the adapter's HTML text view while the article list
 * scrolls, and pauses image loading during drags. The constructor waits for the header's first
 * pre-draw to record its Y position and height, then parks it hidden one header height above that
 * spot. From then on, onScrolled compares the text view's Y against those two numbers to hide the
 * header, slide it in, hold it in place or slide it out. Until the measurement has happened,
 * headerHeight is 0 and onScrolled does nothing.
 */
package com.renlenex.app.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.adapter.ArticleAdapter;

public class OnArticleRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    ViewGroup header;
    /**
     * headerY and headerHeight are filled once, in the pre-draw listener.
     */
    int headerY;
    int headerHeight;
    private ArticleAdapter listAdapter;

    public OnArticleRecyclerViewScrollListener(ArticleAdapter listAdapter, ViewGroup header) {
        this.listAdapter = listAdapter;
        this.header = header;
        this.header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    // Removed first so the measurement runs only once; on failure, returning false
                    // cancels this drawing pass.
                    header.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (NullPointerException e) {
                    return false;
                }
                headerY = (int) header.getY();
                headerHeight = header.getHeight();
                // Parked one header height above its laid-out position, matching the hidden state
                // used in onScrolled.
                header.setY(headerY - headerHeight);
                header.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        if (listAdapter == null || headerHeight == 0) return;
        View view = listAdapter.getHtmlTextView();
        // A null or detached text view hides and parks the header.
        if (view != null && view.getParent() != null) {
            // With headerY 100 and headerHeight 50: view Y above 100 keeps the header hidden;
            // between 50 and 100 it slides in (Y 75 puts the header at 75, Y 50 at 100); with a
            // 400-high view, Y from 50 down to -350 holds it at 100; Y from -350 to -400 slides it
            // out (Y -375 puts it at 75); below -400 it is hidden.
            if (view.getY() - headerHeight * 2 > 0) {
                header.setVisibility(View.GONE);
                header.setY(headerY - headerHeight);
            } else if (view.getY() - headerHeight * 2 > -headerHeight) {
                header.setVisibility(View.VISIBLE);
                header.setY(headerY - headerHeight - view.getY() + headerHeight * 2);
            } else if (view.getY() < -view.getHeight()) {
                header.setVisibility(View.GONE);
                header.setY(headerY - headerHeight);
            } else if (view.getY() < headerHeight - view.getHeight()) {
                header.setVisibility(View.VISIBLE);
                header.setY(view.getY() + (headerY + view.getHeight()) - headerHeight);
            } else {
                header.setVisibility(View.VISIBLE);
                header.setY(headerY);
            }
        } else {
            header.setVisibility(View.GONE);
            header.setY(headerY - headerHeight);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        super.onScrollStateChanged(rv, newState);
        // Image loading pauses while the user drags and resumes when scrolling stops; the settling
        // state leaves it as it is.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                ImageLoader.getInstance().pause();
                break;

            default:
                break;
        }
    }
}
