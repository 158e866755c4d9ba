// Stand-in for a room request of the in-process room: records what the caller asked for.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
	RoomUpdateListener updateListener;
	RealTimeMessageReceivedListener messageListener;
	RoomStatusUpdateListener statusListener;
	ArrayList<String> invitees;
	Bundle autoMatch;
	String invitationId;

	public static Bundle createAutoMatchCriteria(int min, int max, long exclusiveBitMask) {
		// Ignores min, max and the mask and returns an empty Bundle, unlike Play Games, which
		// stores them as criteria.
		return new Bundle();
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static class Builder {
		private final RoomConfig config = new RoomConfig();

		Builder(RoomUpdateListener listener) {
			config.updateListener = listener;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees = playerIds;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.statusListener = listener;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatch = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return config;
		}
	}
}
