/*
 * Outlet for command bytes; CT_NetEngine's sendToPartner passes each UTF-8 command here.
 */
package com.telvivo.chess;

public interface CT_OnSendMessageListener {
	void sendMessage(byte[] data);
}
