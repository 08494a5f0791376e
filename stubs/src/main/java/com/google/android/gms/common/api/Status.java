// Stand-in for Google Play services' Status: a plain local replacement so the game's own code
// runs; no sign-in or network.
package com.google.android.gms.common.api;

/**
 * Outcome of a Games call; the codes are those in GamesStatusCodes.
 */
public class Status {

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
