/*
 * Two search callbacks: one for a search key, one for changed query text.
 */
package com.renlenex.app.interfaces;

public interface OnSearchEnterListener {
    public void onSearch(String key);

    public void onQueryTextChange(String key);
}
