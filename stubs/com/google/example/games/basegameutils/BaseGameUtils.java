// Stand-in for the games sign-in helper: no setup to check; errors are shown as a plain dialog.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
	public static boolean verifySampleSetup(Activity activity, int... resIds) {
		return true;
	}

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		// Always shows the fallback text and returns false; the real helper first tries the
		// result's resolution.
		makeSimpleDialog(activity, fallbackErrorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int errorDescription) {
		makeSimpleDialog(activity, activity.getString(errorDescription));
	}

	public static void makeSimpleDialog(Activity activity, String text) {
		new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).show();
	}
}
