/*
 * Shows the message as a short toast; note that the message comes before the context in the
 * arguments.
 */
package common_utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
