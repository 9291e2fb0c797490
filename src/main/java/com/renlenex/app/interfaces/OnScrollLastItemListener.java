/*
 * Callback receiving the last item's view together with its data of type T.
 */
package com.renlenex.app.interfaces;

import android.view.View;

public interface OnScrollLastItemListener<T> {
    public void onLastItem(View lastView, T object);
}
