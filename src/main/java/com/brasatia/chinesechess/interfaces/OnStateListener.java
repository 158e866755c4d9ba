/*
 * Callback for game events: moves made or received, the timer display, the first start, a draw
 * outcome, and time-delta changes in milliseconds.
 */
package com.brasatia.chinesechess.interfaces;

public interface OnStateListener {

	void receiveMoved();

	void onMoved();

	void onShowTime();

	void onFirstStart(boolean live);

	void onDrawed(boolean draw);

	void onDeltaTimeChange(int miliseconds);
}
