package com.telvivo.chess;

/**
 * A move as column x 0..8 and row y 0..9: the computer's choice or a partner's move.
 */
public class MoveInfo {
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
}
