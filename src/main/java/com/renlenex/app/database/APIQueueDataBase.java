/*
 * Keeps a SQLite queue of pending API calls, each row holding a function name, a JSON body and a
 * method, and works through it one row at a time. run reads the first row the query returns and
 * either deletes it, when it has no method, or hands it to FavoriteOnlineManager for upload.
 * Deleting by id closes the database with a UI update, which leads through notifyDataChange to
 * notifyObservers and posts run again on the API queue thread, so the next row gets processed.
 * addDataWithoutThread and deleteData(String) use the shared db as it is, so they need a caller
 * that already holds it open.
 */
package com.renlenex.app.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.renlenex.app.manager.FavoriteOnlineManager;
import com.renlenex.app.manager.ThreadManager;

import org.json.JSONObject;

import tw.evderen.tools.datamanager.WorkerProgressBar;

public class APIQueueDataBase extends BaseSQLiteDataBase implements Runnable{

	public static final String TableName = "APIQueue";
	public static final String Id = "Id";
	public static final String ApiFunction = "ApiFunction";
	public static final String Body = "Body";
	public static final String Method = "Method";

	public APIQueueDataBase(Context context) {
		super(context);
	}

	public APIQueueDataBase(Context context, int progressBarId) {
		this(context);
		// The context must be an Activity for this cast; without a bar id, mProgressBar stays null
		// and the progress calls do nothing.
		mProgressBar = (WorkerProgressBar) ((Activity) context)
				.findViewById(progressBarId);
	}

	protected static void createDataBase(SQLiteDatabase db) {
		// The column order Id, ApiFunction, Body, Method gives the indexes 0 to 3 that run reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "(" + Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + ApiFunction
				+ " TEXT," + Body + " TEXT," + Method + " TEXT)");
	}

	protected static void upgradeDataBase(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (newVersion > oldVersion) {
			db.beginTransaction();
			// Only an upgrade from version 1 creates the table; other older versions fall through
			// and change nothing.
			switch (oldVersion) {
			case 1:
				APIQueueDataBase.createDataBase(db);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			// Any call that is not an upgrade loses the queued rows, because the table is dropped
			// and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + TableName);
			APIQueueDataBase.createDataBase(db);
		}

	}

	/**
	 * Adds a row without opening the database or using a thread; a <b>"GET"</b>
	 * entry first removes the queued "GET" rows.
	 * */
	public void addDataWithoutThread(String api_func, JSONObject jsonObject,
			String method) {
		if ("GET".equals(method)) {
			// Only one "GET" entry is kept: the new row replaces any queued "GET" rows.
			deleteData(method);
		}
		Log.v("API_DB", "("+ApiFunction+","+Body+","+Method+") values (?,?,?)   "+api_func+", "+jsonObject+", "+method);
		db.execSQL("insert into "+TableName+"("+ApiFunction+","+Body+","+Method+") values (?,?,?)", 
				new Object[] { api_func, jsonObject, method });
	}

	public boolean isDataExist(long id) {
		setProgressBarVISIBLE();
		openDatabase();
		Cursor c = db.rawQuery("Select * FROM "+TableName+" WHERE "+Id+" = ?",
				new String[] { String.valueOf(id) });
		boolean result = c.moveToFirst();
		c.close();
		closeDatabase(false);
		setProgressBarGONE();
		return result;
	}

	public void deleteData(long id) {
		setProgressBarVISIBLE();
		openDatabase();
		db.execSQL("DELETE FROM "+TableName+" WHERE "+Id+" = "+id);
		closeDatabase(true);
		setProgressBarGONE();
	}

	/**
	 * Deletes the queued rows with the given method; the database is used as it is, without opening it.
	 * @param method
	 */
	public void deleteData(String method) {
		db.execSQL("DELETE FROM "+TableName+" WHERE "+Method+" = ?",
				new Object[] { method });
	}

	@Override
	void notifyObservers() {
		ThreadManager.getInstance().postToAPIQueueThread(this);
	}

	@Override
	public void run() {
		setProgressBarVISIBLE();
		openDatabase();
		Cursor c = db.rawQuery("Select * FROM "+TableName, null);
		// The id stays -1 when the table is empty, so the check below skips any work;
		// AUTOINCREMENT ids start at 1.
		long id = -1;
		JSONObject JsonBody = null;
		String funcName = null, method = null;
		try {
			if (c.moveToFirst()) {
				id = c.getLong(0);
				funcName = c.getString(1);
				method = c.getString(3);
				JsonBody = new JSONObject(c.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			closeDatabase(false);
			setProgressBarGONE();
		}
		if (id > 0) {
			if (TextUtils.isEmpty(method)) {
				// This delete commits with a UI update, which schedules run again for the next
				// row.
				deleteData(id);
			} else {
				FavoriteOnlineManager.getInstance().upLoadData(id,
						funcName, JsonBody, method);
			}
		}
	}

}
