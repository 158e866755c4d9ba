package com.telvivo.chess;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EngineTest {
	private final List<String> events = new ArrayList<String>();

	/** Rows from the top as seen by colour 0: K A E H R C P, upper case red (colour 0), lower case black. */
	private Engine pos(int side, String... rows) {
		byte[][] b = new byte[10][9];
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 9; x++) {
				char ch = rows[y].charAt(x);
				int k = "KAEHRCP".indexOf(Character.toUpperCase(ch)) + 1;
				b[y][x] = (byte) (k == 0 ? 0 : Character.isUpperCase(ch) ? k : k | 8);
			}
		}
		Engine e = new Engine();
		e.startGame(side, b);
		e.setEventListener((IEngineEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEngineEventListener.class }, (p, m, a) -> {
					events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
					return null;
				}));
		return e;
	}

	/** Tries a move of the side to move and takes it back when it was accepted. */
	private static boolean ok(Engine e, int fx, int fy, int tx, int ty) {
		boolean b = e.move(fx, fy, tx, ty);
		if (b) {
			e.undo();
		}
		return b;
	}

	@Test
	public void generalAdvisorElephantAndSoldierStayInTheirLimits() {
		Engine e = pos(0, ".....k...", ".........", ".........", ".........", ".........",
				"..E......", ".P.......", "...A.....", ".........", "...K.....");
		assertTrue(ok(e, 3, 9, 3, 8));
		assertFalse(ok(e, 3, 9, 2, 9)); // out of the palace
		assertFalse(ok(e, 3, 9, 4, 8)); // general moves straight only
		assertTrue(ok(e, 3, 7, 4, 8));
		assertFalse(ok(e, 3, 7, 2, 6)); // out of the palace
		assertFalse(ok(e, 3, 7, 3, 6)); // advisor moves diagonally only
		assertTrue(ok(e, 2, 5, 4, 7));
		assertFalse(ok(e, 2, 5, 0, 7)); // elephant's eye blocked
		assertFalse(ok(e, 2, 5, 4, 3)); // across the river
		assertTrue(ok(e, 1, 6, 1, 5));
		assertFalse(ok(e, 1, 6, 0, 6)); // sideways before the river
		assertFalse(ok(e, 1, 6, 1, 7)); // backwards
	}

	@Test
	public void horseChariotCannonAndCrossedSoldier() {
		Engine e = pos(0, "...k.....", ".........", "....p....", ".........", "..P.P....",
				".........", "....C..p.", "HP.......", ".........", "R...K....");
		assertTrue(ok(e, 0, 7, 1, 9));
		assertTrue(ok(e, 0, 7, 1, 5));
		assertFalse(ok(e, 0, 7, 2, 8)); // horse's leg blocked
		assertFalse(ok(e, 0, 7, 2, 6));
		assertTrue(ok(e, 0, 9, 3, 9));
		assertFalse(ok(e, 0, 9, 0, 7)); // own piece
		assertFalse(ok(e, 0, 9, 0, 6)); // chariot cannot jump
		assertTrue(ok(e, 4, 6, 4, 5));
		assertTrue(ok(e, 4, 6, 4, 2)); // capture over one screen
		assertFalse(ok(e, 4, 6, 4, 3)); // no quiet jump
		assertFalse(ok(e, 4, 6, 7, 6)); // no capture without a screen
		assertTrue(ok(e, 2, 4, 1, 4)); // sideways after the river
		assertTrue(ok(e, 2, 4, 2, 3));
		assertFalse(ok(e, 2, 4, 2, 5));
		assertFalse(ok(e, 4, 2, 4, 3)); // black piece on red's turn
		assertFalse(ok(e, 9, 9, 8, 9)); // off the board
	}

	@Test
	public void checkAndFacingGenerals() {
		Engine e = pos(0, "....k....", ".........", ".........", ".........", ".........",
				"....R....", ".........", ".........", ".........", "....K....");
		assertFalse(ok(e, 4, 5, 0, 5)); // would open the file between the generals
		assertTrue(e.move(4, 5, 4, 1));
		assertEquals("onMove[2]", events.get(0));
		assertFalse(ok(e, 4, 0, 4, 1)); // taking the chariot would face the red general
		assertTrue(ok(e, 4, 0, 3, 0));

		e = pos(0, "...k.....", ".........", "....r....", ".........", ".........",
				".........", ".........", "....H....", ".........", "....K....");
		assertFalse(ok(e, 4, 7, 5, 5)); // leaves the general in check
		assertFalse(ok(e, 4, 9, 3, 9)); // general faces general
		assertTrue(ok(e, 4, 9, 4, 8));
	}

	@Test
	public void sideWithoutLegalMoveLoses() {
		Engine e = pos(0, "....k....", "R........", ".........", ".........", ".........",
				"........R", ".........", ".........", ".........", "...K.....");
		assertTrue(e.move(8, 5, 8, 0));
		assertEquals(Arrays.asList("onMove[3]", "onGameMessage[12, 2]", "onGameOver"), events);
		assertTrue(e.isGameOver());
		assertEquals(3, e.getState());
		assertFalse(e.move(4, 0, 3, 0));
		assertNull(e.findSolution(0.1f));

		// not in check but no move left (stalemate), with the board flipped for colour 1 at the bottom
		events.clear();
		e = pos(1, "....k....", ".........", "R.....H..", ".........", ".........",
				".........", ".........", ".........", "...K.....", ".........");
		assertEquals(1, e.getDirection());
		assertTrue(e.move(0, 7, 0, 8));
		assertEquals(Arrays.asList("onMove[3]", "onGameMessage[13, 2]", "onGameOver"), events);
	}

	@Test
	public void setStateGamePostsTheResult() {
		Engine e = pos(0, "....k....", ".........", ".........", ".........", ".........",
				".........", ".........", ".........", ".........", "...K.....");
		e.setStateGame(8);
		e.setStateGame(9);
		e.setStateGame(4);
		assertEquals(Arrays.asList("onGameMessage[15, 2]", "onGameMessage[12, 2]", "onGameMessage[13, 2]"), events);
		assertTrue(e.isGameOver());
		assertFalse(e.move(3, 9, 3, 8));
	}

	@Test
	public void undoRestoresCaptureAndTurn() {
		Engine e = new Engine();
		byte[] start = e.getBoard();
		e.undo(); // nothing to undo
		assertTrue(e.move(1, 7, 1, 0)); // cannon takes the horse
		assertEquals(1, e.getPlayer());
		assertEquals(2, e.getListState().size());
		e.undo();
		assertArrayEquals(start, e.getBoard());
		assertEquals(0, e.getPlayer());
		assertEquals(0, e.getMoveCountStep());
		assertEquals(1, e.getListState().size());
		assertTrue(e.getListMoves().isEmpty());
	}

	@Test
	public void restoredGameKnowsTurnSideAndCanUndo() {
		Engine a = new Engine();
		a.startGame(1);
		byte[] start = a.getBoard();
		assertTrue(a.move(1, 2, 4, 2)); // red (top) cannon to the centre
		Engine b = new Engine();
		b.setListMoves(a.getListMoves());
		b.setBoard(a.getBoard());
		assertEquals(1, b.getPlayer());
		assertEquals(1, b.getDirection());
		b.undo();
		assertArrayEquals(start, b.getBoard());
	}

	@Test
	public void findSolutionTakesMateInOneAndPlaysLegalMoves() {
		Engine e = pos(0, "....k....", "R........", ".........", ".........", ".........",
				"........R", ".........", ".........", ".........", "...K.....");
		MoveInfo m = e.findSolution(1f);
		assertTrue(e.move(m.fromX, m.fromY, m.toX, m.toY));
		assertTrue(e.isGameOver());

		e = new Engine();
		for (int i = 0; i < 4; i++) {
			long t = System.currentTimeMillis();
			m = e.findSolution(0.3f);
			assertTrue(System.currentTimeMillis() - t < 1000);
			assertTrue(e.move(m.fromX, m.fromY, m.toX, m.toY));
		}
	}
}
