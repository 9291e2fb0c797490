/*
 * Shows recommended articles in a vertical list and loads them page by page through DataManager,
 * with this fragment as the callback. setupViewComponent builds the adapter and starts the first
 * load. When the adapter reports its last item, that article goes back to getData to fetch the
 * next page. The fields dataManager and downloadArticle are shared by getData and the callbacks:
 * they block overlapping requests and decide whether a response replaces the list or extends it. A
 * click opens ArticleFragment, except for a live article with a room id, which only reads member
 * data.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ArticleListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.interfaces.OnScrollLastItemListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.view.recommend.RecommendAlbumArticleView;
import com.renlenex.app.view.recommend.RecommendSingerArticleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privetix.widget.StickyHeaderDecoration;
import tw.evderen.animation.AnimationManager;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推薦頁面
 */
public class RecommendFragment extends BaseFragment
        implements ItemClickBaseAdapter.OnItemClickListener<Article>, OnScrollLastItemListener<Article>, DataCallback {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    private Article downloadArticle;
    private LinearLayoutManager linearLayoutManager;
    private ArticleListAdapter listAdapter;
    //第一次獲取推薦文章數量，用來判斷結束
    private int articleOnceCount;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void findView(ViewGroup viewGroup) {
        recyclerView = (RecyclerView) findViewTById(viewGroup, R.id.recyclerView);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        listAdapter = new ArticleListAdapter();
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnScrollLastItemListener(this);
        linearLayoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        // The sticky header decoration takes the same adapter the list uses, so headers follow the
        // adapter's data.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Image loading pauses while the user drags and resumes only when the list is idle; the
        // settling state changes nothing, so loading stays paused until scrolling fully stops.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }
        });
        // The first load passes no article, so it requests the first page and replaces whatever
        // the adapter holds.
        getData();
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.recommend);
    }

    @Override
    protected void getData() {
        // A null article means the first page; swipe refresh reaches this method too, so a refresh
        // reloads from the start.
        this.getData(null);
    }

    private void getData(Article downloadArticle) {
        // Only one request runs at a time: a pending request keeps dataManager set. Repeated
        // last-item callbacks for the same article are also dropped, so each page is requested
        // once unless its request fails. A refresh passes null, which differs from any stored
        // article, so it goes through.
        if (this.dataManager != null || (this.downloadArticle != null && this.downloadArticle.equals(downloadArticle))) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Stored before the request starts, because onGetData reads it to choose between appending
        // and replacing.
        this.downloadArticle = downloadArticle;
        dataManager = new DataManager(getActivity());
        // Each source is optional: a missing progress bar or swipe layout only skips its call.
        try {
            dataManager.setProgressBarId(getProgressBar().getId());
        } catch (NullPointerException e) {
        }
        try {
            dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
        } catch (NullPointerException e) {
        }
        dataManager.setCallback(this);
        String url;
        // A paged request adds the last shown article's id as a parameter; the first page sends no
        // article parameter.
        if (this.downloadArticle != null) {
            url = "http://api.example/api/v2/article?area=tw&article=" + this.downloadArticle.getId()
                    + "&os=1&version=4.4.4";
        } else {
            url = "http://api.example/api/v2/article?area=tw&os=1&version=4.4.4";
        }
        dataManager.execute(new String[]{url});
    }

    @Override
    public void onGetData(boolean isCache, Object response) {
        // Once the list holds more than the first page, a cached response is dropped so it cannot
        // overwrite pages already appended; network responses always pass.
        if (listAdapter.getItemCount() > articleOnceCount && isCache) {
            return;
        }
        try {
            JSONObject object = DataManager.toJSONObject(response);
            String dataString = object.getJSONArray("data").toString();
            Article[] articles = new Gson().fromJson(dataString, Article[].class);
            LinkedList<Article> articleList = new LinkedList<>(Arrays.asList(articles));
            // A paged response is appended to the list, while a first-page response replaces it
            // and resets articleOnceCount.
            if (downloadArticle != null) {
                listAdapter.addArticles(articleList);
            } else {
                articleOnceCount = articleList.size() + 1;
                listAdapter.setArticles(articleList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a JSON error too, so the spinner stops and dataManager is cleared; the list
        // then stays as it was, and the next request can start.
        swipeRefreshLayout.setRefreshing(false);
        dataManager = null;
    }

    @Override
    public void onMissConnect() {
        Toast.makeText(getMainActivity(), R.string.not_connect_server, Toast.LENGTH_LONG).show();
        swipeRefreshLayout.setRefreshing(false);
        // Also clears dataManager and downloadArticle, so a later refresh or scroll can retry.
        dataManager = null;
        downloadArticle = null;
    }

    @Override
    public void onClick(View view, Article article) {
        // Singer and album views tag their cover image and register it with AnimationManager as
        // the animation's start view before the page opens.
        if (view instanceof RecommendSingerArticleView || view instanceof RecommendAlbumArticleView) {
            View imageView = view.findViewById(R.id.album_imageView);
            imageView.setTag(AnimationManager.getTagKey(), "album_imageView");
            AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{imageView});
        }
        //判斷是否為直播中的文章
        boolean isLive = false;
        if (article.getStartTime() != null && article.getServerTime() != null) {
            if (!article.getStartTime().isEmpty() && !article.getServerTime().isEmpty()) {
                long startTime = Long.parseLong(article.getStartTime());
                long serverTime = Long.parseLong(article.getServerTime());
                // Live means the start time is earlier than the server time and the end flag
                // equals the "no" string resource. Example: start 100, server 150, flag equal to
                // that string gives true; start 200 gives false.
                isLive = startTime < serverTime && getString(R.string.no).equals(article.getLiveisEnd());
            }
        }
        if ((article.getRoomId() != null && !article.getRoomId().isEmpty()) && isLive) {
            //直播文章只讀取會員資料
            MemberData memberData = MemberManager.getInstance().getMemberData();
            if (memberData != null) {
                memberData.getId();
                memberData.getName();
                memberData.getPicture();
            }
        } else {
            //進ArticleFragment
            sendGAEven(getString(R.string.ga_category_recommend), article.getTitle(), article.getId());
            ArticleFragment fragment = new ArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", article);
            // The view's location is moved to its centre: a location of (40, 300) on a 200 by 100
            // view becomes (140, 350), which ArticleFragment receives as "location".
            int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(view);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
            bundle.putIntArray("location", location);
            fragment.setArguments(bundle);
            startNewFragment(fragment);
        }
    }

    @Override
    public void onLastItem(View view, Article article) {
        // A null article is ignored; for any other, getData drops repeats of the same article and
        // requests made while one is pending.
        if (article != null)
            this.getData(article);
    }

    @Override
    public void onDestroy() {
        recyclerView = null;
        linearLayoutManager = null;
        listAdapter = null;
        // Clearing downloadArticle along with the views means no article from this instance is
        // kept for later dedupe checks.
        downloadArticle = null;
        super.onDestroy();
    }
}
