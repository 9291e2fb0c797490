/*
 * Shows one chart for the category passed in the fragment arguments as a sticky-headed vertical
 * list. setupViewComponent reads the category, sends an event through sendGAEven and wires the
 * adapter, while the request starts only when the enter animation ends. getData fetches the chart
 * through DataManager, parses it with Gson into a PlayList, stamps it with the category's id, rank
 * type and title and gives it to the adapter. Tapping the playlist passes it to setVideoUrlList.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.RankListAdapter;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.PlayList;
import com.privetix.widget.StickyHeaderDecoration;
import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class RankFragment extends ActivityBaseFragment implements ItemClickBaseAdapter.OnItemClickListener<PlayList> {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    RankListAdapter listAdapter;
    /**
     * Read by getData, getName and the event in setupViewComponent; cleared in onDestroy.
     */
    CategoryItem categoryItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_list_layout;
    }

    @Override
    protected void findView(ViewGroup viewGroup) {
        recyclerView = findViewTById(viewGroup, R.id.recyclerview);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // The arguments must hold a serializable CategoryItem under the key categoryItem; missing
        // arguments or key end in a NullPointerException here or on the next line.
        categoryItem = (CategoryItem) getArguments().getSerializable("categoryItem");
        sendGAEven(getString(R.string.ga_fragment), categoryItem.getTitle(), categoryItem.getId());
        listAdapter = new RankListAdapter();
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        // Pauses image loading while dragging and resumes it when idle; after a fling loading
        // stays paused until scrolling stops.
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
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Loading waits for the end of the enter animation instead of starting in
        // setupViewComponent.
        getData();
    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimator, View animatedView, Animator animation) {

    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View animatedView, Animator animation) {

    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {

    }

    @Override
    protected void getData() {
        // Without a category there is no id to request, so nothing is fetched.
        if (categoryItem == null) return;
        // An earlier request still running is cancelled so only the latest response reaches the
        // adapter.
        if (dataManager != null)
            dataManager.cancel();
        dataManager = new DataManager(getActivity());
        try {
            // A missing progress bar or refresh layout throws NullPointerException, which is
            // caught so the request still runs.
            dataManager.setProgressBarId(getProgressBar().getId());
        } catch (NullPointerException e) {
        }
        try {
            // The force-refresh flag follows whether a swipe refresh is in progress.
            dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
        } catch (NullPointerException e) {
        }
        dataManager.setCallback(new DataCallback() {
            @Override
            public void onGetData(boolean notModified, Object data) {
                String content = DataManager.getContent(data);//取得內容
                PlayList playList = new Gson().fromJson(content, PlayList.class);
                // Id, type and name are overwritten with the category's values, so the header
                // shows the chosen category whatever the response holds.
                playList.setId(categoryItem.getId());
                playList.setListType(PlayList.ListType.rank);
                playList.setListName(categoryItem.getTitle());
                listAdapter.setPlayList(playList);
                swipeRefreshLayout.setRefreshing(false);
                // Clearing the manager marks the request finished, so the next getData has nothing
                // to cancel.
                dataManager = null;
            }

            @Override
            public void onMissConnect() {
                // On connection failure a long toast is shown and the spinner stopped; the list
                // keeps its previous contents.
                Toast.makeText(getMainActivity(), R.string.noInternetMessage, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                dataManager = null;
            }
        });
        // The category id is appended as the id query parameter.
        dataManager.execute(new String[]{"http://music.example/app/rest/api.php?action=chart&id="
                + categoryItem.getId()});
    }

    @Override
    public String getName(Context context) {
        // Depends on categoryItem, so it works only between setupViewComponent and onDestroy.
        return categoryItem.getTitle();
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(MaterialMenuDrawable.IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the search entry only when the base class provides searchMenu.
        if (searchMenu != null)
            searchMenu.add(menu);
    }

    @Override
    public void onDestroy() {
        categoryItem = null;
        recyclerView = null;
        layoutManager = null;
        listAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view, PlayList playlist) {
        setVideoUrlList(playlist);
    }
}
