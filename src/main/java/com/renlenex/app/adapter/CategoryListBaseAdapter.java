/*
 * Base for sectioned lists of album lists. Subclasses translate an adapter position into a section
 * index and a position within that section through getPosition. This class uses the section index
 * to build headers named after each album list. It also forwards item clicks by view tag and sets
 * up favourite buttons whose selected state comes from an asynchronous database lookup.
 */
package com.renlenex.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.Favorite;
import com.privetix.widget.HeaderAdapter;

public abstract class CategoryListBaseAdapter extends ItemClickBaseAdapter<CategoryListBaseAdapter.ViewHolder> implements View.OnClickListener, HeaderAdapter<CategoryListBaseAdapter.ViewHolder> {

    /**
     * One entry per section; the section index from getPosition indexes this array.
     */
    protected AlbumList[] albumLists;

    public void setAlbumList(AlbumList[] albumLists) {
        this.albumLists = albumLists;
        notifyDataSetChanged();
    }


    /**
     * Returns the section index at [0] and the position within the section at [1], or null for
     * positions that belong to no section.
     */
    protected abstract int[] getPosition(int position);

    public String getAlbumListName(Album album) {
        String albumListName = null;
        // Returns the name of the first list whose albums contain the album, by the list's
        // contains check, or null if none does. albumLists must be set before this is called.
        for (AlbumList list : albumLists) {
            if (list.getAlbums().contains(album)) {
                albumListName = list.getName();
                break;
            }
        }
        return albumListName;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v, v.getTag());
        }
    }

    @Override
    public long getHeaderId(int position) {
        long headerId = -1;
        int[] sectionAndPosition = getPosition(position);
        if (sectionAndPosition != null) {
            // With a single album list every position gets -1. With several lists the id is the
            // section index, so rows in the same section share one header.
            if (albumLists.length > 1) {
                headerId = 0;
                headerId += sectionAndPosition[0];
            }
        }
        return headerId;
    }


    @Override
    public void onBindHeaderViewHolder(ViewHolder viewHolder, int position) {
        int[] sectionAndPosition = getPosition(position);
        if (sectionAndPosition != null) {
            AlbumList albumList = albumLists[sectionAndPosition[0]];
            String name = albumList.getName();
            ((TextView) viewHolder.itemView.findViewById(R.id.tv_item_header_name)).setText(name);

        }
    }

    protected void initFavoriteButton(Favorite favorite, final ImageButton favoriteButton) {
        // The button's tag carries the favorite for OnFavoriteClickListener. The selected state is
        // set when the lookup reports whether the favorite is stored.
        FavoriteDataBase favoriteDataBase = new FavoriteDataBase(favoriteButton.getContext());
        favoriteButton.setTag(favorite);
        favoriteButton.setOnClickListener(new OnFavoriteClickListener());
        favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean exist) {
                favoriteButton.setSelected(exist);
            }
        });
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
        public ViewHolder(View view) {
            super(view);

        }
    }


}
