package com.renlenex.app.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.renlenex.app.utils.CLDecryptAES;
import com.renlenex.app.utils.CommonUtilities;

import java.io.File;

class RedeemFragment$6 implements ListCallback {
   final RedeemFragment fragment;

   RedeemFragment$6(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   /**
    * position indexes downloadAlbum.getVideoInfo() in the same order showMusicList listed the
    * titles.
    */
   public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
      // A playing player is stopped and reset, and any old player released, before a new one takes
      // its place in the field.
      if(this.fragment.mediaPlayer != null && this.fragment.mediaPlayer.isPlaying()) {
         this.fragment.mediaPlayer.pause();
         this.fragment.mediaPlayer.stop();
         this.fragment.mediaPlayer.reset();
      }
      if(this.fragment.mediaPlayer != null) {
         this.fragment.mediaPlayer.release();
      }

      File encFile = new File(CommonUtilities.getLocalPath(this.fragment.downloadAlbum.getVideoInfo().get(position)));
      File tmp = CLDecryptAES.decryptedFile(this.fragment.getMainActivity());
      // decrypts the stored track into tmp.mp3 of the app's own cache, which is played below
      CLDecryptAES.decrypt(encFile, "YOUR_DECRYPTION_KEY", tmp);
      // Every track plays from this one fixed path, so each selection overwrites the audio of the
      // previous one.
      String dstPath = tmp.getPath();
      this.fragment.mediaPlayer = MediaPlayer.create(this.fragment.getMainActivity(), Uri.parse(dstPath));
      this.fragment.mediaPlayer.start();
   }
}
