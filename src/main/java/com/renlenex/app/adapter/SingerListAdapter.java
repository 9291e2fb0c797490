/*
 * Lists singers from several album lists as one flat list, with a blank spacer of fixed height at
 * position 0. getPosition turns an adapter position into a list index and an album index, which
 * binding uses to fetch the album. The counting in getItemCount has to match the walk in
 * getPosition. Clicks on the content view go to the base class, which acts as the listener, and
 * the album is taken from the view's tag.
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

public class SingerListAdapter extends CategoryListBaseAdapter {

    /**
     * Height in pixels of the blank spacer row at position 0.
     */
    private int headerHeight;

    public SingerListAdapter(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public CategoryListBaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType){
            case 0:
                // The spacer is a plain View with no content, so the click-listener lookup below
                // finds nothing.
                itemView = new View(parent.getContext());
                itemView.setTag("header");
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_singer_result, null);
                break;
        }
        ViewHolder vh = new ViewHolder(itemView);
        // findViewById returns null for the spacer, and that NullPointerException is caught.
        try {
            vh.itemView.findViewById(R.id.search_singer_item_content).setOnClickListener(this);
        }catch(NullPointerException e){
            // the header spacer has no content view
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Null for position 0, so the spacer is never bound.
        int[] indexPos = getPosition(position);
        if (indexPos != null) {
            Album album = albumLists[indexPos[0]].getAlbums().get(indexPos[1]);
            View searchSingerItemContent = holder.itemView.findViewById(R.id.search_singer_item_content);
            searchSingerItemContent.setTag(album);

            // The background is reset to transparent each time, because recycled views keep
            // whatever was set earlier.
            searchSingerItemContent.setBackgroundColor(searchSingerItemContent.getResources().getColor(R.color.transparent_background));

            initFavoriteButton(new Favorite(album), (ImageButton) holder.itemView.findViewById(R.id.favorite_button));

            ImageLoader.getInstance().displayImage(album.getImage(),(ImageView)holder.itemView.findViewById(R.id.cover));

            TextView albumName = (TextView) holder.itemView.findViewById(R.id.album_name);
            albumName.setText(album.getName());

            TextView singerName = (TextView) holder.itemView.findViewById(R.id.singer_name);
            // The second line shows an album count, not the singer's name.
            String singerNameText = singerName.getResources().getString(R.string.search_album_count, album.getNum());
            singerName.setText(singerNameText);

            // The divider is hidden on the last album of each list, so lists are visually
            // separated.
            if (indexPos[1] == albumLists[indexPos[0]].getAlbums().size() - 1){
                holder.itemView.findViewById(R.id.decorate_line).setVisibility(View.GONE);
            }else{
                holder.itemView.findViewById(R.id.decorate_line).setVisibility(View.VISIBLE);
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
        // The 1 is the spacer. A null array or list is caught and leaves the count at the spacer
        // alone.
        int count = 0;
        count += 1;
        try {
            for (AlbumList albumList : albumLists) {
                count += albumList.getAlbums().size();
            }
        }catch(Exception e){

        }
        return count;
    }

    // maps an adapter position to {album list index, album index}, null for the header
    @Override
    protected int[] getPosition(int position) {
        // Example: list sizes 3 and 2. Position 4 gives index 3, which is not below 3, so 3 is
        // subtracted and the result is {1, 0}.
        if (position <= 0){
            return null;
        }
        // Returns null when the position runs past the last list.
        int listCount = albumLists.length;
        int listIndex = position -1;
        for (int i = 0; i < listCount; i++){
            int pageCount = albumLists[i].getAlbums().size();
            if (listIndex < pageCount){
                return new int[]{i,listIndex};
            }
            listIndex -= pageCount;
        }
        return null;
    }

}
