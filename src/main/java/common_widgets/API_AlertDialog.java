package common_widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telpoo.frame.delegate.Idelegate;

/**
 * The two dialogs here differ in how they report back: the first passes the chosen button to an
 * Idelegate, while the second only closes.
 */
public class API_AlertDialog {

	/**
	 * Two-button dialog; OK calls back "ok", cancel calls back "cancel".
	 */
	public static void showAlertDialog(Activity activity, String title, String message, String okText,
			String cancelText, boolean cancelable, final Idelegate callback) {
		// The callback gets a tag and the button id the listener received; for example, OK gives
		// "ok" with BUTTON_POSITIVE, which is -1. Dismissing a cancelable dialog with back calls
		// neither callback.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack("ok", which);
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.callBack("cancel", which);
					}
				}).show();
	}

	/**
	 * With a null listener, OK only dismisses the dialog; the caller is told nothing.
	 */
	public static void showAlertDialogThongBao(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
	}
}
