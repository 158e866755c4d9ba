/*
 * Runs the app's home screen and a chess board on it: menu buttons open other screens or start a
 * game against the engine or between two people on one device, and panels for settings, saving and
 * listing saved games slide over the board. Game state passes through the static
 * ChessApplication.stateGame. At start-up a background read of the unfinished game fills it, and
 * loading a saved game or switching mode also sets it. TaskInitAndStartChessEngine reads it to
 * rebuild the engine, board and clocks. Leaving the board with back turns the engine into a
 * StateGame, writes it to the file named by currentStatePath and returns to the menu. Slow work
 * runs in AsyncTasks, each kept in a field, so starting one cancels the earlier task of the same
 * kind.
 */
package com.brasatia.chinesechess.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telpoo.frame.delegate.Idelegate;
import com.brasatia.chinesechess.MyAdmobController;
import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.adapters.AdapterListSaveGame;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.applications.MyApp;
import com.brasatia.chinesechess.cothe.CategoryCoTheActivityTwo;
import com.brasatia.chinesechess.databases.MyDatabase;
import com.brasatia.chinesechess.objects.GameObject;
import com.brasatia.chinesechess.objects.StateGame;
import com.brasatia.chinesechess.utils.DialogUtils;
import com.brasatia.chinesechess.utils.FileSupport;
import com.brasatia.chinesechess.utils.MyFont;
import com.brasatia.chinesechess.utils.Utils;
import com.telvivo.chess.AIEngine;
import com.telvivo.chess.ChessLayout;
import com.telvivo.chess.Engine;
import com.telvivo.chess.IChessEventListener;
import com.telvivo.chess.PersonEngine;

import common_activity.InfoActivity;

import common_utils.CheckInternet;
import common_utils.MyEffect;

import common_widgets.API_AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Also serves as the board's IChessEventListener, so ChessLayout calls back here when the player
 * returns, swaps sides, changes player type, opens settings, wins or loses.
 */
