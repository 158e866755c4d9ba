/*
 * Checks that FenUtils.parserFen turns a FEN piece placement into a 10 by 9 byte board indexed
 * [row][column], with row 0 the top (black) rank. Red pieces are stored as their Engine kind and
 * black ones with bit 8 added. Text after the placement is ignored, and for each malformed string
 * tried the result is an all-empty board.
 */
package com.brasatia.chinesechess.cothe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telvivo.chess.Engine;

import org.junit.Test;

/** The puzzle FEN parser: ranks from the top, digits, colours, both letter sets, bad input. */
public class FenUtilsTest {

	private static final byte[][] EMPTY = new byte[10][9];
	private final FenUtils fen = new FenUtils();

	/**
	 * Black is the same kind with bit 8 set, e.g. black(Engine.KING) is Engine.KING | 8; for such
	 * a value Engine.colorOf gives 1, as the last asserts of the start test show.
	 */
	private static int black(int kind) {
		return kind | 8;
	}

	@Test
	public void startPositionPutsRedAtTheBottomAndIgnoresTheRest() {
		byte[][] b = fen.parserFen("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w - - 0 1");
		int[] back = { Engine.ROOK, Engine.HORSE, Engine.ELEPHANT, Engine.ADVISOR, Engine.KING,
				Engine.ADVISOR, Engine.ELEPHANT, Engine.HORSE, Engine.ROOK };
		for (int x = 0; x < 9; x++) {
			assertEquals(back[x], b[9][x]);
			assertEquals(black(back[x]), b[0][x]);
			assertEquals(0, b[1][x]);
			assertEquals(x % 2 == 0 ? Engine.PAWN : 0, b[6][x]);
			assertEquals(x % 2 == 0 ? black(Engine.PAWN) : 0, b[3][x]);
		}
		assertEquals(Engine.CANNON, b[7][1]);
		assertEquals(black(Engine.CANNON), b[2][7]);
		assertEquals(0, Engine.colorOf(b[9][4]));
		assertEquals(1, Engine.colorOf(b[0][4]));
	}

	@Test
	public void digitsSkipPointsAndBothLetterSetsAreRead() {
		// A digit skips that many points: in "3k5" three empties put the black king at column 3.
		// 'e'/'E' and the trailing 'B' all give elephants, and 'h'/'H' give horses, alongside the
		// 'b' and 'n' of the start position.
		byte[][] b = fen.parserFen("3k5/4a4/2e1E4/9/1h5H1/9/9/9/9/4K3B");
		assertEquals(black(Engine.KING), b[0][3]);
		assertEquals(black(Engine.ADVISOR), b[1][4]);
		assertEquals(black(Engine.ELEPHANT), b[2][2]);
		assertEquals(Engine.ELEPHANT, b[2][4]);
		assertEquals(black(Engine.HORSE), b[4][1]);
		assertEquals(Engine.HORSE, b[4][7]);
		assertEquals(Engine.KING, b[9][4]);
		assertEquals(Engine.ELEPHANT, b[9][8]);
		assertEquals(0, b[9][3]);
	}

	@Test
	public void badInputGivesAnEmptyBoard() {
		// Covers null, empty, only three ranks, a top rank adding up to ten points, a bottom rank
		// of eight or ten points, and the unknown letter x; each must match EMPTY exactly.
		String[] bad = { null, "", "9/9/9", "4k5/9/9/9/9/9/9/9/9/4K3", "4k4/9/9/9/9/9/9/9/9/4K5",
				"4x4/9/9/9/9/9/9/9/9/4K4" };
		for (String s : bad) {
			assertArrayEquals(s, EMPTY, fen.parserFen(s));
		}
	}
}
