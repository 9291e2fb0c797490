/*
 * Base for the app's fragments. It keeps the inflated layout, connects an optional
 * swipe-to-refresh to getData, sends analytics screens and events, and forwards navigation and
 * media calls to an OnFragmentFunctionListner set by the host. Subclasses supply the layout id,
 * find their views in findView and finish setup in setupViewComponent; all three run only on the
 * first onCreateView. Each forwarding method does nothing, or returns null, while no listener is
 * set. onDestroy cancels the data request and drops the view, listener and loader references.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.utils.TrackerUtils;

import java.util.List;

import tw.evderen.tools.datamanager.WorkerProgressBar;
import tw.evderen.tools.datamanager.DataManager;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set by a subclass's getData and cancelled in onDestroy if still held.
     */
    protected DataManager dataManager;

    protected OnFragmentFunctionListner mOnFragmentFunctionListner;

    /**
     * Inflated root, reused when onCreateView runs again and cleared in onDestroy.
     */
    private ViewGroup container;

    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container == null) {
            // Inflated without a parent, and the host attaches the returned view; findView and
            // setupViewComponent run only for this first inflation.
            this.container = (ViewGroup) inflater.inflate(getLayoutResId(), null, false);
            swipeRefreshLayout = findViewTById(this.container, R.id.swipe_layout);
            findView(this.container);
            setupViewComponent();
        } else {
            try {
                // On later calls the kept view may still be attached to its old parent. It is
                // detached first, because a view that has a parent cannot be added to another one.
                // A view with no parent throws here, and that is ignored.
                ViewGroup parent = (ViewGroup) this.container.getParent();
                parent.removeView(this.container);
            } catch (Exception e) {
            }
        }
        return this.container;
    }

    protected abstract int getLayoutResId();

    public abstract String getName(Context context);

    protected abstract void findView(ViewGroup v);


    protected void sendGAEven(String category, String action, String label) {
        // Every event also sends a screen view first.
        sendGAScreenView();
        TrackerUtils.sendGAEven(getMainActivity(), category, action, label);
    }

    protected void sendGAScreenView() {
        TrackerUtils.sendGAScreen(getMainActivity(), getClass());
    }

    protected MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        // Returns null when detached or hosted by another activity, so callers that dereference
        // the result need the fragment attached to MainActivity.
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    protected abstract void getData();

    @Override
    public void onRefresh() {
        getData();
    }

    protected void setupViewComponent() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.app_color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    protected <T extends View> T findViewTById(View view, int id) {
        return (T) view.findViewById(id);
    }

    protected void startNewFragment(ActivityBaseFragment fragment) {
        if (mOnFragmentFunctionListner != null)
            mOnFragmentFunctionListner.startNewFragment(fragment);
    }



    public void setVideoUrlList(PlayList list) {
        if (list != null) {
            try {
                // Album lists are labelled with their own name and other lists with their type
                // name. A missing type or now-playing entry only skips the analytics event, and
                // the list is still forwarded.
                String label = PlayList.ListType.album == list.getListType() ? list.getListName()
                        : list.getListType().name();
                sendGAEven(getString(R.string.event_paly_music), label, list.getNowVideoInfo()
                        .getSong());
            } catch (NullPointerException e) {
            }
            if (mOnFragmentFunctionListner != null) {
                mOnFragmentFunctionListner.setVideoUrlList(list);
            }
        }
    }

    public void playMedia() {
        if (mOnFragmentFunctionListner != null) {
            mOnFragmentFunctionListner.playMedia();
        }
    }



    public void pauseMedia() {
        if (mOnFragmentFunctionListner != null) {
            mOnFragmentFunctionListner.pauseMedia();
        }
    }



    public WorkerProgressBar getProgressBar() {
        if (mOnFragmentFunctionListner != null)
            return mOnFragmentFunctionListner.getProgressBar();
        return null;
    }

    public void setOnMediaStateChangeListener(
            MediaPlayerService.OnMediaStateChangeListener onMediaStateChangeListener) {
        if (mOnFragmentFunctionListner != null)
            mOnFragmentFunctionListner.setOnMediaStateChangeListener(onMediaStateChangeListener);
    }

    public void setOnFragmentFunctionListner(OnFragmentFunctionListner mOnFragmentFunctionListner) {
        this.mOnFragmentFunctionListner = mOnFragmentFunctionListner;
    }

    @Override
    public void onDestroy() {
        List<Fragment> list = getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                getChildFragmentManager().beginTransaction().remove(fragment);
            }
        }
        if (dataManager != null)
            dataManager.cancel();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(null);
        swipeRefreshLayout = null;
        mOnFragmentFunctionListner = null;
        container = null;
        dataManager = null;
        super.onDestroy();
    }

    /**
     * Contract for the object given to setOnFragmentFunctionListner; this class does not call
     * getVideoUrlList, isMediaPlaying or onFbShare.
     */
    public interface OnFragmentFunctionListner {
        public abstract void startNewFragment(ActivityBaseFragment fragment);

        public abstract PlayList getVideoUrlList();

        public abstract void setVideoUrlList(PlayList playList);

        public abstract void playMedia();

        public abstract boolean isMediaPlaying();

        public abstract void pauseMedia();

        public abstract void onFbShare(Article article);

        public abstract WorkerProgressBar getProgressBar();

        public abstract void setOnMediaStateChangeListener(
                MediaPlayerService.OnMediaStateChangeListener onMediaStateChangeListener);
    }
}
