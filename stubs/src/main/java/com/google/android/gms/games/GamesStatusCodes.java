// Stand-in for Google Play Games services' GamesStatusCodes: a plain local replacement so the
// game's own code runs; no sign-in or network. Only the codes the game reads.
package com.google.android.gms.games;

/**
 * Status codes of Games calls.
 */
public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

	private GamesStatusCodes() {
	}
}
