/*
 * Keeps one game: the position, the ply list and per-ply board snapshots, all behind one lock,
 * with turn and status in volatile fields that readers take without it. move checks a request
 * against the generated legal moves, applies it and flips the side to move. Then, outside the
 * lock, it tells the listener what kind of ply it was and whether the game ended. findSolution
 * copies the position under the lock and runs an iterative-deepening alpha-beta search on that
 * copy with no lock held. Moves are packed as from << 7 | to, each square being y * 9 + x.
 */
package com.telvivo.chess;

import com.brasatia.chinesechess.objects.MoveObject;

import java.util.ArrayList;

/**
 * Xiangqi rules, game record and the computer's search. The board is byte[90], index y*9+x, row 0 at
 * the top; the local colour (direction) sits at the bottom. A piece is kind | (colour << 3), colour 0
 * (red) moves first. Getters do not lock, so the UI thread never waits on a thinking computer.
 */
public class Engine {
    /**
     * Kinds 1..7. With the colour bit, a red piece is 1..7 and a black one 9..15; 0 is empty and 8
     * is unused.
     */
    public static final int KING = 1, ADVISOR = 2, ELEPHANT = 3, HORSE = 4, ROOK = 5, CANNON = 6, PAWN = 7;

    /**
     * Orthogonal steps: right, left, down, up.
     */
    private static final int[] DX = {1, -1, 0, 0}, DY = {0, 0, 1, -1};
    /**
     * Horse jumps. Halving an offset with Java's truncating division gives the leg point: (1, 2)
     * gives (0, 1), and (-2, -1) gives (-1, 0).
     */
    private static final int[] HX = {1, 2, 2, 1, -1, -2, -2, -1}, HY = {2, 1, -1, -2, -2, -1, 1, 2};
    /**
     * Indexed by kind. The empty square and the king are worth 0, so order puts non-captures last.
     */
    private static final int[] VALUE = {0, 0, 200, 200, 400, 900, 450, 100};
    /**
     * Mate scores are -MATE + ply, so -MATE - 1 at the root lies below every real score.
     */
    private static final int MATE = 100000;
    /**
     * Back rank from column 0: rook, horse, elephant, advisor, king, then mirrored.
     */
    private static final byte[] START = {5, 4, 3, 2, 1, 2, 3, 4, 5};

    public static class GameState {
        public byte[] board;
    }

    public static int colorOf(int piece) {
        return (piece >> 3) & 1;
    }

    public static int kindOf(int piece) {
        return piece & 7;
    }

    /**
     * Guards board, listMoves and listState. The methods that touch them take it, and snapshot is
     * only called with it held.
     */
    private final Object lock = new Object();
    private byte[] board = new byte[90];
    private ArrayList<MoveObject> listMoves = new ArrayList<MoveObject>();
    private ArrayList<GameState> listState = new ArrayList<GameState>();
    /**
     * Written under the lock but read without it by getters on other threads.
     */
    private volatile int player, currentDirection, direction, state, moveCount;
    private volatile boolean locked, watting, aiPlayer;
    private volatile IEngineEventListener listener;
    protected volatile boolean cancelMove;
    protected volatile float searchSeconds = 1f;
    /**
     * Search state shared by findSolution, search and outOfTime without the lock, so one engine
     * may run only one search at a time.
     */
    private long deadline;
    private boolean timeUp;
    private int nodes;

    /**
     * Default game: the standard opening with colour 0 at the bottom.
     */
    public Engine() {
        startGame(0);
    }

    public void startGame(int side) {
        startGame(side, null);
    }

