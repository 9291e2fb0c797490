package com.renlenex.app.fragment;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;

import com.renlenex.app.http.OkHttpClientConnect;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.CommonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads every track of downloadAlbum in order. Each progress update is (bytes read,
 * contentLength) for the current file.
 */
class RedeemFragment$AsyncDownloader extends AsyncTask<Void, Long, Boolean> {
   final RedeemFragment fragment;

   RedeemFragment$AsyncDownloader(RedeemFragment fragment) {
      this.fragment = fragment;
   }

   protected void onPreExecute() {
      super.onPreExecute();
      // Reset on the UI thread before doInBackground begins counting finished files.
      this.fragment.count = 0;
   }

   protected Boolean doInBackground(Void... params) {
      return this.downloadMediaList2Folder();
   }

   protected void onProgressUpdate(Long... progress) {
      Log.v(RedeemFragment.TAG, String.valueOf(progress[0].intValue()));
      int percent = progress[0].intValue() * 100 / progress[1].intValue();
      Log.v(RedeemFragment.TAG, "count: " + this.fragment.count + " percent: " + percent + " download size: " + this.fragment.downloadAlbum.getVideoInfo().size());
      int finishedCount = this.fragment.count;
      // count rises as soon as a file is saved, so a 100% update for that file may already see it
      // counted; the subtraction avoids counting it twice. Example with 4 tracks: second file at
      // 40%, count 1 gives (100+40)/4 = 35; second file at 100%, count 2 gives (100+100)/4 = 50.
      int doneCount = percent == 100 ? finishedCount - 1 : finishedCount;
      // overall album progress: finished files plus the current file's percentage
      this.fragment.progressDialog.setProgress((doneCount * 100 + percent) / this.fragment.downloadAlbum.getVideoInfo().size());
   }

   protected void onPostExecute(Boolean result) {
      if(result) {
         Log.v(RedeemFragment.TAG, "complete.");
      } else {
         Log.v(RedeemFragment.TAG, "fail.");
      }
      this.fragment.progressDialog.dismiss();

   }

   /**
    * Stops at the first failed track and returns false. An empty track list also returns false,
    * because the flag starts false.
    */
   private boolean downloadMediaList2Folder() {
      boolean isDownloadSuccess = false;

      for(int i = 0; i < this.fragment.downloadAlbum.getVideoInfo().size(); ++i) {
         isDownloadSuccess = this.makeDir(this.fragment.downloadAlbum.getVideoInfo().get(i).getDownloadUrl(), this.fragment.downloadAlbum.getVideoInfo().get(i));
         if(!isDownloadSuccess) {
            break;
         }

         // Incremented only after a file is fully saved, so count equals finished tracks.
         this.fragment.count++;
      }

      return isDownloadSuccess;
   }

   private boolean makeDir(String url, VideoInfo videoInfo) {
      return this.downloadFile(CommonUtilities.getLocalPath(videoInfo), url);
   }

   /**
    * A new client is built for every file. Any status other than 200, or an I/O error on the call,
    * returns false before the local file is opened.
    */
   private boolean downloadFile(String localPath, String url) {
      OkHttpClient client = new OkHttpClient();
      OkHttpClientConnect.initSSL(client);
      Call call = client.newCall(new Request.Builder().url(url).get().build());

      Response response;
      try {
         response = call.execute();
         Log.d("VaryTest", "Vary: " + response.header("Vary"));
         Log.d("VaryTest", "Content-Length: " + response.header("Content-Length"));
         if(response.code() != 200) {
            return false;
         }
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }

      try {
         InputStream ins = null;

         try {
            ins = response.body().byteStream();
            byte[] buf = new byte[4096];
            long nread = 0L;
            long contentLength = response.body().contentLength();
            // Opening the output replaces any existing file at localPath, so leftover partial data
            // is overwritten.
            OutputStream ops = new FileOutputStream(new File(localPath));
            boolean savedFile = false;

            try {
               // Reports 0 bytes before the first read, so the dialog updates as soon as the file
               // starts.
               this.publishProgress(nread, contentLength);

               while(true) {
                  int nextInt = ins.read(buf);
                  if(nextInt == -1) {
                     ops.flush();
                     // The file counts as saved only when the bytes read equal contentLength.
                     savedFile = nread == contentLength;
                     break;
                  }

                  ops.write(buf, 0, nextInt);
                  nread += (long)nextInt;
                  this.publishProgress(nread, contentLength);
                  // Cancelling stops the read with savedFile still false, so the run returns
                  // false.
                  if(this.isCancelled()) {
                     break;
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               // Even after a read error, a file whose byte count already matches contentLength is
               // treated as saved.
               savedFile = nread == contentLength;
            } finally {
               ops.close();
            }

            return savedFile;
         } catch (IOException e) {
            return false;
         } finally {
            if(ins != null) {
               ins.close();
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }
}
