package com.brasatia.chinesechess.cothe;

/**
 * One puzzle row of the "content" table: id, FEN and status (1 = solved).
 */
public class FenObject {
	private int id;
	private String fen;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFen() {
		return fen;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