    /** board10x9 is [row][col] as seen by colour 0; side 1 gets the rows flipped. */
    public void startGame(int side, byte[][] board10x9) {
        // Resets position, turn, status and history; the listener, the AI flag and the lock flag
        // carry over.
        synchronized (lock) {
            board = new byte[90];
            for (int y = 0; y < 10; y++) {
                for (int x = 0; x < 9; x++) {
                    // Side 1 sees the rows flipped: its row y comes from row 9 - y of the given
                    // grid.
                    board[y * 9 + x] = board10x9 != null ? board10x9[side == 1 ? 9 - y : y][x] : initial(side, x, y);
                }
            }
            direction = side;
            player = 0;
            currentDirection = 0;
            state = 0;
            moveCount = 0;
            cancelMove = false;
            listMoves = new ArrayList<MoveObject>();
            listState = new ArrayList<GameState>();
            // The opening snapshot is the first entry, and undo never removes it.
            listState.add(snapshot());
        }
    }

    private static byte initial(int side, int x, int y) {
        // The top half belongs to colour 1 - side, and r counts rows from that colour's back rank.
        // Example: side 0 at (1, 7) gives colour 0, r = 2, a cannon; (4, 6) gives r = 3 on an even
        // column, a pawn.
        int c = y < 5 ? 1 - side : side;
        int r = y < 5 ? y : 9 - y;
        int k = r == 0 ? START[x] : r == 2 && (x == 1 || x == 7) ? CANNON : r == 3 && x % 2 == 0 ? PAWN : 0;
        return (byte) (k == 0 ? 0 : k | (c << 3));
    }

    private GameState snapshot() {
        GameState s = new GameState();
        s.board = board.clone();
        return s;
    }

    public boolean move(int fromX, int fromY, int toX, int toY) {
        int code, c;
        synchronized (lock) {
            // A locked or finished game refuses every move, as do off-board points.
            if (locked || isGameOver() || !on(fromX, fromY) || !on(toX, toY)) {
                return false;
            }
            // A move is legal only if its packed code is in the generated list. Example: (4, 9) to
            // (4, 8) is 85 << 7 | 76 = 10956.
            int f = fromY * 9 + fromX, t = toY * 9 + toX, m = (f << 7) | t;
            int[] mv = new int[160];
            int n = legalMoves(board, direction, player, mv, false);
            int i = 0;
            while (i < n && mv[i] != m) {
                i++;
            }
            if (i == n) {
                return false;
            }
            MoveObject mo = new MoveObject();
            mo.fromX = fromX;
            mo.fromY = fromY;
            mo.toX = toX;
            mo.toY = toY;
            // Kept so undo can put the taken piece back.
            mo.captured = board[t];
            board[t] = board[f];
            board[f] = 0;
            listMoves.add(mo);
            listState.add(snapshot());
            c = player;
            player = 1 - c;
            currentDirection = 1 - currentDirection;
            moveCount = listMoves.size();
            // The opponent has no legal move, whether checkmate or stalemate. The mover wins with
            // code 3 for colour 0 or 4 for colour 1, stored as the state.
            if (legalMoves(board, direction, player, mv, false) == 0) {
                code = c == 0 ? 3 : 4;
                state = code;
            } else {
                // Check outranks capture: 2 for check, 1 for a capture, 0 for a quiet move.
                code = inCheck(board, direction, player) ? 2 : mo.captured != 0 ? 1 : 0;
            }
        }
        // The listener runs after the lock is released, on the caller's thread.
        IEngineEventListener l = listener;
        if (l != null) {
            l.onMove(code);
        }
        if (code >= 3) {
            // 12 when the winner is the local colour, 13 otherwise.
            postGameMessage(c == direction ? "12" : "13", 2);
            postGameOver();
        }
        return true;
    }

    /** Takes back one ply; nothing happens when no move was played. */
    public void undo() {
        synchronized (lock) {
            int n = listMoves.size();
            if (n == 0) {
                return;
            }
            MoveObject mo = listMoves.remove(n - 1);
            // Puts the mover back and restores the captured byte, or 0, on the target; state is
            // left as it is.
            int f = mo.fromY * 9 + mo.fromX, t = mo.toY * 9 + mo.toX;
            board[f] = board[t];
            board[t] = mo.captured;
            // The last snapshot is never dropped, so listState keeps one entry even when
            // setListMoves made the history longer than the snapshots.
            if (listState.size() > 1) {
                listState.remove(listState.size() - 1);
            }
            player = 1 - player;
            moveCount = n - 1;
        }
    }

