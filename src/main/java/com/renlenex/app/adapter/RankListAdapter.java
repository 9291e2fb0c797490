/*
 * Shows a ranked play list under a banner: adapter position 0 is a BannerView and position n shows
 * play-list entry n-1. The first ten entries use the featured layout with a rank badge and later
 * ones use the popular layout. getHeaderId groups rows into these two sections for the
 * HeaderAdapter, and onBindHeaderViewHolder sets each section's title. Tapping an entry moves the
 * play list's play index to it and hands the whole PlayList to the item-click listener.
 */
package com.renlenex.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.view.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privetix.widget.HeaderAdapter;

public class RankListAdapter extends ItemClickBaseAdapter<RankListAdapter.ViewHolder> implements HeaderAdapter<RankListAdapter.ViewHolder> {

	PlayList playList;

	public RankListAdapter() {

	}

	public void setPlayList(PlayList list) {
		playList = list;
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		switch (viewType) {
			case 0:
				// The case numbers follow getItemViewType: 0 for the banner, 1 for positions 1 to
				// 10, 2 for everything after.
				v = new BannerView(parent.getContext(), "categoryBanner");
				break;
			case 1:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_featured_playlist, null);
				break;
			default:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cat_popular_playlist, null);
				break;
		}
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		// position 0 is the banner
		if (position <= 0) {
			return;
		}

		// Converts an adapter position to a play-list index, since the banner takes position 0;
		// position 1 maps to index 0.
		final int index = (position - 1);
		try {
			final VideoInfo item = playList.get(index);

			// The listener captures index, so the click selects the entry bound here.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playList.setPlayIndex(index);
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(v, playList);
					}
				}
			});

			ImageButton imageButton = (ImageButton) holder.itemView.findViewById(R.id.ib_add_to_favorite);
			imageButton.setTag(item);
			// The button is tagged with the entry so OnAddFavoriteClickListener can read which
			// video to add.
			imageButton.setOnClickListener(new OnAddFavoriteClickListener());


			TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_item_title);
			// Shows "singer-song", or only the song when there is no singer.
			String nameArtist = TextUtils.isEmpty(item.getSinger()) ? item.getSong() : item.getSinger() + "-" + item.getSong();
			titleView.setText(nameArtist);

			ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.iv_video_thumbnail);
			ImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);

			TextView durationView = (TextView) holder.itemView.findViewById(R.id.tv_item_duration);
			durationView.setText(item.getDurationTime());

		} catch (NullPointerException e) {

		}

		try {
			ImageView top = (ImageView) holder.itemView.findViewById(R.id.iv_top);
			// Badges exist only for indexes 0 to 9. Index 10 and beyond throws out of bounds, and
			// so does a row without the badge view; both are swallowed, so those rows get no
			// badge.
			int[] badges = new int[]{R.drawable.ic_top1, R.drawable.ic_top2, R.drawable.ic_top3,
					R.drawable.ic_top4, R.drawable.ic_top5, R.drawable.ic_top6,
					R.drawable.ic_top7, R.drawable.ic_top8, R.drawable.ic_top9, R.drawable.ic_top10};
			top.setImageResource(badges[index]);
		} catch (Exception e) {

		}

		try {
			// Alternates row shading: even indexes, such as position 1, use white_400 and odd
			// indexes use white_700.
			if (index % 2 == 0) {
				holder.itemView.findViewById(R.id.rl_playlist_title).setBackgroundColor(holder.itemView.getResources().getColor(R.color.white_400));
			} else {
				holder.itemView.findViewById(R.id.rl_playlist_title).setBackgroundColor(holder.itemView.getResources().getColor(R.color.white_700));
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position <= 10) {
			return 1;
		}
		return 2;
	}

	@Override
	public long getHeaderId(int position) {
		// -1 keeps the banner out of every header section, and all rows too while no list is set.
		// Positions 1 to 10 share id 1 and later positions share id 2.
		if (position == 0 || playList == null) {
			return -1;
		} else if (position <= 10) {
			return 1;
		}
		return 2;
	}

	@Override
	public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_full_screen_playlist_header, null);
		return new ViewHolder(v);
	}

	@Override
	public void onBindHeaderViewHolder(ViewHolder viewholder, int position) {

		// Position 1 is the first row of the top-ten section, so it and any lower position get the
		// "Top 10" title; every later position gets the other title.
		if (position <= 1) {
			((TextView)viewholder.itemView.findViewById(R.id.tv_header)).setText("Top 10");
		} else {
			((TextView)viewholder.itemView.findViewById(R.id.tv_header)).setText("More Top Songs");
		}
	}

	@Override
	public int getItemCount() {
		// Starts at 1 to count the banner, so with no play list only the banner shows; a list of
		// 15 entries gives 16 rows.
		int count = 1;
		try {
			count += playList.size();
		} catch (Exception e) {

		}
		return count;
	}

	public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
