package com.renlenex.app.fragment;

import java.util.List;

class RedeemFragment$7$1 implements Runnable {
   final RedeemFragment$7 callback;
   final List albumList;

   RedeemFragment$7$1(RedeemFragment$7 callback, List albumList) {
      this.callback = callback;
      this.albumList = albumList;
   }

   /**
    * Runs on the UI thread. It replaces, not appends to, the adapter's albums.
    */
   public void run() {
      this.callback.fragment.adapter.albumList = this.albumList;
      this.callback.fragment.adapter.notifyDataSetChanged();
   }
}
