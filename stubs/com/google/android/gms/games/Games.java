// Stand-in for the Play Games entry points: no server. Players and invitations come from the
// GoogleApiClient stand-in, rooms from the in-process hub in RealTimeMultiplayer, and achievements
// are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.TreeMap;

public class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final String EXTRA_PLAYER_IDS = "player_ids";

	public static final PlayersApi Players = new PlayersApi();
	public static final InvitationsApi Invitations = new InvitationsApi();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final AchievementsApi Achievements = new AchievementsApi();

	/**
	 * Does nothing in this stub, whereas Play Games signs the player out; the client stays
	 * connected.
	 */
	public static void signOut(GoogleApiClient client) {
	}

	public static class PlayersApi {
		public String getCurrentPlayerId(GoogleApiClient client) {
			return client.playerId;
		}
	}

	public static class InvitationsApi {
		public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
			client.invitationListener = listener;
		}
	}

	public static class AchievementsApi {
		private static final TreeMap<String, Long> STEPS = new TreeMap<String, Long>();

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return GamesUiActivity.intent(client, GamesUiActivity.LIST, GamesUiActivity.listOf(STEPS, client));
		}

		public void unlock(GoogleApiClient client, String id) {
			if (!STEPS.containsKey(client.playerId + " " + id))
				STEPS.put(client.playerId + " " + id, 0L);
		}

		public void increment(GoogleApiClient client, String id, int steps) {
			Long old = STEPS.get(client.playerId + " " + id);
			// Steps add up here without limit, unlike Play Games, which stops an incremental
			// achievement at its total.
			STEPS.put(client.playerId + " " + id, (old == null ? 0 : old) + steps);
		}
	}
}
