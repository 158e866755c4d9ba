// Stand-in for real-time multiplayer: no server; an in-process hub pairs two clients of this process
// (an invitation to the other signed-in client, or two auto-match creators) and hands each reliable
// message whole and in order to the other seat on the main thread. Messages to a seat are held until
// that seat has sent its first message, so none reaches an activity before its game is set up.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.GamesUiActivity;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealTimeMultiplayer {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final ArrayList<Room> ROOMS = new ArrayList<Room>();
	private static int count;

	/** Invites the other signed-in client that is in no room, else asks for auto-match. */
	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		ArrayList<String> ids = new ArrayList<String>();
		for (GoogleApiClient c : GoogleApiClient.CONNECTED)
			if (c != client && c.isLive() && seatOf(c) == null)
				ids.add(c.playerId);
		while (ids.size() > maxPlayers)
			ids.remove(0);
		Intent i = GamesUiActivity.intent(client, GamesUiActivity.SELECT, "");
		i.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids);
		if (ids.isEmpty()) {
			i.putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers);
			i.putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
		}
		return i;
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		return GamesUiActivity.intent(client, GamesUiActivity.WAIT, "Waiting for the opponent...")
				.putExtra(GamesUiActivity.ROOM, room.id);
	}

	/** 1 once the room is full and this client has been told it is connected, -1 if it is gone. */
	public static int waitState(String roomId, String playerId) {
		Room room = find(roomId);
		int ready = room == null ? -1 : 0;
		for (int i = 0; room != null && i < room.seats.size(); i++) {
			Room.Seat s = room.seats.get(i);
			if (!s.isLive())
				return -1;
			if (s.client.playerId.equals(playerId) && s.connected && room.seats.size() == 2)
				ready = 1;
		}
		return ready;
	}

	public void create(GoogleApiClient client, RoomConfig config) {
		Room room = null;
		for (Room r : ROOMS)
			if (config.autoMatch != null && r.autoMatch && r.seats.size() == 1 && r.seats.get(0).isLive()
					&& r.seats.get(0).client != client)
				room = r;
		boolean open = room == null;
		if (open) {
			room = new Room("room" + (++count), config.autoMatch != null);
			ROOMS.add(room);
		}
		Room.Seat seat = new Room.Seat(client, config);
		room.seats.add(seat);
		update(seat, room, true);
		if (!open) {
			connect(room);
			return;
		}
		for (GoogleApiClient c : GoogleApiClient.CONNECTED)
			if (config.invitees != null && config.invitees.contains(c.playerId) && c.isLive()
					&& c.invitationListener != null) {
				final Invitation inv = new Invitation(room.id, seat.participant);
				final GoogleApiClient invitee = c;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						invitee.invitationListener.onInvitationReceived(inv);
					}
				});
			}
	}

	public void join(GoogleApiClient client, RoomConfig config) {
		Room room = find(config.invitationId);
		Room.Seat seat = new Room.Seat(client, config);
		if (room == null || room.seats.size() != 1 || !room.seats.get(0).isLive()) {
			update(seat, null, false);
			return;
		}
		room.seats.add(seat);
		update(seat, room, true);
		connect(room);
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		final Room room = find(roomId);
		Room.Seat seat = room == null ? null : room.seat(client);
		if (seat != null && seat.participant.status == Participant.STATUS_JOINED) {
			// a room of two closes when one leaves: the other is told it is disconnected
			ROOMS.remove(room);
			seat.participant.status = Participant.STATUS_LEFT;
			final List<String> ids = Collections.singletonList(seat.participant.getParticipantId());
			for (final Room.Seat s : room.seats)
				if (s != seat && s.participant.status == Participant.STATUS_JOINED)
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							s.config.statusListener.onPeerLeft(room, ids);
							s.config.statusListener.onPeersDisconnected(room, ids);
							s.config.statusListener.onDisconnectedFromRoom(room);
						}
					});
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
			}
		});
	}

	public void sendReliableMessage(GoogleApiClient client, Object callback, byte[] data, String roomId,
			String recipientParticipantId) {
		Room room = find(roomId);
		Room.Seat from = room == null ? null : room.seat(client);
		if (from == null)
			return;
		for (Room.Seat to : room.seats)
			if (to.participant.getParticipantId().equals(recipientParticipantId)) {
				to.held.add(new RealTimeMessage(from.participant.getParticipantId(), data.clone()));
				from.spoke = true;
				flush(from);
				flush(to);
			}
	}

	private static void flush(final Room.Seat seat) {
		if (!seat.spoke)
			return;
		for (final RealTimeMessage m : seat.held)
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					if (seat.participant.status == Participant.STATUS_JOINED)
						seat.config.messageListener.onRealTimeMessageReceived(m);
				}
			});
		seat.held.clear();
	}

	/** Tells the seat that it created or joined the room; status OK, or an error status if not. */
	private static void update(final Room.Seat seat, final Room room, final boolean ok) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				// any status but OK reports a room that cannot be joined
				int status = ok ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_OK + 1;
				if (seat.config.invitationId == null)
					seat.config.updateListener.onRoomCreated(status, room);
				else
					seat.config.updateListener.onJoinedRoom(status, room);
			}
		});
	}

	private static void connect(final Room room) {
		for (final Room.Seat s : room.seats)
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					s.config.statusListener.onConnectedToRoom(room);
					s.connected = true;
					s.config.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
				}
			});
	}

	private static Room find(String roomId) {
		for (Room r : ROOMS)
			if (r.id.equals(roomId))
				return r;
		return null;
	}

	private static Room.Seat seatOf(GoogleApiClient client) {
		for (Room r : ROOMS) {
			Room.Seat s = r.seat(client);
			if (s != null && s.isLive())
				return s;
		}
		return null;
	}
}
