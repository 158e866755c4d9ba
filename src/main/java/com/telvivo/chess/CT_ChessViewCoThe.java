package com.telvivo.chess;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The puzzle board: the same board as ChessView; startGame may bind a new (also locked replay)
 * engine at any time.
 */
public class CT_ChessViewCoThe extends ChessView {

	public CT_ChessViewCoThe(Context context) {
		super(context);
	}

	public CT_ChessViewCoThe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CT_ChessViewCoThe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
