/*
 * Plays the computer's side of a chess game, either by replaying a recorded move list or by
 * searching for a move. Each constructor stores the player's side, plus an optional move list or
 * starting board, and then starts a game. processNextPlayer calls beginResponse, which is
 * synchronized: it sets the waiting flag, obtains a move, applies it through move, reports the
 * outcome with postEndResponse and then clears the waiting flag. Undo, renew and draw are answered
 * locally, and several request-response overrides do nothing.
 */
package com.telvivo.chess;

import com.brasatia.chinesechess.objects.MoveObject;

import java.util.ArrayList;

public class CT_AIEngine extends Engine implements CT_IEngine {

    /**
     * Passed to startGame at construction and on every renew; it stays null unless the third
     * constructor supplies it.
     */
    private byte[][] init_board = null;

    /**
     * When non-null, beginResponse replays these moves in order instead of searching.
     */
    private ArrayList<MoveObject> listCTMoveObject = null;

    /**
     * The human player's side, reused on renew and checked before allowing an undo.
     */
    private int playerColor;

    public CT_AIEngine(int side) {
        super();
        this.playerColor = side;

        startGame(side, init_board);
    }

    public CT_AIEngine(int side, ArrayList<MoveObject> listCTMoveObject) {
        super();
        this.playerColor = side;
        this.listCTMoveObject = listCTMoveObject;

        startGame(side, init_board);
    }

    public CT_AIEngine(int side, byte[][] init_board) {
        super();
        this.playerColor = side;
        this.init_board = init_board;

        startGame(side, init_board);
    }

    @Override
    public synchronized boolean move(int xSource, int ySource, int xDest,
                                     int yDest) {
        // A rejected move posts a message before returning false, so callers only need the
        // boolean.
        boolean moveOK = super.move(xSource, ySource, xDest, yDest);
        if (!moveOK) {
            postGameMessage("", 1);
            return false;
        }

        return true;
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

        // The replay path skips the game-over and turn checks and picks the move at index
        // getMoveCount(); for example, after three plies it plays element 3.
        if (listCTMoveObject != null) {
            setWatting(true);

            try {
                Thread.sleep(1600);
            } catch (InterruptedException ex) {
            }
            int currentMoveCount = getMoveCount();
            // no recorded move left for this turn: end the game
            if (listCTMoveObject.size() <= currentMoveCount) {
                postGameOver();
                return;
            }

            // A null entry ends the turn with a failed response instead of a move.
            MoveObject ctmo = listCTMoveObject.get(currentMoveCount);
            if (ctmo != null) {
                boolean moveOK = move(ctmo.fromX, ctmo.fromY, ctmo.toX, ctmo.toY);

                postEndResponse(moveOK);
            } else {
                postEndResponse(false);
            }
            setWatting(false);
            return;
        }

        // No search is run when the game is over or when getDirection() equals getPlayer(); the
        // response is reported as failed.
        if (isGameOver() || getDirection() == getPlayer()) {
            postEndResponse(false);
            return;
        }
        setWatting(true);

        // Adds a one-second pause before the first move of a game.
        if (getMoveCount() == 0) {
            postGameMessage("", 0);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        postGameMessage("", 0);

        long time0 = System.currentTimeMillis();

        // searchSeconds, inherited from Engine, bounds the search.
        MoveInfo moveInfo = findSolution(searchSeconds);
        long time1 = System.currentTimeMillis();
        long ttl = time1 - time0;
        // keep the AI response from appearing instantly
        if (ttl < 700) {
            try {
                // For example, a 250 ms search sleeps another 450 ms.
                Thread.sleep(700 - ttl);
            } catch (InterruptedException ex) {
            }
        }
        // Checked after the search and the delay so that a cancelled result is discarded; the flag
        // is reset so the next response is not also dropped.
        if (cancelMove) {
            cancelMove = false;
            return;
        }
        postGameMessage("", 0);

        if (moveInfo != null) {
            boolean moveOK = move(moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY);

            postEndResponse(moveOK);
        } else {
            postEndResponse(false);
        }
        setWatting(false);
    }

    @Override
    public void beginUndo() {
        // refused while fewer than two plies exist: one undo alone would hand the turn to the AI
        if (playerColor == getPlayer() && getMoveCount() > 1) {
            undo();
            // undo twice so that both the AI's and the player's last moves are reverted
            undo();
            postGameMessage("", 1);
            postEndUndo(true);
        } else {
            postEndUndo(false);
        }
    }

    @Override
    public void beginRenew() {
        // Restarts with the same side and initial board as the original game.
        startGame(playerColor, init_board);
        postEndRenew(true);

        postGameMessage("", 0);
    }

    @Override
    public void beginDraw() {
        postGameMessage("", 0);
        // Draw offers are always declined.
        postEndDraw(false);
    }

    @Override
    public int getVaildAction() {
        return 19;
    }


    /**
     * This and the following overrides have empty bodies, so those requests have no effect in this
     * engine.
     */
    @Override
    public void beginRenewThree() {
    }

    @Override
    public void syncPlayerInfo() {
    }

    @Override
    public void responseAskDraw(boolean accept) {
    }

    @Override
    public void responseAskUndo(boolean accept) {
    }

    @Override
    public void responseAskRenew(boolean accept) {
    }

    @Override
    public void beginRenewTwo(boolean start) {
    }

    @Override
    public void beginRenewThree(boolean start, String catName, int fenId) {
    }

    @Override
    public void responseAskRenewTwo(boolean accept, int fenId) {
    }

    @Override
    public void responseAskTime(boolean accept) {
    }
}
