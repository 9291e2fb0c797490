/*
 * Builds the home screen: a tab strip bound to a ViewPager whose pages come from
 * HomeFragmentAdapter. The action bar shows the home title with the burger icon, and the search
 * menu is added when the base class supplies one. getData is empty because the pages do their own
 * loading, and onDestroy releases the adapter before dropping view references.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.renlenex.app.R;
import com.renlenex.app.adapter.HomeFragmentAdapter;

import tw.evderen.animator.ViewAnimator;

public class HomeFragment extends ActivityBaseFragment {
    private PagerSlidingTabStrip fragmentIndicator;
    private ViewPager fragmentViewPager;
    private HomeFragmentAdapter fragmentAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void findView(ViewGroup appContainer) {
        fragmentViewPager = (ViewPager) findViewTById(appContainer, R.id.fragmentViewPager);
        fragmentIndicator = (PagerSlidingTabStrip) findViewTById(appContainer, R.id.fragmentIndicator);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // The adapter receives this fragment along with the activity.
        fragmentAdapter = new HomeFragmentAdapter(getMainActivity(), this);
        fragmentViewPager.setAdapter(fragmentAdapter);
        fragmentIndicator.setShouldExpand(true);
        fragmentIndicator.setViewPager(fragmentViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void getData() {

    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.action_home);
    }

    @Override
    protected void initActionBar() {
        setActionBarTitle(getName(getMainActivity()));
        // The burger icon marks this as a top-level screen, unlike the arrow that FavoriteFragment
        // sets.
        setActionBarMenuState(MaterialMenuDrawable.IconState.BURGER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // searchMenu comes from the base class and is added only when it is present.
        if (searchMenu != null)
            searchMenu.add(menu);
    }

    @Override
    public void onDestroy() {
        // destroy is called on the adapter before its reference is cleared.
        if (fragmentAdapter != null)
            fragmentAdapter.destroy();
        fragmentViewPager = null;
        fragmentIndicator = null;
        fragmentAdapter = null;
        super.onDestroy();
    }

    /**
     * The animation callbacks are left empty in this fragment.
     */
    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimator, View targetView, Animator animation) {
    }

    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimator, View targetView, Animator animation) {
    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimator, Animator animation) {
    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimator, Animator animation) {
    }
}
