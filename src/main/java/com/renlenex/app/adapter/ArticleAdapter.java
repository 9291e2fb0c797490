/*
 * Feeds a RecyclerView-style list that shows one article: a header, an HTML body, a foldable list
 * of videos, other albums, and comments, with a sticky section header above each group through
 * HeaderAdapter. Positions are always resolved the same way: 0 is the header, 1 is the body, and
 * later positions are reduced step by step by the video, other-album and comment counts until one
 * section claims them. getItemCount, getItemViewType, getHeaderId, onBindViewHolder and
 * onBindHeaderViewHolder all repeat that walk and must agree. Playback state (playList,
 * hadThisPlayList, playing, playButtonEnabled) comes from outside through onPlayListChange,
 * setMediaPlaying and setPlayButtonEnabled. That state drives the header play icon, the playing
 * marker on video rows, and what onClick reports to the item listener.
 */
package com.renlenex.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.fragment.ActivityBaseFragment;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnAddFavoriteClickListener;
import com.renlenex.app.listener.OnFavoriteClickListener;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.view.article.AlbumArticleHeaderView;
import com.renlenex.app.view.article.BaseArticleHeaderView;
import com.renlenex.app.view.article.CommentView;
import com.renlenex.app.view.article.HtmlTextView;
import com.renlenex.app.view.article.SingerArticleHeaderView;
import com.renlenex.app.view.article.SingerInterviewArticleHeaderView;
import com.renlenex.app.view.article.SingerRecommendSongArticleHeaderView;
import com.renlenex.app.view.article.ThemeArticleHeaderView;
import com.renlenex.app.view.article.UserArticleHeaderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privetix.widget.HeaderAdapter;

import java.util.LinkedList;

/**
 * Item clicks on video rows, other-album rows and comment videos all land in onClick, which turns
 * the clicked view's tag into a playlist, a play/pause toggle or an album for
 * mOnItemClickListener.
 */
public class ArticleAdapter extends ItemClickBaseAdapter<ArticleAdapter.ViewHolder> implements View.OnClickListener, HeaderAdapter<ArticleAdapter.ViewHolder> {
    Article article;
    private PlayList playList;
    /**
     * Number of video rows shown while folded; getMinVideoCount caps it at the real video count.
     */
    private final int minVideoCount = 4;
    /**
     * Play button found inside the header on each header bind; UI updates posted by
     * setPlayButtonEnabled and setPlayButtonIcon skip it while it is null.
     */
    ImageButton viewArticleHeaderPlay;
    private TextView videoHeaderText;
    /**
     * True when the playlist last passed to onPlayListChange has the same id as this adapter's
     * playlist; the pause icon and the toggle branch in onClick both require it.
     */
    boolean hadThisPlayList = false;
    boolean playing = false;
    boolean playButtonEnabled = false;
    /**
     * Starts folded, so at most minVideoCount videos are listed until the video section header is
     * clicked.
     */
    private boolean videoFolding = true;
    /**
     * Header and body views are built once and handed back for every later view-type 0 or 1
     * request, so their state survives rebinding.
     */
    private View articleHeaderView;
    private View htmlTextView;
    ActivityBaseFragment.ActionBarFunctionListener actionBarFunctionListener;

    private Favorite favorite;
    public void setFavorite(Favorite newFavorite) {
        favorite = newFavorite;
    }

