package com.renlenex.app.fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.InputCallback;

class RedeemFragment$4 implements InputCallback {
   final RedeemFragment fragment;

   RedeemFragment$4(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Left empty. RedeemFragment$3 reads the text straight from the dialog when it runs.
    */
   public void onInput(MaterialDialog dialog, CharSequence input) {
   }
}
