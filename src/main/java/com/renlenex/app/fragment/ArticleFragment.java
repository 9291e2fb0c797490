package com.renlenex.app.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ArticleAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.dialog.YesOrNoDialog;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnChocoActionCompleteListener;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.listener.OnAddVideoButtonClickListener;
import com.renlenex.app.listener.OnArticleRecyclerViewScrollListener;
import com.renlenex.app.listener.OnCaeateFavoriteClickListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Comment;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.service.MediaPlayerService;
import com.renlenex.app.utils.http.push.ChocoAddComment;
import com.renlenex.app.utils.parse.YouyubeToPlayList;
import com.privetix.widget.StickyHeaderDecoration;
import com.privetix.widget.HeaderTouchListener;
import com.privetix.widget.OnHeaderClickListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

import tw.evderen.animation.AnimationManager;
import tw.evderen.animator.ViewAnimator;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

/**
 * Acts at once as click handler for list items and the bottom bar, as an observer of both favorite
 * databases, as the receiver of comment-send results and favorite lookups, as a media-state
 * listener and as the sticky-header click handler.
 */
public class ArticleFragment extends ActivityBaseFragment implements
        View.OnClickListener, ItemClickBaseAdapter.OnItemClickListener<Object>,
        Observer, OnChocoActionCompleteListener, OnGetItemListener<Favorite>,
        MediaPlayerService.OnMediaStateChangeListener, OnHeaderClickListener {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_article;
    }

    RecyclerView recyclerView;
    View albumImageViewBg;
    View albumImageView;

    @Override
    protected void findView(ViewGroup viewGroup) {
        // setupViewComponent dereferences every one of these fields without a null check, so they
        // must be bound before it runs.
        recyclerView = (RecyclerView) findViewTById(viewGroup, R.id.recyclerView);

        articleHeader = (ViewGroup) findViewTById(viewGroup, R.id.articleHeader);
        articleHeaderTextView = (TextView) findViewTById(viewGroup, R.id.articleHeaderTextView);
        articleHeaderButton = (ViewGroup) findViewTById(viewGroup, R.id.articleHeaderButton);
        articleHeaderButtonImage = (ImageView) findViewTById(viewGroup, R.id.articleHeaderButtonImage);
        articleHeaderButtonText = (TextView) findViewTById(viewGroup, R.id.articleHeaderButtonText);

        articleBottomEditText = (EditText) findViewTById(viewGroup, R.id.articleBottomEditText);
        articleBottomEditTextUnFocu = findViewTById(viewGroup, R.id.articleBottomEditTextUnFocu);
        articleBottomImage = (ImageView) findViewTById(viewGroup, R.id.articleBottomImage);
        articleBottomSendButton = (ImageButton) findViewTById(viewGroup, R.id.articleBottomSendButton);
        articleBottomImageCancel = (ImageView) findViewTById(viewGroup, R.id.articleBottomImageCancel);

    }

    @Override
    protected void setupViewComponent() {
        // The base setup runs first so that anything it prepares, such as the progress bar and
        // swipe layout used below, exists before this fragment's own wiring.
        super.setupViewComponent();

        // These registrations are static, so onDestroy removes each of them; otherwise the
        // listener lists would keep calling into a destroyed fragment.
        MediaPlayerService.addOnMediaStateChangeListener(this);
        FavoriteDataBase.registerObserver(this);
        FavoriteVideoListDataBase.registerObserver(this);

        // The "article" argument is required: a missing bundle or a missing entry leaves article
        // null and the dereferences below throw.
        Bundle bundle = getArguments();
        favoriteDataBase = new FavoriteDataBase(getMainActivity());
        favoriteVideoListDataBase = new FavoriteVideoListDataBase(getMainActivity());
        article = (Article) bundle.getSerializable("article");

        // The adapter reports item clicks back to onClick(View, Object) and reaches action-bar
        // functions through mActionBarFunctionListener.
        listAdapter = new ArticleAdapter();
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnFragmentFunctionListner(mActionBarFunctionListener);
        linearLayoutManager = new LinearLayoutManager(getMainActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The decoration draws sticky headers from the adapter, and the touch listener uses the
        // same decoration to map a tap onto a header and hand it to onHeaderClick.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(listAdapter);
        recyclerView.addItemDecoration(decor);

        HeaderTouchListener headerTouchListener = new HeaderTouchListener(recyclerView, decor);
        headerTouchListener.setOnHeaderClickListener(this);
        recyclerView.addOnItemTouchListener(headerTouchListener);

        // Brings the header button and adapter in line with the player's state at creation, since
        // state-change callbacks only report later changes.
        if (isMediaPlaying())
            onMediaStart();
        else
            onMediaStop();

        // The play button is enabled up front only when the album already carries at least one
        // video; a YouTube playlist enables it later once a page arrives.
        if (this.article.getAlbum().getVideoInfo() != null && this.article
                .getAlbum().getVideoInfo().size() > 0)
            listAdapter.setPlayButtonEnabled(true);

        // With a YouTube playlist id, any preloaded videos are dropped because getVideoFromYouyube
        // refills the list from the playlist; the catch covers an album or video list that is
        // null.
        try {
            if (!TextUtils.isEmpty(article.getAlbum().getYoutubePlayListID()))
                this.article.getAlbum().getVideoInfo().clear();
        } catch (NullPointerException ignored) {
        }

        // Types other than "article" can render from the argument immediately, while an "article"
        // waits for the network and registers progress-bar work meanwhile.
        if (!"article".equals(article.getType()))
            listAdapter.setArticle(this.article);
        else
            getProgressBar().addWork();

        onPlayListChange(getVideoUrlList());

        // Runs once, just before the list first draws, so the album image view exists in the
        // adapter's rows and can be looked up.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            // Removing the listener first keeps this from running on every frame;
                            // if the tree observer is gone, the frame is skipped by returning
                            // false.
                            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        } catch (NullPointerException e) {
                            return false;
                        }

                        if (getView() != null) {
                            albumImageView = getView().findViewById(R.id.albumImageView);
                            albumImageViewBg = getView().findViewById(R.id.albumImageViewBg);
                            // The background stays invisible until onAnimationEnd fades it in.
                            if (albumImageViewBg != null)
                                albumImageViewBg.setAlpha(0f);
                            if (albumImageView != null) {
                                // This tag value matches the one onClick(Album) puts on the tapped
                                // thumbnail, which lets AnimationManager pair the source and
                                // target views for the shared-image move; the data load then
                                // starts in onViewAnimationEnd.
                                albumImageView.setTag(AnimationManager.getTagKey(), "album_imageView");
                                AnimationManager.getInstance(getMainActivity()).animateToViews(albumImageView);
                            } else {
                                // Without an album image there is nothing to animate, so loading
                                // starts straight away.
                                ArticleFragment.this.getData();
                            }

                            return true;
                        } else {
                            return false;
                        }
                    }
                });

        // The scroll listener is given both the adapter and the floating header so it can drive
        // the header while the list scrolls.
        recyclerView.setOnScrollListener(new OnArticleRecyclerViewScrollListener(this.listAdapter, articleHeader));

        // The header play button is handled by the adapter's click listener, which sees the tag -1
        // on this view.
        articleHeaderButton.setTag(-1);
        articleHeaderButton.setOnClickListener(this.listAdapter);

        // Losing focus hides the soft keyboard for the comment field.
        articleBottomEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getMainActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(articleBottomEditText.getWindowToken(), 0);
                }
            }
        });
        // A touch on this overlay only clears the comment field's focus; it is consumed when focus
        // was actually cleared and passed on otherwise.
        articleBottomEditTextUnFocu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
                    articleBottomEditText.clearFocus();
                    return true;
                }
                return false;
            }
        });
        // Same tag value as the video thumbnail in onClick(VideoInfo), so a picked video's
        // thumbnail animates into this attachment image.
        articleBottomImage.setTag(
                AnimationManager.getTagKey(),
                "dailog_video_image");
        articleBottomSendButton.setOnClickListener(this);
        articleBottomImage.setOnClickListener(this);
        articleBottomImageCancel.setOnClickListener(this);

    }

    /**
     * Chooses the load path by album type. For example, "user" sets the title, loads comments and
     * fetches the user album, "my" asks FavoriteOnlineManager for the stored favorite, and any
     * other type, including a null one, loads the article or album from the server.
     */
    @Override
    protected void getData() {
        String type = null;
        // A missing album raises here and leaves type null, which sends control to getArticleData.
        try {
            type = article.getAlbum().getType();
        } catch (Exception ignored) {
        }
        if (article != null) {
            if ("my".equals(type) || "user".equals(type)) {
                articleHeaderTextView.setText(article.getTitle());
                getAlbumComment();
                if ("my".equals(type)) {
                    FavoriteOnlineManager.getInstance().getFavorite(favorite);
                } else {
                    getUserAlbum();
                    // The "user" type is set on the current favorite right away; the fetched
                    // favorite gets the same type in the callback before it replaces this one.
                    favorite.setFavoriteType("user");
                }
            } else {
                getArticleData();
            }
        }
    }

    /**
     * Fetches a user album and turns the response's "data" object into a Favorite, which goes
     * through onGetItem exactly like a favorite from the local manager.
     */
    private void getUserAlbum() {
        // Only one main request is kept; starting a new one cancels the one in flight.
        if (dataManager != null)
            dataManager.cancel();
        dataManager = new DataManager(getMainActivity());
        dataManager
                .setProgressBarId(getProgressBar().getId())
                .setCallback(new DataCallback() {
                           @Override
                           public void onGetData(boolean notModified, Object response) {
                               try {
                                   String jsonString = DataManager.toJSONObject(response).getJSONObject("data").toString();
                                   Favorite favorite = new Gson().fromJson(jsonString, Favorite.class);
                                   favorite.setFavoriteType("user");
                                   onGetItem(favorite);
                               } catch (Exception ignored) {
                               }
                               // Clearing the field marks the main request as finished, so a later
                               // load has nothing to cancel; parse failures are swallowed and
                               // leave the screen unchanged.
                               dataManager = null;
                           }

                           @Override
                           public void onMissConnect() {
                               Toast.makeText(getMainActivity(),
                                       R.string.missing_connect,
                                       Toast.LENGTH_LONG).show();
                               // A connection failure ends the pull-to-refresh spinner so it does
                               // not keep running.
                               swipeRefreshLayout.setRefreshing(false);
                               dataManager = null;
                           }
                       }
                );
        // The favorite id selects which user album the endpoint returns.
        dataManager.execute("http://api.example/api/v2/userAlbum/" + favorite.getFavoriteId());
    }

    /**
     * Loads full content from the server: with no article id the album is fetched by album id and
     * wrapped as an Article, otherwise the article is fetched by its own id.
     */
    private void getArticleData() {
        if (dataManager != null)
            dataManager.cancel();
        dataManager = new DataManager(getActivity());
        try {
            // The response cache is always bypassed; the progress bar may not exist yet, hence the
            // catch.
            dataManager
                    .setCacheEnabled(false)
                    .setProgressBarId(getProgressBar().getId());
        } catch (NullPointerException ignored) {
        }
        try {
            // A pull-to-refresh forces a fresh fetch; with no swipe layout the default stays.
            dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
        } catch (NullPointerException ignored) {
        }

        // An empty article id marks content that is an album rather than an article.
        if (TextUtils.isEmpty(this.article.getId())) {
            dataManager.setCallback(
                    new DataCallback() {
                        @Override
                        public void onGetData(boolean notModified, Object response) {
                            try {
                                String jsonString = DataManager.toJSONObject(response).getJSONObject("data").toString();
                                onGetArticleOrAlbum(Album.class, jsonString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataManager = null;
                        }

                        @Override
                        public void onMissConnect() {
                            Toast.makeText(getMainActivity(),
                                    R.string.missing_connect,
                                    Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);
                            dataManager = null;
                        }
                    });
            dataManager.execute("http://api.example/api/v2/album/" + this.article.getAlbum().getId());
        } else {
            // Article fetches are always forced, whatever the swipe state.
            dataManager.setForceRefresh(true);
            dataManager.setCallback(
                    new DataCallback() {
                        @Override
                        public void onGetData(boolean notModified, Object response) {
                            try {
                                String jsonString = DataManager.toJSONObject(response).getJSONObject("data").toString();
                                onGetArticleOrAlbum(Article.class, jsonString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dataManager = null;
                        }

                        @Override
                        public void onMissConnect() {
                            Toast.makeText(getMainActivity(),
                                    R.string.missing_connect,
                                    Toast.LENGTH_LONG).show();
                            swipeRefreshLayout.setRefreshing(false);
                            dataManager = null;
                        }
                    });
            dataManager.execute("http://api.example/api/v2/article/" + this.article.getId() + "?version=4.4.4");
        }
    }

    /**
     * Replaces the current article with the parsed response and refreshes every view that depends
     * on it. An Album class wraps the album in a new Article. A YouTube playlist id hands
     * refresh-ending to the playlist callback; otherwise refresh ends here. Any
     * NullPointerException, such as one after onDestroy has cleared the adapter, silently abandons
     * the rest.
     */
    final void onGetArticleOrAlbum(Class<? extends Object> dataClass, String jsonString) {
        try {
            Gson gson = new Gson();
            if (Article.class == dataClass) {
                this.article = gson.fromJson(jsonString, Article.class);
            } else {
                Album album = gson.fromJson(jsonString, Album.class);
                this.article = new Article(album);
            }
            this.listAdapter.setArticle(this.article);
            this.articleHeaderTextView.setText(article.getTitle());
            // The playlist is read again because the new article may match what the player
            // currently holds.
            onPlayListChange(mActionBarFunctionListener.getVideoUrlList());
            // The link menu may have been created before the data arrived, so its visibility is
            // recomputed now.
            setLinkMenu();

            if (!TextUtils.isEmpty(this.article.getAlbum().getYoutubePlayListID())) {
                getVideoFromYouyube();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Related albums and comments are fetched 300 ms later, and onAnimationEnd(null) fades
            // in the background even when no entry animation ran.
            ThreadManager.getInstance().postToUIThread(new Runnable() {
                @Override
                public void run() {
                    getOtherAlbum();
                    getAlbumComment();
                    onAnimationEnd(null);
                }
            }, 300);
        } catch (NullPointerException ignored) {
        }

    }

    /**
     * Holds only the most recent playlist-page request, so cancel affects just the last page
     * started.
     */
    private DataManager youtubeDataManager;

    /**
     * Starts a fresh playlist load: the album's video list is reset to an empty LinkedList, any
     * earlier page request is cancelled, and paging begins with an empty page token.
     */
    private void getVideoFromYouyube() {
        if (article != null) {
            if (article.getAlbum().getVideoInfo() == null) {
                article.getAlbum().setVideoInfos(new LinkedList<VideoInfo>());
            } else {
                article.getAlbum().getVideoInfo().clear();
            }
            if (youtubeDataManager != null)
                youtubeDataManager.cancel();
            getVideoFromYouyube("");
        }
    }

    /**
     * Fetches one page of up to 50 playlist items and chains the next request while the response
     * carries another page token. With 120 items this makes three requests of 50, 50 and 20, and
     * the list and adapter are refreshed after each one.
     */
    final void getVideoFromYouyube(String nextPageToken) {
        if (article != null) {
            String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&key=YOUR_YOUTUBE_API_KEY&playlistId="
                    + article.getAlbum().getYoutubePlayListID()
                    + "&pageToken=" + nextPageToken;

            youtubeDataManager = new DataManager(getActivity());
            try {
                // Only the first page, with the empty token, shows the progress bar, so later
                // pages load quietly.
                if (TextUtils.isEmpty(nextPageToken))
                    youtubeDataManager.setProgressBarId(getProgressBar().getId());
            } catch (NullPointerException ignored) {
            }
            youtubeDataManager.setCacheEnabled(false)
                    .setCallback(new DataCallback() {
                        @Override
                        public void onGetData(boolean notModified, Object response) {
                            try {
                                // The parser is built over the album's current video list, and its
                                // resulting list is stored back on the album.
                                YouyubeToPlayList youyubeToPlayList
                                        = new YouyubeToPlayList(article.getAlbum()
                                        .getVideoInfo());
                                youyubeToPlayList.putJSON(DataManager.toJSONObject(response));
                                // The next page is requested before this page's results are
                                // applied, so loading overlaps with the view update.
                                if (youyubeToPlayList.isHasNext()) {
                                    String pageToken = youyubeToPlayList.getNextPageToken();
                                    getVideoFromYouyube(pageToken);
                                }
                                LinkedList<VideoInfo> videoInfoList = youyubeToPlayList.getVideoInfos();
                                article.getAlbum().setVideoInfos(videoInfoList);
                                // Once any page has arrived there is something to play, so the
                                // play button is enabled.
                                listAdapter.setPlayButtonEnabled(true);

                                listAdapter.notifyVideoList();
                                listAdapter.resetVideoHeaderText();
                            } catch (Exception ignored) {
                            }
                            // The refresh spinner stops after every page, including one whose
                            // parsing failed.
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onMissConnect() {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getMainActivity(),
                                    R.string.missing_connect,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
            youtubeDataManager.execute(url);
        }

    }

    private DataManager otherAlbumDataManager;

    /**
     * Loads albums related to the current content and appends each one to the article; the article
     * endpoint is used for articles and the album endpoint for everything else.
     */
    final void getOtherAlbum() {
        if (article != null) {
            if (this.otherAlbumDataManager != null) {
                this.otherAlbumDataManager.cancel();
            }
            this.otherAlbumDataManager = new DataManager(getMainActivity());
            this.otherAlbumDataManager.setCallback(
                    new DataCallback() {
                        @Override
                        public void onGetData(boolean notModified, Object response) {
                            try {
                                // The response's "data" field must be an array; a JSON error only
                                // logs, and a connection failure is ignored without a message.
                                String jsonString = DataManager.toJSONObject(response).getJSONArray("data").toString();
                                Gson gson = new Gson();

                                for (Album album : gson.fromJson(jsonString, Album[].class)) {
                                    article.addOtherAlbum(album);
                                }
                                listAdapter.notifyOtherAlbumItem();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMissConnect() {
                        }
                    })
            ;
            if (article.isArticle()) {
                this.otherAlbumDataManager.execute("http://api.example/api/v2/article/otherAlbum/" +
                        this.article.getId());
            } else {
                this.otherAlbumDataManager.execute("http://api.example/api/v2/album/otherAlbum/" +
                        this.article.getAlbum().getId());
            }
        }

    }

    private DataManager commentDataManager;

    /**
     * Loads the comment list and stores it on the article for articles or on the album otherwise.
     */
    final void getAlbumComment() {
        if (article != null) {
            if (this.commentDataManager != null) {
                this.commentDataManager.cancel();
            }
            this.commentDataManager = new DataManager(getMainActivity());
            this.commentDataManager.setCallback(
                    new DataCallback() {
                        @Override
                        public void onGetData(boolean notModified, Object response) {
                            try {
                                String jsonString = DataManager.toJSONObject(response).getJSONArray("data").toString();
                                Gson gson = new Gson();
                                // The array is copied into a LinkedList because Arrays.asList
                                // gives a fixed-size view, while onChocoActionComplete later calls
                                // addFirst on the comment list.
                                Comment[] commentArray = gson.fromJson(jsonString, Comment[].class);

                                List<Comment> list = Arrays.asList(commentArray);
                                LinkedList<Comment> linkedList = new LinkedList<>(list);

                                if (article.isArticle()) {
                                    article.setComments(linkedList);
                                } else {
                                    article.getAlbum().setComments(linkedList);
                                }

                                listAdapter.notifyCommentItem();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMissConnect() {

                        }
                    })
            ;
            // Articles and "live_stream" items take their comments by article id, "my" and "user"
            // albums use the user-album endpoint, and all other albums use the album endpoint,
            // each by substituting the id into "{id}".
            if (article.isArticle() || "live_stream".equals(article.getType())) {
                this.commentDataManager.execute("http://api.example/api/v2/article/{id}/comment".replace("{id}",
                        this.article.getId()));
            } else {
                String type = article.getAlbum().getType();
                if (type.equals("my") || type.equals("user")) {
                    this.commentDataManager.execute("http://api.example/api/v2/userAlbum/{id}/comment".replace("{id}",
                            this.article.getAlbum().getId()));
                } else {
                    this.commentDataManager.execute("http://api.example/api/v2/album/{id}/comment".replace("{id}",
                            this.article.getAlbum().getId()));
                }
            }
        }

    }

    /**
     * Created in setupViewComponent and cleared in onDestroy; the static observer registration is
     * separate from this instance.
     */
    FavoriteDataBase favoriteDataBase;
    private FavoriteVideoListDataBase favoriteVideoListDataBase;
    /**
     * The content being shown; network loads and onGetItem replace or reset it.
     */
    Article article;
    /**
     * Built lazily from the article in update(), then replaced by any favorite delivered to
     * onGetItem.
     */
    Favorite favorite;

    /**
     * Runs when a favorite database notifies its observers and also after the options menu is
     * built. For "my" albums it reloads the stored favorite into onGetItem and leaves the page
     * once the record no longer exists; for other types it shows the filled or empty heart by
     * whether the favorite is stored.
     */
    @Override
    public void update() {
        if (this.article != null) {
            if (favorite == null) {
                favorite = new Favorite(this.article);
            }
            if (this.article.getAlbum().getType().equals("my"))
                favoriteDataBase.findData(favorite, this);
            favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
                @Override
                public void onGetItem(Boolean item) {
                    // The existence check answers asynchronously, and the catch covers a fragment
                    // that was destroyed in the meantime.
                    try {
                        if (article.getAlbum().getType().equals("my")) {
                            if (!item) {
                                getMainActivity().onBackPressed();
                            }
                        } else {
                            if (favoriteMenu != null) {
                                if (item) {
                                    favoriteMenu.setIcon(R.drawable.btn_loved);
                                } else {
                                    favoriteMenu.setIcon(R.drawable.btn_love);
                                }
                            }
                        }
                    } catch (NullPointerException ignored) {
                    }
                }
            });
        }
    }

    /**
     * Adopts a favorite from a lookup or a user-album load: the title, the article's contents and
     * the adapter all follow it. It is ignored once onDestroy has cleared the adapter or when no
     * favorite was found.
     */
    @Override
    public void onGetItem(Favorite favorite) {
        if (listAdapter != null && favorite != null) {
            this.favorite = favorite;
            setActionBarTitle(favorite.getName());
            this.article.reset(favorite);
            this.listAdapter.setFavorite(favorite);
            this.listAdapter.setArticle(this.article);
            // The favorite arrives only after a load, so this is where the refresh spinner for
            // that load ends.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Exists only for non-"my" content; update() leaves it alone while it is null.
     */
    MenuItem favoriteMenu;
    private MenuItem linkMenu;

    @Override
    public String getName(Context context) {
        return context.getString(R.string.page_article);
    }

    @Override
    protected void initActionBar() {
        // The title uses the article's property name until a loaded favorite replaces it.
        setActionBarTitle(article.getPropertyName());
        setActionBarMenuState(com.balysv.materialmenu.MaterialMenuDrawable.IconState.ARROW);
    }

    /**
     * "my" favorites get the edit menu and other content gets the favorite and link actions;
     * update() then runs so the heart icon reflects the database as soon as the menu exists.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (article.getAlbum().getType().equals("my")) {
            inflater.inflate(R.menu.menu_edit_favorite, menu);
            actionEditName = menu.findItem(R.id.action_editName);
            actionEdit = menu.findItem(R.id.action_edit);
            actionDeletePlaylist = menu.findItem(R.id.action_deletePlaylist);
            actionDelete = menu.findItem(R.id.action_delete);
            actionEdit.setVisible(true);
        } else {
            inflater.inflate(R.menu.menu_fragment_article, menu);
            favoriteMenu = menu.findItem(R.id.action_favorite);
            linkMenu = menu.findItem(R.id.action_link);
            setLinkMenu();
        }
        update();

    }

    /**
     * Shows the link action with the article's link text only when a link exists; it is called
     * both when the menu is built and when data arrives, since either can come first.
     */
    public void setLinkMenu() {
        if (linkMenu != null && article != null) {
            if (TextUtils.isEmpty(article.getLink())) {
                linkMenu.setVisible(false);
            } else {
                linkMenu.setVisible(true);
                linkMenu.setTitle(this.article.getLinkText());
            }
        }
    }

    /**
     * Menu ids are read by album type, because the two types inflate different menus; every
     * selection still falls through to the base handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (article.getAlbum().getType().equals("my")) {
            switch (item.getItemId()) {
                case R.id.action_editName:
                    OnCaeateFavoriteClickListener listener = new OnCaeateFavoriteClickListener(favorite);
                    listener.onCaeateFavoriteClick(getMainActivity());
                    break;
                case R.id.action_edit:
                    onEditMenuClick();
                    break;
                case R.id.action_deletePlaylist:
                    // Deletion waits for confirmation; update() leaves the page whenever it finds
                    // the "my" favorite missing.
                    YesOrNoDialog dialog = new YesOrNoDialog(getMainActivity());
                    dialog.setTitle(R.string.del_favorite_ok);
                    dialog.setContent(R.string.del_favorite_ok_content);
                    dialog.setOnButtonClick(new Runnable() {
                        @Override
                        public void run() {
                            favoriteDataBase.deleteData(favorite);
                        }
                    });
                    dialog.show();
                    break;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.action_link:
                    onLinkClick();
                    break;
                case R.id.action_favorite:
                    onAddFavoriteClick();
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the playlist editor for the current favorite, passed as the "favorite" argument.
     */
    private void onEditMenuClick() {
        MyAlbumPlayListFragment fragment = new MyAlbumPlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("favorite", this.favorite);
        fragment.setArguments(bundle);
        startNewFragment(fragment);
    }

    /**
     * Toggles the favorite: a stored favorite is deleted and a missing one added, each with a
     * toast naming it. Nothing happens if the activity is gone by the time the existence check
     * answers.
     */
    private void onAddFavoriteClick() {
        favoriteDataBase.isDataExist(favorite, new OnGetItemListener<Boolean>() {
            @Override
            public void onGetItem(Boolean isExsit) {
                if (getMainActivity() != null && !getMainActivity().isFinishing()) {
                    if (isExsit) {
                        favoriteDataBase.deleteData(favorite);
                        Toast.makeText(getMainActivity(), getMainActivity().getString(R.string.delete_favorite, favorite.getName()), Toast.LENGTH_SHORT).show();

                    } else {
                        favoriteDataBase.addData(getMainActivity(), favorite);
                        Toast.makeText(getMainActivity(), getMainActivity().getString(R.string.add_favorite, favorite.getName()), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Reports the link open with the title and link, then opens the link with ACTION_VIEW; any
     * failure, such as a null link or no app to handle it, is swallowed.
     */
    private void onLinkClick() {
        try {
            String link = article.getLink();
            sendGAEven(getString(R.string.open_link), article.getTitle(), link);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ignored) {
        }

    }

    /**
     * Undoes setupViewComponent's registrations and cancels pending requests before clearing the
     * fields, so late callbacks that check for null skip their work.
     */
    @Override
    public void onDestroy() {
        FavoriteDataBase.removeObserver(this);
        FavoriteVideoListDataBase.removeObserver(this);

        MediaPlayerService.removeOnMediaStateChangeListener(this);

        if (listAdapter != null)
            listAdapter.destroy();

        if (this.youtubeDataManager != null)
            this.youtubeDataManager.cancel();
        if (this.otherAlbumDataManager != null)
            this.otherAlbumDataManager.cancel();
        if (this.commentDataManager != null)
            this.commentDataManager.cancel();

        favoriteDataBase = null;

        article = null;
        recyclerView = null;
        linearLayoutManager = null;
        listAdapter = null;
        favoriteMenu = null;
        linkMenu = null;
        albumImageViewBg = null;

        this.youtubeDataManager = null;
        this.otherAlbumDataManager = null;
        this.commentDataManager = null;

        super.onDestroy();
    }

    @Override
    public void onAnimationStart() {

    }

    /**
     * Fades the album background in over 200 ms and drops the reference, so the fade happens at
     * most once even though it is reached both from the entry animation and from
     * onGetArticleOrAlbum.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (albumImageViewBg != null) {
            albumImageViewBg.animate().alpha(1f).setDuration(200).start();
            albumImageViewBg = null;
        }
    }

    @Override
    public void onViewAnimationStart(ViewAnimator viewAnimation, View view, Animator animator) {

    }

    /**
     * When the album image lands, data loading starts; when a picked video's thumbnail lands on
     * the attachment image, the cancel button fades in from the zero alpha that onClick(VideoInfo)
     * gave it.
     */
    @Override
    public void onViewAnimationEnd(ViewAnimator viewAnimation, View view, Animator animator) {
        if (albumImageView != null && albumImageView.equals(view)) {
            this.getData();
        }
        if (articleBottomImage != null && articleBottomImage.equals(view)) {
            articleBottomImageCancel.animate().alpha(1f).start();
        }
    }

    @Override
    public void onViewAnimationCancel(ViewAnimator viewAnimation, Animator animator) {

    }

    @Override
    public void onViewAnimationRepeat(ViewAnimator viewAnimation, Animator animator) {

    }

    /**
     * Dispatches adapter clicks by item type: a PlayList becomes the playing list, a Boolean is
     * the current playing state and toggles playback, an Album opens a nested page, and a
     * VideoInfo becomes the comment attachment.
     */
    @Override
    public void onClick(View view, Object item) {
        if (item instanceof PlayList) {
            setVideoUrlList((PlayList) item);
        } else if (item instanceof Boolean) {
            Boolean isPlaying = (Boolean) item;
            if (isPlaying)
                pauseMedia();
            else
                playMedia();
        } else if (item instanceof Album) {
            Album album = (Album) item;
            sendGAEven(getString(R.string.add_band_and_album_view), album.getName(), album.getId());
            // Only singer and album items get the shared-image tag, so only they animate into the
            // new page's album image.
            if ("singer".equals(album.getType()) || "album".equals(album.getType())) {
                view.setTag(AnimationManager.getTagKey(), "album_imageView");
                AnimationManager.getInstance(getMainActivity()).setFromViews(view);
            }

            ArticleFragment fragment = new ArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("article", new Article(album));

            // The launch location is the tapped view's center: a view at (100, 400) that is 200 by
            // 120 gives (200, 460).
            int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(view);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
            bundle.putIntArray("location", location);
            fragment.setArguments(bundle);
            startNewFragment(fragment);
        } else if (item instanceof VideoInfo) {
            // The thumbnail is tagged as the animation source, and the VideoInfo is stored as the
            // attachment image's tag, which the send button reads; the cancel button is made
            // visible but transparent until the animation ends.
            VideoInfo videoInfo = (VideoInfo) item;
            //  縮圖動畫
            View imageView = view.findViewById(R.id.videoItemImage);
            imageView.setTag(AnimationManager.getTagKey(), "dailog_video_image");
            AnimationManager.getInstance(getMainActivity()).setFromViews(imageView);


            //  留言
            articleBottomImage.setTag(videoInfo);
            ImageLoader.getInstance().displayImage(videoInfo.getImageUrl(), articleBottomImage);
            articleBottomImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            articleBottomImageCancel.setVisibility(View.VISIBLE);
            articleBottomImageCancel.setAlpha(0);
        }
    }

    @Override
    public void onServiceConnect() {

    }

    @Override
    public void onStartVideoInfo() {
        // Refreshes the video rows when the player starts a video.
        if (listAdapter != null)
            listAdapter.notifyVideoList();
    }

    @Override
    public void onMediaStart() {
        if (listAdapter != null)
            listAdapter.setMediaPlaying(true);
        setHeaderPlayButtonIcon();
    }

    /**
     * Pausing and stopping look the same here: the adapter shows not-playing and the header shows
     * the play icon.
     */
    @Override
    public void onMediaPause() {
        onMediaStop();
    }

    @Override
    public void onMediaStop() {
        if (listAdapter != null)
            listAdapter.setMediaPlaying(false);
        setHeaderPlayButtonIcon();
    }

    /**
     * Passes the player's new playlist to the adapter first, since the header icon depends on the
     * adapter's view of it.
     */
    @Override
    public void onPlayListChange(PlayList playList) {
        if (listAdapter != null)
            listAdapter.onPlayListChange(playList);
        setHeaderPlayButtonIcon();
    }

    private ViewGroup articleHeader;
    private ViewGroup articleHeaderButton;
    private ImageView articleHeaderButtonImage;
    private TextView articleHeaderButtonText;
    private TextView articleHeaderTextView;
    EditText articleBottomEditText;
    private View articleBottomEditTextUnFocu;
    private ImageView articleBottomImage;
    private ImageButton articleBottomSendButton;
    private ImageView articleBottomImageCancel;

    /**
     * The stop icon and play-all text appear only when the adapter holds the player's current
     * playlist and it is playing; every other case shows the play icon.
     */
    private void setHeaderPlayButtonIcon() {
        if (listAdapter != null) {
            if (listAdapter.isHadThisPlayList() && listAdapter.isPlaying()) {
                articleHeaderButtonImage.setImageResource(R.drawable.btn_stop);
                articleHeaderButtonText.setText(R.string.article_playAll_title);
            } else {
                articleHeaderButtonImage.setImageResource(R.drawable.btn_play_s);
                articleHeaderButtonText.setText(R.string.article_play_title);
            }
        }
    }

    @Override
    public void onHeaderClick(View itemView, int position, long headerId) {
        // The view scrolls to position 2 only when the adapter reports that it handled the header
        // tap.
        if (listAdapter.onHeaderClick(itemView, position, headerId)) {
            recyclerView.scrollToPosition(2);
        }
    }

    ArticleAdapter listAdapter;

    private LinearLayoutManager linearLayoutManager;
    private MenuItem actionEditName;
    private MenuItem actionEdit;
    private MenuItem actionDeletePlaylist;
    private MenuItem actionDelete;

    /**
     * Routes taps on the comment bar's send button, attachment image and attachment cancel button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.articleBottomSendButton:
                onArticleBottomSendButtonClick();
                break;
            case R.id.articleBottomImage:
                onArticleBottomImageClick();
                break;
            case R.id.articleBottomImageCancel:
                onarticleBottomImageCancel();
                break;
        }
    }

    /**
     * Empty text gives a hint, and a logged-out user is sent to log in without sending. Otherwise
     * the comment goes out with the attached video or null, the input and attachment are cleared
     * at once, and the result arrives later in onChocoActionComplete.
     */
    private void onArticleBottomSendButtonClick() {
        if (TextUtils.isEmpty(this.articleBottomEditText.getText())) {
            Toast.makeText(getMainActivity(), R.string.message_empty_alter, Toast.LENGTH_SHORT).show();
        } else {
            if (MemberManager.getInstance().isLogin()) {
                ChocoAddComment chocoAddComment = new ChocoAddComment();
                chocoAddComment.setOnChocoActionCompleteListener(this);
                chocoAddComment.sendComment(article,
                        this.articleBottomEditText.getText().toString(),
                        (VideoInfo) this.articleBottomImage.getTag()
                        );
                Toast.makeText(getMainActivity(), R.string.send_comment_message, Toast.LENGTH_SHORT).show();
                this.articleBottomEditText.setText("");
                onarticleBottomImageCancel();
                if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
                    articleBottomEditText.clearFocus();
                }
            } else {
                MemberManager.getInstance().login();
            }

        }
    }

    /**
     * Opens the video picker over the adapter's playlist and registers this fragment as its item
     * listener; focus is cleared first so the keyboard hides.
     */
    private void onArticleBottomImageClick() {
        PlayList playList = this.listAdapter.getPlayList();
        if (articleBottomEditText != null && articleBottomEditText.isFocused()) {
            articleBottomEditText.clearFocus();
        }
        OnAddVideoButtonClickListener listener
                = new OnAddVideoButtonClickListener(getMainActivity(), playList, articleBottomImage);
        listener.onClick(articleBottomImage);
        listener.setOnItemClickListener(this);
    }

    /**
     * Removes the attachment: the null tag means the next send carries no video, and the default
     * image and scale type come back.
     */
    private void onarticleBottomImageCancel() {
        this.articleBottomImage.setTag(null);
        this.articleBottomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.articleBottomImage.setImageResource(R.drawable.btn_lipstick);
        this.articleBottomImageCancel.setVisibility(View.GONE);
    }

    /**
     * An empty result means the send failed. Otherwise the returned JSON is parsed into a Comment,
     * reported, put at the top of the list and the comment rows refreshed on the UI thread.
     * Results that arrive after the activity has finished are dropped.
     */
    @Override
    public void onChocoActionComplete(String chocoComment) {
        if (getMainActivity() != null && !getMainActivity().isFinishing()) {
            if (TextUtils.isEmpty(chocoComment)) {
                Toast.makeText(getMainActivity(), R.string.send_comment_error, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(getMainActivity(), R.string.finish_send_comment_message, Toast.LENGTH_SHORT).show();
                Gson gson = new Gson();
                Comment comment = gson.fromJson(chocoComment, Comment.class);
                sendGAEven(getString(R.string.send_comment),
                        article.getTitle(),
                        comment.getContent());
                article.getComments().addFirst(comment);
                ThreadManager.getInstance().postToUIThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                listAdapter.notifyCommentItem();
                            }
                        }
                );
            }
        }
    }



}
