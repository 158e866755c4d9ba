/*
 * Shows one engine's board and feeds taps back into it. startGame binds the engine and records its
 * move count. restart and every detected new move run engine.processNextPlayer on a fresh thread.
 * sync, called after a tap-move, compares the engine's move count with the last one seen to decide
 * whether a turn ended. Drawing and hit-testing share one square cell size, taken from the view's
 * size, with the board centred, so a tap maps back to the point drawn under it. Selection, the
 * stop flag and the touch lock live in the view; position and turn are read from the engine.
 */
package com.telvivo.chess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.application.ChessApplication;

/**
 * The board: 9 x 10 points, row 0 at the top. Draws the engine's board with the chosen board and
 * piece images, turns taps into moves and drives the turn loop (onDrawFinish and the next player
 * on a worker thread after every new move).
 */
public class ChessView extends View {

	/**
	 * Indexed by getConfigBanCo() minus BC_MACDINH, so the board setting must be one of the five
	 * values starting at BC_MACDINH. The piece table is indexed the same way from QC_MACDINH.
	 */
	private static final int[] BOARDS = { R.drawable.board_1, R.drawable.board_2,
			R.drawable.board_3, R.drawable.board_4, R.drawable.board_5 };

	// [piece style - 6][piece byte]; 0 at the empty bytes 0 and 8.
	private static final int[][] PIECES = {
			{ 0, R.drawable.piece6_1, R.drawable.piece6_2, R.drawable.piece6_3, R.drawable.piece6_4,
					R.drawable.piece6_5, R.drawable.piece6_6, R.drawable.piece6_7, 0, R.drawable.piece6_9,
					R.drawable.piece6_10, R.drawable.piece6_11, R.drawable.piece6_12,
					R.drawable.piece6_13, R.drawable.piece6_14, R.drawable.piece6_15 },
			{ 0, R.drawable.piece7_1, R.drawable.piece7_2, R.drawable.piece7_3, R.drawable.piece7_4,
					R.drawable.piece7_5, R.drawable.piece7_6, R.drawable.piece7_7, 0, R.drawable.piece7_9,
					R.drawable.piece7_10, R.drawable.piece7_11, R.drawable.piece7_12,
					R.drawable.piece7_13, R.drawable.piece7_14, R.drawable.piece7_15 },
			{ 0, R.drawable.piece8_1, R.drawable.piece8_2, R.drawable.piece8_3, R.drawable.piece8_4,
					R.drawable.piece8_5, R.drawable.piece8_6, R.drawable.piece8_7, 0, R.drawable.piece8_9,
					R.drawable.piece8_10, R.drawable.piece8_11, R.drawable.piece8_12,
					R.drawable.piece8_13, R.drawable.piece8_14, R.drawable.piece8_15 },
			{ 0, R.drawable.piece9_1, R.drawable.piece9_2, R.drawable.piece9_3, R.drawable.piece9_4,
					R.drawable.piece9_5, R.drawable.piece9_6, R.drawable.piece9_7, 0, R.drawable.piece9_9,
					R.drawable.piece9_10, R.drawable.piece9_11, R.drawable.piece9_12,
					R.drawable.piece9_13, R.drawable.piece9_14, R.drawable.piece9_15 },
			{ 0, R.drawable.piece10_1, R.drawable.piece10_2, R.drawable.piece10_3,
					R.drawable.piece10_4, R.drawable.piece10_5, R.drawable.piece10_6,
					R.drawable.piece10_7, 0, R.drawable.piece10_9, R.drawable.piece10_10,
					R.drawable.piece10_11, R.drawable.piece10_12, R.drawable.piece10_13,
					R.drawable.piece10_14, R.drawable.piece10_15 } };

	/**
	 * Null until startGame; onDraw, sync, nextPlayer and onTouchEvent do nothing while it is null.
	 */
	private Engine engine = null;
	/**
	 * Starts true, so nothing is playable before startGame; only restart clears it.
	 */
	private boolean gameOver = true;
	private boolean lockTouch = false;
	/**
	 * selX of -1 means nothing is selected; selY is read only while selX >= 0.
	 */
	private int selX = -1, selY = -1;
	/**
	 * The engine's move count at the last look; sync ends a turn only when the count has grown
	 * past it.
	 */
	private int lastCount = 0;
	private Bitmap boardImage;
	/**
	 * Indexed directly by the piece byte 0..15; slots 0 and 8 stay null, and onDraw uses that to
	 * skip empty points.
	 */
	private final Bitmap[] pieceImages = new Bitmap[16];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ChessView(Context context) {
		super(context);
	}

	public ChessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startGame(Engine engine) {
		this.engine = engine;
		// The current count is read first, so moves already in a restored engine are not taken as
		// a new move; restart then starts the first player.
		lastCount = engine.getMoveCount();
		reloadConfig();
		restart();
	}

	/** Reads the position again; a new move since the last look ends that player's turn. */
	public void sync() {
		if (engine == null)
			return;
		// After an undo the count drops: moved stays false, but lastCount follows it down so the
		// next move is seen. Example: with lastCount 4, a count of 5 fires; a count of 3 only
		// resets.
		int count = engine.getMoveCount();
		boolean moved = count > lastCount;
		lastCount = count;
		selX = -1;
		invalidate();
		if (moved) {
			// The listener hears the draw finish before the next player's thread starts.
			engine.postDrawFinish();
			nextPlayer();
		}
	}

	/**
	 * Leaves the engine's position as it is; it only clears the selection and reopens play.
	 */
	public void restart() {
		selX = -1;
		gameOver = false;
		invalidate();
		nextPlayer();
	}

	public void stopGame() {
		gameOver = true;
		selX = -1;
		invalidate();
	}

	public void finishGame() {
		stopGame();
	}

