// Stand-in for Google Play services' PendingResult: a plain local replacement so the game's own
// code runs; no sign-in or network. The result is always ready, so await() never blocks.
package com.google.android.gms.common.api;

/**
 * Result of a Games call, already complete.
 */
public class PendingResult<R> {

	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	/**
	 * Answers the result at once.
	 */
	public R await() {
		return mResult;
	}
}
