package com.renlenex.app.fragment;

import android.widget.Toast;

import com.google.gson.Gson;
import com.renlenex.app.R;
import com.renlenex.app.pojo.AlbumList;

import org.json.JSONException;

import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;

/**
 * Handles the category response for AlbumFragment.getData.
 */
class AlbumFragment$2 implements DataCallback {

    final AlbumFragment albumFragment;

    AlbumFragment$2(AlbumFragment albumFragment) {
        this.albumFragment = albumFragment;
    }

    @Override
    public void onMissConnect() {
        Toast.makeText(albumFragment.getMainActivity(), R.string.miss_connect, Toast.LENGTH_LONG)
                .show();
        albumFragment.swipeRefreshLayout.setRefreshing(false);
        // Cleared so the next getData makes no call on this finished manager.
        albumFragment.dataManager = null;
    }

    @Override
    public void onGetData(boolean is, Object obj) {
        try {
            String jsonBody;
            jsonBody = DataManager
                    .toJSONObject(obj)
                    .getJSONArray("data")
                    .toString();
            Gson gs = new Gson();
            AlbumList[] albums = gs.fromJson(jsonBody, AlbumList[].class);
            // Slots and labels are applied before the adapter sees the data.
            albums = albumFragment.albumSort(albums);
            albumFragment.listAdapter.setAlbumList(albums);
        } catch (JSONException e) {
        }
        albumFragment.dataManager = null;
        albumFragment.swipeRefreshLayout.setRefreshing(false);
    }
}
