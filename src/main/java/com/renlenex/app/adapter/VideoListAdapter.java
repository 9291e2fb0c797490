/*
 * Flattens a LinkedHashMap of named playlists into one RecyclerView list, in the map's order, with
 * a header per playlist and minCount blank rows after the videos. getPlayListAndPosition turns an
 * adapter position into a playlist entry and the video index inside it; binding, headers and
 * clicks all rely on it. Check marks are kept per playlist in isCheckList as sets of video
 * indices, rebuilt empty whenever the playlists change. A row click either toggles its check box
 * in selection mode or reports the video id, or the playlist with its play index set, to the item
 * click listener.
 */
package com.renlenex.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.pojo.MyEntry;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privetix.widget.HeaderAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * 以列表方式呈現
 */
public class VideoListAdapter extends ItemClickBaseAdapter<VideoListAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HeaderAdapter<VideoListAdapter.ViewHolder> {
	/**
	 * Extra rows counted after all videos; they map to no video and are hidden when bound.
	 */
	private int minCount;
	private LinkedHashMap<String, PlayList> playLists;
	private boolean showCheckBox;
	/**
	 * One set of checked video indices per PlayList object from the current map.
	 */
	private HashMap<PlayList, HashSet<Integer>> isCheckList;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * -1 means the default video_list_item layout; row_video_info also changes what a click
	 * reports.
	 */
	private int layoutRes = -1;

	public VideoListAdapter(int minCount) {
		super();
		this.minCount = minCount;

		isCheckList = new HashMap<PlayList, HashSet<Integer>>();
		showCheckBox = false;
	}

	public VideoListAdapter(int minCount, int layoutRes) {
		this(minCount);
		this.layoutRes = layoutRes;
	}

	public void setPlayList(LinkedHashMap<String, PlayList> playLists) {
		this.playLists = playLists;
		// Old check marks are dropped and an empty set is made for each new playlist, which the
		// check box binding relies on.
		clearCheckList();
		notifyDataSetChanged();
	}

	public PlayList getPlayList(String title) {
		return playLists.get(title);
	}

	public LinkedHashMap<String, PlayList> getPlayLists() {
		return playLists;
	}

	public HashMap<PlayList, HashSet<Integer>> getIsCheckList() {
		return isCheckList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes == -1 ? R.layout.video_list_item : layoutRes, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		try {
			// A blank row gets null here, so the next line throws and the catch hides the row and
			// removes its click listener.
			Entry<Integer, Entry<String, PlayList>> listAndPosition = getPlayListAndPosition(position);
			PlayList playList = listAndPosition.getValue().getValue();
			int videoPosition = listAndPosition.getKey();
			VideoInfo videoInfo = playList.get(videoPosition);

			// The video index and playlist ride on the row tags so onClick can find the video
			// without the adapter position.
			holder.itemView.setTag(R.id.video_position_key, videoPosition);
			holder.itemView.setTag(R.id.play_list_key, playList);
			holder.itemView.setOnClickListener(this);

			// 清單於播放中
			if (playList.getPlayIndex() == videoPosition)
				holder.itemView.findViewById(R.id.play_now).setVisibility(View.VISIBLE);
			else
				holder.itemView.findViewById(R.id.play_now).setVisibility(View.GONE);
			// Hello-你好嗎

			((TextView) holder.itemView.findViewById(R.id.title)).setText((TextUtils.isEmpty(videoInfo.getSinger())) ? videoInfo.getSong() : videoInfo.getSinger() + "-" + videoInfo.getSong());
			ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(), (ImageView) holder.itemView.findViewById(R.id.video_image));

			// 歌曲撥放時間
			TextView durationView = (TextView) holder.itemView.findViewById(R.id.duration);
			// Duration, favorite button and check box are optional views; layouts without them
			// skip those steps.
			if (durationView != null) {
				durationView.setText(String.valueOf(videoInfo.getDurationTime()));
			}

			// 喜歡按鈕
			ImageButton addButton = (ImageButton) holder.itemView.findViewById(R.id.favorite_button);
			if (addButton != null) {
				addButton.setTag(videoInfo);
				addButton.setOnClickListener(new OnAddFavoriteClickListener());
			}

			// 勾選狀態
			CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.check_box);
			if (checkBox != null) {
				// The check box gets the same tags as the row, since onCheckedChanged reads them
				// from the box itself.
				checkBox.setTag(R.id.video_position_key, videoPosition);
				checkBox.setTag(R.id.play_list_key, playList);
				// The listener is set before setChecked below, so restoring a recycled box's state
				// goes through onCheckedChanged and is forwarded to mOnCheckedChangeListener too.
				checkBox.setOnCheckedChangeListener(this);
				if (showCheckBox) {
					checkBox.setVisibility(View.VISIBLE);
					// Checked state comes from the set, not the recycled view, so a reused box
					// shows this row's mark.
					if (isCheckList.get(playList).contains(videoPosition))
						checkBox.setChecked(true);
					else
						checkBox.setChecked(false);
				}
				else {
					checkBox.setVisibility(View.GONE);
				}
			}

