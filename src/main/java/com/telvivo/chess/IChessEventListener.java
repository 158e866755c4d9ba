package com.telvivo.chess;

/**
 * Callbacks from the board layout to the screen that hosts it.
 */
public interface IChessEventListener {
	public void onRenew();
	public void onReturn(boolean isPlaying);
	public void onYouWin();
	public void onYouLost();
	public void onChangePlayerType();
	public void onFinish();
	public void onReady();
	public void onSwap();
	public void showDraw();
	public void onSettings();
}
