/*
 * Callbacks reporting game state changes: time deltas, draw and first-start results, sent and
 * received moves, and time display.
 */
package com.telvivo.chess;

public interface CT_OnStateListener {
    public abstract void onDeltaTimeChange(int p_nDeltaTime);

    public abstract void onDrawed(boolean p_b);

    public abstract void onFirstStart(boolean p_b);

    public abstract void onMoved();

    public abstract void onShowTime();

    public abstract void receiveMoved();
}
