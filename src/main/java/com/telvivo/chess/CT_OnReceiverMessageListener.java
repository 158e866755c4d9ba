/*
 * Takes raw partner command bytes, with the same signature as CT_NetEngine.receiverMessage.
 */
package com.telvivo.chess;

public interface CT_OnReceiverMessageListener {
	void receiverMessage(byte[] command);
}
