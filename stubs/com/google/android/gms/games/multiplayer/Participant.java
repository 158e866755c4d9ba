// Stand-in for a room participant of the in-process room (no server).
package com.google.android.gms.games.multiplayer;

public class Participant {
	public static final int STATUS_JOINED = 2;
	public static final int STATUS_LEFT = 4;

	private final String id;
	private final String name;
	public int status = STATUS_JOINED;

	public Participant(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getParticipantId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public int getStatus() {
		return status;
	}
}
