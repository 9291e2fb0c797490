package com.renlenex.app.fragment;

import android.view.View;

import com.renlenex.app.interfaces.OnGetItemListener;

/**
 * Selects the third add button when its favorite already exists.
 */
class AlbumFragment$5 implements OnGetItemListener<Boolean>{

    final AlbumFragment albumFragment;
    final View addBtn3;

    AlbumFragment$5(AlbumFragment albumFragment,
            View addBtn3) {
        this.albumFragment = albumFragment;
        this.addBtn3 = addBtn3;
    }

    @Override
    public void onGetItem(Boolean isExist) {
        addBtn3.setSelected(isExist);
    }
            

}
