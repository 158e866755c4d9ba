/*
 * Plays one position, read from the launching intent's "key_fen" extra, against an engine shown in
 * ChessLayoutCoThe. When the player wins outside COM_VS_COM mode, it sets that entry's status to 1
 * in CoTheDatabase. MyTask builds each engine on a background thread from the FEN and hands it to
 * the layout on the UI thread. The swap, player-type and settings callbacks end the current game
 * and call startEngine again with a new mode or side. The same banner polling loop as the category
 * screen runs while the activity lives, and closing ends the game, calls loadQCFull and restores
 * the menu background music.
 */
package com.brasatia.chinesechess.cothe;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.activities.MainActivity;
import com.brasatia.chinesechess.application.ChessApplication;
import com.telvivo.chess.CT_AIEngine;
import com.telvivo.chess.CT_IChessEventListener;
import com.telvivo.chess.CT_PersonEngine;
import com.telvivo.chess.CT_SuggessAIEngine;
import com.telvivo.chess.ChessLayoutCoThe;
import com.telvivo.chess.Engine;

import common_utils.CheckInternet;

import common_widgets.API_AlertDialog;

public class CoTheActivity extends Activity implements CT_IChessEventListener {
	private ChessLayoutCoThe gameLayout;
	/**
	 * Every engine build parses this again, so each restart begins from the same starting
	 * position.
	 */
	private String fen;
	/**
	 * Row id of the entry, which onYouWin uses to update its status.
	 */
	private int id;
	/**
	 * Mode of the latest engine; MyTask writes it on its background thread, and onSwap and
	 * onYouWin read it.
	 */
	private int type;
	private ProgressBar progressLoading;
	/**
	 * Latest engine-building task, kept so the next startEngine can cancel it.
	 */
	private MyTask myTask;
	boolean lastNetworkAvailble = false;
	// Refreshes the banner whenever network availability changes, checked every 5 seconds
	Runnable rNetworkHienthiQcBanner = new Runnable() {
		@Override
		public void run() {
			if (lastNetworkAvailble == false && CheckInternet.isNetworkAvailable(getApplicationContext()))
			{
				MainActivity.HienThiQCBanner(CoTheActivity.this);
			}
			else if (lastNetworkAvailble == true && !CheckInternet.isNetworkAvailable(getApplicationContext()))
			{
				MainActivity.HienThiQCBanner(CoTheActivity.this);
			}

			if (CheckInternet.isNetworkAvailable(getApplicationContext()))
			{
				lastNetworkAvailble = true;
			}
			else
			{
				lastNetworkAvailble = false;
			}
			h.postDelayed(rNetworkHienthiQcBanner, 5000);

		}
	};
	Handler h = new Handler();
	private long preTime = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cothe_activity);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The intent must carry extras holding key_fen and key_id; getExtras is dereferenced
		// directly.
		Bundle bundle = getIntent().getExtras();
		fen = bundle.getString("key_fen");
		id = bundle.getInt("key_id");
		gameLayout = (ChessLayoutCoThe) findViewById(R.id.gameLayout);
		gameLayout.setChessListener(this);
		gameLayout.setEnableSound(ChessApplication.getConfigSound());
		progressLoading = (ProgressBar) findViewById(R.id.loading);
		// The first game is always COM_VS_PER at direction 0.
		startEngine(ChessApplication.COM_VS_PER, 0);

		// setup Ads on player
		setupAdsPlayer();
		SoundController.stopBackgroundSound();
		// Replaces the menu music with the rematch sound; processClose starts menu_bgm.mp3 again.
		SoundController.playSoundFromAsset(getApplicationContext(), "rematch.mp3");
		MainActivity.HienThiQCBanner(CoTheActivity.this);
		if (CheckInternet.isNetworkAvailable(getApplicationContext()))
		{
			lastNetworkAvailble = true;
		}
		h.post(rNetworkHienthiQcBanner);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Only the "ok" callback value closes the screen; any other answer keeps the game running.
		API_AlertDialog.showAlertDialog(this, "Exit",
				"Do you want to exit? (Current game won't be saved)", "Yes",
				"No", true, new Idelegate() {
					@Override
					public void callBack(Object str, int code) {
						if (String.valueOf(str).equals("ok")) {
							processClose();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		h.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The game is marked over and finished first, and the polling callbacks are removed before
	 * finishing, so the loop can't repost after the activity is gone.
	 */
	private void processClose() {
		gameLayout.setGameOver();
		finishGame();
		MainActivity.loadQCFull(CoTheActivity.this);
		h.removeCallbacksAndMessages(null);
		SoundController.playBackgroundSound(getApplicationContext(),
				"menu_bgm.mp3");
		super.onBackPressed();
		finish();
		overridePendingTransition(-1, R.anim.slide_out_bottom);
	}

	@Override
	public void showCoThe() {

	}

	@Override
	public void onReady() {
	}

	@Override
	public void onReturn(boolean finish) {
		// Same confirmation as the back key.
		API_AlertDialog.showAlertDialog(this, "Exit",
				"Do you want to exit? (Current game won't be saved)", "Yes",
				"No", true, new Idelegate() {
					@Override
					public void callBack(Object str, int code) {
						if (String.valueOf(str).equals("ok")) {
							processClose();
						}
					}
				});
	}

	@Override
	public void onChangePlayerType() {
		// Locks the current engine and stops sound before the game is ended and rebuilt.
		Engine engine = gameLayout.getCTEngine();
		engine.setLock(true);
		gameLayout.stopSound();
		int direction = engine.getDirection();
		// Toggles the mode: an AI-player engine switches to PER_VS_PER_OFF and any other engine to
		// COM_VS_PER, keeping the current side.
		final int pType = engine.isAIPlayer() ? ChessApplication.PER_VS_PER_OFF : ChessApplication.COM_VS_PER;
		gameLayout.onGameOver();
		startEngine(pType, direction);
	}

	@Override
	public void onSwap() {
		// Directions are treated as 0 or 1: 1 - direction turns 0 into 1 and 1 into 0.
		Engine engine = gameLayout.getCTEngine();
		engine.setLock(true);
		gameLayout.stopSound();
		gameLayout.onGameOver();
		// Starts the puzzle again with the sides swapped, against the same engine kind.
		startEngine(type, 1 - engine.getDirection());
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void showDraw() {
	}

	@Override
	public void onYouWin() {
		// A COM_VS_COM win leaves the stored status alone; any other mode sets status 1 for this
		// id, which the list then shows in red.
		if (type != ChessApplication.COM_VS_COM)
			new CoTheDatabase(this).updateStatusCoThe(id);
	}

	@Override
	public void onYouLost() {
	}

	@Override
	public void onSettings() {
		// Switches to COM_VS_COM, the suggestion engine, at direction 0.
		gameLayout.onGameOver();
		startEngine(ChessApplication.COM_VS_COM, 0);
	}

	@Override
	public void onRenew() {
		Log.d("Duy", "Duy");
		MainActivity.loadQCFull(CoTheActivity.this);
	}

	private void startEngine(int pType, int direction) {
		// Cancels the previous build before starting a new one; the mode and direction go to the
		// task as its two parameters.
		if (myTask != null) {
			myTask.cancel(true);
		}
		myTask = new MyTask();
		myTask.execute(pType, direction);
	}

	private class MyTask extends AsyncTask<Integer, Void, Void> {

		private int pType, t1, t2;

		public MyTask() {
		}

		// 19: AI engine, 20: person engine, 22: suggestion engine
		private Engine startEngine(int pType, int direction) {
			// Returns null when pType matches none of the three modes; the parsed board and the
			// direction go to whichever engine is built.
			this.pType = pType;
			Engine engine = null;
			byte[][] b = new FenUtils().parserFen(fen);
			if (pType == ChessApplication.COM_VS_PER) {
				engine = new CT_AIEngine(direction, b);
				engine.setSearchSeconds(3);// 3s
				engine.setAIPlayer(true);
			} else if (pType == ChessApplication.PER_VS_PER_OFF) {
				engine = new CT_PersonEngine(direction, b);
				engine.setAIPlayer(false);
			} else if (pType == ChessApplication.COM_VS_COM) {
				engine = new CT_SuggessAIEngine(direction, b);
				engine.setSearchSeconds(3);// 3s
				engine.setAIPlayer(false);
			}
			// Runs on the background thread, before the engine reaches the layout.
			type = pType;
			// t1 and t2 are always -1 here and reach startGame unchanged.
			t1 = -1;
			t2 = -1;
			return engine;
		}

		@Override
		protected Void doInBackground(final Integer... params) {
			// The engine is built on this background thread, but it is handed to the layout
			// through runOnUiThread because views may only be touched on the main thread.
			final Engine result = startEngine(params[0], params[1]);
			runOnUiThread(new Runnable() {
				public void run() {
					// 300 is passed both to startGame and, through onCreateEngine, to resetDelta.
					onCreateEngine(result, t1, t2, 300, pType);
				}

			});
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown on the main thread before the build and hidden in
			// onPostExecute.
			progressLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressLoading.setVisibility(View.GONE);
		}
	}

	public void onCreateEngine(Engine engine, int t1, int t2, int delta, int pType) {
		// Starts the game with the engine and timing values, then resets the layout's delta to the
		// same value.
		gameLayout.startGame(engine, t1, t2, delta, pType);
		gameLayout.resetDelta(delta);
	}

	public void finishGame() {
		new FinishTask().execute();
	}

	private class FinishTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Only posts gameLayout.finishGame back to the UI thread, so the layout call itself
			// runs on the main thread.
			if (gameLayout != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						gameLayout.finishGame();
					}
				});

			}
			return null;
		}

	}

	private void setupAdsPlayer() {
	}
}
