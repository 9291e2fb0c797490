/*
 * Opens a dialog that lists the videos of a given PlayList, and picking a video forwards it to an
 * external item listener and closes the dialog. A SearchMenu in the dialog swaps the list for
 * YouTube search results: onSearch installs an empty search playlist and requests results through
 * DataManager, and onGetData appends the parsed videos to it. Clearing the query restores the
 * original playlist kept in sourcePlayList. playList always holds the list the adapter currently
 * shows, and canceling hides the article bottom image, destroys the search menu and clears the
 * activity, views and current playlist.
 */
package com.renlenex.app.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.adapter.VideoListAdapter;
import com.renlenex.app.interfaces.OnSearchEnterListener;
import com.renlenex.app.menu.SearchMenu;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.evderen.view.ViewHelper;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class OnAddVideoButtonClickListener implements DialogInterface.OnCancelListener, OnClickListener, ItemClickBaseAdapter.OnItemClickListener, OnSearchEnterListener, DataCallback {
    private MainActivity activity;
    private SearchMenu searchMenu;
    private VideoListAdapter listAdapter;
    private TextView name;
    private Dialog dialog;
    private ImageView articleBottomImage;
    /**
     * The list the adapter currently shows; onSearch replaces it, and onGetData appends results to
     * it.
     */
    private PlayList playList;
    /**
     * The original list, kept so that clearing the search text can restore it; onCancel does not
     * clear it.
     */
    private PlayList sourcePlayList;
    private String searchKey;
    /**
     * External receiver of the picked video and its row view.
     */
    private ItemClickBaseAdapter.OnItemClickListener mOnItemClickListener;

    public OnAddVideoButtonClickListener(MainActivity activity, PlayList playList, ImageView articleBottomImage) {
        this.activity = activity;
        this.playList = playList;
        sourcePlayList = playList;
        this.articleBottomImage = articleBottomImage;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This button is only wired when a playlist was given.
            case R.id.textView_no:
                dialog.cancel();
                break;
            default:
                // Any other id is the view that opens the dialog.
                dialog = new Dialog(activity);
                dialog.setContentView(R.layout.layout_video_list_dialog);
                RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                SearchView searchView = (SearchView) dialog.findViewById(R.id.search_view);
                TextView textView = (TextView) dialog.findViewById(R.id.search_view_hint);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, OrientationHelper.VERTICAL, false);
                searchMenu = new SearchMenu(activity);
                searchMenu.setSearchView(searchView);
                searchMenu.setSearchViewHint(textView);
                searchMenu.setOnSearchEnterListener(this);
                searchMenu.setPopupWindowHeight(3);
                recyclerView.setLayoutManager(layoutManager);
                // Without a playlist the dialog opens with no adapter, no title and no handler on
                // the cancel button.
                if (playList != null) {
                    listAdapter = new VideoListAdapter(0, R.layout.row_video_info);
                    // The adapter takes a map of playlists, so the single list is wrapped under an
                    // empty key; onSearch and onQueryTextChange build the same shape.
                    LinkedHashMap<String, PlayList> hashMap = new LinkedHashMap<String, PlayList>();
                    hashMap.put("", playList);
                    listAdapter.setPlayList(hashMap);
                    recyclerView.setAdapter(listAdapter);
                    listAdapter.setOnItemClickListener(this);
                    name = (TextView) dialog.findViewById(R.id.title_textView);
                    name.setText(playList.getListName());
                    dialog.findViewById(R.id.textView_no).setOnClickListener(this);
                }
                dialog.setOnCancelListener(this);
                dialog.show();
                break;
        }
    }

    /**
     * Hides the article bottom image on every cancel, including the one after a video is picked,
     * and releases the search menu and references.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ViewHelper.from(activity).hide(new View[]{articleBottomImage});
        if (searchMenu != null) searchMenu.destroy();
        activity = null;
        playList = null;
        articleBottomImage = null;
        listAdapter = null;
        searchMenu = null;
        this.dialog = null;
    }

    public void setOnItemClickListener(ItemClickBaseAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view, Object object) {
        if (mOnItemClickListener != null) mOnItemClickListener.onClick(view, object);
        dialog.cancel();
    }

    @Override
    public void onSearch(String query) {
        this.searchKey = query;
        playList = new PlayList(String.valueOf(query.hashCode()), PlayList.ListType.search);
        playList.setListName(activity.getString(R.string.text_search_keyword, query));
        name.setText(playList.getListName());
        LinkedHashMap<String, PlayList> hashMap = new LinkedHashMap<String, PlayList>();
        hashMap.put("", playList);
        listAdapter.setPlayList(hashMap);
        // An empty token requests the first page of results.
        getSearchList("");
    }

    @Override
    public void onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            playList = sourcePlayList;
            name.setText(playList.getListName());
            LinkedHashMap<String, PlayList> hashMap = new LinkedHashMap<String, PlayList>();
            hashMap.put("", playList);
            listAdapter.setPlayList(hashMap);
        }
    }

    private void getSearchList(String nextToken) {
        // URL-encodes the query, so "lo fi" becomes "lo+fi"; a non-empty token is turned into a
        // pageToken parameter appended after the query.
        String key = "";
        try {
            key = URLEncoder.encode(searchKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (!TextUtils.isEmpty(nextToken)) nextToken = "&pageToken=" + nextToken;
        DataManager dataManager = new DataManager(activity);
        // Requests up to 50 search results with snippet data from the YouTube Data API, showing
        // the activity's progress bar while loading.
        dataManager.setProgressBarId(activity.getProgressBar().getId())
                .execute(new String[]{"https://www.googleapis.com/youtube/v3/search?part=snippet&maxResults=50&key=YOUR_YOUTUBE_API_KEY&q=" + key + nextToken});
        dataManager.setCallback(this);
    }

    @Override
    public void onGetData(boolean success, Object data) {
        try {
            //convert to JSONObject
            JSONObject jsonObject = DataManager.toJSONObject(data);
            //get the array of search results
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            //read data
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // An item lacking either field is skipped by the inner catch, and the remaining
                // items are still read.
                try {
                    //get one video entry
                    jsonObject = jsonArray.getJSONObject(i);
                    JSONObject snippetObject = jsonObject.getJSONObject("snippet");
                    VideoInfo videoInfo = new VideoInfo(VideoInfo.VideoSource.youtube, jsonObject.getJSONObject("id").getString("videoId"));
                    videoInfo.setSong(snippetObject.getString("title"));
                    // Appended to the current playList, which is the search list installed by
                    // onSearch.
                    playList.add(videoInfo);
                } catch (Exception e) {
                    continue;
                }
            }
            // The adapter is refreshed once after the whole batch.
            listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // If the response is not JSON or has no items array, the list stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onMissConnect() {
        // The dialog may already be closed, which clears activity.
        if (activity != null) Toast.makeText(activity, R.string.notification_connect_fail, Toast.LENGTH_SHORT).show();
    }
}
