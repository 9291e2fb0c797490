package com.renlenex.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.RedeemAdapter;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for redeeming gift albums by serial number and for listing the member's redeemed
 * albums. Many interface methods are implemented with empty bodies.
 */
public class RedeemFragment extends BaseFragment implements OnRefreshListener, View.OnClickListener, FavoriteListAdapter.OnRemoveFavoriteListItem, ItemClickBaseAdapter.OnItemClickListener<Favorite>, Observer, OnGetItemListener, OnSetFavoriteRecyclerViewScrollListener {
    static final String TAG = RedeemFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private Button redeemBtn;
    private Button revertBtn;
    private MaterialDialog materialDialog;
    MediaPlayer mediaPlayer;
    RedeemAdapter adapter;
    Album downloadAlbum = null;
    MaterialDialog progressDialog;
    /**
     * Number of tracks the current download run has finished. AsyncDownloader resets it before
     * each run, and its progress updates read it.
     */
    int count = 0;
    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // When an album is clicked, the adapter's handler stores it in downloadAlbum and then
        // calls checkAlbum2Download.
        adapter = new RedeemAdapter();
        adapter.setListener(new RedeemFragment$1(this));
        linearLayoutManager = new LinearLayoutManager(getMainActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        materialDialog = new Builder(getActivity())
                .title("兌換禮物")
                .titleColorRes(2131624118)
                .backgroundColorRes(2131623942)
                .input("請輸入序號", null, false, new RedeemFragment$4(this))
                .positiveText(2131231048)
                .positiveColorRes(2131624118)
                .onPositive(new RedeemFragment$3(this))
                .negativeText(2131230938)
                .negativeColorRes(2131624118)
                .onNegative(new RedeemFragment$2(this))
                .build();
        materialDialog.getInputEditText().setTextColor(Color.WHITE);
        materialDialog.getInputEditText().setHintTextColor(Color.parseColor("#86ffffff"));


        progressDialog = new Builder(getMainActivity())
                .progress(false, 100)
                .cancelable(false)
                .build();

    }

    /**
     * Does nothing until an album has been picked. The album counts as downloaded only when its
     * folder holds exactly as many files as it has tracks. Completeness is judged by file count
     * alone. Any other count, or a missing folder, shows the progress dialog and downloads every
     * track again.
     */
    final void checkAlbum2Download(){
        if(downloadAlbum != null){
            String destPath = Environment.getExternalStorageDirectory()+"/.renleNex";
            File destFile = new File(destPath);
            if(!destFile.exists()){
                destFile.mkdir();
            }


            // Each album gets its own folder, named after its gaID, under the hidden .renleNex
            // folder.
            String activePath = destPath+"/"+downloadAlbum.getGaId();
            File activeFile = new File(activePath);
            if(activeFile.exists()){
                if (downloadAlbum.getVideoInfo().size() == activeFile.listFiles().length) {
                    showMusicList();
                }else{
                    progressDialog.show();
                    RedeemFragment$AsyncDownloader asyncDownloader = new RedeemFragment$AsyncDownloader(this);
                    asyncDownloader.execute();
                }
            }else{
                progressDialog.show();
                RedeemFragment$AsyncDownloader asyncDownloader = new RedeemFragment$AsyncDownloader(this);
                asyncDownloader.execute();
            }
        }
    }
    /**
     * Song titles are listed in getVideoInfo() order, so a list position is also an index into
     * that list; the selection handler relies on this. Dismissing the list stops playback.
     */
    private void showMusicList(){
        List<String> items = new ArrayList<>();
        for (VideoInfo videoInfo: downloadAlbum.getVideoInfo()) {
            videoInfo.setLocalPath(CommonUtilities.getLocalPath(videoInfo));
            items.add(videoInfo.getSong());
        }
        new Builder(getMainActivity())
                .autoDismiss(false)
                .items(items).itemsCallback(new RedeemFragment$6(this)).dismissListener(new RedeemFragment$5(this)).build().show();
    }
    @Override
    protected int getLayoutResId() {
        return 2130968669;
    }

    @Override
    protected void findView(ViewGroup view) {
        recyclerView = (RecyclerView) findViewTById(view,R.id.rv_content);

        redeemBtn = (Button) findViewTById(view,R.id.btn_redeem);
        revertBtn = (Button) findViewTById(view,R.id.btn_revert);
        redeemBtn.setOnClickListener(this);
        revertBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        getData();
    }

    @Override
    protected void getData() {

    }

    @Override
    public String getName(Context context) {
        return context.getString(2131230888);
    }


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
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            CLDecryptAES.decryptedFile(getActivity()).delete();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need a logged-in member. Otherwise only a toast is shown and no request is
        // sent.
        if(view.getId() == redeemBtn.getId()){
            if (MemberManager.getInstance().isLogin()) {
                materialDialog.show();
            }else{
                Toast.makeText(getMainActivity(),"請登入",Toast.LENGTH_LONG).show();
            }
        }else if(view.getId() == revertBtn.getId()){
            if (MemberManager.getInstance().isLogin()) {
                String url = "https://api.example/api/v2/myGift?memberId="+MemberManager.getInstance().getMemberData().getId();
                MyLog.v(TAG,url);
                // Requests the current member's gifts with the Authorization header.
                // RedeemFragment$7 parses the reply and replaces the adapter's list.
                OkHttpClientConnect.excuteAutoGet("Authorization", MemberManager.getInstance().getAuthorization(), url, new RedeemFragment$7(this));

            }else{
                Toast.makeText(getMainActivity(),"請登入",Toast.LENGTH_LONG).show();
            }

        }
    }
}
