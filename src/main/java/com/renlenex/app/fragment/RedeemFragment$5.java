package com.renlenex.app.fragment;

import android.content.DialogInterface;

class RedeemFragment$5 implements DialogInterface.OnDismissListener {
   final RedeemFragment fragment;

   RedeemFragment$5(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Stops but does not release the player. It stays in the field until the next selection
    * replaces it, or until onDestroy.
    */
   public void onDismiss(DialogInterface dialog) {
      if(this.fragment.mediaPlayer != null && this.fragment.mediaPlayer.isPlaying()) {
         this.fragment.mediaPlayer.pause();
         this.fragment.mediaPlayer.stop();
      }

   }
}
