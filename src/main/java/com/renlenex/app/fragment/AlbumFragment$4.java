package com.renlenex.app.fragment;

import android.view.View;

import com.renlenex.app.interfaces.OnGetItemListener;

/**
 * Selects the second add button when its favorite already exists.
 */
class AlbumFragment$4 implements OnGetItemListener<Boolean>{

    final AlbumFragment albumFragment;
    final View addBtn2;

    AlbumFragment$4(AlbumFragment albumFragment,
            View addBtn2) {
        this.albumFragment = albumFragment;
        this.addBtn2 = addBtn2;
    }

    @Override
    public void onGetItem(Boolean isExist) {
        addBtn2.setSelected(isExist);
    }
            

}
