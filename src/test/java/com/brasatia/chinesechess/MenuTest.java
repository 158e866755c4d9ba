/*
 * Robolectric tests of the menu activity: background music depends on the sound setting, settings
 * choices persist, the ad network poll is torn down, and double back exits. The background player
 * is static in SoundController, so it is stopped after each test, and several asserts expect it to
 * be null. startMenu and idle are shared with other tests; idle advances only 50 ms of looper
 * time.
 */
package com.brasatia.chinesechess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.brasatia.chinesechess.activities.MainActivity;
import com.brasatia.chinesechess.activities.SettingsActivity;
import com.brasatia.chinesechess.application.ChessApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The menu, its music, the settings screen and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * MediaInfo(1000, 0) reports each source as 1000 ms long with no preparation delay.
	 */
	@Before
	public void setUp() {
		// The shadow player only plays sources it knows the length of.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Without this stop, the shared player from one test would still be playing in the next.
		SoundController.stopBackgroundSound();
	}

	/**
	 * Package-private so that InfoTest can open the menu the same way.
	 */
	static MainActivity startMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return main;
	}

	static void idle() {
		// Advances the main looper clock by 50 ms, running only the tasks due by then.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Also the README's start: the manifest's launcher intent opens the menu. */
	@Test
	public void startShowsTheMenuWithMusicOnlyWhenSoundIsOn() {
		// Asks the package manager for the launcher intent from the manifest and checks that it
		// names MainActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnChoiVSMay).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gameLayout).getVisibility());
		assertTrue(SoundController.backgroundPlayer.isPlaying());
		assertTrue(SoundController.backgroundPlayer.isLooping());
		main.finish();
		// Stopped here because the second menu in this test must be seen creating no player.
		SoundController.stopBackgroundSound();

		// After setSetting("vl", 17), a fresh menu creates no background player at all.
		ChessApplication.setSetting("vl", 17);
		startMenu();
		assertNull(SoundController.backgroundPlayer);
	}

	@Test
	public void settingsKeepTheirChoicesAndCloseBackToTheMenu() {
		MainActivity main = startMenu();
		main.findViewById(R.id.btnCatDat).performClick();
		// The click only records the intent, and the test builds SettingsActivity from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		idle();
		int[] spinners = { R.id.spBanco, R.id.spQuanco, R.id.spDoithu, R.id.spLevel };
		// One chosen position for each spinner, in the same order as the ids above.
		int[] chosen = { 2, 4, 1, 3 };
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) settings.findViewById(spinners[i])).setSelection(chosen[i]);
			// Idling after each selection lets it be handled before the next spinner changes.
			idle();
		}
		// Turning sound off stops the music at once, before the screen closes.
		settings.findViewById(R.id.tbVolumn).performClick();
		assertNull(SoundController.backgroundPlayer);
		settings.findViewById(R.id.btn_close_settings).performClick();
		assertTrue(settings.isFinishing());
		// The stored values are not the positions: for example, position 2 of spBanco reads back
		// as 3.
		assertEquals(3, ChessApplication.getConfigBanCo());
		assertEquals(10, ChessApplication.getConfigQuanCo());
		assertEquals(12, ChessApplication.getConfigDoiThu());
		assertEquals(16, ChessApplication.getConfigLevel());
		assertFalse(ChessApplication.getConfigSound());

		// A second screen built from the same intent must restore every position and the sound
		// toggle from the stored settings.
		Activity again = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		idle();
		for (int i = 0; i < spinners.length; i++) {
			assertEquals(chosen[i], ((Spinner) again.findViewById(spinners[i])).getSelectedItemPosition());
		}
		assertFalse(((ToggleButton) again.findViewById(R.id.tbVolumn)).isChecked());
	}

	@Test
	public void aMenuDestroyedWithoutTheExitLeavesNoNetworkPoll() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		// Captures the poll runnable this menu set up, before the menu is destroyed.
		Runnable adsPoll = MyAdmobController.rCheckNetworkLoadQcFull;
		ViewGroup banner = controller.get().findViewById(R.id.rootAdBanner);
		View ad = banner.getChildAt(0);
		controller.pause().stop().destroy();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertSame(ad, banner.getChildAt(0));
		// The captured runnable must no longer be queued on MyAdmobController.h.
		assertFalse(MyAdmobController.h.hasCallbacks(adsPoll));
		// A new menu must become the one held in rCheckNetworkLoadQcFull.ac, not the destroyed
		// one.
		assertSame(startMenu(), MyAdmobController.rCheckNetworkLoadQcFull.ac);
	}

	@Test
	public void backTwiceOnTheMenuEndsTheApp() {
		MainActivity main = startMenu();
		main.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// After 2100 ms the first press no longer counts, so the next press only shows the toast
		// again and does not finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// A second press inside the window finishes the menu and leaves no background player.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertNull(SoundController.backgroundPlayer);
	}
}
