/*
 * Base for screens in the main activity that have an action bar, a search menu and an exit
 * animation. Action bar, media and navigation calls go to an ActionBarFunctionListener given
 * through setActionBarFunctionListener. While none is set, each call does nothing or returns false
 * or null. onActivityCreated turns on the options menu, lets the subclass set up its action bar
 * and reports this fragment as current. onBackPressed captures the view, and onDestroy plays the
 * exit animation toward the "location" argument.
 */
package com.renlenex.app.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.renlenex.app.menu.SearchMenu;
import com.renlenex.app.pojo.PlayList;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animation.ViewAnimatorListener;
import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.WorkerProgressBar;

public abstract class ActivityBaseFragment extends BaseFragment implements ViewAnimatorListener {
    /**
     * Snapshot of the root view, taken by onBackPressed and played in onDestroy; it stays null if
     * back was never pressed on this screen.
     */
    private ViewAnimator canvasView;

    protected SearchMenu searchMenu;

    protected ActionBarFunctionListener mActionBarFunctionListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Subclasses set the title and icon state here; the helpers below skip the call if the
        // host has not yet set the listener.
        initActionBar();
        setNowFragment(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGAScreenView();
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        // This replaces whatever listener was set before, so animation events reach the screen
        // that set up its view last.
        AnimationManager.getInstance(getMainActivity()).setListener(this);
        // The search menu is built once and reused if the view is set up again; onDestroy destroys
        // it and clears the field.
        if (searchMenu == null)
            searchMenu = new SearchMenu(getMainActivity());
    }


    protected abstract void initActionBar();

    protected void setActionBarTitle(String title) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setActionBarTitle(title);
    }

    protected void setActionBarMenuState(IconState state) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setActionBarMenuState(state);
    }

    protected void setNowFragment(ActivityBaseFragment fragment) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setNowFragment(fragment);
    }

    @Override
    protected void startNewFragment(ActivityBaseFragment fragment) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.startNewFragment(fragment);
    }


    @Override
    public void setVideoUrlList(PlayList list) {
        // super sends the play event and forwards the list to the base listener; the list then
        // also goes to this fragment's own listener, each call only when that listener is set.
        super.setVideoUrlList(list);
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setVideoUrlList(list);
    }

    public boolean isMediaPlaying() {
        if (mActionBarFunctionListener != null)
            return mActionBarFunctionListener.isMediaPlaying();
        return false;
    }

    @Override
    public void playMedia() {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.playMedia();
    }

    @Override
    public void pauseMedia() {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.pauseMedia();
    }

    @Override
    public WorkerProgressBar getProgressBar() {
        if (mActionBarFunctionListener != null)
            return mActionBarFunctionListener.getProgressBar();
        return null;
    }

    protected void setActionBarAlpha(float alpha) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setActionBarAlpha(alpha);
    }

    protected void setActionBarTitleAlpha(float alpha) {
        if (mActionBarFunctionListener != null)
            mActionBarFunctionListener.setActionBarTitleAlpha(alpha);
    }

    protected PlayList getVideoUrlList() {
        if (mActionBarFunctionListener != null) {
            return mActionBarFunctionListener.getVideoUrlList();
        }
        return null;
    }

    public void setActionBarFunctionListener(ActionBarFunctionListener actionBarFunctionListener) {
        mActionBarFunctionListener = actionBarFunctionListener;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared so each subclass starts from an empty menu and adds its own items
        // after calling super.
        menu.clear();
    }

    public void onBackPressed() {
        View view = getView();
        if (view != null) {
            canvasView = AnimationManager.getInstance(getMainActivity()).capture(view);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is cleared first so the exit animation does not call back into a
            // fragment that is being torn down.
            AnimationManager.getInstance(getMainActivity()).setListener(null);
            // With no arguments, no "location" key or no capture, an exception jumps to the
            // fallback below.
            int[] location = getArguments().getIntArray("location");
            canvasView.setTmpLocation(location);
            AnimationManager.getInstance(getMainActivity()).playExit(canvasView);
        } catch (Exception e) {
            try {
                // The fallback plays the exit without a target location, and its errors are
                // dropped so the cleanup below still runs.
                AnimationManager.getInstance(getMainActivity()).playExit(canvasView);
            } catch (Exception e1) {

            }
        }
        if (searchMenu != null)
            searchMenu.destroy();
        canvasView = null;
        searchMenu = null;
        mActionBarFunctionListener = null;
        super.onDestroy();
    }

    /**
     * A host that implements this also covers the base listener contract, so one object can serve
     * action bar, media and navigation calls.
     */
    public interface ActionBarFunctionListener extends BaseFragment.OnFragmentFunctionListner {
        public abstract void setActionBarTitle(String title);

        public abstract void setActionBarMenuState(IconState state);

        public abstract void setActionBarAlpha(float alpha);

        public abstract void setActionBarTitleVisibility(int visibility);

        public abstract void setActionBarTitleAlpha(float alpha);

        public abstract void setNowFragment(ActivityBaseFragment fragment);
    }
}
