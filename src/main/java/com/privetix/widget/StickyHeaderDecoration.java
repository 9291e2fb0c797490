package com.privetix.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutParams;
import android.support.v7.widget.RecyclerView.State;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws sticky headers to the top of a {@link RecyclerView}
 * Only for use with a {@link LinearLayoutManager}
 */
public class StickyHeaderDecoration extends ItemDecoration {
    /**
     * One header view per header id, built and bound once for the first position that asks. A
     * cached view is never rebound.
     */
    private final android.support.v4.util.LongSparseArray<View> viewCache = new android.support.v4.util.LongSparseArray<>();
    /**
     * Bounds of the headers drawn in the last pass, keyed by position. Used only for tap
     * hit-testing.
     */
    private final SparseArray<Rect> headerRects = new SparseArray<Rect>();
    private final HeaderAdapter adapter;

    /**
     * Create a RecyclerHeader.ItemDecoration given an adapter
     *  that provides header itemIds and corresponding views.
     *
     * @param adapter the header adapter
     */
    public StickyHeaderDecoration(HeaderAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        // Reserves the header's height above (vertical) or its width left of (horizontal) each
        // group's first item, so drawn headers do not cover items.
        super.getItemOffsets(outRect,view,parent,state);
        int orientation = getOrientation(parent);
        int position = parent.getChildAdapterPosition(view);
        if(isHeaderPosition(position)) {
            View headerView = getHeaderView(parent, position);
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = headerView.getHeight();
            } else {
                outRect.left = headerView.getWidth();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawOver(final Canvas c, RecyclerView parent, State state) {
        super.onDrawOver(c, parent, state);
        int orientation = getOrientation(parent);
        // Cleared on every pass so hit-testing sees only headers drawn this frame.
        headerRects.clear();
        if(parent.getChildCount() > 0 && adapter.getItemCount() > 0) {
            int firstChildPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
            // The first visible item gets a header whenever its id is non-negative, even
            // mid-group; this is the pinned header.
            if(firstChildPosition >= 0 && adapter.getHeaderId(firstChildPosition) >= 0) {

                //first header
                View firstHeader = getHeaderView(parent, firstChildPosition);
                //next header after all visible ones
                View nextHeader = findNextChildBelowHeader(parent);
                //x,y position on screen of first header
                int firstX = Math.max(parent.getChildAt(0).getLeft() - firstHeader.getWidth(), 0);
                // Clamped to 0 so the pinned header stays at the edge. For example, a child top of
                // -40 with a header height of 60 gives max(-100, 0) = 0.
                int firstY = Math.max(parent.getChildAt(0).getTop() - firstHeader.getHeight(), 0);
                //adjust firstX/firstY to make room for the next header if necessary
                int nextPosition = parent.getChildAdapterPosition(nextHeader);
                // Pushes the pinned header back by the overlap. For example, a next top of 100
                // with two headers of 60 gives 100 - 60 - 60 = -20, so firstY moves up by 20.
                if(nextPosition > 0 && isHeaderPosition(nextPosition)){
                    View nextHeaderView = getHeaderView(parent,nextPosition);
                    if(orientation == LinearLayoutManager.VERTICAL) {
                        if (nextHeader.getTop() - nextHeaderView.getHeight() - firstHeader.getHeight() < 0) {
                            firstY += nextHeader.getTop() - nextHeaderView.getHeight() - firstHeader.getHeight();
                        }
                    } else {
                        if (nextHeader.getLeft() - nextHeaderView.getWidth() - firstHeader.getWidth() < 0) {
                            firstX += nextHeader.getLeft() - nextHeaderView.getWidth()- firstHeader.getWidth();
                        }
                    }
                }
                //offset canvas to draw first header
                c.save();
                c.translate(firstX, firstY);
                firstHeader.draw(c);
                c.restore();

                headerRects.put(firstChildPosition, new Rect(
                        firstX,
                        firstY ,
                        firstX + firstHeader.getWidth(),
                        firstY + firstHeader.getHeight())
                );
            }

            // Starts at 1 because index 0 was handled above. Each group start draws its header in
            // the space reserved for it.
            for(int i = 1; i < parent.getChildCount(); i++){
                int position = parent.getChildAdapterPosition(parent.getChildAt(i));
                if(isHeaderPosition(position)) {
                    View header = getHeaderView(parent, position);
                    int top = 0, left = 0;
                    if(orientation==LinearLayoutManager.VERTICAL){
                        top = parent.getChildAt(i).getTop() - header.getHeight();
                    }else {
                        left = parent.getChildAt(i).getLeft() - header.getWidth();
                    }
                    c.save();
                    c.translate(left, top);
                    header.draw(c);
                    c.restore();
                    headerRects.put(position, new Rect(
                            left,
                            top,
                            left + header.getWidth(),
                            top + header.getHeight()
                    ));
                }
            }
        }
    }

    /**
     * Finds the first child that lies beyond the header pinned to the top.
     *
     * @param parent the recycler view holding the header view
     * @return the next visible view beyond the header at the top of the recyclerView.
     */
    private View findNextChildBelowHeader(RecyclerView parent) {
        // Returns the first child whose edge, less its margin, lies past the first child's header,
        // or null if no child does.
        View firstView = parent.getChildAt(0);
        View header = getHeaderView(parent,parent.getChildAdapterPosition(firstView));

        for(int i = 0; i < parent.getChildCount(); i++)	{
            View child = parent.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if(getOrientation(parent)==LinearLayoutManager.VERTICAL) {
                if (	(child.getTop() - lp.topMargin) > header.getHeight())	{
                    return child;
                }
            }else {
                if (	(child.getLeft() - lp.leftMargin) > header.getWidth())	{
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Gets the adjustedOrientation based on the {@link LinearLayoutManager}.
     *
     * @param parent the recycler view
     * @return  the adjustedOrientation: {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    private int getOrientation(RecyclerView parent) {
        // Any layout manager other than LinearLayoutManager throws.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
    }

    /**
     * Gets the position of the header under the specified (x, y) coordinates.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return position of header, or -1 if not found
     */
    public int getHeaderPositionForPoint(int x, int y) {
        // Returns the first rect that contains the point, using rects from the last draw pass.
        for(int i = 0; i < headerRects.size(); i++) {
            if(headerRects.get(headerRects.keyAt(i)).contains(x,y)) {
                return headerRects.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Gets the header view for the associated position.  If it doesn't exist yet, it will be
     * created, measured, and laid out.
     *
     * @param parent the recyclerview to display the header in
     * @param position position of the header view to display
     * @return the header view
     */
    public View getHeaderView(RecyclerView parent, int position) {

        // The header is never attached to the parent, so it is measured and laid out here by hand.
        // It is exact across the scroll axis and unspecified along it, less the parent padding,
        // and placed at 0,0 for canvas translation.
        long key = adapter.getHeaderId(position);
        View header = viewCache.get(key);
        if(header == null) {
            ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            // WRAP_CONTENT defaults give getChildMeasureSpec a width and height to read.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;
            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidthSpec, childHeightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            viewCache.put(key,header);
        }

        return header;
    }

    /**
     * Determines if an item in the RecyclerView is at the start of a new group.
     *
     * @param position the item adapter position
     * @return true, if is header position
     */
    private boolean isHeaderPosition(int position){
        // A position is a header if it is the first with a non-negative id, or its id is
        // non-negative and differs from the previous one. For example, ids [-1,3,3,5] give headers
        // at 1 and 3.
        return position >= 0 && (findFirstHeaderPosition() == position || (adapter.getHeaderId(position) >=0 && (position> 0 && position < adapter.getItemCount()) && adapter.getHeaderId(position) != adapter.getHeaderId(position-1)));
    }

    /**
     * A linear scan run on every isHeaderPosition call. Returns -1 when no item has a header.
     */
    private int findFirstHeaderPosition(){
        for(int i = 0; i < adapter.getItemCount(); i++) {
            if(adapter.getHeaderId(i) >=0) return i;
        }
        return -1;
    }
}
