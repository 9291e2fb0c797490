package com.renlenex.app.fragment;

import java.util.List;

class RedeemFragment$3$1$1 implements Runnable {
   final RedeemFragment$3$1 callback;
   final List albumList;

   RedeemFragment$3$1$1(RedeemFragment$3$1 callback, List albumList) {
      this.callback = callback;
      this.albumList = albumList;
   }

   /**
    * Runs on the UI thread. It replaces the adapter's albums rather than appending, so an empty
    * list clears the view.
    */
   public void run() {
      this.callback.redeemListener.fragment.adapter.albumList = this.albumList;
      this.callback.redeemListener.fragment.adapter.notifyDataSetChanged();
   }
}
