package com.telvivo.chess;

/**
 * A game against the computer: CT_AIEngine's play, as the IEngine that ChessLayout drives.
 */
public class AIEngine extends CT_AIEngine implements IEngine {

    public AIEngine(int side) {
        super(side);
    }
}
