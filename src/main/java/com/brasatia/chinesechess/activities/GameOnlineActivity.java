/*
 * Runs an online two-player Chinese chess match over Play Games real-time multiplayer, from
 * sign-in through room setup to the game board with its chat, timers and leaderboards. Sign-in
 * starts in onStart, and once onConnected fires the menu offers inviting one opponent; the
 * select-players, waiting-room and sign-in screens report back through onActivityResult, while the
 * room callbacks fill mRoomId, mParticipants and mMyId. When the waiting room returns OK,
 * startGame builds a NetEngine whose outgoing bytes leave through sendMessage and whose incoming
 * events arrive as OnStateListener and OnMessageReceiver callbacks. Overlays slide in and out
 * through startLayout and endLayout, and the flags inPlayer, isFinishGame and isReady decide what
 * back presses and disconnects do.
 */
package com.brasatia.chinesechess.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.adapters.AdapterChat;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.applications.MyApp;
import com.brasatia.chinesechess.databases.MyDatabase;
import com.brasatia.chinesechess.interfaces.OnMessageReceiver;
import com.brasatia.chinesechess.interfaces.OnSendMessageListener;
import com.brasatia.chinesechess.interfaces.OnStateListener;
import com.brasatia.chinesechess.objects.ChatMessage;
import com.brasatia.chinesechess.objects.GameObject;
import com.brasatia.chinesechess.objects.StateGame;
import com.brasatia.chinesechess.utils.DialogUtils;
import com.brasatia.chinesechess.utils.FileSupport;
import com.brasatia.chinesechess.utils.KeyboardSupport;
import com.brasatia.chinesechess.utils.MyFont;
import com.brasatia.chinesechess.utils.Utils;
import com.telvivo.chess.ChessLayout;
import com.telvivo.chess.Engine;
import com.telvivo.chess.IChessEventListener;
import com.telvivo.chess.NetEngine;

import common_utils.CheckInternet;
import common_utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every callback interface itself, so the same instance is handed to the API client,
 * the room config, the chess board and NetEngine, and every callback works on this activity's
 * fields.
 */
