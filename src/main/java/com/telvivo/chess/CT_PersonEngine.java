/*
 * Adapts Engine to CT_IEngine with no automatic reply, so each move is applied exactly as given.
 * Both constructors store the player color and optional start board and start a game with them,
 * and beginRenew reuses those same values. Results are reported through the inherited post
 * methods. A draw request always ends refused.
 */
package com.telvivo.chess;

public class CT_PersonEngine extends Engine implements CT_IEngine {
    private byte[][] init_board;
    private int playerColor;

    public CT_PersonEngine(int playerColor){
        init_board = null;
        this.playerColor = playerColor;
        startGame(playerColor, init_board);
    }
    public CT_PersonEngine(int playerColor, byte[][] init_board){
        this.playerColor = playerColor;
        this.init_board = init_board;
        startGame(playerColor, init_board);
    }
    /**
     * Applies the move through Engine. A failed move posts message code 1, and the result goes to
     * postEndResponse only when getDirection() equals getPlayer().
     */
    public synchronized boolean move(int fromX, int fromY, int toX, int toY){
        boolean moveOK = super.move(fromX, fromY, toX, toY);
        if(!moveOK){
            postGameMessage("", 1);
        }
        if(getDirection() == getPlayer()){
            postEndResponse(moveOK);
        }
        return moveOK;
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
    public void beginRenewTwo(boolean start){

    }
    public void beginRenewThree(){

    }
    public void beginRenewThree(boolean start, String catName, int fenId){

    }
    public void beginResponse(){

    }
    /**
     * Takes back a single move, where the AI engine takes back two.
     */
    public void beginUndo(){
        undo();
        postGameMessage("", 1);
        postEndUndo(true);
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
