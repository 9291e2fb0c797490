/*
 * Stores search keys tagged with a SearchType in the SearchList table and reads them back newest
 * first. Each add or find is posted to a background thread, where it shows the optional progress
 * bar, opens the database, does its work, then closes the database and hides the bar. Query
 * results are handed to the listener on the UI thread. Observers are kept in one static list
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

import java.util.ArrayList;
import java.util.LinkedList;

import tw.evderen.tools.datamanager.WorkerProgressBar;

/**
 * 搜尋文件
 * Table名：SearchList
 * Column:	Id,SearchKey,Type
 */
public class SearchDataBase extends BaseSQLiteDataBase {

	public static final String TableName				= "SearchList";
	public static final String Id 						= "Id";
	public static final String SearchKey 				= "SearchKey";
	public static final String Type						= "Type";
	 
	public static enum SearchType{
		history,
		fuzzy
	}

	/**
	 * Static, so observers registered here are updated by notifyObservers on any instance of this
	 * class.
	 */
	private static ArrayList<Observer> mObserver = new ArrayList<Observer>();
	
	public SearchDataBase(Context context){
		super(context);
	}
	
	public SearchDataBase(Context context,int ProgressId){
		this(context);
		// The context must be an Activity that contains a WorkerProgressBar with this id, or the
		// cast throws.
		mProgressBar = (WorkerProgressBar) ((Activity)context).findViewById(ProgressId);
	}
	
	/**
	 * 創建資料庫
	 * @param db
	 */
	protected static void createDataBase(SQLiteDatabase db){
		// SearchKey is unique, so a key is stored once whatever its type, and addData relies on
		// this to replace rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TableName+
				"("+Id+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL " +
				","+SearchKey+" TEXT unique" +
				","+Type+" TEXT" +
				")");
	}
	
	/**
	 * 更新資料庫
	 * @param db
	 * @param oldVersion	舊版本號碼
	 * @param newVersion	新版本號碼
	 */
	protected static void upgradeDataBase(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An equal or lower new version drops and recreates the table, which loses every stored
		// key; a higher version leaves it unchanged.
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
	 * 新增SearchKey入資料庫中
	 * @param type	SearchKey的類型
	 * @param searchKeys	要新增的searchKey陣列
	 */
	public void addData(final SearchType type ,final String... searchKeys){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {
			
			@Override
			public void run() {
				setProgressBarVISIBLE();				
				openDatabase();
				int i = 0,j = searchKeys.length;
				// Because SearchKey is unique, "insert or replace" deletes the old row and inserts
				// a new one with a fresh autoincrement Id. So adding "a" again after "b" puts "a"
				// first in findData's Id DESC order, and its type is overwritten.
				while(i < j){
					db.execSQL("insert or replace into "+
							TableName+"("+SearchKey+","+Type+") values (?,?)", 
							new Object[]{searchKeys[i++],type});
				}
				closeDatabase(true);
				setProgressBarGONE();
			}
		});
	}

	/**
	 * 根據SearchType來查詢SearchKey
	 * 
	 * @param type	要查詢的類型，null則查詢全部
	 * @param listener	在UI執行緒收到查詢結果
	 */
	public void findData(final SearchType type,final OnGetItemListener<LinkedList<String>> listener){
		ThreadManager.getInstance().postToBackgroungThread(new Runnable() {

			@Override
			public void run() {
				setProgressBarVISIBLE();
				openDatabase();
				Cursor cursor;
				// A null type lists the keys of every type. Ordering by Id descending returns the
				// most recently added keys first.
				if(type != null){
					cursor = db.rawQuery("Select "+SearchKey+" FROM "+TableName+" WHERE "+Type+" = ?" +
							" ORDER BY "+Id+" DESC", new String[]{type.name()});	
				}else{
					cursor = db.rawQuery("Select "+SearchKey+" FROM "+TableName+" ORDER BY "+Id+" DESC", new String[]{});
				}
				final LinkedList<String> list = new LinkedList<String>();
				if(cursor.moveToFirst()){
					do{			
						list.add(cursor.getString(0));
					}while(cursor.moveToNext());
				}
				cursor.close();
				closeDatabase(false);
				setProgressBarGONE();
				// The list is complete and the database closed before posting, so the listener
				// receives the finished list on the UI thread.
				ThreadManager.getInstance().postToUIThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onGetItem(list);
					}
				});
			}
		});

	}

}
