package com.telvivo.chess;

/**
 * A game against the computer: the player has the side given to the constructor (drawn at the
 * bottom), the computer answers through processNextPlayer on a worker thread.
 */
public class AIEngine extends Engine implements IEngine {

    public AIEngine(int side) {
        startGame(side);
    }

    @Override
    public synchronized boolean move(int fromX, int fromY, int toX, int toY) {
        boolean moveOK = super.move(fromX, fromY, toX, toY);
        if (!moveOK) {
            postGameMessage("", 1);
        }
        return moveOK;
    }

    @Override
    public void giveUp() {
        postGameMessage("", 2);
    }

    @Override
    public void processNextPlayer() {
        beginResponse();
    }

    @Override
    public synchronized void beginResponse() {
        if (isGameOver() || getDirection() == getPlayer()) {
            postEndResponse(false);
            return;
        }
        setWatting(true);
        if (getMoveCount() == 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }
        long time0 = System.currentTimeMillis();
        MoveInfo moveInfo = findSolution(searchSeconds);
        long ttl = System.currentTimeMillis() - time0;
        // keep the computer's answer from appearing instantly
        if (ttl < 700) {
            try {
                Thread.sleep(700 - ttl);
            } catch (InterruptedException ex) {
            }
        }
        if (cancelMove) {
            cancelMove = false;
            return;
        }
        if (moveInfo != null) {
            postEndResponse(move(moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY));
        } else {
            postEndResponse(false);
        }
        setWatting(false);
    }

    @Override
    public void beginUndo() {
        // the player's turn: take back the computer's reply and the player's own move
        if (getDirection() == getPlayer()) {
            undo();
            undo();
            postEndUndo(true);
        } else {
            postEndUndo(false);
        }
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
