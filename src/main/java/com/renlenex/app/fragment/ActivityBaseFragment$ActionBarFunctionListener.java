package com.renlenex.app.fragment;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;

/**
 * Host callbacks for action-bar state, layered on the navigation and media calls inherited from
 * the fragment listener.
 */
public interface ActivityBaseFragment$ActionBarFunctionListener extends BaseFragment$OnFragmentFunctionListner {
	public abstract void setActionBarTitle(java.lang.String title);

	public abstract void setActionBarMenuState(IconState state);

	public abstract void setActionBarAlpha(float alpha);

	public abstract void setActionBarTitleVisibility(int visibility);

	public abstract void setActionBarTitleAlpha(float alpha);

	public abstract void setNowFragment(ActivityBaseFragment renlenexActivityBaseFragment);
}
