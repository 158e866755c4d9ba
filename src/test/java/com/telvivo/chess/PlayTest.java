/*
 * Exercises the main screen's board end to end under Robolectric: starting a game from the menu
 * buttons, tapping moves, and the computer's replies. It also covers the confirm dialogs for new
 * game, undo, rearrange and mode switch, the clocks, resuming and saving games, and sound
 * settings. Each test works on the MainActivity made in setUp and reaches the engine through
 * main.gameLayout, which is swapped for a new engine when a game is started, rearranged, switched
 * or loaded. Waits advance the main looper's clock in 20 ms steps, so game timers run during them;
 * tests that check the clocks advance it explicitly with idleFor. tearDown locks the engine and
 * stops the background sound after each test.
 */
package com.telvivo.chess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.activities.MainActivity;
import com.brasatia.chinesechess.activities.SettingsActivity;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.objects.MoveObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Playing on the board of the main screen, its controls, resume and saved games. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Replaced by a fresh activity in tests that simulate an app restart, so the helpers always
	 * act on the current one.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// Each media source gets a fixed 1000 ms info, so that sounds the screen prepares can be
		// handled by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		main = menu();
	}

	@After
	public void tearDown() {
		// The engine can be null when a test never opened a game, hence the check.
		Engine e = main.gameLayout.getEngine();
		if (e != null)
			e.setLock(true);
		SoundController.stopBackgroundSound();
	}

	private static MainActivity menu() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return m;
	}

	private static boolean waitFor(BooleanSupplier done) {
		// 600 steps give up to 12 s of looper time, plus about 6 s of real sleeping.
		return waitFor(done, 600);
	}

	/** Runs the main looper (20 ms a step) while background threads work, until done. */
	private static boolean waitFor(BooleanSupplier done, int steps) {
		for (int i = 0; i < steps; i++) {
			// Each step moves the looper clock forward by 20 ms, so clocks and delayed messages
			// advance as well; the 10 ms sleep gives background threads real time.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}

	/** Taps a menu or board button until a new engine is on the board (the saved game is read first). */
	private Engine play(int button) {
		Engine old = main.gameLayout.getEngine();
		// Up to five clicks, each followed by a wait of 100 steps (2 s of looper time) for a
		// different engine and a laid-out board. The width check matters because tap computes
		// points from the board's size.
		for (int i = 0; i < 5; i++) {
			main.findViewById(button).performClick();
			if (waitFor(() -> engine() != old && board().getWidth() > 0, 100))
				break;
		}
		assertNotSame(old, engine());
		return engine();
	}

	private Engine engine() {
		return main.gameLayout.getEngine();
	}

	private View board() {
		return main.findViewById(R.id.chess_board);
	}

	/** Taps points (x, y) of the board one after the other. */
	private void tap(int... xy) {
		View v = board();
		// Same centring as elsewhere: c is min(width / 9, height / 10), and the board is centred
		// in the view. E.g. a 900 by 1200 view gives c = 100 and a top margin of 100, so (1, 7) is
		// tapped at (150, 850).
		float c = Math.min(v.getWidth() / 9f, v.getHeight() / 10f);
		for (int i = 0; i < xy.length; i += 2) {
			float x = (v.getWidth() - 9 * c) / 2 + (xy[i] + 0.5f) * c;
			float y = (v.getHeight() - 10 * c) / 2 + (xy[i + 1] + 0.5f) * c;
			// Only ACTION_DOWN is sent here, and the looper is idled after each point so that a
			// selection takes effect before the next tap.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(getMainLooper()).idle();
		}
	}

	private static int at(Engine e, int x, int y) {
		// Flat board of 90 bytes, index y * 9 + x; e.g. (4, 9) is 85.
		return e.getBoard()[y * 9 + x];
	}

	/** Clicks a button and OK on the dialog it opens. */
	private void confirm(int button) {
		main.findViewById(button).performClick();
		ok();
	}

	private static void ok() {
		// Idling first lets the dialog be shown; idling after the click runs whatever the positive
		// button posts.
		shadowOf(getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void againstTheComputerRedMovesFromTheBottomAndTheComputerReplies() {
		Engine e = play(R.id.btnChoiVSMay);
		assertTrue(e.isAIPlayer());
		byte[] start = e.getBoard();
		assertEquals(Engine.KING, at(e, 4, 9));
		tap(4, 0, 1, 2, 1, 3); // black pieces cannot be picked: nothing is selected
		tap(0, 6, 0, 4); // a soldier cannot step two points
		assertArrayEquals(start, e.getBoard());
		tap(1, 7, 4, 7);
		assertEquals(Engine.CANNON, at(e, 4, 7));
		// Both the red ply and the reply must be recorded and isWatting must be false before the
		// reply's destination is read; it holds a black piece, and red is to move again.
		assertTrue(waitFor(() -> e.getMoveCount() == 2 && !e.isWatting()));
		MoveObject reply = e.getListMoves().get(1);
		assertEquals(1, Engine.colorOf(at(e, reply.toX, reply.toY)));
		assertEquals(0, e.getPlayer());
	}

	/** Red mates black in one: a chariot to the top row while the other holds row 1. */
	private void mateInOne() {
		// Index y * 9 + x: black king on (4, 0), red chariots on (8, 1) and (0, 5), red king on
		// (3, 9). Tapping (0, 5) then (0, 0) puts the second chariot on the top row, and black has
		// no way out.
		byte[] b = new byte[90];
		b[4] = Engine.KING | 8;
		b[9 + 8] = Engine.ROOK;
		b[45] = Engine.ROOK;
		b[84] = Engine.KING;
		main.gameLayout.updateBoard(b);
		shadowOf(getMainLooper()).idle();
		tap(0, 5, 0, 0);
		assertTrue(main.gameLayout.isStopGame());
	}

	@Test
	public void checkmateEndsTheGameWithTheResultDialog() {
		play(R.id.btnChoiVSMay);
		mateInOne();
		assertEquals(main.getString(R.string.string_player_win), message());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBoardShowsTheChosenBoardAndPieceImages() {
		// Both the board and piece style settings are set to their PHUONGTAY values before the
		// game starts. NATIVE graphics mode makes draw produce real pixels.
		ChessApplication.setSetting(ChessApplication.CONFIG_BC, ChessApplication.BC_PHUONGTAY);
		ChessApplication.setSetting(ChessApplication.CONFIG_QC, ChessApplication.QC_PHUONGTAY);
		play(R.id.btnChoi2Nguoi);
		View v = board();
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		// Samples are placed in cell units from the board's corner: (4.25, 4.25) lies inside a
		// cell away from the lines, and (0.17, 9.17) is near the corner of the red chariot's point
		// at (0, 9).
		float c = Math.min(v.getWidth() / 9f, v.getHeight() / 10f);
		float left = (v.getWidth() - 9 * c) / 2, top = (v.getHeight() - 10 * c) / 2;
		// an empty spot away from the lines, and the corner of the red chariot: square in this style
		assertEquals(Color.rgb(0xB5, 0xD9, 0x9C), bm.getPixel((int) (left + 4.25f * c), (int) (top + 4.25f * c)));
		assertEquals(Color.rgb(0x8D, 0x3A, 0x1F), bm.getPixel((int) (left + 0.17f * c), (int) (top + 9.17f * c)));
	}

	@Test
	public void twoPlayersMoveInTurn() {
		Engine e = play(R.id.btnChoi2Nguoi);
		assertFalse(e.isAIPlayer());
		// Red cannon (1, 7) to (4, 7), then the black horse (1, 0) to (2, 2); next the cannon
		// jumps its own soldier on (4, 6) to take the black soldier on (4, 3), making three plies.
		tap(1, 7, 4, 7, 1, 0, 2, 2);
		assertEquals(Engine.HORSE | 8, at(e, 2, 2));
		tap(4, 7, 4, 3);
		assertEquals(Engine.CANNON, at(e, 4, 3));
		assertEquals(3, e.getMoveCount());
	}

	@Test
	public void newGameStartsFromTheInitialPosition() {
		Engine e = play(R.id.btnChoi2Nguoi);
		byte[] start = e.getBoard();
		tap(1, 7, 4, 7);
		// New game resets the same engine object; the start board is compared byte for byte.
		confirm(R.id.btn_again);
		assertArrayEquals(start, e.getBoard());
		assertEquals(0, e.getMoveCount());
		assertFalse(main.gameLayout.isStopGame());
	}

	@Test
	public void undoAgainstTheComputerTakesBackBothPlies() {
		Engine e = play(R.id.btnChoiVSMay);
		byte[] start = e.getBoard();
		tap(1, 7, 4, 7);
		assertTrue(waitFor(() -> e.getMoveCount() == 2 && !e.isWatting()));
		// One confirmed undo against the computer removes both the red ply and the reply.
		confirm(R.id.btn_undo);
		assertArrayEquals(start, e.getBoard());
		assertEquals(0, e.getMoveCount());
	}

	@Test
	public void rearrangeSwapsTheSidesAndKeepsTheMode() {
		Engine old = play(R.id.btnChoiVSMay);
		// Rearranging creates a new engine with direction 1 and the computer still playing. The
		// black king is drawn at the bottom, so the user now has black, and a tap on the user's
		// soldier does nothing while the computer is to move.
		Engine e = confirmNewEngine(R.id.btn_draw, old);
		assertEquals(1, e.getDirection());
		assertTrue(e.isAIPlayer());
		assertEquals(Engine.KING | 8, at(e, 4, 9));
		tap(4, 6, 4, 5); // not while the computer is to move
		assertEquals(Engine.PAWN | 8, at(e, 4, 6));
		// the computer has red now and moves first
		assertTrue(waitFor(() -> e.getMoveCount() == 1 && !e.isWatting()));
	}

	private Engine confirmNewEngine(int button, Engine old) {
		// The confirmation posts the change, so the helper waits until the layout holds a
		// different engine.
		confirm(button);
		assertTrue(waitFor(() -> engine() != old));
		return engine();
	}

	@Test
	public void switchModeKeepsThePositionAndChangesTheOpponent() {
		// The mode is switched after one red move; the computer, now black, must answer in the
		// same position. A second press right away is refused with a waiting message.
		Engine old = play(R.id.btnChoi2Nguoi);
		tap(1, 7, 4, 7);
		Engine e = confirmNewEngine(R.id.btn_player_type, old);
		assertTrue(e.isAIPlayer());
		// black, the computer, is to move in the same position
		assertTrue(waitFor(() -> e.getMoveCount() == 2 && !e.isWatting()));
		assertEquals(Engine.CANNON, at(e, 4, 7));
		assertEquals(0, at(e, 1, 7));

		main.findViewById(R.id.btn_player_type).performClick();
		assertEquals("Please wait ...", message()); // once in 8 s
	}

	@Test
	public void returningToTheMenuKeepsTheGameForTheNextPlayAlsoAfterARestart() {
		// Leaving the board keeps the game, and playing again restores the same bytes with black
		// to move. The second return must also write the file "current_path"; a new MainActivity
		// then restores the game from it.
		play(R.id.btnChoi2Nguoi);
		tap(1, 7, 4, 7);
		byte[] position = engine().getBoard();
		main.findViewById(R.id.btn_return).performClick();
		assertTrue(waitFor(() -> main.gameLayout.getVisibility() == View.GONE));
		assertArrayEquals(position, play(R.id.btnChoi2Nguoi).getBoard());
		assertEquals(1, engine().getPlayer());

		main.findViewById(R.id.btn_return).performClick();
		waitFor(() -> main.getFileStreamPath("current_path").exists() && main.gameLayout.getVisibility() == View.GONE);
		main = menu();
		assertArrayEquals(position, play(R.id.btnChoi2Nguoi).getBoard());
	}

	private void save(String name) {
		EditText et = main.findViewById(R.id.layout_save_game_et);
		et.setText(name);
		main.findViewById(R.id.layout_save_game_btn_save).performClick();
		// The dialog shown before saving is remembered, and the helper waits until a different one
		// appears, since saving finishes later.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
	}

	@Test
	public void gamesAreSavedUnderNewNamesListedLoadedAndDeleted() {
		play(R.id.btnChoi2Nguoi);
		tap(1, 7, 4, 7);
		byte[] position = engine().getBoard();
		main.findViewById(R.id.btn_setting).performClick();
		assertTrue(waitFor(() -> main.findViewById(R.id.settingLayout).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.btn_luuvanco).performClick();
		String fail = main.getString(R.string.string_save_game_fail);
		save("  ");
		assertEquals(fail, message());
		save("first");
		assertEquals(main.getString(R.string.string_save_game_success), message());
		save("first");
		assertEquals(fail, message());
		save("second");

		tap(4, 7, 4, 3); // not in the saves
		main.findViewById(R.id.btn_xemlai).performClick();
		ListView list = main.findViewById(R.id.listSaveGame);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("first", ((TextView) row.findViewById(R.id.item_save_game_tv_name)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertTrue(waitFor(() -> engine().getMoveCount() == 1));
		assertArrayEquals(position, engine().getBoard());

		row.findViewById(R.id.item_save_game_btn_delete).performClick();
		ok();
		assertEquals(1, list.getAdapter().getCount());
		confirm(R.id.save_game_list_btn_delete_all);
		assertEquals(0, list.getAdapter().getCount());
		main.findViewById(R.id.btn_xemlai).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0 && main.findViewById(R.id.listSaveGameLayout).getVisibility() == View.VISIBLE));
	}

	@Test
	public void clocksCountDownAndRunningOutEndsTheGame() {
		play(R.id.btnChoi2Nguoi);
		TextView red = main.findViewById(R.id.tv_chess_user_2_count_time);
		TextView black = main.findViewById(R.id.tv_chess_user_1_count_time);
		// Ten seconds of looper time must take red's clock below 04:52 while black's stays full.
		// Zero-padded mm:ss text sorts like the time it shows, so compareTo works.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(red.getText().toString().compareTo("04:52") < 0);
		assertEquals("05:00", black.getText().toString());
		tap(1, 7, 4, 7);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(black.getText().toString().compareTo("04:52") < 0);
		// 300 more seconds run out black's five-minute move clock, and the game stops.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
		assertTrue(main.gameLayout.isStopGame());
		// black's clock fell, red is local: a win on time for the bottom side
		assertEquals(main.getString(R.string.string_player_win), message());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void undoRightAfterTheComputersOpeningMoveLeavesTheBoardPlayable() {
		Engine old = play(R.id.btnChoiVSMay);
		Engine e = confirmNewEngine(R.id.btn_draw, old);
		assertTrue(waitFor(() -> e.getMoveCount() == 1 && !e.isWatting()));
		confirm(R.id.btn_undo);
		tap(4, 6, 4, 5);
		assertEquals(Engine.PAWN | 8, at(e, 4, 5));
	}

	@Test
	public void aResumedGameShowsBothTotalsAtOnce() {
		play(R.id.btnChoi2Nguoi);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		tap(1, 7, 4, 7);
		String red = text(R.id.tv_chess_user_2_total_time);
		assertNotEquals("25:00", red);
		main.findViewById(R.id.btn_return).performClick();
		assertTrue(waitFor(() -> main.gameLayout.getVisibility() == View.GONE));
		play(R.id.btnChoi2Nguoi);
		assertEquals(red, text(R.id.tv_chess_user_2_total_time));
	}

	@Test
	public void eachTurnStartsAtTheFullTimeAndTicksASecondLater() {
		play(R.id.btnChoi2Nguoi);
		assertEquals("05:00", text(R.id.tv_chess_user_2_count_time));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("04:59", text(R.id.tv_chess_user_2_count_time));
		tap(1, 7, 4, 7);
		assertEquals("05:00", text(R.id.tv_chess_user_1_count_time));
		assertEquals("24:59", text(R.id.tv_chess_user_2_total_time));
	}

	@Test
	public void afterAnUndoOfTwoPlayersTheClockOfTheSideToMoveRuns() {
		play(R.id.btnChoi2Nguoi);
		tap(1, 7, 4, 7);
		confirm(R.id.btn_undo);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals("05:00", text(R.id.tv_chess_user_2_count_time));
		assertEquals("05:00", text(R.id.tv_chess_user_1_count_time));
	}

	/** Changes the level on the settings screen that the menu opens. */
	private void changeLevel() {
		// The menu button starts SettingsActivity; Robolectric does not launch it, so it is built
		// from the recorded Intent, the level spinner is set to entry 2, and the screen is closed.
		main.findViewById(R.id.btnCatDat).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		shadowOf(getMainLooper()).idle();
		((Spinner) settings.findViewById(R.id.spLevel)).setSelection(2);
		shadowOf(getMainLooper()).idle();
		settings.findViewById(R.id.btn_close_settings).performClick();
	}

	@Test
	public void afterASettingsChangeSwitchingModeAndLoadingKeepThePosition() {
		changeLevel();
		play(R.id.btnChoi2Nguoi);
		tap(1, 7, 4, 7);
		Engine e = confirmNewEngine(R.id.btn_player_type, engine());
		assertTrue(waitFor(() -> e.getMoveCount() == 2 && !e.isWatting()));
		assertEquals(Engine.CANNON, at(e, 4, 7));
		byte[] position = e.getBoard();
		main.findViewById(R.id.btn_setting).performClick();
		main.findViewById(R.id.btn_luuvanco).performClick();
		save("vs computer");

		changeLevel();
		main.findViewById(R.id.btn_xemlai).performClick();
		ListView list = main.findViewById(R.id.listSaveGame);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		shadowOf(list).performItemClick(0);
		assertTrue(waitFor(() -> engine() != e && engine().getMoveCount() == 2));
		assertArrayEquals(position, engine().getBoard());
		// a plain start after the change is a new game
		assertEquals(0, play(R.id.btnChoiVSMay).getMoveCount());
	}

	@Test
	public void aFinishedGameIsNotResumedAlsoAfterARestart() {
		Engine first = play(R.id.btnChoiVSMay);
		tap(1, 7, 4, 7);
		assertTrue(waitFor(() -> first.getMoveCount() == 2 && !first.isWatting()));
		main.findViewById(R.id.btn_return).performClick(); // kept while it runs
		assertTrue(waitFor(() -> main.getFileStreamPath("current_path").exists() && main.gameLayout.getVisibility() == View.GONE));
		play(R.id.btnChoiVSMay);
		mateInOne();
		main.findViewById(R.id.btn_return).performClick();
		assertTrue(waitFor(() -> main.gameLayout.getVisibility() == View.GONE));
		Engine e = play(R.id.btnChoiVSMay);
		assertEquals(0, e.getMoveCount());
		assertEquals(Engine.ROOK, at(e, 0, 9));
		assertFalse(main.gameLayout.isStopGame());

		main = menu();
		assertEquals(0, play(R.id.btnChoiVSMay).getMoveCount());
	}

	@Test
	public void withSoundOffNoJingleOrMenuMusicPlaysAroundTheBoard() {
		// The provider counts every media source the shadow player is asked about; with "vl" set
		// to 17, opening and leaving a two-player game must not prepare any.
		int[] played = { 0 };
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0]++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ChessApplication.setSetting("vl", 17);
		main = menu();
		play(R.id.btnChoi2Nguoi);
		main.findViewById(R.id.btn_return).performClick();
		assertTrue(waitFor(() -> main.gameLayout.getVisibility() == View.GONE));
		assertEquals(0, played[0]);
	}

	@Test
	public void aLossOfTwoPlayersShowsALossTextThatFitsEveryMode() {
		play(R.id.btnChoi2Nguoi);
		// Index y * 9 + x: black king on (3, 0), red soldier on (0, 3), black chariots on (0, 5)
		// and (8, 8), red king on (4, 9). Red steps the soldier to (0, 2); the chariot from (0, 5)
		// reaches (0, 9) and checks along row 9 while the other holds row 8.
		byte[] b = new byte[90];
		b[3] = Engine.KING | 8;
		b[27] = Engine.PAWN;
		b[45] = Engine.ROOK | 8;
		b[80] = Engine.ROOK | 8;
		b[85] = Engine.KING;
		main.gameLayout.updateBoard(b);
		shadowOf(getMainLooper()).idle();
		tap(0, 3, 0, 2, 0, 5, 0, 9); // red steps a soldier, a black chariot mates
		assertTrue(main.gameLayout.isStopGame());
		// The loss text is one entry of array_player_lost, and no entry may mention the computer,
		// since the same texts are used in two-player games.
		List<String> texts = Arrays.asList(main.getResources().getStringArray(R.array.array_player_lost));
		assertTrue(texts.contains(message()));
		for (String t : texts)
			assertFalse(t, t.toLowerCase().contains("computer"));
		main.findViewById(R.id.btn_undo).performClick(); // a finished game offers no take-back
		shadowOf(getMainLooper()).idle();
		assertTrue(texts.contains(message()));
	}
}
