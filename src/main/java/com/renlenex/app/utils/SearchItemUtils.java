package com.renlenex.app.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.SearchItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the albums for a keyword on the app's backend: GET SEARCH_URL + the URL-encoded
 * keyword answers {"data":[{"score":float,"album":{Album}}, ...]}. The hits whose score reaches
 * setScore's value (0 until set) reach the listener on the UI thread, in the server's order.
 */
public class SearchItemUtils {

    private static final String SEARCH_URL = "http://api.example/api/v2/search?keyword=";

    private Activity activity;
    private OnGetSearchItemListener mOnGetSearchItemListener;
    private float score;

    public SearchItemUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOnGetSearchItemListener(OnGetSearchItemListener listener) {
        mOnGetSearchItemListener = listener;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Runs the request on a background thread. A failed request or an unreadable reply reports
     * nothing; a result that arrives after destroy is dropped.
     */
    public void search(final String keyword) {
        ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
            @Override
            public void run() {
                final SearchItem[] result;
                try {
                    String body = HttpHelper.startJSONConnection(SEARCH_URL + Utils.getURLEncode(keyword), null, null, "GET");
                    String data = new JSONObject(body).getJSONArray("data").toString();
                    List<SearchItem> kept = new ArrayList<SearchItem>();
                    for (SearchItem item : new Gson().fromJson(data, SearchItem[].class)) {
                        if (item.getScore() >= score) kept.add(item);
                    }
                    result = kept.toArray(new SearchItem[kept.size()]);
                } catch (Exception e) {
                    return;
                }
                Activity current = activity;
                if (current != null) current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnGetSearchItemListener != null) mOnGetSearchItemListener.onGetSearch(result);
                    }
                });
            }
        });
    }

    public void destroy() {
        activity = null;
        mOnGetSearchItemListener = null;
    }

    public interface OnGetSearchItemListener {
        void onGetSearch(SearchItem[] items);
    }
}
