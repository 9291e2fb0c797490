/*
 * Signs in with a Google account on the device through AccountManager, then copies the user's
 * YouTube playlists and their videos into local databases. login clears the stored youtube
 * favorites and asks for an OAuth token, and AccountManager hands the result to run, which saves
 * the account name and token and fetches the first playlist page. Each page appends to the shared
 * favorites list and fetches the next page until no token is left. onGetYouyubeList then saves the
 * favorites and, per playlist, fetches its items, their details and durations, and stores each
 * batch as a PlayList. setProgressBar must be called before login, because page requests use the
 * progress bar without a null check.
 */
package com.renlenex.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renlenex.app.database.FavoriteDataBase;
import com.renlenex.app.database.FavoriteVideoListDataBase;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.PlayList.ListType;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.pojo.VideoInfo.VideoSource;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.evderen.tools.datamanager.DataCallback;
import tw.evderen.tools.datamanager.DataManager;
import tw.evderen.tools.datamanager.WorkerProgressBar;

/**
 * Implements AccountManagerCallback so that both token requests in getGoogleAccountName report
 * back to run.
 */
public class YouyubeDownloader implements AccountManagerCallback<Bundle> {

	final String TAG = this.getClass().getSimpleName();

    private SharedPreferences sharedPreferences;
    private String apiKey = "YOUR_API_KEY";

	private Activity activity;
	private String testPageToken;
    private String authToken;
	private String accountName;
	FavoriteDataBase favoriteDataBase;
	private FavoriteVideoListDataBase favoriteVideoListDataBase;
	/**
	 * Holds the playlists from every page of one fetch. Only login clears it, and each new entry's
	 * position is the list's size when it is built.
	 */
	LinkedList<Favorite> favorites;
	WorkerProgressBar workerProgressBar;
	public YouyubeDownloader(Activity activity){
		this.activity = activity;

        sharedPreferences = activity.getSharedPreferences("SETTING", Activity.MODE_PRIVATE);
		// An empty string means no account is saved, and getGoogleAccountName then lets the user
		// pick one.
		accountName = sharedPreferences.getString("ACCOUNT_NAME", "");
		
		favorites = new LinkedList<Favorite>();	
		favoriteVideoListDataBase = new FavoriteVideoListDataBase(activity);
		favoriteDataBase = new FavoriteDataBase(activity);
	}

	private static YouyubeDownloader instance;

	/**
	 * The one downloader the screens share; each call points it at the caller's activity.
	 */
	public static synchronized YouyubeDownloader getInstance(Activity activity){
		if(instance == null) instance = new YouyubeDownloader(activity);
		instance.activity = activity;
		return instance;
	}
	
	public void setProgressBar(WorkerProgressBar progressBar){
		workerProgressBar = progressBar;
	}
	
	/**
	 * Clears the in-memory and stored youtube favorites first, so the fetch that follows rebuilds
	 * them from scratch.
	 */
	public void login(){
		favorites.clear();
		favoriteDataBase.deleteData("youtube");
		getGoogleAccountName();
	}
	
	public boolean isLogin(){
		// Reads the preference again so a logout made through another reference is seen.
		accountName = sharedPreferences.getString("ACCOUNT_NAME", "");
		return !TextUtils.isEmpty(accountName);
	}
	
	public String getAccountName(){
		return accountName;
	}
	
	public void logout(){
		// Clears only the saved name; authToken and the favorites in memory stay as they are.
		sharedPreferences.edit().putString("ACCOUNT_NAME", "").commit();
	}

