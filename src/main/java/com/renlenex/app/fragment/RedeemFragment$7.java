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

class RedeemFragment$7 implements NetworkCallback {
   final RedeemFragment fragment;

   RedeemFragment$7(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   public void onFailure(IOException e) {
      Log.v(RedeemFragment.TAG, "onFailure: " + e);
   }

   /**
    * Parses the gift list. "data" is an array of gifts, each with its own _id, gaID and albumInfo.
    * Albums from all gifts are flattened into one list, and each album takes its gift's _id and
    * gaID.
    */
   public void onResponse(int respCode, String respBody) {
      Log.v(RedeemFragment.TAG, respBody);
      ArrayList albumList = new ArrayList();

      try {
         JSONArray dataJA = (new JSONObject(respBody)).getJSONArray("data");

         for(int k = 0; k < dataJA.length(); ++k) {
            JSONArray albumInfoJA = dataJA.getJSONObject(k).getJSONArray("albumInfo");

            for(int i = 0; i < albumInfoJA.length(); ++i) {
               JSONObject albumJo = albumInfoJA.getJSONObject(i);
               Album album = new Album();
               album.setId(dataJA.getJSONObject(k).getString("_id"));
               album.setGaId(dataJA.getJSONObject(k).getInt("gaID"));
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
                  // Tracks carry the gaID of the gift they came from.
                  videoInfo.setGaId(album.getGaId());
                  videoInfoList.add(videoInfo);
               }

               album.setVideoInfos(new LinkedList(videoInfoList));
               albumList.add(album);
            }
         }
      } catch (Exception error) {
         Log.v(RedeemFragment.TAG, "Exception: " + error);
      } finally {
         // Posted from finally, so the list is replaced even after an error. onFailure leaves the
         // list unchanged.
         this.fragment.getMainActivity().runOnUiThread(new RedeemFragment$7$1(this, albumList));
      }

   }
}
