/*
 * Callback that takes a byte array to be sent out as a message.
 */
package com.brasatia.chinesechess.interfaces;

public interface OnSendMessageListener {

	void sendMessage(byte[] data);
}
