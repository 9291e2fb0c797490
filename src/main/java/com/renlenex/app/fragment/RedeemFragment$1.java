package com.renlenex.app.fragment;

import com.renlenex.app.adapter.RedeemAdapter;
import com.renlenex.app.pojo.Album;

class RedeemFragment$1 implements RedeemAdapter.OnClickAlbumListener {
   final RedeemFragment fragment;

   RedeemFragment$1(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * The album must be stored in downloadAlbum first, because checkAlbum2Download reads nothing
    * else.
    */
   public void onClickAlbum(Album album) {
      this.fragment.downloadAlbum = album;
      this.fragment.checkAlbum2Download();
   }
}
