package com.privetix.widget;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.ViewGroup;

/**
 * Interface for a {@link RecyclerView.Adapter} that provides sticky header support
 */
public interface HeaderAdapter<VH extends ViewHolder>{

    /**
     * Returns the header id for the item at the given position.
     *
     * @param position the item position
     * @return the header id, or a negative value if the item has no header
     */
    long getHeaderId(int position);

    /**
     * Creates a new header ViewHolder.
     *
     * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     *
     * @param parent the header's view parent
     * @return a view holder for the created view
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Updates the header view to reflect the header data for the given position
     *
     * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
     *
     * @param viewholder the header view holder
     * @param position the header's item position
     */
    void onBindHeaderViewHolder(VH viewholder, int position);

    /**
     * @return the total number of items in your data set
     */
    int getItemCount();

}
