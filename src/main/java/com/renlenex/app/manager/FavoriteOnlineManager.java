/*
 * Keeps a user's favorite albums in step with a remote API by writing requests into a local API
 * queue rather than calling the server directly. The post and delete methods refresh the local
 * favorite where needed, serialise it with Gson, and enqueue a path, a body and an HTTP method.
 * upLoadData later sends a queued entry with a signed authorization header and removes it once a
 * non-empty response arrives. GET responses are merged into the local favorite and playlist tables
 * by saveFavorite. init must run on the singleton first, because the database fields start null.
 */
package com.renlenex.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renlenex.app.database.APIQueueDataBase;
import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.utils.HttpHelper;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteOnlineManager {

	private static FavoriteOnlineManager instance = null;
	APIQueueDataBase apiQueueDataBase;
	private FavoriteDataBase favoriteDataBase;
	private FavoriteVideoListDataBase favoriteVideoListDataBase;

	private FavoriteOnlineManager() {
	}

	/**
	 * Lazily created singleton; synchronized so that concurrent first calls share one instance.
	 */
	public synchronized static FavoriteOnlineManager getInstance() {
		if (instance == null) {
			instance = new FavoriteOnlineManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.apiQueueDataBase = new APIQueueDataBase(context);
		this.favoriteDataBase = new FavoriteDataBase(context);
		this.favoriteVideoListDataBase = new FavoriteVideoListDataBase(context);
	}

	/**
	 * Saves the refreshed favorite locally, then queues a POST of its full JSON to its album path.
	 * A Gson-to-JSON error leaves the body null, but the request is still queued. Other exceptions
	 * are swallowed, and nothing is queued.
	 */
	public void postFavoriteList(Favorite favorite) {
		if (favorite == null)
			return;
		try {
			resetFavorite(favorite);
			Gson gson = new Gson();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(gson.toJson(favorite));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiQueueDataBase.addDataWithoutThread("/userAlbum/" + favorite.getFavoriteId(), jsonObject, "POST");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	public void postCollect(Favorite favorite) {
		if (favorite == null)
			return;
		try {
			Gson gson = new Gson();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(gson.toJson(favorite));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String api = getApiFromFavorite(favorite);
			apiQueueDataBase.addDataWithoutThread(api + favorite.getFavoriteId() + "/collect", jsonObject, "POST");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the base path by type: "my" and "user" map to /userAlbum/, the three article-style
	 * types to /article/, and anything else, null included, to /album/. Example: type "article"
	 * with id 7 gives /article/7/collect.
	 */
	private String getApiFromFavorite(Favorite favorite) {
		String api;
		if ("my".equals(favorite.getFavoriteType()) || "user".equals(favorite.getFavoriteType())) {
			api = "/userAlbum/";
		} else {
			if ("singer_interview".equals(favorite.getFavoriteType())) {
				api = "/article/";
			} else if ("singer_recommend_song".equals(favorite.getFavoriteType())) {
				api = "/article/";
			} else if ("article".equals(favorite.getFavoriteType())) {
				api = "/article/";
			} else {
				api = "/album/";
			}
		}
		return api;
	}

	/**
	 * For type "my", copies the image of the playlist's first video onto the favorite as its
	 * cover. For every type, it copies the playlist's video ids into songs and saves the favorite
	 * locally, so the queued body matches the current list.
	 */
	private void resetFavorite(Favorite favorite) {
		if (favorite.getFavoriteType().equals("my")) {
			VideoInfo videoInfo = favoriteVideoListDataBase.findFirstData(favorite);
			if (videoInfo != null) {
				favorite.setImageUrl(videoInfo.getImageUrl());
			}
		}
		favorite.setSongs(favoriteVideoListDataBase.findDataWithoutThread(favorite).getVideoIdList());
		favoriteDataBase.addData(favorite);
		favoriteDataBase.notifyDataChange();
	}

	/**
	 * Refreshes the local favorite, then queues a POST of one video to the album's songs path. A
	 * null favorite throws inside the try, and nothing is queued.
	 */
	public void postFavoriteSongs(Favorite favorite, VideoInfo videoInfo) {
		if (videoInfo == null)
			return;
		try {
			resetFavorite(favorite);
			Gson gson = new Gson();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(gson.toJson(videoInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiQueueDataBase.addDataWithoutThread("/userAlbum/" + favorite.getFavoriteId() + "/songs", jsonObject,
					"POST");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors postFavoriteSongs but queues a DELETE, with the video JSON as the body.
	 */
	public void deleteFavoriteSongs(Favorite favorite, VideoInfo videoInfo) {
		if (videoInfo == null)
			return;
		try {
			resetFavorite(favorite);
			Gson gson = new Gson();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(gson.toJson(videoInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiQueueDataBase.addDataWithoutThread("/userAlbum/" + favorite.getFavoriteId() + "/songs", jsonObject,
					"DELETE");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	/**
	 * Queues a DELETE with no body; unlike the post methods, it leaves the local tables untouched.
	 */
	public void deleteFavorite(Favorite favorite) {
		if (favorite == null)
			return;
		try {
			apiQueueDataBase.addDataWithoutThread("/userAlbum/" + favorite.getFavoriteId(), null, "DELETE");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	public void deleteCollect(Favorite favorite) {
		if (favorite == null)
			return;
		try {
			String api = getApiFromFavorite(favorite);
			apiQueueDataBase.addDataWithoutThread(api + favorite.getFavoriteId() + "/collect", null, "DELETE");
			apiQueueDataBase.notifyDataChange();
		} catch (Exception e) {
		}
	}

	/**
	 * Queues a GET of the full album list on a background thread, opening and closing the queue
	 * database around the write.
	 */
	public void getFavoriteList() {
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				APIQueueDataBase.openDatabase();
				apiQueueDataBase.addDataWithoutThread("/userAlbum", null, "GET");
				apiQueueDataBase.closeDatabase(true);
			}
		});
	}

	public void getFavorite(final Favorite favorite) {
		if (favorite == null) {
			return;
		}
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				APIQueueDataBase.openDatabase();
				apiQueueDataBase.addDataWithoutThread("/userAlbum/" + favorite.getFavoriteId(), null, "GET");
				apiQueueDataBase.closeDatabase(true);
			}
		});
	}

	/**
	 * Sends a queued request only if its row still exists, so a row already removed is skipped,
	 * and synchronized stops two callers from sending the same row at once. Without an
	 * authorization nothing is sent, and the row stays queued. For GET, the response goes to
	 * saveFavorite even when it is empty; parsing then fails and is ignored.
	 */
	public synchronized void upLoadData(long id, String api, JSONObject jsonObject, String method) {
		if (apiQueueDataBase.isDataExist(id)) {
			String memberHash = MemberManager.getInstance().getAuthorization();
			if (!TextUtils.isEmpty(memberHash)) {
				api = "https://renlenex.example/api/v2" + api;
				String result = HttpHelper.startJSONConnection(api, jsonObject, memberHash, method);
				if (!TextUtils.isEmpty(result)) {
					apiQueueDataBase.deleteData(id);
				}
				if ("GET".equals(method)) {
					saveFavorite(result);
				}
			}
		}
	}

	/**
	 * Reconciles server album data with the local "my" favorites. A data array replaces the local
	 * list: local albums missing from the response are deleted (removeAll depends on Favorite
	 * equality), returned albums are saved, and each one with songs gets its playlist rewritten.
	 * When nothing is parsed and allAlbums is 0, every local album is posted to the server;
	 * otherwise the local albums are deleted.
	 */
	private void saveFavorite(String result) {
		try {
			LinkedList<Favorite> sourceFavoriteList = favoriteDataBase.findData("my");

			LinkedList<Favorite> desFavoriteList = new LinkedList<>();
			JSONObject jsonObject = new JSONObject(result);
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0, j = jsonArray.length(); i < j; i++) {
					try {
						Favorite favorite = getFavoriteFromJSON(jsonArray.getJSONObject(i), sourceFavoriteList);
						desFavoriteList.add(favorite);
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				// Reached when data is a single object rather than an array. Only that album is
				// upserted, so sourceFavoriteList is nulled to keep the other local albums.
				Favorite favorite = getFavoriteFromJSON(jsonObject.getJSONObject("data"), sourceFavoriteList);
				desFavoriteList.add(favorite);
				sourceFavoriteList = null;
			}

			if (desFavoriteList.size() > 0) {
				FavoriteDataBase.openDatabase();
				if (sourceFavoriteList != null) {
					sourceFavoriteList.removeAll(desFavoriteList);
					for (Favorite favorite : sourceFavoriteList) {
						favoriteDataBase.deleteDataWithoutThread(favorite);
					}
				}
				favoriteDataBase.addDataWithoutThread(desFavoriteList);
				favoriteDataBase.closeDatabase(true);

				FavoriteVideoListDataBase.openDatabase();
				for (Favorite favorite : desFavoriteList) {
					if (favorite.getSongs() == null)
						continue;
					PlayList playList = new PlayList(favorite);
					// Deletes the old playlist row before the insert so that the server's song
					// list fully replaces it.
					favoriteVideoListDataBase.deleteData(playList.getId());
					favoriteVideoListDataBase.addDataWithoutThread(playList);
				}
				favoriteVideoListDataBase.closeDatabase(true);
			} else {
				int albums = jsonObject.getInt("allAlbums");
				if (albums == 0) {
					FavoriteDataBase.openDatabase();
					for (Favorite favorite : sourceFavoriteList) {
						postFavoriteList(favorite);
					}
					favoriteDataBase.closeDatabase(true);
				} else {
					FavoriteDataBase.openDatabase();
					for (Favorite favorite : sourceFavoriteList) {
						favoriteDataBase.deleteDataWithoutThread(favorite);
					}
					favoriteDataBase.closeDatabase(true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Finds the local favorite with the same albumId, merges the server JSON over it, and marks
	 * the result as type "my".
	 */
	private Favorite getFavoriteFromJSON(JSONObject jsonObject, LinkedList<Favorite> favoriteList)
			throws JSONException {
		Favorite oldFavorite = null;
		for (int i = 0, j = favoriteList.size(); i < j; i++) {
			String id = jsonObject.getString("albumId");
			if (id.equals(favoriteList.get(i).getFavoriteId())) {
				oldFavorite = favoriteList.get(i);
				break;
			}
		}
		Favorite favorite = resetFavorite(oldFavorite, jsonObject);
		favorite.setFavoriteType("my");
		return favorite;
	}

	/**
	 * Serialises the old favorite to JSON, overwrites each key present in the server object, then
	 * deserialises, so server fields win and local-only fields survive. Example: old {a:1, b:2}
	 * with server {b:3} gives {a:1, b:3}. With no old favorite, only the server JSON is parsed.
	 */
	private Favorite resetFavorite(Favorite oldFavorite, JSONObject jsonObject) {
		Gson gson = new Gson();
		// on failure the old favorite is returned unchanged
		Favorite newFavorite = oldFavorite;
		try {
			String json = null;
			if (oldFavorite != null) {
				json = gson.toJson(oldFavorite);
				JSONObject mergedJson = new JSONObject(json);
				Iterator<String> keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					Object value = jsonObject.get(key);
					mergedJson.put(key, value);
				}
				json = mergedJson.toString();
			} else {
				json = jsonObject.toString();
			}
			newFavorite = gson.fromJson(json, Favorite.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newFavorite;
	}
}
