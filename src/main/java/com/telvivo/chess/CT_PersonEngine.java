package com.telvivo.chess;

public class CT_PersonEngine extends Engine implements CT_IEngine {
    private byte[][] init_board;
    private int playerColor;

    public CT_PersonEngine(int playerColor){
        init_board = null;
        this.playerColor = playerColor;
        this.init_board = init_board;
        startGame(playerColor, init_board);
    }
    public CT_PersonEngine(int playerColor, byte[][] init_board){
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
        if(getDirection() == getPlayer()){
            postEndResponse(b);
        }
        return b;
    }
    public void giveUp(){
        postGameMessage("", 2);
    }
    public void beginDraw(){
        postGameMessage("", 0);
        postEndDraw(false);
    }
    public void beginRenew(){
        startGame(playerColor, init_board);
        postEndRenew(true);
        postGameMessage("", 0);
    }
    public void beginRenewTwo(boolean isNaganChess){

    }
    public void beginRenewThree(){

    }
    public void beginRenewThree(boolean isNaganChess, String fileName, int result){

    }
    public void beginResponse(){

    }
    public void beginUndo(){
        undo();
        postGameMessage("", 1);
        postEndUndo(true);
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
