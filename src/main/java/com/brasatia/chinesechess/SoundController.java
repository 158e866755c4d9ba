package com.brasatia.chinesechess;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.brasatia.chinesechess.application.ChessApplication;

/**
 * Plays the menu music (looping, one player at a time) and one-shot sounds from the assets, both
 * only while the sound setting is on.
 */
public class SoundController {

	static MediaPlayer backgroundPlayer;

	public static void playBackgroundSound(Context context, String assetName) {
		if (backgroundPlayer != null || !ChessApplication.getConfigSound()) {
			return;
		}
		backgroundPlayer = createPlayer(context, assetName);
		if (backgroundPlayer != null) {
			backgroundPlayer.setLooping(true);
			backgroundPlayer.start();
		}
	}

	public static void stopBackgroundSound() {
		if (backgroundPlayer != null) {
			backgroundPlayer.stop();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	public static void playSoundFromAsset(Context context, String assetName) {
		if (!ChessApplication.getConfigSound()) {
			return;
		}
		MediaPlayer player = createPlayer(context, assetName);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	/**
	 * A prepared player for the asset, or null when it cannot be opened or prepared.
	 */
	private static MediaPlayer createPlayer(Context context, String assetName) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(assetName);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			return player;
		} catch (Exception e) {
			player.release();
			return null;
		}
	}
}
