// Stand-in for Google Play Games services' Achievements API: a plain local replacement so the
// game's own code runs; no sign-in or network. Unlocks are only recorded in memory.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records unlocked achievements; reached through Games.Achievements.
 */
public class Achievements {

	/** Ids of the achievements unlocked in this process. */
	public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

	/**
	 * Records the achievement as unlocked.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public void unlock(GoogleApiClient client, String id) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		unlocked.add(id);
	}
}
