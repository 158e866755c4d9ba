/*
 * Copies a named PDF from the app's assets into a given folder, then asks the system for an app
 * that views PDFs. A failed copy returns before any viewer is started. A missing viewer shows a
 * short toast instead of throwing.
 */
package common_utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFUtils {

	/**
	 * Copies the PDF from the assets into the folder and opens it with a PDF viewer app.
	 */
	public static void openPDFfromAssets(Activity activity, String folder, String name) {
		// The copy keeps the asset's name, so a copy left in the folder from an earlier call is
		// overwritten.
		File file = new File(folder, name);
		try {
			InputStream in = activity.getAssets().open(name);
			OutputStream out = new FileOutputStream(file);
			// The copy works in 8192-byte chunks, and only the bytes actually read are written;
			// read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here keeps a viewer from opening a missing or partial file.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast("No application found to open the PDF file.", activity);
		}
	}
}