    public byte[] getBoard() {
        synchronized (lock) {
            // Hands out a copy, so callers cannot change the engine's position.
            return board.clone();
        }
    }

    /** Restores a saved position; the colour whose general stands in rows 0..2 is the top side. */
    public void setBoard(byte[] b90) {
        if (b90 == null) {
            return;
        }
        synchronized (lock) {
            board = b90.clone();
            // Only the colour 0 general, byte 1, is looked for. In squares 0..44 (rows 0..4)
            // colour 0 is the top side and direction becomes 1; with no such general, direction
            // stays. Example: square 4 gives 1, square 85 gives 0.
            for (int s = 0; s < 90; s++) {
                if (board[s] == KING) {
                    direction = s < 45 ? 1 : 0;
                }
            }
            // Only the snapshots restart here; listMoves, player and state are untouched, so pair
            // this call with setListMoves.
            listState = new ArrayList<GameState>();
            listState.add(snapshot());
        }
    }

    public ArrayList<MoveObject> getListMoves() {
        synchronized (lock) {
            // Copies the list; the MoveObject entries are shared.
            return new ArrayList<MoveObject>(listMoves);
        }
    }

    /** Restores a saved history; colour 0 moved first, so the list size tells who is to move. */
    public void setListMoves(ArrayList<MoveObject> moves) {
        synchronized (lock) {
            // Only the history and turn change, and the board must be set separately. Example: 5
            // plies leave colour 1 to move.
            listMoves = moves == null ? new ArrayList<MoveObject>() : new ArrayList<MoveObject>(moves);
            moveCount = listMoves.size();
            player = moveCount % 2;
            currentDirection = player;
        }
    }

    ArrayList<GameState> getListState() {
        synchronized (lock) {
            // Shallow copy; the snapshot objects are shared.
            return new ArrayList<GameState>(listState);
        }
    }

    /**
     * The colour to move, 0 or 1.
     */
    int getPlayer() {
        return player;
    }

    public int getDirection() {
        return direction;
    }

    /** Turn flag for network play: toggled by every move, left alone by undo. */
    int getCurrentDirection() {
        return currentDirection;
    }

    int getMoveCount() {
        return moveCount;
    }

    int getMoveCountStep() {
        // Same value as getMoveCount.
        return moveCount;
    }

    int getState() {
        return state;
    }

    boolean isGameOver() {
        // Any nonzero state counts as over, including the timeout codes 8 and 9.
        return state != 0;
    }

    /** 3/4: colour 0/1 won, 8: the local side lost on time, 9: it won on time. */
    void setStateGame(int s) {
        // Other values are stored without a message, and 0 reopens the game. Example: s = 4 with
        // direction 1 posts 12.
        state = s;
        if (s == 8) {
            postGameMessage("15", 2);
        } else if (s == 9) {
            postGameMessage("12", 2);
        } else if (s == 3 || s == 4) {
            postGameMessage(s - 3 == direction ? "12" : "13", 2);
        }
    }

    public boolean isAIPlayer() {
        // ChessView refuses taps while this is set and the colour to move is not direction.
        return aiPlayer;
    }

    public void setAIPlayer(boolean ai) {
        aiPlayer = ai;
    }

    public void setSearchSeconds(float seconds) {
        searchSeconds = seconds;
    }

    public void setLock(boolean value) {
        // While set, move refuses every request and ChessView ignores taps.
        locked = value;
    }

    boolean isLock() {
        return locked;
    }

    void setCancelMove(boolean cancel) {
        cancelMove = cancel;
    }

    void setWatting(boolean w) {
        // ChessView ignores taps while this is set.
        watting = w;
    }

    boolean isWatting() {
        return watting;
    }

    void setEventListener(IEngineEventListener l) {
        listener = l;
    }

    /**
     * ChessView calls this on a fresh thread at restart and after each new move; here it does
     * nothing.
     */
    public void processNextPlayer() {
    }

