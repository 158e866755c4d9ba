// Stand-in for a room of the in-process hub (see RealTimeMultiplayer): no server; each seat is one
// client of this process.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Unlike the Play Games Room, which is an interface, this is a class whose seats list holds one
 * entry per client in this process.
 */
public class Room {
	final String id;
	final boolean autoMatch;
	final ArrayList<Seat> seats = new ArrayList<Seat>();

	Room(String id, boolean autoMatch) {
		this.id = id;
		this.autoMatch = autoMatch;
	}

	public String getRoomId() {
		return id;
	}

	public ArrayList<Participant> getParticipants() {
		ArrayList<Participant> list = new ArrayList<Participant>();
		for (Seat s : seats)
			list.add(s.participant);
		return list;
	}

	public String getParticipantId(String playerId) {
		for (Seat s : seats)
			if (s.client.playerId.equals(playerId))
				return s.participant.getParticipantId();
		return null;
	}

	Seat seat(GoogleApiClient client) {
		for (Seat s : seats)
			if (s.client == client)
				return s;
		return null;
	}

	static class Seat {
		final GoogleApiClient client;
		final RoomConfig config;
		final Participant participant;
		final ArrayList<RealTimeMessage> held = new ArrayList<RealTimeMessage>();
		boolean spoke, connected;

		Seat(GoogleApiClient client, RoomConfig config) {
			this.client = client;
			this.config = config;
			this.participant = new Participant("p-" + client.playerId, client.playerName);
		}

		boolean isLive() {
			return participant.status == Participant.STATUS_JOINED && client.isLive();
		}
	}
}
