/*
 * Keeps the ordered membership of videos in favorite lists: one row per favorite-video pair, with
 * a position used for sorting. The video details themselves are stored through a VideoDataBase.
 * The public methods without "WithoutThread" in their name post their work to a background thread,
 * which opens the shared connection, runs the SQL and closes it again. Results go back to
 * listeners on the UI thread. The WithoutThread methods, findFirstData, findDataCount and
 * deleteData(String) use the db field directly, so the caller must open the database first.
 */
package com.renlenex.app.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlenex.app.MyLog;
import com.renlenex.app.R;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.PlayList.ListType;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.pojo.VideoInfo.VideoSource;

import java.util.ArrayList;
import java.util.LinkedList;

import tw.evderen.tools.datamanager.WorkerProgressBar;

public class FavoriteVideoListDataBase extends BaseSQLiteDataBase {
	/**
	 * Static, so observers registered through the class are reached by notifyObservers on every
	 * instance.
	 */
	private static ArrayList<Observer> mObserver = new ArrayList<Observer>();
	
	public static final String TableName = "FavoriteVideoList";
	public static final String FavoriteId = "FavoriteId";
	public static final String VideoId = "VideoId";
	public static final String Index = "_Index";
	
	/**
	 * Writes video rows into the Video table, which the joins in this class read back.
	 */
	VideoDataBase videoDataBase;
	public FavoriteVideoListDataBase(Context context) {
		super(context);
		videoDataBase = new VideoDataBase(context);
	}
	/**
	 * The context must be an Activity, since it is cast to one to find the progress bar view; any
	 * other context throws ClassCastException.
	 */
	public FavoriteVideoListDataBase(Context context, int progressBarId) {
		this(context);
		this.mProgressBar = (WorkerProgressBar)((Activity)context).findViewById(progressBarId);
	}

	protected static void createDataBase(SQLiteDatabase db) {
		db.execSQL(
		"CREATE TABLE IF NOT EXISTS "
		+ TableName + "("
		+ FavoriteId + " TEXT NOT NULL ,"
		+ VideoId +" TEXT,"
		+ Index +" INTEGER" + ")");
	}
	/**
	 * A rising version runs an empty transaction and keeps the table and its rows; an equal or
	 * lower version drops the table and recreates it empty.
	 */
	protected static void upgradeDataBase(SQLiteDatabase db ,int oldVersion,int newVersion){
		if(newVersion>oldVersion){
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();
		}else{
			db.execSQL("DROP TABLE IF EXISTS "+TableName);
			createDataBase(db);
		}
	}

	public static void registerObserver(Observer o) {
		mObserver.add(o);
	}
	public static void removeObserver(Observer o) {
		mObserver.remove(o);
	}

	@Override
	public void notifyObservers() {
		// The size is read once, so an observer registered while updates run is not called in this
		// pass.
		for (int i = 0, size = mObserver.size(); i < size; i++)
			mObserver.get(i).update();
	}

