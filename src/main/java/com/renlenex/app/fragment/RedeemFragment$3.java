package com.renlenex.app.fragment;

import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.renlenex.app.MyLog;
import com.renlenex.app.http.OkHttpClientConnect;
import com.renlenex.app.manager.MemberManager;

class RedeemFragment$3 implements SingleButtonCallback {
   final RedeemFragment fragment;

   RedeemFragment$3(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * The typed serial number is URL-encoded so that spaces or '&' cannot split the query. Login is
    * checked before the dialog opens, not here.
    */
   public void onClick(MaterialDialog dialog, DialogAction which) {
      String url = "https://api.example/api/v2/myGift/redeemAlbum?serialNumber=" + Uri.encode(dialog.getInputEditText().getText().toString());
      MyLog.v(RedeemFragment.TAG, url);
      OkHttpClientConnect.excuteAutoGet("Authorization", MemberManager.getInstance().getAuthorization(), url, new RedeemFragment$3$1(this));
   }
}
