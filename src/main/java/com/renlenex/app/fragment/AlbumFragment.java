/*
 * Shows one category's albums in a list and opens an article screen when an album is tapped. The
 * category comes from the "categoryItem" argument. Loading starts in onAnimationEnd, after the
 * enter animation, and again on swipe-to-refresh, both through getData. getData sends a request
 * through DataManager with AlbumListCallback, which parses the response, reorders and renames the
 * groups with albumSort and fills the adapter. The fragment also observes FavoriteDataBase, and on
 * each change it re-reads the favourite state of the add buttons in the visible rows.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.AlbumListAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.Favorite;
import com.privetix.widget.StickyHeaderDecoration;

import org.json.JSONException;

import tw.evderen.animation.AnimationManager;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class AlbumFragment extends ActivityBaseFragment implements ItemClickBaseAdapter.OnItemClickListener<Album>,
        Observer {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Package-private so AlbumListCallback can fill it; it is null after onDestroy.
     */
    AlbumListAdapter listAdapter;
    /**
     * Read from the arguments in setupViewComponent, which runs from onCreateView, so it is set
     * before onActivityCreated calls initActionBar and getName.
     */
    private CategoryItem categoryItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.album_fragment_layout;
    }

    @Override
    protected void findView(ViewGroup v) {
        recyclerView = findViewTById(v, R.id.album_main_listView);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // Registered here and removed in onDestroy; between the two, update() runs on each change
        // to the favourites.
        FavoriteDataBase.registerObserver(this);
        // getName reads this without a null check, while getData skips loading when it is null.
        categoryItem = (CategoryItem) getArguments().getSerializable("categoryItem");
        listAdapter = new AlbumListAdapter();
        listAdapter.setOnItemClickListener(this);
        linearLayoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        recyclerView.setOnScrollListener(new ImageLoaderScrollListener(this));

    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Loading waits for the enter animation to end, so the list is filled after the transition
        // rather than during it.
        getData();
    }

    @Override
    public void onViewAnimationStart(tw.evderen.animator.ViewAnimator canvasView, View view, Animator animator) {
    }

    @Override
    public void onViewAnimationEnd(tw.evderen.animator.ViewAnimator canvasView, View view, Animator animator) {

    }

    @Override
    public void onViewAnimationCancel(tw.evderen.animator.ViewAnimator canvasView, Animator animator) {

    }

    @Override
    public void onViewAnimationRepeat(tw.evderen.animator.ViewAnimator canvasView, Animator animator) {

    }

    @Override
    protected void getData() {
        if (categoryItem != null) {
            // Any request still held is cancelled and replaced, so after two quick refreshes only
            // the newest callback stays in use.
            if (dataManager != null)
                dataManager.cancel();
            dataManager = new tw.evderen.tools.datamanager.DataManager(getActivity());
            try {
                // A missing progress bar or swipe layout throws NullPointerException, which is
                // ignored, so the request still runs without it.
                dataManager.setProgressBarId(getProgressBar().getId());
            } catch (NullPointerException e) {
            }
            try {
                // A pull-to-refresh forces a fresh fetch, while the first load after the animation
                // runs with the spinner off.
                dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
            } catch (NullPointerException e) {
            }
            dataManager.setCallback(new AlbumListCallback(this));
            // The category id goes into the request path, and the results are sorted by time.
            dataManager
                    .execute(new String[]{"http://api.example/api/v2/category/new/" + categoryItem.getId()
                            + "?sort=time"});
        }
    }

    /**
     * Copies the array, then moves each group whose name matches a known code to a fixed slot,
     * renaming it in place with a string resource. A moved group overwrites whatever was copied
     * into that slot, and unmatched groups keep their position. "M" goes to slot 0, or to slot 1
     * when exactly two groups arrive. Example: [F, G, M, S] becomes F in 1, G in 2, M in 0, S in
     * 3, giving [M, F, G, S]. A slot past the array's end, or a null name, throws an exception
     * that is caught, and the array is returned as filled so far.
     */
    final AlbumList[] albumSort(AlbumList[] albums) {
        AlbumList[] sortedAlbums = new AlbumList[albums.length];
        try {
            for (int i = 0; i < albums.length; i++)
                sortedAlbums[i] = albums[i];
            for (AlbumList albumList : albums) {
                if (albumList.getName().equals("M")) {
                    if (sortedAlbums.length != 2) {
                        albumList.setName(getString(R.string.category_m));
                        sortedAlbums[0] = albumList;
                    } else {
                        albumList.setName(getString(R.string.category_m_girl));
                        sortedAlbums[1] = albumList;
                    }
                } else if (albumList.getName().equals("F")) {
                    albumList.setName(getString(R.string.category_f));
                    sortedAlbums[1] = albumList;
                } else if (albumList.getName().equals("G")) {
                    albumList.setName(getString(R.string.category_g));
                    sortedAlbums[2] = albumList;
                } else if (albumList.getName().equals("S")) {
                    albumList.setName(getString(R.string.category_s));
                    sortedAlbums[3] = albumList;
                } else if (albumList.getName().equals("W")) {
                    albumList.setName(getString(R.string.category_w));
                    sortedAlbums[0] = albumList;
                } else if (albumList.getName().equals("K")) {
                    albumList.setName(getString(R.string.category_k));
                    sortedAlbums[1] = albumList;
                } else if (albumList.getName().equals("J")) {
                    albumList.setName(getString(R.string.category_j));
                    sortedAlbums[2] = albumList;
                } else if (albumList.getName().equals("T")) {
                    albumList.setName(getString(R.string.category_t));
                    sortedAlbums[0] = albumList;
                }
            }
        } catch (Exception e) {

        }
        return sortedAlbums;
    }

    @Override
    public String getName(Context context) {
        return categoryItem.getTitle();
    }

    @Override
    protected void initActionBar() {
        // getName reads categoryItem, which setupViewComponent has already set from the arguments.
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(IconState.ARROW);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base class has cleared the menu, so the search item is added to an empty menu.
        searchMenu.add(menu);
    }

    @Override
    public void update() {
        // Each row holds up to three albums. Their Favorite objects sit in the add buttons' tags,
        // and each lookup reports back through a listener that sets the button's selected state.
        FavoriteDataBase favoriteDataBase = new FavoriteDataBase(getMainActivity());
        // Only rows now attached to the RecyclerView are checked.
        int childCount = recyclerView.getChildCount();
        for (int j = 0; j < childCount; j++) {
            try {
                View view = recyclerView.getChildAt(j);
                // A missing button is null, and the NullPointerException that follows skips the
                // rest of that row.
                View addBtn1 = view.findViewById(R.id.album_btnAdd1),
                        addBtn2 = view.findViewById(R.id.album_btnAdd2),
                        addBtn3 = view.findViewById(R.id.album_btnAdd3);
                favoriteDataBase.isDataExist((Favorite) addBtn1.getTag(),
                        new AddButton1StateListener(this, addBtn1));
                favoriteDataBase.isDataExist((Favorite) addBtn2.getTag(),
                        new AddButton2StateListener(this, addBtn2));
                favoriteDataBase.isDataExist((Favorite) addBtn3.getTag(),
                        new AddButton3StateListener(this, addBtn3));
            } catch (NullPointerException e) {

            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops favourite changes from calling update() on a view that is
        // being torn down.
        FavoriteDataBase.removeObserver(this);
        categoryItem = null;
        recyclerView = null;
        linearLayoutManager = null;
        listAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v, Album album) {
        // The event carries the group name looked up through the adapter and the album's name.
        sendGAEven(getString(R.string.event_open_album), listAdapter.getAlbumListName(album),
                album.getName());
        // The tapped row may show its image under any of three ids; the first one found becomes
        // the start view of the transition.
        View view = v.findViewById(R.id.itemMainViewImg1);
        if (view == null) {
            view = v.findViewById(R.id.itemMainViewImg2);
            if (view == null) {
                view = v.findViewById(R.id.itemMainViewImg3);
            }
        }
        view.setTag(AnimationManager.getTagKey(),
                "album_imageView");
        AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{view});
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", new Article(album));
        int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(v);
        // Adding half the width and height gives the row's centre; for example, a row at (100,
        // 300) sized 200×80 gives (200, 340). The opened screen's onDestroy reads this "location"
        // to aim its exit animation.
        location[0] += v.getWidth() / 2;
        location[1] += v.getHeight() / 2;
        bundle.putIntArray("location", location);
        fragment.setArguments(bundle);
        startNewFragment(fragment);
    }

    /**
     * Static with an explicit fragment field, like the other nested classes, so none of them holds
     * a hidden reference to the outer instance.
     */
    static class ImageLoaderScrollListener extends RecyclerView.OnScrollListener {
        final AlbumFragment albumFragment;

        ImageLoaderScrollListener(AlbumFragment albumFragment) {
            super();
            this.albumFragment = albumFragment;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Dragging calls pause() on the shared ImageLoader and going idle calls resume(). Settling changes
            // nothing.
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


    }

    /**
     * Passes the DataManager result back to the fragment. Both callbacks stop the refresh spinner
     * and clear dataManager, so the next getData has nothing left to cancel.
     */
    static class AlbumListCallback implements DataCallback {

        final AlbumFragment albumFragment;

        AlbumListCallback(AlbumFragment albumFragment) {
            this.albumFragment = albumFragment;
        }

        @Override
        public void onMissConnect() {
            Toast.makeText(albumFragment.getMainActivity(), R.string.miss_connect, Toast.LENGTH_LONG)
                    .show();
            albumFragment.swipeRefreshLayout.setRefreshing(false);
            albumFragment.dataManager = null;
        }

        @Override
        public void onGetData(boolean notModified, Object data) {
            try {
                String jsonBody;
                // Only the "data" array of the JSON body is parsed into AlbumList objects with
                // Gson.
                jsonBody = DataManager
                        .toJSONObject(data)
                        .getJSONArray("data")
                        .toString();
                Gson gs = new Gson();
                AlbumList[] albums = gs.fromJson(jsonBody, AlbumList[].class);
                albums = albumFragment.albumSort(albums);
                albumFragment.listAdapter.setAlbumList(albums);
            } catch (JSONException e) {
            }
            // This also runs after a JSONException, so a parse error still stops the spinner.
            albumFragment.dataManager = null;
            albumFragment.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets the first add button to selected when its favourite exists; the next two classes do the
     * same for the second and third buttons.
     */
    static class AddButton1StateListener implements OnGetItemListener<Boolean>{

        final AlbumFragment albumFragment;
        final View addBtn1;

        AddButton1StateListener(AlbumFragment albumFragment,
                View addBtn1) {
            this.albumFragment = albumFragment;
            this.addBtn1 = addBtn1;
        }

        @Override
        public void onGetItem(Boolean isExist) {
            addBtn1.setSelected(isExist);
        }
    }

    static class AddButton2StateListener implements OnGetItemListener<Boolean>{

        final AlbumFragment albumFragment;
        final View addBtn2;

        AddButton2StateListener(AlbumFragment albumFragment,
                View addBtn2) {
            this.albumFragment = albumFragment;
            this.addBtn2 = addBtn2;
        }

        @Override
        public void onGetItem(Boolean isExist) {
            addBtn2.setSelected(isExist);
        }


    }

    static class AddButton3StateListener implements OnGetItemListener<Boolean>{

        final AlbumFragment albumFragment;
        final View addBtn3;

        AddButton3StateListener(AlbumFragment albumFragment,
                View addBtn3) {
            this.albumFragment = albumFragment;
            this.addBtn3 = addBtn3;
        }

        @Override
        public void onGetItem(Boolean isExist) {
            addBtn3.setSelected(isExist);
        }


    }
}
