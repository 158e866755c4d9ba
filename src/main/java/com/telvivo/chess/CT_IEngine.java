package com.telvivo.chess;

public interface CT_IEngine {
	
	/**
	 * Action bits are distinct powers of two, so several can be combined with OR and tested with
	 * AND.
	 */
	static final int ACTION_UNDO		= 0x01;
	static final int ACTION_RENEW		= 0x02;
	static final int ACTION_DRAW		= 0x04;
	static final int ACTION_GIVEUP		= 0x08;
	static final int ACTION_RESPONSE	= 0x10;
	public void beginRenew();
	public void beginUndo();
	public void beginDraw();
	public void giveUp();
	
	// so luoc thong tin ve minh truyen cho doi thu biet. Tuy thuoc vao engine ma goi ham nay co hay khong
	public void syncPlayerInfo();
	
	public void beginRenewThree(boolean start, String catName, int fenId);
	
	public void responseAskDraw(boolean isOK);
	public void responseAskRenew(boolean isOK);
	public void responseAskUndo(boolean isOK);
	public void responseAskTime(boolean isOK);
	public void responseAskRenewTwo(boolean isOK, int fenId);
	/**
	 * Returns a mask of the ACTION_ bits that are currently allowed.
	 */
	public int getVaildAction();
	
	public void beginRenewTwo(boolean start);
	public void beginResponse();
	public void beginRenewThree();
}
