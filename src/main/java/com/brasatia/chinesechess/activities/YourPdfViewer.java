/*
 * Shows the layout_pdf_view screen and plays the menu music while it is in front, if sound is
 * enabled. Pressing back calls MainActivity.loadQCFull before the default back handling closes it.
 */
package com.brasatia.chinesechess.activities;

import android.app.Activity;
import android.os.Bundle;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.SoundController;
import com.brasatia.chinesechess.application.ChessApplication;
import com.brasatia.chinesechess.objects.StaticData;

public class YourPdfViewer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pdf_view);

		getIntent().getExtras().getString(StaticData.FILE_NAME);
	}

	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed finishes the activity.
		MainActivity.loadQCFull(this);
		super.onBackPressed();
	}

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
}
