/*
 * Settings screen: four spinners and a toggle read their starting state from ChessApplication and
 * write each user change back through ChessApplication.setSetting. Spinner positions map to stored
 * values by adding the first constant of each group. Changes to opponent or level also set
 * "setting_change" to 1 in the default shared preferences. While the screen is open, a handler
 * poll keeps the ad banner in step with connectivity, and both close paths go through
 * processClose, which stops the poll and finishes the activity.
 */
package com.brasatia.chinesechess.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.adapters.SPBanCoAdapter;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.objects.SpinnerObject;
import com.brasatia.chinesechess.utils.MyFont;

import common_utils.CheckInternet;
import common_utils.PDFUtils;

import quaviria.CustomSpinner;

import java.util.ArrayList;

public class SettingsActivity extends Activity {
	private Spinner spBanco;
	private Spinner spQuanco;
	CustomSpinner spLevel;
	CustomSpinner spDoithu;
	/**
	 * Connectivity seen on the previous poll, compared against the current state on each run.
	 */
	boolean lastNetworkAvailble = false;
	/**
	 * Refreshes the banner only when connectivity changes, checking every 5000 ms until
	 * processClose or onDestroy clears the handler.
	 */
	Runnable rNetworkHienthiQcBanner = new Runnable() {

		@Override
		public void run() {
			if (!lastNetworkAvailble && CheckInternet.isNetworkAvailable(getApplicationContext())) {
				MainActivity.HienThiQCBanner(SettingsActivity.this);
			} else if (lastNetworkAvailble && !CheckInternet.isNetworkAvailable(getApplicationContext())) {
				MainActivity.HienThiQCBanner(SettingsActivity.this);
			}
			// The state is recorded after the comparison, so the next poll compares against this
			// one.
			if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
				lastNetworkAvailble = true;
			} else {
				lastNetworkAvailble = false;
			}

			h.postDelayed(rNetworkHienthiQcBanner, 5000);
		}
	};

	/**
	 * Built during activity construction on the main thread, so the poll runs where the banner
	 * views may be changed.
	 */
	Handler h = new Handler();

	/**
	 * Music plays only while the screen is in front and sound is enabled; onPause stops it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ChessApplication.getConfigSound())
			SoundController.playBackgroundSound(getApplicationContext(), "menu_bgm.mp3");
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundController.stopBackgroundSound();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, because window features must be requested before
		// content is set.
		setContentView(R.layout.settings_activity);

		TextView tv = (TextView) findViewById(R.id.tv_s_amthanh);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_s_bc);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_s_doithu);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_s_gt);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_s_level);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_s_quanco);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		tv = (TextView) findViewById(R.id.tv_title_settings);
		MyFont.changeFontHeveticaNeueBold(this, tv);
		Button btnCloseSettings = (Button) findViewById(R.id.btn_close_settings);
		MyFont.changeFontHeveticaNeueRegular(this, btnCloseSettings);

		// Each init method sets the stored selection before attaching its listener.
		initBanco();
		initQuanco();
		initDoithu();
		initLevel();
		initVolumn();

		// With extra "in" equal to "game_online" the setting_offline view is hidden; a missing or
		// different value leaves it shown.
		if (getIntent() != null && getIntent().getStringExtra("in") != null) {
			if (getIntent().getStringExtra("in").equals("game_online")) {
				findViewById(R.id.setting_offline).setVisibility(View.GONE);
			}
		}

		MainActivity.HienThiQCBanner(this);

		// Seeded after the first banner draw, so the first poll sees no change and does not redraw
		// the banner again.
		if (CheckInternet.isNetworkAvailable(getApplicationContext())) {
			lastNetworkAvailble = true;
		}
		h.post(rNetworkHienthiQcBanner);
	}

	public void closeSetting(View view) {
		processClose();
	}

	/**
	 * Returns without opening anything when external storage is unavailable, since
	 * getExternalFilesDir can return null; otherwise it passes that directory and "hdChoiGame.pdf"
	 * to PDFUtils.
	 */
	public void goToInfo(View view) {
		if (getExternalFilesDir(null)==null || getExternalFilesDir(null).getAbsolutePath()==null)
			return;
		PDFUtils.openPDFfromAssets(this, getExternalFilesDir(null).getAbsolutePath(), "hdChoiGame.pdf");
	}

	/**
	 * Five boards; position i stores BC_MACDINH + i, e.g. position 2 stores BC_MACDINH + 2, and
	 * setSelection subtracts the same base to show the saved board.
	 */
	private void initBanco() {
		spBanco = (Spinner) findViewById(R.id.spBanco);
		ArrayList<SpinnerObject> listBanco = new ArrayList<SpinnerObject>();
		listBanco.add(new SpinnerObject(R.drawable.thum_ipad_board1, getString(R.string.string_bc_macdinh), null));
		listBanco.add(new SpinnerObject(R.drawable.thum_ipad_board2, getString(R.string.string_bc_phuongtay), null));
		listBanco.add(new SpinnerObject(R.drawable.thum_ipad_board3, getString(R.string.string_bc_dongian), null));
		listBanco.add(new SpinnerObject(R.drawable.thum_ipad_board4, getString(R.string.string_bc_trangden), null));
		listBanco.add(new SpinnerObject(R.drawable.thumb_board5, getString(R.string.string_bc_go), null));
		SPBanCoAdapter adapter = new SPBanCoAdapter(this, R.layout.spinner_layout_two, listBanco);
		spBanco.setAdapter(adapter);
		int heSoBanco = ChessApplication.getConfigBanCo();
		spBanco.setSelection(heSoBanco - ChessApplication.BC_MACDINH);
		// No first call is skipped here, so the callback reporting the initial selection stores
		// the same board value again and sets no change flag.
		spBanco.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int hesoban = i + ChessApplication.BC_MACDINH;
				ChessApplication.setSetting("ban_co", hesoban);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Five piece styles, mapped the same way with QC_MACDINH as the base.
	 */
	private void initQuanco() {
		spQuanco = (Spinner) findViewById(R.id.spQuanco);
		ArrayList<SpinnerObject> listQuanco = new ArrayList<SpinnerObject>();
		listQuanco.add(new SpinnerObject(R.drawable.qc_macdinh, getString(R.string.string_bc_macdinh), null));
		listQuanco.add(new SpinnerObject(R.drawable.qc_phuongtay, getString(R.string.string_qc_phuongtay), null));
		listQuanco.add(new SpinnerObject(R.drawable.qc_vietnam, getString(R.string.string_qc_vietnam), null));
		listQuanco.add(new SpinnerObject(R.drawable.qc_trungquoc, getString(R.string.string_qc_trungquoc), null));
		listQuanco.add(new SpinnerObject(R.drawable.qc_codai, getString(R.string.string_qc_codai), null));
		SPBanCoAdapter adapter = new SPBanCoAdapter(this, R.layout.spinner_layout_two, listQuanco);
		spQuanco.setAdapter(adapter);
		int heSoQuanco = ChessApplication.getConfigQuanCo();
		spQuanco.setSelection(heSoQuanco - ChessApplication.QC_MACDINH);
		spQuanco.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				int hesoquanco = i + ChessApplication.QC_MACDINH;
				ChessApplication.setSetting("quan_co", hesoquanco);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * True until the first onItemSelected of the level and opponent spinners. That first call
	 * reports the selection set in code and is ignored, so opening the screen neither stores a
	 * value nor flags a change.
	 */
	boolean initLayoutLevel = true;
	boolean initLayoutCompetitor = true;

	/**
	 * Two opponents; position i maps to DT_TLN + i.
	 */
	private void initDoithu() {
		spDoithu = (CustomSpinner) findViewById(R.id.spDoithu);
		ArrayList<SpinnerObject> listDoithu = new ArrayList<SpinnerObject>();
		listDoithu.add(
				new SpinnerObject(R.drawable.tln, getString(R.string.string_doithu_tln), getString(R.string.string_doithu_tln_des)));
		listDoithu.add(
				new SpinnerObject(R.drawable.dbh, getString(R.string.string_doithu_dbh), getString(R.string.string_doithu_dbh_des)));
		SPBanCoAdapter adapter = new SPBanCoAdapter(this, R.layout.spinner_layout, listDoithu);
		spDoithu.setAdapter(adapter);
		int heSoDoithu = ChessApplication.getConfigDoiThu();
		spDoithu.setSelection((heSoDoithu - ChessApplication.DT_TLN));

		spDoithu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (initLayoutCompetitor) {
					initLayoutCompetitor = false;
					return;
				}

				int hesoDoithu = i + ChessApplication.DT_TLN;
				ChessApplication.setSetting("dt_co", hesoDoithu);
				// commit writes the flag synchronously before returning.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("setting_change", 1).commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * Four levels, from easy to master, stored as LV_EASY + position; the entries pass -1 instead
	 * of an image resource.
	 */
	private void initLevel() {
		spLevel = (CustomSpinner) findViewById(R.id.spLevel);
		ArrayList<SpinnerObject> listLevel = new ArrayList<SpinnerObject>();
		listLevel.add(new SpinnerObject(-1, getString(R.string.string_lv_easy), getString(R.string.string_lv_easy_des)));
		listLevel.add(new SpinnerObject(-1, getString(R.string.string_lv_normal), getString(R.string.string_lv_normal_des)));
		listLevel.add(new SpinnerObject(-1, getString(R.string.string_lv_hard), getString(R.string.string_lv_hard_des)));
		listLevel.add(new SpinnerObject(-1, getString(R.string.string_lv_master), getString(R.string.string_lv_master_des)));
		SPBanCoAdapter adapter = new SPBanCoAdapter(this, R.layout.spinner_layout, listLevel);
		spLevel.setAdapter(adapter); 
		int hesoLevel = ChessApplication.getConfigLevel();
		spLevel.setSelection(hesoLevel - ChessApplication.LV_EASY);

		spLevel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

				if (initLayoutLevel) {
					initLayoutLevel = false;
					return;
				}

				int heso = i + ChessApplication.LV_EASY;
				ChessApplication.setSetting("lv_co", heso);
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("setting_change", 1).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	/**
	 * The checked state is set before the listener is attached, so restoring it neither stores the
	 * setting nor touches the music.
	 */
	private void initVolumn() {
		ToggleButton tbVolumn = (ToggleButton) findViewById(R.id.tbVolumn);
		tbVolumn.setChecked(ChessApplication.getConfigSound());
		tbVolumn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The change takes effect at once: the music starts or stops without waiting for
				// onResume.
				ChessApplication.setSetting("vl", isChecked ? ChessApplication.VL_ON : ChessApplication.VL_OFF);
				if (isChecked)
					SoundController.playBackgroundSound(getApplicationContext(), "menu_bgm.mp3");
				else
					SoundController.stopBackgroundSound();
			}
		});
	}

	/**
	 * Back goes through processClose, so it behaves like the close button.
	 */
	@Override
	public void onBackPressed() {
		processClose();
	}

	/**
	 * Also clears the poll on exit paths that skip processClose, so the runnable does not outlive
	 * the activity.
	 */
	@Override
	protected void onDestroy() {
		h.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Calls MainActivity.loadQCFull, then removes all pending posts so no banner redraw runs after
	 * closing, then finishes with slide_out_bottom as the exit animation.
	 */
	private void processClose() {
		MainActivity.loadQCFull(this);
		h.removeCallbacksAndMessages(null);
		finish();
		overridePendingTransition(-1, R.anim.slide_out_bottom);
	}
}
