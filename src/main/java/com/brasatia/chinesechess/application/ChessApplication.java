/*
 * Application subclass that captures the application context at start-up, registers Crashlytics
 * through Fabric, and exposes static helpers and shared state to the rest of the app. Settings are
 * stored as key/value pairs in one private SharedPreferences file, and the typed getters supply
 * defaults when a key is absent. It also picks random FEN ids from the static listFens and looks
 * up FEN strings through CoTheDatabase.
 */
package com.brasatia.chinesechess.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.brasatia.chinesechess.applications.MyApp;
import com.brasatia.chinesechess.cothe.CoTheDatabase;
import com.brasatia.chinesechess.cothe.FenObject;
import com.brasatia.chinesechess.objects.StateGame;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Random;

public class ChessApplication extends MyApp {

    /**
     * Set in onCreate, so the static helpers that use it need onCreate to have run first or they
     * hit a null context.
     */
    private static Context context;

    public static ArrayList<FenObject> listFens;

    public static boolean fromGameOnline = false;

    /**
     * The option constants take distinct values from 1 to 22 across all groups, so a stored int
     * identifies both its group and its choice. The getters below use one value from each group as
     * their default.
     */
    public static final int BC_MACDINH = 1;
    public static final int BC_PHUONGTAY = 2;
    public static final int BC_DONGIAN = 3;
    public static final int BC_TRANGDEN = 4;
    public static final int BC_GO = 5;

    public static final int QC_MACDINH = 6;
    public static final int QC_PHUONGTAY = 7;
    public static final int QC_VIETNAM = 8;
    public static final int QC_TRUNGQUOC = 9;
    public static final int QC_CODAI = 10;

    public static final int DT_TLN = 11;
    public static final int DT_DBH = 12;

    public static final int LV_EASY = 13;
    public static final int LV_NORMAL = 14;
    public static final int LV_HARD = 15;
    public static final int LV_MASTER = 16;

    public static final int VL_OFF = 17;
    public static final int VL_ON = 18;

    public static final int COM_VS_PER = 19;
    public static final int PER_VS_PER_OFF = 20;
    public static final int PER_VS_PER_ON = 21;
    public static final int COM_VS_COM = 22;

    public static final int CAT_COTHE_FREE = -1;

    public static final String KEY_PLAYER_1 = "key_player_1";
    public static final String KEY_PLAYER_2 = "key_player_2";

    public static final String KEY_CATEGORY_NAME = "key_cat_name";
    public static final String KEY_CATEGORY_ID = "key_category_id";

    public static final String KEY_NAME = "name";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_FEN = "key_fen";
    public static final String KEY_ID = "key_id";

    /**
     * Returns -1 while listFens is null, otherwise the id of a random element. A non-null but
     * empty list makes nextInt(0) throw IllegalArgumentException, so callers need at least one
     * entry.
     */
    public static int getFenId() {
        if (listFens == null) return -1;
        Random rand = new Random();
        int r = rand.nextInt(listFens.size());
        return listFens.get(r).getId();
    }

    /**
     * Opens a new CoTheDatabase on each call and returns its result unchanged.
     */
    public static String getFenById(int id) {
        CoTheDatabase db = new CoTheDatabase(getAppContext());
        return db.getFenById(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new CrashlyticsNdk())
                .debuggable(true)
                .build());
    }

    public static Context getAppContext() {
        return context;
    }

    private static final String CONFIG_FILE = "chess.config";

    public static final String CONFIG_PLAYER_TYPE = "player_type";

    public static final String CONFIG_BC = "ban_co";
    public static final String CONFIG_QC = "quan_co";
    public static final String CONFIG_DT = "dt_co";
    public static final String CONFIG_LV = "lv_co";
    public static final String CONFIG_VL = "vl";


    public static StateGame stateGame;

    /**
     * commit writes synchronously before returning. The String and int overloads share keys, so a
     * key must be read back with the same type it was written with, because SharedPreferences
     * throws ClassCastException on a mismatched getter.
     */
    public static void setSetting(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setSetting(String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getSetting(String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static int getSetting(String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }


    public static int getConfigBanCo() {
        return getSetting(CONFIG_BC, ChessApplication.BC_MACDINH);
    }

    public static int getConfigDoiThu() {
        return getSetting(CONFIG_DT, ChessApplication.DT_TLN);
    }

    public static int getConfigQuanCo() {
        return getSetting(CONFIG_QC, ChessApplication.QC_MACDINH);
    }

    public static int getConfigLevel() {
        return getSetting(CONFIG_LV, ChessApplication.LV_EASY);
    }


    /**
     * A missing key defaults to VL_ON, so sound is on until it is set. Any stored value other than
     * VL_ON, such as VL_OFF (17), yields false.
     */
    public static boolean getConfigSound() {
        int vl = getSetting(CONFIG_VL, ChessApplication.VL_ON);
        return (vl == ChessApplication.VL_ON);
    }

}
