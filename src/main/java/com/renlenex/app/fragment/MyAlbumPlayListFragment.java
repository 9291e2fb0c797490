/*
 * Shows one saved favorite album as a video list, with a header holding a cropped cover image, a
 * blurred banner, a video count and a play/pause button. setupViewComponent builds the adapter,
 * registers this fragment with two database observers, the media service and the action bar, then
 * asks the video-list database for data. Database answers come back through onGetItem, which fills
 * the list. Media callbacks and onPlayListChange keep isHadThisPlayList and isPlaying current, and
 * those two flags pick the header icon and what the header button does. onDestroy must undo each
 * registration made in setupViewComponent.
 */
package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.activity.ActionBarActivity;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.VideoListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.dialog.YesOrNoDialog;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnActionBarIconMenuClickListener;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnCaeateFavoriteClickListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.service.MediaPlayerService.OnMediaStateChangeListener;
import com.renlenex.app.utils.BlurImageAmeliorate;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class MyAlbumPlayListFragment extends ActivityBaseFragment implements OnClickListener, OnCheckedChangeListener, ImageLoadingListener, ItemClickBaseAdapter.OnItemClickListener<PlayList>, Observer, OnActionBarIconMenuClickListener, OnGetItemListener, OnMediaStateChangeListener {

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ImageView favoriteAlbumPlaylistImage, favoriteAlbumPlaylistImageBg;
	private TextView favoriteAlbumPlaylistTitle;
	private ImageButton favoriteAlbumPlaylistPlay;
	VideoListAdapter listAdapter;
	FavoriteDataBase favoriteDataBase;
	FavoriteVideoListDataBase favoriteVideoListDataBase;
	ImageView favoriteAlbumPlaylistBanner;
	Favorite favorite;

	private MenuItem actionEditName, actionEdit, actionDeletePlaylist, actionDelete;

	/**
	 * isHadThisPlayList is true only while the player's current list has the same id and the same
	 * video ids in the same order as this album's list; isPlaying follows the media start, pause
	 * and stop callbacks.
	 */
	private boolean isPlaying, isHadThisPlayList;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_favorite_album_video;
	}

	@Override
	protected void findView(ViewGroup view) {
		recyclerView = (RecyclerView) findViewTById(view, R.id.favoriteAlbumPlaylist_recyclerView);
		favoriteAlbumPlaylistBanner = (ImageView) findViewTById(view, R.id.favoriteAlbumPlaylistHeader_banner);
		favoriteAlbumPlaylistImage = (ImageView) findViewTById(view, R.id.favoriteAlbumPlaylistHeader_imageView);
		favoriteAlbumPlaylistImageBg = (ImageView) findViewTById(view, R.id.favoriteAlbumPlaylistHeader_imageViewbg);
		favoriteAlbumPlaylistPlay = (ImageButton) findViewTById(view, R.id.favoriteAlbumPlaylistHeader_play);
		favoriteAlbumPlaylistTitle = (TextView) findViewTById(view, R.id.favoriteAlbumPlaylistHeader_albumTitle);
	}

	@Override
	protected void setupViewComponent() {
		super.setupViewComponent();
		// 取得收藏集物件
		favorite = (Favorite) getArguments().getSerializable("favorite");
		// new favoriteDataBase
		favoriteDataBase = new FavoriteDataBase(getMainActivity());
		favoriteVideoListDataBase = new FavoriteVideoListDataBase(getMainActivity());
		// set Adapter
		listAdapter = new VideoListAdapter(2, R.layout.adapter_video_list_layout);
		listAdapter.setOnItemClickListener(this);
		// adapter listener
		listAdapter.setOnCheckedChangeListener(this);
		// new LayoutManager Linear
		layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
		// 指定adapter 給 recyclerView
		recyclerView.setAdapter(listAdapter);
		// set Layout Manager
		recyclerView.setLayoutManager(layoutManager);
		// btn setOnClickListener
		favoriteAlbumPlaylistPlay.setOnClickListener(this);
		// setup imageview view tag
		favoriteAlbumPlaylistImage.setTag(tw.evderen.animation.AnimationManager.getTagKey(), "album_imageView");
		favoriteAlbumPlaylistImageBg.setTag(tw.evderen.animation.AnimationManager.getTagKey(), "album_imageView_bg");
		// title setText
		favoriteAlbumPlaylistTitle.setText(getString(R.string.total_video, 0));
		// recycler view setup
		recyclerView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					ImageLoader.getInstance().pause();
					break;
				}
			}
		});

		// view animator
		tw.evderen.animation.AnimationManager.getInstance(getMainActivity()).animateToViews(favoriteAlbumPlaylistImageBg, favoriteAlbumPlaylistImage);

		// These registrations go into static registries and stay there until onDestroy removes
		// them.
		FavoriteDataBase.registerObserver(this);
		FavoriteVideoListDataBase.registerObserver(this);
		MediaPlayerService.addOnMediaStateChangeListener(this);
		ActionBarActivity.addOnActionBarIconMenuClickListener(this);

		FavoriteOnlineManager.getInstance().getFavorite(favorite);

		getData();
	}

	@Override
	protected void getData() {
		try {
			// Passes this fragment as the listener, so the loaded list arrives in onGetItem; a
			// NullPointerException, such as when favorite is null after a deletion, is ignored and
			// nothing loads.
			favoriteVideoListDataBase.findData(favorite, this);
		} catch (NullPointerException e) {

		}
	}

	@Override
	public String getName(Context mContext) {
		// Falls back to the app name once favorite has been cleared by the deleted branch of
		// onGetItem.
		return favorite != null ? favorite.getName() : mContext.getString(R.string.app_name);
	}

	@Override
	public void onClick(View v, PlayList item) {
		try {
			// The analytics event is optional: if the item or its current video is null, the
			// exception is dropped and playback is still requested.
			sendGAEven(getString(R.string.category_ui), getString(R.string.action_play_button), item.getNowVideoInfo().getSong());
		} catch (NullPointerException e) {

		}
		setVideoUrlList(item);
	}

	@Override
	public void onClick(View v) {
		// Header button handler: when the player already holds this album's list it only toggles
		// pause and play, otherwise it starts the album from its first video.
		PlayList playList = null;
		try {
			playList = listAdapter.getPlayList(favorite.getName());
			// Resets to the first video before a fresh start; if the list is not loaded yet,
			// playList stays null and is passed on as null.
			playList.setPlayIndex(0);
		} catch (Exception e) {

		}
		if (isHadThisPlayList) {
			if (isPlaying) {
				pauseMedia();
			} else {
				playMedia();
			}
		} else {
			onClick(v, playList);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.my_album_playlist_menu, menu);
		actionEditName = menu.findItem(R.id.menu_my_album_playlist_name_edit);
		actionEdit = menu.findItem(R.id.menu_my_album_playlist_edit);
		actionDeletePlaylist = menu.findItem(R.id.menu_my_album_playlist_delete_playlist);
		actionDelete = menu.findItem(R.id.menu_my_album_playlist_delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_my_album_playlist_name_edit:
			new OnCaeateFavoriteClickListener(favorite).onCaeateFavoriteClick(getMainActivity());
			break;

		case R.id.menu_my_album_playlist_edit:
			onEditMenuClick();
			break;

		// Deleting the whole album only removes the favorite record after confirmation; leaving
		// the screen happens later, when onGetItem receives a false Boolean.
		case R.id.menu_my_album_playlist_delete_playlist:
			YesOrNoDialog dialog = new YesOrNoDialog(getMainActivity());
			dialog.setTitle(R.string.dialog_delete_check_title_1);
			dialog.setContent(R.string.dialog_delete_check_content_1);
			dialog.setOnButtonClick(new Runnable() {
				@Override
				public void run() {
					favoriteDataBase.deleteData(favorite);
				}
			});
			dialog.show();
			break;

		case R.id.menu_my_album_playlist_delete:
			onDeleteMenuClick();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onIconMenuClick(IconState menuIcon) {
		// Only the IconState.X state, set when edit mode is shown, leads back here.
		if (IconState.X == menuIcon) {
			getMainActivity().onBackPressed();
		}
	}

	private void onEditMenuClick() {

		onShowCheckBoxStateChange(true);
	}

	private void onDeleteMenuClick() {
		YesOrNoDialog dialog = new YesOrNoDialog(getMainActivity());
		dialog.setTitle(R.string.dialog_delete_check_title_2);
		dialog.setContent(R.string.dialog_delete_check_content_2);
		dialog.setOnButtonClick(new Runnable() {
			@Override
			public void run() {
				try {
					PlayList playList = listAdapter.getPlayList(favorite.getName());
					// Holds the adapter positions of the checked rows for this album's list.
					HashSet<Integer> chickList = listAdapter.getChickList(favorite.getName());
					LinkedList<VideoInfo> videoIdList = new LinkedList<>();
					String message = "";
					// HashSet iteration order is not position order, so the deleted videos and the
					// toast lines may come out in any order.
					for (int index : chickList) {
						VideoInfo videoInfo = playList.get(index);
						videoIdList.add(videoInfo);
						message += videoInfo.getSong() + "\n";
					}
					// Drops the trailing newline, so "A\nB\n" becomes "A\nB"; an empty selection
					// leaves the empty message as it is.
					message = message.length() > 0 ? message.substring(0, message.length() - 1) : message;
					favoriteVideoListDataBase.deleteData(favorite, videoIdList);
					Toast.makeText(getMainActivity(), getString(R.string.toast_delete, message), Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {

				}
			}
		});

		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		try {
			// Delete is enabled only while at least one row is checked. Before the menu exists,
			// actionDelete is null, and the exception is swallowed.
			if (listAdapter.getChickList(favorite.getName()).size() <= 0) {
				actionDelete.setEnabled(false);
			} else {
				actionDelete.setEnabled(true);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Switches edit mode. Showing checkboxes sets the X icon and shows only Delete. Hiding them
	 * restores the arrow and clears the checks. Delete always starts disabled until
	 * onCheckedChanged sees a checked row.
	 */
	private void onShowCheckBoxStateChange(boolean isShow) {
		listAdapter.setShowCheckBox(isShow);
		if (isShow) {
			if (mActionBarFunctionListener != null) {
				mActionBarFunctionListener.setActionBarMenuState(IconState.X);
			}
		} else {
			if (mActionBarFunctionListener != null) {
				mActionBarFunctionListener.setActionBarMenuState(IconState.ARROW);
			}
			listAdapter.clearCheckList();
		}
		// Needs onCreateOptionsMenu to have run first; otherwise these menu items are null.
		actionEditName.setVisible(!isShow);
		actionEdit.setVisible(!isShow);
		actionDeletePlaylist.setVisible(!isShow);
		actionDelete.setVisible(isShow);
		actionDelete.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		// Mirrors the four registrations in setupViewComponent, so the static registries stop
		// calling a destroyed fragment.
		FavoriteDataBase.removeObserver(this);
		FavoriteVideoListDataBase.removeObserver(this);
		MediaPlayerService.removeOnMediaStateChangeListener(this);
		ActionBarActivity.removeOnActionBarIconMenuClickListener(this);
		favoriteDataBase = null;
		favoriteVideoListDataBase = null;
		recyclerView = null;
		layoutManager = null;
		listAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void initActionBar() {
		setActionBarTitle(getName(getMainActivity()));
	}

	@Override
	public void onGetItem(Object item) {
		try {
			if (item instanceof Favorite) {
				favorite = (Favorite) item;
				// The adapter holds a single list, so the first value is this album's list and
				// takes the new name.
				listAdapter.getPlayLists().values().iterator().next().setListName(favorite.getName());
				setActionBarTitle(getName(getMainActivity()));
			} else if (item instanceof PlayList) {
				PlayList playList = (PlayList) item;
				LinkedHashMap<String, PlayList> playLists = new LinkedHashMap<>();
				// Wraps the single list in a map keyed by its list name, which later
				// getPlayList(favorite.getName()) lookups depend on.
				playLists.put(playList.getListName(), playList);
				listAdapter.setPlayList(playLists);
				favoriteAlbumPlaylistTitle.setText(getString(R.string.total_video, playList.getVideoIdList().size()));
				// getFirst throws on an empty list; the outer catch then skips the player
				// comparison, icon update and edit mode below.
				ImageLoader.getInstance().loadImage(playList.getVideoIdList().getFirst().getImageUrl(), this);
				// Compares the new list with the player's current list before setting the icon,
				// because setHeaderPlayButtonIcon reads isHadThisPlayList.
				onPlayListChange(mActionBarFunctionListener.getVideoUrlList());
				if (isMediaPlaying()) {
					onMediaStart();
				} else {
					onMediaStop();
				}
				onEditMenuClick();
			} else if (item instanceof Boolean) {
				if (!(Boolean) item) {
					// Clearing favorite makes getName fall back and makes onPlayListChange return
					// early while the screen closes.
					if (favorite != null) {
						Toast.makeText(getMainActivity(), getString(R.string.toast_delete, favorite.getName()), Toast.LENGTH_SHORT).show();
						favorite = null;
						getMainActivity().onBackPressed();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
		if (favoriteAlbumPlaylistImage != null && bitmap != null) {
			// Keeps the middle six eighths of the height: a 480x360 bitmap yields a 480x270 crop
			// starting at y=45.
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 8, bitmap.getWidth(), bitmap.getHeight() * 6 / 8);
			favoriteAlbumPlaylistImage.setImageBitmap(croppedBitmap);
		}
		if (favoriteAlbumPlaylistBanner != null) {
			// The banner is hidden until the blurred copy is ready, then fades back in.
			favoriteAlbumPlaylistBanner.setAlpha(0);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blurring runs on its own thread, and only the view updates are posted back
					// to the UI thread.
					final BlurImageAmeliorate blurImageAmeliorate = new BlurImageAmeliorate(5.0f);
					final Bitmap blurred = blurImageAmeliorate.blurImageAmeliorate(bitmap);
					ThreadManager.getInstance().postToUIThread(new Runnable() {
						@Override
						public void run() {
							favoriteAlbumPlaylistBanner.setImageBitmap(blurred);
							favoriteAlbumPlaylistBanner.animate().alpha(1).start();
						}
					});
				} catch (NullPointerException e) {

				}
			}
		}, "blurImageThread").start();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void update() {
		getData();
		favoriteDataBase.isDataExist(favorite, this);
		favoriteDataBase.findData(favorite, this);
	}

	@Override
	public void onAnimationStart() {

	}

	@Override
	public void onAnimationEnd(Animator animator) {

	}

	@Override
	public void onViewAnimationStart(tw.evderen.animator.ViewAnimator viewAnimator, View view, Animator animator) {

	}

	@Override
	public void onViewAnimationEnd(tw.evderen.animator.ViewAnimator viewAnimator, View view, Animator animator) {

	}

	@Override
	public void onViewAnimationCancel(tw.evderen.animator.ViewAnimator viewAnimator, Animator animator) {

	}

	@Override
	public void onViewAnimationRepeat(tw.evderen.animator.ViewAnimator viewAnimator, Animator animator) {

	}

	@Override
	public void onServiceConnect() {

	}

	@Override
	public void onStartVideoInfo() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMediaStart() {
		isPlaying = true;
		setHeaderPlayButtonIcon();
	}

	@Override
	public void onMediaPause() {
		// Pause and stop give the same state here: the play icon is shown and the header button
		// resumes or restarts.
		onMediaStop();
	}

	@Override
	public void onMediaStop() {

		isPlaying = false;
		setHeaderPlayButtonIcon();
	}

	@Override
	public void onPlayListChange(PlayList item) {
		// Called both by the media service and directly from onGetItem with the activity's current
		// list; it returns early after deletion or destruction.
		if (favorite == null || listAdapter == null) {
			return;
		}

		PlayList playList = listAdapter.getPlayList(favorite.getName());

		try {
			// Matches only when the id, the size and each vid by index are equal; for example,
			// equal ids and sizes of 3 with a different second vid give no match.
			if (playList.getId().equals(item.getId()) && playList.getVideoIdList().size() == item.getVideoIdList().size()) {
				isHadThisPlayList = true;
				int size = playList.getVideoIdList().size();
				for (int i = 0; i < size; i++) {
					if (!playList.getVideoIdList().get(i).getVid().equals(item.getVideoIdList().get(i).getVid())) {
						isHadThisPlayList = false;
						break;
					}
				}
			} else {
				isHadThisPlayList = false;
			}
		} catch (NullPointerException e) {
			isHadThisPlayList = false;
		}

		// With no match, play index -1 keeps any row from appearing as the one playing.
		if (!isHadThisPlayList) {
			if (playList != null) {
				playList.setPlayIndex(-1);
			}
		} else {
			// On a match the adapter shows the player's own list object, so its play index drives
			// the row highlight; the checked set is re-keyed to that object so checks survive the
			// swap.
			HashSet<Integer> chickList = listAdapter.getChickList(playList.getListName());
			listAdapter.getPlayLists().put(favorite.getName(), item);
			listAdapter.getIsCheckList().put(item, chickList);
		}
		onStartVideoInfo();

		setHeaderPlayButtonIcon();
	}

	/**
	 * The pause icon appears only when the player holds this album's list and is playing; every
	 * other case shows the play icon.
	 */
	private void setHeaderPlayButtonIcon() {
		if (listAdapter != null) {

			if (isHadThisPlayList) {
				if (isPlaying) {
					favoriteAlbumPlaylistPlay.setImageResource(R.drawable.selector_album_view_pause_btn);
				} else {
					favoriteAlbumPlaylistPlay.setImageResource(R.drawable.selector_album_view_play_btn);
				}
			} else {
				favoriteAlbumPlaylistPlay.setImageResource(R.drawable.selector_album_view_play_btn);
			}
		}
	}

}
