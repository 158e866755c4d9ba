package com.brasatia.chinesechess.objects;

import java.io.Serializable;

/**
 * One ply of a game: from and to as column x 0..8, row y 0..9 in the engine's board, and the piece it
 * captured (0 for none) so the ply can be taken back. Saved inside StateGame.
 */
public class MoveObject implements Serializable {
	private static final long serialVersionUID = 4081172342306513911L;
	public int fromX;
	public int fromY;
	public int toX;
	public int toY;
	public byte captured;
}
