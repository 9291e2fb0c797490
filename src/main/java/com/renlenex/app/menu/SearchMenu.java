/*
 * Drives a toolbar search box: it inflates the search menu item, styles its text field, and shows
 * a dropdown list of suggestions under it. When the box gains focus, a popup is posted to the UI
 * thread and stored history is loaded; typing either reloads history (empty text) or asks
 * SearchItemUtils for matches, and each result set reaches the adapter and is filtered by the
 * latest text. Submitting hands the query to a registered OnSearchEnterListener or opens a
 * SearchResultFragment, then records it as history. destroy() releases the helpers and drops the
 * view, listener and helper references.
 */
package com.renlenex.app.menu;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlenex.app.R;
import com.renlenex.app.activity.MainActivity;
import com.renlenex.app.adapter.SearchAdapter;
import com.renlenex.app.database.SearchDataBase;
import com.renlenex.app.database.SearchDataBase.SearchType;
import com.renlenex.app.fragment.SearchResultFragment;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.interfaces.OnSearchEnterListener;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.SearchItem;
import com.renlenex.app.utils.SearchItemUtils;
import com.renlenex.app.utils.SearchItemUtils.OnGetSearchItemListener;
import com.renlenex.app.utils.TrackerUtils;

import java.util.LinkedList;

