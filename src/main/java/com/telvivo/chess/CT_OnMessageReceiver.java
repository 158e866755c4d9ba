/*
 * Receives chat text and typing state parsed from the partner's commands.
 */
package com.telvivo.chess;

public interface CT_OnMessageReceiver {
	void onMessageReceiver(String message);
	void onTyping(boolean typing);
}
