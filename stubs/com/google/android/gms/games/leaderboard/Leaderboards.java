// Stand-in for leaderboards: no server; scores are kept in memory per player and leaderboard id.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.GamesUiActivity;

import java.util.TreeMap;

public class Leaderboards {
	private static final TreeMap<String, Long> SCORES = new TreeMap<String, Long>();

	public static class LoadPlayerScoreResult {
		private final LeaderboardScore score;

		LoadPlayerScoreResult(LeaderboardScore score) {
			this.score = score;
		}

		public LeaderboardScore getScore() {
			return score;
		}
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return GamesUiActivity.intent(client, GamesUiActivity.LIST, GamesUiActivity.listOf(SCORES, client));
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		Long raw = SCORES.get(client.playerId + " " + leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(
				new LoadPlayerScoreResult(raw == null ? null : new LeaderboardScore(raw)));
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		// Overwrites any stored score, even a higher one, unlike Play Games, which keeps the
		// player's best; loading ignores span and collection.
		SCORES.put(client.playerId + " " + leaderboardId, score);
	}
}