    public void giveUp() {
    }

    public void dispose() {
    }

    // ---- listener posts (synchronous, skipped without a listener) ----

    void postGameMessage(String msg, int level) {
        // Reads the field once, so a listener cleared by another thread between the test and the
        // call causes no null dereference; each post below does the same.
        IEngineEventListener l = listener;
        if (l != null) l.onGameMessage(msg, level);
    }

    void postEndResponse(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onEndResponse(b);
    }

    void postGameOver() {
        IEngineEventListener l = listener;
        if (l != null) l.onGameOver();
    }

    void postEndUndo(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onEndUndo(b);
    }

    void postEndRenew(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onEndRenew(b);
    }

    void postEndDraw(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onEndDraw(b);
    }

    void postEndDrawTwo(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onEndDrawTwo(b);
    }

    void postPlayerInfo(String local, String partner, int color) {
        IEngineEventListener l = listener;
        if (l != null) l.onSyncPlayerInfo(local, partner, color);
    }

    void postAskRenewTwo(boolean b) {
        IEngineEventListener l = listener;
        if (l != null) l.onAskRenewTwo(b);
    }

    void postAskUndo() {
        IEngineEventListener l = listener;
        if (l != null) l.onAskUndo();
    }

    void postAskDraw() {
        IEngineEventListener l = listener;
        if (l != null) l.onAskDraw();
    }

    void postUpdateTime(int time) {
        IEngineEventListener l = listener;
        if (l != null) l.onTimeChange(time);
    }

    void postSync() {
        IEngineEventListener l = listener;
        if (l != null) l.onSyncGame();
    }

    void postReady() {
        IEngineEventListener l = listener;
        if (l != null) l.onReady();
    }

    void postExit() {
        IEngineEventListener l = listener;
        if (l != null) l.onExit();
    }

    void postSelected() {
        IEngineEventListener l = listener;
        if (l != null) l.onSelected();
    }

    void postDrawFinish() {
        IEngineEventListener l = listener;
        if (l != null) l.onDrawFinish();
    }

    // ---- rules ----

    private static boolean on(int x, int y) {
        // The board is 9 columns by 10 rows.
        return x >= 0 && x < 9 && y >= 0 && y < 10;
    }

    private static int add(byte[] b, int c, int s, int x, int y, int[] out, int n, boolean capOnly) {
        // Appends the packed move unless the target is off the board or holds a piece of colour c.
        // An empty target is added only when capOnly is false.
        if (!on(x, y)) {
            return n;
        }
        int q = b[y * 9 + x];
        if (q != 0 ? colorOf(q) == c : capOnly) {
            return n;
        }
        out[n] = (s << 7) | (y * 9 + x);
        return n + 1;
    }