	/**
	 * The listener gets true once the video is stored, or false when the favorite already holds
	 * 200 or more entries.
	 */
	public void addData(final Context context,final Favorite favorite,final VideoInfo videoInfo,final OnGetItemListener<Boolean> listener){
		sendGAEven(context,
				context.getString(R.string.ga_add_to_favorite_list),
				videoInfo.getSong(),
				videoInfo.getVid());
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				// Counts only rows whose video exists in the Video table, so the limit of 200 is
				// checked against joined entries.
				if( findDataCount(favorite) < 200){
					videoDataBase.addDataWithoutThread(videoInfo);
					// the new entry's index is the number of entries already in this favorite
					String sql = "insert or replace into "
							+ TableName
							+ "("+ FavoriteId + "," + VideoId + "," + Index +")"
							+ " values (?,?,(SELECT COUNT(*) FROM " + TableName +" WHERE "+ FavoriteId +" = ?))";
					// The table declares no unique key, so a pair already present is inserted as a
					// further row. For a favorite with 3 rows, the new row gets index 3 and sorts
					// last.
					db.execSQL(sql,new Object[]{ favorite.getFavoriteId(),videoInfo.getVid() ,favorite.getFavoriteId() });
					ThreadManager.getInstance().postToUIThread(new Runnable() {
						@Override
						public void run() {
							listener.onGetItem(true);
						}
					});
					// For "my" favorites the added song is also posted online, before the
					// database is closed.
					if(favorite.getFavoriteType().equals("my")){
						FavoriteOnlineManager.getInstance().postFavoriteSongs(favorite,videoInfo);
					}
				}else{
					ThreadManager.getInstance().postToUIThread(new Runnable() {
						@Override
						public void run() {
							listener.onGetItem(false);
						}
					});
				}
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	/**
	 * Runs addDataWithoutThread on a background thread and opens and closes the database around
	 * it; no listener is called and no entry limit applies.
	 */
	public void addData(final PlayList list){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				addDataWithoutThread(list);
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	/**
	 * Needs an open database. All videos are stored first, then the links are inserted in list
	 * order. Each insert's count subquery sees the rows inserted before it, so a list id with no
	 * rows that gets three videos ends up with indexes 0, 1 and 2. A null list or null video list
	 * does nothing.
	 */
	public void addDataWithoutThread(PlayList list){
		if(list != null && list.getVideoIdList() != null){
			VideoInfo[] videoInfos = new VideoInfo[list.getVideoIdList().size()];
			videoInfos = list.getVideoIdList().toArray(videoInfos);
			videoDataBase.addDataWithoutThread(videoInfos);
			for( int i = 0;i < videoInfos.length;i++){
				// as in addData, each entry's index is the number of entries already in this list
				String sql = "insert or replace into "
						+ TableName
						+ "("+ FavoriteId + "," + VideoId + "," + Index +")"
						+ " values (?,?,(SELECT COUNT(*) FROM " + TableName +" WHERE "+ FavoriteId +" = ?))";
				
				db.execSQL(sql,new Object[]{ list.getId(),videoInfos[i].getVid() ,list.getId() });
				MyLog.v("Favorite", "playlist id: "+list.getId()+"    vid: "+videoInfos[i].getVid());
			}
		}
	}

	/**
	 * Runs on the calling thread and opens and closes the database itself; the result is true when
	 * at least one row links this favorite to this video id.
	 */
	public boolean isDataExist(Favorite favorite,VideoInfo videoInfo){
		setProgressBarVISIBLE();
		openDatabase();
		String sql = "Select * FROM "+TableName + " WHERE "+ FavoriteId +" = ? AND "+VideoId+" = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{ favorite.getFavoriteId(),videoInfo.getVid() });
		boolean exists = false;
		if(cursor.moveToFirst()){
			exists = true;
		}
		cursor.close();
		closeDatabase(false);
		setProgressBarGONE();
		return exists;
	}
	/**
	 * Returns the video with the lowest index for the favorite, or null when no row joins to the
	 * Video table.
	 */
	public VideoInfo findFirstData(Favorite favorite){
		 String sql = "Select Video.* FROM Video,"+TableName +
				 " WHERE Video.VideoId = "+ TableName +"."+ VideoId +
				 " AND "+ FavoriteId +" = ? "+
				 " ORDER BY "+ Index +" ASC";
		Cursor cursor = db.rawQuery(sql, new String[]{ favorite.getFavoriteId() });
		VideoInfo videoInfo = null;
        if(cursor.moveToFirst()){
        	// Reads the first five Video columns by position; column 3 must hold a VideoSource
        	// constant name, or valueOf throws.
        	videoInfo = new VideoInfo(
        		cursor.getString(0),cursor.getString(1),
        		cursor.getString(2),VideoSource.valueOf(cursor.getString(3)),
        		cursor.getInt(4)
        		);
        }
        cursor.close();
		return videoInfo;
	}
	
	/**
	 * Counts rows across all favorites, without joining the Video table.
	 */
	protected int findDataCount(){
		int count = 0;
		String sql = "Select COUNT(*) FROM "+ TableName;
        Cursor cursor = db.rawQuery(sql, new String[]{ });
        if(cursor.moveToFirst()){
        	count = cursor.getInt(0);
        }
        cursor.close();
        MyLog.v("Favorite", "total count: "+Integer.toString(count));
		return count;
	}
	protected int findDataCount(Favorite favorite){
		int count = 0;
		String sql = "Select COUNT(*) FROM Video,"+TableName +
				" WHERE Video.VideoId = "+ TableName +"."+ VideoId +
				" AND "+ FavoriteId +" = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{ favorite.getFavoriteId() });
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
        }
        cursor.close();
		return count;
	}
	public void findData(final Favorite favorite,final OnGetItemListener<PlayList> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {					
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				final PlayList playList = findDataWithoutThread(favorite);
				closeDatabase(false);
				setProgressBarGONE();
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onGetItem(playList);
					}
				});
			}
		});
	}
	/**
	 * The type is youtube only when the favorite type is exactly "youtube", including case; any
	 * other type, null included, gives a favorite list. Videos come in ascending index order.
	 */
	public PlayList findDataWithoutThread(final Favorite favorite) {
		LinkedList<VideoInfo> videoList = new LinkedList<VideoInfo>();
		PlayList playList;
		if("youtube".equals(favorite.getFavoriteType())){
			playList = new PlayList(favorite.getFavoriteId(),videoList,ListType.youtube);
		}else{
			playList = new PlayList(favorite.getFavoriteId(),videoList,ListType.favorite);
		}
		String sql = "Select Video.* FROM Video,"+TableName +
				 " WHERE Video.VideoId = "+ TableName +"."+ VideoId +
				 " AND "+ FavoriteId +" = ? "+
				 " ORDER BY "+ Index +" ASC";
        Cursor cursor = db.rawQuery(sql, new String[]{ favorite.getFavoriteId() });
        if(cursor.moveToFirst()){
        	do{
        		videoList.add(new VideoInfo(
            		cursor.getString(0),cursor.getString(1),
            		cursor.getString(2),VideoSource.valueOf(cursor.getString(3)),
            		cursor.getInt(4)
            		));
        		MyLog.v("FavoriteVLDB search", cursor.getString(0)+",");
            }while(cursor.moveToNext());
        }
        cursor.close();
		playList.setListName(favorite.getName());
		return playList;				
	}
	/**
	 * Removes every row of one favorite on the calling thread; no online call is made.
	 */
	public void deleteData(String favoriteId){
		String sql = "DELETE FROM "+ TableName +" WHERE "+ FavoriteId +" = ?";
		db.execSQL(sql, new String[]{favoriteId});
	}
	public void deleteData(final Favorite favorite,final LinkedList<VideoInfo> videoInfoList){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				for(VideoInfo it:videoInfoList){
					String sql = "DELETE FROM "+ TableName+" WHERE "+ FavoriteId +" = ? AND " + VideoId +" = ?";
					db.execSQL(sql, new String[]{favorite.getFavoriteId(),it.getVid()});
					
					// Each video is deleted locally and, for favorites of type "my", is also
					// removed online one at a time inside the loop.
					if(favorite.getFavoriteType().equals("my")){
						FavoriteOnlineManager.getInstance().deleteFavoriteSongs(favorite,it);
					}
				}
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	
}
