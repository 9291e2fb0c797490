/*
 * Callback receiving the MaterialMenuDrawable icon state of a clicked menu icon.
 */
package com.renlenex.app.interfaces;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;

public interface OnActionBarIconMenuClickListener {
    public void onIconMenuClick(IconState icon);
}