    /** Moves of colour c by the piece rules (own general may stay in check); bottom = colour at rows 5..9. */
    private static int pseudoMoves(byte[] b, int bottom, int c, int[] out, boolean capOnly) {
        int n = 0;
        for (int s = 0; s < 90; s++) {
            int p = b[s];
            if (p == 0 || colorOf(p) != c) {
                continue;
            }
            int x = s % 9, y = s / 9, k = kindOf(p);
            // The bottom colour's palace is rows 7..9 and its home half rows 5..9; the top colour
            // mirrors this.
            boolean low = c == bottom;
            switch (k) {
                case KING:
                case ADVISOR:
                    for (int i = 0; i < 4; i++) {
                        // The king steps orthogonally; the advisor takes the diagonals (1, 1), (1,
                        // -1), (-1, 1), (-1, -1).
                        int nx = x + (k == KING ? DX[i] : i < 2 ? 1 : -1);
                        int ny = y + (k == KING ? DY[i] : i % 2 == 0 ? 1 : -1);
                        // Both stay in the palace: columns 3..5 and the mover's three rows.
                        if (nx >= 3 && nx <= 5 && (low ? ny >= 7 : ny <= 2)) {
                            n = add(b, c, s, nx, ny, out, n, capOnly);
                        }
                    }
                    break;
                case ELEPHANT:
                    for (int i = 0; i < 4; i++) {
                        int dx = i < 2 ? 1 : -1, dy = i % 2 == 0 ? 1 : -1;
                        int ny = y + 2 * dy;
                        // The elephant keeps to its own half and is stopped by a piece on the
                        // middle point.
                        if (on(x + 2 * dx, ny) && (low ? ny >= 5 : ny <= 4) && b[(y + dy) * 9 + x + dx] == 0) {
                            n = add(b, c, s, x + 2 * dx, ny, out, n, capOnly);
                        }
                    }
                    break;
                case HORSE:
                    for (int i = 0; i < 8; i++) {
                        int lx = x + (HX[i] / 2), ly = y + (HY[i] / 2);
                        // The horse is blocked by a piece on its leg, the point next to it on the
                        // long side.
                        if (on(x + HX[i], y + HY[i]) && b[ly * 9 + lx] == 0) {
                            n = add(b, c, s, x + HX[i], y + HY[i], out, n, capOnly);
                        }
                    }
                    break;
                case ROOK:
                case CANNON:
                    // Both slide over empty points. A rook takes the first piece it meets. A
                    // cannon jumps the first piece as a screen and may take only the next one,
                    // with no quiet moves beyond the screen.
                    for (int i = 0; i < 4; i++) {
                        boolean screen = false;
                        for (int nx = x + DX[i], ny = y + DY[i]; on(nx, ny); nx += DX[i], ny += DY[i]) {
                            int q = b[ny * 9 + nx];
                            if (q == 0) {
                                if (!screen && !capOnly) {
                                    out[n++] = (s << 7) | (ny * 9 + nx);
                                }
                            } else if (k == ROOK || screen) {
                                n = add(b, c, s, nx, ny, out, n, capOnly);
                                break;
                            } else {
                                screen = true;
                            }
                        }
                    }
                    break;
                // Anything else is a pawn: one step forward (row - 1 for the bottom colour), and
                // sideways once it is across the river. Example: a bottom pawn on row 4 may go to
                // row 3 or one column either way.
                default:
                    n = add(b, c, s, x, y + (low ? -1 : 1), out, n, capOnly);
                    if (low ? y <= 4 : y >= 5) {
                        n = add(b, c, s, x - 1, y, out, n, capOnly);
                        n = add(b, c, s, x + 1, y, out, n, capOnly);
                    }
            }
        }
        return n;
    }

    /** True when the general of colour c is attacked or faces the other general on an open file. */
    private static boolean inCheck(byte[] b, int bottom, int c) {
        int ks = -1;
        // Visits only columns 3..5: after column 5 a step of 7 lands on column 3 of the next row,
        // e.g. 5 to 12.
        for (int s = 3; s < 90; s += (s % 9 == 5 ? 7 : 1)) {
            if (b[s] == (KING | (c << 3))) {
                ks = s;
            }
        }
        if (ks < 0) {
            return false;
        }
        // e is the opponent's colour bit.
        int x = ks % 9, y = ks / 9, e = (1 - c) << 3;
        // On each line, the first piece checks if it is an enemy rook or the enemy general, the
        // facing-generals rule. Otherwise it is a screen, and the next piece checks only if it is
        // a cannon.
        for (int i = 0; i < 4; i++) {
            boolean screen = false;
            for (int nx = x + DX[i], ny = y + DY[i]; on(nx, ny); nx += DX[i], ny += DY[i]) {
                int q = b[ny * 9 + nx];
                if (q == 0) {
                    continue;
                }
                if (screen) {
                    if (q == (CANNON | e)) return true;
                    break;
                }
                if (q == (ROOK | e) || q == (KING | e)) return true;
                screen = true;
            }
        }
        // Example: king at (4, 9), offset (1, -2): the horse stands at (5, 7) and its leg at (5,
        // 8) must be empty.
        for (int i = 0; i < 8; i++) {
            int hx = x + HX[i], hy = y + HY[i];
            // the horse at (hx, hy) jumps by (-HX, -HY); its leg is next to the horse
            if (on(hx, hy) && b[hy * 9 + hx] == (HORSE | e) && b[(hy - HY[i] / 2) * 9 + hx - HX[i] / 2] == 0) {
                return true;
            }
        }
        // An enemy pawn in front of the general, as seen from colour c's side, or beside it gives
        // check.
        int py = y + (c == bottom ? -1 : 1);
        return (on(x, py) && b[py * 9 + x] == (PAWN | e)) || (x > 0 && b[ks - 1] == (PAWN | e))
                || (x < 8 && b[ks + 1] == (PAWN | e));
    }

