/*
 * Shows a banner at position 0 followed by one row per category item, each drawn by a view chosen
 * from the item's type string. getItemViewType maps album, theme, singer and rank to types 1 to 4,
 * and onCreateViewHolder builds the matching category view. onBindViewHolder passes the item and
 * the adapter's item click listener into that view. setCategoryListItem replaces the array and
 * redraws everything.
 */
package com.renlenex.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.renlenex.app.pojo.CategoryListItem;
import com.renlenex.app.view.BannerView;
import com.renlenex.app.view.category.AlbumCategoryView;
import com.renlenex.app.view.category.BaseCategoryView;
import com.renlenex.app.view.category.RankCategoryView;
import com.renlenex.app.view.category.SingerCategoryView;
import com.renlenex.app.view.category.ThemeCategoryView;

public class CategoryAdapter extends ItemClickBaseAdapter<CategoryAdapter.ViewHolder> {

    private CategoryListItem[] categoryListItems;

    public void setCategoryListItem(CategoryListItem[] categoryListItems) {
        this.categoryListItems = categoryListItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // A null or unknown type yields -1 and lands on the default case. That plain View is not a
        // BaseCategoryView, so it receives no data when bound.
        switch (viewType) {
            case 0:
                view = new BannerView(parent.getContext(), "categoryBanner");
                break;
            case 1:
                view = new AlbumCategoryView(parent.getContext());
                break;

            case 2:
                view = new ThemeCategoryView(parent.getContext());
                break;

            case 3:
                view = new SingerCategoryView(parent.getContext());
                break;

            case 4:
                view = new RankCategoryView(parent.getContext());
                break;

            default:
                view = new View(parent.getContext());
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // Position 0 is the banner; category items are read at position minus one.
        if (position > 0) {
            int index = position - 1;
            if (viewHolder.itemView instanceof BaseCategoryView) {
                BaseCategoryView baseCategoryView = (BaseCategoryView) viewHolder.itemView;
                baseCategoryView.setCategoryListItem(categoryListItems[index % categoryListItems.length]);
                // The category view gets the listener as it stands at bind time, so a listener set
                // later only reaches rows bound after that.
                baseCategoryView.setOnItemClickListener(mOnItemClickListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        if (position <= 0) {
            viewType = 0;
        } else {
            int index = position - 1;
            // No modulo here, so position minus one must be a valid index; getItemCount keeps it
            // in range by counting length plus one.
            CategoryListItem categoryListItem = categoryListItems[index];
            String type = categoryListItem.getType();
            if (type != null) {
                if (type.equals("album")) {
                    viewType = 1;
                } else if (type.equals("theme")) {
                    viewType = 2;
                } else if (type.equals("singer")) {
                    viewType = 3;
                } else if (type.equals("rank")) {
                    viewType = 4;
                }
            }
        }
        return viewType;
    }


    @Override
    public int getItemCount() {
        // With no array set, only the banner slot is counted.
        return categoryListItems != null ? categoryListItems.length + 1 : 1;
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

}
