/*
 * Supplies the pages of a favorites pager hosted in a fragment's child fragment manager. getItem
 * creates a fresh fragment for each position, passing the member id to the two album pages and,
 * when one is set, the scroll listener to any page. instantiateItem then attaches the main
 * activity as the fragment's function listener. The page count comes from the constructor, and
 * destroy drops the activity reference.
 */
package com.renlenex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.BaseFragment;
import com.renlenex.app.fragment.MyAlbumFragment;
import com.renlenex.app.fragment.MyYoutubeFragment;
import com.renlenex.app.fragment.RedeemFragment;
import com.renlenex.app.fragment.TrackAlbumFragment;
import com.renlenex.app.interfaces.OnSetFavoriteRecyclerViewScrollListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;

public class FavoriteFragmentAdapter extends FragmentPagerAdapter {

    private MainActivity mainActivity;
    /**
     * Number of pages shown. The constructor's value replaces the default of 4, and positions from
     * 4 up fall to the default case.
     */
    private int favoriteCount = 4;
    private String memberId;
    private OnFavoriteRecyclerViewScrollListener onFavoriteRecyclerViewScrollListener;

    public FavoriteFragmentAdapter(MainActivity mainActivity, Fragment fragment, int favoriteCount, String memberId) {
        super(fragment.getChildFragmentManager());
        this.mainActivity = mainActivity;
        this.favoriteCount = favoriteCount;
        this.memberId = memberId;
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyAlbumFragment();
                ((MyAlbumFragment) fragment).setMemberId(memberId);
                break;

            case 1:
                fragment = new TrackAlbumFragment();
                ((TrackAlbumFragment) fragment).setMemberId(memberId);
                break;
            case 2:
                fragment = new MyYoutubeFragment();
                break;
            case 3:
                fragment = new RedeemFragment();
                break;

            default:
                fragment = new MyAlbumFragment();
                ((MyAlbumFragment) fragment).setMemberId(memberId);
                break;
        }
        // Every page type must implement OnSetFavoriteRecyclerViewScrollListener for this cast to
        // succeed. The listener must be set before a page is created to reach that page.
        if (onFavoriteRecyclerViewScrollListener != null) {
            ((OnSetFavoriteRecyclerViewScrollListener) fragment).setFavoriteRecyclerViewScrollListener(onFavoriteRecyclerViewScrollListener);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the fragment manager already holds instead of calling
        // getItem, so the activity is attached here to cover restored pages too.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        fragment.setOnFragmentFunctionListner(mainActivity);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Builds a new fragment through getItem just to read its name; after destroy the name
        // lookup receives null.
        return getItem(position).getName(mainActivity);
    }

    @Override
    public int getCount() {
        return favoriteCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are always recreated
        return POSITION_NONE;
    }

    public void destroy() {
        // After this, instantiateItem hands null to each fragment as its function listener.
        mainActivity = null;
    }

    public void setOnFavoriteRecyclerViewScrollListener(OnFavoriteRecyclerViewScrollListener favoriteRecyclerViewScrollListener) {
        this.onFavoriteRecyclerViewScrollListener = favoriteRecyclerViewScrollListener;
    }
}
