/*
 * Adapts Engine to CT_IEngine for play against a computer search. The player's moves go through
 * move. processNextPlayer then runs beginResponse, which searches with findSolution, applies the
 * found move through the same move method and reports the outcome with postEndResponse. Both
 * methods are synchronized on the engine, so a reply and a player move cannot interleave, and the
 * nested move call works because Java monitors are reentrant. beginRenew reuses the stored color
 * and start board.
 */
package com.telvivo.chess;

public class CT_SuggessAIEngine extends Engine implements CT_IEngine {
    private byte[][] init_board;
    private int playerColor;

    public CT_SuggessAIEngine(int playerColor){
        init_board =null;
        this.playerColor = playerColor;
        startGame(playerColor, init_board);
    }
    public CT_SuggessAIEngine(int playerColor, byte[][] init_board){
        this.playerColor = playerColor;
        this.init_board = init_board;
        startGame(playerColor, init_board);
    }
    public synchronized boolean move(int fromX, int fromY, int toX, int toY){
        boolean moveOK = super.move(fromX, fromY, toX, toY);
        if(!moveOK){
            postGameMessage("", 1);
        }
        return moveOK;
    }
    public void processNextPlayer(){
        beginResponse();
    }
    public synchronized void beginResponse(){
        // A finished game gets an immediate false response and no search.
        if(isGameOver()) {
            postEndResponse(false);
            return;
        }
        setWatting(true);
        // Before the first move of a game, an extra message is posted and the thread pauses one
        // second.
        if(getMoveCount() == 0) {
            postGameMessage("", 0);
            try {Thread.sleep(1000);} catch(InterruptedException e) {}
        }
        postGameMessage("", 0);
        // Pads the reply to at least 700 ms: a 250 ms search sleeps a further 450 ms, and a search
        // of 700 ms or more adds no delay.
        long startTime = System.currentTimeMillis();
        MoveInfo moveinfo = findSolution(searchSeconds);
        long elapsed = System.currentTimeMillis() - startTime;
        if(elapsed < 700L) {
            try { Thread.sleep(700L - elapsed);} catch(InterruptedException e) {}
        }
        // A cancellation raised during the search discards the found move without posting any
        // response, and the flag is reset so the next response runs normally.
        if(cancelMove) {
            cancelMove = false;
            return;
        }
        postGameMessage("", 0);
        if(moveinfo != null)
            postEndResponse(move(moveinfo.fromX, moveinfo.fromY, moveinfo.toX, moveinfo.toY));
        else
            postEndResponse(false);
        setWatting(false);
    }
    public void beginUndo(){
        // Undo is accepted only when the player's color is to move. Two undo calls take back two
        // moves, and any other turn posts a refused undo.
        if(playerColor == getPlayer()){
            undo();
            undo();
            postGameMessage("", 1);
            postEndUndo(true);
        } else{
            postEndUndo(false);
        }
    }
    public void beginRenew(){
        startGame(playerColor, init_board);
        postEndRenew(true);
        postGameMessage("", 0);
    }
    public void beginDraw(){
        postGameMessage("", 0);
        postEndDraw(false);
    }
    public void beginRenewTwo(boolean start){

    }
    public void beginRenewThree(){

    }
    public void beginRenewThree(boolean start, String catName, int fenId){

    }
    public int getVaildAction(){
        return 19;
    }
    public void responseAskDraw(boolean isOK){

    }
    public void responseAskRenew(boolean isOK){

    }
    public void responseAskRenewTwo(boolean isOK, int fenId){

    }
    public void responseAskTime(boolean isOK){

    }
    public void responseAskUndo(boolean isOK){

    }
    public void syncPlayerInfo(){

    }
}