	public boolean isGameOver() {
		// Reads the engine without a null check, so startGame must have run first.
		return gameOver || engine.isGameOver();
	}

	public void setLockTouch(boolean lock) {
		lockTouch = lock;
	}

	public void reloadConfig() {
		// Decodes fresh bitmaps on every call, so a newly chosen board or piece style shows at the
		// next draw.
		boardImage = BitmapFactory.decodeResource(getResources(),
				BOARDS[ChessApplication.getConfigBanCo() - ChessApplication.BC_MACDINH]);
		int[] ids = PIECES[ChessApplication.getConfigQuanCo() - ChessApplication.QC_MACDINH];
		for (int i = 0; i < 16; i++)
			pieceImages[i] = ids[i] == 0 ? null : BitmapFactory.decodeResource(getResources(), ids[i]);
		invalidate();
	}

	public void setBoard(byte[] board) {
		engine.setBoard(board);
		invalidate();
	}

	public byte[] getBoard() {
		return engine.getBoard();
	}

	private void nextPlayer() {
		// Takes the engine now, so a later startGame cannot redirect a thread already started.
		// Each call spawns its own thread, and the base Engine's processNextPlayer does nothing.
		final Engine e = engine;
		if (e == null)
			return;
		new Thread(new Runnable() {
			public void run() {
				e.processNextPlayer();
			}
		}).start();
	}

	private float cell() {
		// Side of a square cell so that 9 x 10 cells fit the view. Example: 900 x 1200 gives
		// min(100, 120) = 100.
		return Math.min(getWidth() / 9f, getHeight() / 10f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (engine == null)
			return;
		float c = cell();
		// Centres the board; in the example above left = 0 and top = (1200 - 1000) / 2 = 100.
		float left = (getWidth() - 9 * c) / 2, top = (getHeight() - 10 * c) / 2;
		rect.set(left, top, left + 9 * c, top + 10 * c);
		canvas.drawBitmap(boardImage, null, rect, paint);
		paint.setColor(Color.rgb(59, 42, 26));
		paint.setStrokeWidth(Math.max(1, c / 24));
		paint.setStyle(Paint.Style.STROKE);
		// Lines run through cell centres, so pieces drawn in whole cells sit on the intersections.
		float x0 = left + c / 2, y0 = top + c / 2;
		for (int y = 0; y < 10; y++)
			canvas.drawLine(x0, y0 + y * c, x0 + 8 * c, y0 + y * c, paint);
		for (int x = 0; x < 9; x++) {
			// Inner lines stop at the river between rows 4 and 5.
			boolean edge = x == 0 || x == 8;
			canvas.drawLine(x0 + x * c, y0, x0 + x * c, y0 + (edge ? 9 : 4) * c, paint);
			if (!edge)
				canvas.drawLine(x0 + x * c, y0 + 5 * c, x0 + x * c, y0 + 9 * c, paint);
		}
		// Runs for y = 0 and y = 7: the two palace crosses over columns 3..5, rows 0..2 and 7..9.
		for (int y = 0; y <= 7; y += 7) {
			canvas.drawLine(x0 + 3 * c, y0 + y * c, x0 + 5 * c, y0 + (y + 2) * c, paint);
			canvas.drawLine(x0 + 5 * c, y0 + y * c, x0 + 3 * c, y0 + (y + 2) * c, paint);
		}
		byte[] board = engine.getBoard();
		for (int i = 0; i < 90; i++) {
			// The piece byte is the image index; a null entry leaves the point empty.
			Bitmap image = pieceImages[board[i]];
			if (image == null)
				continue;
			// Square i is column i % 9, row i / 9; i = 85 is column 4, row 9.
			rect.set(left + (i % 9) * c, top + (i / 9) * c, left + (i % 9 + 1) * c, top + (i / 9 + 1) * c);
			rect.inset(c / 20, c / 20);
			canvas.drawBitmap(image, null, rect, paint);
		}
		if (selX >= 0) {
			paint.setColor(Color.rgb(0, 200, 255));
			paint.setStrokeWidth(Math.max(2, c / 10));
			rect.set(left + selX * c, top + selY * c, left + (selX + 1) * c, top + (selY + 1) * c);
			canvas.drawRect(rect, paint);
		}
	}

	/** First tap on a piece of the side to move selects it, a tap elsewhere then moves it there. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press acts; returning true for every event keeps the view receiving the rest of
		// the gesture.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		// In a game against the computer, taps count only while the colour to move is the local
		// one, direction.
		if (engine == null || lockTouch || isGameOver() || engine.isLock() || engine.isWatting()
				|| (engine.isAIPlayer() && engine.getPlayer() != engine.getDirection()))
			return true;
		float c = cell();
		// Inverse of onDraw's mapping. Math.floor, not a plain cast, turns a tap just left of or
		// above the board into -1. Example: cell 100, top 100, y = 50 gives floor(-0.5) = -1,
		// which is rejected.
		int x = (int) Math.floor((event.getX() - (getWidth() - 9 * c) / 2) / c);
		int y = (int) Math.floor((event.getY() - (getHeight() - 10 * c) / 2) / c);
		if (x < 0 || x > 8 || y < 0 || y > 9)
			return true;
		int piece = engine.getBoard()[y * 9 + x];
		// A tap on any piece of the side to move selects it, even with another piece already
		// selected. Otherwise the selection is tried as a move, and an illegal move keeps the
		// selection.
		if (piece != 0 && Engine.colorOf(piece) == engine.getPlayer()) {
			selX = x;
			selY = y;
			engine.postSelected();
		} else if (selX >= 0 && engine.move(selX, selY, x, y)) {
			// sync sees the grown count, clears the selection and starts the next player.
			sync();
		}
		invalidate();
		return true;
	}
}
