/*
 * Stores favorite playlists in a SQLite table keyed by FavoriteId, and keeps each one's song list
 * in a companion FavoriteVideoListDataBase. Rows fall into three groups by FavoriteType: "my",
 * "youtube", and every other type, which is treated as a collected item; the groups differ in
 * ordering, index numbering, song counting and online sync. The public async methods post work to
 * a background thread through ThreadManager, wrap it in progress-bar show/hide and
 * openDatabase/closeDatabase, and report results on the UI thread through OnGetItemListener. The
 * WithoutThread variants and addData(Favorite) use db directly and need the caller to have opened
 * it. Observers live in one static list shared by all instances.
 */
package com.renlenex.app.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renlenex.app.R;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.Favorite;
import com.renlenex.app.pojo.VideoInfo;

import java.util.ArrayList;
import java.util.LinkedList;

import tw.evderen.tools.datamanager.WorkerProgressBar;

public class FavoriteDataBase extends BaseSQLiteDataBase{

	public static final String TableName = "Favorite";

	public static final String FavoriteId = "FavoriteId";
	public static final String Name = "Name";
	public static final String Singer = "Singer";
	public static final String ImageUrl = "ImageUrl";
	public static final String FavoriteType = "FavoriteType";
	/**
	 * The index column is stored as _Index; queries must use this constant rather than the bare
	 * word INDEX, which SQLite reserves.
	 */
	public static final String Index = "_Index";
	public static final String Owner = "Owner";
	public static final String OwnerName = "OwnerName";
	public static final String Publicity = "Publicity";
	public static final String Tags = "Tags";
	public static final String Intro = "Intro";
	public static final String CollectCounter = "CollectCounter";
	public static final String LikeCounter = "LikeCounter";
	public static final String ClickCounter = "ClickCounter";
	public static final String CreatedAt = "CreatedAt";
	public static final String UpdatedAt = "UpdatedAt";
	public static final String EnableComment = "EnableComment";
	public static final String EnableSongComment = "EnableSongComment";
	public static final String SongCount = "SongCount";
	
	/**
	 * Static, so every instance notifies the same observers; the list holds strong references
	 * until removeObserver is called.
	 */
	private static ArrayList<Observer> mObserver = new ArrayList<Observer>();
	
	/**
	 * Holds the song list of each favorite; every delete and song lookup here goes through it.
	 */
	FavoriteVideoListDataBase favoriteVideoListDataBase;

	public FavoriteDataBase(Context context) {
		super(context);
		favoriteVideoListDataBase = new FavoriteVideoListDataBase(context);
	}

	public FavoriteDataBase(Context context, int progressBarId) {
		this(context);
		// The context must be an Activity whose layout holds a WorkerProgressBar with this id, or
		// the casts throw.
		mProgressBar = ((WorkerProgressBar)((Activity)context).findViewById(progressBarId));
	}
	
	protected static void createDataBase(SQLiteDatabase db) {
		// Column order matters: Select * returns columns in this order, and findData(Cursor) reads
		// them by position, from 0 for FavoriteId through 5 for _Index to 18 for SongCount.
		String createTableCmd = "CREATE TABLE IF NOT EXISTS " + FavoriteDataBase.TableName + "("
				+ FavoriteId + " TEXT PRIMARY KEY NOT NULL " + ","
				+ Name + " TEXT" + ","
				+ Singer + " TEXT" + ","
				+ ImageUrl + " TEXT" + ","
				+ FavoriteType + " TEXT" + ","
				+ Index + " INTEGER" + ","
				+ Owner + " TEXT" + ","
				+ OwnerName + " TEXT" + ","
				+ Publicity + " TEXT" + ","
				+ Tags + " TEXT" + ","
				+ Intro + " TEXT" + ","
				+ CollectCounter + " INTEGER" + ","
				+ LikeCounter + " INTEGER" + ","
				+ ClickCounter + " INTEGER" + ","
				+ CreatedAt + " INTEGER" + ","
				+ UpdatedAt + " INTEGER" + ","
				+ EnableComment + " TEXT" + ","
				+ EnableSongComment + " TEXT" + ","
				+ SongCount + " INTEGER" +
				")";
		db.execSQL(createTableCmd);
	}

