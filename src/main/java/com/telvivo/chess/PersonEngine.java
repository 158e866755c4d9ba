package com.telvivo.chess;

/**
 * Two players on one device: CT_PersonEngine's play, as the IEngine that ChessLayout drives.
 */
public class PersonEngine extends CT_PersonEngine implements IEngine {

    public PersonEngine(int side) {
        super(side);
    }
}
