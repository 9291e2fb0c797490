/*
 * Shows a member's favorite albums in a three-column grid and opens an album's article page when
 * one is tapped. When memberId is null or empty, the fragment runs in "my" mode: it registers as
 * an observer of both favorite databases, asks FavoriteOnlineManager for the list, and refreshes
 * the adapter in update(). Otherwise it runs in "user" mode: getData fetches that member's albums
 * over the network, and onGetData parses them and passes them to the adapter. setMemberId and
 * setFavoriteRecyclerViewScrollListener must be called before setupViewComponent, because both
 * values are read only there.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnSetFavoriteRecyclerViewScrollListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;

import java.util.Arrays;
import java.util.LinkedList;

import tw.evderen.animation.AnimationManager;
import tw.evderen.tools.datamanager.DataManager;
import tw.evderen.tools.datamanager.DataCallback;

/** 我的頁面-收藏專輯 */
public class MyAlbumFragment extends BaseFragment implements
        FavoriteListAdapter.OnRemoveFavoriteListItem, ItemClickBaseAdapter.OnItemClickListener<Favorite>, Observer,
        OnGetItemListener<Object>, OnSetFavoriteRecyclerViewScrollListener, DataCallback {

    // view 本身
    /** 收藏清單 recyclerView */
    private RecyclerView recyclerView;

    /** 收藏recyclerView 的scroll listener */
    private OnFavoriteRecyclerViewScrollListener mOnFavoriteRecyclerViewScrollListener;
    /** 收藏專輯文字 */
    private TextView favoriteAlbumTitle;
    /** 收藏專輯指引按鈕 */
    private Button favoriteAlbumButton;

    // 設定
    /** gridLayoutManager <p> 於設定時指定為{@code 3 columes} */
    private GridLayoutManager layoutManager;
    /** 收藏清單Adapter */
    private FavoriteListAdapter listAdapter;
    /** 會員id */
    private String memberId;
    /**
     * Created in setupViewComponent. Used only in "my" mode, where onClick looks up the stored
     * record of a tapped favorite.
     */
    private FavoriteDataBase favoriteDataBase;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_album;
    }

    @Override
    protected void findView(ViewGroup viewGroup) {
        recyclerView = (RecyclerView) findViewTById(viewGroup, R.id.my_album_list);
        favoriteAlbumTitle = (TextView) findViewTById(viewGroup, R.id.textview_favorite_album_title);
        favoriteAlbumButton = (Button) findViewTById(viewGroup, R.id.button_favorite_album);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // Pull-to-refresh is turned off, so the list changes only through observer updates or
        // getData.
        swipeRefreshLayout.setEnabled(false);
        favoriteDataBase = new FavoriteDataBase(getMainActivity());
        this.listAdapter = new FavoriteListAdapter(getMainActivity(), R.layout.recyclerview_favorite_list_item);
        this.listAdapter.setOnItemClickListener(this);
        this.listAdapter.setOnGetItemListener(this);
        // Three columns, vertical scrolling, not reversed.
        this.layoutManager = new GridLayoutManager(getMainActivity(), 3, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setAdapter(listAdapter);
        this.recyclerView.setLayoutManager(layoutManager);
        favoriteAlbumTitle.setText(R.string.favorite_album_title);
        // Image loading pauses while the user drags and resumes at idle. SETTLING changes nothing,
        // so loading stays paused during a fling until scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
        // This adds whatever listener was stored before setup. A listener set after this line
        // never reaches the RecyclerView.
        recyclerView.addOnScrollListener(mOnFavoriteRecyclerViewScrollListener);
        // A null or empty memberId selects "my" mode; any other value shows that member's public
        // albums.
        if (TextUtils.isEmpty(memberId)) {
            this.listAdapter.setFavoriteType("my");
            // Observers are registered only in "my" mode, but onDestroy removes them in both
            // modes.
            FavoriteDataBase.registerObserver(this);
            FavoriteVideoListDataBase.registerObserver(this);
            FavoriteOnlineManager.getInstance().getFavoriteList();
        } else {
            this.listAdapter.setFavoriteType("user");
            getData();
        }
    }

    @Override
    protected void getData() {
        DataManager dataManager = new DataManager(getMainActivity());
        dataManager.setProgressBarId(getProgressBar().getId()).setCallback(this);
        // The member id is appended to the path, so "42" requests ".../userProfile/42/album".
        // Progress is shown on this fragment's progress bar, and results arrive in onGetData or
        // onMissConnect.
        dataManager.execute(new String[]{"http://music.example/api/v2/userProfile/" + memberId + "/album"});
    }

    @Override
    public void onGetData(boolean notModified, Object object) {
        // If the response has no "data" array or fails to parse, favoriteList stays null and that
        // null is still passed to the adapter.
        LinkedList<Favorite> favoriteList = null;
        try {
            String jsonElement = DataManager.toJSONObject(object).getString("data");
            Gson gson = new Gson();
            Favorite[] favorite = gson.fromJson(jsonElement, Favorite[].class);
            favoriteList = new LinkedList<>(Arrays.asList(favorite));
            // Each parsed item is marked "user" to match the adapter type chosen in
            // setupViewComponent.
            for (Favorite item : favoriteList) {
                item.setFavoriteType("user");
            }
        } catch (Exception e) {

        }
        // listAdapter is null after onDestroy, so a response that arrives late is dropped.
        if (listAdapter != null) {
            listAdapter.onGetItem(favoriteList);
        }
    }

    @Override
    public void onMissConnect() {
        Toast.makeText(getMainActivity(), R.string.message_no_web_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Call this before the view is set up. The value decides the mode and is also read on every
     * click.
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.my_album);
    }

    @Override
    public void onDestroy() {
        // After this method runs, update, onGetData and onRemoveFacoeiteItem do nothing, because
        // listAdapter has been cleared.
        FavoriteDataBase.removeObserver(this);
        FavoriteVideoListDataBase.removeObserver(this);
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(mOnFavoriteRecyclerViewScrollListener);

        }
        recyclerView = null;
        favoriteAlbumTitle = null;
        favoriteAlbumButton = null;
        layoutManager = null;
        listAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onGetItem(Object item) {
        // Only a LinkedList payload is handled; anything else is ignored. The cast to
        // LinkedList<Favorite> is unchecked.
        if (item instanceof LinkedList) {
            LinkedList<Favorite> favoriteList = (LinkedList<Favorite>) item;
            if (favoriteAlbumTitle != null && favoriteAlbumButton != null) {
                // A non-empty list hides both the title and the guide button. An empty list shows
                // the title again but leaves the button's visibility as it was.
                if (favoriteList.size() > 0) {
                    // 隱藏標頭布局
                    favoriteAlbumTitle.setVisibility(View.GONE);
                    favoriteAlbumButton.setVisibility(View.GONE);
                } else {
                    favoriteAlbumTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRemoveFacoeiteItem(Favorite favorite) {
        // The adapter is told which item was removed before the toast names it.
        if (listAdapter != null) {
            listAdapter.notifyFavoriteItemRemoved(favorite);
            Toast.makeText(getMainActivity(),
                    getMainActivity().getString(R.string.message_item_remove_from_favorite, favorite.getName()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void update() {
        if (listAdapter != null) {
            listAdapter.notifyFavoriteDataSetChanged();
        }
    }

    @Override
    public void onClick(final View view, final Favorite favorite) {
        // In "my" mode, the stored record is looked up first, and the article opens from that
        // lookup's callback. In "user" mode, the clicked item is used directly.
        if (TextUtils.isEmpty(memberId)) {
            favoriteDataBase.findData(favorite, new OnGetItemListener<Favorite>() {
                @Override
                public void onGetItem(Favorite item) {
                    startNewFragment(view, item);
                }
            });
        } else {
            startNewFragment(view, favorite);
        }
    }

    /**
     * Packs the favorite as an Article plus the on-screen centre of the tapped view, which the
     * opening animation uses.
     */
    final void startNewFragment(View view, Favorite item) {
        ArticleFragment articleFragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        Article article = new Article(item);
        // The album's singer is filled in from the favorite's owner.
        article.getAlbum().setSinger(item.getOwner());
        bundle.putSerializable("article", article);
        // 動畫綁定
        View incView = view.findViewById(R.id.my_album_list_item);
        if (incView != null) {
            incView.setTag(AnimationManager.getTagKey(), "album_imageView");
        }
        AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{incView});
        int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(view);
        // Moves the top-left corner to the centre. A view at (100, 400) sized 300×300 gives (250,
        // 550).
        location[0] += view.getWidth() / 2;
        location[1] += view.getHeight() / 2;
        bundle.putIntArray("location", location);
        articleFragment.setArguments(bundle);
        startNewFragment(articleFragment);
    }

    @Override
    public void setFavoriteRecyclerViewScrollListener(OnFavoriteRecyclerViewScrollListener listener) {
        // The listener is added to the RecyclerView in setupViewComponent and removed in onDestroy.
        mOnFavoriteRecyclerViewScrollListener = listener;
    }

}
