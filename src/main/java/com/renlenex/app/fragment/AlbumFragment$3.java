package com.renlenex.app.fragment;

import android.view.View;

import com.renlenex.app.interfaces.OnGetItemListener;

/**
 * Selects the first add button when its favorite already exists.
 */
class AlbumFragment$3 implements OnGetItemListener<Boolean>{

    final AlbumFragment albumFragment;
    final View addBtn1;

    AlbumFragment$3(AlbumFragment albumFragment,
            View addBtn1) {
        this.albumFragment = albumFragment;
        this.addBtn1 = addBtn1;
    }

    @Override
    public void onGetItem(Boolean isExist) {
        addBtn1.setSelected(isExist);
    }
}
