package com.renlenex.app.interfaces;

import com.balysv.materialmenu.c_2;

/**
 * Called on an action bar icon menu click, with the icon passed unchanged.
 */
public interface OnActionBarIconMenuClickListener {
    public void onIconMenuClick(c_2 icon);
}
