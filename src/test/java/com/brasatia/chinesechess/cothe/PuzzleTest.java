/*
 * Drives the endgame puzzle screens through Robolectric the way a user would: the category pager
 * and its lists, then a puzzle opened from the first row and played by tapping the board. Helpers
 * build the category activity, wait for its asynchronously filled pages, click a row and start
 * CoTheActivity with the Intent it fires. They then read the layout's engine and flat board. Each
 * wait repeatedly idles the main looper, so work that posts results back to it can finish. Dialogs
 * are driven through ShadowAlertDialog, and most tests end by checking either the puzzle's start
 * position or the screen's result dialog.
 */
package com.brasatia.chinesechess.cothe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.objects.MoveObject;
import com.telvivo.chess.CT_AIEngine;
import com.telvivo.chess.CT_PersonEngine;
import com.telvivo.chess.CT_SuggessAIEngine;
import com.telvivo.chess.ChessLayoutCoThe;
import com.telvivo.chess.Engine;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * The endgame puzzles, driven as a user: category pages, the list, a puzzle on the board.
 * The free page's first puzzle (id 13) is a mate in one: red cannon (1,5) to (4,5).
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private static final String FEN = "r3k4/9/4N4/9/9/1C7/9/9/9/3K5";

	/**
	 * Polls for up to 30 s of real time, sleeping 20 ms between checks and idling the main looper
	 * each time so results posted from other threads get delivered; it fails with "timed out"
	 * instead of hanging.
	 */
	private static void waitFor(BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(getMainLooper()).idle();
		while (!ok.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			shadowOf(getMainLooper()).idle();
		}
	}

	private static ListView page(CategoryCoTheActivityTwo act, int index) {
		// The tag "android:switcher:<pager id>:<index>" is the one the support
		// FragmentPagerAdapter gives each page it adds, so this reaches the fragment of page
		// index.
		Fragment f = act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + index);
		ListView list = (ListView) f.getView().findViewById(R.id.list_category);
		// Rows are not there right after setup, so the helper waits until the list has at least
		// one child before returning it.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	private static CategoryCoTheActivityTwo categories() {
		// setup() runs the activity through create, start and resume; the pager adapter gets its
		// pages later, hence the wait.
		CategoryCoTheActivityTwo act = Robolectric.buildActivity(CategoryCoTheActivityTwo.class).setup().get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.vpPager);
		waitFor(() -> pager.getAdapter().getCount() > 0);
		return act;
	}

	private static CoTheActivity openFirstPuzzle() {
		return openFirstPuzzle(categories());
	}

	private static CoTheActivity openFirstPuzzle(CategoryCoTheActivityTwo act) {
		ListView list = page(act, 0);
		// Robolectric records the Intent that the row click starts rather than launching it, so
		// the puzzle activity is built by hand from that Intent.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(act).getNextStartedActivity();
		CoTheActivity puzzle = Robolectric.buildActivity(CoTheActivity.class, intent).setup().get();
		// The layout's engine stays null until the puzzle has loaded; the helper returns only once
		// it is set.
		waitFor(() -> layout(puzzle).getCTEngine() != null);
		return puzzle;
	}

	private static ChessLayoutCoThe layout(CoTheActivity a) {
		return (ChessLayoutCoThe) a.findViewById(R.id.gameLayout);
	}

	private static Engine engine(CoTheActivity a) {
		return layout(a).getCTEngine();
	}

	/** The piece that the board shows at (x, y). */
	private static int at(CoTheActivity a, int x, int y) {
		// The board is a flat array of 90 bytes, row by row, so point (x, y) is index y * 9 + x;
		// e.g. (4, 5) is 49.
		return layout(a).getBoard()[y * 9 + x];
	}

	private static void tap(CoTheActivity a, int x, int y) {
		View v = a.findViewById(R.id.chess_board);
		// The cell size c is the smaller of width / 9 and height / 10, so that the board fits the
		// view. The board is centred, and the tap lands on the middle of the point. E.g. for a 900
		// by 1200 view c = min(100, 120) = 100, the top margin is (1200 - 1000) / 2 = 100, and
		// point (4, 5) is pressed at (450, 650).
		float c = Math.min(v.getWidth() / 9f, v.getHeight() / 10f);
		float px = (v.getWidth() - 9 * c) / 2 + (x + 0.5f) * c, py = (v.getHeight() - 10 * c) / 2 + (y + 0.5f) * c;
		// A full press (down, then up) is sent, and the looper is idled so the view reacts before
		// the next call.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
		shadowOf(getMainLooper()).idle();
	}

	private static void move(CoTheActivity a, int fx, int fy, int tx, int ty) {
		tap(a, fx, fy);
		tap(a, tx, ty);
	}

	/** A quiet red king move, then the computer's reply. */
	private static void moveAndWaitForReply(CoTheActivity a) {
		// The count is taken first; afterwards two more plies are expected, the king's step and
		// the computer's answer.
		int plies = engine(a).getListMoves().size();
		move(a, 3, 9, 3, 8);
		waitFor(() -> engine(a).getListMoves().size() == plies + 2);
	}

	private static void win(CoTheActivity a) {
		// The red cannon takes the mating point of the free page's first puzzle; layout_preview
		// becoming visible is used as the sign that the game has ended.
		move(a, 1, 5, 4, 5);
		waitFor(() -> a.findViewById(R.id.layout_preview).getVisibility() == View.VISIBLE);
	}

	/**
	 * which is a DialogInterface button constant, or 0 to open the dialog and press nothing. The
	 * latest dialog is returned even if the click opened none, in which case it is an earlier one;
	 * aPuzzleWonInPersonModeOffersNoUndo relies on that.
	 */
	private static AlertDialog click(View button, int which) {
		button.performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (which != 0) {
			dialog.getButton(which).performClick();
			shadowOf(getMainLooper()).idle();
		}
		return dialog;
	}

	private static boolean showsPuzzle(CoTheActivity a) {
		// True only when no ply has been played and the red cannon, both kings, the red horse and
		// the black chariot stand on their puzzle squares.
		return engine(a).getListMoves().isEmpty() && at(a, 1, 5) == Engine.CANNON && at(a, 4, 0) == (Engine.KING | 8)
				&& at(a, 3, 9) == Engine.KING && at(a, 4, 2) == Engine.HORSE && at(a, 0, 0) == (Engine.ROOK | 8);
	}

	@Test
	public void categoryPagesListPuzzlesAndOpenOneAgainstTheComputer() {
		CategoryCoTheActivityTwo act = categories();
		ViewPager pager = (ViewPager) act.findViewById(R.id.vpPager);
		assertTrue(act.findViewById(R.id.indicator) instanceof LinePageIndicator);
		String[] titles = { "50 matches - Free", "Rook attacks", "Horse attacks", "Cannon attacks", "Mate in one" };
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		TextView title = (TextView) act.findViewById(R.id.tv_title_settings);
		assertEquals(titles[0], title.getText().toString());
		pager.setCurrentItem(2);
		shadowOf(getMainLooper()).idle();
		assertEquals(titles[2], title.getText().toString());

		ListView list = page(act, 0);
		assertEquals(4, list.getAdapter().getCount());
		TextView row = (TextView) list.getChildAt(1);
		assertEquals("Puzzle 2", row.getText().toString());
		assertEquals(Color.BLACK, row.getCurrentTextColor());

		CoTheActivity puzzle = openFirstPuzzle();
		assertTrue(engine(puzzle) instanceof CT_AIEngine);
		assertTrue(showsPuzzle(puzzle));
	}

	@Test
	public void closeLeavesTheCategories() {
		CategoryCoTheActivityTwo act = categories();
		act.findViewById(R.id.btn_close_cothe).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void winningMarksThePuzzleSolvedAcrossARestart() {
		CoTheActivity puzzle = openFirstPuzzle();
		win(puzzle);
		assertEquals(puzzle.getString(R.string.string_cothe_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		CategoryCoTheActivityTwo again = categories();
		ListView list = page(again, 0);
		assertEquals(Color.RED, ((TextView) list.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) list.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void restartPutsThePuzzleBack() {
		// A quiet move and the reply change the position; confirming btn_again must bring every
		// checked piece back and clear the move list.
		CoTheActivity puzzle = openFirstPuzzle();
		moveAndWaitForReply(puzzle);
		assertFalse(showsPuzzle(puzzle));
		click(puzzle.findViewById(R.id.btn_again), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> showsPuzzle(puzzle));
	}

	@Test
	public void undoTakesBackBothPliesFiveTimesAtMost() {
		CoTheActivity puzzle = openFirstPuzzle();
		View undo = puzzle.findViewById(R.id.btn_undo);
		moveAndWaitForReply(puzzle);
		assertTrue(undo.isEnabled());
		click(undo, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> showsPuzzle(puzzle));

		moveAndWaitForReply(puzzle);
		undoIsRefusedAfter(puzzle, 4);
		assertEquals(2, engine(puzzle).getListMoves().size());
	}

	/** Asks for an undo (and cancels) the given number of times, then the next request is refused. */
	private static void undoIsRefusedAfter(CoTheActivity puzzle, int asks) {
		View undo = puzzle.findViewById(R.id.btn_undo);
		// Each cancelled request must show the undo question. The click with 0 afterwards only
		// opens the dialog so that its refusal text can be read.
		for (int i = 0; i < asks; i++) {
			AlertDialog ask = click(undo, DialogInterface.BUTTON_NEGATIVE);
			assertEquals(puzzle.getString(R.string.string_undo_question), shadowOf(ask).getMessage().toString());
		}
		AlertDialog refused = click(undo, 0);
		assertEquals(puzzle.getString(R.string.string_cancel_undo), shadowOf(refused).getMessage().toString());
	}

	@Test
	public void theFiveUndosStartAgainWithANewGameAndASwitchOfMode() {
		CoTheActivity puzzle = openFirstPuzzle();
		moveAndWaitForReply(puzzle);
		undoIsRefusedAfter(puzzle, 5);
		click(puzzle.findViewById(R.id.btn_again), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> showsPuzzle(puzzle));
		moveAndWaitForReply(puzzle);
		undoIsRefusedAfter(puzzle, 5);
		click(puzzle.findViewById(R.id.btn_player_type), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_PersonEngine);
		move(puzzle, 3, 9, 3, 8);
		undoIsRefusedAfter(puzzle, 5);
	}

	@Test
	public void rearrangeStartsThePuzzleAgainWithTheComputerOnRedMovingFirst() {
		CoTheActivity puzzle = openFirstPuzzle();
		puzzle.findViewById(R.id.btn_draw).performClick();
		waitFor(() -> engine(puzzle).getDirection() == 1 && engine(puzzle).getListMoves().size() == 1);
		assertTrue(engine(puzzle) instanceof CT_AIEngine);
		MoveObject first = engine(puzzle).getListMoves().get(0);
		assertEquals(0, Engine.colorOf(at(puzzle, first.toX, first.toY)));
		assertEquals(Engine.KING | 8, at(puzzle, 4, 9));
	}

	@Test
	public void afterAReplayStepSwitchModeAndNewGameWorkAsBefore() {
		CoTheActivity puzzle = openFirstPuzzle();
		win(puzzle);
		click(puzzle.findViewById(R.id.btn_go_first), 0);
		waitFor(() -> at(puzzle, 4, 5) == 0);
		click(puzzle.findViewById(R.id.btn_player_type), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_PersonEngine);

		win(puzzle);
		click(puzzle.findViewById(R.id.btn_go_first), 0);
		waitFor(() -> at(puzzle, 4, 5) == 0);
		click(puzzle.findViewById(R.id.btn_again), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> showsPuzzle(puzzle));
		move(puzzle, 3, 9, 3, 8);
		assertEquals(Engine.KING, at(puzzle, 3, 8));
		click(puzzle.findViewById(R.id.btn_return), DialogInterface.BUTTON_POSITIVE);
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void theSolvedPuzzleShowsRedOnReturnToTheList() {
		// The category screen is paused and stopped while the puzzle is open. The puzzle's result
		// is delivered as RESULT_CANCELED, and the screen is then restarted. The list must still
		// turn row 0 red, which it reads through a fresh getView call.
		ActivityController<CategoryCoTheActivityTwo> controller = Robolectric.buildActivity(CategoryCoTheActivityTwo.class).setup();
		CategoryCoTheActivityTwo act = controller.get();
		waitFor(() -> ((ViewPager) act.findViewById(R.id.vpPager)).getAdapter().getCount() > 0);
		ListView list = page(act, 0);
		CoTheActivity puzzle = openFirstPuzzle(act);
		controller.pause().stop();
		win(puzzle);
		click(puzzle.findViewById(R.id.btn_return), DialogInterface.BUTTON_POSITIVE);
		shadowOf(act).receiveResult(puzzle.getIntent(), Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor() == Color.RED);
	}

	@Test
	public void screensDestroyedWithoutCloseStopTheirBannerPoll() {
		// Both screens are destroyed without btn_close_cothe being pressed; afterwards neither
		// activity's h may still hold a callback for its rNetworkHienthiQcBanner.
		ActivityController<CategoryCoTheActivityTwo> controller = Robolectric.buildActivity(CategoryCoTheActivityTwo.class).setup();
		CategoryCoTheActivityTwo act = controller.get();
		waitFor(() -> ((ViewPager) act.findViewById(R.id.vpPager)).getAdapter().getCount() > 0);
		ListView list = page(act, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<CoTheActivity> puzzle = Robolectric.buildActivity(CoTheActivity.class,
				shadowOf(act).getNextStartedActivity()).setup();
		waitFor(() -> layout(puzzle.get()).getCTEngine() != null);
		puzzle.pause().stop().destroy();
		controller.pause().stop().destroy();
		assertFalse(puzzle.get().h.hasCallbacks(puzzle.get().rNetworkHienthiQcBanner));
		assertFalse(act.h.hasCallbacks(act.rNetworkHienthiQcBanner));
	}

	@Test
	public void clocksStartFullAndAfterAnUndoTheSideToMoveRuns() {
		CoTheActivity puzzle = openFirstPuzzle();
		TextView red = puzzle.findViewById(R.id.tv_chess_user_2_count_time);
		TextView black = puzzle.findViewById(R.id.tv_chess_user_1_count_time);
		assertEquals("05:00", red.getText().toString());
		click(puzzle.findViewById(R.id.btn_player_type), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_PersonEngine);
		move(puzzle, 3, 9, 3, 8);
		click(puzzle.findViewById(R.id.btn_undo), DialogInterface.BUTTON_POSITIVE);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals("05:00", red.getText().toString());
		assertEquals("05:00", black.getText().toString());
	}

	@Test
	public void withSoundOffAPuzzlePlaysNoJingleAndClosingItNoMusic() {
		// The provider counts every media source the shadow player is asked about, so any sound
		// prepared after the setting "vl" is given 17 would make played non-zero.
		int[] played = { 0 };
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0]++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ChessApplication.setSetting("vl", 17);
		CoTheActivity puzzle = openFirstPuzzle();
		click(puzzle.findViewById(R.id.btn_return), DialogInterface.BUTTON_POSITIVE);
		assertTrue(puzzle.isFinishing());
		assertEquals(0, played[0]);
	}

	@Test
	public void switchModeRestartsThePuzzleBetweenComputerAndPerson() {
		CoTheActivity puzzle = openFirstPuzzle();
		View mode = puzzle.findViewById(R.id.btn_player_type);
		click(mode, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_PersonEngine);
		assertFalse(engine(puzzle).isAIPlayer());
		assertTrue(showsPuzzle(puzzle));
		move(puzzle, 3, 9, 3, 8);
		move(puzzle, 0, 0, 0, 1);
		assertEquals(Engine.ROOK | 8, at(puzzle, 0, 1));

		click(mode, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_AIEngine);
		assertTrue(engine(puzzle).isAIPlayer());
		assertTrue(showsPuzzle(puzzle));
	}

	@Test
	public void aPuzzleWonInPersonModeOffersNoUndo() {
		CoTheActivity puzzle = openFirstPuzzle();
		click(puzzle.findViewById(R.id.btn_player_type), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_PersonEngine);
		win(puzzle);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(result, click(puzzle.findViewById(R.id.btn_undo), 0));
	}

	@Test
	public void solutionIsPlayedByTheComputerWithoutMarkingThePuzzle() {
		CoTheActivity puzzle = openFirstPuzzle();
		click(puzzle.findViewById(R.id.btn_setting), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> engine(puzzle) instanceof CT_SuggessAIEngine);
		assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.btn_undo).getVisibility());
		waitFor(() -> puzzle.findViewById(R.id.layout_preview).getVisibility() == View.VISIBLE);
		assertEquals(Engine.CANNON, at(puzzle, 4, 5));
		assertEquals(0, new CoTheDatabase(puzzle).getListCoTheByCategory(4).get(0).getStatus());
	}

	@Test
	public void replayStepsThroughTheFinishedGame() {
		CoTheActivity puzzle = openFirstPuzzle();
		win(puzzle);
		click(puzzle.findViewById(R.id.btn_go_first), 0);
		waitFor(() -> at(puzzle, 1, 5) == Engine.CANNON);
		click(puzzle.findViewById(R.id.btn_go_next), 0);
		waitFor(() -> at(puzzle, 4, 5) == Engine.CANNON && at(puzzle, 1, 5) == 0);
		click(puzzle.findViewById(R.id.btn_go_previous), 0);
		waitFor(() -> at(puzzle, 1, 5) == Engine.CANNON);
		click(puzzle.findViewById(R.id.btn_go_last), 0);
		waitFor(() -> at(puzzle, 4, 5) == Engine.CANNON);
		tap(puzzle, 4, 5);
		tap(puzzle, 4, 4);
		assertEquals(Engine.CANNON, at(puzzle, 4, 5));
	}

	@Test
	public void exitAsksFirstThenCloses() {
		CoTheActivity puzzle = openFirstPuzzle();
		click(puzzle.findViewById(R.id.btn_return), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(puzzle.isFinishing());
		click(puzzle.findViewById(R.id.btn_return), DialogInterface.BUTTON_POSITIVE);
		assertTrue(puzzle.isFinishing());
	}
}
