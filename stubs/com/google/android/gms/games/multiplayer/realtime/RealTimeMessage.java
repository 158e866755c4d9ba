// Stand-in for a message delivered inside the in-process room.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {
	private final String sender;
	private final byte[] data;

	RealTimeMessage(String sender, byte[] data) {
		this.sender = sender;
		this.data = data;
	}

	public byte[] getMessageData() {
		return data;
	}

	public String getSenderParticipantId() {
		return sender;
	}
}
