package com.telvivo.chess;

/**
 * Two players on one device: each side moves by taps in turn.
 */
public class PersonEngine extends Engine implements IEngine {

    public PersonEngine(int side) {
        startGame(side);
    }

    @Override
    public synchronized boolean move(int fromX, int fromY, int toX, int toY) {
        boolean b = super.move(fromX, fromY, toX, toY);
        if (!b) {
            postGameMessage("", 1);
        }
        if (getDirection() == getPlayer()) {
            postEndResponse(b);
        }
        return b;
    }

    @Override
    public void giveUp() {
        postGameMessage("", 2);
    }

    @Override
    public void beginUndo() {
        undo();
        postEndUndo(true);
    }

    @Override
    public void beginRenew() {
        startGame(getDirection());
        postEndRenew(true);
    }

    @Override
    public void beginDraw() {
        postEndDraw(false);
    }

    @Override
    public int getVaildAction() {
        return 19;
    }

    @Override
    public void beginResponse() {
    }

    @Override
    public void syncPlayerInfo() {
    }

    @Override
    public void responseAskDraw(boolean isOK) {
    }

    @Override
    public void responseAskRenew(boolean isOK) {
    }

    @Override
    public void responseAskUndo(boolean isOK) {
    }

    @Override
    public void beginRenewTwo(boolean start) {
    }

    @Override
    public void beginRenewThree() {
    }
}
