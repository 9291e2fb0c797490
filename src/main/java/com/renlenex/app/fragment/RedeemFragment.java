/*
 * Shows the albums a logged-in member has redeemed or owns, lets the member redeem a serial
 * number, and downloads and plays an album's encrypted tracks. Button clicks in onClick start HTTP
 * GETs. Their callbacks parse the JSON "data" reply into Album and VideoInfo objects, then post a
 * Runnable through runOnUiThread that swaps the adapter's list. Tapping an album stores it in
 * downloadAlbum, and checkAlbum2Download either lists its tracks or runs AsyncDownloader, which
 * reports into progressDialog through the shared count field. Choosing a track decrypts it to a
 * temporary file and plays it in the mediaPlayer field.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.InputCallback;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.RedeemAdapter;
import com.renlenex.app.http.NetworkCallback;
import com.renlenex.app.http.OkHttpClientConnect;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnSetFavoriteRecyclerViewScrollListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.CLDecryptAES;
import com.renlenex.app.utils.CommonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemFragment extends BaseFragment implements OnRefreshListener, View.OnClickListener, FavoriteListAdapter.OnRemoveFavoriteListItem, ItemClickBaseAdapter.OnItemClickListener<Favorite>, Observer, OnGetItemListener, OnSetFavoriteRecyclerViewScrollListener {
    static final String TAG = RedeemFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Button redeemBtn;
    private Button revertBtn;
    private MaterialDialog materialDialog;
    /**
     * Player for the track being heard; a list selection replaces it and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    RedeemAdapter adapter;
    /**
     * Album last tapped in the list. checkAlbum2Download, showMusicList, TrackSelectionCallback
     * and AsyncDownloader all read it, so it must be set before any of them run.
     */
    Album downloadAlbum = null;
    MaterialDialog progressDialog;
    /**
     * Number of tracks fully written in the current AsyncDownloader run. onPreExecute resets it,
     * the background loop raises it after each file, and onProgressUpdate reads it.
     */
    int count = 0;
    /**
     * Relies on findView having already set recyclerView. The dialogs are built once here and
     * reused on every click.
     */
    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        adapter = new RedeemAdapter();
        adapter.setListener(new AlbumClickListener(this));
        linearLayoutManager = new LinearLayoutManager(getMainActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Passing false for allowEmptyInput keeps the positive button disabled while the serial
        // field is empty.
        materialDialog = new Builder(getActivity())
                .title("兌換禮物")
                .titleColorRes(R.color.redeem_dialog_accent)
                .backgroundColorRes(R.color.redeem_dialog_bg)
                .input("請輸入序號", null, false, new SerialInputCallback(this))
                .positiveText(R.string.redeem_confirm)
                .positiveColorRes(R.color.redeem_dialog_accent)
                .onPositive(new RedeemSubmitCallback(this))
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.redeem_dialog_accent)
                .onNegative(new RedeemCancelCallback(this))
                .build();
        materialDialog.getInputEditText().setTextColor(Color.WHITE);
        // The hint uses white with partial alpha, so it reads dimmer than the white typed text.
        materialDialog.getInputEditText().setHintTextColor(Color.parseColor("#86ffffff"));


        // A determinate bar with a maximum of 100 that the user can't dismiss; only
        // AsyncDownloader.onPostExecute closes it.
        progressDialog = new Builder(getMainActivity())
                .progress(false, 100)
                .cancelable(false)
                .build();

    }

    /**
     * Does nothing until an album has been tapped. Otherwise it decides between playing from local
     * files and starting a download.
     */
    final void checkAlbum2Download(){
        if(downloadAlbum != null){
            String destPath = Environment.getExternalStorageDirectory()+"/.renleNex";
            File destFile = new File(destPath);
            if(!destFile.exists()){
                // mkdir creates only this last folder level, under the external storage root.
                destFile.mkdir();
            }


            // Each album gets its own folder, named after its gaID, under the hidden .renleNex
            // folder.
            String activePath = destPath+"/"+downloadAlbum.getGaId();
            File activeFile = new File(activePath);
            if(activeFile.exists()){
                // The album counts as downloaded when its folder holds exactly as many entries as
                // the album has tracks. For example, 5 tracks and 5 files shows the list, while 3
                // files starts a download of all 5 tracks again.
                if (downloadAlbum.getVideoInfo().size() == activeFile.listFiles().length) {
                    showMusicList();
                }else{
                    // When the download ends, onPostExecute only dismisses the dialog, so the
                    // track list appears on the next tap.
                    progressDialog.show();
                    new AsyncDownloader(this).execute();
                }
            }else{
                progressDialog.show();
                new AsyncDownloader(this).execute();
            }
        }
    }
    /**
     * Item i of the list is track i of downloadAlbum, which TrackSelectionCallback relies on when
     * it maps position back to a track.
     */
    private void showMusicList(){
        List<String> items = new ArrayList<>();
        for (VideoInfo videoInfo: downloadAlbum.getVideoInfo()) {
            videoInfo.setLocalPath(CommonUtilities.getLocalPath(videoInfo));
            items.add(videoInfo.getSong());
        }
        // autoDismiss(false) keeps the list open after a pick, so another track can be chosen.
        // Closing the list stops playback through MusicListDismissListener.
        new Builder(getMainActivity())
                .autoDismiss(false)
                .items(items).itemsCallback(new TrackSelectionCallback(this)).dismissListener(new MusicListDismissListener(this)).build().show();
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_redeem;
    }

    @Override
    protected void findView(ViewGroup view) {
        // Both buttons route to onClick(View) below, which tells them apart by view id.
        recyclerView = (RecyclerView) findViewTById(view,R.id.rv_content);

        redeemBtn = (Button) findViewTById(view,R.id.btn_redeem);
        revertBtn = (Button) findViewTById(view,R.id.btn_revert);
        redeemBtn.setOnClickListener(this);
        revertBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getData is empty in this class, so starting the fragment loads nothing; the list fills
        // only after a redeem or the gift-list button.
        getData();
    }

    @Override
    protected void getData() {

    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.redeem_title);
    }


    /**
     * These listener methods are empty implementations of the interfaces the class declares.
     */
    @Override
    public void onGetItem(Object o) {

    }

    @Override
    public void onRemoveFacoeiteItem(Favorite favorite) {

    }

    @Override
    public void onClick(View v, Favorite favorite) {

    }

    @Override
    public void setFavoriteRecyclerViewScrollListener(OnFavoriteRecyclerViewScrollListener onFavoriteRecyclerViewScrollListener) {

    }

    @Override
    public void update() {

    }

    /**
     * This releases the player in the field; a new selection releases the one it replaces. After
     * this, the field still refers to the released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cleanup runs only when a track was ever chosen, since only then does a player exist.
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            // Removes the decrypted copy that the last selection wrote.
            CLDecryptAES.decryptedFile(getActivity()).delete();
        }
    }

    /**
     * Both buttons require a logged-in member. Without one, only a toast is shown and no request
     * is sent.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == redeemBtn.getId()){
            if (MemberManager.getInstance().isLogin()) {
                materialDialog.show();
            }else{
                Toast.makeText(getMainActivity(),"請登入",Toast.LENGTH_LONG).show();
            }
        }else if(view.getId() == revertBtn.getId()){
            if (MemberManager.getInstance().isLogin()) {
                // The member id is appended to the query unencoded.
                String url = "https://api.example/api/v2/myGift?memberId="+MemberManager.getInstance().getMemberData().getId();
                MyLog.v(TAG,url);
                // Requests the current member's gifts with the Authorization header.
                // GiftListCallback parses the reply and replaces the adapter's list.
                OkHttpClientConnect.excuteAutoGet("Authorization", MemberManager.getInstance().getAuthorization(), url, new GiftListCallback(this));

            }else{
                Toast.makeText(getMainActivity(),"請登入",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The nested listeners are static classes that hold the fragment explicitly and reach its
     * package-private fields through it.
     */
    static class AlbumClickListener implements RedeemAdapter.OnClickAlbumListener {
        final RedeemFragment fragment;

        AlbumClickListener(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        public void onClickAlbum(Album album) {
            // Setting the field before the check matters, because checkAlbum2Download reads only
            // downloadAlbum.
            this.fragment.downloadAlbum = album;
            this.fragment.checkAlbum2Download();
        }
    }

    static class RedeemCancelCallback implements SingleButtonCallback {
        final RedeemFragment fragment;

        RedeemCancelCallback(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Closes the serial dialog without sending anything.
         */
        public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();
        }
    }

    static class RedeemSubmitCallback implements SingleButtonCallback {
        final RedeemFragment fragment;

        RedeemSubmitCallback(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(MaterialDialog dialog, DialogAction which) {
            // Uri.encode escapes the serial so it stays one query value. For example, "AB 12&3"
            // becomes "AB%2012%263", so the & doesn't start a new parameter.
            String url = "https://api.example/api/v2/myGift/redeemAlbum?serialNumber=" + Uri.encode(dialog.getInputEditText().getText().toString());
            MyLog.v(RedeemFragment.TAG, url);
            OkHttpClientConnect.excuteAutoGet("Authorization", MemberManager.getInstance().getAuthorization(), url, new RedeemResponseCallback(this));
        }
    }

    static class RedeemResponseCallback implements NetworkCallback {
        /**
         * Holds the submit callback only to reach the fragment, through redeemListener.fragment.
         */
        final RedeemSubmitCallback redeemListener;

        RedeemResponseCallback(RedeemSubmitCallback redeemListener) {
            this.redeemListener = redeemListener;
        }

        /**
         * A network failure is only logged, and the adapter's list stays as it was.
         */
        public void onFailure(IOException e) {
            Log.v(RedeemFragment.TAG, "onFailure: " + e);
        }

        public void onResponse(int respCode, String respBody) {
            Log.v(RedeemFragment.TAG, respBody);
            ArrayList albumList = new ArrayList();

            try {
                // Reading "data" with getString and parsing it again accepts data either as a
                // nested object or as a string holding JSON text.
                String dataStr = (new JSONObject(respBody)).getString("data");
                JSONObject dataJO = new JSONObject(dataStr);
                JSONArray albumInfoJA = (new JSONObject(dataStr)).getJSONArray("albumInfo");

                // Every album in albumInfo gets the same _id and gaID, both taken from the outer
                // data object.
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
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setVid(videoJo.getString("vid"));
                        videoInfo.setSong(videoJo.getString("song"));
                        videoInfo.setSinger(videoJo.getString("singer"));
                        videoInfo.setDownloadUrl(videoJo.getString("downloadURL"));
                        // Each track takes its album's gaID; CommonUtilities.getLocalPath is later
                        // given the VideoInfo to locate the file.
                        videoInfo.setGaId(album.getGaId());
                        videoInfoList.add(videoInfo);
                    }

                    album.setVideoInfos(new LinkedList(videoInfoList));
                    albumList.add(album);
                }
            } catch (Exception error) {
                Log.v(RedeemFragment.TAG, "Exception: " + error);
            } finally {
                // The finally block always posts the result, so a failed parse still replaces the
                // shown list, possibly with an empty one.
                this.redeemListener.fragment.getMainActivity().runOnUiThread(new ShowRedeemedAlbums(this, albumList));
            }

        }
    }

    static class ShowRedeemedAlbums implements Runnable {
        final RedeemResponseCallback callback;
        final List albumList;

        ShowRedeemedAlbums(RedeemResponseCallback callback, List albumList) {
            this.callback = callback;
            this.albumList = albumList;
        }

        public void run() {
            // Assigns the list object directly rather than copying it, then redraws every row.
            this.callback.redeemListener.fragment.adapter.albumList = this.albumList;
            this.callback.redeemListener.fragment.adapter.notifyDataSetChanged();
        }
    }

    static class SerialInputCallback implements InputCallback {
        final RedeemFragment fragment;

        SerialInputCallback(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Left empty. RedeemSubmitCallback reads the text straight from the dialog when it runs.
         */
        public void onInput(MaterialDialog dialog, CharSequence input) {
        }
    }

    static class MusicListDismissListener implements DialogInterface.OnDismissListener {
        final RedeemFragment fragment;

        MusicListDismissListener(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        public void onDismiss(DialogInterface dialog) {
            // Stops playback only while a track is playing. The player is not released here, so
            // onDestroy or the next selection handles that.
            if(this.fragment.mediaPlayer != null && this.fragment.mediaPlayer.isPlaying()) {
                this.fragment.mediaPlayer.pause();
                this.fragment.mediaPlayer.stop();
            }

        }
    }

    static class TrackSelectionCallback implements ListCallback {
        final RedeemFragment fragment;

        TrackSelectionCallback(RedeemFragment fragment) {
            this.fragment = fragment;
        }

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

            // position indexes downloadAlbum's track list in the same order showMusicList built
            // its items.
            File encFile = new File(CommonUtilities.getLocalPath(this.fragment.downloadAlbum.getVideoInfo().get(position)));
            // The same temporary file is reused and overwritten on every selection.
            File tmp = CLDecryptAES.decryptedFile(this.fragment.getMainActivity());
            // decrypts the stored track into tmp.mp3 of the app's own cache, which is played below
            CLDecryptAES.decrypt(encFile, "YOUR_DECRYPTION_KEY", tmp);
            // MediaPlayer.create returns an already prepared player, which is why start follows
            // directly.
            this.fragment.mediaPlayer = MediaPlayer.create(this.fragment.getMainActivity(), Uri.parse(tmp.getPath()));
            this.fragment.mediaPlayer.start();
        }
    }

    /**
     * Same parsing as RedeemResponseCallback, except that "data" is an array of gift records, each
     * with its own albumInfo array.
     */
    static class GiftListCallback implements NetworkCallback {
        final RedeemFragment fragment;

        GiftListCallback(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        public void onFailure(IOException e) {
            Log.v(RedeemFragment.TAG, "onFailure: " + e);
        }

        public void onResponse(int respCode, String respBody) {
            Log.v(RedeemFragment.TAG, respBody);
            ArrayList albumList = new ArrayList();

            try {
                JSONArray dataJA = (new JSONObject(respBody)).getJSONArray("data");

                // The nested loops flatten records into one album list. For example, 2 records
                // holding 1 and 3 albums give 4 entries.
                for(int k = 0; k < dataJA.length(); ++k) {
                    JSONArray albumInfoJA = dataJA.getJSONObject(k).getJSONArray("albumInfo");

                    for(int i = 0; i < albumInfoJA.length(); ++i) {
                        JSONObject albumJo = albumInfoJA.getJSONObject(i);
                        Album album = new Album();
                        // _id and gaID come from record k, so albums of different gifts keep their
                        // own values.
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
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.setVid(videoJo.getString("vid"));
                            videoInfo.setSong(videoJo.getString("song"));
                            videoInfo.setSinger(videoJo.getString("singer"));
                            videoInfo.setDownloadUrl(videoJo.getString("downloadURL"));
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
                // As with redeeming, the post happens even after a parse error, so the list shows
                // whatever was parsed before it.
                this.fragment.getMainActivity().runOnUiThread(new ShowGiftAlbums(this, albumList));
            }

        }
    }

    static class ShowGiftAlbums implements Runnable {
        final GiftListCallback callback;
        final List albumList;

        ShowGiftAlbums(GiftListCallback callback, List albumList) {
            this.callback = callback;
            this.albumList = albumList;
        }

        public void run() {
            this.callback.fragment.adapter.albumList = this.albumList;
            this.callback.fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress values are pairs of bytes read and content length for the current file. The Boolean
     * result tells whether every track was written completely.
     */
    static class AsyncDownloader extends AsyncTask<Void, Long, Boolean> {
        final RedeemFragment fragment;

        AsyncDownloader(RedeemFragment fragment) {
            this.fragment = fragment;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each run starts counting from zero.
            this.fragment.count = 0;
        }

        protected Boolean doInBackground(Void... params) {
            return this.downloadMediaList2Folder();
        }

        protected void onProgressUpdate(Long... progress) {
            Log.v(RedeemFragment.TAG, String.valueOf(progress[0].intValue()));
            // The current file's percentage. For example, 512000 of 1024000 bytes gives 50; the
            // long values are narrowed with intValue before dividing.
            int percent = progress[0].intValue() * 100 / progress[1].intValue();
            Log.v(RedeemFragment.TAG, "count: " + this.fragment.count + " percent: " + percent + " download size: " + this.fragment.downloadAlbum.getVideoInfo().size());
            int finishedCount = this.fragment.count;
            // The background loop may raise count for a file before its final 100 percent update
            // is shown, so one is subtracted at 100 to avoid counting that file twice.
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
            // The dialog closes whether or not the download succeeded, and a failure is only
            // logged.
            this.fragment.progressDialog.dismiss();

        }

        /**
         * Downloads the tracks in order and stops at the first one that fails. An album with no
         * tracks returns false, because the flag starts false and the loop never runs.
         */
        private boolean downloadMediaList2Folder() {
            boolean isDownloadSuccess = false;

            for(int i = 0; i < this.fragment.downloadAlbum.getVideoInfo().size(); ++i) {
                isDownloadSuccess = this.downloadTrack(this.fragment.downloadAlbum.getVideoInfo().get(i).getDownloadUrl(), this.fragment.downloadAlbum.getVideoInfo().get(i));
                if(!isDownloadSuccess) {
                    break;
                }

                // Raised only after a file has been fully written, which is what
                // onProgressUpdate's arithmetic assumes.
                this.fragment.count++;
            }

            return isDownloadSuccess;
        }

        private boolean downloadTrack(String url, VideoInfo videoInfo) {
            return this.downloadFile(CommonUtilities.getLocalPath(videoInfo), url);
        }

        private boolean downloadFile(String localPath, String url) {
            // A fresh client is built for each file and passed to OkHttpClientConnect.initSSL
            // before use.
            OkHttpClient client = new OkHttpClient();
            OkHttpClientConnect.initSSL(client);
            Call call = client.newCall(new Request.Builder().url(url).get().build());

            Response response;
            try {
                response = call.execute();
                Log.d("VaryTest", "Vary: " + response.header("Vary"));
                Log.d("VaryTest", "Content-Length: " + response.header("Content-Length"));
                // Any status other than 200, including other 2xx codes, counts as a failure, and
                // no file is written.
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
                    // OkHttp reports -1 when the length is unknown. Byte counts never equal -1, so
                    // such a file is written but reported as failed.
                    long contentLength = response.body().contentLength();
                    // FileOutputStream truncates any existing file, so a re-download replaces
                    // partial or stale data.
                    OutputStream ops = new FileOutputStream(new File(localPath));
                    boolean savedFile = false;

                    try {
                        // Publishing 0 first lets the bar reflect the start of each new file.
                        this.publishProgress(nread, contentLength);

                        while(true) {
                            int readCount = ins.read(buf);
                            if(readCount == -1) {
                                ops.flush();
                                // The file counts as saved only when the bytes read equal the
                                // declared length.
                                savedFile = nread == contentLength;
                                break;
                            }

                            ops.write(buf, 0, readCount);
                            nread += (long)readCount;
                            this.publishProgress(nread, contentLength);
                            // On cancellation the loop breaks with savedFile still false, so the
                            // method returns false.
                            if(this.isCancelled()) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A read or write error still counts as saved if the full declared length
                        // had already been written.
                        savedFile = nread == contentLength;
                    } finally {
                        // The output file is closed on every path, including errors and
                        // cancellation.
                        ops.close();
                    }

                    return savedFile;
                } catch (IOException e) {
                    return false;
                } finally {
                    if(ins != null) {
                        // The response's input stream is closed on every path once it was
                        // obtained.
                        ins.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
