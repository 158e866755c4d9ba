package com.brasatia.chinesechess.cothe;

import com.telvivo.chess.Engine;

/**
 * Reads the piece placement of a xiangqi FEN into board[row][col] (10 x 9, row 0 at the top):
 * ranks from the top split by '/', digits are empty points, upper case is red (colour 0, at the
 * bottom), lower case black. Anything after the first space is ignored. Null or malformed
 * input gives an empty board.
 */
public class FenUtils {

	public byte[][] parserFen(String fen) {
		byte[][] board = new byte[10][9];
		if (fen == null) {
			return board;
		}
		String[] ranks = fen.trim().split(" ")[0].split("/");
		if (ranks.length != 10) {
			return new byte[10][9];
		}
		for (int row = 0; row < 10; row++) {
			int col = 0;
			for (char c : ranks[row].toCharArray()) {
				if (c >= '1' && c <= '9') {
					col += c - '0';
					continue;
				}
				int kind = kindOf(Character.toLowerCase(c));
				if (kind == 0 || col > 8) {
					return new byte[10][9];
				}
				int color = Character.isUpperCase(c) ? 0 : 1;
				board[row][col++] = (byte) (kind | (color << 3));
			}
			if (col != 9) {
				return new byte[10][9];
			}
		}
		return board;
	}

	private int kindOf(char c) {
		switch (c) {
		case 'k':
			return Engine.KING;
		case 'a':
			return Engine.ADVISOR;
		case 'b':
		case 'e':
			return Engine.ELEPHANT;
		case 'n':
		case 'h':
			return Engine.HORSE;
		case 'r':
			return Engine.ROOK;
		case 'c':
			return Engine.CANNON;
		case 'p':
			return Engine.PAWN;
		}
		return 0;
	}
}
