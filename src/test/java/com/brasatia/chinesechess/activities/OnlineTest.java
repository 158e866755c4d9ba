/*
 * Robolectric tests of online play: two GameOnlineActivity instances in one process sign in,
 * invite or auto-match, then move, chat, offer draws, undo, restart and quit against each other.
 * Screens started for a result are run as GamesUiActivity, and answer passes their result back.
 * Moves are made by tapping the ChessView at computed cell centres. Dialogs from both activities
 * are read through the single latest-dialog slot, so each check depends on the order in which
 * dialogs open. Every wait is advanced looper time, with no real delay.
 */
package com.brasatia.chinesechess.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.objects.ChatMessage;
import com.google.android.gms.games.GamesUiActivity;
import com.telvivo.chess.ChessLayout;
import com.telvivo.chess.ChessView;
import com.telvivo.chess.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** Two online screens of one process play each other through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * A black piece is the red code with bit 8 set, so the two cannon values differ only in that
	 * bit.
	 */
	private static final int RED_CANNON = Engine.CANNON, BLACK_CANNON = Engine.CANNON | 8;
	/**
	 * Controllers are kept so tearDown can destroy whatever each test left running.
	 */
	private ActivityController<GameOnlineActivity> ca, cb;
	private GameOnlineActivity a, b;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Controllers are null when a test never signed that side in, and a may already be
		// destroyed by the test itself.
		for (ActivityController<?> c : Arrays.asList(ca, cb))
			if (c != null && !c.get().isDestroyed())
				c.pause().stop().destroy();
		SoundController.stopBackgroundSound();
	}

	static void idle() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the stand-in screen the activity started for a result and hands the result back. */
	static void answer(Activity from) {
		// Takes the intent started for a result, runs it as a GamesUiActivity, and hands that
		// screen's result code and data back to the starter.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity ui = Robolectric.buildActivity(GamesUiActivity.class, started.intent).setup().get();
		idle();
		// Idling after the result lets the starter's follow-up steps run before the next answer.
		shadowOf(from).receiveResult(started.intent, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
		idle();
	}

	private ActivityController<GameOnlineActivity> signIn() {
		ActivityController<GameOnlineActivity> c = Robolectric.buildActivity(GameOnlineActivity.class).setup();
		idle();
		// Sign-in completes during setup without any user action, so the main screen is already
		// showing.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.screen_main).getVisibility());
		return c;
	}

	/** a invites b, b accepts, both pass the waiting room; a (red) picks 30 s per move. */
	private void startGame() {
		ca = signIn();
		cb = signIn();
		a = ca.get();
		b = cb.get();
		a.findViewById(R.id.btn_moinguoichoi).performClick();
		// Answering a's screen sends the invitation, which appears on b as a popup.
		answer(a);
		assertEquals(View.VISIBLE, b.findViewById(R.id.invitation_popup).getVisibility());
		assertTrue(text(b, R.id.incoming_invitation_text).endsWith(b.getString(R.string.is_inviting_you)));
		b.findViewById(R.id.button_accept_popup_invitation).performClick();
		idle();
		answer(a);
		// Both sides pass the waiting room, a first; only a, the inviter, then gets the time
		// choice.
		answer(b);
		assertEquals(View.VISIBLE, a.findViewById(R.id.timer_select_layout).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.timer_select_layout).getVisibility());
		((RadioButton) a.findViewById(R.id.rbt30)).setChecked(true);
		a.findViewById(R.id.btn_start_game).performClick();
		idle();
	}

	static String text(Activity ac, int id) {
		return ((TextView) ac.findViewById(id)).getText().toString();
	}

	static ChessLayout board(Activity ac) {
		return (ChessLayout) ac.findViewById(R.id.screen_game);
	}

	static int piece(Activity ac, int x, int y) {
		// The board is a flat array, 9 points per row: point (4, 7) is index 7*9+4 = 67.
		return board(ac).getEngine().getBoard()[y * 9 + x];
	}

	/** Taps the two points on the activity's board as a finger would. */
	static void move(Activity ac, int fx, int fy, int tx, int ty) {
		ChessView v = (ChessView) ac.findViewById(R.id.chess_board);
		// Cell size is the smaller of width/9 and height/10, and the grid is centred. For a
		// 900x1200 view, c = 100, the top offset is (1200-1000)/2 = 100, and point (4, 7) is
		// tapped at x = 450, y = 850.
		float c = Math.min(v.getWidth() / 9f, v.getHeight() / 10f);
		for (int[] p : new int[][] { { fx, fy }, { tx, ty } }) {
			float x = (v.getWidth() - 9 * c) / 2 + (p[0] + 0.5f) * c, y = (v.getHeight() - 10 * c) / 2 + (p[1] + 0.5f) * c;
			// Each point gets one ACTION_DOWN with no matching up; the first tap picks the piece
			// and the second gives the target.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		}
		idle();
	}

	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String dialogMessage() {
		// Reads the most recent dialog, whichever activity opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void inviteBringsBothIntoOneGameWithOppositeColoursAndTheChosenTime() {
		startGame();
		// Direction 0 on a and 1 on b: each board is seen from its own player's side.
		assertEquals(0, board(a).getEngine().getDirection());
		assertEquals(1, board(b).getEngine().getDirection());
		assertEquals(View.GONE, b.findViewById(R.id.layout_watting).getVisibility());
		assertEquals(30, board(a).getDelta());
		assertEquals(30, board(b).getDelta());
		// Each side shows the other's name in the opposite slot.
		assertEquals(text(a, R.id.tv_chess_user_2), text(b, R.id.tv_chess_user_1));
		assertEquals(text(b, R.id.tv_chess_user_2), text(a, R.id.tv_chess_user_1));
	}

	@Test
	public void aMoveAppearsRotatedOnTheOtherBoardAndTheTurnPasses() {
		startGame();
		move(a, 1, 7, 4, 7);
		assertEquals(RED_CANNON, piece(a, 4, 7));
		// b's board is rotated 180 degrees: x becomes 8-x and y becomes 9-y, so a's (4, 7) is b's
		// (4, 2).
		assertEquals(RED_CANNON, piece(b, 4, 2));
		move(a, 7, 7, 6, 7);
		// a moving again is refused because it is b's turn, so the cannon stays at (7, 7).
		assertEquals(RED_CANNON, piece(a, 7, 7));
		move(b, 1, 7, 4, 7);
		// b's move from (1, 7) to (4, 7) maps on a's board to (7, 2) to (4, 2).
		assertEquals(BLACK_CANNON, piece(a, 4, 2));
	}

	@Test
	public void onADeviceThatWritesOtherDigitsTheGameStartsAndMovesArrive() {
		Locale locale = Locale.getDefault();
		// A locale whose default number formatting uses non-ASCII digits; finally restores the old
		// default so other tests are not affected.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			startGame();
			move(a, 1, 7, 4, 7);
			assertEquals(RED_CANNON, piece(b, 4, 2));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void chatTextAndTypingSignReachTheOtherSide() {
		startGame();
		a.findViewById(R.id.btn_player_type).performClick();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_chat).getVisibility());
		((EditText) a.findViewById(R.id.layout_chat_ed_chat)).setText("hello");
		// Typing alone, with no send, must put a typing entry last in b's list.
		idle();
		ListView list = (ListView) b.findViewById(R.id.layout_chat_list_chat);
		assertEquals(ChatMessage.FROM_TYPING, last(list).getFrom());
		a.findViewById(R.id.layout_chat_btn_send).performClick();
		idle();
		// After sending, the typing entry is gone: the message is item 0 from FROM_FRIEND, and b's
		// chat button shows the focus icon.
		ChatMessage first = (ChatMessage) list.getAdapter().getItem(0);
		assertEquals(ChatMessage.FROM_FRIEND, first.getFrom());
		assertEquals("hello", first.getMessage());
		assertEquals(R.drawable.ic_chat_focus, shadowOf(((android.widget.ImageView) b.findViewById(R.id.btn_player_type))
				.getDrawable()).getCreatedFromResId());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four seconds later the list still holds only the message.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theTypingSignEndsWithTheMessageAndAnEmptySendShowsNone() {
		startGame();
		a.findViewById(R.id.btn_player_type).performClick();
		idle();
		ListView list = (ListView) b.findViewById(R.id.layout_chat_list_chat);
		a.findViewById(R.id.layout_chat_btn_send).performClick();
		idle();
		// An empty send adds nothing to b's list, not even a typing entry.
		assertEquals(0, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.layout_chat_ed_chat)).setText("hi");
		idle();
		a.findViewById(R.id.layout_chat_btn_send).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hi", last(list).getMessage());
	}

	static ChatMessage last(ListView list) {
		return (ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	@Test
	public void aDrawOfferDeclinedThenAcceptedEndsTheGameOnBothSides() {
		startGame();
		a.findViewById(R.id.btn_draw).performClick();
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(b.getString(R.string.string_draw_accept_question), dialogMessage());
		// b declines the draw; a is told so, and the game goes on without the ready layout.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(a.getString(R.string.string_draw_cancel_message), dialogMessage());
		assertEquals(View.GONE, a.findViewById(R.id.layout_ready).getVisibility());

		a.findViewById(R.id.btn_draw).performClick();
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The first positive click confirms a's own offer, and the second accepts it on b; both
		// boards then stop.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		for (Activity ac : new Activity[] { a, b }) {
			assertEquals(View.VISIBLE, ac.findViewById(R.id.layout_ready).getVisibility());
			assertTrue(board(ac).isStopGame());
		}
		a.findViewById(R.id.layout_ready_btn_ready).performClick();
		idle();
		// a being ready shows on b's screen; once both are ready, b's ready layout hides and a
		// chooses the time again.
		assertEquals(b.getString(R.string.string_ok_ready), text(b, R.id.layout_ready_player_state));
		b.findViewById(R.id.layout_ready_btn_ready).performClick();
		idle();
		assertEquals(View.GONE, b.findViewById(R.id.layout_ready).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.timer_select_layout).getVisibility());
	}

	@Test
	public void anAcceptedUndoTakesTheMoveBackOnBothBoards() {
		startGame();
		move(a, 1, 7, 4, 7);
		a.findViewById(R.id.btn_undo).performClick();
		idle();
		assertEquals(a.getString(R.string.string_undo_net_question), dialogMessage());
		// Undo first asks a to confirm, then asks b to accept.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(b.getString(R.string.string_undo_accept_question), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(RED_CANNON, piece(a, 1, 7));
		// The cannon is back at its start on both boards, (1, 7) for a and (7, 2) for b.
		assertEquals(RED_CANNON, piece(b, 7, 2));
		// a can move again after the undo, and the move reaches b.
		move(a, 7, 7, 4, 7);
		assertEquals(RED_CANNON, piece(b, 4, 2));
	}

	@Test
	public void anAcceptedNewGameRequestRestartsBothBoards() {
		startGame();
		move(a, 1, 7, 4, 7);
		a.findViewById(R.id.btn_again).performClick();
		idle();
		// Picks the first item of the list dialog, then accepts the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(RED_CANNON, piece(a, 1, 7));
		assertEquals(RED_CANNON, piece(b, 7, 2));
		// Both boards reset, and a must choose a time and start again before the next move counts.
		assertEquals(View.VISIBLE, a.findViewById(R.id.timer_select_layout).getVisibility());
		a.findViewById(R.id.btn_start_game).performClick();
		idle();
		move(a, 1, 7, 4, 7);
		assertEquals(RED_CANNON, piece(b, 4, 2));
	}

	@Test
	public void quittingEndsTheGameWithTheResultOnBothSidesAndTheScores() {
		startGame();
		a.findViewById(R.id.btn_return).performClick();
		idle();
		assertEquals(a.getString(R.string.string_ask_exit), dialogMessage());
		// Confirming the exit returns a to the main screen, while b gets the win message and a
		// stopped board.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(b.getString(R.string.string_player_win), dialogMessage());
		assertEquals(View.VISIBLE, a.findViewById(R.id.screen_main).getVisibility());
		assertTrue(board(b).isStopGame());
		// Winner and loser texts come from the GamesUiActivity screens behind the leaderboard and
		// achievement buttons.
		assertEquals("Total score: 3\nTotal wins: 1\n", screen(b, R.id.btn_xephang));
		assertEquals("Wins 1 to 20: 1\n", screen(b, R.id.btn_thanhtich));
		assertEquals("Total losses: 1\n", screen(a, R.id.btn_xephang));
	}

	/** The text of the Play Games screen (leaderboards, achievements) that the button opens. */
	private String screen(Activity ac, int button) {
		ac.findViewById(button).performClick();
		// Builds the started screen from its intent and reads the first child view of its content.
		Activity ui = Robolectric.buildActivity(GamesUiActivity.class, shadowOf(ac).getNextStartedActivity()).setup().get();
		return ((TextView) ((ViewGroup) ui.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void theOtherSideSeesAnOpponentLeave() {
		startGame();
		ca.pause().stop().destroy();
		idle();
		// a's banner task must no longer be queued on networkHandler once a is destroyed.
		assertFalse(a.networkHandler.hasCallbacks(a.rNetworkHienthiQcBanner));
		// b is told the room is gone, and confirming returns b to the main screen.
		assertEquals(b.getString(R.string.string_disconnect_room), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.screen_main).getVisibility());
	}

	@Test
	public void withNoOneToInviteTwoPlayersAreAutoMatched() {
		ca = signIn();
		a = ca.get();
		a.findViewById(R.id.btn_moinguoichoi).performClick();
		// a asks for a match with no one else signed in; b then signs in and does the same.
		answer(a);
		cb = signIn();
		b = cb.get();
		b.findViewById(R.id.btn_moinguoichoi).performClick();
		answer(b);
		answer(a);
		// The answers alternate as each side moves through its screens, and b, the second to join,
		// gets direction 1.
		answer(b);
		assertEquals(View.VISIBLE, a.findViewById(R.id.timer_select_layout).getVisibility());
		assertEquals(1, board(b).getEngine().getDirection());
	}
}
