package com.privetix.widget;

import android.view.View;

/**
 * Used to register a sticky header click listener.
 */
public interface OnHeaderClickListener {

    /**
     * @param headerView the clicked on header View.
     * @param position the header position in the RecyclerView data set
     * @param headerId the headerId at the position in the RecyclerView
     */
    void onHeaderClick(View headerView, int position, long headerId);

}