			holder.itemView.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			holder.itemView.setVisibility(View.INVISIBLE);
			holder.itemView.setOnClickListener(null);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public long getHeaderId(int position) {
		// All rows of a playlist share an id from the hash of its key, which marks where each
		// header's group starts; blank rows get -1.
		Entry<Integer, Entry<String, PlayList>> listAndPosition = getPlayListAndPosition(position);
		if (listAndPosition == null)
			return -1;
		else
			return Math.abs(listAndPosition.getValue().getKey().hashCode());
	}

	@Override
	public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_header, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(ViewHolder holder, int position) {
		// The header shows the playlist's map key.
		String listTag = getPlayListAndPosition(position).getValue().getKey();
		((TextView) holder.itemView.findViewById(R.id.header_title)).setText(listTag);
	}

	@Override
	public int getItemCount() {
		// Starts from minCount, so the blank rows are counted even with no playlists.
		int itemCount = minCount;

		try {
			for (Entry<String, PlayList> entry : playLists.entrySet())
				itemCount += entry.getValue().size();
		}
		catch (Exception e) {}

		return itemCount;
	}

	protected Entry<Integer, Entry<String, PlayList>> getPlayListAndPosition(int position) {
		try {
			// Walks the playlists in map order, subtracting each size; with A of 3 and B of 2
			// videos, position 4 skips A (4 becomes 1) and returns index 1 in B. Positions past
			// the last video, or a null map, give null.
			for (Entry<String, PlayList> entry : playLists.entrySet()) {
				int count = entry.getValue().size();
				if (position < count)
					return new MyEntry<Integer, Entry<String, PlayList>>(position, entry);
				else
					position -= count;
			}
		}
		catch (NullPointerException e) {}

		return null;
	}

	public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		};
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
		notifyDataSetChanged();
	}

	public HashSet<Integer> getChickList(String listKey) {
		HashSet<Integer> checkList = null;
		try {
			// Null when the key is unknown or no playlists are set.
			checkList = isCheckList.get(getPlayList(listKey));
		}
		catch (Exception e) {}
		return checkList;
	}

	public void clearCheckList() {
		// Needs playLists set, since it makes one empty set per playlist key.
		if (isCheckList != null) {
			isCheckList.clear();
			for (String key : playLists.keySet()) {
				PlayList playList = playLists.get(key);
				isCheckList.put(playList, new HashSet<Integer>());
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		int position = (Integer) view.getTag(R.id.video_position_key);
		PlayList playList = (PlayList) view.getTag(R.id.play_list_key);
		HashSet<Integer> set = isCheckList.get(playList);
		// A box whose playlist has no set is only forwarded, not recorded.
		if (set != null) {
			if (isChecked)
				set.add(position);
			else
				set.remove(position);
		}

		if (mOnCheckedChangeListener != null)
			mOnCheckedChangeListener.onCheckedChanged(view, isChecked);
	}

	@Override
	public void onClick(View view) {
		// Without an item click listener a click does nothing, even in selection mode.
		if (mOnItemClickListener != null) {
			int position = (Integer) view.getTag(R.id.video_position_key);
			PlayList playList = (PlayList) view.getTag(R.id.play_list_key);

			if (showCheckBox) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
				// Toggling the box fires onCheckedChanged, which updates the checked set.
				checkBox.setChecked(!checkBox.isChecked());
			}
			else {
				// The row_video_info layout reports the clicked video's id; other layouts set the
				// playlist's play index and report the playlist.
				if (R.layout.row_video_info == layoutRes)
					mOnItemClickListener.onClick(view, playList.getVideoIdList().get(position));
				else {
					playList.setPlayIndex(position);
					mOnItemClickListener.onClick(view, playList);
				}
			}
		}
	}
}
