/*
 * Creates and upgrades the app's SQLite database by handing the same connection to the static
 * schema methods of each table class.
 */
package com.renlenex.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RenlenexSQLiteOpenHelper extends SQLiteOpenHelper{

	public RenlenexSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FavoriteDataBase.createDataBase(db);
		FavoriteVideoListDataBase.createDataBase(db);
		HistoryListDataBase.createDataBase(db);
		VideoDataBase.createDataBase(db);
		SearchDataBase.createDataBase(db);
		APIQueueDataBase.createDataBase(db);

	}
	/**
	 * Each table class gets the same old and new versions, in the same order as creation, and
	 * decides on its own whether to keep or rebuild its table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FavoriteDataBase.upgradeDataBase(db , oldVersion, newVersion);
		FavoriteVideoListDataBase.upgradeDataBase(db , oldVersion, newVersion);
		HistoryListDataBase.upgradeDataBase(db , oldVersion, newVersion);
		VideoDataBase.upgradeDataBase(db,  oldVersion, newVersion);
		SearchDataBase.upgradeDataBase(db,  oldVersion, newVersion);
		APIQueueDataBase.upgradeDataBase(db,  oldVersion, newVersion);
	}

}
