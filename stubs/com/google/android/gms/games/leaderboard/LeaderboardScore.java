// Stand-in for a stored leaderboard score (kept in memory, no server).
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private final long raw;

	LeaderboardScore(long raw) {
		this.raw = raw;
	}

	public long getRawScore() {
		return raw;
	}
}
