/*
 * Callback for chat events: a typing-indicator flag and each received text message.
 */
package com.brasatia.chinesechess.interfaces;

public interface OnMessageReceiver {

	public void onTyping(boolean isTyping);

	public void onMessageReceiver(String value);

}
