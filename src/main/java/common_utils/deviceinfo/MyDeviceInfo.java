/*
 * Joins build properties with the installed app's version name into text that starts and ends with
 * a newline.
 */
package common_utils.deviceinfo;

import android.app.Activity;
import android.os.Build;

public class MyDeviceInfo {

	/**
	 * Device and system lines appended to the feedback mail.
	 */
	public static String getAllDeviceInfo(Activity activity) {
		String version = "";
		// If the package lookup throws, the version line is left empty instead of the whole text
		// failing.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
				+ "\nApp version: " + version + "\n";
	}
}