	private void getGoogleAccountName(){
		Log.v(TAG, "google login, accountName: "+accountName);
		// With a saved name, the token is requested for the matching device account. If no account
		// matches, nothing is requested and run is never called.
		if(!TextUtils.isEmpty(accountName)){
			Account[] accounts = AccountManager.get(activity.getApplicationContext()).getAccounts();
			for(Account account: accounts){
				if(account.name.equals(accountName)){
					AccountManager.get(activity.getApplicationContext()).getAuthToken(account, 
							"oauth2:https://gdata.youtube.com", null, activity, this, null);  
					return;
				}
			}		
		}else{
			Log.v(TAG, "getAuthTokenByFeatures");
	    	// With no saved name, AccountManager lets the user choose or add a "com.google"
	    	// account, and the token comes back through run.
	    	AccountManager.get(activity.getApplicationContext()).getAuthTokenByFeatures(	"com.google", 
						"oauth2:https://gdata.youtube.com", 
						null, activity, null, null, 
						this,  
						null); 
		}
	}	
	

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		boolean hasAccount = checkGoogleAccount(future);
		Log.v(TAG, " hasAccount: "+hasAccount);
		if(hasAccount){
			getYouyubeList("");
		}
	}

	/**
	 * Any failure from getResult, such as a cancelled prompt, returns false and leaves the name,
	 * token and preference unchanged.
	 */
	private boolean checkGoogleAccount(AccountManagerFuture<Bundle> future){
		boolean hasAccount = false;
    	try{
			Bundle result = future.getResult();
        	accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        	authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
        	// Persisted so isLogin and the next login can reuse this account without a prompt.
        	sharedPreferences.edit().putString("ACCOUNT_NAME", accountName).commit();
			Log.v(TAG, "check google account, accountName: "+accountName);
			hasAccount = true;
		}catch(Exception e){
			return hasAccount;
		} 
		return hasAccount;
	}
	
	
	final void getYouyubeList(final String pageToken){
		Log.v(TAG, "getYouyubeList(String pageToken), pageToken: "+pageToken);
		String pageTokenQuery = pageToken;
		// The first page passes an empty token and adds nothing to the URL. A token "abc" becomes
		// "&pageToken=abc".
		if(!TextUtils.isEmpty(pageToken)){
			pageTokenQuery = "&pageToken="+pageToken;
		}
		testPageToken = pageTokenQuery;
		// Adds one unit of work per page. The else branch below or onGetYouyubeList removes it.
		workerProgressBar.addWork();
		DataManager dataManager = new DataManager(activity);
		String url = "https://www.googleapis.com/youtube/v3/playlists?part=snippet&maxResults=50&mine=true"+pageTokenQuery+"&key="+apiKey;
		Log.v(TAG, "getYouyubeList(String pageToken), head authToken present: "+!TextUtils.isEmpty(authToken));
		Log.v(TAG, "getYouyubeList(String pageToken), DataManager startConnect, url: "+url);
		dataManager.addHeader("Authorization", "Bearer " + authToken).setCacheEnabled(true).execute(new String[]{url});
		Log.v(TAG, "getYouyubeList(String pageToken), dataManager.setCallback");
		dataManager.setCallback(new DataCallback(){
			@Override
			public void onGetData(boolean isNewData, Object data) {
				String nextPageToken = "";
				try {
					Log.v(TAG, "YoutubeDownloan onGetData: "+data);
					JSONObject reply = DataManager.toJSONObject(data);
					JSONArray jsonArray = reply.getJSONArray("items");
					Log.v(TAG, "data json string: "+reply.toString()) ; 
					int maxIndex = jsonArray.length();
					for(int i=0; i<maxIndex; i++){
						JSONObject item = jsonArray.getJSONObject(i);
						JSONObject snippet = item.getJSONObject("snippet");
						// The last argument is the position among all pages, so later pages follow
						// the earlier ones.
						Favorite favorite = new Favorite(item.getString("id"), snippet.getString("title"), "", snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"), "youtube", favorites.size());
						favorites.add(favorite);
					}
					// optString returns "" when the key is absent, which ends the paging.
					nextPageToken = reply.optString("nextPageToken");

					Log.v(TAG, "nextPageToken pageToken: "+nextPageToken);
				} catch (Exception e) {
					Log.v(TAG, "get data exception: "+e.toString());
					e.printStackTrace();
				}
				if(TextUtils.isEmpty(nextPageToken)){
					Log.v(TAG, "nextPageToken pageToken isEmpty => onGetYouyubeList()");
					onGetYouyubeList();
				}else{
					Log.v(TAG, "nextPageToken pageToken isNotEmpty => getYouyubeList(pageToken)");
					// the next page adds its own work, which onGetYouyubeList removes
					workerProgressBar.removeWork();
					getYouyubeList(nextPageToken);
				}
			}
			@Override
			public  void onMissConnect(){
				Log.v(TAG, "onMissConnect");
				onGetYouyubeList();
			}	
		});	
	}
	
	final void onGetYouyubeList(){
		// Runs on the UI thread after a 1000 ms delay, as ThreadManager's postToUIThread is called
		// here.
		ThreadManager.getInstance().postToUIThread(new Runnable() {
			@Override
			public void run() {
				favoriteDataBase.addData(favorites);
				// Balances the addWork of the last page fetched.
				workerProgressBar.removeWork();				
				int index;
				int maxIndex =favorites.size();
				for(index=0; 
					index<maxIndex; index++){
					Favorite favorite = favorites.get(index);
					// Starts one item fetch per playlist, each from its first page. The playlists
					// are not waited on one after another.
					getYouyubeListSongs(favorite, "");
				}
			}
		}, 1000);		
	}
	

	final void getYouyubeListSongs(final Favorite favorite, final String pageToken){	
		Log.v(TAG, "getYouyubeListSongs()");
		String pageTokenQuery = pageToken;
		if(!TextUtils.isEmpty(pageToken)){
			pageTokenQuery = "&pageToken="+pageToken;
		}	
		
		Log.v(TAG, "auth token present: "+!TextUtils.isEmpty(authToken));
		
	    // The favorite's id is the YouTube playlist id returned by the playlists request.
	    String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId="+favorite.getFavoriteId()+pageTokenQuery+"&key="+apiKey;
		Log.v(TAG, "url: "+url);
		DataManager dataManager = new DataManager(activity);
		dataManager.addHeader("Authorization", "Bearer " + authToken).setCacheEnabled(true).execute(new String[]{url});
		dataManager.setCallback(new DataCallback(){
			@Override
			public void onGetData(boolean isNewData, Object data) {
				Log.v(TAG, "isNewData: "+isNewData);
				LinkedList<VideoInfo> list = new LinkedList<VideoInfo>();
				// The iterator starts on an empty list, so each add appends and the API order is
				// kept.
				ListIterator<VideoInfo> listIterator = list.listIterator();		
				JSONObject reply = DataManager.toJSONObject(data);
				Log.v(TAG, "onGetData, json string: "+reply.toString()) ; 
				try {
					Log.v(TAG, "data: "+(reply==null? "null": reply.toString()));
					JSONArray jsonArray = reply.getJSONArray("items");
					int maxIndex = jsonArray.length();
					for(int i=0; i<maxIndex; i++){
						JSONObject snippet = jsonArray.getJSONObject(i).getJSONObject("snippet");
						VideoInfo videoInfo = new VideoInfo(VideoSource.youtube, snippet.getJSONObject("resourceId").getString("videoId"));
						videoInfo.setSong(snippet.getString("title"));
						listIterator.add(videoInfo);
					}
				} catch (JSONException e) {
					Log.v(TAG, "json exception");
					e.printStackTrace();
				}
				// Each item page, up to 50, gets its own details request, so the id list stays
				// within the 50 that maxResults allows.
				getVideosInfo(favorite, list);
				// The next item page is requested only after this page's details request has
				// started. Each page is saved as a separate PlayList under the same playlist id.
				String nextPageToken = reply.optString("nextPageToken");
				if(!TextUtils.isEmpty(nextPageToken)){
					getYouyubeListSongs(favorite, nextPageToken);
				}
			}
			@Override
			public void onMissConnect() {
				
			}
			});	
	}


    final void getVideosInfo(final Favorite favorite, final LinkedList<VideoInfo> list){
    	String videoListId = getVideoListId(list);
		Log.v(TAG, "videoListId: "+videoListId);
		String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet,contentDetails&maxResults=50&id="+videoListId+"&key="+apiKey;
		Log.v(TAG, "url: "+url);
 		DataManager dataManager = new DataManager(activity);
		// Sends no Authorization header, so the details request relies only on the key in the URL.
		dataManager.setCacheEnabled(true).execute(new String[]{url});
		dataManager.setCallback(new DataCallback(){
			@Override
			public void onGetData(boolean isNewData, Object data) {
				Log.v(TAG, "isNewData: "+isNewData);
				LinkedList<VideoInfo> detailedList = new LinkedList<VideoInfo>();
				ListIterator<VideoInfo> listIterator = detailedList.listIterator();		
				JSONObject reply = DataManager.toJSONObject(data);
				try {
					JSONArray jsonArray = reply.getJSONArray("items"); 
					Log.v(TAG, "jsonArray: "+(jsonArray==null? "null": jsonArray.toString()));
					int maxIndex = jsonArray.length();
					for(int i=0; i< maxIndex; i++){
						JSONObject item = jsonArray.getJSONObject(i);
						JSONObject jsSnippet = item.getJSONObject("snippet");
						JSONObject jsDetail = item.getJSONObject("contentDetails");
						VideoInfo videoInfo = new VideoInfo(VideoSource.youtube, item.getString("id"));
						videoInfo.setSong(jsSnippet.getString("title"));
						videoInfo.setDuration(getDuration(jsDetail.getString("duration")));
						listIterator.add(videoInfo);
					}
				} catch (JSONException e) {
					Log.v(TAG, "json exception: "+e.toString());
					e.printStackTrace();
				}
				// After a parse error, detailedList holds only the videos parsed before the
				// failing item.
				saveVideosList(favorite, detailedList);
			}
			@Override
			public	void onMissConnect(){
				Log.v(TAG, "onMissConnect()");
				// On a failed connection the item-level list is saved instead, with titles but no
				// durations.
				saveVideosList(favorite, list);
			}
			});	
    }
    
    /**
     * Joins the video ids with commas and no trailing comma. For ids a, b and c it returns
     * "a,b,c", and an empty list gives "".
     */
    private String getVideoListId(LinkedList<VideoInfo> list){
		ListIterator<VideoInfo> listIterator = list.listIterator();
		String ids = "";
		while(listIterator.hasNext()){
			ids += listIterator.next().getVid();
			if(listIterator.hasNext()){
				ids += ",";
			}
		}	
		return ids;
    }
    
	//	eg: PT7M10S
	final int getDuration(String duration){
		int time = 0;
		
		// The lazy group with find still takes every digit before the letter, because each shorter
		// match fails until the letter is reached.
		Matcher matcher = Pattern.compile("(\\d*?)H").matcher(duration);
		if(matcher.find()){
			int hours = Integer.parseInt(matcher.group(1));
			time += hours*60*60;
		}

		matcher = Pattern.compile("(\\d*?)M").matcher(duration);
		if(matcher.find()){
			int minutes = Integer.parseInt(matcher.group(1));
			time += minutes*60;
		}

		matcher = Pattern.compile("(\\d*?)S").matcher(duration);
		if(matcher.find()){
			time += Integer.parseInt(matcher.group(1));
		}
		return time;
	}

	final void saveVideosList(Favorite favorite, LinkedList<VideoInfo> list){
		// Nothing is saved when no activity is set.
		if(activity != null){
			// Keyed by the playlist id, so the video list can be found again from its favorite.
			PlayList playList = new PlayList(favorite.getFavoriteId(), list, ListType.youtube);
			favoriteVideoListDataBase.addData(playList);
		}
	}
}
