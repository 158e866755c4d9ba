/*
 * Robolectric tests that click views on the menu, settings and info screens and check the intents
 * they start: the store page, the feedback mail, sharing, the PDF guide, and the info-screen
 * buttons. install registers apps in the shadow package manager so that intents needing a target
 * can resolve. setOnline switches the shadow connectivity state. click returns the next started
 * intent, or null when nothing started. The info-screen test runs online first and then offline,
 * where every button must start nothing and show a toast.
 */
package com.brasatia.chinesechess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.brasatia.chinesechess.activities.SettingsActivity;

import common_activity.InfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Rate, feedback, share, the how-to-play guide and the info screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/**
	 * Store path of this app's package: rate intents must equal the store scheme followed by this
	 * path, and share texts must end with it.
	 */
	private static final String LINK = "details?id=com.brasatia.chinesechess";

	/** An installed app whose activity answers the action for the scheme or type. */
	private static void install(String pkg, String action, String scheme, String type) throws Exception {
		// Adds an activity named pkg.Main with one intent filter; until a matching app is added,
		// intents such as the mail chooser have no target.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity carry the default category, so a filter without
		// it would never match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A null scheme or type leaves that part of the filter unset: mail uses the mailto scheme,
		// share uses a text type.
		if (scheme != null) filter.addDataScheme(scheme);
		if (type != null) filter.addDataType(type);
		pm.addIntentFilterForActivity(app, filter);
	}

	private static void setOnline(Context context, boolean on) {
		// Both the detailed and the coarse state follow the flag, so an isConnected check sees the
		// same value.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Running queued main-thread work lets activity starts posted after the click be counted.
		shadowOf(getMainLooper()).idle();
		// Each call takes the next recorded intent, so each click's result is checked separately;
		// null means the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real intent rides inside the chooser as EXTRA_INTENT; the assert fails first if the
		// click started something that is not a chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void rateOpensTheStorePageOfThisApp() {
		// Reuses MenuTest.startMenu, which also idles the looper after setup.
		Intent store = click(MenuTest.startMenu(), R.id.rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://" + LINK, store.getDataString());
	}

	@Test
	public void feedbackOpensAMailWithTheAppNameAddressAndDevice() throws Exception {
		install("org.mail", Intent.ACTION_SENDTO, "mailto", null);
		Activity main = MenuTest.startMenu();
		Intent mail = chosen(click(main, R.id.feedback));
		assertEquals("Chinese Chess - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The address comes from a string resource and is compared as an array of one element.
		assertArrayEquals(new String[] { main.getString(R.string.email_feedback) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The body contains Build.MODEL because the device lines are added to the mail text.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
	}

	@Test
	public void shareGoesToFacebookOrSaysItIsMissing() throws Exception {
		Activity main = MenuTest.startMenu();
		// Before any share app is installed, the click starts nothing and the exact toast text is
		// checked.
		assertNull(click(main, R.id.share_facebook));
		assertEquals("Không tìm thấy ứng dụng Faceook.", ShadowToast.getTextOfLatestToast());

		// After the app is installed, the share intent must be wrapped in a chooser, pinned to
		// that package, and end with the store path.
		install("com.facebook.katana", Intent.ACTION_SEND, null, "text/plain");
		Intent share = chosen(click(main, R.id.share_facebook));
		assertEquals("com.facebook.katana", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
	}

	@Test
	public void guideRowCopiesThePdfAndOpensIt() throws Exception {
		// The settings screen is built directly, without going through the menu.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent view = click(settings, R.id.tv_s_gt);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File copy = new File(settings.getExternalFilesDir(null), "hdChoiGame.pdf");
		// The copy sits in the app's external files folder under the asset's name, and its length
		// must equal available() on a fresh asset stream.
		assertEquals(settings.getAssets().open("hdChoiGame.pdf").available(), copy.length());
		assertTrue(view.getDataString().endsWith("/hdChoiGame.pdf"));
	}

	@Test
	public void infoScreenButtonsSendTheirIntentsOnlineAndAToastOffline() throws Exception {
		install("org.mail", Intent.ACTION_SENDTO, "mailto", null);
		Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// Connectivity is set after setup and toggled later, so the buttons must check it at click
		// time.
		setOnline(info, true);
		assertEquals("Information", ((TextView) info.findViewById(R.id.center_tv)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.right_img).getVisibility());

		// info_email1 sends the feedback mail, with the same subject as the menu's; info_email
		// sends a mail sharing the app, with the store path at the end.
		assertEquals("Chinese Chess - Feedback", chosen(click(info, R.id.info_email1)).getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(click(info, R.id.info_fb).getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
		assertTrue(click(info, R.id.info_twitter).getDataString().startsWith("https://twitter.com/intent/tweet"));
		assertEquals("market://" + LINK, click(info, R.id.info_rate).getDataString());
		Intent email = chosen(click(info, R.id.info_email));
		assertEquals("Android app Chinese Chess", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));

		// Offline, each button starts nothing and shows the same toast; resetting after each
		// button keeps an earlier toast from satisfying the next check.
		setOnline(info, false);
		for (int id : new int[] { R.id.info_email1, R.id.info_fb, R.id.info_twitter, R.id.info_rate, R.id.info_email }) {
			assertNull(click(info, id));
			assertEquals("No internet connection available ...", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}

		// The left title-bar icon finishes the screen.
		info.findViewById(R.id.left_img).performClick();
		assertTrue(info.isFinishing());
	}
}