	protected static void upgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion){
			db.beginTransaction();
			// Case 1 has no break, so a version 1 database runs both upgrade steps and then stops
			// at case 2; any other oldVersion changes nothing but still commits.
			switch (oldVersion) {
			case 1:
				UpgradeUtils.onFavoriteDataBase_1to2(db);
				UpgradeUtils.changeFavoriteId(db);
			case 2:
				break;
			}
			// Marking success before endTransaction is what makes the upgrade steps commit instead
			// of roll back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}else{
			// Reached when versions are equal or going down; the table is dropped and rebuilt
			// empty, so all favorites are lost.
			db.execSQL("DROP TABLE IF EXISTS " + TableName);
			createDataBase(db);
		}
	}

	// Observer Pattern
	public static void registerObserver(Observer observer){
		mObserver.add(observer);
	}
	
	public static void removeObserver(Observer observer){
		mObserver.remove(observer);
	}

	@Override
	public void notifyObservers(){
		// Calls update on each observer in registration order, on the thread that calls this
		// method.
		for (int i = 0, count = mObserver.size(); i < count; i++) {
			mObserver.get(i).update();
		}
	}

	public void addData(final Context context, final Favorite favorite){
		// The analytics event is sent only for collected types, and on the caller's thread before
		// the background work starts.
		if(!"my".equals(favorite.getFavoriteType())  && !"youtube".equals(favorite.getFavoriteType()) )
			sendGAEven(context, context.getString(R.string.ga_collect), favorite.getName(), favorite.getFavoriteId());

		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				addData(favorite);
				// Local insert comes first; "my" lists are then posted as favorite lists, other
				// non-youtube types as collects, and youtube rows stay local only.
				if(favorite.getFavoriteType().equals("my"))
					FavoriteOnlineManager.getInstance().postFavoriteList(favorite);
				else if (!favorite.getFavoriteType().equals("youtube"))
					FavoriteOnlineManager.getInstance().postCollect(favorite);


				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	
	public void addData(final LinkedList<Favorite> favoriteList){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();

				openDatabase();

				// All items share one open/close, and each insert is done before the next MAX
				// query, so -1 items get consecutive indexes: with a current max of 4, two such
				// items get 5 and 6.
				addDataWithoutThread(favoriteList);

				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	
	public void addDataWithoutThread(final LinkedList<Favorite> favoriteList){
		// Runs no analytics or online sync, unlike addData(Context, Favorite).
		for(Favorite favorite: favoriteList){
			addData(favorite);
		}
	}
	
	public void addData(Favorite favorite){
		Cursor cursor;
		int index = favorite.getIndex();
		// -1 means: append after the current highest index of the same group
		if(-1 == index){
			// All collected types share one index sequence, while "my" and "youtube" each number
			// their own.
			if(!"my".equals(favorite.getFavoriteType()) && !"youtube".equals(favorite.getFavoriteType()))
				cursor = db.rawQuery("SELECT MAX("+ Index +") FROM "+ TableName +" WHERE "+ FavoriteType +" <> ? AND "+ FavoriteType +" <> ? ", new String[]{"my", "youtube"});
			else
				cursor = db.rawQuery("SELECT MAX("+ Index +") FROM "+ TableName +" WHERE "+ FavoriteType +" = ?", new String[]{favorite.getFavoriteType()});
			// MAX over no rows still returns one NULL row, which getInt reads as 0, so the first
			// item in a group gets index 1; with a max of 7 the next gets 8.
			if(cursor.moveToFirst()){
				index = cursor.getInt(0) + 1 ;
			}
			cursor.close();
		}
		// The chosen index is written back into the caller's object, so the caller sees it too.
		favorite.setIndex(index);
		// Because FavoriteId is the primary key, "insert or replace" swaps out an existing row
		// whole instead of adding a duplicate; the bound values must follow this column list,
		// where Index comes last, not the table order.
		String addDataCmd = "insert or replace into " + TableName + "(" + 
				FavoriteId + "," +
				Name + "," +
				Singer + "," +
				ImageUrl + "," +
				FavoriteType + "," +
				Owner + "," +
				OwnerName + "," +
				Publicity + "," +
				Tags + "," +
				Intro + "," +
				CollectCounter + "," +
				LikeCounter + "," +
				ClickCounter + "," +
				CreatedAt + "," +
				UpdatedAt + "," +
				EnableComment + "," +
				EnableSongComment + "," +
				SongCount + "," +
				Index +
				") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(addDataCmd, new Object[]{
				favorite.getFavoriteId(), favorite.getName(), favorite.getSinger(), favorite.getImageUrl(), favorite.getFavoriteType(),
				favorite.getOwner(), favorite.getOwnername(), favorite.getPublicity(), favorite.getTag(),
				favorite.getIntro(), favorite.getCollectCounter(), favorite.getLikeCounter(), favorite.getClickCounter(), 
				favorite.getCreatedAt(), favorite.getUpdatedAt(), favorite.isEnableComment(), favorite.isEnableSongComment(), favorite.getSongCount(),
				index});
	}
	
	public void isDataExist(final Favorite favorite, final OnGetItemListener<Boolean> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			
			@Override
			public void run() {
				// A null favorite returns before the progress bar is shown, and the listener is
				// never called.
				if(favorite == null)
					return;
				setProgressBarVISIBLE();
				openDatabase();
				Cursor cursor = db.rawQuery("Select * FROM " + TableName + " WHERE " + FavoriteId + " = ?", new String[]{favorite.getFavoriteId()});
				final boolean exists = cursor.moveToFirst();
				cursor.close();
				closeDatabase(false);
				setProgressBarGONE();
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					
					@Override
					public void run() {
						// Receives true only when a row with this FavoriteId exists; it runs on
						// the UI thread.
						listener.onGetItem(exists);
					}
				});
			}
		});
	}

	/**
	 * Reads by position, so it only works on cursors from Select * on this table; a null cursor
	 * gives null.
	 */
	protected Favorite findData(Cursor cursor) {
		if(null != cursor)
		return new Favorite(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getInt(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
				cursor.getString(10), cursor.getLong(11), cursor.getLong(12), cursor.getLong(13), cursor.getLong(14),
				cursor.getLong(15), cursor.getString(16), cursor.getString(17), cursor.getInt(18));
		return null;
	}
	
	public void findData(final Favorite favorite, final OnGetItemListener<Favorite> listener) {
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				// No null check here, so favorite must be non-null.
				Cursor cursor = db.rawQuery("Select * FROM " + TableName + " WHERE " + FavoriteId + " = ?", new String[]{favorite.getFavoriteId()});
				Favorite newFavorite = null;
				if(cursor.moveToFirst()){
					newFavorite = findData(cursor);
				}
				// Holds the same object reference, so songs set just below are still seen by the
				// listener.
				final Favorite finalNewFavorite = newFavorite;
				// a missing favorite or video list leaves the songs unset
				try {
					newFavorite.setSongs(favoriteVideoListDataBase.findDataWithoutThread(newFavorite).getVideoIdList());
				} catch (NullPointerException e) {
				}

				cursor.close();
				closeDatabase(false);
				setProgressBarGONE();
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onGetItem(finalNewFavorite);
					}
				});
			}
		});	
	}
	
	public void findData(final String favoriteType, final OnGetItemListener<LinkedList<Favorite>> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				// findData(String) opens and closes the database and toggles the progress bar
				// itself.
				final LinkedList<Favorite> favoriteList = findData(favoriteType);
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onGetItem(favoriteList);
					}
				});
			}
		});
	}
	
	public void findDataCount(final OnGetItemListener<Integer> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				// Sums only the stored SongCount of "my" rows; with no such rows SUM gives NULL,
				// which reads as 0.
				Cursor cursor = db.rawQuery("Select SUM("+ SongCount +") FROM " + TableName + " WHERE " + FavoriteType + " = ?", new String[]{"my"});
				int videoCount = 0;
				if(cursor.moveToFirst()){
					videoCount = cursor.getInt(0);
				}
				cursor.close();
				closeDatabase(false);
				setProgressBarGONE();
				final Integer videoCountInteger = new Integer(videoCount);
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					@Override
					public void run() {
						if(listener != null)
							listener.onGetItem(videoCountInteger);
					}
				});
			}
		});
	}
	
	/**
	 * Runs on the caller's thread. An empty or null type returns collected items by ascending
	 * index, "my" returns newest CreatedAt first, and any other type returns by descending index.
	 */
	public LinkedList<Favorite> findData(String favoriteType){
		setProgressBarVISIBLE();
		openDatabase();
		LinkedList<Favorite> favoriteList = new LinkedList<Favorite>();
		Cursor cursor;

		if(TextUtils.isEmpty(favoriteType))
			cursor = db.rawQuery("Select * FROM " + TableName + " WHERE " + FavoriteType + " <> ? AND "+ FavoriteType +" <> ? ORDER BY " + Index + " ASC", new String[]{"my", "youtube"});
		else{
			String queryStr;
			if("my".equals(favoriteType))
				queryStr = "Select * FROM " + TableName + " WHERE " + FavoriteType + " = ? ORDER BY "+ CreatedAt +" DESC";
			else
				queryStr = "Select * FROM " + TableName + " WHERE " + FavoriteType + " = ? ORDER BY " + Index + " DESC";

			cursor = db.rawQuery(queryStr, new String[]{favoriteType});
		}

		if(cursor.moveToFirst()){
			do {
				Favorite favorite = findData(cursor);
				// A "my" list with no cover borrows its first song's image; this changes only the
				// returned object, not the stored row.
				if("my".equals(favorite.getFavoriteType()) && TextUtils.isEmpty(favorite.getImageUrl())){
					VideoInfo videoInfo = favoriteVideoListDataBase.findFirstData(favorite);
					if(videoInfo != null)
						favorite.setImageUrl(videoInfo.getImageUrl());	
				}
				// Recounting depends on the requested type, not the row's: for "my" or "youtube" a
				// stored 0 is replaced by the song list count, but for other types it stays 0.
				if(favorite.getSongCount() == 0)
					favorite.setSongCount(("my".equals(favoriteType) || "youtube".equals(favoriteType)) ? favoriteVideoListDataBase.findDataCount(favorite) : 0);
				favoriteList.add(favorite);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// 不要在呼叫的地方close，重複close database
		closeDatabase(false);
		setProgressBarGONE();
		return favoriteList;
	}

	public void deleteData(final Favorite favorite) {
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				deleteDataWithoutThread(favorite);
				// Mirrors addData: local delete first, then "my" is removed online as a favorite
				// list and other non-youtube types as a collect.
				if(favorite.getFavoriteType().equals("my"))
					FavoriteOnlineManager.getInstance().deleteFavorite(favorite);
				else if (!favorite.getFavoriteType().equals("youtube"))
					FavoriteOnlineManager.getInstance().deleteCollect(favorite);

				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	
	/**
	 * Deletes the song list before the favorite row, ignores null, and needs the caller to have
	 * opened db.
	 */
	public void deleteDataWithoutThread(Favorite favorite) {
		if(null != favorite){
			favoriteVideoListDataBase.deleteData(favorite.getFavoriteId());
			StringBuilder deleteCmd = new StringBuilder("DELETE FROM ");
			deleteCmd.append(TableName);
			deleteCmd.append(" WHERE ");
			deleteCmd.append(FavoriteId);
			deleteCmd.append(" = ?");
			db.execSQL(deleteCmd.toString(), new Object[]{favorite.getFavoriteId()});
		}
	}
	
	/**
	 * Bulk delete by type, with no online sync for any of the removed rows.
	 */
	public void deleteData(final String favoriteType){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				deleteDataWithoutThread(favoriteType);
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}
	
	public void deleteDataWithoutThread(String favoriteType){
		// 要先將Favorite內的FavoriteVideoList刪除
		Cursor cursor = db.rawQuery("SELECT "+ FavoriteDataBase.FavoriteId +" FROM "+ FavoriteDataBase.TableName +" WHERE "+ FavoriteType +" = ?", new String[]{favoriteType});
		// Collects the ids first so each song list can be removed before the rows that point to it
		// are gone; a type with no rows deletes nothing.
		if(cursor.moveToFirst()){
			do{
				String favoriteId = cursor.getString(0);
				favoriteVideoListDataBase.deleteData(favoriteId);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		StringBuilder deleteCmd = new StringBuilder("DELETE FROM ");
		deleteCmd.append(TableName);
		deleteCmd.append(" WHERE ");
		deleteCmd.append(FavoriteType);
		deleteCmd.append(" = ?");
		db.execSQL(deleteCmd.toString(), new Object[]{favoriteType});
	}
}