public class SearchMenu implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, View.OnClickListener,
        View.OnFocusChangeListener, OnItemClickListener, OnGetItemListener<LinkedList<String>>,
        OnGetSearchItemListener, Runnable {
    /**
     * Id of the search menu item, looked up in add() to reach its action view.
     */
    public static final int menuID = R.id.action_search;

    private MainActivity activity;
    private SearchDataBase searchDataBase;
    /**
     * A multiplier of the search view's height, not pixels. It is read only when run() first
     * builds the popup, so a later change has no effect on a popup already created.
     */
    private int popupWindowHeight;

    private SearchView mSearchView;
    private SearchAutoComplete theTextArea;
    private TextView searchViewHint;
    private PopupWindow mPopupWindow;
    private ListView listView;

    /**
     * Last text seen by onQueryTextChange, kept so results arriving later through addSearchItems
     * are filtered against the current query.
     */
    private String newText;

    private SearchItemUtils searchItemUtils;
    private SearchAdapter searchAdapter;

    private OnSearchEnterListener mOnSearchEnterListener;

    public SearchMenu(MainActivity activity) {
        this.activity = activity;
        searchDataBase = new SearchDataBase(activity);
        popupWindowHeight = 5;

        searchItemUtils = new SearchItemUtils(activity);
        searchItemUtils.setOnGetSearchItemListener(this);

        // Starts with an empty list; rows arrive through onGetItem and onGetSearch.
        searchAdapter = new SearchAdapter(activity, R.layout.layout_auto_search_text_view, android.R.id.text1, new LinkedList<String>());
        searchAdapter.setOnItemClickListener(this);

        // Built once and reused as the popup's content every time it is shown.
        listView = new ListView(activity);
        listView.setBackgroundResource(android.R.color.white);
        listView.setAdapter(searchAdapter);
        listView.setTextFilterEnabled(true);
    }

    /**
     * Helpers are destroyed before their references are nulled, since they cannot be reached
     * afterwards.
     */
    public void destroy() {
        if (searchItemUtils != null) {
            searchItemUtils.destroy();
        }

        if (searchAdapter != null) {
            searchAdapter.destroy();
        }

        activity = null;
        mOnSearchEnterListener = null;
        mSearchView = null;
        theTextArea = null;
        mPopupWindow = null;
        searchAdapter = null;
        searchItemUtils = null;
    }

    /**
     * If the menu item is missing, the NullPointerException is swallowed and the search view is
     * simply not wired; a null action view is ignored by setSearchView.
     */
    public void add(Menu menu) {
        try {
            activity.getMenuInflater().inflate(R.menu.search, menu);
            setSearchView((SearchView) menu.findItem(menuID).getActionView());
        } catch (NullPointerException e) {

        }
    }

    /**
     * A null view is ignored and the previous view, if any, stays in use.
     */
    public void setSearchView(SearchView searchView) {
        if (null != searchView) {
            mSearchView = searchView;
            setupSearchView();
        }
    }

    /**
     * The label is hidden on focus and shown again on close; clicking it opens the search view
     * through onClick.
     */
    public void setSearchViewHint(TextView searchViewHint){
        this.searchViewHint = searchViewHint;
        this.searchViewHint.setOnClickListener(this);
    }

    /**
     * Needs mSearchView already set; registers this object for query, focus and close events.
     */
    private void setupSearchView() {
        theTextArea = (SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(activity.getResources().getColor(R.color.white));
        theTextArea.setHintTextColor(activity.getResources().getColor(R.color.gray_99));
        theTextArea.setHint(activity.getString(R.string.main_search_hint_text));
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(this);
        mSearchView.setOnCloseListener(this);
    }

    public void setPopupWindowHeight(int height) {
        popupWindowHeight = height;
    }

    /**
     * Puts the chosen suggestion into the field and submits it exactly as if it had been typed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String text = searchAdapter.getItem(position);
            theTextArea.setText(text);
            onQueryTextSubmit(text);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Context context = v.getContext();
            TrackerUtils.sendGAEven(context,
                    context.getString(R.string.ga_category_typing),
                    context.getString(R.string.ga_action_focus_search),
                    null);
            // run() shows the popup after 100 ms; the else branch removes it so a pending popup
            // cannot appear once focus is gone.
            ThreadManager.getInstance().postToUIThread(this, 100L);
            // The history list comes back through onGetItem, which replaces the adapter contents.
            if(searchDataBase != null)  searchDataBase.findData(SearchType.history, this);
            if(searchViewHint != null) searchViewHint.setVisibility(View.GONE);
        } else {
            ThreadManager.getInstance().removeCallbacks(this);
            if (mPopupWindow != null) mPopupWindow.dismiss();
        }
    }

    /**
     * The popup is created only on the first run, sized from the search view: for example a 48 px
     * tall view with the default multiplier 5 gives a 240 px popup, as wide as the view.
     */
    @Override
    public void run() {
        if(mSearchView != null) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(listView, mSearchView.getWidth(), mSearchView.getHeight() * popupWindowHeight);
            }
            mPopupWindow.showAsDropDown(mSearchView);
        }
    }

    /**
     * Null or empty text is ignored. Clearing focus triggers onFocusChange with false, which
     * dismisses the popup.
     */
    @Override
    public boolean onQueryTextSubmit(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSearchView.clearFocus();

            if (mOnSearchEnterListener != null) {
                mOnSearchEnterListener.onSearch(text);
            }else{
                SearchResultFragment fragment = new SearchResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString("searchKey", text);
                fragment.setArguments(bundle);
                activity.startNewFragment(fragment);
                // The field is cleared only on this path; with a listener the text stays.
                theTextArea.setText("");
            }

            // The query is saved to history on both paths.
            searchDataBase.addData(SearchType.history, text);
        }
        // Returning false lets SearchView also carry out its default submit action.
        return false;
    }

    public void setOnSearchEnterListener(OnSearchEnterListener listener) {
        mOnSearchEnterListener = listener;
    }

    /**
     * The listener sees every change first. Empty text reloads history, other text starts a
     * search; the adapter is filtered at once on its current rows, and later results are
     * refiltered in addSearchItems.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.newText = newText;

        if (mOnSearchEnterListener != null) {
            mOnSearchEnterListener.onQueryTextChange(newText);
        }

        if(TextUtils.isEmpty(newText)){
        	searchDataBase.findData(SearchType.history, this);
        }else{
        	searchItemUtils.search(newText);
        }

        if (searchAdapter != null) {
            searchAdapter.getFilter().filter(newText);
        }

        return true;
    }

    /**
     * History results replace the list because it is cleared first, while onGetSearch appends
     * without clearing.
     */
    @Override
    public void onGetItem(LinkedList<String> result) {
        if (searchAdapter != null) {
            searchAdapter.clear();
        }
        addSearchItems(result);
    }

    /**
     * Called from the hint label; expanding the view and requesting focus leads on to
     * onFocusChange.
     */
    @Override
    public void onClick(View v) {
        mSearchView.setFocusable(true);
        mSearchView.setIconified(false);
        mSearchView.requestFocusFromTouch();
    }

    /**
     * Brings the hint label back; returning false keeps SearchView's own close behaviour.
     */
    @Override
    public boolean onClose() {
        if(searchViewHint != null) searchViewHint.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Each item contributes its album's name; duplicate names are kept.
     */
    @Override
    public void onGetSearch(SearchItem[] searchItems) {
		LinkedList<String> linkedList = new LinkedList<String>();
		for(SearchItem si : searchItems){
			linkedList.add(si.getAlbum().getName());
		}
        addSearchItems(linkedList);

	}

    /**
     * A NullPointerException, as after destroy() has cleared the adapter, is swallowed;
     * refiltering with newText keeps the rows matching the current query.
     */
    private void addSearchItems(LinkedList<String> result){
        try {
            searchAdapter.addAll(result);
            searchAdapter.getFilter().filter(newText);
        } catch (NullPointerException e) {
        }
    }
}
