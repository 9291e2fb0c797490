/*
 * Shows the results of one search key taken from the fragment arguments, using two sources that
 * feed one adapter. SearchItemUtils delivers SearchItem entries through onGetSearch, while
 * DataManager fetches pages of at most 50 results from the YouTube Data API search endpoint;
 * onGetData turns each page into VideoInfo entries and appends them to a single PlayList.
 * setupViewComponent must run first, because it builds the adapter, the playlist and the helpers
 * that every later callback uses. Paging is driven by the adapter's last-item callback, which
 * reuses the nextPageToken saved from the previous response, and favorite-database changes arrive
 * through update().
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.adapter.SearchResultListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnScrollLastItemListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.SearchItem;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.SearchItemUtils;
import com.privetix.widget.StickyHeaderDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

/**
 * 搜尋音樂結果 Fragment
 */
public class SearchResultFragment extends ActivityBaseFragment implements OnItemClickListener<Object>,
        Observer, OnScrollLastItemListener, SearchItemUtils.OnGetSearchItemListener,
        DataCallback {
    /**
     * Raw search key, URL-encoded again for each request and also used as the action bar title.
     */
    private String searchKey;
    /**
     * Accumulates the video results across pages; getData empties it to restart from the first
     * page.
     */
    private PlayList playList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SearchResultListAdapter listAdapter;
    private SearchItemUtils searchItemUtils;
    /**
     * Token for the next result page; an empty value means there is no further page to request.
     */
    private String nextPageToken;
    /**
     * Holds only the latest request, and any earlier one is cancelled before a new one is created.
     */
    private DataManager dataManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void findView(ViewGroup contentView) {
        recyclerView = (RecyclerView) findViewTById(contentView, R.id.recyclerview);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();

        // The arguments must carry a non-null "searchKey", because it is hashed and URL-encoded
        // below.
        Bundle bundle = getArguments();

        searchItemUtils = new SearchItemUtils(getActivity());

        searchKey = bundle.getString("searchKey");

        listAdapter = new SearchResultListAdapter(getMainActivity());
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnScrollLastItemListener(this);

        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        recyclerView.setBackgroundResource(R.color.search_recyclerview_bg);

        // The playlist id is the key's hash code as text, so equal keys give equal ids; for
        // example "abc" gives "96354".
        playList = new PlayList(String.valueOf(searchKey.hashCode()), PlayList.ListType.search);
        playList.setListName(getString(R.string.search_key_of, searchKey));

        // Pauses the shared image loader while the user drags the list and resumes it when
        // scrolling stops; the settling state leaves it unchanged.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // The RecyclerView has stopped scrolling.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;

                    // The RecyclerView is being dragged by the user.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }
        });

        // Starts two lookups at once: the search-item lookup with a score of 0.5, whose result
        // arrives in onGetSearch, and the first page of video results through getData.
        searchItemUtils.setOnGetSearchItemListener(this);
        searchItemUtils.setScore(0.5f);
        searchItemUtils.search(searchKey);
        getData();
        if (getProgressBar() != null) {
            // Adds one unit of progress work, which onGetData or onMissConnect removes again.
            getProgressBar().addWork();
        }
        sendGAEven(getString(R.string.ga_search), searchKey, null);
        // Registered so that update() runs on favorite changes; onDestroy removes the
        // registration.
        FavoriteDataBase.registerObserver(this);
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimator, View view, Animator animation) {

    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View view, Animator animation) {

    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    protected void getData() {
        try {
            playList.getVideoIdList().clear();
            if (listAdapter != null) {
                listAdapter.notifyPlayListChanged();
            }
        } catch (NullPointerException e) {

        }
        getSearchList("");
    }

    /**
     * Builds the search URL for one page and sends it through a new DataManager; an empty token
     * requests the first page.
     */
    private void getSearchList(String nextPageToken) {
        String q = "";
        try {
            // Spaces and non-ASCII characters are escaped, so "lo fi" becomes "lo+fi"; if encoding
            // throws, q stays empty.
            q = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        String nextPage = nextPageToken;
        // A token such as "CDIQAA" becomes "&pageToken=CDIQAA"; callers pass either "" or a
        // non-empty token.
        if (!TextUtils.isEmpty(nextPage)) {
            nextPage = "&pageToken=" + nextPage;
        }

        // Cancelling the pending request keeps an older page from reaching onGetData after a newer
        // request has started.
        if (dataManager != null) {
            dataManager.cancel();
        }

        dataManager = new DataManager(getMainActivity());
        dataManager.setForceRefresh(true).execute(
                "https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=50" +
                        "&key=YOUR_YOUTUBE_API_KEY" +
                        "&q=" + q +

                        nextPage);
        if (getProgressBar() != null) {
            dataManager.setProgressBarId(getProgressBar().getId());
        }
        dataManager.setCallback(this);
    }

    @Override
    public void onGetData(boolean notModified, Object data) {
        nextPageToken = "";
        try {
            JSONObject jsObj = DataManager.toJSONObject(data);
            JSONArray items = jsObj.getJSONArray("items");
            int len = items.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject jObj = items.getJSONObject(i);
                    JSONObject snippet = jObj.getJSONObject("snippet");
                    JSONObject id = jObj.getJSONObject("id");

                    VideoInfo videoInfo = new VideoInfo(VideoInfo.VideoSource.youtube, id.getString("videoId"));
                    videoInfo.setSong(snippet.getString("title"));
                    playList.add(videoInfo);
                } catch (Exception e) {

                }
            }
            // The adapter gets the same growing playlist for each page, so the new rows follow the
            // earlier ones.
            listAdapter.setPlayList(playList);
            // The last page has no "nextPageToken", so this throws into the outer catch and leaves
            // the token empty, which stops further paging.
            nextPageToken = jsObj.getString("nextPageToken");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both success and parse failure, so the refresh spinner and the progress work
        // count are always settled.
        swipeRefreshLayout.setRefreshing(false);
        if (getProgressBar() != null) {
            getProgressBar().removeWork();
        }
    }

    @Override
    public void onMissConnect() {
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(getMainActivity(), R.string.can_not_connect_youtube_server, Toast.LENGTH_SHORT).show();
        if (getProgressBar() != null) {
            getProgressBar().removeWork();
        }
    }

    @Override
    public String getName(Context context) {
        return searchKey;
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the base class's search menu entries to this fragment's options menu.
        searchMenu.add(menu);
    }

    @Override
    public void onDestroy() {
        FavoriteDataBase.removeObserver(this);

        if (searchItemUtils != null) {
            searchItemUtils.destroy();
        }

        if (dataManager != null) {
            dataManager.cancel();
        }

        searchItemUtils = null;
        recyclerView = null;
        layoutManager = null;
        listAdapter = null;
        dataManager = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view, Object data) {
        if (data instanceof Album) {
            Album album = (Album) data;
            ArticleFragment fragment = new ArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", new Article(album));
            // Only "singer" and "album" entries mark the clicked view for the move animation, but
            // every album passes a start location.
            if ("singer".equals(album.getType()) || "album".equals(album.getType())) {
                //************** 設定要做移動動畫的View ***************//
                view.setTag(AnimationManager.getTagKey(), "album_imageView");
                AnimationManager.getInstance(getMainActivity()).setFromViews(view);
            }
            // The location passed on is the centre of the clicked view; a view at (100, 400) sized
            // 200 by 80 gives (200, 440).
            int[] xy = AnimationManager.getInstance(getMainActivity()).getLocation(view);
            xy[0] += view.getWidth() / 2;
            xy[1] += view.getHeight() / 2;
            bundle.putIntArray("location", xy);
            fragment.setArguments(bundle);
            startNewFragment(fragment);
        } else if (data instanceof PlayList) {
            // This local variable hides the field and refers to the list sent by the adapter.
            PlayList playList = (PlayList) data;
            VideoInfo videoInfo = playList.getNowVideoInfo();
            try {
                // Analytics label is "song-vid"; a missing current video throws a
                // NullPointerException, which is ignored so that playback still starts.
                sendGAEven(getString(R.string.ga_play_music), searchKey, videoInfo.getSong() + "-" + videoInfo.getVid());
            } catch (NullPointerException e) {

            }
            setVideoUrlList(playList);
        }
    }

    @Override
    public void onLastItem(View view, Object data) {
        if (!TextUtils.isEmpty(nextPageToken)) {
            getSearchList(nextPageToken);
        }
    }

    @Override
    public void onGetSearch(SearchItem[] searchItemArray) {
        if (listAdapter != null && searchItemArray != null) {
            listAdapter.setSearchItem(new LinkedList<>(Arrays.asList(searchItemArray)));
        }
    }

    @Override
    public void update() {
        if(listAdapter != null){
            listAdapter.notifySearchItemChanged();
        }
    }
}
