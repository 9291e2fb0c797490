/*
 * Shows the playing playlist as one sticky-headed section in a vertical list and passes playlist
 * changes on. The fragment registers itself as the base class's media-state listener. Each
 * onPlayListChange rebuilds or refreshes the adapter's one-entry map, scrolls to the playing index
 * and forwards the playlist to the listener stored through the overridden
 * setOnMediaStateChangeListener. Tapping a playlist hands it to setVideoUrlList; getData loads
 * nothing and pull-to-refresh is off.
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
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.VideoListAdapter;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;
import com.privetix.widget.StickyHeaderDecoration;

import java.util.LinkedHashMap;

public class PlayListFragment extends BaseFragment implements ItemClickBaseAdapter.OnItemClickListener<PlayList>, OnMediaStateChangeListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VideoListAdapter listAdapter;
    /**
     * Section title and key of the adapter's map, built as list name plus size in parentheses; a
     * list named Mix with 12 items gives "Mix(12)".
     */
    private String headerName;
    /**
     * Downstream listener that receives each playlist change after this fragment has shown it;
     * separate from the listener registered with the base class.
     */
    private OnMediaStateChangeListener mOnMediaStateChangeListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_list_layout;
    }

    @Override
    protected void findView(ViewGroup viewGroup) {
        recyclerView = findViewTById(viewGroup, R.id.recyclerview);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_fragment_playlist);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // Takes the parent's layout params, zeroes the top margin and later assigns that same
        // object to the recycler view; the cast throws ClassCastException unless those params are
        // RelativeLayout params.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) ((ViewGroup)recyclerView.getParent()).getLayoutParams());
        params.topMargin = 0;
        listAdapter = new VideoListAdapter(1);
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutParams(params);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        recyclerView.setBackgroundResource(R.drawable.background);
        // Refresh gesture is off because getData fetches nothing; the list changes only through
        // onPlayListChange.
        swipeRefreshLayout.setEnabled(false);
        // Image loading pauses while the user drags and resumes when scrolling stops; the settling
        // state matches neither case, so after a fling loading stays paused until the list is
        // idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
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
                }
            }
        });
        // Calls the base version directly: the override below stores a downstream listener, so
        // passing this there would make setPlayListToAdapter call onPlayListChange on itself
        // without end.
        super.setOnMediaStateChangeListener(this);
    }

    @Override
    protected void getData() {

    }

    @Override
    public void onServiceConnect() {

    }

    @Override
    public void onStartVideoInfo() {
        // Rebinds every row without changing the adapter's data.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaStart() {

    }

    @Override
    public void onMediaPause() {

    }

    @Override
    public void onMediaStop() {

    }

    @Override
    public void onPlayListChange(PlayList playList) {
        setPlayListToAdapter(playList);
        // Any exception from the scroll, such as from a null playlist, is swallowed after the
        // adapter has been updated.
        try {
            recyclerView.smoothScrollToPosition(playList.getPlayIndex());
        } catch (Exception e) {
        }
    }

    private void setPlayListToAdapter(PlayList playList) {
        if (playList != null) {
            headerName = playList.getListName() + "(" + playList.size() + ")";
            try {
                // An equal playlist already stored under the same header is replaced in place and
                // redrawn; a new name or size changes the key, the lookup misses and a fresh
                // single-entry map replaces the adapter's contents.
                if (listAdapter.getPlayLists() != null && playList.equals(listAdapter.getPlayLists().get(headerName))) {
                    listAdapter.getPlayLists().put(headerName, playList);
                    listAdapter.notifyDataSetChanged();
                } else {
                    LinkedHashMap<String, PlayList> map = new LinkedHashMap<String, PlayList>();
                    map.put(headerName, playList);
                    listAdapter.setPlayList(map);
                }
            } catch (NullPointerException e) {
            }
            if (mOnMediaStateChangeListener != null) {
                mOnMediaStateChangeListener.onPlayListChange(playList);
            }
        }
    }

    @Override
    public void setOnMediaStateChangeListener(OnMediaStateChangeListener onMediaStateChangeListener) {
        mOnMediaStateChangeListener = onMediaStateChangeListener;
    }

    @Override
    public void onDestroy() {
        recyclerView = null;
        layoutManager = null;
        listAdapter = null;
        mOnMediaStateChangeListener = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view, PlayList playlist) {
        // Passes the tapped playlist to the base class's setVideoUrlList.
        setVideoUrlList(playlist);
    }
}
