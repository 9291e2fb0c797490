/*
 * Base class for table classes that share one static SQLiteDatabase and one open helper, created
 * by the first constructor call. openDatabase waits until the previous handle is closed, then
 * opens a writable database and begins a transaction. closeDatabase commits and closes it, and can
 * notify observers on the UI thread. An optional progress bar counts the work in progress.
 */
package com.renlenex.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renlenex.app.manager.ThreadManager;
import com.renlenex.app.utils.TrackerUtils;

import tw.evderen.tools.datamanager.WorkerProgressBar;

public abstract class BaseSQLiteDataBase {

	protected static SQLiteDatabase db;

	// ======================= DataBase Declare =================================
	private static final String DBName = "renleNexDataBase.db";
	private static final int DBVersion = 2;
	private static RenlenexSQLiteOpenHelper renlenexSQLiteOpenHelper;

	protected WorkerProgressBar	mProgressBar;

	public BaseSQLiteDataBase(Context context) {
		if (renlenexSQLiteOpenHelper == null) {
			renlenexSQLiteOpenHelper = new RenlenexSQLiteOpenHelper(context,
					DBName, null, DBVersion);
		}
	}

	/**
	 * Posts notifyObservers() to the UI thread.
	 * */
	public void notifyDataChange() {
		ThreadManager.getInstance().postToUIThread(new Runnable() {
			@Override
			public void run() {
				notifyObservers();
			}
		});
	}
	
	abstract void notifyObservers();

	public static synchronized void openDatabase() {
		try {
			// Wait until the shared database has been closed by its previous user
			while (db.isOpen()) {
					// Any exception during the wait is ignored, including the case where no
					// database has been assigned yet, so the open still happens.
					Thread.sleep(10);
				}
		} catch (Exception e) {
		}
		db = renlenexSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
	}

	public void closeDatabase(boolean needUpdateUI) {
		// Needs a prior openDatabase call, because it ends the transaction that call began.
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		if (needUpdateUI) {
			notifyDataChange();
		}
	} 
	

	protected void setProgressBarVISIBLE() {
		try{
			// A missing bar raises NullPointerException, which is ignored.
			mProgressBar.addWork();
		}catch (NullPointerException npe) {
		}
	}

	protected void setProgressBarGONE() {
		try{
			mProgressBar.removeWork();
		}catch (NullPointerException npe) {
		}
	}

	protected void sendGAEven(Context context, String eventName,
			String eventValue, String length) {
		TrackerUtils.sendGAEven(context, eventName, eventValue, length);
	}

	public interface OnGetDataListener<T> {
		public void onGetData(T result);
	}

}
