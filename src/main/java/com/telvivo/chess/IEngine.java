package com.telvivo.chess;

/**
 * Actions the board layout asks of an engine (local or network).
 */
public interface IEngine {
    public void beginRenew();
    public void beginUndo();
    public void beginDraw();
    public void giveUp();
    public void syncPlayerInfo();
    public void responseAskDraw(boolean isOK);
    public void responseAskRenew(boolean isOK);
    public void responseAskUndo(boolean isOK);
    public int getVaildAction();
    public void beginRenewTwo(boolean start);
    public void beginResponse();
    public void beginRenewThree();
}
