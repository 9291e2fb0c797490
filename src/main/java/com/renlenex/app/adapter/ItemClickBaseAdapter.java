/*
 * Base for RecyclerView adapters whose rows report clicks to one shared listener; each bind
 * records the row's position in its holder.
 */
package com.renlenex.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemClickBaseAdapter<VH extends ItemClickBaseAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
	protected OnItemClickListener mOnItemClickListener;

	/**
	 * Subclasses call super first so that the holder's position is set before they bind their own
	 * data.
	 */
	public void onBindViewHolder(VH vh, int position) {
		vh.setPosition(position);
	}

	/**
	 * Stored as a raw type, so the data passed to onClick is not type-checked.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public interface OnItemClickListener<T> {
		void onClick(View v, T data);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		protected View itemView;
		protected int position;

		public ViewHolder(View view) {
			super(view);
			itemView = view;
		}

		public void setPosition(int p) {
			this.position = p;
		}

	}
}
