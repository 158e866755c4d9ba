/*
 * Builds an information screen whose five tappable views each start an external intent: a feedback
 * email, a Facebook or Twitter share, a store rating page, or an app-recommendation email. Each
 * click handler first calls MyEffect.playClickedEffect, then CheckInternet.isNetworkAvailable, and
 * launches its action only when that returns true, otherwise showing the same toast. The static
 * helpers take the calling Activity as a parameter instead of using this, while shareTwitter and
 * shareEmail are instance methods that write the launcher icon to the public Pictures folder and
 * attach it as a file URI. Every share and feedback action passes a label to
 * AppController.sendAnalyticTrongTrang before building its intent.
 */
package common_activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.chinesechess.R;

import common_utils.CheckInternet;
import common_utils.MyEffect;
import common_utils.ToastUtils;
import common_utils.deviceinfo.MyDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_layout_info);
		
	
		// Passes the page label "Info" to AppController.sendAnalyticMoTrang once per onCreate, so
		// it runs again each time the activity is recreated.
		AppController.sendAnalyticMoTrang("Info");
		
		TextView txtEmail1 = (TextView) findViewById(R.id.info_email1);
		txtEmail1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				// Connectivity is checked at click time, not at creation, so a network that drops
				// after the screen opens still blocks the action with a toast.
				if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
					sendFeedbackEmail(InfoActivity.this);
				} else {
					ToastUtils.showToast("No internet connection available ...",
							getApplicationContext());
				}

			}
		});
		findViewById(R.id.info_fb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEffect.playClickedEffect(v);
				if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
					shareFacebook(InfoActivity.this);
				} else {
					ToastUtils.showToast("No internet connection available ...",
							getApplicationContext());
				}

			}
		});
		findViewById(R.id.info_twitter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						MyEffect.playClickedEffect(view);
						if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
							shareTwitter();
						} else {
							ToastUtils.showToast("No internet connection available ...",
									getApplicationContext());
						}

					}
				});
		findViewById(R.id.info_rate).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						MyEffect.playClickedEffect(view);
						if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
							rateapp(InfoActivity.this);
						} else {
							ToastUtils.showToast("No internet connection available ...",
									getApplicationContext());
						}

					}
				});
		findViewById(R.id.info_email).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						MyEffect.playClickedEffect(view);
						if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
							shareEmail();
						} else {
							ToastUtils.showToast("No internet connection available ...",
									getApplicationContext());
						}

					}
				});
		// XulyToolbar must run after setContentView because it looks up left_img, right_img and
		// center_tv in the inflated layout; before that, findViewById would return null.
		XulyToolbar();
	}
	
		/**
		 * Shows the back drawable on the left image and hides the right image with GONE so it
		 * takes no space. Tapping back calls onBackPressed, which by default finishes this
		 * activity.
		 */
		void XulyToolbar() {
			ImageView imgBack = (ImageView) findViewById(R.id.left_img);
			imgBack.setImageResource(R.drawable.back);
			ImageView imgCart = (ImageView) findViewById(R.id.right_img);
			imgCart.setVisibility(View.GONE);
			imgBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			TextView tvTitle = (TextView) findViewById(R.id.center_tv);
			tvTitle.setText("Information");
		}

	/**
	 * Opens a chooser of email apps with the feedback address from R.string.email_feedback as the
	 * only recipient. For an app named X the subject is "X - Feedback", and the body ends with the
	 * text from MyDeviceInfo.getAllDeviceInfo.
	 */
	public static void sendFeedbackEmail(Activity act) {

		AppController.sendAnalyticTrongTrang("Info_Feedback");
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("image/*");
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_SUBJECT, act.getResources().getString(R.string.app_name)+" - Feedback");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { act.getResources().getString(R.string.email_feedback) });
		intent.putExtra(Intent.EXTRA_TEXT,
				"Please send us feedback.\nThank you.\n" + MyDeviceInfo.getAllDeviceInfo(act));

		// Verify that the intent will resolve to an activity
		if (intent.resolveActivity(act.getPackageManager()) != null) {
			// When no activity resolves, the method returns without starting anything; request
			// code 1 is the same one shareEmail uses.
			act.startActivityForResult(Intent.createChooser(intent, "Choose email"), 1);
		}
	}
	
	public static void rateapp(Activity act) {
		
		Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY drops the store screen from the back stack once the user leaves it, and
		// NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task rather than on top of this one.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			act.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			act.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
		}
	}
	
	/**
	 * Same flow as rateapp, but for a package name given by the caller, so it can open the store
	 * page of any app.
	 */
	public static void vaoStoreRateApp(Activity act, String packname) {
		
		Uri uri = Uri.parse("market://details?id=" + packname);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			act.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			act.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packname)));
		}
	}
	
	public static void shareFacebook(Activity act) {
		AppController.sendAnalyticTrongTrang("Info_Share Facebook");
		// The ACTION_SEND query below only detects the Facebook app; when one is found, this same
		// send intent is pinned to that package with setPackage.
		String urlToShare = "https://play.google.com/store/apps/details?id=" + act.getPackageName();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, urlToShare);

		// See if official Facebook app is found
		boolean facebookAppFound = false;
		List<ResolveInfo> matches = act.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
			// toLowerCase makes the prefix test case-insensitive; the first match wins and break
			// stops the scan.
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		// As fallback, launch sharer.php in a browser
		if (!facebookAppFound) {
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}

		act.startActivity(intent);
	}
	
	//Twitter
	public void shareTwitter() {
		AppController.sendAnalyticTrongTrang("Info_Share Twitter");
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		String nameApp = getResources().getString(R.string.app_name);
 		tweetIntent.setType("*/*");
 		tweetIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n Android app "+nameApp+"\n https://play.google.com/store/apps/details?id=" + getPackageName());

		PackageManager packManager = getPackageManager();
		List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(
				tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// avtive stays 0 until a Twitter activity is found and is then set to 1; it only picks
		// which branch runs below.
		int avtive = 0;

		// Save the launcher icon as a shared image file
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon is written to the public Pictures folder as ic_launcher.png,
		// overwriting any earlier copy, and attached as a file URI only when that write succeeds.
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		String path = root + "/" + "ic_launcher.png";
		File tempFile = new File(path);

		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(tempFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
					+ tempFile.getPath()));
		} catch (Exception e) {
			// The exception is only printed, so the share still proceeds with text alone.
			e.printStackTrace();
		}

		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				// setClassName names both package and activity, so startActivity goes straight to
				// that Twitter screen without a chooser.
				tweetIntent.setClassName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);

				avtive = 1;
				break;
			}
		}

		if (avtive != 0) {
			startActivity(tweetIntent);
		} else {
			// This fallback intent is new, so it carries neither the icon stream nor the
			// setClassName target; it opens a fixed twitter.com tweet URL, and the toast then
			// reports that no Twitter app was found.
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n Android app " + nameApp + " \n https://play.google.com/store/apps/details?id="+getPackageName());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("https://twitter.com/intent/tweet?text=message&via=profileName"));
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "No Twitter app found...",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	//Email
	public void shareEmail() {
		// Sends a recommendation email with no recipient set, subject "Android app X" for app name
		// X and the store download link in the body, through the same chooser title and request
		// code 1 as sendFeedbackEmail.
		AppController.sendAnalyticTrongTrang("Info_Share Email");
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("image/*");
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_SUBJECT, "Android app "+getResources().getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT,
				"\n\n\n\nDownload link:\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
		// Writes the same icon file as shareTwitter and attaches it only when written.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		String path = root + "/" + "ic_launcher.png";
		File tempFile = new File(path);

		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(tempFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
					+ tempFile.getPath()));
		} catch (Exception e) {
			// The exception is only printed, so the chooser still opens with text alone.
			e.printStackTrace();
		}

		// Verify that the intent will resolve to an activity
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(Intent.createChooser(intent, "Choose email"), 1);
		}
	}
	
}
