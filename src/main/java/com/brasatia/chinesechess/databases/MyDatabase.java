/*
 * Wraps the saved-games table with an insert, a delete by id, an exact-name lookup and a listing
 * sorted by name. Each method opens its own database handle and closes it before it returns, so no
 * connection stays open between calls. The row keys come from GameObject, whose id is the hash of
 * its name.
 */
package com.brasatia.chinesechess.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasatia.chinesechess.objects.GameObject;

import java.util.ArrayList;

public class MyDatabase extends DatabaseHelper {

	public MyDatabase(Context context) {
		super(context);
	}

	public boolean deleteGame(int save_id) {
		SQLiteDatabase database = this.getWritableDatabase();
		// The id is written straight into the where clause, and delete returns the number of rows
		// removed, so true means at least one row matched.
		boolean deleted = database.delete(TABLE_SAVE, KEY_SAVE_ID + "=" + save_id, null) > 0;
		database.close();
		return deleted;
	}

	public boolean saveGame(GameObject gameObject) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_SAVE_ID, gameObject.getId());
		values.put(KEY_SAVE_NAME, gameObject.getName());
		values.put(KEY_SAVE_GAME_TYPE, gameObject.getGame_type());
		// insert returns the new row id, which here is save_id, or -1 when the insert fails. A
		// second save under the same name hashes to the same id, so it makes this method return
		// false.
		long result = db.insert(TABLE_SAVE, null, values);
		db.close();
		return result > 0;
	}

	/**
	 * Only a save with exactly this name counts.
	 */
	public boolean checkExists(String name) {
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query(TABLE_SAVE,
				new String[] { KEY_SAVE_NAME }, KEY_SAVE_NAME + " = ?",
				new String[] { name }, null, null, KEY_SAVE_NAME);
		// moveToFirst is true only when at least one row matched, so the selected column and the
		// sort order have no effect on the answer.
		if (cursor.moveToFirst()) {
			cursor.close();
			database.close();
			return true;
		} else {
			cursor.close();
			database.close();
			return false;
		}
	}

	public ArrayList<GameObject> getListGameObject() {
		SQLiteDatabase database = this.getReadableDatabase();
		// Only the name and type are read back. setName then recomputes each object's id and file
		// name from the name, rather than taking them from save_id.
		Cursor cursor = database.query(TABLE_SAVE, new String[] { KEY_SAVE_NAME,
				KEY_SAVE_GAME_TYPE }, null, null, null, null, KEY_SAVE_NAME);
		// With no rows the method returns null, not an empty list, so callers must check for null.
		if (cursor.moveToFirst()) {
			ArrayList<GameObject> games = new ArrayList<GameObject>();
			do {
				GameObject object = new GameObject();
				object.setName(cursor.getString(0));
				object.setGame_type(cursor.getInt(1));
				games.add(object);
			} while (cursor.moveToNext());
			cursor.close();
			database.close();
			return games;
		} else {
			cursor.close();
			database.close();
			return null;
		}
	}
}
