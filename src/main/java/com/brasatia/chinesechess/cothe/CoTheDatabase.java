/*
 * Reads and updates a SQLite database packaged as an asset named "cothe" through
 * SQLiteAssetHelper. It lists the rows of the category table behind a synthetic free category,
 * lists content rows for one category as FenObject, looks up one FEN by id and sets an entry's
 * status to 1. Each query method opens the readable database and closes it in finally. Each one
 * returns null when nothing matches or an exception is caught.
 */
package com.brasatia.chinesechess.cothe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.databases.MyDatabase;

import java.util.ArrayList;

public class CoTheDatabase extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "cothe";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared by the query methods; each of them reopens it and closes it in finally.
	 */
	private SQLiteDatabase sqlDB;

	/**
	 * Lazily created shared MyDatabase, separate from this helper's own database; closeDatabase
	 * only clears the reference, so the next getInstances call creates a new one.
	 */
	private static MyDatabase myDatabase;

	public static MyDatabase getInstances(Context context) {
		if (myDatabase == null) {
			myDatabase = new MyDatabase(context);
		}
		return myDatabase;
	}

	public CoTheDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void closeDatabase() {
		myDatabase = null;
	}

	/**
	 * Returns null, not an empty list, when the category table has no rows or the query fails.
	 */
	public ArrayList<CoTheCategory> getListCoTheCategory() {
		try {
			sqlDB = getReadableDatabase();
			Cursor cursor = sqlDB.query("category", new String[] { "id", "name" },
					null, null, null, null, "id");
			if (cursor.moveToFirst()) {
				ArrayList<CoTheCategory> list = new ArrayList<CoTheCategory>();
				// A CAT_COTHE_FREE entry always comes first, so three stored categories give a
				// list of four items.
				CoTheCategory category = new CoTheCategory();
				category.setId(ChessApplication.CAT_COTHE_FREE);
				category.setName("50 matches - Free");
				list.add(category);
				do {
					category = new CoTheCategory();
					category.setId(cursor.getInt(0));
					category.setName(cursor.getString(1));
					list.add(category);
				} while (cursor.moveToNext());
				cursor.close();
				return list;
			}
			cursor.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (sqlDB != null) {
				sqlDB.close();
			}
		}
		return null;
	}

	/**
	 * The free category maps to stored category 4 with at most 50 rows; any other id reads up to
	 * 1000 rows of that category, ordered by id.
	 */
	public ArrayList<FenObject> getListCoTheByCategory(int category_id) {
		try {
			sqlDB = getReadableDatabase();
			String limit = " limit 1000 OFFSET 0";
			if (category_id == ChessApplication.CAT_COTHE_FREE) {
				category_id = 4;
				limit = " limit 50 OFFSET 0";
			}
			String sql = ("select * from content where cate_id=" + category_id
					+ " order by id " + limit);
			Cursor cursor = sqlDB.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				ArrayList<FenObject> list = new ArrayList<FenObject>();
				FenObject fen = null;
				do {
					fen = new FenObject();
					// Columns are read by position (0 id, 2 fen, 3 status), so the content table's
					// column order must stay fixed.
					fen.setId(cursor.getInt(0));
					fen.setFen(cursor.getString(2));
					fen.setStatus(cursor.getInt(3));
					list.add(fen);
				} while (cursor.moveToNext());
				cursor.close();
				return list;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlDB != null) {
				sqlDB.close();
			}
		}
		return null;
	}

	public String getFenById(int id) {
		try {
			sqlDB = getReadableDatabase();
			String sql = ("select fen from content where id=" + id);
			Cursor cursor = sqlDB.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				String fen = cursor.getString(0);
				cursor.close();
				return fen;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlDB != null) {
				sqlDB.close();
			}
		}
		return null;
	}

	/**
	 * Sets status 1 on the row with this id through a writable handle that is closed right after;
	 * AdapterCoTheList draws this status in red.
	 */
	public void updateStatusCoThe(int id) {
		ContentValues value = new ContentValues();
		value.put("status", 1);
		SQLiteDatabase d = getWritableDatabase();
		d.update("content", value, "id=" + id, null);
		d.close();
	}
}
