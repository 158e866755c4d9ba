/*
 * Callback that is handed each incoming raw message as a byte array.
 */
package com.brasatia.chinesechess.interfaces;

public interface OnReceiverMessageListener {
	void receiverMessage(byte[] data);
}
