/*
 * Shows the category lists in a vertical RecyclerView and opens a detail fragment when a category
 * entry is tapped. setupViewComponent wires the adapter, layout manager and scroll listener, then
 * calls getData. getData sends one DataManager request, parses the response's "data" array with
 * Gson into CategoryListItem objects, appends a fixed rank category, and hands the array to the
 * adapter. The inherited dataManager field holds the request in flight: getData cancels any
 * earlier one, and both callbacks set it back to null. onClick chooses a fragment from the item's
 * type and passes it the item and the tapped view's centre point.
 */
package com.renlenex.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlenex.app.R;
import com.renlenex.app.adapter.CategoryAdapter;
import com.renlenex.app.adapter.ItemClickBaseAdapter;
import com.renlenex.app.pojo.CategoryItem;
import com.renlenex.app.pojo.CategoryListItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.animation.AnimationManager;
import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

public class CategoryFragment extends BaseFragment implements ItemClickBaseAdapter.OnItemClickListener<CategoryItem> {

    /**
     * Receives the parsed list in the data callback; it is set to null in onDestroy.
     */
    CategoryAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void findView(ViewGroup contentView) {
        recyclerView = (RecyclerView) findViewTById(contentView, R.id.recycle_view);

    }

    @Override
    protected void setupViewComponent() {
        super.setupViewComponent();
        listAdapter = new CategoryAdapter();
        // Registers this fragment so that taps on rows reach onClick(View, CategoryItem).
        listAdapter.setOnItemClickListener(this);
        layoutManager = new
                LinearLayoutManager(getMainActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // 拖動時暫停載入圖片,停止後恢復
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // 拖動
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }
        });

        // Runs after the adapter exists, because the data callback writes into listAdapter.
        getData();
    }

    @Override
    protected void getData() {

        // Cancels a request still pending, so a second refresh does not leave two callbacks racing
        // to fill the adapter.
        if(dataManager != null) {
            dataManager.cancel();
        }
        dataManager = new DataManager(getActivity());

        // 設置Loading Animation
        try { dataManager.setProgressBarId(getProgressBar().getId()); }catch (NullPointerException e){}

        // 設置SwipeRefresh
        try { dataManager.setForceRefresh(swipeRefreshLayout.isRefreshing()); }catch (NullPointerException e){}

        dataManager.setCallback(new DataCallback() {
            @Override
            public void onGetData(boolean notModified, Object response) {
                try {
                    JSONObject responseJsonObj = DataManager.toJSONObject(response);
                    JSONArray data = responseJsonObj.getJSONArray("data");

                    Gson gson = new Gson();
                    CategoryListItem[] listItems = gson.fromJson(data.toString(), CategoryListItem[].class);
                    // The rank category is appended after the server lists, so it always shows as
                    // the last section.
                    listItems = addRankCategory(listItems);

                    listAdapter.setCategoryListItem(listItems);
                } catch (JSONException e) {

                }

                // Runs after a successful parse and also after a JSONException, so the refresh
                // spinner stops in both cases; on a parse error the adapter keeps its previous
                // contents.
                swipeRefreshLayout.setRefreshing(false);
                dataManager = null;
            }

            @Override
            public void onMissConnect() {
                // 網路不佳
                Toast.makeText(getMainActivity(), R.string.data_load_error, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);
                // Cleared here as well, so the next getData builds a fresh DataManager.
                dataManager = null;
            }
        });
        // execute takes an array of URLs; this screen requests a single endpoint.
        dataManager.execute(new String[]{"http://app.example/api/v2/homeCategory"});

    }

    /**
     * Builds a new array one element longer, copies the server items in order and puts the rank
     * category in the last slot. For example, 5 server lists give 6 entries with the rank category
     * at index 5; an empty array gives only the rank category.
     */
    private CategoryListItem[] addRankCategory(CategoryListItem[] listItems) {
        // 將rank併在這邊
        CategoryListItem[] categoryListItems = new CategoryListItem[listItems.length + 1];
        int length = listItems.length;
        for(int i = 0; i < length; i++) {
            categoryListItems[i] = listItems[i];
        }
        // Every child uses the type "rank", so onClick routes each of them to RankFragment.
        categoryListItems[categoryListItems.length - 1] = new CategoryListItem("全球排行榜", "", "rank",
                new CategoryItem[] {
                        new CategoryItem("kkbox_chinese_new", "華語新歌榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503816000"),
                        new CategoryItem("kkbox_taiwan_new", "台語新歌榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503810000"),
                        new CategoryItem("kkbox_chinese", "華語熱門榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503820000"),
                        new CategoryItem("kkbox_taiwan", "台語熱門榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503814000"),
                        new CategoryItem("billboardtw", "billboard", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503804000"),
                        new CategoryItem("uk", "UK", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503828000"),
                        new CategoryItem("oricon", "Oricon 日本公信榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503826000"),
                        new CategoryItem("mnet", "Mnet 韓國音樂榜", "", "rank", "https://s3.amazonaws.com/example-bucket/articletitle/1423503822000")
                });

        return categoryListItems;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.category_title);
    }

    @Override
    public void onClick(View view, CategoryItem item) {

        // Stays null for any type other than the four handled below, in which case the tap is
        // ignored.
        ActivityBaseFragment newFragment = null;

        if ("album".equals(item.getType())) {
            newFragment = new AlbumFragment();

        } else if ("theme".equals(item.getType())) {
            newFragment = new ThemeFragment();

        } else if ("singer".equals(item.getType())) {
            newFragment = new SingerFragment();

        } else if ("rank".equals(item.getType())) {
            newFragment = new RankFragment();
        }

        if (newFragment != null) {

            Bundle bundle = new Bundle();
            // Stored under "categoryItem"; this requires CategoryItem to be Serializable.
            bundle.putSerializable("categoryItem", item);

            // Adds half the view's size to its location to get its centre. For example, a 300×100
            // view at (0, 200) gives (150, 250). The returned array is modified in place.
            int[] location = AnimationManager.getInstance(getMainActivity()).getLocation(view);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
            bundle.putIntArray("location", location);

            newFragment.setArguments(bundle);

            startNewFragment(newFragment);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the view references before the base class finishes destruction.
        listAdapter = null;
        recyclerView = null;
        super.onDestroy();
    }

}
