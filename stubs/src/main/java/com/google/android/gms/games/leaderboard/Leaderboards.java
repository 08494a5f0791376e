// Stand-in for Google Play Games services' Leaderboards API: a plain local replacement so the
// game's own code runs; no sign-in or network. Scores are only recorded in memory and there is
// no leaderboard screen.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records submitted scores; reached through Games.Leaderboards.
 */
public class Leaderboards {

	/** Action of the Intent that names a leaderboard. Nothing handles it. */
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";

	/** Extra of that Intent holding the leaderboard id. */
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	/** Best score submitted in this process, by leaderboard id. */
	public static final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

	/**
	 * Answers an Intent naming the leaderboard.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		checkConnected(client);
		Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
		intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		return intent;
	}

	/**
	 * Records the score; a leaderboard keeps the highest one submitted.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		checkConnected(client);
		scores.merge(leaderboardId, score, Math::max);
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
