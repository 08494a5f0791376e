// Stand-in for Google Play Games services' SnapshotMetadata: a plain local replacement so the
// game's own code runs; no sign-in or network.
package com.google.android.gms.games.snapshot;

/**
 * What is known about a saved game besides its contents.
 */
public class SnapshotMetadata {

	private final long mLastModifiedTimestamp;

	SnapshotMetadata(long lastModifiedTimestamp) {
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	/**
	 * Time of the last commit in milliseconds since the epoch, or 0 if never committed.
	 */
	public long getLastModifiedTimestamp() {
		return mLastModifiedTimestamp;
	}
}
