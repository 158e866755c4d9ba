/*
 * Serializable snapshot of a game: the move list, a 90-byte board, a direction, two per-user
 * totals, a delta and a state code. It is built either empty or from an Engine. isNull treats a
 * snapshot that has no moves as absent.
 */
package com.brasatia.chinesechess.objects;

import com.telvivo.chess.Engine;

import java.io.Serializable;
import java.util.ArrayList;

public class StateGame implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized snapshots readable for as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -5186793332863929561L;
	public ArrayList<MoveObject> listMoves = null;
	public byte[] boards = null;
	public int direction = 0;
	public int totalUser1 = 0;
	public int totalUser2 = 0;
	public int delta = 0;
	public int state = 0;

	public StateGame() {
		listMoves = new ArrayList<MoveObject>();
		// 9 x 10 board
		boards = new byte[90];
		direction = 0;
	}

	public StateGame(Engine engine) {
		// With a null engine the constructor returns early, leaving listMoves and boards null and
		// direction 0, so isNull reports true.
		if (engine == null) {
			return;
		}
		// The engine's list and board are assigned exactly as the engine returns them; this
		// constructor makes no copy of its own.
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

	public boolean isNull() {
		// A snapshot counts as empty when it has no move list or the list has no moves, even if
		// the board bytes are set.
		if (listMoves == null || listMoves.size() <= 0) {
			return true;
		}
		return false;
	}

	public int getDelta() {
		return delta;
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}
}
