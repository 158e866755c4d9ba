/*
 * Hides, shows and queries the soft keyboard through the system InputMethodManager. Each call
 * looks the service up again from the context it is given.
 */
package com.brasatia.chinesechess.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardSupport {

	public static void hideKeyboard(Context ctx, EditText editText) {
		InputMethodManager imm = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for whichever view currently has focus in the activity.
		imm.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard with no extra behaviour; the edit text generally needs
		// focus for the request to take effect.
		imm.showSoftInput(editText, 0);
	}

	public static boolean isShowing(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isAcceptingText reports whether the input method is attached to a view that accepts
		// text, and that is used here as the test for whether the keyboard is showing.
		if (imm.isAcceptingText()) {
			return true;
		}
		return false;
	}
}
