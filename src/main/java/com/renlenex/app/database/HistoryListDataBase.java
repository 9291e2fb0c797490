/*
 * Records which videos were played and when, one row per video id with a millisecond timestamp,
 * and stores the video details through a VideoDataBase. Writing, reading and trimming each run on
 * a background thread that opens the database, runs its SQL and closes it again. Reads join the
 * history with the Video table and group the entries into one play list per calendar day, newest
 * first. The result goes to a listener on the UI thread, and observers live in a static list
 * shared by every instance.
 */
package com.renlenex.app.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.interfaces.OnGetItemListener;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.PlayList;
import com.renlenex.app.pojo.PlayList.ListType;
import com.renlenex.app.pojo.VideoInfo;
import com.renlenex.app.pojo.VideoInfo.VideoSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import tw.evderen.tools.datamanager.WorkerProgressBar;

public class HistoryListDataBase extends BaseSQLiteDataBase {
	private static ArrayList<Observer> mObserver = new ArrayList<Observer>();
	
	public static final String TableName = "HistoryList";
	public static final String Id = "Id";
	/**
	 * Declared unique, so a video appears at most once in the history.
	 */
	public static final String VideoID = "VideoID";
	public static final String CreateDate = "CreateDate";
	
	VideoDataBase videoDataBase;
	public HistoryListDataBase(Context context) {
		super(context);
		videoDataBase = new VideoDataBase(context);
	}
	public HistoryListDataBase(Context context, int progressBarId) {
		this(context);
		this.mProgressBar = (WorkerProgressBar)((Activity)context).findViewById(progressBarId);
	}

	protected static void createDataBase(SQLiteDatabase db) {
		db.execSQL(
		"CREATE TABLE IF NOT EXISTS "
		+ TableName + "("
		+ Id + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
		+ VideoID +" TEXT unique,"
		+ CreateDate +" INTEGER" +")");
	}
	/**
	 * A rising version keeps the table; an equal or lower version drops and recreates it,
	 * discarding all history.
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
		for (int i = 0, size = mObserver.size(); i < size; i++)
			mObserver.get(i).update();
	}

	/**
	 * Because VideoID is unique, replaying a video replaces its old row with one stamped with the
	 * current time, so it sorts first. A null info is ignored without opening the database.
	 */
	public void addData(final VideoInfo info){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				if(info != null){
					setProgressBarVISIBLE();
					openDatabase();
					videoDataBase.addDataWithoutThread(info);
					String sql = "insert or replace into "
							+ TableName
							+ "("+ VideoID+","+CreateDate +")"
							+ " values (?,?)";
					db.execSQL(sql,new Object[]{info.getVid(),(new Date()).getTime()});
					closeDatabase(true);
					setProgressBarGONE();
				}
			}
		});
	}
	public void findData(final OnGetItemListener<LinkedHashMap<String,PlayList>> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {					
			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				// Only entries stamped before the moment the query is built are returned, newest
				// first.
				String sql = "Select Video.*, "+TableName+".* FROM Video,"+TableName +
						 " WHERE Video.VideoId = "+ TableName +"."+ VideoID +
						 " AND "+ (new Date()).getTime() +" > "+CreateDate +
						 " ORDER BY "+ CreateDate +" DESC";
		        Cursor cursor = db.rawQuery(sql, null);
		        final LinkedHashMap<String,PlayList> listMap = new LinkedHashMap<String,PlayList>();
				String previousTitle = null;
				PlayList playList = null;
				// one play list per day, keyed by the "MM/dd" date of the entries
				if(cursor.moveToFirst()){
		        	do{
		    			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
		    			Date date = new Date();
		    			// Column 7 is read as the entry's time in milliseconds, and the day is
		    			// formatted in the device's default time zone.
		    			date.setTime(cursor.getLong(7));
		        		String newTitle = formatter.format(date);
		        		// The same day of an earlier year is titled with its year, so it gets a list of its own.
		        		if(listMap.containsKey(newTitle) && !newTitle.equals(previousTitle))
		        			newTitle = new SimpleDateFormat("yyyy/MM/dd").format(date);
		        		// A new list starts at the first row and whenever the title differs from
		        		// the previous row's; rows arrive sorted by time, so each day's entries
		        		// stay together.
		        		if( playList==null ||
		        				(previousTitle!=null && !newTitle.equals(previousTitle))
		        				){
		        			// The list id is the current time in milliseconds, not a value taken
		        			// from the entries.
		        			playList =  new PlayList(String.valueOf((new Date()).getTime()),new LinkedList<VideoInfo>(),ListType.history);
		        			playList.setListName(newTitle);
		        			listMap.put(newTitle, playList);
		        		}
		        		previousTitle = newTitle;
		        		playList.getVideoIdList().add(new VideoInfo(
		                		cursor.getString(0),cursor.getString(1),
		                		cursor.getString(2),VideoSource.valueOf(cursor.getString(3)),
		                		cursor.getInt(4)
		                		));
		            }while(cursor.moveToNext());
		        }					
		        cursor.close();
				closeDatabase(false);
				setProgressBarGONE();
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					@Override
					public void run() {
						listener.onGetItem(listMap);
					}
				});
			}
		});
	}

	/**
	 * The cursor lists timestamps newest first. With 60 entries and a limit of 50, position 50 is
	 * the 51st newest, and the delete removes it and every older entry, leaving 50. With 50 or
	 * fewer entries, or a negative limit, the move fails and nothing is deleted.
	 */
	public void deleteData(final int maxHistoryNum){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			@Override
			public void run() {
				openDatabase();
				String sql;
				sql = "Select "+ CreateDate +" FROM "+ TableName +" ORDER BY "+ CreateDate +" DESC";
				Cursor cursor = db.rawQuery(sql, null);
				// removes the entry at position maxHistoryNum and every older one, keeping maxHistoryNum
				if(cursor.moveToPosition(maxHistoryNum)){
					sql = "DELETE FROM "+ TableName +" WHERE "+cursor.getLong(0)+">="+ CreateDate;
					db.execSQL(sql );
				}
				cursor.close();
				closeDatabase(true);
			}
		});
	}
}
