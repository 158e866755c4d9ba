/*
 * Hosts a board-game screen: it joins a ChessView and an Engine, turns toolbar clicks into
 * confirmation dialogs that call the engine's begin and response methods, and handles the engine's
 * IEngineEventListener callbacks to update the board, sounds, buttons and the two players' clocks.
 * The engine reports outcomes through the onEnd callbacks, which clear the inAction flag that
 * blocks toolbar clicks while a request is pending. Most callbacks post their work to the view so
 * that widget changes run on the UI thread. setChessListener should come before startGame, because
 * startGame reads the listener's type, looks up the child views and registers as the engine's
 * listener. The clocks run on an inner Handler-driven counter that ticks once per second for
 * whichever side currentTimerUser2 selects.
 */
package com.telvivo.chess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.activities.GameOnlineActivity;
import com.brasatia.chinesechess.activities.MainActivity;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.utils.MyFont;
import com.brasatia.chinesechess.utils.Utils;

import common_widgets.API_AlertDialog;

import java.util.Random;

@SuppressLint("DefaultLocale")
public class ChessLayout extends RelativeLayout implements View.OnClickListener,
		IEngineEventListener {

	/**
	 * Set only by startGame. Most methods dereference it without a null check, so they need a
	 * started game.
	 */
	private Engine engine = null;
	private ChessView chessView = null;
	/**
	 * Receives screen-level requests such as return, settings, swap, renew and win or loss. Its
	 * concrete type (MainActivity or GameOnlineActivity) also decides which buttons are hidden and
	 * which click paths apply.
	 */
	private IChessEventListener listener = null;
	private AlertDialog msgDialog = null;
	private Toast toast = null;
	private Context context = null;
	/**
	 * Set to true when this side confirms an undo, renew or renew-two request. It is cleared in
	 * onEndUndo, onEndRenew and onEndDraw. While it is true, onClick ignores every toolbar button.
	 */
	private boolean inAction = false;
	private boolean enableSound = true;
	private boolean nightMode = false;
	/**
	 * The per-move countdown length in seconds. Every use multiplies it by 1000, and startGame and
	 * resetDelta set it to 300 (five minutes).
	 */
	private int delta = 300 * 1000;
	private ImageView btnUndo;
	private ImageView btnDraw;
	private ImageView btnPlayerType;
	private ImageView btnPlayState = null;

	/**
	 * Time in milliseconds of the last confirmed board rearrangement from the draw button. Zero
	 * means none yet, so the first request is never throttled.
	 */
	long lasttimeXeplaibanco = 0;

	/**
	 * Time in milliseconds of the last confirmed mode switch in MainActivity, used for the same
	 * 8-second throttle as the rearrangement.
	 */
	long lasttimeChangePlayerType = 0;

	/**
	 * tvChess1 and its total and countdown labels belong to the rival, and the tvChess2 set
	 * belongs to the local user. This matches setNameOfRivalPlayer, setNameOfCurrentPlayer and
	 * onSyncPlayerInfo.
	 */
	private TextView tvChess1;
	private TextView tvChess2;
	private TextView tvTotalChess1;
	private TextView tvTotalChess2;
	private TextView tvCDChess1;
	private TextView tvCDChess2;

	/**
	 * Each constructor keeps the context for string lookups, sound loading and dialogs. Nothing
	 * else is set up until startGame runs.
	 */
	public ChessLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChessLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ChessLayout(Context context) {
		super(context);
		this.context = context;
	}

	public Engine getEngine() {
		return engine;
	}

	public boolean getNightMode() {
		return nightMode;
	}

	public boolean getEnableSound() {
		return enableSound;
	}

	public void reloadConfig() {
		if (chessView != null)
			chessView.reloadConfig();
	}

	/**
	 * Stores the flag and saves it as the text "true" or "false" under the "Sound" setting key.
	 */
	public void setEnableSound(boolean enable) {
		enableSound = enable;
		ChessApplication.setSetting("Sound", Boolean.valueOf(enable).toString());
	}

	/**
	 * Posted, so it can be called off the UI thread. The board array is handed to the view first,
	 * and then sync redraws from it.
	 */
	public void updateBoard(final byte[] boardCP) {
		post(new Runnable() {
			public void run() {
				chessView.setBoard(boardCP);
				chessView.sync();
			}
		});
	}

	public byte[] getBoard() {
		return chessView.getBoard();
	}

	public void setChessListener(IChessEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Static, so the pool and its id map are shared by every ChessLayout and loaded only once, on
	 * the first startGame. soundMap maps each raw resource id to the sample id that SoundPool.load
	 * returned.
	 */
	private static SoundPool soundPool;
	/**
	 * Id of the last stream that playSound started. stopSound stops only this one stream.
	 */
	private int streamId;
	private static SparseIntArray soundMap;

	/**
	 * The sound argument is a raw resource id, looked up in soundMap to find the loaded sample.
	 */
	public void playSound(final int sound) {
		post(new Runnable() {

			@Override
			public void run() {
				// A "vl" setting equal to VL_OFF mutes every sound, whatever the enableSound flag
				// says.
				if (ChessApplication.getSetting("vl", ChessApplication.VL_ON) == ChessApplication.VL_OFF)
					return;
				// Exceptions are swallowed, so nothing plays and nothing is reported if, for
				// example, the context is not an Activity (the cast fails) or the pool is still
				// null because startGame has not run.
				try {
					AudioManager mgr = (AudioManager) ((Activity) context)
							.getSystemService(Context.AUDIO_SERVICE);
					// Left and right volume are the music stream's current level as a fraction of
					// its maximum. For example, level 7 of 15 gives about 0.47, and level 0 makes
					// the clip silent.
					float volume = (float) mgr
							.getStreamVolume(AudioManager.STREAM_MUSIC)
							/ (float) mgr
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					streamId = soundPool.play(soundMap.get(sound), volume, volume, 1, 0,
							1f);
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Also stops the move clock. If the pool was never created, synchronizing on null throws, and
	 * the catch ignores it.
	 */
	public void stopSound() {

		stopTimer();

		try {
			synchronized (soundPool) {
				soundPool.stop(streamId);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The three-argument overload resets delta to 300 and starts the clocks. This overload then
	 * applies the caller's delta and calls initTime again, so the countdown labels show the new
	 * length.
	 */
	public void startGame(Engine engine, int totalTimer1, int totalTimer2,
			int delta) {
		startGame(engine, totalTimer1, totalTimer2);
		this.delta = delta;
		initTime(totalTimer1, totalTimer2);
	}

	public int getDelta() {
		return delta;
	}

	public void startGame(Engine engine, int totalTimer1, int totalTimer2) {
		if (engine == null)
			return;
		// delta is in seconds here, so every new game starts with a 5-minute move countdown unless
		// the four-argument overload replaces it.
		delta = 300;

		this.engine = engine;
		this.engine.setEventListener(this);
		this.chessView = (ChessView) this.findViewById(R.id.chess_board);
		// The result dialog is created once and reused by onGameMessage, which only swaps its
		// message.
		if (msgDialog == null) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
					this.getContext());
			dlgAlert.setPositiveButton(context.getString(R.string.string_ok_1),
					null);
			msgDialog = dlgAlert.create();
		}
		if (soundPool == null) {
			soundMap = new SparseIntArray();

			// A pool of at most 11 simultaneous streams on the music stream. Each of the eleven
			// clips is loaded at priority 1 and keyed by its resource id.
			soundPool = new SoundPool(11, AudioManager.STREAM_MUSIC, 0);

			soundMap.put(R.raw.move,
					soundPool.load(context, R.raw.move, 1));

			soundMap.put(R.raw.move2,
					soundPool.load(context, R.raw.move2, 1));

			soundMap.put(R.raw.captured,
					soundPool.load(context, R.raw.captured, 1));

			soundMap.put(R.raw.captured2,
					soundPool.load(context, R.raw.captured2, 1));

			soundMap.put(R.raw.check1,
					soundPool.load(context, R.raw.check1, 1));

			soundMap.put(R.raw.check2,
					soundPool.load(context, R.raw.check2, 1));

			soundMap.put(R.raw.check,
					soundPool.load(context, R.raw.check, 1));

			soundMap.put(R.raw.click,
					soundPool.load(context, R.raw.click, 1));

			soundMap.put(R.raw.win,
					soundPool.load(context, R.raw.win, 1));

			soundMap.put(R.raw.loss,
					soundPool.load(context, R.raw.loss, 1));

			soundMap.put(R.raw.draw,
					soundPool.load(context, R.raw.draw, 1));
		}

		ImageView btnAgain = (ImageView) this.findViewById(R.id.btn_again);
		btnAgain.setOnClickListener(this);
		btnUndo = (ImageView) this.findViewById(R.id.btn_undo);
		btnUndo.setOnClickListener(this);
		btnDraw = (ImageView) this.findViewById(R.id.btn_draw);
		btnDraw.setOnClickListener(this);
		btnPlayerType = (ImageView) this.findViewById(R.id.btn_player_type);
		btnPlayerType.setOnClickListener(this);

		// Online games hide the again, undo and draw buttons. In this class only a
		// GameOnlineActivity listener causes this.
		if (listener instanceof GameOnlineActivity) {
			btnAgain.setVisibility(View.INVISIBLE);
			btnUndo.setVisibility(View.INVISIBLE);
			btnDraw.setVisibility(View.INVISIBLE);
		}

		ImageView btnReturn = (ImageView) this.findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
		ImageView btnSettings = (ImageView) this
				.findViewById(R.id.btn_setting);
		btnSettings.setOnClickListener(this);

		// Only network games have the play-state icon. The game starts in the waiting state, which
		// also locks board touches until changeState(false).
		if (engine instanceof NetEngine) {
			btnPlayState = (ImageView) findViewById(R.id.ic_play_state);
			changeState(true);
		}

		Utils.hilightIv(
				new ImageView[] { btnAgain, btnUndo, btnDraw, btnPlayerType,
						btnReturn, btnSettings });

		tvChess1 = (TextView) this.findViewById(R.id.tv_chess_user_1);
		tvChess2 = (TextView) this.findViewById(R.id.tv_chess_user_2);

		tvTotalChess1 = (TextView) this
				.findViewById(R.id.tv_chess_user_1_total_time);
		tvTotalChess2 = (TextView) this
				.findViewById(R.id.tv_chess_user_2_total_time);

		tvCDChess1 = (TextView) this
				.findViewById(R.id.tv_chess_user_1_count_time);
		tvCDChess2 = (TextView) this
				.findViewById(R.id.tv_chess_user_2_count_time);

		// checkUserStatus and initTime need the label fields found above, and initTime posts
		// checkUser, which starts the clock once this method returns.
		tvChess1.requestFocus();

		MyFont.changeFontHeveticaNeueBold(context, tvChess1);
		MyFont.changeFontHeveticaNeueBold(context, tvChess2);

		MyFont.changeFontHeveticaNeueBold(context, tvTotalChess1);
		MyFont.changeFontHeveticaNeueBold(context, tvTotalChess2);

		MyFont.changeFontHeveticaNeueBold(context, tvCDChess1);
		MyFont.changeFontHeveticaNeueBold(context, tvCDChess2);

		checkUserStatus();
		initTime(totalTimer1, totalTimer2);
		chessView.startGame(engine);
		checkStateButton();

	}

	/**
	 * Mirrors the last changeState call: true after changeState(false). It is not updated when
	 * there is no play-state icon, because changeState returns early then.
	 */
	boolean lastStatePlaying;

	/**
	 * Sets the icon and the board's touch lock together, so a waiting side can't move. It does
	 * nothing outside network games.
	 */
	public void changeState(boolean isWaiting) {
		if (btnPlayState == null)
			return;

		if (isWaiting) {
			btnPlayState.setImageResource(R.drawable.ic_watting);
		} else {
			btnPlayState.setImageResource(R.drawable.ic_playing);
		}
		lockTouch(isWaiting);
		lastStatePlaying = !isWaiting;
	}

	public void lockTouch(boolean isLock) {
		if (chessView != null)
			chessView.setLockTouch(isLock);
	}

	public void setNameOfCurrentPlayer(String name) {
		tvChess2.setText(name);
	}

	public void setNameOfRivalPlayer(String name) {
		tvChess1.setText(name);
	}

	/**
	 * Resets both countdown labels to delta and the two total clocks, then posts checkUser to pick
	 * the side to run and start the timer.
	 */
	private void initTime(int totalTimer1, int totalTimer2) {
		tvCDChess1.setText(getTimeFormat(delta * 1000));
		tvCDChess2.setText(getTimeFormat(delta * 1000));

		// Only when both totals are negative do both sides get the 25-minute default (1,500,000
		// ms, shown as 25:00). If just one is negative, both values are used as given.
		if (totalTimer1 < 0 && totalTimer2 < 0) {
			totalTimerUser1 = 25 * 60 * 1000;
			totalTimerUser2 = 25 * 60 * 1000;
		} else {
			totalTimerUser1 = totalTimer1;
			totalTimerUser2 = totalTimer2;
		}
		tvTotalChess1.setText(getTimeFormat(totalTimerUser1));
		tvTotalChess2.setText(getTimeFormat(totalTimerUser2));

		checkUser();

	}

	/**
	 * Remaining total time of each side in milliseconds. The counter takes 1000 off the running
	 * side on each tick.
	 */
	private int totalTimerUser1;
	private int totalTimerUser2;

	/**
	 * True when the local side's clocks (the tvChess2 set) are running, false for the rival's.
	 */
	private boolean currentTimerUser2 = true;

	/**
	 * Runs when a move countdown reaches zero. It works out which side was on the clock and ends
	 * the game: state 8 with the loss sound if the local side ran out, otherwise state 9 with the
	 * win sound.
	 */
	private void checkFinish() {

		// Player 0 with direction 0, or player 1 with direction 1, selects the local side. So for
		// player values 0 and 1 this is the same test that checkUser makes.
		if (engine.getPlayer() == 0) {
			if (engine.getDirection() == 0) {
				currentTimerUser2 = true;
			} else {
				currentTimerUser2 = false;
			}
		} else {
			if (engine.getDirection() == 1) {
				currentTimerUser2 = true;
			} else {
				currentTimerUser2 = false;
			}
		}

		if (currentTimerUser2) {
			engine.setStateGame(8);
			playSound(R.raw.loss);
		} else {
			engine.setStateGame(9);
			playSound(R.raw.win);
		}

	}

	/**
	 * Picks state 4 when direction is 0 and state 3 otherwise. These are the same codes onMove
	 * maps to end sounds in cases 3 and 4.
	 */
	public void setGameOver() {
		if (engine != null) {
			int gameState = 3;
			if (engine.getDirection() == 0) {
				gameState = 4;
			}
			engine.setStateGame(gameState);
		}
	}

	/**
	 * Called after each tick. A side whose total has reached zero or less ends the game with the
	 * same state and sound pairs as checkFinish. It returns true so that the counter stops.
	 */
	private boolean checkEndTimePlayer() {
		boolean isEnd = false;
		if (currentTimerUser2 && totalTimerUser2 <= 0) {
			engine.setStateGame(8);
			playSound(R.raw.loss);
			isEnd = true;
		} else if (!currentTimerUser2 && totalTimerUser1 <= 0) {
			engine.setStateGame(9);
			playSound(R.raw.win);
			isEnd = true;
		}

		return isEnd;
	}

	/**
	 * Posted, so it runs on the UI thread after pending events. The local clock runs when the
	 * engine's direction equals its player. After choosing the side it refreshes the buttons and
	 * restarts the move countdown from the full delta.
	 */
	private void checkUser() {
		post(new Runnable() {

			@Override
			public void run() {

				if (engine.getDirection() == engine.getPlayer()) {
					currentTimerUser2 = true;
				} else {
					currentTimerUser2 = false;
				}

				checkStateButton();
				startTimer();
			}
		});
	}

	/**
	 * Against the engine's AI, the "dt_co" setting chooses one of two rival labels. A two-player
	 * game uses the second-user label. The local label is the same in both cases.
	 */
	private void checkUserStatus() {
		if (engine.isAIPlayer()) {
			if (ChessApplication.getSetting("dt_co", ChessApplication.DT_TLN) == ChessApplication.DT_TLN) {
				tvChess1.setText(context.getString(R.string.string_doithu_tln));
			} else {
				tvChess1.setText(context.getString(R.string.string_doithu_dbh));
			}
			tvChess2.setText(context.getString(R.string.string_user));
		} else {
			tvChess1.setText(context.getString(R.string.string_user_2));
			tvChess2.setText(context.getString(R.string.string_user));
		}

	}

	/**
	 * Stops the clock before ending the view's game, so no further tick can touch the finished
	 * game.
	 */
	public void finishGame() {

		stopTimer();

		if (chessView != null) {
			chessView.finishGame();
		}

	}

	@Override
	public void onClick(View v) {
		// While a request is pending, every toolbar button is ignored, including return and
		// settings.
		if (inAction)
			return;
		if (v.getId() == R.id.btn_again) {

			if (engine instanceof NetEngine) {
				askNetRenew();
			} else {
				askRenew();
			}

		} else if (v.getId() == R.id.btn_undo) {
			// Undo needs at least one recorded move and a game that is not over. Otherwise the
			// click does nothing.
			if (this.engine.getMoveCountStep() > 0 && !chessView.isGameOver()) {

				if (engine instanceof NetEngine) {
					askUndoNetPlayer();
				} else {
					askUndoPlayer();
				}

			}
		} else if (v.getId() == R.id.btn_draw) {

			if (engine instanceof NetEngine) {
				askDrawPlayer();
			} else {
				// The confirmation dialog needs an Activity. Without one, the rearrange request is
				// dropped silently.
				if (this.listener == null
						|| !(this.listener instanceof Activity))
					return;

				long current = System.currentTimeMillis();
				// Enforces 8 seconds between confirmed rearrangements. For example, one confirmed
				// at t=0 followed by a click at t=5000 shows the wait notice, and a click at
				// t=8000 goes through.
				if (lasttimeXeplaibanco > 0
						&& lasttimeXeplaibanco + 8000 > current) {
					API_AlertDialog
							.showAlertDialogThongBao((Activity) listener,
									"Please wait ...");
					return;
				}

				API_AlertDialog.showAlertDialog((Activity) listener, "Confirm",
						"Do you want to rearrange the chessboard?", "Ok",
						"Cancel", true, new Idelegate() {

							@Override
							public void callBack(Object obj, int pos) {
								if (String.valueOf(obj).equals("ok")) {

									// The timestamp is set only on confirmation, so cancelling
									// does not start the 8-second wait. The clock stops and the
									// engine is told to drop its pending move before the listener
									// swaps.
									lasttimeXeplaibanco = System
											.currentTimeMillis();
									stopTimer();

									engine.setCancelMove(true);

									listener.onSwap();
								}
							}
						});

			}

		} else if (v.getId() == R.id.btn_player_type) {

			if (listener != null) {
				if (listener instanceof MainActivity) {

					final MainActivity activity = (MainActivity) listener;

					long current = System.currentTimeMillis();
					if (lasttimeChangePlayerType > 0
							&& lasttimeChangePlayerType + 8000 > current) {
						API_AlertDialog
								.showAlertDialogThongBao((Activity) listener,
										"Please wait ...");
						return;
					}

					// This local engine comes from the activity's own game layout, not from this
					// layout's engine field. The callback below uses that engine.
					final Engine engine = activity.gameLayout.getEngine();

					API_AlertDialog
							.showAlertDialog(
									activity,
									"Switch Mode",
									engine.isAIPlayer() ? "Do you want to switch modes to play with person?"
											: "Do you want to switch modes to play with Computer?",
									"Ok", "Cancel", true, new Idelegate() {

										@Override
										public void callBack(Object obj, int pos) {
											// The confirmed switch stops the clock and cancels the
											// engine's pending move, so no timer tick or move
											// lands after the listener changes the player type.
											if (String.valueOf(obj).equals("ok")) {

												lasttimeChangePlayerType = System
														.currentTimeMillis();
												stopTimer();

												engine.setCancelMove(true);

												listener.onChangePlayerType();
											}
										}
									});
				} else if (listener instanceof GameOnlineActivity) {
					// Online, the switch happens at once, with no confirmation and no 8-second
					// throttle.
					stopTimer();

					engine.setCancelMove(true);

					listener.onChangePlayerType();
				}

			}
		} else if (v.getId() == R.id.btn_return) {
			if (listener != null)
				listener.onReturn(true);
		} else if (v.getId() == R.id.btn_setting) {
			if (listener != null)
				listener.onSettings();
		}
	}

	@Override
	public void onGameMessage(final String message, final int withNotify) {
		post(new Runnable() {
			public void run() {
				// Notify code 1 shows a toast, but only when a toast and a message both exist.
				// Code 2 maps result codes to a dialog text. Code 3 shows the raw message and
				// returns to the previous screen when the dialog closes.
				if (withNotify == 1 && toast != null && message != null) {
					toast.cancel();
					toast.setText(message);
					toast.show();
				} else if (withNotify == 2) {
					String ShowDialogMessage = null;
					// Any exception, such as a null message, is swallowed, and no dialog is shown.
					try {
						if (message.equalsIgnoreCase("11")) {// Draw
							ShowDialogMessage = context
									.getString(R.string.string_draw);
						} else if (message.equalsIgnoreCase("12")) {// You Win
							if (listener != null) {
								listener.onYouWin();
							}
							stopTimer();
							ShowDialogMessage = context
									.getString(R.string.string_player_win);

						} else if (message.equalsIgnoreCase("13")) {// You Lose
							if (listener != null)
								listener.onYouLost();
							stopTimer();

							String[] arr_playerlost = context.getResources()
									.getStringArray(R.array.array_player_lost);
							// A random entry from the lost-text array. An array of three entries
							// gives an index from 0 to 2.
							int index = new Random()
									.nextInt(arr_playerlost.length);

							ShowDialogMessage = arr_playerlost[index];
						} else if (message.equalsIgnoreCase("14")) {// Republish
							stopTimer();
							ShowDialogMessage = context
									.getString(R.string.string_player_republish);
						} else if (message.equalsIgnoreCase("15")) {// You Lose
																	// Time
							if (listener != null)
								listener.onYouLost();
							stopTimer();
							ShowDialogMessage = context
									.getString(R.string.string_player_lost_time);
						}

						// Unknown codes leave the text null, so the dialog is not shown for them.
						if (ShowDialogMessage != null) {
							msgDialog.cancel();
							msgDialog.setMessage(ShowDialogMessage);
							msgDialog.show();
						}
					} catch (Exception e) {
					}

				} else if (withNotify == 3) {
					msgDialog.cancel();
					msgDialog.setMessage(message);
					// The dismiss listener stays attached to the shared dialog, so later dialogs
					// from codes 2 or 3 also call onReturn(false) when closed.
					msgDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (listener != null)
										listener.onReturn(false);
								}
							});
					msgDialog.show();
				}
			}
		});
	}

	@Override
	public void onSyncPlayerInfo(String localName, String remoteName, int color) {
		tvChess2.setText(localName);
		tvChess1.setText(remoteName);
	}

	/**
	 * Asks the local user to confirm a draw offer. Only confirming reaches the engine, and
	 * cancelling sends nothing.
	 */
	public void askDrawPlayer() {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(context
						.getString(R.string.string_draw_question));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok_1),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								((IEngine) engine).beginDraw();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				dlgAlert.create().show();

			}
		});
	}

	/**
	 * Used for local games. Confirming marks this side as the one that asked (for an online
	 * listener), sets inAction, and starts the undo. Cancelling answers a pending undo with a
	 * refusal.
	 */
	public void askUndoPlayer() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				if (engine instanceof NetEngine) {
					dlgAlert.setMessage(context
							.getString(R.string.string_undo_accept_question));
				} else {
					dlgAlert.setMessage(context
							.getString(R.string.string_undo_question));
				}

				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								if (listener instanceof GameOnlineActivity) {
									((GameOnlineActivity) listener).isDuocHoiUndo = true;
								}
								inAction = true;

								((IEngine) engine).beginUndo();

							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskUndo(false);
							}
						});

				dlgAlert.create().show();
			}
		});
	}

	/**
	 * Online version, with network button labels. Unlike askUndoPlayer, it does not set the
	 * activity's asked flag.
	 */
	public void askUndoNetPlayer() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(context
						.getString(R.string.string_undo_net_question));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_net_undo_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								inAction = true;
								((IEngine) engine).beginUndo();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_net_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskUndo(false);
							}
						});
				dlgAlert.create().show();
			}
		});
	}

	@Override
	public void onAskUndo() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				if (engine instanceof NetEngine) {
					dlgAlert.setMessage(context
							.getString(R.string.string_undo_accept_question));
				} else {
					dlgAlert.setMessage(context
							.getString(R.string.string_undo_question));
				}

				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskUndo(true);
								chessView.sync();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskUndo(false);

							}
						});

				dlgAlert.create().show();
			}
		});
	}

	public void showAds() {
		post(new Runnable() {

			@Override
			public void run() {

			}
		});

	}

	/**
	 * Offers restart choices as a list. Item 0 asks to restart moving first, item 1 moving second,
	 * and both set inAction until onEndRenew. Cancel only closes the dialog.
	 */
	public void askNetRenew() {
		post(new Runnable() {
			public void run() {

				CharSequence[] keys = new CharSequence[] {
						context.getString(R.string.string_first_run),
						context.getString(R.string.string_last_run) };

				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
				dlgAlert.setTitle(context
						.getString(R.string.string_title_request_renew));

				dlgAlert.setItems(keys, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							inAction = true;
							((IEngine) engine).beginRenewTwo(true);
						} else if (which == 1) {
							inAction = true;
							((IEngine) engine).beginRenewTwo(false);
						} else if (which == 2) {
							dialog.dismiss();
							((IEngine) engine).responseAskRenew(false);
						}
					}
				});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				dlgAlert.show();

			}
		});
	}

	/**
	 * Local restart. Confirming sets inAction and begins the renew, and cancelling sends a refusal
	 * to the engine.
	 */
	public void askRenew() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(context
						.getString(R.string.string_renew_question));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								inAction = true;
								((IEngine) engine).beginRenew();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskRenew(false);
							}
						});
				dlgAlert.create().show();
			}
		});
	}

	@Override
	public void onAskRenew() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(context
						.getString(R.string.string_renew_question));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskRenew(true);
								chessView.sync();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskRenew(false);
							}
						});
				dlgAlert.create().show();

			}
		});
	}

	@Override
	public void onAskRenewThree(final boolean rspRenew, int timeReset,
			String key_rspRenew) {
	}

	@Override
	public void onAskRenewTwo(final boolean move_first) {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(String
						.format("Your competitor want to play from the beginning and want to go %s. Do you agree?",
								move_first ? "First" : "Second"));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskRenew(true);
								chessView.sync();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								((IEngine) engine).responseAskRenew(false);

							}
						});
				dlgAlert.create().show();
			}
		});
	}

	@Override
	public void onAskDraw() {
		post(new Runnable() {
			public void run() {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						getContext());
				dlgAlert.setMessage(context
						.getString(R.string.string_draw_accept_question));
				dlgAlert.setPositiveButton(
						context.getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((IEngine) engine).responseAskDraw(true);
								chessView.sync();
							}
						});
				dlgAlert.setNegativeButton(
						context.getString(R.string.string_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((IEngine) engine).responseAskDraw(false);

							}
						});
				dlgAlert.create().show();

			}
		});
	}

	@Override
	public void onEndRspTime(boolean time_remain) {
	}

	@Override
	public void onEndResponse(boolean response) {
		if (response == true) {
			post(new Runnable() {
				public void run() {
					chessView.sync();
				}
			});
		}
	}

	@Override
	public void onEndUndo(final boolean response) {
		// Cleared at once, before the posted work runs, so the toolbar unlocks whether or not the
		// undo was accepted.
		inAction = false;
		post(new Runnable() {
			public void run() {
				if (response == true) {
					// After an accepted undo, the side to move may have changed, so checkUser
					// restarts the clock for the right side before the board redraws.
					checkUser();

					chessView.sync();

					showAds();

					if (listener instanceof GameOnlineActivity) {
						final GameOnlineActivity activity = (GameOnlineActivity) listener;

						NetEngine netEngine = (NetEngine) engine;
						// Swaps the local color between 0 and 1. Any other value is left as it is.
						if (netEngine.playerColor == 1) {
							netEngine.playerColor = 0;
						} else if (netEngine.playerColor == 0) {
							netEngine.playerColor = 1;
						}

						// changeState takes isWaiting, so lastStatePlaying turns the waiting/playing
						// state around. Both sides do so online, where nothing sets isDuocHoiUndo: the
						// turn goes back to the side that asked. A side with the flag keeps its state.
						if (activity.isDuocHoiUndo) {
							activity.isDuocHoiUndo = false;
							changeState(!lastStatePlaying);
						} else {
							changeState(lastStatePlaying);
						}
					}

				}
			}
		});

	}

	@Override
	public void onEndRenew(final boolean response) {
		// Cleared before the posted reset, so the toolbar unlocks on a refusal too.
		inAction = false;
		post(new Runnable() {
			public void run() {
				if (response == true) {
					checkStateButton();

					chessView.sync();
					chessView.restart();

					// Passing -1 for both totals resets each clock to the 25-minute default and
					// posts checkUser to restart the countdown.
					initTime(-1, -1);

					if (context != null && context instanceof Activity)
						MainActivity.loadQCFull((Activity) context);
					showAds();
				}
			}
		});
		// Called directly, not posted, so the listener hears of the renew before the posted board
		// reset above has run. A null listener would throw here.
		if (response == true) {
			listener.onRenew();
		}
	}

	@Override
	public void onEndDraw(final boolean response) {
		inAction = false;
		post(new Runnable() {
			public void run() {
				if (response == true) {
					stopTimer();
					chessView.sync();
					chessView.stopGame();
					showAds();
				}
			}
		});
	}

	@Override
	public void onEndDrawTwo(final boolean response) {
		if (response == true) {
			if (listener != null) {
				listener.showDraw();
			}
		} else {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());
			dlgAlert.setMessage(context
					.getString(R.string.string_draw_cancel_message));

			dlgAlert.setPositiveButton(context.getString(R.string.string_ok_2),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			dlgAlert.create().show();
		}
	}

	@Override
	public void onGameOver() {
		post(new Runnable() {
			public void run() {
				stopTimer();
				chessView.stopGame();
			}
		});
	}

	@Override
	public void onSyncGame() {
		post(new Runnable() {
			public void run() {
				chessView.sync();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void checkStateButton() {
		if (engine instanceof AIEngine) {
			// Against the AI, undo is allowed only while the local clock runs, that is once the AI
			// has replied.
			if (engine.getMoveCountStep() > 0 && currentTimerUser2) {
				post(new Runnable() {
					public void run() {
						btnUndo.setEnabled(true);
						btnUndo.setImageResource(R.drawable.ic_hoan);
					}
				});
			} else {

				post(new Runnable() {
					public void run() {

						if (!(engine instanceof NetEngine)) {
							btnDraw.setEnabled(true);
							btnDraw.setImageResource(R.drawable.ic_xepco);
						}

						btnUndo.setEnabled(false);
						btnUndo.setImageResource(R.drawable.ic_hoan_d);
					}
				});

			}
		} else if (engine instanceof NetEngine) {
			// Online the test is reversed: undo is allowed right after the local side has moved,
			// while the rival's clock runs.
			if (engine.getMoveCountStep() > 0 && !currentTimerUser2) {
				post(new Runnable() {
					public void run() {

						if (!(engine instanceof NetEngine)) {
							btnDraw.setEnabled(false);
							btnDraw.setImageResource(R.drawable.ic_xepco_d);
						}

						btnUndo.setEnabled(true);
						btnUndo.setImageResource(R.drawable.ic_hoan);
					}
				});
			} else {

				post(new Runnable() {
					public void run() {
						if (!(engine instanceof NetEngine)) {
							btnDraw.setEnabled(true);
							btnDraw.setImageResource(R.drawable.ic_xepco);
						}

						btnUndo.setEnabled(false);
						btnUndo.setImageResource(R.drawable.ic_hoan_d);
					}
				});

			}
		} else {
			if (this.engine.getMoveCountStep() > 0) {
				post(new Runnable() {
					public void run() {
						btnUndo.setEnabled(true);
						btnUndo.setImageResource(R.drawable.ic_hoan);
					}
				});
			} else {

				post(new Runnable() {
					public void run() {

						if (!(engine instanceof NetEngine)) {
							btnDraw.setEnabled(true);
							btnDraw.setImageResource(R.drawable.ic_xepco);
						}

						btnUndo.setEnabled(false);
						btnUndo.setImageResource(R.drawable.ic_hoan_d);
					}
				});

			}

		}
	}

	@Override
	public void onMove(int event) {
		checkStateButton();

		switch (event & 0x0F) {
		case 0:
			if (engine.getPlayer() == 1) {
				playSound(R.raw.move);
			} else {
				playSound(R.raw.move2);
			}
			break;
		case 1:
			if (engine.getPlayer() == 1) {
				playSound(R.raw.captured);
			} else {
				playSound(R.raw.captured2);
			}
			break;
		case 2:
			if (engine.getPlayer() == 1) {
				playSound(R.raw.check1);
			} else {
				playSound(R.raw.check2);
			}
			break;
		case 3:
			// Cases 3 and 4 are end results. Case 3 sounds a win when direction is 0, and case 4
			// when direction is 1.
			if (engine.getDirection() == 0) {

				playSound(R.raw.win);
			} else {

				playSound(R.raw.loss);
			}

			break;
		case 4:

			if (engine.getDirection() == 1) {

				playSound(R.raw.win);
			} else {

				playSound(R.raw.loss);
			}

			break;
		case 5:

			playSound(R.raw.draw);
			break;
		}

	}

	/**
	 * Values of zero or less fall back to 300 seconds. For example, resetDelta(0) gives a 05:00
	 * countdown, and checkUser then restarts the clock with it.
	 */
	public void resetDelta(int delta) {
		this.delta = delta <= 0 ? 300 : delta;

		checkUser();
	}

	private MyCounterClass countDownTimer;

	/**
	 * Does nothing once the view's game is over. Otherwise it resets both countdown labels and
	 * reuses the single counter, so at most one tick chain runs.
	 */
	private void startTimer() {

		if (chessView.isGameOver())
			return;
		tvCDChess1.setText(getTimeFormat(delta * 1000));
		tvCDChess2.setText(getTimeFormat(delta * 1000));

		if (countDownTimer == null) {
			countDownTimer = new MyCounterClass(delta * 1000, 1000);
		} else {
			countDownTimer.initTime(delta * 1000, 1000);
		}
		countDownTimer.start();
	}

	/**
	 * A per-move countdown. Each tick, countTime milliseconds later, takes countTime off the move
	 * time and 1000 ms off the running side's total. It stops when a total runs out, the engine
	 * reports game over, or the move time reaches zero.
	 */
	public class MyCounterClass {
		private long totalTime;
		private long countTime;
		private long id;
		/**
		 * Created on the first start, so it is bound to the looper of the thread that first calls
		 * start. In this class that is the UI thread, through the posted checkUser.
		 */
		private Handler mHandler;

		public MyCounterClass(long totalTime, long countTime) {
			this.totalTime = totalTime;
			this.countTime = countTime;
			this.id = System.currentTimeMillis();
		}

		/**
		 * Stops any pending tick before replacing the times, so the old chain does not keep
		 * counting against the new values.
		 */
		private void initTime(long totalTime, long countTime) {
			stopCounter();

			this.totalTime = totalTime;
			this.countTime = countTime;
			this.id = System.currentTimeMillis();
		}

		private Runnable finishCounter = new Runnable() {

			@Override
			public void run() {

				// With delta 300 and countTime 1000, the move time goes 300000, 299000, and so on,
				// and the label after the first tick shows 04:59.
				totalTime = totalTime - countTime;
				String time = getTimeFormat(totalTime);
				if (currentTimerUser2) {
					totalTimerUser2 = totalTimerUser2 - 1000;
					tvTotalChess2.setText(getTimeFormat(totalTimerUser2));
					tvCDChess2.setText(time);
				} else {
					totalTimerUser1 = totalTimerUser1 - 1000;
					tvTotalChess1.setText(getTimeFormat(totalTimerUser1));
					tvCDChess1.setText(time);

				}
				// The total-time check comes before the game-over and move-time checks, so a side
				// out of total time loses even when move time remains.
				if (checkEndTimePlayer()) {
					stopTimer();
					return;
				}

				if (engine.isGameOver()) {
					stopTimer();
					return;
				}

				// A remaining move time of zero ends the game through checkFinish, and no further
				// tick is scheduled.
				if (totalTime > 0) {
					mHandler.postDelayed(finishCounter, countTime);
				} else {
					checkFinish();
				}
			}
		};

		public void start() {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			// Removing first means that calling start twice still leaves only one pending tick.
			mHandler.removeCallbacks(finishCounter);
			mHandler.postDelayed(finishCounter, countTime);
		}

		/**
		 * Zeroing totalTime as well as removing the callback means a tick already running sees no
		 * remaining move time.
		 */
		public void stopCounter() {
			totalTime = 0;
			if (mHandler != null) {
				mHandler.removeCallbacks(finishCounter);
			}

		}
	}

	public void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.stopCounter();
		}
	}

	/**
	 * Reports true before the view exists, so callers treat an unstarted layout as stopped.
	 */
	public boolean isStopGame() {
		if (chessView != null)
			return chessView.isGameOver();
		return true;
	}

	@SuppressLint("DefaultLocale")
	private String getTimeFormat(long mili) {

		int second = (int) (mili / 1000);

		return String.format("%02d:%02d", (second / 60) % 60, second % 60);
	}

	@Override
	public void onDrawFinish() {
		checkUser();
	}

	@Override
	public void onSelected() {
		playSound(R.raw.click);
	}

	public int getTotalTimerUser1() {
		return totalTimerUser1;
	}

	public int getTotalTimerUser2() {
		return totalTimerUser2;
	}

	@Override
	public void onTimeChangeStart(int time_use) {

	}

	@Override
	public void onTimeChange(int totalTimerUser1) {
		this.totalTimerUser1 = totalTimerUser1;

		tvTotalChess1.setText(getTimeFormat(this.totalTimerUser1));
	}

	public void changeImageType(int resID) {
		btnPlayerType.setImageResource(resID);

	}

	public int getGameState() {
		return engine.getState();
	}

	public void setGameState(int gameState) {
		engine.setStateGame(gameState);
	}

	@Override
	public void onReady() {
		if (listener != null)
			listener.onReady();
	}

	@Override
	public void onExit() {
		if (listener != null)
			listener.onFinish();

	}
}
