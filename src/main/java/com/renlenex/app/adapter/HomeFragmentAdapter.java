/*
 * Serves three fixed home pages from one array created in the constructor, so getItem returns the
 * same fragment instance each time for a given position. instantiateItem attaches the main
 * activity as each fragment's function listener, and titles come from the fragments' own names.
 * destroy clears both the activity and the array, so getItem and getCount must not be called after
 * it.
 */
package com.renlenex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.BaseFragment;
import com.renlenex.app.fragment.CategoryFragment;
import com.renlenex.app.fragment.NewsFeedFragment;
import com.renlenex.app.fragment.RecommendFragment;

public class HomeFragmentAdapter extends FragmentPagerAdapter {

    private MainActivity mainActivity;
    private BaseFragment[] baseFragments;


    public HomeFragmentAdapter(MainActivity mainActivity, Fragment fragment) {
        super(fragment.getChildFragmentManager());
        this.mainActivity = mainActivity;
        baseFragments = new BaseFragment[]{new RecommendFragment(), new CategoryFragment(), new NewsFeedFragment()};
    }

    @Override
    public BaseFragment getItem(int position) {
        // Position must be 0 to 2, matching the array built in the constructor.
        return baseFragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        fragment.setOnFragmentFunctionListner(mainActivity);
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return getItem(position).getName(mainActivity);
    }

    @Override
    public int getCount() {
        return baseFragments.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are always recreated
        return POSITION_NONE;
    }

    public void destroy() {
        mainActivity = null;
        baseFragments = null;
    }
}
