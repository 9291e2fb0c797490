/*
 * Shows the user's saved favorites in a vertical RecyclerView, or instead a login prompt or an
 * empty-list message, depending on login state and list size. setupViewComponent wires the
 * adapter, two scroll listeners and the observers on both favorite databases, and getData starts a
 * login through the YouyubeDownloader from getInstance. The adapter reports back through
 * onGetItem, either with a LinkedList, which decides the visible views, or with a PlayList, which
 * starts playback. update refreshes the adapter when a database signals a change, and onDestroy
 * undoes the registrations before dropping its references.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.FavoriteListAdapter;
import com.renlenex.app.adapter.FavoriteListAdapter.OnRemoveFavoriteListItem;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnSetFavoriteRecyclerViewScrollListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.utils.YouyubeDownloader;

import java.util.LinkedList;

public class MyYoutubeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnRemoveFavoriteListItem, OnItemClickListener<Favorite>, Observer, OnGetItemListener, OnSetFavoriteRecyclerViewScrollListener {
    private final String TAG = getClass().getSimpleName();

    private TextView favoriteAlbumTitle;
    private Button favoriteAlbumButton;

    /**
     * Comes from YouyubeDownloader.getInstance in setupViewComponent; its isLogin() result picks
     * the views that onGetItem shows.
     */
    private YouyubeDownloader youtubeDownloader;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Set to null in onDestroy, so the callbacks check it before use.
     */
    private FavoriteListAdapter listAdapter;

    /**
     * Set from outside through setFavoriteRecyclerViewScrollListener. Only the value held when
     * setupViewComponent runs is attached to the list, and onDestroy removes that same reference.
     */
    private OnFavoriteRecyclerViewScrollListener mOnFavoriteRecyclerViewScrollListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_album;
    }

    @Override
    protected void findView(final ViewGroup container) {
        recyclerView = (RecyclerView) findViewTById(container, R.id.recyclerView);
        favoriteAlbumTitle = (TextView) findViewTById(container, R.id.favoriteAlbum_title);
        favoriteAlbumButton = (Button) findViewTById(container, R.id.favoriteAlbum_Button);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();

        youtubeDownloader = YouyubeDownloader.getInstance(getMainActivity());

        listAdapter = new FavoriteListAdapter(getMainActivity(), R.layout.listitem_favorite);

        listAdapter.setFavoriteType("youtube");

        listAdapter.setOnItemClickListener(this);

        // Results that the adapter produces come back to onGetItem through this listener.
        listAdapter.setOnGetItemListener(this);

        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(listAdapter);

        recyclerView.setLayoutManager(layoutManager);

        // The login prompt is the starting text; onGetItem replaces it once the adapter reports a
        // list.
        favoriteAlbumTitle.setText(R.string.favorite_album_need_login);

        favoriteAlbumButton.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Image loading pauses while the user drags the list and resumes once it is idle. The
        // settling state falls through to default and leaves the loader as it was.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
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

                    default:
                        break;

                }
            }
        });

        recyclerView.addOnScrollListener(mOnFavoriteRecyclerViewScrollListener);

        // Both databases are told about this fragment through static calls, and either of them can
        // then call update(); onDestroy removes both entries.
        FavoriteDataBase.registerObserver(this);

        FavoriteVideoListDataBase.registerObserver(this);

    }

    /**
     * Used for the first load and for the login button. The swipe spinner is stopped at once
     * rather than when login completes; progress during login shows on the progress bar that is
     * handed to the downloader.
     */
    @Override
    protected void getData() {
        // With no activity attached, no login is attempted, but the spinner is still stopped
        // below.
        if (getMainActivity() != null) {
            youtubeDownloader.setProgressBar(getProgressBar());
            youtubeDownloader.login();
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.my_selection);
    }

    /**
     * Unregisters from both static observer lists first, so they keep no reference to this
     * fragment once its fields are cleared.
     */
    @Override
    public void onDestroy() {
        FavoriteDataBase.removeObserver(this);

        FavoriteVideoListDataBase.removeObserver(this);

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(mOnFavoriteRecyclerViewScrollListener);
        }

        youtubeDownloader = null;

        recyclerView = null;

        favoriteAlbumTitle = null;

        favoriteAlbumButton = null;

        layoutManager = null;

        listAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onRemoveFacoeiteItem(Favorite item) {
        if (listAdapter != null) {
            listAdapter.notifyFavoriteItemRemoved(item);
            Toast.makeText(getMainActivity(), getMainActivity().getString(R.string.remove_favorite_title, item.getName()), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void update() {
        if (listAdapter != null) {
            listAdapter.notifyFavoriteDataSetChanged();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.favoriteAlbum_Button: {
                // A login starts only when getWorks() on the progress bar is zero or below, so a
                // click is ignored while that counter is positive.
                if (getProgressBar().getWorks() <= 0) {
                    // block repeated clicks for a second while logging in
                    v.setClickable(false);
                    getData();
                    // v is final so that the delayed Runnable can make the same button clickable
                    // again after 1000 ms.
                    ThreadManager.getInstance().postToUIThread(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    }, 1000);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(final View v, final Favorite favorite) {
        FavoriteVideoListDataBase dataBase = new FavoriteVideoListDataBase(getMainActivity());
        dataBase.findData(favorite, this);
    }

    @Override
    public void onGetItem(Object object) {

        if (object instanceof LinkedList) {

            LinkedList list = (LinkedList) object;

            // These views are null after onDestroy, and then nothing changes.
            if (favoriteAlbumTitle != null && favoriteAlbumButton != null) {
                if (youtubeDownloader.isLogin()) {

                    if (list.size() > 0) {
                        favoriteAlbumTitle.setVisibility(View.GONE);
                        favoriteAlbumButton.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        favoriteAlbumTitle.setVisibility(View.VISIBLE);
                        favoriteAlbumTitle.setText(R.string.favorite_album_not_have_favorite);
                        favoriteAlbumButton.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }

                } else {
                    favoriteAlbumTitle.setVisibility(View.VISIBLE);
                    favoriteAlbumTitle.setText(R.string.favorite_album_need_login);
                    favoriteAlbumButton.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

            }
        } else if (object instanceof PlayList) {
            PlayList playList = (PlayList) object;

            // Playback starts from the first video of the list.
            playList.setPlayIndex(0);

            // If getNowVideoInfo() or what it returns is null, the analytics event is skipped, but
            // setVideoUrlList still runs.
            try {
                sendGAEven(getString(R.string.favorite_event_category), getString(R.string.action_video_favorite_page), playList.getNowVideoInfo().getSong());

            } catch (NullPointerException ex) {
            }

            setVideoUrlList(playList);

        }
    }

    @Override
    public void setFavoriteRecyclerViewScrollListener(OnFavoriteRecyclerViewScrollListener onFavoriteRecyclerViewScrollListener) {
        mOnFavoriteRecyclerViewScrollListener = onFavoriteRecyclerViewScrollListener;
    }
}
