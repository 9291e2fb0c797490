/*
 * Lists a user's favorite albums and articles: the signed-in user's own favorites, or another
 * member's when setMemberId is called before setup. setupViewComponent wraps the adapter for
 * long-press drag and drop, attaches the scroll listeners and calls getData. getData downloads on
 * a background thread, then turns three JSON arrays into Favorite objects on the UI thread. The
 * user's own list goes into FavoriteDataBase, while another member's list goes straight to the
 * adapter. Only the own-list mode observes the database, so update is called only there. The
 * adapter reports its list back through onGetItem to toggle the empty-state views, and a member
 * login reloads the data.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.TrackListAdapter;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnSetFavoriteRecyclerViewScrollListener;
import com.renlenex.app.listener.OnFavoriteRecyclerViewScrollListener;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.member.BaseMember;
import com.renlenex.app.pojo.Album;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.MemberData;
import com.renlenex.app.utils.HttpHelper;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;

/**
 * Receives item clicks and list callbacks from the adapter, database change notices, the injected
 * scroll listener, and member login and logout events.
 */
public class TrackAlbumFragment extends BaseFragment implements ItemClickBaseAdapter.OnItemClickListener<Favorite>, Observer,
                OnGetItemListener<LinkedList<Favorite>>, OnSetFavoriteRecyclerViewScrollListener, BaseMember.OnMemberStatusChangeListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    TrackListAdapter listAdapter;
    FavoriteDataBase favoriteDataBase;
    private TextView favoriteAlbumTitle;
    private Button favoriteAlbumButton;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private OnFavoriteRecyclerViewScrollListener mOnFavoriteRecyclerViewScrollListener;
    /**
     * Empty or null selects the signed-in user's own collection; otherwise it names the member
     * whose collection is shown.
     */
    String memberId;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_track_album;
	}

	@Override
	protected void findView(ViewGroup rootView) {
		recyclerView = (RecyclerView)findViewTById(rootView, R.id.recycler_view);
		favoriteAlbumTitle = (TextView) findViewTById(rootView, R.id.favorite_album_title);
		favoriteAlbumButton = (Button) findViewTById(rootView, R.id.favorite_album_btn);
	}

	@Override
	protected void setupViewComponent() {
		
		super.setupViewComponent();
		// Pull-to-refresh is switched off; reloading happens only on setup and on member login.
		swipeRefreshLayout.setEnabled(false);
        // memberId must already be set here, because both the adapter and getData's request path
        // read it.
        listAdapter = new TrackListAdapter(getMainActivity(), memberId);
        listAdapter.setOnGetItemListener(this);
        listAdapter.setOnItemClickListener(this);
        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        // The wrapped adapter, not listAdapter, is the one given to the RecyclerView; the manager
        // is attached after the adapter and layout manager are set.
        final RecyclerView.Adapter wrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(listAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setLayoutManager(layoutManager);
        mRecyclerViewDragDropManager.attachRecyclerView(recyclerView);

        favoriteAlbumTitle.setText(R.string.favorite_album_title_text);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }
        });
        // The scroll listener is whatever setFavoriteRecyclerViewScrollListener supplied before
        // setup; onDestroy removes the same instance.
        recyclerView.addOnScrollListener(mOnFavoriteRecyclerViewScrollListener);
        favoriteDataBase = new FavoriteDataBase(getMainActivity());
        // Only the own-list mode observes the database, because another member's favorites are
        // never written to it.
        if(TextUtils.isEmpty(memberId))
            FavoriteDataBase.registerObserver(this);
        MemberManager.getInstance().addOnMemberStatusChangeListener(this);
        getData();
	}

    @Override
    protected void getData() {

        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                String authorization = MemberManager.getInstance().getAuthorization();
                // The request carries the member authorization and targets the user's own
                // collection when memberId is empty, otherwise that member's collection path.
                String result = HttpHelper.startJSONConnection("https://api.example/api/v2"
                        + (TextUtils.isEmpty(memberId) ? "/userCollection" : "/userProfile/" + memberId + "/collection"), null, authorization, "GET");
                ThreadManager.getInstance().postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject jsonObject = object.getJSONObject("data");
                            LinkedList<Favorite> mFavorite = new LinkedList<Favorite>();
                            JSONArray jsonArray;
                            // Each array is read in its own try, so a missing or malformed group
                            // is skipped without losing the others. The list is ordered as user
                            // albums, then albums, then articles.
                            try {
                                jsonArray = jsonObject.getJSONArray("userAlbums");
                                mFavorite.addAll(getFavoriteFromJson("user", jsonArray));
                            }catch(Exception e){}
                            try {
                                jsonArray = jsonObject.getJSONArray("albums");
                                mFavorite.addAll(getFavoriteFromJson(null, jsonArray));
                            }catch(Exception e){}

                            try {
                                jsonArray = jsonObject.getJSONArray("aritcles");
                                mFavorite.addAll(getFavoriteFromJson("article", jsonArray));
                            }catch(Exception e){}

                            // The user's own list is stored through the database, while another
                            // member's list is handed directly to the adapter.
                            if(TextUtils.isEmpty(memberId))
                                favoriteDataBase.addData(mFavorite);
                            else
                                listAdapter.onGetItem(mFavorite);
                        }catch(Exception e){}
                    }
                });
            }
        });
    }

    /**
     * Converts each array element independently, and an element that fails to parse is skipped.
     * "article" wraps a parsed Article and "user" parses a Favorite directly; any other type,
     * including null, wraps a parsed Album. For example, three "user" elements where the second
     * lacks "albumId" yield two favorites.
     */
    final LinkedList<Favorite> getFavoriteFromJson(String type, JSONArray jsonArray){
        LinkedList<Favorite> mFavorite = new LinkedList<Favorite>();
        Gson gson = new Gson();
        Article mArticle;
        Album mAlbum;
        Favorite mData;
        String itemJson;
        for(int i = 0, size = jsonArray.length(); i < size; i ++){
            try{
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                itemJson = jsonObject.toString();
                if("article".equals(type)){
                    mArticle = gson.fromJson(itemJson, Article.class);
                    mData = new Favorite(mArticle);
                }else if("user".equals(type)){
                    mData = gson.fromJson(itemJson, Favorite.class);
                }else{
                    mAlbum = gson.fromJson(itemJson, Album.class);
                    mData = new Favorite(mAlbum);
                }
                // Only user albums take their id from "albumId" and are marked with the type
                // "user".
                if("user".equals(type)){
                    mData.setFavoriteId(jsonObject.getString("albumId"));
                    mData.setFavoriteType(type);
                }
                mFavorite.add(mData);
            }catch(Exception e){
                continue;
            }
        }
        return mFavorite;
    }

	public void setMemberId(String memberId){
		this.memberId = memberId;
	}

    @Override
    public String getName(Context context) {
        return context.getString(R.string.favorite_album_type);
    }

    @Override
    public void onDestroy() {
        MemberManager.getInstance().removeOnMemberStatusChangeListener(this);
        FavoriteDataBase.removeObserver(this);
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
        }
        if(recyclerView != null)
            recyclerView.removeOnScrollListener(mOnFavoriteRecyclerViewScrollListener);
        favoriteDataBase = null;
        mRecyclerViewDragDropManager = null;
        recyclerView = null;
        favoriteAlbumTitle = null;
        favoriteAlbumButton = null;
        layoutManager = null;
        listAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onGetItem(LinkedList<Favorite> data) {
        upDateFavoriteAlbumTitle(data);
    }

    @Override
    public void update() {
        // Reached only in own-list mode, after a favorites change recorded in the database.
        listAdapter.notifyFavoriteDataSetChanged();
    }

    private void upDateFavoriteAlbumTitle(LinkedList<Favorite> data){
        // Guards against callbacks arriving after onDestroy has nulled the views.
        if(favoriteAlbumTitle == null || favoriteAlbumButton == null)
            return;
        // A non-empty list hides both the title and the button; an empty list shows the title but
        // leaves the button's visibility as it was.
        if(data.size() > 0){
            favoriteAlbumTitle.setVisibility(View.GONE);
            favoriteAlbumButton.setVisibility(View.GONE);
        }else{
            favoriteAlbumTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view, Favorite favorite) {
        ArticleFragment articleFragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", new Article(favorite));
        // Album-like favorites ("singer", "album", "user") register the clicked view as the source
        // of a shared image transition; other types open without it.
        if("singer".equals(favorite.getFavoriteType()) || "album".equals(favorite.getFavoriteType())
                || "user".equals(favorite.getFavoriteType())){
            view.setTag(AnimationManager.getTagKey(), "album_imageView");
            AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{view});
        }
        int[] viewOnScreen = AnimationManager.getInstance(getMainActivity()).getLocation(view);
        // Shifts the location to the view's center, as in ThemeFragment.onClick, before passing it
        // as "location".
        viewOnScreen[0] += view.getWidth() / 2;
        viewOnScreen[1] += view.getHeight() / 2;
        bundle.putIntArray("location", viewOnScreen);
        articleFragment.setArguments(bundle);
        startNewFragment(articleFragment);
    }

    @Override
    public void setFavoriteRecyclerViewScrollListener(
            OnFavoriteRecyclerViewScrollListener onFavoriteRecyclerViewScrollListener) {
        mOnFavoriteRecyclerViewScrollListener = onFavoriteRecyclerViewScrollListener;
    }

    @Override
    public void onMemberLogin(MemberData data) {
        // Reloads so the list reflects the newly signed-in member's collection.
        getData();
    }

    @Override
    public void onMemberLogout(MemberData data) {

    }
}
