package com.renlenex.app.fragment;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.j;

class RedeemFragment$4 implements j {
   final RedeemFragment fragment;

   RedeemFragment$4(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Left empty. RedeemFragment$3 reads the text straight from the dialog when it runs.
    */
   public void onInput(f dialog, CharSequence input) {
   }
}
