/*
 * Shows a titled message dialog whose only button, OK, has no listener and just dismisses it.
 */
package com.brasatia.chinesechess.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	public static void showDialogWithMessageAndTitle(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