    /**
     * Keeps an existing playlist in step with the new article before the refresh. The play button
     * is only ever enabled here, when the album has at least one video; it is never disabled here.
     */
    public void setArticle(Article article) {
        this.article = article;
        if (playList != null) {
            playList.setPlayList(article);
        }
        this.notifyDataSetChanged();
        if (getVideoSize() > 0) {
            setPlayButtonEnabled(true);
        }
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 0:
                if (articleHeaderView == null) {
                    String articleType = article.getType();
                    String albumType = article.getAlbum().getType();
                    if (articleType.equals("singer_interview")) {
                        articleHeaderView = new SingerInterviewArticleHeaderView(parent.getContext());
                    } else if (articleType.equals("singer_recommend_song")) {
                        articleHeaderView = new SingerRecommendSongArticleHeaderView(parent.getContext());
                    } else if (albumType.equals("theme")) {
                        articleHeaderView = new ThemeArticleHeaderView(parent.getContext());
                    } else if (articleType.equals("recommend_album") || albumType.equals("album")) {
                        articleHeaderView = new AlbumArticleHeaderView(parent.getContext());
                    } else if (albumType.equals("my") || albumType.equals("user")) {
                        articleHeaderView = new UserArticleHeaderView(parent.getContext());
                    } else if (articleType.equals("recommend_singer") || albumType.equals("singer")) {
                        articleHeaderView = new SingerArticleHeaderView(parent.getContext());
                    } else {
                        articleHeaderView = new ThemeArticleHeaderView(parent.getContext());
                    }
                    ((BaseArticleHeaderView)articleHeaderView).setOnPlayButtonOnClickListener(this);
                }
                v = articleHeaderView;
                break;
            case 1:
                if (htmlTextView == null) {
                    htmlTextView = new HtmlTextView(parent.getContext());
                }
                v= htmlTextView ;
                break;

            case 2:
                // Video rows and other-album rows both use this adapter as their row click
                // listener; onClick tells them apart by the tag set during binding.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_video_list_item, null);
                v.setOnClickListener(this);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_other_album_item, null);
                v.setOnClickListener(this);
                break;
            case 4:
                v = new CommentView(parent.getContext());
                ((CommentView) v).setOnCommentVideoClickListener(this);
                // Plain articles are commented by article id. Albums are commented by album id,
                // and "my" or "user" albums are marked as "userAlbum".
                if (article.isArticle()) {
                    ((CommentView) v).setArticleType("article");
                    ((CommentView) v).setArticleId(article.getId());
                } else {
                    ((CommentView) v).setArticleId(article.getAlbum().getId());
                    String type = article.getAlbum().getType();
                    if (type.equals("my") || type.equals("user")) {
                        ((CommentView) v).setArticleType("userAlbum");
                    } else {
                        ((CommentView) v).setArticleType("album");
                    }
                }
                break;
            case 5:
                // Type 5 is the single placeholder row shown when there are no comments.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, null);
                break;
            default:
                v = new View(parent.getContext());
                break;
        }

        return new ArticleAdapter.ViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(ArticleAdapter.ViewHolder holder, int position) {
        // The base adapter's binding runs first, before any per-position content is set.
        super.onBindViewHolder(holder, position);
        final View itemView = holder.itemView;
        if (position == 0) {
            // header
            ((BaseArticleHeaderView)holder.itemView).setArticle(article);

            // Refreshes the stored play-button reference on every header bind and reapplies the
            // current enabled state and icon to it.
            viewArticleHeaderPlay = (ImageButton) holder.itemView.findViewById(R.id.imageButton);
            setPlayButtonEnabled(playButtonEnabled);
            setPlayButtonIcon();

            if (favorite != null) {
                if (holder.itemView instanceof UserArticleHeaderView) {
                    ((UserArticleHeaderView)holder.itemView).setFavorite(favorite);
                }
            }

        } else if (1 == position) {
            ((HtmlTextView)holder.itemView).setAticcle(article);
            ((HtmlTextView)holder.itemView).setAticcle(article);
            ((HtmlTextView)holder.itemView).findViewById(R.id.html_fb_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    actionBarFunctionListener.onFbShare(article);
                }
            });
        } else {
            // items
            position -= 2;

            // Used only to turn 40 dp into pixels for the bottom padding of a section's last row.
            // A failed display lookup is swallowed, and metrics is then used as it is.
            DisplayMetrics metrics = new DisplayMetrics();
            try {
                ((Activity) holder.itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } catch (Exception e) {
            }

            // position is now relative to the first video. For example, folded with 10 videos,
            // adapter position 5 becomes 3, which is the last folded video.
            if ((videoFolding ? getMinVideoCount() : getVideoSize()) > position) {
                VideoInfo videoInfo = null;
                try {
                    videoInfo = article.getAlbum().getVideoInfo().get(position);
                } catch (Exception e) {
                    // A missing video list or an index past its end stops binding this row
                    // altogether.
                    return;
                }
                // The Integer tag is how onClick recognises a video row and which index it plays.
                itemView.setTag(position);
                if (position == 0) {
                    // Recycled rows are re-padded on every bind. The first row gets a top gap
                    // equal to its left padding, later rows get half of it, and the bottom is
                    // reset to 0 so a reused view does not keep an earlier last-row gap.
                    itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingLeft(), itemView.getPaddingRight(), 0);
                } else {
                    itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingLeft() / 2, itemView.getPaddingRight(), 0);
                }
                // The last visible video row gets 40 dp of bottom space; at density 2.0 that is 80
                // px.
                if (position == (videoFolding ? getMinVideoCount() -1 : getVideoSize() - 1)) {
                    itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), (int) (metrics.density * 40));
                }
                // The playing marker appears only on the row whose index matches the playlist's
                // current play index; after onPlayListChange resets that index to -1, no row is
                // marked.
                if (playList != null && playList.getPlayIndex() == position) {
                    holder.itemView.findViewById(R.id.view_video_list_item_is_playing).setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.findViewById(R.id.view_video_list_item_is_playing).setVisibility(View.GONE);
                }
                ((TextView) holder.itemView.findViewById(R.id.view_video_list_item_song_name)).setText(videoInfo.getSong());
                ((TextView) holder.itemView.findViewById(R.id.view_video_list_item_song_singer)).setText(videoInfo.getSinger());
                ImageButton favoriteButton = ((ImageButton) holder.itemView.findViewById(R.id.view_video_list_item_favorite));
                favoriteButton.setTag(videoInfo);
                // The favorite button carries its VideoInfo as a tag for
                // OnAddFavoriteClickListener.
                favoriteButton.setOnClickListener(new OnAddFavoriteClickListener());
                ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(), (ImageView) holder.itemView.findViewById(R.id.view_video_list_item_image));
            } else {
                // position becomes relative to the first other album. The subtraction uses the
                // same folded-or-full video count as getItemCount, so sections line up.
                position -= (videoFolding ? getMinVideoCount() : getVideoSize());
                if (getOtherAlbumSize() > position) {
                    Album album = null;
                    try {
                        album = article.getOtherAlbums().get(position);
                    } catch (Exception e) {

                    }
                    // A missing album is replaced by an empty Album so the row still binds.
                    // onClick ignores albums with an empty id, so such a row does nothing when
                    // tapped.
                    if (album == null) {
                        album = new Album();
                    }
                    itemView.setTag(album);
                    if (position == 0) {
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingLeft(), itemView.getPaddingRight(), 0);
                    } else {
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingLeft() / 2, itemView.getPaddingRight(), 0);
                    }
                    if (position == getOtherAlbumSize() - 1) {
                        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), (int) (metrics.density * 40));
                    }
                    ImageView imageView;
                    // Singer albums use the separate singer layout and image; every other type
                    // uses the normal one. The hidden layout is made INVISIBLE, not GONE.
                    if ("singer".equals(album.getType())) {
                        holder.itemView.findViewById(R.id.view_other_album_item_normal).setVisibility(View.INVISIBLE);
                        holder.itemView.findViewById(R.id.view_other_album_item_singer).setVisibility(View.VISIBLE);
                        imageView = (ImageView) holder.itemView.findViewById(R.id.view_other_album_item_singer_image);
                    } else {
                        holder.itemView.findViewById(R.id.view_other_album_item_normal).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.view_other_album_item_singer).setVisibility(View.INVISIBLE);
                        imageView = (ImageView) holder.itemView.findViewById(R.id.view_other_album_item_image);
                    }
                    ImageLoader.getInstance().displayImage(album.getImage(), imageView);
                    ((TextView) holder.itemView.findViewById(R.id.view_other_album_item_title)).setText(album.getName());
                    ((TextView) holder.itemView.findViewById(R.id.view_other_album_item_singer_name)).setText(album.getSinger());
                    final ImageButton favoriteButton = (ImageButton) holder.itemView.findViewById(R.id.view_other_album_item_favorite);

                    FavoriteDataBase favoriteDatabase = new FavoriteDataBase(favoriteButton.getContext());
                    Favorite favoriteAlbum = new Favorite(album);
                    favoriteButton.setTag(favoriteAlbum);
                    favoriteButton.setOnClickListener(new OnFavoriteClickListener());

                    // The button's selected state mirrors whether this album is already stored as
                    // a favorite, and is set when the database reports through the callback.
                    favoriteDatabase.isDataExist(favoriteAlbum, new OnGetItemListener<Boolean>() {
                        @Override
                        public void onGetItem(Boolean exist) {
                            favoriteButton.setSelected(exist);
                        }
                    });
                } else {
                    // position becomes relative to the comment section. getCommentSize counts one
                    // row more than there are comments.
                    position -= getOtherAlbumSize();
                    if (getCommentSize() > position) {
                        Comment comment = null;
                        try {
                            // For the extra row, index comments.size() throws; the exception is
                            // swallowed and the row is bound with a null comment.
                            comment = article.getComments().get(position);
                        } catch (Exception e) {

                        }
                        ((CommentView) holder.itemView).setComment(getCommentSize() - position - 1, comment);
                    }
                }
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        long id = -1;
        if (2 <= position) {
            position -= 2;
            if ((videoFolding ? getMinVideoCount() : getVideoSize()) > position) {
                id = 1;
            } else {
                position -= (videoFolding ? getMinVideoCount() : getVideoSize());
                if (getOtherAlbumSize() > position) {
                    id = 2;
                } else {
                    position -= getOtherAlbumSize();
                    // The comment section always has at least one row, the placeholder when there
                    // are no comments, so it always has a header id.
                    if ((getCommentSize() > 0 ? getCommentSize() : 1) > position) {
                        id = 3;
                    }
                }
            }
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;

        if (2 <= position) {
            position -= 2;
            if ((videoFolding ? getMinVideoCount() : getVideoSize()) > position) {
                type = 2;
            } else {
                position -= (videoFolding ? getMinVideoCount() : getVideoSize());
                if (getOtherAlbumSize() > position) {
                    type = 3;
                } else {
                    position -= getOtherAlbumSize();
                    if ((getCommentSize() > 0 ? getCommentSize() : 1) > position) {
                        if (getCommentSize() > 0) {
                            type = 4;
                        } else {
                            type = 5;
                        }
                    }
                }
            }
        } else {
            // the header (0) and the html text (1) use their position as view type
            type = position;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (article != null) {
            if (article.getAlbum() != null) {
                count = 2;
                count += (videoFolding ? getMinVideoCount() : getVideoSize());
                count += getOtherAlbumSize();
                count += (getCommentSize() > 0 ? getCommentSize() : 1);
            }
        }
        return count;
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // One layout serves all three section headers; onBindHeaderViewHolder sets its title and
        // whether the fold control shows.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_header_header, null);
        return new ViewHolder(this, v);
    }

    @Override
    public void onBindHeaderViewHolder(ArticleAdapter.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView.findViewById(R.id.view_article_header_title);
        position -= 2;
        if ((videoFolding ? getMinVideoCount() : getVideoSize()) > position) {
            // Keeps the video title view so resetVideoHeaderText can rewrite the count later
            // without a rebind.
            videoHeaderText = text;
            resetVideoHeaderText();

            // The fold control is hidden when folding would change nothing, for example with 4 or
            // fewer videos.
            if (getMinVideoCount() >= getVideoSize()) {
                holder.itemView.findViewById(R.id.view_article_header_folding).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.view_article_header_folding).setVisibility(View.VISIBLE);
            }
        } else {
            position -= (videoFolding ? getMinVideoCount() : getVideoSize());
            if (getOtherAlbumSize() > position) {
                holder.itemView.findViewById(R.id.view_article_header_folding).setVisibility(View.GONE);
                text.setText(R.string.view_article_header_other_album_title);
            } else {
                position -= getOtherAlbumSize();
                if ((getCommentSize() > 0 ? getCommentSize() : 1) > position) {
                    holder.itemView.findViewById(R.id.view_article_header_folding).setVisibility(View.GONE);
                    text.setText(R.string.view_article_header_comment_title);
                }
            }
        }
    }

    /**
     * Folding changes the item count, so the whole list is refreshed rather than single rows.
     */
    public void notifyVideoList() {
        int position = 0;
        position += (videoFolding ? getMinVideoCount() : getVideoSize());
        notifyDataSetChanged();
    }

    public void notifyOtherAlbumItem() {
        int position = 2;
        position += (videoFolding ? getMinVideoCount() : getVideoSize());
        notifyDataSetChanged();
    }

    public void notifyCommentItem() {
        int position = 2;
        position += (videoFolding ? getMinVideoCount() : getVideoSize());
        position += getOtherAlbumSize();
        int size = getCommentSize();
        notifyDataSetChanged();
    }

    /**
     * Only the video header (id 1) reacts to clicks. It flips the fold label and arrow to match
     * the state being entered, toggles folding, and refreshes the list. The return value is true
     * only when the list has just been folded.
     */
    public boolean onHeaderClick(View view, int position, long id) {
        boolean folding = false;
        if (1 == id) {
            if (videoFolding) {
                ((TextView) view.findViewById(R.id.view_article_header_folding_text)).setText(R.string.view_article_header_folding_text_2);
                view.findViewById(R.id.view_article_header_folding_icon).setRotation(0);
            } else {
                ((TextView) view.findViewById(R.id.view_article_header_folding_text)).setText(R.string.view_article_header_folding_text_1);
                view.findViewById(R.id.view_article_header_folding_icon).setRotation(180);
            }
            videoFolding = !videoFolding;
            notifyVideoList();
            folding = videoFolding;
        }
        return folding;
    }

    /**
     * The runnable reads the field rather than the parameter, so if several calls are queued, each
     * applies the latest value.
     */
    public void setPlayButtonEnabled(final boolean enabled) {
        playButtonEnabled = enabled;
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (viewArticleHeaderPlay != null) {
                    viewArticleHeaderPlay.setEnabled(playButtonEnabled);
                }
            }
        });
    }

    /**
     * Pairs with hadThisPlayList: the header shows pause only when both are true.
     */
    public void setMediaPlaying(boolean mediaPlaying) {
        playing = mediaPlaying;
        setPlayButtonIcon();
    }

    /**
     * Called whenever the active player list changes. The first call with a non-empty album id
     * decides this adapter's playlist: it adopts the given one when its id equals the article id
     * or the album id, and otherwise builds one from the article. The result says whether the
     * active list is this adapter's.
     */
    public boolean onPlayListChange(PlayList playList) {
        boolean hadThisPlayList = false;
        try {
            if (this.playList == null && !TextUtils.isEmpty(article.getAlbum().getId())) {
                if (!TextUtils.isEmpty(playList.getId()) && (article.getId().equals(playList.getId()) || article.getAlbum().getId().equals(playList.getId()))) {
                    this.playList = playList;
                } else {
                    this.playList = new PlayList(article);
                }
            }
            // Any null along the way, such as a null id or no playlist yet, is caught and counts
            // as not having this playlist.
            hadThisPlayList = this.playList.getId().equals(playList.getId());
        } catch (NullPointerException ne) {

        }
        if (!hadThisPlayList && this.playList != null) {
            // When another playlist is active, clearing the play index removes the playing marker
            // from every video row.
            this.playList.setPlayIndex(-1);
        }
        this.hadThisPlayList = hadThisPlayList;
        notifyVideoList();
        setPlayButtonIcon();
        return hadThisPlayList;
    }

    private void setPlayButtonIcon() {
        // Posted to the UI thread because playback state can change from other threads; it does
        // nothing until a header has been bound.
        ThreadManager.getInstance().postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (viewArticleHeaderPlay != null) {
                    if (hadThisPlayList && playing) {
                        viewArticleHeaderPlay.setImageResource(R.drawable.pauseall_rest_bg);
                    } else {
                        viewArticleHeaderPlay.setImageResource(R.drawable.playall_rest_bg);
                    }
                }
            }
        });
    }

    public void resetVideoHeaderText() {
        if (videoHeaderText != null) {
            // Fills the video section title with the full video count, even while the list is
            // folded.
            videoHeaderText.setText(videoHeaderText.getContext().getString(R.string.view_article_header_video_title, getVideoSize()));
        }
    }

    private int getMinVideoCount() {
        // Returns the smaller of minVideoCount and the video count: 10 videos give 4, and 2 videos
        // give 2.
        return minVideoCount > getVideoSize() ? getVideoSize() : minVideoCount;
    }

    private int getVideoSize() {
        // Null article, album or video list counts as 0 videos.
        int videoSize = 0;
        try {
            videoSize = article.getAlbum().getVideoInfo().size();
        } catch (NullPointerException ne) {

        }
        return videoSize;
    }

    private int getOtherAlbumSize() {
        int otherAlbumSize = 0;
        try {
            otherAlbumSize = article.getOtherAlbums().size();
        } catch (NullPointerException ne) {

        }
        return otherAlbumSize;
    }

    private int getCommentSize() {
        int commentSize = 0;
        try {
            commentSize = article.getComments().size();
            // One extra row is counted when comments exist, so 3 comments take 4 rows; no comments
            // counts as 0, and callers then reserve one placeholder row.
            if (commentSize > 0) {
                commentSize += 1;
            }
        } catch (NullPointerException ne) {

        }
        return commentSize;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public boolean isHadThisPlayList() {
        return hadThisPlayList;
    }

    public boolean isPlaying() {
        return playing;
    }

    public View getHtmlTextView()
    {
        return htmlTextView;
    }
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // An Integer tag comes from a video row or the header play button. A tag of -1 means
            // the current play index, and anything still negative falls back to 0. Clicking the
            // already-playing item of the active list sends the playing flag so the listener can
            // toggle playback; any other click sets the index and sends the playlist to start it.
            if (v.getTag() instanceof Integer) {
                if (playList != null) {
                    int index = (int) v.getTag();
                    if (-1 == index) {
                        index = playList.getPlayIndex();
                    }
                    if (index < 0) {
                        index = 0;
                    }
                    if (hadThisPlayList && index == playList.getPlayIndex()) {
                        mOnItemClickListener.onClick(v, playing);
                    } else {
                        playList.setPlayIndex(index);
                        mOnItemClickListener.onClick(v, playList);
                    }
                }
            } else if (v.getTag() instanceof Album) {
                // The album's image view, not the whole row, goes to the listener. Its choice
                // matches the singer/normal layout picked during binding.
                Album album = (Album) v.getTag();
                if (!TextUtils.isEmpty(album.getId())) {
                    ImageView imageView;

                    if ("singer".equals(album.getType())) {
                        imageView = (ImageView) v.findViewById(R.id.view_other_album_item_singer_image);
                    } else {
                        imageView = (ImageView) v.findViewById(R.id.view_other_album_item_image);
                    }
                    mOnItemClickListener.onClick(imageView, album);
                }
            } else if (v.getTag() instanceof Comment) {
                Comment comment = (Comment) v.getTag();
                // Builds a playlist from the videos attached to comments, in comment order,
                // skipping comments without a video and videos already added. The play index is
                // set to the clicked comment's video when that video is added; a duplicate video
                // is skipped before the comparison.
                PlayList playList = new PlayList(article.getId() + PlayList.ListType.comment, PlayList.ListType.comment);
                playList.setListName(v.getContext().getString(R.string.view_player_comment_playlist_name, article.getTitle()));
                LinkedList<Comment> comments = article.getComments();
                int size = comments.size();
                for (int i = 0; i < size; i++) {
                    VideoInfo videoInfo = comments.get(i).getVideoInfo();
                    if (videoInfo != null) {
                        LinkedList<VideoInfo> videoInfoLinkedList = playList.getVideoIdList();
                        if (videoInfoLinkedList == null || !videoInfoLinkedList.contains(videoInfo)) {
                            playList.add(videoInfo);
                            if (comment.equals(comments.get(i))) {
                                playList.setPlayIndex(videoInfo);
                            }
                        }
                    }
                }
                mOnItemClickListener.onClick(v, playList);
            }
        }
    }

    /**
     * Holds the adapter that created it. Its base class is an inner class of ItemClickBaseAdapter,
     * so the adapter is passed as the enclosing instance through adapter.super(itemView).
     */
    public static class ViewHolder extends ItemClickBaseAdapter.ViewHolder {
        final ArticleAdapter adapter;

        public ViewHolder(ArticleAdapter adapter, View itemView) {
            adapter.super(itemView);
            this.adapter = adapter;
        }
    }

    /**
     * Drops the article, playlist and cached views so they can be released. Afterwards
     * getItemCount returns 0 and posted UI updates skip the cleared button; a new article must be
     * set before the list shows anything.
     */
    public void destroy() {
        article = null;
        playList = null;
        viewArticleHeaderPlay = null;
        videoHeaderText = null;
        articleHeaderView = null;
        htmlTextView = null;
    }

    /**
     * Must be called before the body's share button can be tapped, because the share click uses
     * this listener.
     */
    public void setOnFragmentFunctionListner(ActivityBaseFragment.ActionBarFunctionListener actionBarFunctionListener)
    {
        this.actionBarFunctionListener = actionBarFunctionListener;
    }
}
