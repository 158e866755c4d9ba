/*
 * Saves Java-serialized objects to the app's private files directory by file name, loads them back
 * and deletes them. Failures in writing or reading are caught and reported as false or null
 * instead of thrown.
 */
package com.brasatia.chinesechess.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileSupport {
	public static boolean writeToFile(Object object, Context ctx, String name) {
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			ObjectOutputStream oos = new ObjectOutputStream(
					ctx.openFileOutput(name, Context.MODE_PRIVATE));
			oos.writeObject(object);
			oos.close();
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public static Object readFromFile(Context ctx, String name) {
		try (FileInputStream in = ctx.openFileInput(name);
				ObjectInputStream ois = new ObjectInputStream(in)) {
			return ois.readObject();
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Returns false both when the file is missing and when the deletion fails.
	 */
	public static boolean deleteFile(Context context, String name) {
		String filesDir = context.getFilesDir().getAbsolutePath();
		File file = new File(filesDir, name);
		if (file.exists()) {
			return file.delete();
		} else {
			return false;
		}

	}
}
