/*
 * Collapses and re-expands a header view as a RecyclerView scrolls. Upward drags shrink its
 * height, and downward drags grow it back up to its first measured full height. When scrolling
 * stops, an ObjectAnimator snaps the header fully open or fully shut, depending on whether more
 * than half of it is showing. Any new scroll cancels that animation.
 */
package com.renlenex.app.listener;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlenex.app.view.ViewWrapper;

public class OnFavoriteRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

	private static final int NONE = 0;
	private static final int MOVE_UP = 1;
	private static final int MOVE_DOWN = 2;
	/**
	 * Direction of the previous scroll delta. The header only moves when two consecutive deltas
	 * share a direction, so the first event after a change of direction, or after a zero delta,
	 * moves nothing.
	 */
	private int moveState;
	private ViewWrapper mHeader;// 标题栏
	private ObjectAnimator objectAnimator;
	/**
	 * Full header height, captured lazily on first use rather than in the constructor. Zero means
	 * it has not been read yet, and it is read again while it stays zero.
	 */
	private int headerHeight;

	public OnFavoriteRecyclerViewScrollListener(View mView) {
		this.mHeader = new ViewWrapper<View>(mView);
		headerHeight = 0;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 监听停止滑动
			if (headerHeight == 0) {
				headerHeight = mHeader.getHeight();
			}
			// header露出超过一半则自动展开，否则自动收起
			int height = mHeader.getHeight() > headerHeight / 2 ? headerHeight : 0;
			// Animates the wrapper's "height" property, which works through ViewWrapper's
			// getHeight and setHeight.
			objectAnimator = ObjectAnimator.ofInt(mHeader, "height", mHeader.getHeight(), height);
			objectAnimator.start();
		} else {
			if (objectAnimator != null) {
				objectAnimator.cancel();
			}
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		moveHeader(dy);
	}

	/** 滑动来控制header的移动轨迹 */
	private void moveHeader(int dy) {
		if (mHeader != null) {
			if (headerHeight == 0) {
				headerHeight = mHeader.getHeight();
			}
			int state = moveState;
			if (dy > 0) {// 向上拉动
				moveState = MOVE_UP;
				if (MOVE_UP == state) {
					moveHeaderUp(dy);
				}
			} else if (dy < 0) {// 向下滑动
				moveState = MOVE_DOWN;
				if (MOVE_DOWN == state) {
					moveHeaderDown(-dy);
				}
			} else {
				moveState = NONE;
			}
		}
	}

	/** 控制header向上的移动 */
	private void moveHeaderUp(int moveHeight) {
		int height = mHeader.getHeight() - moveHeight;
		if (height > 0) {
			mHeader.setHeight(height);
		} else {
			mHeader.setHeight(0);
		}
	}

	/** 控制header向下的移动 */
	private void moveHeaderDown(int moveHeight) {
		int height = mHeader.getHeight() + moveHeight;
		if (height > headerHeight) {
			mHeader.setHeight(headerHeight);
		} else {
			mHeader.setHeight(height);
		}
	}
}