public class MainActivity extends AppCompatActivity implements
        IChessEventListener {

    /**
     * Stays false until TaskReadVancoDangchoi has finished. While it is false, goChoiVSMay and
     * goChoi2Nguoi start no game, so a play tap cannot run before the stored game has been read
     * into ChessApplication.stateGame.
     */
    private boolean initConfig = false;
    // Layout main game
    public ChessLayout gameLayout;
    public static Engine engineInitialVanCo;
    private ProgressBar progressLoading;
    // Layout setting
    private RelativeLayout settingLayout;
    // View save game
    private LinearLayout saveGameLayout;
    private ListView listSaveGame;
    // View list all save game
    private LinearLayout listSaveGameLayout;
    /**
     * True from TaskInitAndStartChessEngine's onPreExecute until its onPostExecute. Both play
     * buttons return at once while it is set, which stops a second engine from being built on top
     * of the first.
     */
    private boolean isLoading = false;
    // Adapter list save game
    private AdapterListSaveGame adapterListSGame;
    // Task save game
    private SaveGame saveGame;
    /**
     * Each task field keeps the last task of its kind that was started, so the method that starts
     * a new one can cancel the old one first.
     */
    private PreViewGame preViewGame;
    private TaskInitAndStartChessEngine taskInitAndStartChessEngine;
    private TaskReadVancoDangchoi taskReadVancoDangchoi;
    private TaskWriteTrangthaiVancoDangchoi taskWriteTrangthaiVancoDangchoi;
    private LoadAllListFile loadAllListFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // With no network, the notice shows on about one launch in three: nextInt(3) gives 0, 1 or
        // 2 with equal odds and only 0 passes.
        if (!CheckInternet.isNetworkAvailable(getApplicationContext()) && rand.nextInt(3) == 0) {
            API_AlertDialog.showAlertDialogThongBao(MainActivity.this, getString(R.string.khuyenkhich_batmang));
        }

        // initHomeLayout also clears ChessApplication.stateGame and starts the background read of
        // the kept game, so isLoading must begin false for the play buttons to respond once that
        // read ends.
        initHomeLayout();
        isLoading = false;

        // quang cao
        MyAdmobController.HienThiQCBanner(this);
        MyAdmobController.XulyQCFull(this);
        MyAdmobController.listenNetworkChangeToRequestAdsFull(this);
        // Sets lastNetworkAvailble to the current state, so the first run of the poll does not
        // treat a network that was already on as newly connected.
        if(CheckInternet.isNetworkAvailable(getApplicationContext())){
            lastNetworkAvailble = true;
        }
        // Starts a self-repeating 5 second poll; it stops when releaseQuangCao_Callbacks clears
        // the handler, at the double-back exit or when the activity is destroyed.
        handler.post(rNetworkHienthiQcBanner);

        //RATE APP + SHARE
        xulyRateAndShare();
    }

    /**
     * Both buttons play the click effect on the tapped view before handing off to InfoActivity.
     */
    void xulyRateAndShare(){
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                InfoActivity.rateapp(MainActivity.this);
            }
        });

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                InfoActivity.sendFeedbackEmail(MainActivity.this);
            }
        });
    }

    // xu ly nut back thoat
    boolean doubleBackToExitPressedOnce = false;
    /**
     * One handler carries both the 2 second reset of the exit flag and the self-repeating network
     * poll, so removeCallbacksAndMessages(null) stops both together.
     */
    Handler handler = new Handler();

    /**
     * Two presses within 2000 ms exit. The first press sets the flag and posts its reset 2 s
     * later. A second press inside that window releases callbacks, stops the music and calls
     * super.onBackPressed(), which skips this class's override and so skips processBackpress.
     * Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast a
     * second time.
     */
    public void XulyAnBackDeThoat() {
        if (doubleBackToExitPressedOnce) {
            releaseQuangCao_Callbacks();
            SoundController.stopBackgroundSound();
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Passing null removes every pending runnable and message on handler, including the next run
     * of rNetworkHienthiQcBanner, which ends the loop.
     */
    void releaseQuangCao_Callbacks() {
        handler.removeCallbacksAndMessages(null);
        MyAdmobController.releaseQc_Callbacks();
    }

    /**
     * Static forward to MyAdmobController that can be called without an instance of this activity.
     */
    public static void HienThiQCBanner(Activity activity) {
        MyAdmobController.HienThiQCBanner(activity);
    }

    // qc full truoc khi mo activity moi
    public static void loadQCFullSaudoMoActivitymoi(final Activity activity, final Intent intent) {
        MyAdmobController.showAdsFullBeforeDoAction(activity, new Idelegate() {
            @Override
            public void callBack(Object obj, int flag) {
                activity.startActivity(intent);
            }
        });
    }

    public static void loadQCFull(Activity activity) {
        MyAdmobController.loadQCFull(activity);
    }

    boolean lastNetworkAvailble = false;
    /**
     * Calls HienThiQCBanner each time availability differs from the last value seen, whether the
     * network came up or went down, then stores the current value and runs again 5000 ms later.
     * Example: offline on one run, online on the next gives one banner call; later runs make no
     * call while the network stays up.
     */
    Runnable rNetworkHienthiQcBanner = new Runnable() {
        @Override
        public void run() {
            // internet bật lên
            if (lastNetworkAvailble == false && CheckInternet.isNetworkAvailable(getApplicationContext())) {
                HienThiQCBanner(MainActivity.this);
            } else {
                if (lastNetworkAvailble == true && CheckInternet.isNetworkAvailable(getApplicationContext()) == false) {
                    HienThiQCBanner(MainActivity.this);
                }
            }

            // cap nhat bien lastNetworkAvailble
            if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
                lastNetworkAvailble = true;
            } else {
                lastNetworkAvailble = false;
            }

            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Static and not stored: once the Cancel button in hoiRateApp clears it, the prompt is skipped
     * until the process ends, while the stored "rate_app" value is left unchanged.
     */
    static boolean isHoiRateApp = true;
    Random rand = new Random();

    @Override
    protected void onResume() {
        super.onResume();
        // Menu music starts only when the board is not showing, so coming back to the app during a
        // game does not start it.
        if (ChessApplication.getConfigSound() && gameLayout.getVisibility() != View.VISIBLE) {
            SoundController.playBackgroundSound(getApplicationContext(), "menu_bgm.mp3");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on every pause; onResume starts it again only under the condition above.
        SoundController.stopBackgroundSound();
    }

    /**
     * Touch bắt đầu không cho nhấn chạm ra sau.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch on the panel, so taps never reach the menu views
            // underneath the board or the overlays.
            return true;
        }
    };
    private long preTime = -1;

    /**
     * Order matters: stateGame is cleared before readConfig starts the read that fills it again,
     * and gameLayout must be found and given this activity as listener before onResume checks its
     * visibility.
     */
    private void initHomeLayout() {
        setupAds();

        // initial image view
        ImageView btnChoiTrucTuyen = (ImageView) findViewById(R.id.btnChoiTrucTuyen);
        ImageView btnChoiVSMay = (ImageView) findViewById(R.id.btnChoiVSMay);
        ImageView btnChoi2Nguoi = (ImageView) findViewById(R.id.btnChoi2Nguoi);
        ImageView btnCoThe = (ImageView) findViewById(R.id.btnCoThe);
        ImageView btnCatDat = (ImageView) findViewById(R.id.btnCatDat);

        // Home - setting
        ImageView btnLuuVanCo = (ImageView) findViewById(R.id.btn_luuvanco);
        ImageView btnXemLai = (ImageView) findViewById(R.id.btn_xemlai);
        ImageView btnThoat = (ImageView) findViewById(R.id.btn_thoat);

        ImageView shareFacebook = (ImageView) findViewById(R.id.share_facebook);

        // view list save game
        ImageView saveGameListBtnEdit = (ImageView) findViewById(R.id.save_game_list_btn_edit);
        ImageView saveGameListBtnDeleteAll = (ImageView) findViewById(R.id.save_game_list_btn_delete_all);
        ImageView btnBackListSaveGame = (ImageView) findViewById(R.id.btn_back_list_save_game);
        ImageView btnBackSaveGame = (ImageView) findViewById(R.id.btn_back_save_game);
        // Hilight
        progressLoading = ((ProgressBar) findViewById(R.id.loading));

        Utils.hilightIv(new ImageView[]{btnChoiTrucTuyen, btnChoiVSMay, btnChoi2Nguoi, btnCoThe, btnCatDat,
                // home - setting
                btnLuuVanCo, btnXemLai, btnThoat,
                // new view
                saveGameListBtnEdit, saveGameListBtnDeleteAll,
                // back view
                btnBackListSaveGame, btnBackSaveGame, shareFacebook});

        // Drops any state an earlier instance left in the static field. readConfig, called a few
        // lines below, fills it again when the file read completes.
        ChessApplication.stateGame = null;

        gameLayout = (ChessLayout) findViewById(R.id.gameLayout);
        gameLayout.setChessListener(this);

        gameLayout.setEnableSound(ChessApplication.getConfigSound());
        // Runs in the background; until it finishes, initConfig stays false and the play buttons
        // start nothing.
        readConfig();

        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);

        // Save game layout
        saveGameLayout = (LinearLayout) findViewById(R.id.saveGameLayout);
        // listview
        listSaveGameLayout = (LinearLayout) findViewById(R.id.listSaveGameLayout);
        listSaveGame = (ListView) findViewById(R.id.listSaveGame);
        adapterListSGame = new AdapterListSaveGame(this);
        listSaveGame.setAdapter(adapterListSGame);

        // KO CHO NUT NAO CHUC CAC - KHI CO LAYOUT KHAC CHAY RA
        gameLayout.setOnTouchListener(onTouch);
        settingLayout.setOnTouchListener(onTouch);
        saveGameLayout.setOnTouchListener(onTouch);

        // Bắt sự kiện khi click item
        listSaveGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped game's file in the background and opens it on the board only if
                // the read succeeds.
                loadSaveGame((GameObject) adapterListSGame.getItem(position));
            }
        });

        // change font layout save game
        TextView layoutSaveGameTitle = (TextView) findViewById(R.id.layout_save_game_title);
        TextView layoutSaveGameInput = (TextView) findViewById(R.id.layout_save_game_input);
        EditText layoutSaveGameEt = (EditText) findViewById(R.id.layout_save_game_et);

        MyFont.changeFontHeveticaNeueBold(this, layoutSaveGameTitle);
        MyFont.changeFontHeveticaNeueBold(this, layoutSaveGameInput);
        MyFont.changeFontHeveticaNeueRegular(this, layoutSaveGameEt);
    }

    /**
     * Setup Ads.
     */
    private void setupAds() {
        // setupAds and setupAdsPlayer differ only in the container id: main_ads belongs to the
        // menu, main_ads_player to the board. processBackpress switches back to the menu one on
        // leaving a game.
        MyApp.setupAds(this, R.id.main_ads, R.id.currentView);
    }

    private void setupAdsPlayer() {
        MyApp.setupAds(this, R.id.main_ads_player, R.id.currentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are released before super.onDestroy(), so the 5 second poll cannot run again
        // on the destroyed activity.
        releaseQuangCao_Callbacks();
        super.onDestroy();
    }

    /**
     * Chơi game với máy.
     */
    public void goChoiVSMay(View view) {
        if (isLoading) {
            return;
        }

        // If the stored game has not been read yet, the tap does not start a game, but the
        // keep-screen-on flag and the tracking call below still run.
        if (initConfig) {
            MyAdmobController.showAdsFullBeforeDoAction(this, new Idelegate() {
                @Override
                public void callBack(Object obj, int flag) {
                    // After a settings change (flag 1) a plain start does not resume the kept game.
                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getInt("setting_change", 0) == 1) {
                        ChessApplication.stateGame = null;
                    }
                    // isNew is true, so the board slides up first and the engine task starts only
                    // when the slide ends; prePlayer 0 is ignored when a kept game is resumed
                    // against the AI, which uses its saved direction.
                    startEngine(ChessApplication.COM_VS_PER, 0, true);
                }
            });
        }
        // prevent device lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApp.sendTrackerScreenName("Chơi với máy Android");
    }

    /**
     * Chơi game 2 người.
     *
     * @param view
     */
    public void goChoi2Nguoi(View view) {
        if (isLoading) {
            return;
        }

        if (initConfig) {
            MyAdmobController.showAdsFullBeforeDoAction(this, new Idelegate() {
                @Override
                public void callBack(Object obj, int flag) {
                    // Whatever stateGame holds is resumed, even a kept game last played against
                    // the AI; the engine task then builds a PersonEngine and loads that game's
                    // moves and board into it.
                    startEngine(ChessApplication.PER_VS_PER_OFF, 0, true);
                }
            });
        }
        // prevent device lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApp.sendTrackerScreenName("Chơi 2 người Android");
    }

    public void goSettings(View view) {
        // goi ham showAds
        Intent intent = new Intent(this, SettingsActivity.class);
        // Settings opens from the controller's callback; the "setting_change" value that
        // goChoiVSMay and the engine task read is never set to 1 in this file.
        loadQCFullSaudoMoActivitymoi(this, intent);
        MyApp.sendTrackerScreenName("Cài đặt Android");
    }

    /**
     * share len Facebook
     *
     * @param view
     */
    public void goToShareFacebook(View view) {
        shareFaceBookIntent();
    }

    /**
     * Mo che do choi truc tuyen
     *
     * @param view
     */
    public void goGameOnline(View view) {
        Intent intent = new Intent(this, GameOnlineActivity.class);

        loadQCFullSaudoMoActivitymoi(this, intent);
    }

    /**
     * Chuyển sang trang cờ thế.
     *
     * @param view
     */
    public void goToCoThe(View view) {
        Intent intent = new Intent(this, CategoryCoTheActivityTwo.class);

        loadQCFullSaudoMoActivitymoi(this, intent);
    }

    public void goToLuuVanCo(View view) {
        // The save panel slides up over the settings panel; goToSaveGame reads the name typed into
        // its EditText.
        startLayout(saveGameLayout, true);
    }

    public void goToXemLai(View view) {
        // The saved list loads in the background; when it is ready, the settings panel is hidden
        // and the list slides up.
        loadListSaveGame();
    }

    public void goToThoat(View view) {
        // Thoát game
        endLayout(settingLayout);
    }

    /**
     * Both an empty name and a name already in the database reach the failure dialog below. A new
     * name returns right after the save task starts, and that task shows its own success or
     * failure dialog.
     */
    public void goToSaveGame(View view) {

        // Lưu văn cờ
        synchronized (view) {
            EditText saveGameName = (EditText) findViewById(R.id.layout_save_game_et);
            // trim removes outer whitespace, then each remaining whitespace character such as a
            // tab or newline becomes one space without merging runs. Example: "  my\tgame "
            // becomes "my game".
            String name = saveGameName.getText().toString().trim().replaceAll("\\s", " ");
            if (name.length() > 0) {
                // check va luu game khong lap ten
                MyDatabase dbChessApp = new MyDatabase(this);
                // Names must be unique: the database check runs before any file is written.
                if (!dbChessApp.checkExists(name)) {
                    saveGame(name);
                    return;
                }
            }
        }
        DialogUtils.showDialogWithMessageAndTitle(this, getString(R.string.string_save_game_fail),
                getString(R.string.string_alter));
    }

    public void goToBackMainSetting(View view) {
        // backve man hinh chinh
        if (saveGameLayout != null) {
            endLayout(saveGameLayout);
        }
    }

    /**
     * quay lai
     *
     * @param view
     */
    public void goToBackMainSettingTwo(View view) {
        // backve man hinh setting
        if (listSaveGameLayout != null) {
            endLayout(listSaveGameLayout);
        }
    }

    public void goToEditDelete(View view) {
        if (adapterListSGame != null) {
            adapterListSGame.setShowDeleteIcon();
        }
    }

    /**
     * Delete all saved game.
     *
     * @param view
     */
    public void goToDeleteAllSave(View view) {
        // The confirmation opens only when the adapter has at least one game; the games are
        // deleted only when the callback object, turned into a string, equals "ok".
        if (adapterListSGame != null && adapterListSGame.listGames != null && adapterListSGame.listGames.size() > 0) {
            API_AlertDialog.showAlertDialog(MainActivity.this, "Confirm", "Do you want to delete all saved games?", "Ok", "Cancel", true, new Idelegate() {
                @Override
                public void callBack(Object o, int i) {
                    if (String.valueOf(o).equals("ok")) {
                        adapterListSGame.deleteAllGame();
                    }
                }
            });
        }
    }

    public void finishGame() {
        if (gameLayout != null) {
            gameLayout.finishGame();
        }
    }

    /**
     * Must run on the UI thread because it starts the board; TaskInitAndStartChessEngine calls it
     * through runOnUiThread. Fresh games pass a delta of 300, resumed games pass their saved
     * delta.
     */
    public void onCreateEngine(Engine engine, int totalUser1, int totalUser2, int delta) {
        gameLayout.startGame(engine, totalUser1, totalUser2);
        gameLayout.resetDelta(delta);
    }

    @Override
    public void onBackPressed() {
        processBackpress();
    }

    /**
     * Closes the top layer first: the list and save panels sit over settings, and settings sits
     * over the board, so they are checked in that order. Only when none of them is visible does
     * back count toward exiting the app.
     */
    private void processBackpress() {
        if (listSaveGameLayout.getVisibility() == LinearLayout.VISIBLE) {
            endLayout(listSaveGameLayout);
        } else if (saveGameLayout.getVisibility() == LinearLayout.VISIBLE) {
            endLayout(saveGameLayout);
        } else if (settingLayout.getVisibility() == RelativeLayout.VISIBLE) {
            endLayout(settingLayout);
        } else if (gameLayout.getVisibility() == View.VISIBLE) {
            // With no engine yet, for example while the engine task is still running, back on a
            // visible board does nothing.
            if (gameLayout.getEngine() != null) {
                // trước đó phai tat timer de cap nhat timer moi dung o day
                gameLayout.stopTimer();
                Engine engine = gameLayout.getEngine();
                // The engine is locked before the StateGame snapshot is taken from it, with clocks
                // and delta read from the board.
                engine.setLock(true);
                StateGame stateGame = new StateGame(engine);
                stateGame.setTotalUser1(gameLayout.getTotalTimerUser1());
                stateGame.setTotalUser2(gameLayout.getTotalTimerUser2());
                stateGame.setDelta(gameLayout.getDelta());
                // A finished game is not kept: the next play starts a new one.
                if (gameLayout.getGameState() != 0) {
                    stateGame = null;
                    // Deleting the kept file means the next launch's readConfig finds nothing and
                    // a fresh game starts.
                    deleteGame(currentStatePath);
                }
                // The static now holds the snapshot or null, and the next play tap uses it at once
                // without reading the file again.
                ChessApplication.stateGame = stateGame;
                finishGame();

                // Luu trang thai van co dang choi lai
                luuTrangthaiVancoDangchoi(stateGame);

                // Thu hoi Game Layout
                endLayout(gameLayout);

                // phat sound
                SoundController.playBackgroundSound(
                        getApplicationContext(), "menu_bgm.mp3");
                // Chuyen ve Giao dien chinh
                setupAds();

                // hoi quyet dinh
                hoiRateApp(MainActivity.this);
            }
        } else {
            // bam back hai lan de thoat
            XulyAnBackDeThoat();
        }
    }

    /**
     * The dialog shows only while the stored "rate_app" value is 0 and the static isHoiRateApp is
     * still true. Both Ok and "Don't show again" store 1, which stops it on later calls. Cancel
     * only clears the static flag for this process. Because setCancelable(false) is set, the
     * dialog can only be closed with one of its three buttons.
     */
    public static void hoiRateApp(final Activity activity) {
        if(!isHoiRateApp){
            return;
        }

        final SharedPreferences pref = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        int hoiRate = pref.getInt("rate_app", 0);
        if (hoiRate == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.hoirate));
            builder.setIcon(R.drawable.ic_launcher);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InfoActivity.rateapp(activity);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("rate_app", 1);
                    editor.commit();
                    dialog.cancel();
                }
            });
            // no
            builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("rate_app", 1);
                    editor.commit();
                    dialog.cancel();
                }
            });
            // cancel
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isHoiRateApp = false;
                    dialog.cancel();
                }
            });
            // Without this, a tap outside or the back key could close the dialog without going
            // through any of the three handlers.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * onFinish, onReady, showDraw and onRenew are listener events this screen ignores.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onReady() {
    }

    /**
     * The board's return event takes the same path as the back key, whatever the value of started.
     */
    @Override
    public void onReturn(boolean started) {
        processBackpress();
    }

    /**
     * Starts a new game in the same mode with the first player changed, dropping the current game.
     * prePlayer becomes 0 when the engine's direction is non-zero and 1 otherwise, and the mode
     * follows isAIPlayer. Example: direction 0 against the AI gives a new AIEngine(1). isNew is
     * false, so the board stays in place and the engine task starts at once.
     */
    @Override
    public void onSwap() {
        Engine engine = gameLayout.getEngine();
        engine.setLock(true);
        gameLayout.stopSound();
        int prePlayer = 1;
        int gameType = ChessApplication.PER_VS_PER_OFF;
        if (engine.getDirection() != 0) {
            prePlayer = 0;
        }
        if (engine.isAIPlayer()) {
            gameType = ChessApplication.COM_VS_PER;
        }

        gameLayout.onGameOver();
        // Cleared so the engine task builds a fresh engine instead of reloading the board that was
        // just swapped away.
        ChessApplication.stateGame = null;
        startEngine(gameType, prePlayer, false);
    }

    @Override
    public void showDraw() {

    }

    @Override
    public void onRenew() {
    }

    /**
     * Switches between AI and two-player while keeping the position. The live engine and clocks go
     * into stateGame, and the current direction becomes prePlayer. In the engine task the AI
     * branch takes the direction from the saved state and the two-player branch takes it from
     * prePlayer; both then load the saved moves and board.
     */
    @Override
    public void onChangePlayerType() {
        Engine engine = gameLayout.getEngine();
        engine.setLock(true);
        gameLayout.stopSound();
        int prePlayer = engine.getDirection();
        int gameType = ChessApplication.COM_VS_PER;
        if (engine.isAIPlayer()) {
            gameType = ChessApplication.PER_VS_PER_OFF;
        }

        // The snapshot must come from the live engine and clocks, taken before onGameOver is
        // called on the board.
        ChessApplication.stateGame = new StateGame(engine);
        ChessApplication.stateGame.setTotalUser1(gameLayout.getTotalTimerUser1());
        ChessApplication.stateGame.setTotalUser2(gameLayout.getTotalTimerUser2());
        ChessApplication.stateGame.setDelta(gameLayout.getDelta());

        // phải để phía sau
        gameLayout.onGameOver();
        startEngine(gameType, prePlayer, false);
    }

    /**
     * Always uses gameLayout as the view to animate and show.
     */
    private void startEngine(int gameType, int prePlayer, boolean isNew) {
        startGameLayout(gameType, prePlayer, gameLayout, isNew);
    }

    /**
     * Luu trang thai van co dang choi, de load ra hien thi khi quay lai choi.
     *
     * @param stateGame
     */
    public void luuTrangthaiVancoDangchoi(StateGame stateGame) {
        // The earlier write is cancelled before a new one starts. A null state writes nothing, but
        // the task's onPostExecute still calls gameLayout.onGameOver.
        if (taskWriteTrangthaiVancoDangchoi != null) {
            taskWriteTrangthaiVancoDangchoi.cancel(true);
        }
        // tao moi tac vu
        taskWriteTrangthaiVancoDangchoi = new TaskWriteTrangthaiVancoDangchoi();
        taskWriteTrangthaiVancoDangchoi.execute(stateGame);
    }

    /**
     * Two paths. With isNew false the board is shown at once and the engine task starts straight
     * away. With isNew true the board slides up for 500 ms and the task starts only in
     * onAnimationEnd, so the game does not begin while the board is moving. Both paths cancel a
     * pending engine task first and switch to the board's ad container.
     */
    private void startGameLayout(final int gameType, final int prePlayer, final View view,
                                 boolean isNew) {
        SoundController.stopBackgroundSound();
        SoundController.playSoundFromAsset(getApplicationContext(), "rematch.mp3");
        if (!isNew) {
            view.setVisibility(View.VISIBLE);
            if (taskInitAndStartChessEngine != null) {
                taskInitAndStartChessEngine.cancel(true);
            }
            taskInitAndStartChessEngine = new TaskInitAndStartChessEngine();
            taskInitAndStartChessEngine.execute(gameType, prePlayer);

            // show quang cao player
            setupAdsPlayer();
            return;
        }
        // X stays at 0; Y moves from 1.0 to 0 of the parent's height, so the view starts one full
        // parent height below its place and rises into it.
        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);

        // Fill-after holds the end position until onAnimationEnd clears the animation.
        t.setFillAfter(true);
        t.setDuration(500);
        t.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.clearAnimation();

                if (taskInitAndStartChessEngine != null) {
                    taskInitAndStartChessEngine.cancel(true);
                }
                taskInitAndStartChessEngine = new TaskInitAndStartChessEngine();
                taskInitAndStartChessEngine.execute(gameType, prePlayer);

                // show quang cao player
                setupAdsPlayer();
            }
        });
        // Any running slide is cleared and the view made visible before the new slide starts, so
        // it begins from the bottom and not from where an earlier slide stopped.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);

        view.startAnimation(t);

    }

    /**
     * Same slide-up as startGameLayout but with no engine; loadQCFull runs first on every open,
     * with or without the animation.
     */
    private void startLayout(final View view, boolean isNew) {
        loadQCFull(this);
        if (!isNew) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);

        t.setFillAfter(true);
        t.setDuration(500);
        t.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.clearAnimation();
            }
        });
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);

        view.startAnimation(t);
    }

    /**
     * The reverse slide, from Y 0 down to one parent height over 500 ms. The view becomes GONE
     * only in onAnimationEnd, so during the slide processBackpress still sees it as visible.
     */
    private void endLayout(final View view) {
        loadQCFull(this);
        TranslateAnimation t = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        t.setFillAfter(true);
        t.setDuration(500);
        t.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
            }
        });
        view.clearAnimation();
        view.startAnimation(t);
    }

    /**
     * The running read is cancelled and a new one started, and initConfig turns false again until
     * that read ends.
     */
    public void readConfig() {
        // Xoa task neu no dang chay
        if (taskReadVancoDangchoi != null) {
            taskReadVancoDangchoi.cancel(true);
        }
        // tao moi tac vu
        taskReadVancoDangchoi = new TaskReadVancoDangchoi();
        taskReadVancoDangchoi.execute();
    }

    /**
     * Winning and losing both only call loadQCFull.
     */
    @Override
    public void onYouWin() {
        loadQCFull(this);
    }

    @Override
    public void onYouLost() {
        loadQCFull(this);
    }

    /**
     * The board's settings event slides the settings panel over the board.
     */
    @Override
    public void onSettings() {
        startLayout(settingLayout, true);
    }

    /**
     * Name of the app file that holds the unfinished game: written when the player leaves the
     * board, deleted when a finished game is left, and read back at start-up.
     */
    private String currentStatePath = "current_path";

    /**
     * Needs a game on the board, since the engine is used without a null check; the save panel is
     * reached from settings, which the board opens. The mode stored in the row comes from
     * isAIPlayer.
     */
    private void saveGame(String name) {
        Engine engine = gameLayout.getEngine();

        StateGame state = new StateGame(engine);
        state.setTotalUser1(gameLayout.getTotalTimerUser1());
        state.setTotalUser2(gameLayout.getTotalTimerUser2());
        state.setDelta(gameLayout.getDelta());

        GameObject object = new GameObject();
        object.setGame_type(engine.isAIPlayer() ? ChessApplication.COM_VS_PER : ChessApplication.PER_VS_PER_OFF);
        object.setName(name);
        object.setStateGame(state);

        if (saveGame != null) {
            saveGame.cancel(true);
        }
        saveGame = new SaveGame();
        saveGame.execute(object);
    }

    /**
     * Delete game
     *
     * @param fileName
     */
    private void deleteGame(String fileName) {

        // Thin wrapper; only processBackpress calls it, with currentStatePath.
        FileSupport.deleteFile(this, fileName);
    }

    /**
     * Save state game.
     */
    private class SaveGame extends AsyncTask<GameObject, Void, Boolean> {
        /**
         * Kept from doInBackground for onPostExecute, which adds the database row only when
         * writeToFile returned true.
         */
        private GameObject gameObject = null;

        @Override
        protected Boolean doInBackground(GameObject... params) {

            // A null argument returns false, which shows the failure dialog.
            if (params[0] != null) {
                gameObject = params[0];
                return FileSupport.writeToFile(gameObject.getStateGame(), MainActivity.this, gameObject.getFile_name());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The database write, close and dialog run on the UI thread after the file write has
            // ended.
            if (result) {
                MyDatabase dbChessApp = new MyDatabase(MainActivity.this);
                dbChessApp.saveGame(gameObject);
                dbChessApp.close();
                DialogUtils.showDialogWithMessageAndTitle(MainActivity.this,
                        getString(R.string.string_save_game_success),
                        getString(R.string.string_alter));
            } else {
                DialogUtils.showDialogWithMessageAndTitle(MainActivity.this,
                        getString(R.string.string_save_game_fail),
                        getString(R.string.string_alter));
            }

        }
    }

    /**
     * Read current state game
     */
    private class TaskReadVancoDangchoi extends
            AsyncTask<Void, Void, StateGame> {

        @Override
        protected StateGame doInBackground(Void... params) {
            // Any exception, including a failed cast, returns null, so an unreadable file is
            // handled like having no kept game.
            try {
                Object obj = FileSupport.readFromFile(MainActivity.this, currentStatePath);
                if (obj != null) {
                    return (StateGame) obj;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // initConfig is reset before the read starts so a play tap during the read does
            // nothing.
            initConfig = false;
        }

        @Override
        protected void onPostExecute(StateGame result) {
            super.onPostExecute(result);
            // Set even when the result is null, so the play buttons work and start a fresh game
            // when nothing was kept.
            initConfig = true;
            ChessApplication.stateGame = result;
        }
    }

    /**
     * TaskWriteTrangthaiVancoDangchoi : luu trang thai van co dang choi
     */
    private class TaskWriteTrangthaiVancoDangchoi extends
            AsyncTask<StateGame, Void, Void> {

        @Override
        protected Void doInBackground(StateGame... params) {
            // Only the first argument is used.
            StateGame state = params[0];
            if (state != null) {
                FileSupport.writeToFile(state, MainActivity.this, currentStatePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after the write has ended, whether or not anything was written.
            gameLayout.onGameOver();
        }
    }

    /**
     * Create the chess engine and start the game.
     */
    private class TaskInitAndStartChessEngine extends
            AsyncTask<Integer, Void, Void> {
        /**
         * Stays null for fresh games; run() uses it to choose between the saved delta and the
         * default 300.
         */
        StateGame stateGame = null;
        private int totalUser1, totalUser2;

        public TaskInitAndStartChessEngine() {
        }

        /**
         * Builds the engine for the type (19 AI, 20 two players). AI think time depends on level:
         * 13→0.5 s, 14→2.5 s, 15→3 s, 16→7 s, any other level 0.5 s, plus 0.5 s when the
         * opponent setting is 12. Example: level 15 with opponent 12 gives 3.5 s.
         */
        private Engine startEngine(int type, int prePlay) {
            // The level and opponent settings are read on the background thread each time an
            // engine is built, so settings changes apply to the next game.
            int level = ChessApplication.getConfigLevel();
            int doiThu = ChessApplication.getConfigDoiThu();
            float timetowait = 0.5f;
            if (level == ChessApplication.LV_EASY) {
                timetowait = 0.5f;
            } else if (level == ChessApplication.LV_NORMAL) {
                timetowait = 2.5f;
            } else if (level == ChessApplication.LV_HARD) {
                timetowait = 3f;
            } else if (level == ChessApplication.LV_MASTER) {
                timetowait = 7f;
            }

            // The extra half second is added after the level value is chosen, so it applies to
            // every level.
            if (doiThu == ChessApplication.DT_DBH) {
                timetowait = timetowait + 0.5f;
            }
            Engine engine = null;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A fresh AI game after a settings change (flag 1) clears the flag; a loaded game or a
            // switch of mode brings a state and keeps both it and the flag.
            if (type == ChessApplication.COM_VS_PER && ChessApplication.stateGame == null
                    && sharedPref.getInt("setting_change", 0) == 1) {
                // lam moi o day
                sharedPref.edit().putInt("setting_change", 0).commit();

                // Same engine set-up as the fresh AI branch below; this branch differs only in
                // resetting the flag.
                engine = new AIEngine(prePlay);
                engine.setSearchSeconds(timetowait);
                engine.setAIPlayer(true);
                // Fresh games pass -1 for both clock totals to gameLayout.startGame.
                totalUser1 = -1;
                totalUser2 = -1;
            } else if (ChessApplication.stateGame == null) {
                // With no kept state, the game type alone picks the engine; any other type leaves
                // engine null.
                if (type == ChessApplication.COM_VS_PER) {
                    engine = new AIEngine(prePlay);
                    engine.setSearchSeconds(timetowait);
                    engine.setAIPlayer(true);
                } else if (type == ChessApplication.PER_VS_PER_OFF) {
                    engine = new PersonEngine(prePlay);
                    engine.setAIPlayer(false);
                }
                totalUser1 = -1;
                totalUser2 = -1;
            } else {
                // Resume branch: totals come from the state instead of -1, and the saved move list
                // and board are loaded into whichever engine the type picked.
                stateGame = ChessApplication.stateGame;
                if (type == ChessApplication.COM_VS_PER) {
                    engine = new AIEngine(stateGame.direction);
                    engine.setSearchSeconds(timetowait);
                    engine.setAIPlayer(true);
                } else if (type == ChessApplication.PER_VS_PER_OFF) {
                    engine = new PersonEngine(prePlay);
                    engine.setAIPlayer(false);
                }
                // Moves and board are set after the engine is built and before it reaches the
                // board, so the game opens at the saved position.
                engine.setListMoves(stateGame.listMoves);
                engine.setBoard(stateGame.boards);
                totalUser1 = stateGame.getTotalUser1();
                totalUser2 = stateGame.getTotalUser2();
            }
            return engine;
        }

        /**
         * The engine is built off the UI thread; starting the board is posted to the UI thread
         * before this method returns, so it runs before onPostExecute hides the spinner.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            // params[0] is type game
            // params[1] is pre player
            final Engine engine = startEngine(params[0], params[1]);
            // start the game on the ui thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-null stateGame means the resume branch ran, so its saved delta is
                    // passed on.
                    if (stateGame != null) {
                        onCreateEngine(engine, totalUser1, totalUser2,
                                stateGame.getDelta());
                    } else {
                        onCreateEngine(engine, totalUser1, totalUser2, 300);
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground, so a second play tap in the same frame
            // already sees it.
            isLoading = true;
            progressLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isLoading = false;
            progressLoading.setVisibility(View.GONE);
        }
    }

    // / Hien thi danh sach cac van co.
    public void loadListSaveGame() {
        // The earlier list load is cancelled before a new one starts.
        if (loadAllListFile != null) {
            loadAllListFile.cancel(true);
        }
        // tao moi tac vu
        loadAllListFile = new LoadAllListFile();
        loadAllListFile.execute();
    }

    /**
     * Load all saved games from the database.
     */
    private class LoadAllListFile extends
            AsyncTask<Void, Void, ArrayList<GameObject>> {

        @Override
        protected ArrayList<GameObject> doInBackground(Void... params) {
            // The query runs in the background; onPostExecute then works only with the returned
            // list.
            MyDatabase dbChessApp = new MyDatabase(MainActivity.this);
            return dbChessApp.getListGameObject();
        }

        @Override
        protected void onPostExecute(ArrayList<GameObject> result) {
            super.onPostExecute(result);
            // 1. nap lai list view
            adapterListSGame = new AdapterListSaveGame(MainActivity.this);
            // A new adapter is built each time and set on the list. The settings panel is hidden
            // at once without a slide while the list slides up, and the adapter is then asked to
            // show its delete icons.
            adapterListSGame.setListGames(result);
            listSaveGame.setAdapter(adapterListSGame);
            // 2. an layout setting
            settingLayout.setVisibility(View.GONE);
            // 3.bat cai listSaveGameLayout ta
            startLayout(listSaveGameLayout, true);
            // 4.hien thi nut xoa
            adapterListSGame.setShowDeleteIcon();
        }
    }

    /**
     * Open file in internal.
     *
     * @param gameObject
     */
    public void loadSaveGame(GameObject gameObject) {
        // The earlier file read is cancelled before a new one starts.
        if (preViewGame != null) {
            preViewGame.cancel(true);
        }
        // tao moi tac vu
        preViewGame = new PreViewGame();
        preViewGame.execute(gameObject);
    }

    /**
     * gameObject is kept from doInBackground so onPostExecute can read the saved game type.
     */
    private class PreViewGame extends AsyncTask<GameObject, Void, StateGame> {
        GameObject gameObject;

        @Override
        protected StateGame doInBackground(GameObject... params) {
            // A missing file or failed cast ends in the catch and returns null.
            try {
                gameObject = params[0];
                String file_name = gameObject.getFile_name();
                Object obj = FileSupport.readFromFile(MainActivity.this, file_name);
                if (obj != null) {
                    return (StateGame) obj;
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(StateGame result) {
            super.onPostExecute(result);
            // On null the list stays open and nothing is shown. On success stateGame is set before
            // startEngine, so the engine task takes the resume branch with the saved row's game
            // type; isNew is true, so the board slides up.
            if (result != null) {
                ChessApplication.stateGame = result;
                endLayout(listSaveGameLayout);
                startEngine(gameObject.getGame_type(), 0, true);
            }
        }
    }

    /**
     * Builds a plain-text share aimed at the single app found by getShareIntent. A toast is shown
     * when no such app is found; otherwise the intent is wrapped in a chooser.
     */
    public void shareFaceBookIntent() {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent;
        String appName = getPackageName();
        // chen link vao day
        shareIntent = getShareIntent("com.facebook.katana",
                getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + appName);
        // The list holds at most this one intent.
        if (shareIntent != null) {
            targetedShareIntents.add(shareIntent);
        }

        if (targetedShareIntents.size() <= 0) {
            Toast.makeText(this, "Không tìm thấy ứng dụng Faceook.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // After remove(0) the list is empty, so EXTRA_INITIAL_INTENTS is an empty array and the
        // chooser offers only this intent.
        Intent chooserIntent = Intent.createChooser(
                targetedShareIntents.remove(0), "Delen");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[]{}));
        startActivity(chooserIntent);

    }

    /**
     * Lists every activity that accepts ACTION_SEND with text/plain and picks the first whose
     * lower-cased package or class name contains type. That package is set on the intent so the
     * send goes straight to it. Because only the names are lower-cased, a type with capital
     * letters never matches.
     */
    private Intent getShareIntent(String type, String subject, String text) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                share, 0);
        // An empty result returns null, the same as finding no match.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase()
                        .contains(type)
                        || info.activityInfo.name.toLowerCase()
                        .contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    // Setting the package makes the intent explicit to that app, so the chooser
                    // does not list other share targets for it.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // With no match the intent is thrown away, even though subject and text were never
            // added to it.
            if (!found)
                return null;

            return share;
        }
        return null;
    }
}
