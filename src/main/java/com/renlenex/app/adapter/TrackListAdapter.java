/*
 * Shows the saved favorites from FavoriteDataBase as a draggable RecyclerView list followed by two
 * padding rows. The list arrives through onGetItem, which findData calls back; the adapter stores
 * it, redraws and passes it on to an optional listener. Rows bind from favoriteList by position,
 * and singer favorites use their own layout. Dragging reorders the list in memory, renumbers every
 * index and writes the whole list back to the database. Until the first load, favoriteList is
 * null, so only the padding rows exist and they are hidden.
 */
package com.renlenex.app.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.pojo.Favorite;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 追蹤列表Adapter
 */
public class TrackListAdapter extends ItemClickBaseAdapter<TrackListAdapter.ViewHolder> implements View.OnClickListener, DraggableItemAdapter<TrackListAdapter.ViewHolder>, OnGetItemListener<LinkedList<Favorite>> {

	/**
	 * Null until the first onGetItem delivers the stored favorites; binding, counting and ids
	 * catch that case, while inserting and moving need a loaded list.
	 */
	private LinkedList<Favorite> favoriteList;
	private Vibrator vibrator;
	private FavoriteDataBase favoriteDataBase;
	/**
	 * Optional; receives each loaded list after the adapter has taken it.
	 */
	private OnGetItemListener onGetItemListener;

	public TrackListAdapter(Context context, String favoriteType) {
		favoriteDataBase = new FavoriteDataBase(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		setHasStableIds(true);
		// Only an empty or null type loads at once; otherwise the caller must call
		// notifyFavoriteDataSetChanged to fill the list.
		if (TextUtils.isEmpty(favoriteType)) {// 更新列表
			notifyFavoriteDataSetChanged();
		}
	}

	public void notifyFavoriteDataSetChanged() {
		// A null filter is passed and this adapter is the callback, so results land in onGetItem.
		favoriteDataBase.findData(null, this);
	}

	public void notifyFavoriteItemInserted(Favorite favorite) {
		// New favorites go to the top, matching row 0 in the notify call; this needs favoriteList
		// already loaded.
		favoriteList.addFirst(favorite);
		notifyItemInserted(0);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// Type 0 is a singer favorite; type 1 and the -1 of padding rows both use the plain item
		// layout.
		switch (viewType) {
		case 0:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item_singer, null);
			break;
		default:
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_list_item, null);
			break;
		}

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		Favorite favorite = null;
		try {
			// Positions past the favorites, the two padding rows, throw here and leave favorite
			// null, which hides the row below.
			favorite = favoriteList.get(position);
		}
		catch (Exception e) {}

		if (favorite != null) {
			holder.itemView.setVisibility(View.VISIBLE);
			holder.itemView.setTag(favorite);
			holder.itemView.setOnClickListener(this);

			ImageLoader.getInstance().displayImage(favorite.getImageUrl(), (ImageView) holder.itemView.findViewById(R.id.image));
			((TextView) holder.itemView.findViewById(R.id.name)).setText(favorite.getName());

			String artist = favorite.getSinger();
			if (TextUtils.isEmpty(artist))
				artist = holder.itemView.getResources().getString(R.string.default_artist);
			((TextView) holder.itemView.findViewById(R.id.artist)).setText(artist);

			initFavoriteButton(favorite, (ImageButton) holder.itemView.findViewById(R.id.button));
		}
		else {
			holder.itemView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public int getItemViewType(int position) {
		try {
			// Padding rows or a null list throw here and fall through to -1.
			return favoriteList.get(position).getFavoriteType().equals("singer") ? 0 : 1;
		}
		catch (Exception e) {}

		return -1;
	}

	@Override
	public long getItemId(int position) {
		long id = super.getItemId(position);
		try {
			// The favorite id's hash keeps ids stable across reorders, as setHasStableIds(true)
			// requires; padding rows keep the superclass id.
			id = favoriteList.get(position).getFavoriteId().hashCode();
		}
		catch (Exception e) {}

		return id;
	}

	@Override
	public int getItemCount() {
		// Two extra rows always follow the favorites; with no list yet the count is just 2.
		int itemCount = 2;

		try {
			itemCount += favoriteList.size();
		}
		catch (NullPointerException e) {}

		return itemCount;
	}

	@Override
	public void onGetItem(LinkedList<Favorite> object) {
		// The callback's list becomes the adapter's own, and the same object is passed on, so
		// later moves and inserts change what the listener holds.
		favoriteList = object;
		notifyDataSetChanged();
		if (onGetItemListener != null)
			onGetItemListener.onGetItem(favoriteList);
	}

	@Override
	public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
		// Only favorite rows can be dragged, not the two padding rows after them; a drag start
		// vibrates for 100 ms.
		if (position >= getItemCount() - 2)
			return false;
		vibrator.vibrate(100);
		return true;
	}

	@Override
	public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
		return null;
	}

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		// Dropping onto a padding row is clamped to the last favorite; with 3 favorites a move
		// from 0 to 4 becomes 0 to 2, turning A,B,C into B,C,A.
		if (toPosition >= favoriteList.size())
			toPosition = favoriteList.size() - 1;

		if (fromPosition != toPosition) {
			Favorite favorite = favoriteList.remove(fromPosition);
			favoriteList.add(toPosition, favorite);

			// Each favorite's index is rewritten to its list position so the saved order matches
			// what is shown.
			int size = favoriteList.size();
			for (int i = 0; i < size; i++) {
				favoriteList.get(i).setIndex(i);
			}

			// The whole list is saved after each move, not just the moved item.
			favoriteDataBase.addData(favoriteList);
			notifyItemMoved(fromPosition, toPosition);
		}
	}

	public LinkedList<Favorite> getFavoriteList() {
		return favoriteList;
	}

	public void setOnGetItemListener(OnGetItemListener onGetItemListener) {
		this.onGetItemListener = onGetItemListener;
	}

	/**
	 * 追蹤按紐
	 * 
	 * @param button
	 */
	protected void initFavoriteButton(final Favorite favorite, final ImageButton button) {
		button.setTag(favorite);
		button.setOnClickListener(new OnFavoriteClickListener());

		// Selection mirrors whether the favorite is stored, and is set in the isDataExist
		// callback.
		favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {

			@Override
			public void onGetItem(Boolean object) {
				button.setSelected(object);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (mOnItemClickListener != null) {
			// The row's image view is handed to the listener together with the favorite from the
			// row tag.
			View target = view.findViewById(R.id.image);
			Favorite favorite = (Favorite) view.getTag();
			if (favorite != null)
				mOnItemClickListener.onClick(target, favorite);
		}
	}

	public class ViewHolder extends ItemClickBaseAdapter.ViewHolder implements DraggableItemViewHolder {
		/**
		 * Holds the flags the drag library sets and reads back through getDragStateFlags.
		 */
		private int mDragStateFlags;

		public ViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void setDragStateFlags(int flags) {
			mDragStateFlags = flags;
		}

		@Override
		public int getDragStateFlags() {
			return mDragStateFlags;
		}
	}
}
