package com.renlenex.app.fragment;

import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.service.MediaPlayerService;

import tw.evderen.tools.datamanager.WorkerProgressBar;

/**
 * Host operations a fragment delegates: opening fragments, playlist and playback control, sharing,
 * the shared progress bar and media-state listening.
 */
public interface BaseFragment$OnFragmentFunctionListner {
	public abstract void startNewFragment(ActivityBaseFragment renlenexActivityBaseFragment);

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
