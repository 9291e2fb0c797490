/*
 * Feeds a RecyclerView a single list made of two sections: album search results first, then the
 * videos of a play list. Every position-based method (view type, header id, binding) subtracts the
 * search count to reach play list indexes, and a null list counts as empty. Both setters replace
 * their data and refresh the whole list. Row clicks come back to onClick, which reads the row tag
 * to tell an album from a play list index. Binding the last play list row also fires the optional
 * last-item callback.
 */
package com.renlenex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnScrollLastItemListener;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.SearchItem;
import com.renlenex.app.pojo.VideoInfo;
import com.privetix.widget.HeaderAdapter;

import java.util.LinkedList;

/**
 * Also implements the header contract, so each row reports a header id and the header views are
 * bound by section.
 */
public class SearchResultListAdapter extends ItemClickBaseAdapter<SearchResultListAdapter.ViewHolder>
        implements View.OnClickListener,HeaderAdapter<SearchResultListAdapter.ViewHolder>{

    /**
     * Occupies positions 0 to size-1. The same list object is kept, so callers that change it in
     * place must call notifySearchItemChanged.
     */
    private LinkedList<SearchItem> searchItems;
    /**
     * Its videos follow the search items. Example: 3 search items and 5 videos give 8 rows, and
     * position 4 is video 1.
     */
    private PlayList playList;
    /**
     * Queried for each bound album to decide whether its favorite button starts selected.
     */
    private FavoriteDataBase favoriteDataBase;
    /**
     * Optional; told when the final play list row is bound, for example to load more.
     */
    private OnScrollLastItemListener mOnScrollLastItemListener;

    public SearchResultListAdapter(Context context) {
        favoriteDataBase = new FavoriteDataBase(context);
    }

    public void setPlayList(PlayList playList){
        this.playList = playList;
        super.notifyDataSetChanged();
    }

    /**
     * Stores the caller's list reference and redraws every row.
     */
    public void setSearchItem(LinkedList<SearchItem> searchItems){
        this.searchItems = searchItems;
        super.notifyDataSetChanged();
    }

    public void notifySearchItemChanged(){
        super.notifyDataSetChanged();
    }

    public void notifyPlayListChanged(){
        super.notifyDataSetChanged();
    }
    @Override
    public SearchResultListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // 0 is a singer album, 1 is any other album, 2 is a play list video; getItemViewType's -1
        // falls to the empty placeholder view.
        switch (viewType){
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_singer_result, null);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_album_result, null);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_play_list,null);
                break;
            default:
                itemView = new View(parent.getContext());
                break;
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchResultListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A search row returns early after binding, so the play list branch only sees positions
        // past the search items, shifted to play list indexes.
        if (searchItems != null){
            if (position < getSearchItemsCount()){
                Album album = searchItems.get(position).getAlbum();
                // An entry without an album leaves the recycled row as it was.
                if (album == null){
                    return;
                }

                // The Album tag is what onClick uses to treat this row as an album click.
                holder.itemView.setTag(album);
                holder.itemView.setOnClickListener(this);

                ImageView cover = (ImageView) holder.itemView.findViewById(R.id.cover);
                if (cover != null) {
                    ImageLoader.getInstance().displayImage(album.getImage(), cover);
                }

                TextView albumName = (TextView) holder.itemView.findViewById(R.id.album_name);
                if (albumName != null) {
                    albumName.setText(album.getName());
                }

                String singerName = album.getSinger();
                // A null or empty singer shows the unknown-artist label.
                if (TextUtils.isEmpty(singerName)){
                    singerName = holder.itemView.getResources().getString(R.string.artist_unknow_label);
                }
                TextView singerNameTextView = (TextView) holder.itemView.findViewById(R.id.singer_name);
                if (singerNameTextView != null){
                    singerNameTextView.setText(singerName);
                }

                initFavoriteButton(new Favorite(album), (ImageButton) holder.itemView.findViewById(R.id.favorite_button));
                return;
            }
            // positions after the search items belong to the play list
            position -= getSearchItemsCount();
        }
        // When searchItems is null, no shift happens, and the raw position is already a play list
        // index.
        if (position >= 0 && position < getPlayListCount()){
            VideoInfo videoInfo = null;
            if (playList != null){
                videoInfo = playList.get(position);
            }

            if (videoInfo == null){
                return;
            }

            // Stores the play list index as an Integer, which onClick uses to start playback at
            // that index.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);

            TextView playListName = (TextView) holder.itemView.findViewById(R.id.play_list_name);
            if (playListName != null) {
                // Shows "singer-song", or only the song when the singer is empty.
                playListName.setText(TextUtils.isEmpty(videoInfo.getSinger()) ? videoInfo.getSong() : videoInfo.getSinger() + "-" + videoInfo.getSong());
            }
            ImageView cover = (ImageView) holder.itemView.findViewById(R.id.play_list_cover);
            if (cover != null) {
                ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(), cover);
            }
            TextView timeLong = (TextView) holder.itemView.findViewById(R.id.time_long);
            if (timeLong != null){
                timeLong.setText(String.valueOf(videoInfo.getDurationTime()));
            }
            ImageButton removeOrAddButton = (ImageButton) holder.itemView.findViewById(R.id.remove_or_add_play_list_button);
            if (removeOrAddButton != null){
                removeOrAddButton.setTag(videoInfo);
                removeOrAddButton.setOnClickListener(new OnAddFavoriteClickListener());
            }

            // Fires only when the last video is bound, passing the row and its Integer index tag.
            if (position == (getPlayListCount() - 1) && mOnScrollLastItemListener != null){
                mOnScrollLastItemListener.onLastItem(holder.itemView, holder.itemView.getTag());
            }
        }
    }

    /**
     * Tags the button with the favorite for its click listener; the selected state arrives later
     * through the database callback, so it can update after binding.
     */
    protected void initFavoriteButton(Favorite favorite, final ImageButton button){
        if (button != null){
            button.setTag(favorite);
            button.setOnClickListener(new OnFavoriteClickListener());
            favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
                @Override
                public void onGetItem(Boolean item) {
                    button.setSelected(item);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (position < getSearchItemsCount()){
            // Albums whose type equals "singer" get the singer layout, and all others get the
            // album layout.
            type = searchItems.get(position).getAlbum().getType().equals("singer") ? 0 : 1;
        }
        int searchListCount = getSearchItemsCount();
        // For a search position the shifted value is negative, so the album type set above is
        // kept.
        position -= searchListCount;
        if (position >= 0 && position <= getPlayListCount()){
            type = 2;
        }
        return type;
    }

    @Override
    public long getHeaderId(int position) {
        // Header id 0 groups the search results and 1 groups the play list videos.
        long headid = -1L;
        if (searchItems != null && position < getSearchItemsCount()){
            headid = 0;
        }
        int searchListCount = getSearchItemsCount();
        position -= searchListCount;
        if (position >= 0 && position <= getPlayListCount()){
            headid = 1;
        }
        return headid;
    }

    @Override
    public ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header,null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int position) {
        // Search rows get the singer title, and play list rows get the play list title.
        if (searchItems != null && position < getSearchItemsCount()){
            ((TextView)holder.itemView.findViewById(R.id.header_title)).setText(holder.itemView.getResources().getString(R.string.singer));
        }
        int searchListCount = getSearchItemsCount();
        position -= searchListCount;
        if (position >= 0 && position <= getPlayListCount()){
            ((TextView)holder.itemView.findViewById(R.id.header_title)).setText(holder.itemView.getResources().getString(R.string.play_list));
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are the search items plus the play list videos, with no extra header rows.
        int count = 0;
        count += getSearchItemsCount();
        count += getPlayListCount();

        return count;
    }

    /**
     * A null list throws on size(), which is caught and counted as zero.
     */
    private int getSearchItemsCount() {
        int count = 0;
        try {
            count += searchItems.size();
        }catch(NullPointerException e){
            // no search items set yet
        }
        return count;
    }

    private int getPlayListCount() {
        int count = 0;
        try {
            count += playList.size();
        }catch(NullPointerException e){
            // no play list set yet
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // An Album tag passes the row's cover image and the album to the listener.
        if (v.getTag() instanceof Album){
            Album album = (Album) v.getTag();
            ImageView imageView = (ImageView) v.findViewById(R.id.cover);
            if (mOnItemClickListener != null){
                mOnItemClickListener.onClick(imageView, album);
            }
        } else if (v.getTag() instanceof Integer){
            int index = (int) v.getTag();
            // The play index is set before the listener runs, so it receives the play list already
            // pointing at the tapped video.
            playList.setPlayIndex(index);
            if (mOnItemClickListener != null){
                mOnItemClickListener.onClick(v, playList);
            }
        }
    }

    public void setOnScrollLastItemListener(OnScrollLastItemListener listener){
        mOnScrollLastItemListener = listener;
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
