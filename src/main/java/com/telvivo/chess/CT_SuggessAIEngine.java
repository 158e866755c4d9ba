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
        this.init_board = null;
        this.playerColor = playerColor;
        this.init_board = init_board;
        startGame(playerColor, init_board);
    }
    public synchronized boolean move(int fromX, int fromY, int toX, int toY){
        boolean b = super.move(fromX, fromY, toX, toY);
        if(!b){
            postGameMessage("", 1);
        }
        return b;
    }
    public void processNextPlayer(){
        beginResponse();
    }
    public synchronized void beginResponse(){
        if(isGameOver()) {
            postEndResponse(false);
            return;
        }
        setWatting(true);
        if(getMoveCount() == 0) {
            postGameMessage("", 0);
            try {Thread.sleep(1000);} catch(InterruptedException e) {}
        }
        postGameMessage("", 0);
        long j = System.currentTimeMillis();
        MoveInfo moveinfo = findSolution(searchSeconds);
        long l = System.currentTimeMillis() - j;
        if(l < 700L) {
            try { Thread.sleep(700L - l);} catch(InterruptedException e) {}
        }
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
    public void beginRenewTwo(boolean isNaganChess){

    }
    public void beginRenewThree(){

    }
    public void beginRenewThree(boolean isNaganChess, String fileName, int result){

    }
    public int getVaildAction(){
        return 19;
    }
    public void responseAskDraw(boolean b){

    }
    public void responseAskRenew(boolean b){

    }
    public void responseAskRenewTwo(boolean b, int i){

    }
    public void responseAskTime(boolean b){

    }
    public void responseAskUndo(boolean b){

    }
    public void syncPlayerInfo(){

    }
}