    private static int legalMoves(byte[] b, int bottom, int c, int[] out, boolean capOnly) {
        // Tries each pseudo move on b in place and undoes it, so b is unchanged on return; the
        // legal ones are compacted to the front of out.
        int n = pseudoMoves(b, bottom, c, out, capOnly), m = 0;
        for (int i = 0; i < n; i++) {
            int f = out[i] >> 7, t = out[i] & 127;
            byte cap = b[t];
            b[t] = b[f];
            b[f] = 0;
            boolean ok = !inCheck(b, bottom, c);
            b[f] = b[t];
            b[t] = cap;
            if (ok) {
                out[m++] = out[i];
            }
        }
        return m;
    }

    // ---- search ----

    /** Best move for the side to move within about seconds; null when it has no legal move. */
    MoveInfo findSolution(float seconds) {
        byte[] b;
        int c, bottom = direction;
        // Copies the position under the lock and searches the copy, so moves made in the meantime
        // are not seen.
        synchronized (lock) {
            b = board.clone();
            c = player;
        }
        int[] mv = new int[160], reply = new int[160];
        int n = legalMoves(b, bottom, c, mv, false);
        if (n == 0) {
            return null;
        }
        // A move that leaves the opponent no legal move is returned at once, with no search.
        for (int i = 0; i < n; i++) {
            int f = mv[i] >> 7, t = mv[i] & 127;
            byte cap = b[t];
            b[t] = b[f];
            b[f] = 0;
            boolean mate = legalMoves(b, bottom, 1 - c, reply, false) == 0;
            b[f] = b[t];
            b[t] = cap;
            if (mate) {
                return info(mv[i]);
            }
        }
        order(b, mv, n);
        // seconds is a soft limit, because the clock is only read every 1024 nodes.
        deadline = System.currentTimeMillis() + (long) (seconds * 1000);
        timeUp = false;
        // Iterative deepening up to depth 63 or the deadline; each depth searches the root with a
        // full window.
        for (int depth = 1; depth < 64 && !timeUp; depth++) {
            int alpha = -MATE - 1, best = -1;
            for (int i = 0; i < n; i++) {
                int f = mv[i] >> 7, t = mv[i] & 127;
                byte cap = b[t];
                b[t] = b[f];
                b[f] = 0;
                int v = -search(b, bottom, 1 - c, depth - 1, -MATE - 1, -alpha, 1);
                b[f] = b[t];
                b[t] = cap;
                // The move cut off by the deadline is dropped, but the best of the moves finished
                // at this depth still moves to the front.
                if (timeUp) {
                    break;
                }
                if (v > alpha) {
                    alpha = v;
                    best = i;
                }
            }
            // The best move goes first and the others keep their order, so the next depth tries it
            // first and mv[0] holds the latest best.
            if (best > 0) {
                int m = mv[best];
                System.arraycopy(mv, 0, mv, 1, best);
                mv[0] = m;
            }
            // A forced mate for the mover scores MATE - ply, above MATE - 100, so no deeper search
            // is needed.
            if (alpha > MATE - 100) {
                break;
            }
        }
        return info(mv[0]);
    }

