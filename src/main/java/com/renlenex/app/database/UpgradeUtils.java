/*
 * Schema migration helpers for the Favorite tables, called with an open SQLiteDatabase during an
 * upgrade. One adds the version 2 columns and corrects a stored type value. The other rewrites
 * every FavoriteId to the value returned by Utils.getHash1, in both Favorite and
 * FavoriteVideoList.
 */
package com.renlenex.app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlenex.app.utils.Utils;

import java.util.LinkedList;

/**
 * 資料庫版本更新所做的Utils
 *
 */
public class UpgradeUtils {

	/**
	 * 從1版資料庫，升級到2版資料庫，需要改變的地方
	 * 
	 * <br>1.增加Owner,OwnerName
	 * 以及Publicity,Tags,Intro
	 * <br>2.以及CollectCounter,LikeCounter,ClickCounter
	 * <br>3.CreatedAt,UpdatedAt,EnableComment,
	 * <br>4.EnableSongComment
	 * <br>5.SongCount
	 * <br>6.以及原本FavoriteType裡，assign成"youyube"，替換成"youtube"
	 * @param db
	 */
	protected static void onFavoriteDataBase_1to2(SQLiteDatabase db){
		// Each ALTER adds one column. Existing rows get 0 in the INTEGER DEFAULT 0 columns and
		// null in the TEXT ones. SQLite rejects adding a column that already exists, so this can
		// run only once on a table.
		db.execSQL("ALTER TABLE Favorite ADD COLUMN Owner TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN OwnerName TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN Publicity TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN Tags TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN Intro TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN CollectCounter INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN LikeCounter INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN ClickCounter INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN CreatedAt INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN UpdatedAt INTEGER DEFAULT 0");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN EnableComment TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN EnableSongComment TEXT");
		db.execSQL("ALTER TABLE Favorite ADD COLUMN SongCount INTEGER DEFAULT 0");
		db.execSQL("UPDATE Favorite SET FavoriteType = 'youtube' "
				+ "WHERE FavoriteType = 'youyube'");
	}

	/**
	 * 改變我的最愛ID，變成哈希值
	 * @param db
	 */
	protected static void changeFavoriteId(SQLiteDatabase db){
		// All ids are read and the cursor closed before any update, so no row is rewritten while
		// the cursor is still walking the table.
		LinkedList<String> ids = new LinkedList<String>();
		Cursor cursor = db.rawQuery("Select FavoriteId FROM Favorite" , null);
		if(cursor.moveToFirst()){
			do{			
				ids.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		for(String id : ids){
			// Both tables get the same new id, so FavoriteVideoList rows stay linked to their
			// Favorite row. An exception skips only that id, and the loop goes on with the rest.
			try{
				String newId = Utils.getHash1(id);
				db.execSQL("UPDATE Favorite SET FavoriteId = ? WHERE FavoriteId = ?",
						new Object[]{newId, id});
				db.execSQL("UPDATE FavoriteVideoList SET FavoriteId = ? WHERE FavoriteId = ?",
						new Object[]{newId, id});
			}catch(Exception e){

			}
		}
	}
}
