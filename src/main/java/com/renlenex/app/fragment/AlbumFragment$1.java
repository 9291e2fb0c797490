package com.renlenex.app.fragment;

import android.support.v7.widget.RecyclerView;

import com.h.a.b.f_2;

class AlbumFragment$1 extends RecyclerView.OnScrollListener {
    final AlbumFragment albumFragment;

    AlbumFragment$1(AlbumFragment albumFragment) {
        super();
        this.albumFragment = albumFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Dragging calls b() on the shared f_2 instance and going idle calls c(). Settling changes
        // nothing.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                f_2.a().b();
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                f_2.a().c();
                break;
            default:
                break;
        }
    }


}