    /**
     * Unpacks from << 7 | to; 10956 gives (4, 9) to (4, 8).
     */
    private static MoveInfo info(int m) {
        MoveInfo mi = new MoveInfo();
        mi.fromX = (m >> 7) % 9;
        mi.fromY = (m >> 7) / 9;
        mi.toX = (m & 127) % 9;
        mi.toY = (m & 127) / 9;
        return mi;
    }

    private boolean outOfTime() {
        // Once set, timeUp stays set until the next findSolution resets it.
        if ((++nodes & 1023) == 0 && System.currentTimeMillis() > deadline) {
            timeUp = true;
        }
        return timeUp;
    }

    /**
     * Negamax alpha-beta. At depth 0 and below it becomes a capture-only search that may stop on
     * the static score.
     */
    private int search(byte[] b, int bottom, int c, int depth, int alpha, int beta, int ply) {
        if (outOfTime()) {
            // Callers test timeUp before using a result, so the 0 returned after the deadline is
            // discarded.
            return 0;
        }
        boolean leaf = depth <= 0;
        int[] mv = new int[160];
        int n = legalMoves(b, bottom, c, mv, leaf);
        // At a leaf, having no captures does not mean having no moves, so mate is judged only
        // above depth 0.
        if (leaf) {
            int stand = eval(b, bottom, c);
            if (stand >= beta) {
                return stand;
            }
            alpha = Math.max(alpha, stand);
        } else if (n == 0) {
            // No legal move loses, stalemate included; adding ply puts a nearer mate further from
            // zero.
            return -MATE + ply;
        }
        order(b, mv, n);
        for (int i = 0; i < n; i++) {
            int f = mv[i] >> 7, t = mv[i] & 127;
            byte cap = b[t];
            b[t] = b[f];
            b[f] = 0;
            int v = -search(b, bottom, 1 - c, depth - 1, -beta, -alpha, ply + 1);
            b[f] = b[t];
            b[t] = cap;
            if (timeUp) {
                return 0;
            }
            if (v > alpha) {
                alpha = v;
                if (alpha >= beta) {
                    break;
                }
            }
        }
        return alpha;
    }

    /** Captures first, the most valuable victim first. */
    private static void order(byte[] b, int[] mv, int n) {
        // Stable insertion sort on the value of the piece on the target square, highest first.
        // Quiet moves see value 0 and keep their generated order. Example: taking a rook (900)
        // comes before taking a horse (400).
        for (int i = 1; i < n; i++) {
            int m = mv[i], key = VALUE[kindOf(b[m & 127])], j = i;
            while (j > 0 && VALUE[kindOf(b[mv[j - 1] & 127])] < key) {
                mv[j] = mv[j - 1];
                j--;
            }
            mv[j] = m;
        }
    }

    /** Material plus small bonuses for crossed soldiers and central, advanced pieces; seen by colour c. */
    private static int eval(byte[] b, int bottom, int c) {
        int sum = 0;
        for (int s = 0; s < 90; s++) {
            int p = b[s];
            if (p == 0) {
                continue;
            }
            // adv counts rows from the piece's own back rank; for the bottom colour, row 9 is 0.
            int k = kindOf(p), x = s % 9, adv = colorOf(p) == bottom ? 9 - s / 9 : s / 9;
            int v = VALUE[k];
            // A pawn across the river earns up to 100 more near the centre, or 40 on the last
            // rank. Example: adv 6 on column 2 gives 100 + 100 - 20 = 180.
            if (k == PAWN && adv >= 5) {
                v += adv == 9 ? 40 : 100 - 10 * Math.abs(x - 4);
            } else if (k == HORSE || k == CANNON || k == ROOK) {
                // Horse, cannon and rook gain for central files and for advancing up to 6 rows.
                // Example: a bottom horse at (4, 5) has adv 4, giving 400 + 16 + 12 = 428.
                v += 16 - 4 * Math.abs(x - 4) + 3 * Math.min(adv, 6);
            }
            // Positive favours c, as the negamax search needs.
            sum += colorOf(p) == c ? v : -v;
        }
        return sum;
    }
}
