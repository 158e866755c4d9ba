/*
 * Serializable snapshot of a game. It holds the move list, board bytes and direction taken from an
 * Engine, plus two per-user totals, a delta and a state code that callers fill in through the
 * setters.
 */
package com.brasatia.chinesechess.cothe;

import com.brasatia.chinesechess.objects.MoveObject;
import com.telvivo.chess.Engine;

import java.io.Serializable;
import java.util.ArrayList;

public class StateGame implements Serializable{

	/**
	 * Fixed id checked on deserialization; change it only when previously serialized snapshots
	 * should be rejected.
	 */
	private static final long serialVersionUID = -5186793332863929561L;

	public ArrayList<MoveObject> listMoves = null;
	public byte[] boards = null;
	public int direction = 0;
	public int totalUser1= 0;
	public int totalUser2= 0;
	public int delta= 0;
	public int state= 0;
	
	public StateGame() {
		listMoves = new ArrayList<MoveObject>();

		// An empty game starts with an empty move list and a 90-byte board, so isNull() reports
		// true.
		boards = new byte[90];
		direction = 0;
	}

	public StateGame(Engine engine) {
		// A null engine leaves listMoves and boards null and direction 0; isNull() then reports
		// true.
		if(engine == null)return;
		
		listMoves = engine.getListMoves();
		boards = engine.getBoard();
		direction = engine.getDirection();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTotalUser1() {
		return totalUser1;
	}

	public void setTotalUser1(int totalUser1) {
		this.totalUser1 = totalUser1;
	}

	public int getTotalUser2() {
		return totalUser2;
	}

	public void setTotalUser2(int totalUser2) {
		this.totalUser2 = totalUser2;
	}

	public ArrayList<MoveObject> getListMoves() {
		return listMoves;
	}

	public void setListMoves(ArrayList<MoveObject> listMoves) {
		this.listMoves = listMoves;
	}

	public byte[] getBoards() {
		return boards;
	}

	public void setBoards(byte[] boards) {
		this.boards = boards;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isNull(){
		return listMoves == null || listMoves.size() <= 0;
	}

	public int getDelta() {
		return delta;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}
}
