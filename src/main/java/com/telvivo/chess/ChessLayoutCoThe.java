/*
 * Runs a game screen for a 10-by-9 board. startGame binds an Engine, wires the buttons, loads the
 * shared sounds and starts the clocks. The engine then reports moves, requests and results back
 * through the IEngineEventListener callbacks, and most of them post their work to the UI thread to
 * show dialogs, play sounds, refresh the board view and set the undo and draw buttons. One
 * countdown ticks down the side chosen by currentTimerUser2 and, at zero, settles the game through
 * the engine. After a level-2 end message, the engine's stored states can be stepped through with
 * the preview buttons, each rebuilt by ReloadConfig. The flags inAction, finishGame and
 * cancelReceiverMessage gate clicks and end-of-game messages across these paths.
 */
package com.telvivo.chess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.cothe.MyFont;
import com.brasatia.chinesechess.utils.Utils;

import common_widgets.API_AlertDialog;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class ChessLayoutCoThe extends RelativeLayout implements View.OnClickListener, IEngineEventListener {
	/**
	 * Static, so every instance shares one pool; it is created and filled once, by the first
	 * startGame that finds it null, and playSound and stopSound rely on that having happened.
	 */
	private static SoundPool soundPool;
	/**
	 * Maps a raw resource id (R.raw.move and so on) to the sample id that SoundPool.load returned,
	 * so callers can pass resource ids to playSound.
	 */
	private static SparseIntArray soundMap;

	private ImageView btnDraw = null;
	private ImageView btnUndo = null;
	private ImageView btnPlayerType = null;
	private ImageView btnPlayState = null;
	private TextView tvChess1 = null;
	private TextView tvChess2 = null;
	private TextView tvCDChess1 = null;
	private TextView tvCDChess2 = null;
	private LinearLayout layoutPreview = null;

	private Engine CTEngine = null;

	private CT_ChessViewCoThe chessView = null;

	private CT_IChessEventListener listener = null;

	private AlertDialog msgDialog = null;

	private Toast toast = null;

	private Context context = null;

	/**
	 * Stream id of the most recent playSound call, kept so stopSound can stop that stream.
	 */
	private int streamId;

	/**
	 * Set to true when an undo or renew is confirmed and cleared by onEndUndo, onEndRenew and
	 * onEndDraw; while true, onClick ignores every button.
	 */
	private boolean inAction = false;

	private boolean enableSound = true;

	private boolean nightMode = false;

	/**
	 * Seconds per clock, since every timer call multiplies it by 1000. Both startGame overloads
	 * overwrite this initial value before any clock starts.
	 */
	private int delta = 300 * 1000;

	private MyCounterClass countDownTimer;

	/**
	 * Undo requests in the current game; onClick refuses once it passes 5, and startGame
	 * (five-argument form) and onEndRenew reset it.
	 */
	private int counterUndo = 0;

	/**
	 * Set by the first level-2 game message so later end results in the same game are ignored;
	 * startGame and a confirmed askRenew clear it.
	 */
	private boolean finishGame = false;

	/**
	 * Snapshot of the engine's states taken at game end; positon indexes into it for the preview
	 * buttons.
	 */
	private ArrayList<Engine.GameState> listState;

	/**
	 * Set by setGameOver to suppress level-2 end messages; cleared by startGame and a confirmed
	 * askRenew.
	 */
	private boolean cancelReceiverMessage = false;

	private int positon = 0;

	private ReloadConfig reloadConfig;

	/**
	 * Time stamp in milliseconds used to throttle the switch-mode button; it only blocks while
	 * positive.
	 */
	private long timeChuyenChedochoi = -1;

	/**
	 * True when the clock under tvCDChess2, the current player's label, is the one counting down;
	 * false selects tvCDChess1, the rival's.
	 */
	private boolean currentTimerUser2 = true;

	public ChessLayoutCoThe(Context context) {
		super(context);
		this.context = context;
	}

	public ChessLayoutCoThe(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public ChessLayoutCoThe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
	}

	public Engine getCTEngine() {
		return CTEngine;
	}

	public boolean getNightMode() {
		return nightMode;
	}

	public boolean getEnableSound() {
		return this.enableSound;
	}

	public void setEnableSound(boolean enableSound) {
		this.enableSound = enableSound;
		// The setting is stored as the text "true" or "false".
		ChessApplication.setSetting("Sound", Boolean.valueOf(enableSound).toString());
	}

	public void updateBoard(final byte[] board) {

		// Posted so the board view is updated on the UI thread even when the engine calls from
		// elsewhere; setBoard alone does not redraw, sync follows it.
		post(new Runnable() {

			@Override
			public void run() {
				ChessLayoutCoThe.this.chessView.setBoard(board);
				ChessLayoutCoThe.this.chessView.sync();
			}
		});

	}

	public byte[] getBoard() {
		return this.chessView.getBoard();
	}

	public void lockTouch(boolean lock) {
		if (this.chessView != null) {
			this.chessView.setLockTouch(lock);
		}
	}

	public void setChessListener(CT_IChessEventListener listener) {
		this.listener = listener;
	}

	public void playSound(final int sound) {
		post(new Runnable() {

			@Override
			public void run() {
				// Volume setting VL_OFF silences every sound, whatever enableSound holds.
				if (ChessApplication.getSetting("vl", ChessApplication.VL_ON) == ChessApplication.VL_OFF) {
					return;
				}
				try {

					// Playback volume is the ring stream's share of its maximum, for example 5 of
					// 7 gives about 0.71 for both channels. The cast to Activity, a null pool or a
					// missing sample would throw, and the empty catch turns that into silence.
					AudioManager audioManager = (AudioManager)((Activity) context).getSystemService(Context.AUDIO_SERVICE);
					float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
					float volume = actualVolume / maxVolume;

					// soundMap turns the resource id into the loaded sample id; an id that was
					// never loaded yields 0, which SoundPool does not play.
					streamId = soundPool.play(soundMap.get(sound), volume, volume, 1, 0, 1f);
				} catch (Exception e) {
				}

			}
		});

	}

	public void stopSound() {
		// Stopping the sound also stops the clock, so callers get both from one call.
		stopTimer();
		try {

			// A null pool makes this synchronized block throw, which the catch absorbs.
			synchronized (soundPool) {
				soundPool.stop(streamId);
			}
		} catch (Exception e) {
		}
	}

	public void startGame(Engine CTEngine, int user, int player, final int delta, int typeNameUser) {
		// The four-argument form resets delta to 300 and fills the clock labels with it; setting
		// delta afterwards and calling initTime again rewrites the labels with the caller's value.
		// The posted checkUser runs later on the UI thread and so starts the countdown with the
		// new delta when this is called there.
		startGame(CTEngine, user, player, typeNameUser);
		this.delta = delta;
		counterUndo = 0;
		initTime(user, player);
	}

	public int getDelta() {
		return delta;
	}

	/**
	 * Must run before the click handlers, callbacks and timer are used, since it is what looks up
	 * chessView, the buttons and the labels. A null engine returns at once and leaves all of them
	 * unset.
	 */
	public void startGame(Engine CTEngine, int user, int player, int typeNameUser) {
		if (CTEngine == null) {
			return;
		}

		this.delta = 300;

		this.CTEngine = CTEngine;
		// From here on the engine reports to this layout, so all IEngineEventListener callbacks
		// below arrive through it.
		this.CTEngine.setEventListener(this);

		chessView = (CT_ChessViewCoThe) findViewById(R.id.chess_board);

		// One message dialog is built per layout and reused for end-of-game and level-3 messages.
		if (msgDialog == null) {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
			confirmDialog.setPositiveButton(context.getString(R.string.string_ok_1), null);
			msgDialog = confirmDialog.create();
		}

		if (soundPool == null) {

			soundMap = new SparseIntArray();

			// Up to 11 streams at once, one for each of the 11 sounds loaded below.
			soundPool = new SoundPool(11, AudioManager.STREAM_SYSTEM, 0);
			soundMap.put(R.raw.move, soundPool.load(context, R.raw.move, 1));
			soundMap.put(R.raw.move2, soundPool.load(context, R.raw.move2, 1));
			soundMap.put(R.raw.captured, soundPool.load(context, R.raw.captured, 1));
			soundMap.put(R.raw.captured2, soundPool.load(context, R.raw.captured2, 1));
			soundMap.put(R.raw.check1, soundPool.load(context, R.raw.check1, 1));
			soundMap.put(R.raw.check2, soundPool.load(context, R.raw.check2, 1));
			soundMap.put(R.raw.check, soundPool.load(context, R.raw.check, 1));
			soundMap.put(R.raw.click, soundPool.load(context, R.raw.click, 1));
			soundMap.put(R.raw.win, soundPool.load(context, R.raw.win, 1));
			soundMap.put(R.raw.loss, soundPool.load(context, R.raw.loss, 1));
			soundMap.put(R.raw.draw, soundPool.load(context, R.raw.draw, 1));

		}

		ImageView btnAgain = (ImageView) findViewById(R.id.btn_again);
		btnAgain.setOnClickListener(this);

		btnUndo = (ImageView) findViewById(R.id.btn_undo);
		btnUndo.setOnClickListener(this);

		btnDraw = (ImageView) findViewById(R.id.btn_draw);
		btnDraw.setOnClickListener(this);

		btnPlayerType = (ImageView) findViewById(R.id.btn_player_type);
		btnPlayerType.setOnClickListener(this);

		ImageView btnReturn = (ImageView) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);

		ImageView btnSetting = (ImageView) findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(this);

		layoutPreview = (LinearLayout) findViewById(R.id.layout_preview);
		layoutPreview.setVisibility(View.GONE);

		final ImageView btnGoFirst = (ImageView) findViewById(R.id.btn_go_first);
		final ImageView btnGoLast = (ImageView) findViewById(R.id.btn_go_last);
		final ImageView btnGoPrevious = (ImageView) findViewById(R.id.btn_go_previous);
		final ImageView btnGoNext = (ImageView) findViewById(R.id.btn_go_next);

		btnGoFirst.setOnClickListener(this);
		btnGoLast.setOnClickListener(this);
		btnGoPrevious.setOnClickListener(this);
		btnGoNext.setOnClickListener(this);

		// Only a network engine gets the play-state icon; changeState(true) shows waiting and
		// locks the board until told otherwise.
		if (CTEngine instanceof CT_NetEngine) {
			this.btnPlayState = (ImageView) findViewById(R.id.ic_play_state);
			changeState(true);
		}

		// With a CT_SuggessAIEngine the undo, again and setting buttons are hidden; any other
		// engine makes them visible again, so a reused layout does not keep the hidden state.
		if (CTEngine instanceof CT_SuggessAIEngine) {
			btnUndo.setVisibility(View.INVISIBLE);
			btnAgain.setVisibility(View.INVISIBLE);
			btnSetting.setVisibility(View.INVISIBLE);
		} else {
			btnUndo.setVisibility(View.VISIBLE);
			btnAgain.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.VISIBLE);
		}

		Utils.hilightIv(new ImageView[] { btnAgain, btnUndo, btnDraw, btnPlayerType, btnReturn, btnSetting, btnGoFirst,
				btnGoLast, btnGoPrevious, btnGoNext });

		this.tvChess1 = (TextView) findViewById(R.id.tv_chess_user_1);
		this.tvChess2 = (TextView) findViewById(R.id.tv_chess_user_2);

		this.tvCDChess1 = (TextView) findViewById(R.id.tv_chess_user_1_count_time);
		this.tvCDChess2 = (TextView) findViewById(R.id.tv_chess_user_2_count_time);

		tvChess1.requestFocus();

		MyFont.changeFontHeveticaNeueBold(context, tvChess1);
		MyFont.changeFontHeveticaNeueBold(context, tvChess2);

		MyFont.changeFontHeveticaNeueBold(context, tvCDChess1);
		MyFont.changeFontHeveticaNeueBold(context, tvCDChess2);

		// show name player
		checkUserStatus(typeNameUser);

		initTime(user, player);

		chessView.startGame(CTEngine);

		checkStateButton();

		// Cleared last so end messages for the new game are accepted again.
		cancelReceiverMessage = false;
		finishGame = false;
	}

	public void changeState(boolean isWaiting) {
		// Without a network engine btnPlayState is never looked up, so this does nothing,
		// including the touch lock.
		if (this.btnPlayState == null) {
			return;
		}

		if (isWaiting) {
			this.btnPlayState.setImageResource(R.drawable.ic_watting);
		}
		else {
			this.btnPlayState.setImageResource(R.drawable.ic_playing);
		}
		// Waiting locks touches on the board and playing unlocks them.
		lockTouch(isWaiting);
	}

	public void setNameOfCurrentPlayer(String name) {
		tvChess2.setText(name);
	}

	public void setNameOfRivalPlayer(String name) {
		tvChess1.setText(name);
	}

	/**
	 * The user and player arguments are not read; both labels are set to the full time, e.g. delta
	 * 300 gives 300,000 ms and "05:00".
	 */
	private void initTime(int user, int player) {
		this.tvCDChess1.setText(getTimeFormat(delta * 1000));
		this.tvCDChess2.setText(getTimeFormat(delta * 1000));

		checkUser();
	}

	/**
	 * Runs when the running clock reaches zero. For player and direction values of 0 or 1 the
	 * result matches checkUser's rule, true when direction equals player: player 1 and direction 1
	 * give true, player 0 and direction 1 give false.
	 */
	private void checkFinish() {

		if (CTEngine.getPlayer() == 0) {
			if (CTEngine.getDirection() == 0) {
				currentTimerUser2 = true;
			}
			else {
				currentTimerUser2 = false;
			}
		}
		else {
			if (CTEngine.getDirection() == 1) {
				currentTimerUser2 = true;
			}
			else {
				currentTimerUser2 = false;
			}
		}

		// The current player's clock ran out: state 8 with the loss sound; otherwise the rival's
		// clock ran out: state 9 with the win sound. Undo is disabled in both cases.
		if (currentTimerUser2) {
			btnUndo.setEnabled(false);
			CTEngine.setStateGame(8);
			playSound(R.raw.loss);
		}
		else {
			btnUndo.setEnabled(false);
			CTEngine.setStateGame(9);
			playSound(R.raw.win);
		}
	}

	public void setGameOver() {
		if (CTEngine != null) {
			// Raised before the state is set so that level-2 end messages the engine sends
			// afterwards are dropped by onGameMessage.
			cancelReceiverMessage = true;
			int state;
			
			// Direction 0 maps to state 4 and any other direction to state 3.
			if (CTEngine.getDirection() == 0) {
				state = 4;
			}
			else {
				state = 3;
				
			}
			
			CTEngine.setStateGame(state);
		}
	}

	private void loadListMove(ArrayList<Engine.GameState> states) {
		// A fresh list is built each time, so later changes to the engine's list do not reach the
		// preview.
		this.listState = new ArrayList<Engine.GameState>();

		positon = 0;

		// With null input the list stays empty and positon is 0; reloadBoard needs positon inside
		// the list, so the preview buttons then have no state to show.
		if (states == null) {
			return;
		}

		for (Engine.GameState state : states) {
			this.listState.add(state);
		}

		// The preview starts on the last state, e.g. 42 states put positon at 41.
		positon = this.listState.size() - 1;
	}

	private void reloadBoard() {
		Engine.GameState gameState = this.listState.get(positon);
		// A task still queued or running is cancelled first; a cancelled AsyncTask skips
		// onPostExecute, so only the latest step redraws the board.
		if (reloadConfig != null) {
			reloadConfig.cancel(true);
		}

		reloadConfig = new ReloadConfig();
		reloadConfig.execute(gameState);
	}

	private void checkUser() {

		// Posted so the side choice, the button states and the timer restart all happen together
		// on the UI thread.
		post(new Runnable() {

			@Override
			public void run() {
				// The current player's clock runs when the engine's direction equals its player
				// value; otherwise the rival's runs.
				if (CTEngine.getDirection() == CTEngine.getPlayer()) {
					currentTimerUser2 = true;
				}
				else {
					currentTimerUser2 = false;
				}

				// checkStateButton reads currentTimerUser2, so it must come after the value is set
				// just above.
				checkStateButton();

				startTimer();

			}
		});

	}

	private void checkUserStatus(int typeNameUser) {
		// Person-versus-person offline and computer-versus-computer each get their own pair of
		// names; any other type shows the opponent name over the user name.
		if (typeNameUser == ChessApplication.PER_VS_PER_OFF) {
			tvChess1.setText(context.getString(R.string.string_user_2));
			tvChess2.setText(context.getString(R.string.string_user));
		}
		else {
			if (typeNameUser == ChessApplication.COM_VS_COM) {
				tvChess1.setText(context.getString(R.string.string_doithu_tln));
				tvChess2.setText(context.getString(R.string.string_doithu_dbh));
			}
			else {
				tvChess1.setText(context.getString(R.string.string_doithu_tln));
				tvChess2.setText(context.getString(R.string.string_user));
			}
		}
	}

	public void finishGame() {
		stopTimer();
		if (chessView != null) {
			chessView.finishGame();
		}
	}

	@Override
	public void onClick(View v) {

		// Every button is ignored while an undo or renew is in progress.
		if (inAction) {
			return;
		}

		if (v.getId() == R.id.btn_again) {
			askRenew();
		}
		else if (v.getId() == R.id.btn_undo) {
			// Undo needs at least one move and a running board; the counter grows before the
			// dialog, so a declined request still counts.
			if (CTEngine.getMoveCountStep() > 0 && !chessView.isGameOver()) {
				counterUndo++;

				// More than five undo requests in one game show a refusal instead of asking. The
				// count starts again with each new game.
				if (counterUndo > 5) {

					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
					confirmDialog.setMessage(context.getString(R.string.string_cancel_undo));
					confirmDialog.setPositiveButton(context.getString(R.string.string_ok_1), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					confirmDialog.create().show();
				}
				else {
					askUndoPlayer();
				}

			}
		}
		else if (v.getId() == R.id.btn_draw) {
			// A network game asks the rival for a draw; any other engine stops the clock, cancels
			// the pending move and lets the listener handle the swap.
			if (CTEngine instanceof CT_NetEngine) {
				askDrawPlayer();
			}
			else {
				if (listener != null) {
					stopTimer();
					CTEngine.setCancelMove(true);
					listener.onSwap();
				}
			}
		}
		else if (v.getId() == R.id.btn_player_type) {

			// The mode switch needs the listener to be an Activity, because it is used as the
			// dialog's host.
			if (listener != null && listener instanceof Activity) {

				long times = System.currentTimeMillis();

				// Blocks while a positive stamp is less than 8000 ms old: a stamp of 10,000 and a
				// time of 17,000 give 18,000 > 17,000, so the wait notice shows.
				if (timeChuyenChedochoi > 0 && timeChuyenChedochoi + 8000 > times) {
					API_AlertDialog.showAlertDialogThongBao((Activity)listener, "Please wait ...");
					return;
				}

				String text;

				if (this.CTEngine.isAIPlayer()) {
					text = "Do you want to switch modes to play with person?";
				}
				else {
					text = "Do you want to switch modes to play with Computer?";
				}

				API_AlertDialog.showAlertDialog((Activity)listener, "Switch Mode", text, "Ok", "Cancel", true,
						new Idelegate() {

							@Override
							public void callBack(Object message, int action) {

								// The dialog helper reports its buttons as a message; only the
								// text "ok" switches mode.
								if (String.valueOf(message).equals("ok")) {

									stopTimer();
									CTEngine.setCancelMove(true);
									listener.onChangePlayerType();
								}
							}
						});
			}
		}
		else if (v.getId() == R.id.btn_return) {
			if (listener != null) {
				listener.onReturn(true);
			}
		}
		else if (v.getId() == R.id.btn_setting) {
			askSuggess();
		}
		else if (v.getId() == R.id.btn_go_first) {
			// First and last jump to the ends of the stored states; previous and next move one
			// step and stay inside 0 to size minus 1.
			positon = 0;
			reloadBoard();

		}
		else if (v.getId() == R.id.btn_go_last) {

			positon = this.listState.size() - 1;
			reloadBoard();

		}
		else if (v.getId() == R.id.btn_go_previous) {

			if (positon > 0) {
				positon--;
				reloadBoard();
			}

		}
		else if (v.getId() == R.id.btn_go_next) {
			if (positon < (this.listState.size() - 1)) {
				positon++;
				reloadBoard();
			}
		}

	}

	/**
	 * Display a message on the client.
	 * 
	 * @param level
	 *            1: toast, 2: end of game result, 3: message that returns when dismissed
	 */
	@Override
	public void onGameMessage(final String message, final int level) {
		post(new Runnable() {

			@Override
			public void run() {

				// Level 1 only shows when a toast already exists; cancelling first replaces the
				// visible toast instead of queueing another.
				if (level == 1 && toast != null && message != null) {
					toast.cancel();
					toast.setText(message);
					toast.show();

				} else if (level == 2) {
					
					// Only the first end result per game is handled; later ones, or any after
					// setGameOver, are dropped.
					if (cancelReceiverMessage || finishGame) {
						return;
					}
					
					// Set before the code is matched, so even a code outside "11" to "15" closes
					// out the game while showing nothing.
					finishGame = true;

					String messageEnd = null;

					try {
						if (message.equalsIgnoreCase("11")) {
							messageEnd = context.getString(R.string.string_draw);
						}
						else if (message.equalsIgnoreCase("12")) {
							if (listener != null) {
								listener.onYouWin();
							} 
							stopTimer();
							messageEnd = context.getString(R.string.string_cothe_message);

						}
						else if (message.equalsIgnoreCase("13")) {
							if (listener != null) {
								listener.onYouLost();
							} 
							stopTimer();
							String[] array = context.getResources().getStringArray(R.array.array_player_lost);
							// One of the array's lost messages is picked at random for each loss.
							messageEnd = array[new Random().nextInt(array.length)];
						}
						else if (message.equalsIgnoreCase("14")) {
							stopTimer();
							messageEnd = context.getString(R.string.string_player_republish);

						}
						else if (message.equalsIgnoreCase("15")) {
							if (listener != null) {
								listener.onYouLost();
							} 
							stopTimer();
							messageEnd = context.getString(R.string.string_player_lost_time);
						}

						// Only a known code opens the review: the engine's states are copied for
						// the preview buttons, undo is disabled and the shared dialog shows the
						// result.
						if (messageEnd != null) {
							loadListMove(CTEngine.getListState());
							
							layoutPreview.setVisibility(View.VISIBLE);
							btnUndo.setEnabled(false);
							msgDialog.cancel();
							msgDialog.setMessage(messageEnd);
							msgDialog.show();
						}

					} catch (Exception e) {
					}

				} else if (level == 3) {
					// Cancelled first so a dialog still on screen is replaced rather than stacked.
					msgDialog.cancel();
					msgDialog.setMessage(message);
					// The dismiss listener stays on the shared msgDialog, so later dismissals of
					// that dialog, including level-2 results, also call onReturn(false).
					msgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listener != null) {
								listener.onReturn(false);
							}
						}
					});
					msgDialog.show();
				}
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

	@Override
	public void onSyncPlayerInfo(String user_2, String user_1, int color) {
		// The color argument is not used; user_2 goes to the current-player label and user_1 to
		// the rival label.
		tvChess2.setText(user_2);
		tvChess1.setText(user_1);
	}

	/**
	 * Ask the user if he wants to open the settings
	 */
	public void askSuggess() {

		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());

		confirmDialog.setMessage(context.getString(R.string.string_suggess_ask_message));
		confirmDialog.setPositiveButton(context.getString(R.string.string_ok_1), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onSettings();
				}
			}
		});
		confirmDialog.setNegativeButton(context.getString(R.string.string_net_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirmDialog.create().show();
	}

	/**
	 * Ask the user if he wants to draw the game
	 */
	public void askDrawPlayer() {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				confirmDialog.setMessage(context.getString(R.string.string_draw_question));
				confirmDialog.setPositiveButton(context.getString(R.string.string_ok_1), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).beginDraw();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user if he accept to undo the game
	 */
	public void askUndoPlayer() {
		post(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				// Only the message differs between network and local play; OK marks the layout
				// busy until onEndUndo.
				if (CTEngine instanceof CT_NetEngine) {
					confirmDialog.setMessage(context.getString(R.string.string_undo_accept_question));
				}
				else {
					confirmDialog.setMessage(context.getString(R.string.string_undo_question));
				}

				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						inAction = true;
						((CT_IEngine) CTEngine).beginUndo();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskUndo(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user if he accept to undo the game
	 */
	public void askUndoNetPlayer() {
		post(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				confirmDialog.setMessage(context.getString(R.string.string_undo_net_question));

				confirmDialog.setPositiveButton(context.getString(R.string.string_net_undo_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The click handler stays blocked from this point until the engine
								// calls onEndUndo.
								inAction = true;
								((CT_IEngine) CTEngine).beginUndo();
							}
						});
				confirmDialog.setNegativeButton(context.getString(R.string.string_net_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskUndo(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user if he accept the undo request
	 */
	@Override
	public void onAskUndo() {
		post(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				if (CTEngine instanceof CT_NetEngine) {
					confirmDialog.setMessage(context.getString(R.string.string_undo_accept_question));
				}
				else {
					confirmDialog.setMessage(context.getString(R.string.string_undo_question));
				}

				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskUndo(true);
						chessView.sync();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskUndo(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user the way he want to renew the game
	 */
	public void askNetRenew() {
		post(new Runnable() {

			@Override
			public void run() {

				CharSequence[] cs = { context.getString(R.string.string_first_run),
						context.getString(R.string.string_last_run) };

				AlertDialog.Builder bld = new AlertDialog.Builder(context);
				bld.setTitle(context.getString(R.string.string_title_request_renew));
				bld.setItems(cs, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list has only two entries, so which == 2 is never reached from this
						// dialog.
						if (which == 0) {
							// Entry 0 renews with this player first and entry 1 with this player
							// second; both block clicks until onEndRenew.
							inAction = true;
							((CT_IEngine) CTEngine).beginRenewTwo(true);
						}
						else if (which == 1) {
							inAction = true;
							((CT_IEngine) CTEngine).beginRenewTwo(false);
						}
						else if (which == 2) {
							dialog.dismiss();
							((CT_IEngine) CTEngine).responseAskRenew(false);
						}
					}
				});
				bld.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bld.show();
			}
		});
	}

	/**
	 * Ask the user if he accept to renew the game
	 */
	public void askRenew() {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				confirmDialog.setMessage(context.getString(R.string.string_renew_question));
				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The end-of-game flags and the preview are reset here, before the engine
						// renews, so the next game's result is accepted.
						cancelReceiverMessage = false;
						finishGame = false;
						
						layoutPreview.setVisibility(View.GONE);

						inAction = true;
						((CT_IEngine) CTEngine).beginRenew();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskRenew(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user if he accept to renew the game
	 */
	@Override
	public void onAskRenew() {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				confirmDialog.setMessage(context.getString(R.string.string_renew_question));
				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskRenew(true);
						chessView.sync();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskRenew(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	@Override
	public void onAskRenewTwo(final boolean isFisrtPlayer) {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				// The %s slot takes one of two fixed phrases, chosen by isFisrtPlayer.
				confirmDialog.setMessage(String.format(
						"Đối thủ muốn chơi lại từ đầu và muốn %s , bạn có đồng ý không",
						isFisrtPlayer ? "Đi Trước" : "Đi Sau"));
				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskRenew(true);
						chessView.sync();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((CT_IEngine) CTEngine).responseAskRenew(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Ask the user if he accept to draw the game
	 */
	@Override
	public void onAskDraw() {
		post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
				confirmDialog.setMessage(context.getString(R.string.string_draw_accept_question));
				confirmDialog.setPositiveButton(context.getString(R.string.string_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((CT_IEngine) CTEngine).responseAskDraw(true);
						chessView.sync();
					}
				});
				confirmDialog.setNegativeButton(context.getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((CT_IEngine) CTEngine).responseAskDraw(false);
					}
				});
				confirmDialog.create().show();
			}
		});
	}

	/**
	 * Send back to the client the responded message
	 */
	@Override
	public void onEndResponse(boolean result) {
		// A false result needs no redraw, so nothing is posted.
		if (result) {
			post(new Runnable() {

				@Override
				public void run() {
					chessView.sync();
				}
			});
		}
	}

	/**
	 * Send back to the client the Undo finish game
	 */
	@Override
	public void onEndUndo(final boolean result) {
		// The busy flag is cleared on the caller's thread at once; the redraw and clock restart
		// wait for the UI thread.
		inAction = false;
		post(new Runnable() {

			@Override
			public void run() {
				if (result) {
					// A successful undo restarts the clocks through checkUser, which also
					// refreshes the buttons.
					checkUser();
					chessView.sync();
					showAds();
				}
			}
		});
	}

	/**
	 * Send back to the client the Renew finish game
	 */
	@Override
	public void onEndRenew(final boolean result) {
		inAction = false;
		post(new Runnable() {

			@Override
			public void run() {
				if (result) {
					// A renewed game gets a fresh undo allowance, a rebound board view and full
					// clocks.
					counterUndo = 0;
					checkStateButton();
					chessView.sync();
					chessView.startGame(CTEngine);
					initTime(-1, -1);
					showAds();
				}
			}
		});

		// This call is outside the posted block and runs on the caller's thread, so it can come
		// before the board and clocks above are reset.
		if (result)
			listener.onRenew();
	}

	/**
	 * Send back to the client the Draw finish game
	 */
	@Override
	public void onEndDraw(final boolean result) {
		inAction = false;
		post(new Runnable() {

			@Override
			public void run() {
				if (result) {

					// An accepted draw stops the clock and freezes the board after the last
					// redraw.
					stopTimer();

					chessView.sync();
					chessView.stopGame();

				}
			}
		});
	}

	@Override
	public void onEndDrawTwo(boolean result) {
		// An accepted draw is left to the listener; a refusal shows a dialog whose OK button only
		// closes it.
		if (result) {
			if (listener != null) {
				listener.showDraw();
			}
		}
		else {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
			confirmDialog.setMessage(context.getString(R.string.string_draw_cancel_message));
			confirmDialog.setPositiveButton(context.getString(R.string.string_ok_2), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			confirmDialog.create().show();
		}
	}

	/**
	 * Stop the timer and the board when the game is over
	 */
	@Override
	public void onGameOver() {
		post(new Runnable() {

			@Override
			public void run() {
				// Posted so the clock and board are stopped on the UI thread.
				stopTimer();
				chessView.stopGame();
			}
		});
	}

	@Override
	public void onAskRenewThree(boolean flag, int value, String text) {

	}

	@Override
	public void onEndRspTime(boolean flag) {

	}

	@Override
	public void onTimeChange(int value) {

	}

	@Override
	public void onTimeChangeStart(int value) {

	}

	/**
	 * Sync the chess board
	 */
	@Override
	public void onSyncGame() {
		post(new Runnable() {

			@Override
			public void run() {
				chessView.sync();
			}
		});
	}

	private void checkStateButton() {
		// Sets undo and draw for three engine kinds. For a CT_AIEngine, undo is on only when there
		// are moves, the current player's clock runs and the game is not over; draw is off once
		// there are moves.
		if (CTEngine instanceof CT_AIEngine) {
			if (CTEngine.getMoveCountStep() > 0 && currentTimerUser2) {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
							btnDraw.setEnabled(false);
							btnDraw.setImageResource(R.drawable.ic_xepco_d);
						}

						if (!CTEngine.isGameOver()) {
							btnUndo.setEnabled(true);
							btnUndo.setImageResource(R.drawable.ic_hoan);
						}
					}
				});

			}
			else {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
							btnDraw.setEnabled(true);
							btnDraw.setImageResource(R.drawable.ic_xepco);
						}

						btnUndo.setEnabled(false);
						btnUndo.setImageResource(R.drawable.ic_hoan_d);
					}
				});
			}
		}
		else if (CTEngine instanceof CT_NetEngine) {
			// For a network engine undo depends on the rival's clock running; the draw checks
			// inside never fire in this branch because the engine is a CT_NetEngine here.
			if (CTEngine.getMoveCountStep() > 0 && !currentTimerUser2) {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
							btnDraw.setEnabled(false);
							btnDraw.setImageResource(R.drawable.ic_xepco_d);
						}

						btnUndo.setEnabled(true);
						btnUndo.setImageResource(R.drawable.ic_hoan);
					}
				});
			}
			else {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
							btnDraw.setEnabled(true);
							btnDraw.setImageResource(R.drawable.ic_xepco);
						}

						btnUndo.setEnabled(false);
						btnUndo.setImageResource(R.drawable.ic_hoan_d);
					}
				});
			}
		}
		else {
			// Any other engine enables undo as soon as a move exists and turns draw off at the
			// same moment.
			if (CTEngine.getMoveCountStep() > 0) {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
							btnDraw.setEnabled(false);
							btnDraw.setImageResource(R.drawable.ic_xepco_d);
						}

						btnUndo.setEnabled(true);
						btnUndo.setImageResource(R.drawable.ic_hoan);
					}
				});
			}
			else {

				post(new Runnable() {

					@Override
					public void run() {
						if (!(CTEngine instanceof CT_NetEngine)) {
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

	/**
	 * Play correct sound when the chess move
	 */
	@Override
	public void onMove(int event) {
		// Buttons are refreshed on every move, before the sound is picked.
		checkStateButton();

		// Only the low four bits pick the sound: event 0x21 gives 1, a capture. Values 3 and 4
		// depend on direction and values above 5 play nothing.
		switch (event & 0x0F) {
			case 0:
				// Player 1 gets one sound and any other player value the second one, in the same
				// way for move, capture and check.
				if (CTEngine.getPlayer() == 1) {
					playSound(R.raw.move);
				}
				else {
					playSound(R.raw.move2);
				}
				break;
			case 1:
				if (CTEngine.getPlayer() == 1) {
					playSound(R.raw.captured);
				}
				else {
					playSound(R.raw.captured2);
				}
				break;
			case 2:
				if (CTEngine.getPlayer() == 1) {
					playSound(R.raw.check1);
				}
				else {
					playSound(R.raw.check2);
				}
				break;
			case 3:
				if (CTEngine.getDirection() == 0) {
					playSound(R.raw.win);
				}
				else {
					playSound(R.raw.loss);
				}
				break;
			case 4:
				if (CTEngine.getDirection() == 1) {
					playSound(R.raw.win);
				}
				else {
					playSound(R.raw.loss);
				}
				break;
			case 5:
				playSound(R.raw.draw);
				break;
		}

	}

	public void resetDelta(int delta) {

		// Zero or negative input falls back to 300 seconds, i.e. "05:00".
		if (delta <= 0) {
			delta = 300;
		}

		this.delta = delta;

		// checkUser restarts the countdown, so the new length takes effect at once.
		checkUser();
	}

	private void startTimer() {
		// No clock starts once the board reports game over.
		if (chessView.isGameOver()) {
			return;
		}

		// Both labels go back to the full time on each start, so a restart does not keep the time
		// already used.
		this.tvCDChess1.setText(getTimeFormat(delta * 1000));
		this.tvCDChess2.setText(getTimeFormat(delta * 1000));

		// The counter is made once and reused; initTime cancels any pending tick before loading
		// new values.
		if (this.countDownTimer == null) {
			this.countDownTimer = new MyCounterClass(delta * 1000, 1000);
		}
		else {
			this.countDownTimer.initTime(delta * 1000, 1000);
		}

		this.countDownTimer.start();
	}

	public void stopTimer() {
		if (this.countDownTimer != null) {
			this.countDownTimer.stopCounter();
		}
	}

	public boolean isStopGame() {
		// With no board view bound yet the game counts as stopped.
		if (this.chessView != null) {
			return this.chessView.isGameOver();
		}
		return true;
	}

	/**
	 * Countdown driven by a Handler: each tick is posted countTime ms after the last, until
	 * totalTime reaches zero or stopCounter removes the pending tick.
	 */
	public class MyCounterClass {

		/**
		 * Created on the first start, so it posts to the looper of the thread that first calls
		 * start, the UI thread when reached through checkUser.
		 */
		private Handler mHandler;

		private long totalTime;
		private long countTime;
		private long id;

		public MyCounterClass(long totalTime, long countTime) {
			this.totalTime = totalTime;
			this.countTime = countTime;
			id = System.currentTimeMillis();
		}

		private void initTime(long totalTime, long countTime) {
			stopCounter();
			this.totalTime = totalTime;
			this.countTime = countTime;
			id = System.currentTimeMillis();
		}

		public void start() {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.removeCallbacks(finishCounter);
			mHandler.postDelayed(finishCounter, countTime);
		}

		public void stopCounter() {
			// Zeroing totalTime means a tick that still ran would not reschedule itself.
			totalTime = 0;
			if (mHandler != null) {
				mHandler.removeCallbacks(finishCounter);
			}
		}

		private Runnable finishCounter = new Runnable() {

			@Override
			public void run() {
				// Each tick first subtracts one interval and then shows the result.
				totalTime = totalTime - countTime;

				String maintime = getTimeFormat(totalTime);

				// Only the side picked by currentTimerUser2 updates, so switching that flag moves
				// the countdown to the other label.
				if (currentTimerUser2) {
					tvCDChess2.setText(maintime);
				}
				else {
					tvCDChess1.setText(maintime);
				}

				// Checked after the label update, so the final time is still shown when the engine
				// ends the game.
				if (CTEngine.isGameOver()) {
					stopTimer();
					return;
				}

				// With 1000 ms steps from a whole-second total the count lands exactly on 0:
				// 300,000 ms takes 300 ticks, then checkFinish settles the game.
				if (totalTime > 0) {
					mHandler.postDelayed(finishCounter, countTime);
				}
				else {
					checkFinish();
				}
			}
		};
	}

	private String getTimeFormat(long totalTime) {
		// Milliseconds become whole seconds shown as mm:ss, with minutes wrapped at 60: 3,725,000
		// ms is 3725 s, giving 62 % 60 = 2 and 5, "02:05".
		int totalSeconds = (int) (totalTime / 1000);

		int second = (totalSeconds) % 60;
		int minute = (totalSeconds / 60) % 60;

		return String.format("%02d:%02d", minute, second);
	}

	@Override
	public void onDrawFinish() {
		// A finished draw exchange restarts the clocks and refreshes the buttons through
		// checkUser.
		checkUser();
	}

	/**
	 * Play the correct sound for the click action
	 */
	@Override
	public void onSelected() {
		playSound(R.raw.click);
	}

	public void changeImageType(int resId) {
		// Only valid after startGame has looked up btnPlayerType.
		btnPlayerType.setImageResource(resId);
	}

	public int getGameState() {
		return this.CTEngine.getState();
	}

	public void setGameState(int gameState) {
		this.CTEngine.setStateGame(gameState);
	}

	/**
	 * Ready
	 */
	@Override
	public void onReady() {
		if (listener != null) {
			listener.onReady();
		}
	}

	/**
	 * Exit
	 */
	@Override
	public void onExit() {
		if (listener != null) {
			listener.onFinish();
		}
	}

	/**
	 * Rebuilds a stored position as a locked engine off the UI thread, then binds it to the board
	 * view on the UI thread.
	 */
	private class ReloadConfig extends AsyncTask<Engine.GameState, Void, Void> {

		private Engine replay;

		@Override
		protected Void doInBackground(Engine.GameState... params) {

			// The stored board is flat and row-major with 9 columns, so at least 90 bytes are
			// needed; index 20 lands at row 2, column 2 (2 × 9 + 2).
			byte[] state = params[0].board;

			byte[][] board = new byte[10][9];

			for (int idx = 0; idx < 10; idx++) {
				for (int jdx = 0; jdx < 9; jdx++) {
					board[idx][jdx] = state[idx * 9 + jdx];
				}
			}

			// Only the board shows this locked person engine built from the stored position; the
			// game that just ended stays the layout's engine.
			replay = new CT_PersonEngine(0, board);
			// Locked so the replayed position cannot be played on.
			replay.setLock(true);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Binds the board view to the replay engine, not to CTEngine; a later startGame or
			// renew binds the game engine again.
			chessView.startGame(replay);
			chessView.sync();

		}
	}

}
