/*
 * Shows one category's album lists under a 16:9 header image that shrinks toward the action bar as
 * the list scrolls. setupViewComponent reads the "categoryItem" argument, sizes and hides the
 * image, and starts the title transition. It also builds the adapter and the scroll listener that
 * drives onHeaderScrolled. Album data is requested only from onAnimationEnd, so the list fills
 * after the title animation finishes. The fragment registers as a FavoriteDataBase observer during
 * setup and unregisters in onDestroy; in between, update re-checks the favorite buttons of visible
 * rows.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.RenlenexApplication;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.ThemeListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.view.ViewWrapper;
import com.privetix.widget.StickyHeaderDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;

/**
 * Serves as the album click target for the adapter and as a favorites observer; the remaining
 * callbacks come from the title transition animation.
 */
public class ThemeFragment extends ActivityBaseFragment implements ItemClickBaseAdapter.OnItemClickListener<Album>,
        Observer {

    private RecyclerView recyclerView;
    private ViewWrapper<ImageView> imageView;
    private TextView title;
    private TextView subTitle;

    private CategoryItem categoryItem;

    private LinearLayoutManager layoutManager;
    private IntEvaluator mIntEvaluator;
    private DisplayMetrics displayMetrics;
    private int actionBarHeight;
    ThemeListAdapter listAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.empty_fragment;
    }

    @Override
    protected void findView(ViewGroup rootView) {
        recyclerView = (RecyclerView) findViewTById(rootView, R.id.recycler_view);
        imageView = new ViewWrapper<>((ImageView) findViewTById(rootView, R.id.image_view));
        title = (TextView) findViewTById(rootView, R.id.title);
        subTitle = (TextView) findViewTById(rootView, R.id.sub_title);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        FavoriteDataBase.registerObserver(this);
        categoryItem = (CategoryItem) getArguments().getSerializable("categoryItem");
        mIntEvaluator = new IntEvaluator();
        displayMetrics = getResources().getDisplayMetrics();

        title.setText(categoryItem.getTitle());
        subTitle.setText(categoryItem.getSubtitle());
        // The subtitle stays invisible until onAnimationEnd fades it in.
        subTitle.setAlpha(0);

        ViewGroup.LayoutParams imageParams = imageView.getmTarget().getLayoutParams();
        imageParams.width = displayMetrics.widthPixels;
        // Keeps a 16:9 ratio at full screen width with integer division, e.g. 1080 px wide gives
        // 1080*9/16 = 607 px high.
        imageParams.height = (imageParams.width * 9) / 16;
        imageView.getmTarget().setLayoutParams(imageParams);

        title.setTag(AnimationManager.getTagKey(), "title");

        imageView.getmTarget().setTag(AnimationManager.getTagKey(), "imageView");
        // The image starts transparent and is faded in by onViewAnimationStart once the title view
        // begins animating.
        imageView.getmTarget().setAlpha(0);
        ImageLoader.getInstance().displayImage(categoryItem.getSubImage(), imageView.getmTarget(), RenlenexApplication.noAnimationOptions);

        //*********set title start*******
        AnimationManager.getInstance(getMainActivity()).animateToViews(new View[]{title});

        //**************set title end***********************
        actionBarHeight = getMainActivity().getSupportActionBar().getHeight();

        // The adapter receives the part of the image that lies below the action bar, e.g. 607 -
        // 168 = 439 px.
        listAdapter = new ThemeListAdapter(imageParams.height - actionBarHeight);
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(listAdapter));
        // Every scroll step recomputes the header state. Image loading pauses while the user drags
        // and resumes only at idle, so it also stays paused during a fling.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onHeaderScrolled();
                super.onScrolled(recyclerView, dx, dy);
            }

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
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The catch covers a subtitle that was nulled by onDestroy before the animation ended;
        // getData still runs afterwards.
        try {
            subTitle.animate().alpha(1).start();
        } catch (NullPointerException e) {

        }
        getData();

    }

    @Override
    public void onViewAnimationStart(tw.evderen.animator.ViewAnimator animator, View v, Animator animation) {
        try {
            if (title.equals(v)) {
                // Only the title's animation triggers this, and it animates the wrapper's "alpha"
                // property from 0 to 1 rather than the ImageView directly.
                ObjectAnimator.ofFloat(imageView, "alpha", 0, 1).start();
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onViewAnimationEnd(tw.evderen.animator.ViewAnimator animator, View v, Animator animation) {

    }

    @Override
    public void onViewAnimationCancel(tw.evderen.animator.ViewAnimator animator, Animator animation) {

    }

    @Override
    public void onViewAnimationRepeat(tw.evderen.animator.ViewAnimator animator, Animator animation) {

    }

    /**
     * Converts the header's scrolled-off fraction into the header's visual state: 0 means fully
     * shown and 1 means scrolled away. When no view tagged "header" is attached, for instance
     * after it has been recycled off screen, the ratio stays 1.0 and the header is treated as
     * fully collapsed. Example: header height 439 and top -220 give 220/439 ≈ 0.50.
     */
    final void onHeaderScrolled() {

        float scrollRatio = 1.0f;
        View header = recyclerView.findViewWithTag("header");
        if (header != null) {
            int invisibleHeight = -header.getTop();
            scrollRatio = (float) invisibleHeight / (float) header.getHeight();
        }


        // Pull-to-refresh is allowed only when the list sits exactly at the top, so a refresh
        // gesture cannot fire mid-scroll.
        if (0.0f == scrollRatio) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }


        if (1.0f == scrollRatio) {
            // The image is hidden only when the header is entirely gone; any partial ratio keeps
            // it visible.
            imageView.setAlpha(0);
        } else {
            imageView.setAlpha(1);
        }

        setActionBarAlpha(scrollRatio);


        // IntEvaluator interpolates linearly from the full image height down to the action bar
        // height, e.g. ratio 0.5 with 607 and 168 gives (int)(607 + 0.5*(168-607)) = 387 px.
        int height = mIntEvaluator.evaluate(scrollRatio, displayMetrics.widthPixels * 9 / 16, actionBarHeight);
        imageView.setHeight(height);

        // The action bar title stays transparent up to ratio 0.65, then rises linearly to 1 at
        // ratio 1.0, e.g. 0.825 gives (0.175*10)/3.5 = 0.5.
        float actionBarTitleRatio = scrollRatio > 0.65 ? (float) ((scrollRatio - 0.65) * 10 / 3.5) : 0;
        setActionBarTitleAlpha(actionBarTitleRatio);
        //handle title alpha when scrolling
        float titleAlpha = scrollRatio > 0.5 ? (scrollRatio <= 0.7 ? 1 - (scrollRatio - 0.5f) * 10 / 2 : 0) : 1;
        // The alpha computed above stays 1 up to ratio 0.5 and falls linearly to 0 at 0.7, e.g.
        // 0.6 gives 1 - 0.1*5 = 0.5. Beyond 0.7 it stays 0, so the in-page title and subtitle are
        // gone before the action bar title appears.
        title.setAlpha(titleAlpha);
        subTitle.setAlpha(titleAlpha);

    }

    @Override
    protected void getData() {

        // Nothing is fetched before the category argument is read in setupViewComponent.
        if (categoryItem == null) return;
        if (dataManager != null) {
            // Cancels any request still in flight so that only the latest one can fill the
            // adapter.
            dataManager.cancel();
        }
        dataManager = new tw.evderen.tools.datamanager.DataManager(getActivity());
        try {
            dataManager.setProgressBarId(getProgressBar().getId());
        } catch (NullPointerException e) {

        }
        try {
            // A request started by pull-to-refresh forces a fresh download instead of accepting
            // cached data.
            dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
        } catch (NullPointerException e) {

        }
        dataManager.setCallback(new tw.evderen.tools.datamanager.DataCallback() {
            @Override
            public void onGetData(boolean notModified, Object data) {

                try {
                    JSONObject jsonObject = tw.evderen.tools.datamanager.DataManager.toJSONObject(data);
                    // Only the top-level "data" array is used; Gson maps each of its elements to
                    // an AlbumList, which the adapter receives as a whole array.
                    String jsonString = jsonObject.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    AlbumList[] albumLists = gson.fromJson(jsonString, AlbumList[].class);
                    listAdapter.setAlbumList(albumLists);

                } catch (JSONException e) {

                }
                // Runs even when JSON parsing failed, so the refresh spinner always stops and the
                // next getData creates a new manager.
                swipeRefreshLayout.setRefreshing(false);
                dataManager = null;
            }

            @Override
            public void onMissConnect() {
                Toast.makeText(getMainActivity(), R.string.miss_connection, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                dataManager = null;
            }
        });
        // The request path is built from the category id and asks for time-sorted results.
        dataManager.execute(new String[]{"http://api.example/api/v2/category/new/" + categoryItem.getId() + "?sort=time"});


    }

    @Override
    public String getName(Context context) {

        // Depends on categoryItem, which exists only between setupViewComponent and onDestroy.
        return categoryItem.getTitle();
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        setActionBarMenuState(IconState.ARROW);
        // With more than one adapter item the scroll-driven state is recomputed from the current
        // position; otherwise the action bar and its title are made fully transparent.
        if (listAdapter.getItemCount() > 1) {
            onHeaderScrolled();
        } else {
            setActionBarTitleAlpha(0);
            setActionBarAlpha(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        searchMenu.add(menu);
    }

    @Override
    public void update() {
        // The favorite state of each visible row is re-read from the database.
        FavoriteDataBase favoriteDataBase = new FavoriteDataBase(getMainActivity());
        View itemView;
        int itemCount = recyclerView.getChildCount();

        // Only attached child views are checked; rows scrolled off screen pick up their state when
        // they are bound again.
        for (int i = 0; i < itemCount; i++) {
            try {
                itemView = recyclerView.getChildAt(i);
                final View addBtn1 = itemView.findViewById(R.id.album_add_favorite_btn);
                // Each button's tag holds its Favorite, and the lookup result arrives through a
                // callback that sets the button's selected state.
                favoriteDataBase.isDataExist((Favorite) addBtn1.getTag(), new OnGetItemListener<Boolean>() {
                    @Override
                    public void onGetItem(Boolean data) {
                        addBtn1.setSelected(data);
                    }
                });

                final View addBtn2 = itemView.findViewById(R.id.album_add_favorite_btn2);
                favoriteDataBase.isDataExist((Favorite) addBtn2.getTag(), new OnGetItemListener<Boolean>() {
                    @Override
                    public void onGetItem(Boolean data) {
                        addBtn2.setSelected(data);
                    }
                });

                final View addBtn3 = itemView.findViewById(R.id.album_add_favorite_btn3);
                favoriteDataBase.isDataExist((Favorite) addBtn3.getTag(), new OnGetItemListener<Boolean>() {
                    @Override
                    public void onGetItem(Boolean data) {
                        addBtn3.setSelected(data);
                    }
                });
            } catch (NullPointerException e) {

            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the views are nulled, so a later favorites change cannot reach
        // update.
        FavoriteDataBase.removeObserver(this);
        categoryItem = null;
        recyclerView = null;
        imageView = null;
        title = null;
        subTitle = null;
        layoutManager = null;
        listAdapter = null;
        mIntEvaluator = null;
        displayMetrics = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view, Album album) {

        // Sends an analytics event with the screen name, the album's list name and the album name.
        sendGAEven(getString(R.string.discover_fragment_name), listAdapter.getAlbumListName(album), album.getName());
        ArticleFragment articleFragment = new ArticleFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("article", new Article(album));
        int[] viewOnScreen = AnimationManager.getInstance(getMainActivity()).getLocation(view);
        // Moves the on-screen location to the view's center, e.g. a 300x200 view at (100, 400)
        // gives (250, 500), which ArticleFragment receives as "location".
        viewOnScreen[0] += view.getWidth() / 2;
        viewOnScreen[1] += view.getHeight() / 2;
        bundle.putIntArray("location", viewOnScreen);
        articleFragment.setArguments(bundle);
        startNewFragment(articleFragment);
    }
}
