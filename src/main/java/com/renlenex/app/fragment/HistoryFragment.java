/*
 * Lists the user's playback history in a vertical RecyclerView with sticky headers, filled from
 * HistoryListDataBase. getData queries the database, and its callback hands the resulting ordered
 * map of playlists to the adapter. Changes in the history or video databases call update(), which
 * reloads the list. Tapping an entry marks that playlist as history and passes it to
 * setVideoUrlList.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.adapter.VideoListAdapter;
import com.renlenex.app.database.HistoryListDataBase;
import com.renlenex.app.database.VideoDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.PlayList;
import com.privetix.widget.StickyHeaderDecoration;

import java.util.LinkedHashMap;

public class HistoryFragment extends BaseFragment implements OnItemClickListener<PlayList>, Observer {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    VideoListAdapter listAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void findView(ViewGroup appContainer) {
        recyclerView = (RecyclerView) findViewTById(appContainer, R.id.recyclerView);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.text_playlist);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // These are the parent's own layout params, so setting topMargin to 0 changes the parent.
        // The same instance is then also given to recyclerView, and the cast requires it to be
        // RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) recyclerView.getParent()).getLayoutParams();
        layoutParams.topMargin = 0;
        listAdapter = new VideoListAdapter(0);
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        recyclerView.setBackgroundResource(R.color.recyclerVIewBackground);
        // Pull-to-refresh is off; reloads come only from the database observers and the initial
        // getData.
        swipeRefreshLayout.setEnabled(false);
        // Both registrations are removed in onDestroy; any change in either database calls
        // update().
        HistoryListDataBase.registerObserver(this);
        VideoDataBase.registerObserver(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the user drags and resumes when scrolling stops; the
                // settling state leaves it unchanged.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:// 闲置
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:// 拖動
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }
        });
        getData();
    }

    @Override
    protected void getData() {
        // Loading is skipped when there is no activity or function listener, because the database
        // needs the listener's progress bar id.
        if (getMainActivity() != null && mOnFragmentFunctionListner != null) {
            final HistoryListDataBase dataBase = new HistoryListDataBase(getMainActivity(), mOnFragmentFunctionListner.getProgressBar().getId());
            dataBase.findData(new OnGetItemListener<LinkedHashMap<String, PlayList>>() {
                @Override
                public void onGetItem(LinkedHashMap<String, PlayList> item) {
                    // The adapter is null after onDestroy, so a result that arrives late is
                    // dropped.
                    if (listAdapter != null) {
                        listAdapter.setPlayList(item);
                    }
                }
            });
        }
    }

    @Override
    public void update() {
        getData();
    }

    @Override
    public void onDestroy() {
        HistoryListDataBase.removeObserver(this);
        VideoDataBase.removeObserver(this);
        recyclerView = null;
        layoutManager = null;
        listAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v, PlayList data) {
        // The playlist is tagged as history before playback so the receiver knows where it came
        // from.
        data.setListType(PlayList.ListType.history);
        setVideoUrlList(data);
    }
}
