/*
 * Fetches a news feed, turns each result into a NewsFeed with Gson and lists the entries in a
 * vertical RecyclerView. Clicking a row opens an ArticleFragment for a NewsFeed item or a
 * FavoriteFragment for a member id given as a String. Both paths put the tapped view's centre into
 * the arguments under "location" and register a source view with AnimationManager for the
 * transition. getData cancels any request still held in dataManager, starts a new one, and its
 * callback fills the adapter and stops the swipe spinner.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ItemClickBaseAdapter.OnItemClickListener;
import com.renlenex.app.adapter.NewsFeedAdapter;
import com.renlenex.app.manager.MemberManager;
import com.renlenex.app.pojo.Article;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.NewsFeed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

import tw.evderen.animation.AnimationManager;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class NewsFeedFragment extends BaseFragment {
    static final String TAG = NewsFeedFragment.class.getSimpleName();
    /**
     * Appended as the size query parameter, so each request asks for 50 entries.
     */
    private static final int NEWS_FEED_SIZE = 50;
    NewsFeedAdapter newsFeedAdapter;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_news_feed;
    }

    @Override
    protected void findView(final ViewGroup container) {
        recyclerView = (RecyclerView) findViewTById(container, R.id.recyclerView);
    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();

        layoutManager = new LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);

        newsFeedAdapter = new NewsFeedAdapter();

        // The adapter passes either a NewsFeed or a String id as the clicked item; any other type
        // is ignored.
        newsFeedAdapter.setOnItemClickListener(new OnItemClickListener<Object>() {
            @Override
            public void onClick(View v, Object item) {
                if (item instanceof NewsFeed) {
                    NewsFeed newsFeed = (NewsFeed) item;

                    sendGAEven(getString(R.string.newsfeed_event_category), newsFeed.getName(), newsFeed.getOwnername());

                    startNewFragment(v, new Favorite(newsFeed));
                } else if (item instanceof String) {
                    MainActivity mainActivity = (MainActivity) v.getContext();

                    Bundle bundle = new Bundle();

                    // Shifted by half the view's width and height; for example, (40, 300) on a
                    // 200x100 view becomes (140, 350).
                    int[] location = AnimationManager.getInstance(mainActivity).getLocation(v);

                    location[0] += v.getWidth() / 2;

                    location[1] += v.getHeight() / 2;

                    bundle.putIntArray("location", location);

                    FavoriteFragment fragment = new FavoriteFragment();

                    String memberId = null;

                    // memberId stays null when MemberManager has no member data.
                    try {
                        memberId = MemberManager.getInstance().getMemberData().getId();
                    } catch (NullPointerException ex) {

                    }

                    // With memberId null, equals is false for any id, so the id is always passed
                    // on.
                    String id = (String) item;

                    // another member's page is opened with that member's id
                    if (!id.equals(memberId)) {
                        bundle.putSerializable("memberId", id);

                    }

                    // Tagged and registered as the source view that the FavoriteFragment
                    // transition starts from.
                    ImageView imageView = (ImageView) v.findViewById(R.id.ownerPhoto_imageView);

                    imageView.setTag(AnimationManager.getTagKey(), "comment_imageView");

                    AnimationManager.getInstance(mainActivity).setFromViews(new View[]{imageView});

                    fragment.setArguments(bundle);

                    mainActivity.startNewFragment(fragment);


                }
            }

        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(newsFeedAdapter);

        getData();
    }

    /**
     * Builds an Article from the Favorite, sets the album's singer to the favorite's owner, and
     * opens it with the same centre-point arguments that the member path uses.
     */
    final void startNewFragment(View v, Favorite favorite) {

        ArticleFragment fragment = new ArticleFragment();

        Bundle bundle = new Bundle();

        Article article = new Article(favorite);

        article.getAlbum().setSinger(favorite.getOwner());

        bundle.putSerializable("article", article);

        View albumImageView = v.findViewById(R.id.album_faceImage);

        // The tag is set only when the row has an album image; otherwise setFromViews gets an
        // array holding null.
        if (albumImageView != null) {

            albumImageView.setTag(AnimationManager.getTagKey(), "album_imageView");

        }

        AnimationManager.getInstance(getMainActivity()).setFromViews(new View[]{albumImageView});


        int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(v);

        location[0] += v.getWidth() / 2;

        location[1] += v.getHeight() / 2;

        bundle.putIntArray("location", location);

        fragment.setArguments(bundle);

        startNewFragment(fragment);
    }

    @Override
    protected void getData() {

        // A request still in flight is cancelled so that two callbacks can't both write to the
        // adapter.
        if (dataManager != null) {
            dataManager.cancel();
        }

        dataManager = new DataManager(getActivity());
        try {
            // With no progress bar the NullPointerException is swallowed and the DataManager runs
            // without one.
            dataManager.setProgressBarId(getProgressBar().getId());
        } catch (NullPointerException ex) {

        }

        try {
            // Force refresh follows whether the swipe spinner is showing; a null swipe layout
            // leaves the DataManager default.
            dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing());
        } catch (NullPointerException ex) {
        }

        dataManager.setCallback(new DataCallback() {

            @Override
            public void onGetData(boolean notModified, Object object) {
                Log.d(TAG, "onGetData()");
                // A null result leaves the adapter, dataManager and spinner untouched.
                if (object != null) {
                    LinkedList<NewsFeed> newsFeeds = new LinkedList<NewsFeed>();

                    try {
                        JSONObject jobject = DataManager.toJSONObject(object);
                        Gson gson = new Gson();

                        JSONArray array = jobject.getJSONArray("results");


                        // Each entry of "results" holds its feed data under "_source". add(i, …)
                        // appends, because i always equals the list's size. A JSONException ends
                        // the loop, and the entries parsed before it are still handed to the
                        // adapter.
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject result = array.getJSONObject(i);

                            JSONObject newsFeedObject = result.getJSONObject("_source");

                            NewsFeed newsFeed = gson.fromJson(newsFeedObject.toString(), NewsFeed.class);

                            newsFeeds.add(i, newsFeed);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    newsFeedAdapter.setNewsFeeds(newsFeeds);

                    // Clearing the field marks the request as done, so the next getData has
                    // nothing to cancel.
                    dataManager = null;

                    swipeRefreshLayout.setRefreshing(false);

                }
            }

            @Override
            public void onMissConnect() {
                Log.d(TAG, "onMissConnect()");
                Toast.makeText(getMainActivity(), R.string.not_network, Toast.LENGTH_LONG).show();
                dataManager = null;
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The request URL is the feed endpoint plus ?size=50.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://newsfeed.example/api/v2/newsfeed");
        stringBuilder.append("?size=");
        stringBuilder.append(NEWS_FEED_SIZE);
        dataManager.execute(new String[]{stringBuilder.toString()});

    }

    @Override
    public String getName(final Context context) {
        return context.getString(R.string.newsfeed);
    }

    @Override
    public void onDestroy() {
        recyclerView = null;

        layoutManager = null;

        super.onDestroy();
    }
}
