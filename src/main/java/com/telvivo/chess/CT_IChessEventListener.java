/*
 * Declares callbacks for chess game events such as renewal, win, loss, draw, swap, readiness and
 * settings.
 */
package com.telvivo.chess;

public interface CT_IChessEventListener {
	public void onRenew();
	/**
	 * isPlaying tells the listener whether a game is in progress when the return happens.
	 */
	public void onReturn(boolean isPlaying);
	public void onYouWin();
	public void onYouLost();
	public void onChangePlayerType();
	public void onFinish();
	public void onReady();
	public void onSwap();
	public void showDraw();
	public void showCoThe();
	public void onSettings();
	
}
