// Stand-in for Google Play Games services' Games entry point: a plain local replacement so the
// game's own code runs; no sign-in or network.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * The Games APIs the game calls. Each throws IllegalStateException when the client is not
 * connected.
 */
public final class Games {

	/** Saved games, kept by name for the process. */
	public static final Snapshots Snapshots = new Snapshots();

	/** Leaderboard scores, kept for the process. */
	public static final Leaderboards Leaderboards = new Leaderboards();

	/** Achievement unlocks, kept for the process. */
	public static final Achievements Achievements = new Achievements();

	private Games() {
	}
}
