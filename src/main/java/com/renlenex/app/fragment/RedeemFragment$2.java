package com.renlenex.app.fragment;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.p;

class RedeemFragment$2 implements p {
   final RedeemFragment fragment;

   RedeemFragment$2(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * Only closes the dialog; no request is sent and nothing is changed.
    */
   public void onClick(f dialog, b_2 which) {
      dialog.dismiss();
   }
}
