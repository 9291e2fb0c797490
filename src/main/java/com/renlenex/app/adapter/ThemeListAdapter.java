/*
 * Shows albums from several album lists two per row, with a blank spacer of fixed height at
 * position 0. Each list takes ceil(size/2) rows; getItemCount and getPosition both use this rule,
 * so a position maps to a list index and a row index. Binding fills the row's first slot with
 * album row*2 and the second slot with album row*2+1. The second slot is hidden when a list has an
 * odd size. Padding gives each list's first and last rows extra space.
 */
package com.renlenex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.AlbumList;
import com.renlenex.app.pojo.Favorite;

public class ThemeListAdapter extends CategoryListBaseAdapter {

    /**
     * Height in pixels of the blank spacer row at position 0.
     */
    private int headerHeight;

    public ThemeListAdapter(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public CategoryListBaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType){
            case 0:
                // The spacer has neither slot view, so the click-listener lookups below find
                // nothing.
                itemView = new View(parent.getContext());
                itemView.setTag("header");
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_list_item, null);
                break;
        }
        ViewHolder vh = new ViewHolder(itemView);
        try {
            // Both slots send clicks to the base class listener. For the spacer the lookup returns
            // null, which throws and is caught.
            vh.itemView.findViewById(R.id.search_singer_item_content).setOnClickListener(this);
            vh.itemView.findViewById(R.id.theme_item2).setOnClickListener(this);
        }catch(NullPointerException e){
            // the header spacer has no item views
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Here the second value is a row within the list, not an album index.
        int[] indexPos = getPosition(position);
        if (indexPos != null) {
            View theme_item1_container = holder.itemView.findViewById(R.id.theme_item1_container);
            theme_item1_container.setBackgroundColor(theme_item1_container.getResources().getColor(R.color.transparent_background));
            // The first row of a list gets a top padding of twice the left padding; other rows use
            // the left padding.
            if (indexPos[1] == 0){
                theme_item1_container.setPadding(theme_item1_container.getPaddingLeft(),
                        theme_item1_container.getPaddingLeft() *2, theme_item1_container.getPaddingRight(), 0);
            }else{
                theme_item1_container.setPadding(theme_item1_container.getPaddingLeft(),
                        theme_item1_container.getPaddingLeft(), theme_item1_container.getPaddingRight(), 0);
            }
            // each row shows two albums
            int count = albumLists[indexPos[0]].getAlbums().size()%2 == 0 ?
                    albumLists[indexPos[0]].getAlbums().size()/2 :albumLists[indexPos[0]].getAlbums().size()/2+1;
            // Turns the row count into the last row's index. Example: 5 albums give 3 rows, so the
            // last index is 2.
            count --;
            // The last row of each list also gets a bottom padding equal to the left padding.
            if (count == indexPos[1]){
                theme_item1_container.setPadding(theme_item1_container.getPaddingLeft(),
                        theme_item1_container.getPaddingTop(), theme_item1_container.getPaddingRight(),
                        theme_item1_container.getPaddingLeft());
            }
            // Example: row 2 holds albums 4 and 5 of its list.
            int albumIndex = indexPos[1] *2;
            Album album = albumLists[indexPos[0]].getAlbums().get(albumIndex);

            holder.itemView.findViewById(R.id.search_singer_item_content).setTag(album);

            ImageLoader.getInstance().displayImage(album.getImage(),(ImageView)holder.itemView.findViewById(R.id.cover));
            TextView albumName = (TextView) holder.itemView.findViewById(R.id.album_name);
            albumName.setText(album.getName());
            initFavoriteButton(new Favorite(album), (ImageButton) holder.itemView.findViewById(R.id.favorite_button));

            // With 5 albums, row 2 asks for album 5, which throws, so the second slot becomes
            // INVISIBLE and still keeps its space.
            try {
                Album album2 = albumLists[indexPos[0]].getAlbums().get(albumIndex +1);
                holder.itemView.findViewById(R.id.theme_item2).setTag(album2);
                ImageLoader.getInstance().displayImage(album2.getImage(),(ImageView)holder.itemView.findViewById(R.id.theme_img2));
                TextView albumName2 = (TextView) holder.itemView.findViewById(R.id.theme_txt2);
                albumName2.setText(album2.getName());
                holder.itemView.findViewById(R.id.theme_item2).setVisibility(View.VISIBLE);
                initFavoriteButton(new Favorite(album2),
                        (ImageButton) holder.itemView.findViewById(R.id.favorite_button2));
            }catch (Exception e){
                // odd album count: the second slot of the last row stays hidden
                holder.itemView.findViewById(R.id.theme_item2).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public CategoryListBaseAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header, null);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The 1 is the spacer. Lists of sizes 5 and 4 add 3 and 2 rows, for a total of 6.
        count += 1;
        try {
            for (AlbumList albumList : albumLists) {
                count += albumList.getAlbums().size() % 2 == 0 ?
                        albumList.getAlbums().size() / 2 : albumList.getAlbums().size() / 2 + 1;
            }
        }catch(Exception e){

        }
        return count;
    }

    // maps an adapter position to {album list index, row index}, null for the header
    @Override
    protected int[] getPosition(int position) {
        // Example: sizes 5 and 4 give 3 and 2 rows. Position 4 gives index 3, which is not below
        // 3, so the result is {1, 0}.
        if (position <= 0){
            return null;
        }
        int listCount = albumLists.length;
        int listIndex = position -1;
        for (int i = 0; i < listCount; i++){
            // The rule ceil(size/2) must match getItemCount, or positions would land on the wrong
            // row.
            int pageCount = albumLists[i].getAlbums().size() %2 ==0 ?
                    albumLists[i].getAlbums().size() / 2 :albumLists[i].getAlbums().size()/2 + 1;
            if (listIndex < pageCount){
                return new int[]{i,listIndex};
            }
            listIndex -= pageCount;
        }
        return null;
    }

}
