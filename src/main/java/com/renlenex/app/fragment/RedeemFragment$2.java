package com.renlenex.app.fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

class RedeemFragment$2 implements SingleButtonCallback {
   final RedeemFragment fragment;

   RedeemFragment$2(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Only closes the dialog; no request is sent and nothing is changed.
    */
   public void onClick(MaterialDialog dialog, DialogAction which) {
      dialog.dismiss();
   }
}
