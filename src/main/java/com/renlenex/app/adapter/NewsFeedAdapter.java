/*
 * Lists news feed entries in a RecyclerView and routes taps through the inherited item-click
 * listener. Binding tags each row with its NewsFeed and tags the owner's name and picture with the
 * owner value, and it registers the adapter itself as their click handler; onClick then picks what
 * to report from the tag's type. Each row also gets a favorite button whose selected state comes
 * from a FavoriteDataBase lookup. setNewsFeeds replaces the whole list and rebinds every row.
 */
package com.renlenex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.member.FacebookMember;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.NewsFeed;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

public class NewsFeedAdapter extends ItemClickBaseAdapter<NewsFeedAdapter.ViewHolder> implements View.OnClickListener {

    private LinkedList<NewsFeed> newsFeeds;

    public void setNewsFeeds(LinkedList<NewsFeed> newsFeeds) {
        this.newsFeeds = newsFeeds;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_newsfeed, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder newsFeedViewHolder, final int position) {
        super.onBindViewHolder(newsFeedViewHolder, position);
        // A missing list, or a null inside an entry, throws here. The exception is swallowed, so
        // the row keeps whatever was bound up to that point, which can be stale data from a
        // recycled holder.
        try {
            final NewsFeed item = newsFeeds.get(position);
            // onClick inspects this tag later to report which feed was tapped.
            newsFeedViewHolder.itemView.setTag(item);
            newsFeedViewHolder.itemView.setOnClickListener(this);

            ImageView imageImageView = (ImageView) newsFeedViewHolder.itemView.findViewById(R.id.iv_newsfeed_image);

            TextView nameTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_name);

            TextView introTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_intro);

            TextView countTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_count);

            TextView ownerNameTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_ownername);
            // Both owner views carry the same owner value, so a tap on either is reported the same
            // way.
            ownerNameTextView.setTag(item.getOwner());
            ownerNameTextView.setOnClickListener(this);
            ImageView ownerImageView = (ImageView) newsFeedViewHolder.itemView.findViewById(R.id.iv_newsfeed_owner);
            ownerImageView.setTag(item.getOwner());
            ownerImageView.setOnClickListener(this);

            TextView clickTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_click);

            TextView commentTextView = (TextView) newsFeedViewHolder.itemView.findViewById(R.id.tv_newsfeed_comment);

            ImageButton imageButton = (ImageButton) newsFeedViewHolder.itemView.findViewById(R.id.ib_newsfeed_favorite);

            ImageLoader.getInstance().displayImage(item.getImageUrl(), imageImageView);

            nameTextView.setText(item.getName());

            introTextView.setText(item.getIntro());

            countTextView.setText(String.valueOf(item.getSongCount()));

            ownerNameTextView.setText(item.getOwnername());
            String imageUrl = FacebookMember.getUserImageUrl(item.getOwner());
            ImageLoader.getInstance().displayImage(imageUrl, ownerImageView);

            // The click counter is formatted into a string resource rather than shown as a bare
            // number.
            clickTextView.setText(clickTextView.getResources().getString(R.string.com_renlenex_app_fs_player_click, item.getClickCounter()));

            commentTextView.setText(String.valueOf(item.getCommentCount()));

            // Built from the feed entry so that the button's tag and the database lookup refer to
            // the same entry.
            Favorite favorite = new Favorite(item);
            initFavoriteButton(favorite, imageButton);

        } catch (NullPointerException e) {

        }
    }

    /**
     * Tags the button with the favorite for OnFavoriteClickListener to read, then asks the
     * database whether the entry is already saved and marks the button selected if it is. A new
     * FavoriteDataBase is created on every bind, and the selected state is set whenever the
     * callback runs.
     */
    protected void initFavoriteButton(final Favorite favorite, final ImageButton button) {
        FavoriteDataBase dataBase = new FavoriteDataBase(button.getContext());
        button.setTag(favorite);
        button.setOnClickListener(new OnFavoriteClickListener());
        dataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean exist) {
                button.setSelected(exist);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Row taps carry a NewsFeed tag and are reported against the tapped row. A String tag,
        // which the owner views carry when the owner value is text, is reported against the owner
        // view's parent, with the owner as data. Any other tag, or a missing listener, is ignored.
        Object tag = v.getTag();
        if (tag instanceof NewsFeed) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, v.getTag());
            }
        } else if (tag instanceof String) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick((View) v.getParent(), v.getTag());
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so all holders share one recycling pool.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setNewsFeeds has supplied a list; the caught exception covers a null
        // list.
        int count = 0;
        try {
            count += newsFeeds.size();
        } catch (Exception e) {

        }

        return count;
    }

    public class ViewHolder extends ItemClickBaseAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
