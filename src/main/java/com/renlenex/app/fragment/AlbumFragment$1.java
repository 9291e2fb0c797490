package com.renlenex.app.fragment;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

class AlbumFragment$1 extends RecyclerView.OnScrollListener {
    final AlbumFragment albumFragment;

    AlbumFragment$1(AlbumFragment albumFragment) {
        super();
        this.albumFragment = albumFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Dragging calls pause() on the shared ImageLoader and going idle calls resume(). Settling changes
        // nothing.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                ImageLoader.getInstance().pause();
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                break;
            default:
                break;
        }
    }


}