public class GameOnlineActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, RealTimeMessageReceivedListener,
		RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener, OnSendMessageListener,
		IChessEventListener, OnStateListener, OnMessageReceiver {

	// Client used to interact with Google APIs.
	private GoogleApiClient mGoogleApiClient;
	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	// Has the user clicked the sign-in button?
	private boolean mSignInClicked = false;

	// Set to true to automatically start the sign in flow when the Activity
	// starts.
	// Set to false to require the user to click the button in order to sign in.
	private boolean mAutoStartSignInFlow = true;

	// Room ID where the currently active game is taking place; null if we're
	// not playing.
	String mRoomId = null;

	// Are we playing in multiplayer mode?
	boolean mMultiplayer = false;

	// Participants of the currently active game, or null if no such game is
	// underway
	ArrayList<Participant> mParticipants = null;

	// My participant ID in the currently active game
	String mMyId = null;

	// If non-null, this is the id of the invitation we received via the
	// invitation listener
	String mIncomingInvitationId = null;

	// Message buffer for sending messages
	byte[] mMsgBuf = new byte[2];

	// Time the room was joined
	private long timeJoin = 0;

	/**
	 * Request code passed to resolveConnectionFailure; its result resets both sign-in flags in
	 * onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	// Request code we use when invoking other Activities to complete the
	// game-play UI.
	final static int RC_SELECT_PLAYERS = 10000;
	/**
	 * Request codes for the achievement and leaderboard screens; onActivityResult has no case for
	 * either, so their results fall to the default branch.
	 */
	final static int REQUEST_ACHIEVEMENTS = 1004;
	// Request code we use when invoking other Activities to complete the
	// game-play UI.
	final static int RC_INVITATION_INBOX = 10001;

	// Request code for the "waiting room" UI
	final static int RC_WAITING_ROOM = 10002;
	final static int REQUEST_LEADERBOARD = 10003;

	/**
	 * onCreate registers this activity as click listener on every id here, so each id must exist
	 * in online_activity or findViewById returns null there; onClick dispatches on these same ids.
	 */
	final static int[] CLICKABLES = { R.id.button_accept_popup_invitation, R.id.btn_moinguoichoi, R.id.btn_xephang,
		R.id.btn_thanhtich, R.id.btn_thembanbe, R.id.btn_home, R.id.layout_chat_btn_back, R.id.layout_chat_btn_send,
		R.id.btn_back_setting,
		R.id.btn_catdatkhac, R.id.btn_luuvanco, R.id.btn_thoigiannghi, R.id.btn_back_save_game,
		R.id.layout_save_game_btn_save, R.id.btn_back_set_time, R.id.btn_send_request_time, R.id.btn_start_game,
		R.id.layout_ready_btn_ready, R.id.layout_ready_btn_quit };

	/**
	 * switchToScreen shows only the requested id from this list and hides all the others, so the
	 * chat and time-picker layouts listed here are hidden too whenever the screen switches.
	 */
	final static int[] SCREENS = { R.id.screen_game, R.id.screen_main, R.id.screen_wait, R.id.timer_select_layout,
			R.id.layout_chat, R.id.screen_game };

	/**
	 * Overlays slid over the board by startLayout and endLayout; each starts GONE in
	 * initHomeLayout, and onBackPressed closes them in a fixed order.
	 */
	private RelativeLayout layoutChat;
	private RelativeLayout layoutSetting;
	private LinearLayout saveGameLayout;
	private LinearLayout changeTimeLayout;
	/**
	 * Chat list backed by adapterChat; sendTextChat and onMessageReceiver append to it and
	 * onTyping updates its typing indicator.
	 */
	private ListView mListChat;
	private AdapterChat adapterChat;
	/**
	 * Display names taken from the room participants in onConnectedToRoom and put on the board in
	 * onCreateEngine.
	 */
	private String playerName;
	private String myUserName;
	private EditText edChat;

	/**
	 * Null until the waiting room returns OK, so handlers that check it do nothing or fall back
	 * before a match; replaced by a new instance on every startGame call.
	 */
	private NetEngine netEngine;
	private ChessLayout gameLayout;
	private RelativeLayout timeSelectStartLayout;
	private RelativeLayout layout_watting;
	private RelativeLayout layout_ready;
	/**
	 * The last save task started; a new save cancels it before running.
	 */
	private SaveGame saveGame;
	private TextView tvReadyState;
	public boolean isDuocHoiUndo = false;
	/**
	 * True from onCreateEngine until finishGame; onBackPressed uses it to ask before leaving a
	 * match instead of leaving the activity.
	 */
	private boolean inPlayer = false;
	/**
	 * Chooses the side number given to NetEngine, 1 when true and 0 otherwise; set true when this
	 * player invites, then recomputed from participant order in onConnectedToRoom.
	 */
	private boolean isHost = true;

	@Override
	protected void onPause() {
		// Stops the menu music whenever the activity leaves the foreground; onResume restarts it
		// if sound is enabled.
		super.onPause();
		SoundController.stopBackgroundSound();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_activity);
		MyApp.sendTrackerScreenName("Chơi cờ tướng online Android");

		// Create the Google Api Client with access to the Play Games services
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
			.addScope(Games.SCOPE_GAMES).build();

		// Must run before the click registration below, since it looks up gameLayout, the overlays
		// and layout_watting that later handlers dereference.
		initHomeLayout();

		for (int cid : CLICKABLES) {
			findViewById(cid).setOnClickListener(this);
		}

		// Stays on the waiting screen until sign-in completes; onConnected then moves to the main
		// screen or straight into an accepted invitation.
		switchToScreen(R.id.screen_wait);

		setupAds();
		MainActivity.HienThiQCBanner(this);
		// Seeds lastNetworkAvailble with the current state, so the first poll only reacts to a
		// real change after the banner just shown above.
		if (CheckInternet.isNetworkAvailable(getApplicationContext()))
			lastNetworkAvailble = true;
		// Starts the polling runnable, which reposts itself every 5 seconds until onDestroy,
		// onBackPressed or the sign-out result removes it.
		networkHandler.post(rNetworkHienthiQcBanner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ChessApplication.getConfigSound()) {
			SoundController.playBackgroundSound(getApplicationContext(), "menu_bgm.mp3");
		}

		// Re-reads sound and board settings, which SettingsActivity may have changed while this
		// activity was paused; gameLayout is assigned in initHomeLayout, so it is set once
		// onCreate has run.
		if (gameLayout != null) {
			gameLayout.setEnableSound(ChessApplication.getConfigSound());
			gameLayout.reloadConfig();
		}
	}

	/**
	 * Puts the banner in the menu slot; processBackPress calls this again when the board closes,
	 * while setupAdsPlayer moves it to the in-game slot.
	 */
	private void setupAds() {
		MyApp.setupAds(this, R.id.main_ads_online, R.id.currentView);
	}

	private void setupAdsPlayer() {
		MyApp.setupAds(this, R.id.main_ads_player_online, R.id.currentView);
	}

	/**
	 * Looks up the views once, hides every overlay, wires the chat field and applies fonts; it
	 * only prepares views and does not start a match.
	 */
	private void initHomeLayout() {
		ImageView btnMoi = (ImageView) findViewById(R.id.btn_moinguoichoi);
		ImageView btnXepHang = (ImageView) findViewById(R.id.btn_xephang);
		ImageView btnThanhTich = (ImageView) findViewById(R.id.btn_thanhtich);
		ImageView btnThemBanBe = (ImageView) findViewById(R.id.btn_thembanbe);
		ImageView btnHome = (ImageView) findViewById(R.id.btn_home);

		// Clears the shared static saved-state reference before this board is wired up.
		ChessApplication.stateGame = null;
		gameLayout = (ChessLayout) findViewById(R.id.screen_game);
		// Board events such as moves, the chat button and settings come back to this activity
		// through IChessEventListener.
		gameLayout.setChessListener(this);
		gameLayout.setEnableSound(ChessApplication.getConfigSound());
		ImageView btnChatBack = (ImageView) findViewById(R.id.layout_chat_btn_back);
		ImageView btnChatSend = (ImageView) findViewById(R.id.layout_chat_btn_send);
		ImageView btnBackSetting = (ImageView) findViewById(R.id.btn_back_setting);
		ImageView btnThoiGianNghi = (ImageView) findViewById(R.id.btn_thoigiannghi);
		ImageView btnLuuVanCo = (ImageView) findViewById(R.id.btn_luuvanco);
		ImageView btnCatDatKhac = (ImageView) findViewById(R.id.btn_catdatkhac);
		ImageView btnBackSaveGame = (ImageView) findViewById(R.id.btn_back_save_game);
		ImageView btnSaveGameSave = (ImageView) findViewById(R.id.layout_save_game_btn_save);
		ImageView btnBackSetTime = (ImageView) findViewById(R.id.btn_back_set_time);
		ImageView btnSendRequestTime = (ImageView) findViewById(R.id.btn_send_request_time);
		ImageView btnReadyReady = (ImageView) findViewById(R.id.layout_ready_btn_ready);
		ImageView btnReadyQuit = (ImageView) findViewById(R.id.layout_ready_btn_quit);
		ImageView btnStartGame = (ImageView) findViewById(R.id.btn_start_game);

		layout_watting = (RelativeLayout) findViewById(R.id.layout_watting);
		layout_ready = (RelativeLayout) findViewById(R.id.layout_ready);

		Utils.hilightIv(new ImageView[] { btnMoi, btnXepHang, btnThanhTich, btnThemBanBe, btnHome, btnChatBack,
			btnChatSend, btnBackSetting,
			btnThoiGianNghi, btnLuuVanCo, btnCatDatKhac, btnBackSaveGame, btnSaveGameSave, btnSendRequestTime,
			btnBackSetTime, btnStartGame, btnReadyReady, btnReadyQuit });
		// Every overlay starts GONE; startLayout makes it VISIBLE and endLayout returns it to GONE
		// after its slide.
		layoutChat = (RelativeLayout) findViewById(R.id.layout_chat);
		layoutChat.setVisibility(View.GONE);

		layoutSetting = (RelativeLayout) findViewById(R.id.settingLayout);
		layoutSetting.setVisibility(View.GONE);

		saveGameLayout = (LinearLayout) findViewById(R.id.saveGameLayout);
		saveGameLayout.setVisibility(View.GONE);

		changeTimeLayout = (LinearLayout) findViewById(R.id.changeTimeLayout);
		changeTimeLayout.setVisibility(View.GONE);

		timeSelectStartLayout = (RelativeLayout) findViewById(R.id.timer_select_layout);
		timeSelectStartLayout.setVisibility(View.GONE);

		mListChat = (ListView) findViewById(R.id.layout_chat_list_chat);
		edChat = (EditText) findViewById(R.id.layout_chat_ed_chat);

		adapterChat = new AdapterChat(this);
		mListChat.setAdapter(adapterChat);

		// The keyboard's action key is set to DONE, and the listener below also accepts SEARCH or
		// a hardware Enter key-down to send the text.
		edChat.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edChat.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendTextChat();
					// Returning true marks the action as handled so the editor does not run its
					// own default action.
					return true;
				}
				return false;
			}
		});

		edChat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke cancels the pending "stopped typing" message and sends "typing", or
				// "stopped typing" once the field is empty; afterTextChanged then schedules the stop
				// message 3000 ms later, so it fires 3 s after the last edit.
				handler.removeCallbacks(hideTyping);
				if (netEngine != null) {
					netEngine.sendTyping(s.length() > 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				sendTyping(3000);
			}
		});
		// These overlays consume every touch, so taps on them never reach the board or menu
		// underneath.
		layoutChat.setOnTouchListener(touchListener);
		layoutSetting.setOnTouchListener(touchListener);
		saveGameLayout.setOnTouchListener(touchListener);
		changeTimeLayout.setOnTouchListener(touchListener);

		// Walks both time groups by index and restyles only RadioButton children; other child
		// views are left as they are.
		RadioGroup rgTimeSelectBegin = (RadioGroup) findViewById(R.id.rg_time_select_begin);
		RadioGroup rgTimeSelect = (RadioGroup) findViewById(R.id.rg_time_select);

		int count = rgTimeSelect.getChildCount();
		for (int i = 0; i < count; i++) {
			View vt = rgTimeSelectBegin.getChildAt(i);
			if (vt instanceof RadioButton) {
				TextView tv = (TextView) vt;
				MyFont.changeFontHeveticaNeueRegular(this, tv);
			}

			vt = rgTimeSelect.getChildAt(i);
			if (vt instanceof RadioButton) {
				TextView tv = (TextView) vt;
				MyFont.changeFontHeveticaNeueRegular(this, tv);
			}
		}

		TextView tvTimerSelectTitle = (TextView) findViewById(R.id.timer_select_title);
		TextView tvTitleSetting = (TextView) findViewById(R.id.title_setting);
		TextView tvChatTitle = (TextView) findViewById(R.id.layout_chat_title);
		tvReadyState = (TextView) findViewById(R.id.layout_ready_player_state);
		EditText etSaveGame = (EditText) findViewById(R.id.layout_save_game_et);
		EditText etChat = (EditText) findViewById(R.id.layout_chat_ed_chat);

		MyFont.changeFontHeveticaNeueBold(this, tvTimerSelectTitle);
		MyFont.changeFontHeveticaNeueBold(this, tvTitleSetting);
		MyFont.changeFontHeveticaNeueBold(this, tvChatTitle);
		MyFont.changeFontHeveticaNeueBold(this, etSaveGame);
		MyFont.changeFontHeveticaNeueBold(this, etChat);
		MyFont.changeFontHeveticaNeueBold(this, tvReadyState);
	}

	/**
	 * Only schedules hideTyping, which sends a not-typing signal after delayMillis; earlier posts
	 * are removed by onTextChanged, not here, so one stop message follows the last edit.
	 */
	private void sendTyping(int delayMillis) {
		handler.postDelayed(hideTyping, delayMillis);
	}

	/**
	 * auto sign in account.
	 */
	private void autoSignIn() {
		BaseGameUtils.verifySampleSetup(this, R.string.app_id);

		// start the sign-in flow
		mSignInClicked = true;
		// Setting mSignInClicked lets onConnectionFailed start the resolution flow even after the
		// automatic-attempt flag has been used up; success arrives in onConnected.
		mGoogleApiClient.connect();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids in CLICKABLES; views not listed there never reach this method.
		switch (v.getId()) {
		case R.id.layout_save_game_btn_save:
			goToSaveGame();
			break;
		// Quitting from the ready panel tells the rival, tears the match down and then offers to
		// invite again.
		case R.id.layout_ready_btn_quit:
			if (netEngine != null) {
				netEngine.sendExit();
			}
			finishAllGame();
			showAlterReconnect();
			break;
		case R.id.layout_ready_btn_ready:
			// The first press announces readiness; once onReady has set isReady, a further press
			// asks NetEngine to begin a renewed match instead.
			if (isReady == false) {// chua san sang
				if (netEngine != null) {
					netEngine.sendReady();
				}
			} else {
				if (netEngine != null) {
					netEngine.beginRenewThree();
				}
			}
			break;
		case R.id.btn_start_game:
			// send time delta
			beginSendTimeDelta();
			break;
		case R.id.btn_send_request_time:
			// send time delta
			beginSendTimeDeltaTwo();
			break;
		case R.id.btn_back_set_time:
			// Each back button acts only when its overlay is VISIBLE and each open button only
			// when it is GONE, so a tap on an overlay already in that state does nothing.
			if (changeTimeLayout.getVisibility() == View.VISIBLE) {
				endLayout(changeTimeLayout);
			}
			break;
		case R.id.btn_thoigiannghi:
			if (changeTimeLayout.getVisibility() == View.GONE) {
				startLayout(changeTimeLayout, true);
			}
			break;
		case R.id.btn_back_save_game:
			if (saveGameLayout.getVisibility() == View.VISIBLE) {
				endLayout(saveGameLayout);
			}
			break;
		case R.id.btn_luuvanco:
			if (saveGameLayout.getVisibility() == View.GONE) {
				startLayout(saveGameLayout, true);
			}
			break;
		case R.id.btn_catdatkhac:

			// Opens settings without the in-game extra that onSettings adds.
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_bottom, -1);
			break;
		case R.id.btn_back_setting:
			if (layoutSetting.getVisibility() == View.VISIBLE) {
				endLayout(layoutSetting);
			}
			break;
		case R.id.layout_chat_btn_send:
			sendTextChat();
			break;
		case R.id.layout_chat_btn_back:
			// Closing chat hides the keyboard and resets the board's chat icon from the unread
			// image set in onMessageReceiver.
			KeyboardSupport.hideKeyboard(this, edChat);
			if (gameLayout != null)
				gameLayout.changeImageType(R.drawable.ic_chat);
			endLayout(layoutChat);
			break;
		case R.id.btn_home:
			// Clears the sign-in flag so a later connection failure does not relaunch resolution,
			// then closes the board or the activity.
			mSignInClicked = false;
			processBackPress();
			break;
		case R.id.btn_moinguoichoi:
			// Inviting makes this device host; the arguments limit the picker to exactly one
			// opponent, and its result is handled in handleSelectPlayersResult.
			isHost = true;
			Intent selectOpponentsIntent;
			// If building the intent throws, the player is sent back through processBackPress
			// instead of seeing a picker.
			try {
				selectOpponentsIntent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1);
			}
			catch (Exception e) {
				processBackPress();
				return;
			}
			switchToScreen(R.id.screen_wait);
			startActivityForResult(selectOpponentsIntent, RC_SELECT_PLAYERS);
			break;
		case R.id.btn_xephang:
			if (mGoogleApiClient != null) {
				// The intent is built once only to see whether it throws, then built again for the
				// launch.
				try {
					Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
				}
				catch (Exception e) {
					processBackPress();
					return;
				}
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
			}
			break;
		case R.id.btn_thanhtich:
			if (mGoogleApiClient != null) {
				try {
					Games.Achievements.getAchievementsIntent(mGoogleApiClient);
				}
				catch (Exception e) {
					processBackPress();
					return;
				}
				startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			}
			break;
		case R.id.button_accept_popup_invitation:
			// Invitation
			acceptInviteToRoom(mIncomingInvitationId);
			mIncomingInvitationId = null;
			break;
		default:
			break;
		}
	}

	private void showAlterReconnect() {
		// Offers a new match after a quit or rival exit: OK reopens opponent selection as host,
		// while Cancel only closes the dialog and leaves the current screen in place.
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Disconnected. Please try again.");
		builder.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isHost = true;
				Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 1);

				switchToScreen(R.id.screen_wait);
				startActivityForResult(intent, RC_SELECT_PLAYERS);
			}
		});
		builder.setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void beginSendTimeDelta() {
		// Starts the match clock from the opening time picker: hides the waiting overlay and
		// picker, maps the checked button to a time value, sends it to the rival and applies it
		// locally. getCheckedRadioButtonId returns -1 when nothing is checked, so then nothing is
		// sent and the picker just closes. An unlisted id keeps 300, and rbt180 gives 60 * 3 =
		// 180. Without a NetEngine the match is closed instead.
		layout_watting.setVisibility(View.GONE);
		endLayout(timeSelectStartLayout);

		RadioGroup rgTimeSelectBegin = (RadioGroup) findViewById(R.id.rg_time_select_begin);
		int id = rgTimeSelectBegin.getCheckedRadioButtonId();

		if (id > 0) {
			int deltaTime = 300;

			switch (id) {
			case R.id.rbt30:
				deltaTime = 30 * 1;
				break;
			case R.id.rbt60:
				deltaTime = 60 * 1;
				break;
			case R.id.rbt120:
				deltaTime = 120 * 1;
				break;
			case R.id.rbt180:
				deltaTime = 60 * 3;
				break;
			case R.id.rbt240:
				deltaTime = 60 * 4;
				break;
			default:
				break;
			}
			if (netEngine != null) {
				netEngine.sendTimeDelta(deltaTime);
				if (gameLayout != null) {
					gameLayout.resetDelta(deltaTime);
				}
			} else {
				finishGame();
				processBackPress();
			}
		}
	}

	public void beginSendTimeDeltaTwo() {
		// Same mapping as beginSendTimeDelta, but reads the in-game change-time picker and leaves
		// changeTimeLayout and the waiting overlay as they are.
		RadioGroup rgTimeSelect = (RadioGroup) findViewById(R.id.rg_time_select);
		int id = rgTimeSelect.getCheckedRadioButtonId();
		if (id > 0) {
			int deltaTime = 300;

			switch (id) {
			case R.id.rb30:
				deltaTime = 30 * 1;
				break;
			case R.id.rb60:
				deltaTime = 60 * 1;
				break;
			case R.id.rb120:
				deltaTime = 120 * 1;
				break;
			case R.id.rb180:
				deltaTime = 60 * 3;
				break;
			case R.id.rb240:
				deltaTime = 60 * 4;
				break;
			default:
				break;
			}

			if (netEngine != null) {
				netEngine.sendTimeDelta(deltaTime);
				if (gameLayout != null) {
					gameLayout.resetDelta(deltaTime);
				}
			} else {
				finishGame();
				processBackPress();
			}
		}
	}

	public void goToSaveGame() {
		EditText et = (EditText) findViewById(R.id.layout_save_game_et);
		// Trim removes outer whitespace, then each remaining whitespace character such as a tab
		// becomes one plain space; an empty result or a name already in MyDatabase shows the
		// failure dialog instead of saving.
		String fileName = et.getText().toString().trim();
		fileName = fileName.replaceAll("\\s", " ");

		if (fileName.length() > 0) {
			MyDatabase db = new MyDatabase(this);
			if (db.checkExists(fileName)) {
				DialogUtils.showDialogWithMessageAndTitle(GameOnlineActivity.this,
					getString(R.string.string_save_game_fail), getString(R.string.string_alter));
			} else {
				saveGame(fileName);
			}
		} else {
			DialogUtils.showDialogWithMessageAndTitle(GameOnlineActivity.this,
				getString(R.string.string_save_game_fail), getString(R.string.string_alter));
		}

	}

	private void saveGame(final String fileName) {
		// Snapshots the engine together with both players' timers, the delta and the board state
		// into a StateGame, then writes it off the UI thread.
		Engine engine = gameLayout.getEngine();
		StateGame state = new StateGame(engine);
		state.setTotalUser1(gameLayout.getTotalTimerUser1());
		state.setTotalUser2(gameLayout.getTotalTimerUser2());
		state.setDelta(gameLayout.getDelta());
		state.setState(gameLayout.getGameState());

		GameObject obj = new GameObject();
		// Saved as a two-player game, so it loads on a local two-player board.
		obj.setGame_type(ChessApplication.PER_VS_PER_OFF);
		obj.setName(fileName);
		obj.setStateGame(state);

		// Cancels a still-running earlier save before starting this one; an AsyncTask instance can
		// execute only once, so a new task is created for each save.
		if (saveGame != null) {
			saveGame.cancel(true);
		}
		saveGame = new SaveGame();
		saveGame.execute(obj);
	}

	/**
	 * Writes the state file in the background, then on the UI thread records the game in
	 * MyDatabase only if the write succeeded, and reports success or failure in a dialog.
	 */
	private class SaveGame extends AsyncTask<GameObject, Void, Boolean> {
		private GameObject gameObject = null;

		@Override
		protected Boolean doInBackground(GameObject... objects) {
			// A null argument counts as a failed save.
			if (objects[0] != null) {
				gameObject = objects[0];
				return FileSupport.writeToFile(gameObject.getStateGame(), GameOnlineActivity.this,
					gameObject.getFile_name());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				MyDatabase db = new MyDatabase(GameOnlineActivity.this);
				db.saveGame(gameObject);
				db.close();
				DialogUtils.showDialogWithMessageAndTitle(GameOnlineActivity.this,
					getString(R.string.string_save_game_success), getString(R.string.string_alter));
			} else {
				DialogUtils.showDialogWithMessageAndTitle(GameOnlineActivity.this,
					getString(R.string.string_save_game_fail), getString(R.string.string_alter));
			}
		}
	}

	private void sendTextChat() {
		// Sends the trimmed text, echoes it into the local list as FROM_ME and scrolls to it;
		// blank text sends nothing but still clears the field. Before a match exists nothing
		// happens and the text stays in place.
		if (netEngine != null) {
			String ms = edChat.getText().toString().trim();
			if (ms.length() > 0) {
				netEngine.sendMessage(ms);
				ChatMessage msg = new ChatMessage();
				msg.setFrom(ChatMessage.FROM_ME);
				msg.setMessage(ms);
				adapterChat.addMessage(msg);
				mListChat.setSelection(adapterChat.getCount() - 1);
			}

			edChat.setText("");
		}
	}

	private void showDialogConnected() {
		// Informational dialog shown when the waiting room completes, just before the match
		// starts.
		Builder b = new Builder(this);
		b.setTitle(getString(R.string.string_alter));
		b.setMessage(getString(R.string.string_connected_room));
		b.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog d = b.create();
		d.show();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Result code 10001 is checked before any request code: it shows a sign-out toast, stops
		// network polling, shows the full-screen ad and closes the activity.
		if (responseCode == 10001) {
			ToastUtils.showToast("Sign out successfully", getApplicationContext());
			networkHandler.removeCallbacksAndMessages(null);
			MainActivity.loadQCFull(this);
			finish();
			return;
		}
		switch (requestCode) {
		case RC_SELECT_PLAYERS:
			// we got the result from the "select players" UI -- ready to create
			// the room
			handleSelectPlayersResult(responseCode, intent);
			break;
		case RC_INVITATION_INBOX:
			// we got the result from the "select invitation" UI
			handleInvitationInboxResult(responseCode, intent);
			break;
		case RC_WAITING_ROOM:
			// we got the result from the "waiting room" UI
			// responseCode 10005:LEAVE_ROOM
			// responseCode -1: ok
			// responseCode 0: quit to invite
			if (responseCode == Activity.RESULT_OK) {
				// The match starts only on RESULT_OK; the join time is stored before startGame
				// because NetEngine is built with timeJoin.
				showDialogConnected();
				// start game
				timeJoin = System.currentTimeMillis();
				startGame(true);
			} else if (responseCode == 10005) {// LEAVE ROOM
				// Leaving the room and then running processBackPress closes the board or, off the
				// board, signs out and finishes the activity.
				leaveRoom();
				processBackPress();
			} else if (responseCode == Activity.RESULT_CANCELED) {// QUIT - Remove from waiting room
				// Cancel only leaves the room; onLeftRoom then returns to the main screen.
				leaveRoom();
			}
			break;
		case RC_SIGN_IN:
			// The Activity that returns the sign-in intent call. We need to deal
			// directly with the results of the sign-in process.

			mSignInClicked = false;
			mResolvingConnectionFailure = false;

			// A successful sign-in reconnects the client, and onConnected continues the flow from
			// there.
			if (responseCode == Activity.RESULT_OK) {// sign-in success
				mGoogleApiClient.connect();
			} else {
				// Bring up an error dialog to alert the user that sign-in
				// failed.
				BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_other_error);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, responseCode, intent);
	}

	// Handle the result of the "Select players UI" we launched when the user clicked the
	// "Invite friends" button. We react by creating a room with those players.
	private void handleSelectPlayersResult(int response, Intent data) {
		// A cancelled picker returns to the main screen without creating a room.
		if (response != Activity.RESULT_OK) {
			switchToMainScreen();
			return;
		}

		// get the invitee list
		final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
		int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

		// Auto-match criteria are built only when the picker asked for random opponents; with only
		// invitees both counts read 0 and the room holds just the invited players.
		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
		}

		// create the room
		RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
		rtmConfigBuilder.addPlayersToInvite(invitees);
		// This activity is also the RoomUpdateListener given to builder, so onRoomCreated follows
		// the create call below.
		rtmConfigBuilder.setMessageReceivedListener(this);
		rtmConfigBuilder.setRoomStatusUpdateListener(this);
		if (autoMatchCriteria != null) {
			rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}
		switchToScreen(R.id.screen_wait);
		// The screen is kept on during the handshake; leaveRoom, finishGame and onStop clear the
		// flag.
		keepScreenOn();
		Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
	}

	// Handle the result of the invitation inbox UI, where the player can pick an invitation
	// to accept. We react by accepting the selected invitation, if any.
	private void handleInvitationInboxResult(int response, Intent data) {
		if (response != Activity.RESULT_OK) {
			switchToMainScreen();
			return;
		}

		Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

		// accept invitation
		acceptInviteToRoom(inv.getInvitationId());
	}

	// Accept the given invitation.
	void acceptInviteToRoom(String invId) {
		// accept the invitation
		RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
		// Joining follows the same path as creating: onJoinedRoom shows the waiting room, whose OK
		// result starts the match.
		roomConfigBuilder.setInvitationIdToAccept(invId).setMessageReceivedListener(this)
			.setRoomStatusUpdateListener(this);
		switchToScreen(R.id.screen_wait);
		keepScreenOn();
		Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());
	}

	@Override
	public void onStop() {
		// stop trying to keep the screen on
		stopKeepingScreenOn();

		super.onStop();
	}

	@Override
	public void onStart() {
		// Signs in on every start while the client is not connected, before the superclass call.
		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			autoSignIn();
		}
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// if we're on the game screen, don't let the BACK key take us back to the main screen --
		// let it do its normal thing (leaves the room).
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurScreen == R.id.screen_game) {
			// Consumes Back on the game screen so onBackPressed does not also run.
			leaveRoom();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void leaveRoom() {
		// Resets the join time and the screen-on flag, then leaves the room if there is one and
		// shows the waiting screen until onLeftRoom switches to the main screen; without a room it
		// goes to the main screen directly.
		timeJoin = 0;
		stopKeepingScreenOn();
		if (mRoomId != null) {
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
			mRoomId = null;
			switchToScreen(R.id.screen_wait);
		} else {
			switchToMainScreen();
		}
	}

	@Override
	protected void onDestroy() {
		// Leaves any room and removes the polling runnable so it no longer reposts after
		// destruction.
		leaveRoom();
		networkHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Show the waiting room UI to track the progress of other players as they enter the
	// room and get connected.
	void showWaitingRoom(Room room) {
		// minimum number of players required for our game
		// For simplicity, we require everyone to join the game before we start it
		// (this is signaled by Integer.MAX_VALUE).
		final int MIN_PLAYERS = Integer.MAX_VALUE;
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, room, MIN_PLAYERS);

		// show waiting room UI
		startActivityForResult(i, RC_WAITING_ROOM);
	}

	// Called when we are invited to a multiplayer game by someone.
	@Override
	public void onInvitationReceived(Invitation invitation) {
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId
		// and show the popup on the screen.
		mIncomingInvitationId = invitation.getInvitationId();
		((TextView) findViewById(R.id.incoming_invitation_text))
			.setText(invitation.getInviter().getDisplayName() + " " + getString(R.string.is_inviting_you));
		switchToScreen(mCurScreen); // This will show the invitation popup
	}

	@Override
	public void onInvitationRemoved(String invitationId) {
		// Hides the popup only if the withdrawn invitation is the one currently stored.
		if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
			mIncomingInvitationId = null;
			switchToScreen(mCurScreen); // This will hide the invitation popup
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The player is signed in.

		Games.Invitations.registerInvitationListener(mGoogleApiClient, this);

		// if we have accepted an invitation via push notification, we have
		// a non-null connection hint and can join the game in the onConnected
		// callback.
		if (connectionHint != null) {
			// An invitation accepted from a notification arrives in the hint and is joined
			// directly, skipping the main screen.
			Invitation inv = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
			if (inv != null && inv.getInvitationId() != null) {
				acceptInviteToRoom(inv.getInvitationId());
				return;
			}
		}

		switchToMainScreen();
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Attempt to reconnect
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// While a resolution is under way further failures are ignored; the flag is reset when the
		// RC_SIGN_IN result arrives.
		if (mResolvingConnectionFailure) {
			// already resolving
			return;
		}

		// if the sign-in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInFlow) {
			// Both flags are cleared before resolving, so the automatic attempt happens at most
			// once per activity instance and a manual one once per request.
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
				connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error));
		}
	}

	/**********************
	 * REALTIME CALLBACKS *
	 **********************/

	// Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
	// is connected yet).
	@Override
	public void onConnectedToRoom(Room room) {
		// get room ID, participants and my ID:
		mRoomId = room.getRoomId();
		mParticipants = room.getParticipants();
		mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));

		// The role comes from this player's position in the participant list: index 1 makes this
		// device host, any other index makes it guest. For example with participants A then B and
		// mMyId equal to B's id, i is 1 when B is reached, so isHost becomes true and playerName
		// comes from A. This overrides the isHost set when inviting.
		int i = 0;
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equalsIgnoreCase(mMyId)) {
				if (i == 1) {
					isHost = true;
				} else {
					isHost = false;
				}
				myUserName = p.getDisplayName();
			} else {
				playerName = p.getDisplayName();
			}
			i++;
		}
	}

	// Called when we leave the room. We return to the main screen.
	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		switchToMainScreen();
	}

	// Called when we get disconnected from the room.
	@Override
	public void onDisconnectedFromRoom(Room room) {
		// Cleared first so sendMessage and finishGame no longer use the room.
		mRoomId = null;

		// The dialog appears only while a match is running and not yet finished; setting
		// isFinishGame first keeps repeated disconnect events from stacking dialogs.
		if (gameLayout.isStopGame() == false && isFinishGame == false) {
			isFinishGame = true;

			Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.string_alter));
			b.setMessage(getString(R.string.string_disconnect_room));
			b.setPositiveButton(getString(R.string.string_ok_2), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					finishAllGame();
				}
			});
			AlertDialog d = b.create();
			d.show();

		}
	}

	private void finishAllGame() {
		// Full teardown used by quit, errors and disconnects: silences the board, stops its timer,
		// leaves the room through finishGame and returns to the main screen.
		if (gameLayout != null) {
			gameLayout.stopSound();
			gameLayout.stopTimer();
		}

		finishGame();
		switchToMainScreen();
	}

	void showGameError() {
		// Shows the generic problem dialog and tears the match down; every room callback that gets
		// a non-OK status comes here.
		BaseGameUtils.makeSimpleDialog(this, getString(R.string.game_problem));

		finishAllGame();
	}

	// Called when room has been created
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		// A failed create tears down; success shows the waiting room, which later reports through
		// RC_WAITING_ROOM.
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			showGameError();
			return;
		}

		// show the waiting room UI
		showWaitingRoom(room);
	}

	// Called when room is fully connected.
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			showGameError();
			return;
		}
		// Only refreshes the participant list; the match itself starts from the waiting-room
		// result.
		updateRoom(room);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK) {
			showGameError();
			return;
		}

		// show the waiting room UI
		showWaitingRoom(room);
	}

	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		// Each peer status change only refreshes mParticipants, so sendMessage sees current
		// participant statuses.
		updateRoom(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateRoom(room);
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);
	}

	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		updateRoom(room);
	}

	void updateRoom(Room room) {
		// Keeps mParticipants in step with the room; a null room leaves the previous list in
		// place.
		if (room != null) {
			mParticipants = room.getParticipants();
		}
	}

	// Start the gameplay phase of the game.
	void startGame(boolean multiplayer) {
		// mMultiplayer gates sendMessage and narrows where the invitation popup may show.
		mMultiplayer = multiplayer;
		startGame(myUserName);
	}

	// Called when we receive a real-time message from the network.
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		byte[] buf = rtm.getMessageData();

		// Messages this player sent are ignored, and so is everything that arrives before
		// NetEngine exists.
		if (rtm.getSenderParticipantId().equalsIgnoreCase(mMyId) == false && netEngine != null) {// receiver message
			netEngine.receiverMessage(buf);
		}
	}

	/**
	 * -1 until the first switchToScreen; onKeyDown and the invitation handlers read it.
	 */
	int mCurScreen = -1;

	void switchToScreen(int screenId) {
		// make the requested screen visible; hide all others.
		for (int id : SCREENS) {
			findViewById(id).setVisibility(screenId == id ? View.VISIBLE : View.GONE);
		}
		// Recorded so the invitation callbacks can rerun this with the same screen just to refresh
		// the popup.
		mCurScreen = screenId;

		// should we show the invitation popup?
		boolean showInvPopup;
		if (mIncomingInvitationId == null) {
			// no invitation, so no popup
			showInvPopup = false;
		} else if (mMultiplayer) {
			// if in multiplayer, only show invitation on main screen
			showInvPopup = (mCurScreen == R.id.screen_main);
		} else {
			// single-player: show on main screen and gameplay screen
			showInvPopup = (mCurScreen == R.id.screen_main || mCurScreen == R.id.screen_game);
		}
		// The popup is a separate view outside SCREENS, so it is shown or hidden on its own after
		// the screen switch.
		findViewById(R.id.invitation_popup).setVisibility(showInvPopup ? View.VISIBLE : View.GONE);
	}

	void switchToMainScreen() {
		// Always hides the waiting overlay, but shows the main screen only while signed in;
		// otherwise the current screen stays.
		layout_watting.setVisibility(View.GONE);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			switchToScreen(R.id.screen_main);
		}
	}

	// Sets the flag to keep this screen on. It's recommended to do that during the
	// handshake when setting up a game, because if the screen turns off, the game
	// has to be reset.
	void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// Clears the flag that keeps the screen on.
	void stopKeepingScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onBackPressed() {
		// Back closes one open overlay per press in this order: change time, save, settings, chat.
		// With none open it asks before leaving during a match, and outside one it leaves the
		// board or the activity.
		if (changeTimeLayout.getVisibility() == View.VISIBLE) {
			endLayout(changeTimeLayout);
			return;
		}

		if (saveGameLayout.getVisibility() == View.VISIBLE) {
			endLayout(saveGameLayout);
			return;
		}

		if (layoutSetting.getVisibility() == View.VISIBLE) {
			endLayout(layoutSetting);
			return;
		}

		if (layoutChat.getVisibility() == View.VISIBLE) {
			KeyboardSupport.hideKeyboard(this, edChat);
			if (gameLayout != null)
				gameLayout.changeImageType(R.drawable.ic_chat);
			endLayout(layoutChat);
			return;
		}
		// inPlayer is true from onCreateEngine until finishGame.
		if (inPlayer) {// exit game
			onReturn(true);
		} else {

			// processBackPress may already finish the activity; the ad, the polling stop and the
			// default back handling still run afterwards.
			processBackPress();
			MainActivity.loadQCFull(this);
			networkHandler.removeCallbacksAndMessages(null);
			super.onBackPressed();
		}
	}

	private void processBackPress() {
		// Clears mRoomId; callers that need to leave the room do so before this runs. If the board
		// is visible it slides away, hides the ready panel and restores the menu banner; otherwise
		// it signs out, disconnects and finishes with the slide-out animation, ignoring any
		// exception from sign-out.
		mRoomId = null;
		if (gameLayout.getVisibility() == View.VISIBLE) {
			endLayout(gameLayout);
			layout_ready.setVisibility(View.GONE);
			setupAds();
		} else {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				try {
					Games.signOut(mGoogleApiClient);
					mGoogleApiClient.disconnect();
				}
				catch (Exception e) {

				}
			}
			finish();
			overridePendingTransition(-1, R.anim.slide_out_bottom);
		}
	}

	/**
	 * isReady follows the ready handshake, set by onReady and cleared by showDraw and onRenew;
	 * isFinishGame marks the current match over and suppresses the exit prompt and the disconnect
	 * dialog.
	 */
	private boolean isReady = false, isFinishGame = false;

	@Override
	public void sendMessage(byte[] message) {
		// Outgoing path for NetEngine, sending the bytes to every other participant; nothing is
		// sent outside multiplayer, while disconnected or without a room.
		if (mMultiplayer == false || mGoogleApiClient.isConnected() == false || mRoomId == null) {
			return;
		}
		for (Participant p : mParticipants) {
			if (p.getParticipantId().equals(mMyId)) {
				continue;
			}
			// A participant not in STATUS_JOINED is skipped with a toast instead of being sent to.
			if (p.getStatus() != Participant.STATUS_JOINED) {

				Toast.makeText(this, "Diconnect", Toast.LENGTH_SHORT).show();
				continue;
			}

			// Reliable messages go one participant at a time; the null callback means no delivery
			// confirmation comes back here.
			Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, null, message, mRoomId,
				p.getParticipantId());
		}

	}

	private void goToMainScreen() {
		// Used when the player confirms leaving: stops the board, marks it over and tells the
		// rival before leaving the room, since sendMessage needs mRoomId. finishGame then skips
		// its own leave because mRoomId is already null.
		if (gameLayout != null) {
			gameLayout.stopSound();

			gameLayout.stopTimer();
			gameLayout.setGameOver();
		}

		if (netEngine != null) {
			netEngine.sendGameOver();
		}
		if (Games.RealTimeMultiplayer != null && mRoomId != null && mGoogleApiClient != null) {
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
			mRoomId = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		finishGame();
		switchToMainScreen();
	}

	@Override
	public void onReturn(boolean returnButton) {
		// Asks for confirmation only while a match is running and not finished; otherwise it
		// returns to the menu at once. returnButton is not read.
		if (gameLayout != null && gameLayout.isStopGame() == false && isFinishGame == false) {
			Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.string_alter));
			b.setMessage(getString(R.string.string_ask_exit));
			b.setPositiveButton(getString(R.string.string_ok_1), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					goToMainScreen();
				}
			});
			b.setNegativeButton(getString(R.string.string_cancel2), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog d = b.create();
			d.show();
		} else {
			finishGame();
			switchToMainScreen();
		}
	}

	@Override
	public void onChangePlayerType() {
		// Opens the chat overlay from the board.
		startLayout(layoutChat, true);
	}

	/** Game Section */
	public void startGame(String userName) {
		// Builds a fresh NetEngine on each call with the side number from isHost and the stored
		// timeJoin.
		if (isHost) {
			netEngine = new NetEngine(userName, 1, timeJoin);
		} else {
			netEngine = new NetEngine(userName, 0, timeJoin);
		}

		isFinishGame = false;
		// All three listeners are registered before synBeginPlayer, so the first exchange already
		// reaches this activity.
		netEngine.setOnSendMessageListener(this);
		netEngine.setOnMessageReceiver(this);
		netEngine.setOnStateListener(this);

		netEngine.synBeginPlayer(true);
		// The waiting overlay stays up until onDeltaTimeChange or beginSendTimeDelta hides it.
		layout_watting.setVisibility(View.VISIBLE);

		// -1 for both totals is passed straight to the board's startGame.
		onCreateEngine(netEngine, -1, -1);

	}

	public void onCreateEngine(Engine engine, int totalUser1, int totalUser2) {
		// Starts the board with the engine, marks the activity as in a match, slides the board in,
		// sets both names and moves the banner to the in-game slot.
		gameLayout.startGame(engine, totalUser1, totalUser2);
		inPlayer = true;
		startLayout(gameLayout, true);

		gameLayout.setNameOfCurrentPlayer(myUserName);
		gameLayout.setNameOfRivalPlayer(playerName);
		setupAdsPlayer();
	}

	@SuppressWarnings("deprecation")
	private void startLayout(final View p, boolean withAnimation) {
		// Slides p up from one parent height below to its place over 500 ms, or shows it at once
		// without animation. It is made VISIBLE before the animation starts so it draws while
		// moving, and clearAnimation first drops any slide still running on it.
		if (withAnimation) {
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					p.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					p.setVisibility(View.VISIBLE);
					p.clearAnimation();
					p.postInvalidate();
				}
			});
			p.clearAnimation();
			p.setVisibility(View.VISIBLE);
			p.startAnimation(animation);
		} else {
			p.setVisibility(View.VISIBLE);
		}
	}

	private void endLayout(final View p) {
		// Slides p down by one parent height over 500 ms and sets GONE only when that ends, so
		// during the slide getVisibility still reports VISIBLE.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 1.0f);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				p.setVisibility(View.GONE);
				p.clearAnimation();
			}
		});
		p.clearAnimation();
		p.startAnimation(animation);
	}

	@Override
	public void onMoved() {
		// After a local move, sends the rival's total timer and calls changeState(true), the
		// opposite of receiveMoved; nothing happens without an engine or while the client is
		// disconnected.
		if (netEngine != null && mGoogleApiClient.isConnected()) {
			int timeRival = gameLayout.getTotalTimerUser2();// rival
			netEngine.sendTime(timeRival);
			if (gameLayout != null) {
				gameLayout.changeState(true);
			}
		}
	}

	@Override
	public void receiveMoved() {
		if (gameLayout != null) {
			gameLayout.changeState(false);
		}
	}

	@Override
	public void onFirstStart(boolean player1) {
		if (this.gameLayout != null) {
			// The board state is the inverse of player1, matching receiveMoved's false and
			// onMoved's true.
			gameLayout.changeState(!player1);
		}
	}

	@Override
	public void onDrawed(boolean player1) {
		// Only a report with player1 true ends the board and counts a draw; a false report changes
		// nothing here.
		if (player1) {
			if (gameLayout != null) {
				gameLayout.onGameOver();
			}

			addLeaderDraws();
		}
	}

	@Override
	public void onShowTime() {
		// The opening time picker appears without animation.
		startLayout(timeSelectStartLayout, false);
	}

	@Override
	public void onDeltaTimeChange(int deltaTime) {
		// The rival's chosen time arrives: the waiting overlay is hidden and the board clock is
		// reset to it, mirroring what beginSendTimeDelta does for the sender.
		if (this.gameLayout != null) {
			layout_watting.setVisibility(View.GONE);
			gameLayout.resetDelta(deltaTime);
		}
	}

	@Override
	public void onYouWin() {

		// Counts the win, which also adds win points to the total score and may unlock an
		// achievement, then tears the match down and shows the full-screen ad.
		addLeaderBoardWin();
		finishGame();
		MainActivity.loadQCFull(this);

	}

	@Override
	public void onYouLost() {
		// A loss counts only on the loss board; the total score is left unchanged.
		addLeaderLoss();
		finishGame();
		MainActivity.loadQCFull(this);
	}

	@Override
	public void onMessageReceiver(String message) {
		// Adds the rival's text to the chat list, scrolls to it and switches the board's chat icon
		// to the unread image until chat is closed.
		ChatMessage msg = new ChatMessage();
		msg.setFrom(ChatMessage.FROM_FRIEND);
		msg.setMessage(message);
		adapterChat.addMessage(msg);
		mListChat.setSelection(adapterChat.getCount() - 1);
		if (gameLayout != null)
			gameLayout.changeImageType(R.drawable.ic_chat_focus);
	}

	@Override
	public void onTyping(boolean isTyping) {
		adapterChat.setFriendTyping(isTyping);
	}

	@Override
	public void onSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		// Same as the settings button, but adds the extra in with value game_online.
		intent.putExtra("in", "game_online");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, -1);
	}

	@Override
	public void onFinish() {
		// Match ended from the rival side: full teardown, then the offer to invite again.
		finishAllGame();
		showAlterReconnect();
	}

	@Override
	public void onReady() {
		// Sets isReady, so the label shows the ready state and the next ready-button press calls
		// beginRenewThree instead of sendReady.
		isReady = true;
		changeStateReady(isReady);
	}

	private void changeStateReady(boolean isReady) {
		// Icon and text are swapped together so they always show the same state.
		if (isReady) {
			tvReadyState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_playing, 0, 0, 0);
			tvReadyState.setText(getString(R.string.string_ok_ready));
		} else {
			tvReadyState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_watting, 0, 0, 0);
			tvReadyState.setText(getString(R.string.string_watting_ready));
		}
	}

	@Override
	public void showDraw() {
		// Shows the ready panel in the waiting state, so a new round needs the ready exchange
		// again.
		if (layout_ready != null) {
			layout_ready.setVisibility(View.VISIBLE);
		}
		isReady = false;
		changeStateReady(isReady);
	}

	@Override
	public void onRenew() {
		// Hides the ready panel and starts a new round with a new NetEngine, reusing timeJoin from
		// the original waiting-room result.
		if (layout_ready != null)
			layout_ready.setVisibility(View.GONE);
		isReady = false;
		changeStateReady(isReady);
		startGame(true);
	}

	// Achievements

	private void addLeaderBoardWin() {
		// Reads the current win count, adds one and submits it, then adds win points to the total
		// score. The new count picks one achievement: 1 to 20 the first, 21 to 40 the second, and
		// so on up to 100; above 100 none. For example a stored 20 becomes 21, which unlocks and
		// increments archivements_2. A missing score counts as 0, so the first win submits 1.
		final String leader = getString(R.string.leader_board_total_win);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leader, 2, 0)
			.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult pLoadPlayerScoreResult) {
				long score = pLoadPlayerScoreResult.getScore() != null
					? pLoadPlayerScoreResult.getScore().getRawScore() : 0;
				score = score + 1;
				Games.Leaderboards.submitScore(mGoogleApiClient, leader, score);
				addLeaderScore(GAME_SATE_WIN);
				String achievementId = null;
				if (score <= 20L) {
					achievementId = getString(R.string.archivements_1);
				} else if (score <= 40L) {
					achievementId = getString(R.string.archivements_2);
				} else if (score <= 60) {
					achievementId = getString(R.string.archivements_3);
				} else if (score <= 80L) {
					achievementId = getString(R.string.archivements_4);
				} else if (score <= 100) {
					achievementId = getString(R.string.archivements_5);
				}

				if (achievementId != null) {
					Games.Achievements.unlock(mGoogleApiClient, achievementId);
					Games.Achievements.increment(mGoogleApiClient, achievementId, 1);
				}
			}
		});
	}

	private void addLeaderLoss() {
		// Same read, add one and submit pattern on the loss board; a missing score starts at 0 so
		// the first loss submits 1.
		final String leader = getString(R.string.leader_board_total_loss);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leader, 2, 0)
			.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult pLoadPlayerScoreResult) {
				long score = pLoadPlayerScoreResult.getScore() != null
					? pLoadPlayerScoreResult.getScore().getRawScore() : 0;
				score = score + 1;
				Games.Leaderboards.submitScore(mGoogleApiClient, leader, score);
			}
		});
	}

	private void addLeaderDraws() {
		// Increments the draw board the same way and then adds the draw point to the total score.
		final String leader = getString(R.string.leader_board_total_draws);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leader, 2, 0)
			.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult pLoadPlayerScoreResult) {
				long score = pLoadPlayerScoreResult.getScore() != null
					? pLoadPlayerScoreResult.getScore().getRawScore() : 0;
				score = score + 1;
				Games.Leaderboards.submitScore(mGoogleApiClient, leader, score);
				addLeaderScore(GAME_SATE_DRAW);
			}
		});
	}

	private void addLeaderScore(final int state) {
		// Adds points to the total-score board from its current value: 3 for GAME_SATE_WIN, 1 for
		// GAME_SATE_DRAW and 0 for any other state. For example a score of 10 after a win submits
		// 13. Each update makes its own load call, so the boards are read independently.
		final String leader = getString(R.string.leader_board_total_score);
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leader, 2, 0)
			.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult pLoadPlayerScoreResult) {
				int sc = 0;
				if (state == GAME_SATE_WIN) {
					sc = 3;
				} else if (state == GAME_SATE_DRAW) {
					sc = 1;
				}
				long score = pLoadPlayerScoreResult.getScore() != null
					? pLoadPlayerScoreResult.getScore().getRawScore() : 0;
				Games.Leaderboards.submitScore(mGoogleApiClient, leader, score + sc);
			}
		});
	}

	public void finishGame() {
		// Ends the current match without changing screens: leaves the room if one is set and
		// clears the screen-on flag, hides the ready panel and stops the board, then clears
		// inPlayer and sets isFinishGame so back and disconnect handling treat the match as over.
		if (Games.RealTimeMultiplayer != null && mRoomId != null && mGoogleApiClient != null) {
			Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
			mRoomId = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		layout_ready.setVisibility(View.GONE);
		gameLayout.stopSound();
		gameLayout.stopTimer();
		if (gameLayout != null) {
			gameLayout.finishGame();
		}
		inPlayer = false;
		isFinishGame = true;
	}

	/**
	 * Peer changes are followed through the room status callbacks instead.
	 */
	@Override
	public void onP2PConnected(String participantId) {
	}

	@Override
	public void onP2PDisconnected(String participantId) {
	}

	/**
	 * Main-thread handler for the delayed typing stop; it is separate from networkHandler, so
	 * removing one's callbacks leaves the other's alone.
	 */
	private Handler handler = new Handler();
	/**
	 * Sends the stop-typing signal; does nothing before a match.
	 */
	private Runnable hideTyping = new Runnable() {

		@Override
		public void run() {
			if (netEngine != null)
				netEngine.sendTyping(false);
		}
	};
	/**
	 * Consumes every touch on the overlays it is attached to.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	public void onSwap() {
	}

	/**
	 * Sentinel codes passed to addLeaderScore; only WIN and DRAW earn points.
	 */
	private final int GAME_SATE_WIN = -11, GAME_SATE_LOST = -12, GAME_SATE_DRAW = -13;

	// Re-shows the banner ad whenever network availability changes, checking every 5 seconds
	Runnable rNetworkHienthiQcBanner = new Runnable() {

		@Override
		public void run() {
			// Calls the banner routine only when availability flipped since the last poll, in
			// either direction; it then records the current state and reposts itself 5000 ms
			// later.
			if (lastNetworkAvailble == false
				&& CheckInternet.isNetworkAvailable(getApplicationContext()) == true) {
				MainActivity.HienThiQCBanner(GameOnlineActivity.this);
			} else if (lastNetworkAvailble == true
				&& CheckInternet.isNetworkAvailable(getApplicationContext()) == false) {
				MainActivity.HienThiQCBanner(GameOnlineActivity.this);
			}
			if (CheckInternet.isNetworkAvailable(getApplicationContext()) == true) {
				lastNetworkAvailble = true;
			} else {
				lastNetworkAvailble = false;
			}
			networkHandler.postDelayed(rNetworkHienthiQcBanner, 5000);
		}
	};
	/**
	 * Main-thread handler for the polling runnable; its callbacks are removed in onDestroy,
	 * onBackPressed and on the sign-out result.
	 */
	Handler networkHandler = new Handler();
	/**
	 * Availability seen on the previous poll, seeded in onCreate.
	 */
	boolean lastNetworkAvailble = false;
}
