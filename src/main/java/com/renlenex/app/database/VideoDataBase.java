/*
 * Stores one row per video (id, song, singer, source and duration) in the Video table. addData
 * posts a background job that opens the database, writes through addDataWithoutThread and closes
 * it. addDataWithoutThread and findData use the db field as it is, so their caller must open the
 * database first. Observers live in a static list shared across all instances.
 */
package com.renlenex.app.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlenex.app.MyLog;
import com.renlenex.app.interfaces.Observer;
import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.pojo.VideoInfo;

import java.util.ArrayList;

import tw.evderen.tools.datamanager.WorkerProgressBar;

/**
 * 儲存單個影片的內容
 * TableName:Video
 * Column:	VideoId,Song
 * 	,Singer,VideoSource,Duration
 *
 */
public class VideoDataBase extends BaseSQLiteDataBase{

	public static final String TableName					= "Video";
	public static final String VideoId						= "VideoId";
	public static final String Song							= "Song";
	public static final String Singer						= "Singer";
	public static final String VideoSource					= "VideoSource";
	public static final String Duration						= "Duration";

	private static ArrayList<Observer> mObserver = new ArrayList<Observer>();

	public VideoDataBase(Context context){
		super(context);
	}

	public VideoDataBase(Context context,int ProgressId){
		this(context);
		// The context must be an Activity holding a WorkerProgressBar with this id, or the cast
		// throws.
		mProgressBar = (WorkerProgressBar) ((Activity)context).findViewById(ProgressId);
	}

	/**
	 * 創建資料庫
	 * @param db
	 */
	protected static void createDataBase(SQLiteDatabase db){
		// VideoId is the primary key, so each video id has at most one row. The column order here
		// is the order in which findData reads columns by index.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName+
				"("+VideoId+" TEXT PRIMARY KEY NOT NULL" +
				","+Song+" TEXT" +
				","+Singer+" TEXT" +
				","+VideoSource+" TEXT NOT NULL" +
				","+Duration+" INTEGER" +
				")");
	}

	/**
	 * 更新資料庫
	 * @param db
	 * @param oldVersion	舊版本號碼
	 * @param newVersion	新版本號碼
	 */
	protected static void upgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An equal or lower new version drops and recreates the table, which empties it; a higher
		// version changes nothing.
		if(newVersion <= oldVersion){
			db.execSQL("DROP TABLE IF EXISTS "+TableName);
			createDataBase(db);
		}else{
			db.beginTransaction();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 註冊觀察者
	 * @param observer
	 */
	public static void registerObserver(Observer observer){
		mObserver.add(observer);		
	}

	/**
	 * 移除觀察者
	 * @param observer
	 */
	public static void removeObserver(Observer observer){
		mObserver.remove(observer);
	}

	@Override
	public void notifyObservers() {
		for(int i = 0,j = mObserver.size();i < j;i++){
			mObserver.get(i).update();
		}	
	}

	/**
	 * 寫入VideoInfo重複的部分，會去覆蓋掉
	 * @param infos
	 */
	public void addData(final VideoInfo... infos){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				addDataWithoutThread(infos);
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}

	public void addDataWithoutThread(final VideoInfo... infos){
		for(int i = 0,j = infos.length;i < j;i++){
			// "insert or replace" overwrites any row with the same VideoId. The source is stored
			// as its enum name, so findData can rebuild it with valueOf.
			db.execSQL("insert or replace into "+
					TableName+"("+VideoId+","+Song+","+Singer+","+VideoSource+","+Duration+") values (?,?,?,?,?)", 
					new Object[]{infos[i].getVid(),infos[i].getSong(),infos[i].getSinger(),infos[i].getVideoSource().name(),infos[i].getDuration()});
			MyLog.v("Favorite insert", infos[i].getVid()+",");
		}
	}
	
	protected VideoInfo[] findData(String[] vids){
		setProgressBarVISIBLE();
		VideoInfo[] result = new VideoInfo[vids.length];
		// Runs one query per id, and result keeps the order of vids. An id with no row leaves null
		// at its index: vids {"a","x"} with only "a" stored gives {info, null}.
		for(int i = 0,j=vids.length;i < j;i++){			
			Cursor cursor = db.rawQuery("Select * FROM "+TableName+
					" WHERE "+ VideoId+" = ?", new String[]{vids[i]});
			if(cursor.moveToFirst()){
				result[i] = new VideoInfo(cursor.getString(0),cursor.getString(1),cursor.getString(2),VideoInfo.VideoSource.valueOf(cursor.getString(3)),cursor.getInt(4));
			}
			cursor.close();
		}
		setProgressBarGONE();
		return result;
	}
	
}
