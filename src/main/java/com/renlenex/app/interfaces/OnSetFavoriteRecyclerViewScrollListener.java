/*
 * Setter contract through which an OnFavoriteRecyclerViewScrollListener instance is handed to the
 * implementing component.
 */
package com.renlenex.app.interfaces;

import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;

public interface OnSetFavoriteRecyclerViewScrollListener {
    public void setFavoriteRecyclerViewScrollListener(OnFavoriteRecyclerViewScrollListener favoriteRecyclerViewScrollListener);
}
