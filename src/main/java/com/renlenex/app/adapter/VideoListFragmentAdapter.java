/*
 * Pages between a fixed play-list page and a history page inside a parent fragment's child
 * fragment manager. Both fragments are created once in the constructor. The parent fragment, which
 * must implement OnMediaStateChangeListener, hears media state changes from the play-list page,
 * and each instantiated page gets the activity as its function listener; destroy drops these
 * links.
 */
package com.renlenex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.fragment.BaseFragment;
import com.renlenex.app.fragment.HistoryFragment;
import com.renlenex.app.fragment.PlayListFragment;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;

public class VideoListFragmentAdapter extends FragmentPagerAdapter {
	private BaseFragment baseFragments[];
	private MainActivity mainActivity;

	public VideoListFragmentAdapter(MainActivity activity, Fragment fragment) {
		super(fragment.getChildFragmentManager());
		mainActivity = activity;
		baseFragments = new BaseFragment[] { new PlayListFragment(), new HistoryFragment() };
		baseFragments[0].setOnMediaStateChangeListener((OnMediaStateChangeListener) fragment);
	}

	@Override
	public BaseFragment getItem(int position) {
		// Returns the prebuilt instances; FragmentPagerAdapter calls this only when no fragment
		// for the position is attached yet.
		return baseFragments[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment itemFragment = (BaseFragment) super.instantiateItem(container, position);
		// Runs for reused fragments too, so a page restored by the fragment manager also gets the
		// activity listener.
		itemFragment.setOnFragmentFunctionListner(mainActivity);
		return itemFragment;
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
		// POSITION_NONE makes notifyDataSetChanged treat every page as changed.
		return POSITION_NONE;
	}

	/**
	 * Afterwards the adapter holds no fragments or activity, so it must not be used again.
	 */
	public void destroy() {
		if (baseFragments != null && baseFragments.length > 0)
			baseFragments[0].setOnMediaStateChangeListener(null);
		mainActivity = null;
		baseFragments = null;
	}

}
