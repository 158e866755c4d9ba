/*
 * Creates and versions the SQLite database that holds one table of saved games, each row an
 * integer id, a name and an integer game type. SQLiteOpenHelper calls onCreate the first time the
 * database is opened and onUpgrade when the version constant rises. The upgrade drops the table,
 * which discards every saved row, and then rebuilds it.
 */
package com.brasatia.chinesechess.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	protected static final String TABLE_SAVE = "tbl_save";

	protected static final String KEY_SAVE_ID = "save_id";
	protected static final String KEY_SAVE_NAME = "save_name";
	protected static final String KEY_SAVE_GAME_TYPE = "save_game_type";
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "cotuong_db";

	/**
	 * Declaring save_id as INTEGER PRIMARY KEY makes it the row id, so inserting an id that
	 * already exists fails instead of adding a second row.
	 */
	private static final String CREATE_TABLE_SAVE = "CREATE TABLE "
			+ TABLE_SAVE + "(" + KEY_SAVE_ID + " INTEGER PRIMARY KEY,"
			+ KEY_SAVE_NAME + " TEXT," + KEY_SAVE_GAME_TYPE + " INTEGER)";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_SAVE);
		} catch (Exception e) {
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVE);

		// Create tables again
		onCreate(db);
	}

}
