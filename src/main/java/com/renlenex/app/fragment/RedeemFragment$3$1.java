package com.renlenex.app.fragment;

import android.util.Log;

import com.google.gson.Gson;
import com.renlenex.app.http.NetworkCallback;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.VideoInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

class RedeemFragment$3$1 implements NetworkCallback {
   final RedeemFragment$3 redeemListener;

   RedeemFragment$3$1(RedeemFragment$3 redeemListener) {
      this.redeemListener = redeemListener;
   }

   public void onFailure(IOException e) {
      Log.v(RedeemFragment.TAG, "onFailure: " + e);
   }

   /**
    * Parses the redeem reply. "data" is read as text and parsed again. Every album in albumInfo
    * takes the same outer _id and gaID.
    */
   public void onResponse(int respCode, String respBody) {
      Log.v(RedeemFragment.TAG, respBody);
      ArrayList albumList = new ArrayList();

      try {
         String dataStr = (new JSONObject(respBody)).getString("data");
         JSONObject dataJO = new JSONObject(dataStr);
         JSONArray albumInfoJA = (new JSONObject(dataStr)).getJSONArray("albumInfo");

         // An empty albumInfo array yields an empty list, which still replaces the adapter's
         // content.
         for(int i = 0; i < albumInfoJA.length(); ++i) {
            JSONObject albumJo = albumInfoJA.getJSONObject(i);
            Album album = new Album();
            album.setId(dataJO.getString("_id"));
            album.setGaId(dataJO.getInt("gaID"));
            album.setName(albumJo.getString("name"));
            album.setImage(albumJo.getString("image"));
            album.setIntro(albumJo.getString("intro"));
            album.setSinger(albumJo.getString("singer"));
            JSONArray songsJA = albumJo.getJSONArray("songs");
            ArrayList videoInfoList = new ArrayList();

            for(int j = 0; j < songsJA.length(); ++j) {
               JSONObject videoJo = songsJA.getJSONObject(j);
               new Gson();
               VideoInfo videoInfo = new VideoInfo();
               videoInfo.setVid(videoJo.getString("vid"));
               videoInfo.setSong(videoJo.getString("song"));
               videoInfo.setSinger(videoJo.getString("singer"));
               videoInfo.setDownloadUrl(videoJo.getString("downloadURL"));
               // Each track carries its album's gaID.
               videoInfo.setGaId(album.getGaId());
               videoInfoList.add(videoInfo);
            }

            album.setVideoInfos(new LinkedList(videoInfoList));
            albumList.add(album);
         }
      } catch (Exception error) {
         Log.v(RedeemFragment.TAG, "Exception: " + error);
      } finally {
         // Posted from finally, so the list is replaced even after a parse error. onFailure posts
         // nothing, so a network failure leaves the list as it was.
         this.redeemListener.fragment.getMainActivity().runOnUiThread(new RedeemFragment$3$1$1(this, albumList));
      }

   }
}
