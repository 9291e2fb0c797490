package com.renlenex.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.renlenex.app.BuildConfig;
import com.renlenex.app.R;
import com.renlenex.app.factory.GetVideoInfo_Youyube;
import com.renlenex.app.fragment.ActivityBaseFragment;
import com.renlenex.app.fragment.ArticleFragment;
import com.renlenex.app.fragment.FavoriteFragment;
import com.renlenex.app.fragment.HomeFragment;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import tw.evderen.tools.datamanager.WorkerProgressBar;

/**
 * The app's start and shell: shows HomeFragment, hosts every other page on the back stack, and
 * opens the page or song that a push or a shared link names.
 */
public class MainActivity extends MemberActivity implements ActivityBaseFragment.ActionBarFunctionListener {

    private WorkerProgressBar progressBar;
    private ActivityBaseFragment nowFragment;
    /**
     * A song from a shared link, played once the player service is connected.
     */
    private PlayList pendingPlayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved pages are not restored: a page gets its listeners only from show().
        super.onCreate(null);
        GetVideoInfo_Youyube.ytp = "https://www.youtube.com/watch?v=";
        GetVideoInfo_Youyube.ytp_version = BuildConfig.VERSION_NAME;
        setContentView(R.layout.activity_main);
        // the page title is shown in the toolbar's own titleView
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Home is the root page, so it is not on the back stack: Back from it leaves the app.
        show(new HomeFragment()).commit();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Push extras "objectid"/"pagetype" open that album or article; renlenex://player/play?keyword=
     * (a JSON VideoInfo) plays that song.
     */
    private void handleIntent(Intent intent) {
        String objectId = intent.getStringExtra("objectid");
        if (!TextUtils.isEmpty(objectId)) {
            Article article;
            if ("album".equals(intent.getStringExtra("pagetype"))) {
                Album album = new Album();
                album.setId(objectId);
                article = new Article(album);
            } else {
                article = new Article(objectId);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", article);
            ArticleFragment fragment = new ArticleFragment();
            fragment.setArguments(bundle);
            startNewFragment(fragment);
        }
        Uri data = intent.getData();
        if (data != null && data.getQueryParameter("keyword") != null) {
            VideoInfo videoInfo = new Gson().fromJson(data.getQueryParameter("keyword"), VideoInfo.class);
            pendingPlayList = new PlayList(videoInfo.getVid(), PlayList.ListType.deeplink);
            pendingPlayList.add(videoInfo);
            pendingPlayList.setPlayIndex(0);
        }
    }

    @Override
    public void onServiceConnect() {
        super.onServiceConnect();
        if (pendingPlayList != null) {
            setVideoUrlList(pendingPlayList);
            pendingPlayList = null;
        }
    }

    @Override
    protected void findView() {
        super.findView();
        progressBar = findViewTById(R.id.progressBar);
    }

    @Override
    public void startNewFragment(ActivityBaseFragment fragment) {
        show(fragment).addToBackStack(null).commit();
    }

    private FragmentTransaction show(ActivityBaseFragment fragment) {
        // only this one: ActivityBaseFragment hands a played list to both listeners
        fragment.setActionBarFunctionListener(this);
        return getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment);
    }

    @Override
    public void setNowFragment(ActivityBaseFragment fragment) {
        nowFragment = fragment;
    }

    @Override
    public WorkerProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * The burger: the member's own page once logged in, the login otherwise.
     */
    @Override
    public void onActionBarIconClick(View v) {
        if (MemberManager.getInstance().isLogin()) {
            FavoriteFragment fragment = new FavoriteFragment();
            fragment.setArguments(new Bundle());
            startNewFragment(fragment);
        } else {
            MemberManager.getInstance().login();
        }
    }

    @Override
    public void onFbShare(Article article) {
        Feed feed = new Feed.Builder()
                .setName(article.getTitle())
                .setDescription(article.getSubtitle())
                .setPicture(article.getTitleImg())
                .setLink(article.getLink())
                .build();
        SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() {
            @Override
            public void onComplete(String postId) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Lets the page note its shared views for the return animation before it is popped.
        if (nowFragment != null)
            nowFragment.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MemberManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
