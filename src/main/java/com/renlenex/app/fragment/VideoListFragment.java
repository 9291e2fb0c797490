/*
 * Hosts a ViewPager of video-list pages with a tab strip and a favorite button for the current
 * playlist. onPlayListChange stores the playlist, tags the button with a Favorite, sets its
 * visibility from the list type, then calls update, which asks FavoriteDataBase whether that
 * favorite exists and marks the button selected accordingly. Registered as a FavoriteDataBase
 * observer, it reruns update on database changes, and while the first page scrolls away it slides
 * the button toward the bottom of the screen.
 */
package com.renlenex.app.fragment;

import android.animation.FloatEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.astuetz.PagerSlidingTabStrip;
import com.renlenex.app.R;
import com.renlenex.app.adapter.VideoListFragmentAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;

public class VideoListFragment extends BaseFragment implements Observer,
        OnMediaStateChangeListener {
    private ViewPager fragmentViewPager;
    private PagerSlidingTabStrip fragmentIndicator;
    private VideoListFragmentAdapter fragmentAdapter;
    private PlayList playList;
    FloatEvaluator mEvaluator;
    /**
     * Resting Y of the favorite button, read on the first scroll of page 0; 0 means it has not
     * been read yet.
     */
    float addButtonY;
    DisplayMetrics displayMetrics;
    ImageButton addPlayListButton;

    @Override
    protected void getData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_list;
    }

    @Override
    protected void findView(ViewGroup rootView) {
        fragmentViewPager = findViewTById(rootView,
                R.id.fragment_video_view_pager);
        fragmentIndicator = findViewTById(rootView,
                R.id.fragment_video_indicator);
        addPlayListButton = findViewTById(rootView,
                R.id.fragment_video_favorite_button);

    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // Registered here and removed in onDestroy, so update can run on database changes for as
        // long as the fragment lives.
        FavoriteDataBase.registerObserver(this);
        fragmentAdapter = new VideoListFragmentAdapter(getMainActivity(), this);
        mEvaluator = new FloatEvaluator();
        fragmentViewPager.setAdapter(fragmentAdapter);
        fragmentIndicator.setShouldExpand(true);
        fragmentIndicator.setViewPager(fragmentViewPager);
        displayMetrics = getMainActivity().getResources().getDisplayMetrics();
        // The tab strip forwards the pager's page events to this listener.
        fragmentIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slide the favorite button down off screen while leaving the first page
                if (position == 0) {
                    if (0 == addButtonY) {
                        addButtonY = addPlayListButton.getY();
                    }
                    // Interpolates from the resting Y to the screen height. Example: resting Y
                    // 1500, height 1920 and offset 0.5 give 1710; at offset 1 the button reaches
                    // the bottom edge.
                    addPlayListButton.setY(mEvaluator.evaluate(positionOffset,
                            addButtonY, displayMetrics.heightPixels));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        addPlayListButton.setOnClickListener(new OnFavoriteClickListener());
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.home_listing);
    }

    @Override
    public void onServiceConnect() {
    }

    @Override
    public void onStartVideoInfo() {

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

    /**
     * A null playlist is ignored, so the previous playlist and button state stay in place.
     */
    @Override
    public void onPlayListChange(PlayList playList) {
        if (null != playList) {
            this.playList = playList;
            addPlayListButton.setTag(new Favorite(playList));
            // Only album lists whose album type is not "my" show the button; other list types hide
            // it. INVISIBLE keeps the button's layout space.
            switch (playList.getListType()) {
                case album:
                    if ("my".equals(playList.getAlbumType())) {
                        addPlayListButton.setVisibility(View.INVISIBLE);
                    } else {
                        addPlayListButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    addPlayListButton.setVisibility(View.INVISIBLE);
                    break;
            }
            // Refreshes the selected state for the newly set playlist.
            update();
        }
    }

    @Override
    public void update() {
        if (null != playList) {
            // The existence check replies through a callback, which can arrive after onDestroy has
            // nulled the button, hence the null check.
            FavoriteDataBase dataBase = new FavoriteDataBase(getMainActivity());
            dataBase.isDataExist(new Favorite(playList),
                    new OnGetItemListener<Boolean>() {
                        @Override
                        public void onGetItem(Boolean result) {
                            if (null != addPlayListButton) {
                                addPlayListButton.setSelected(result);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops database notifications before the fields below are cleared.
        FavoriteDataBase.removeObserver(this);
        if (null != fragmentAdapter) {
            fragmentAdapter.destroy();
        }
        fragmentViewPager = null;
        fragmentIndicator = null;
        fragmentAdapter = null;
        addPlayListButton = null;
        playList = null;
        displayMetrics = null;
        mEvaluator = null;
        super.onDestroy();
    }

}
