// Stand-in for Google Play Games services' Snapshot: a plain local replacement so the game's own
// code runs; no sign-in or network.
package com.google.android.gms.games.snapshot;

import java.util.Arrays;

/**
 * A saved game: its name, its contents and when it was last committed. An opened snapshot is a
 * working copy; writes reach the store only through Snapshots.commitAndClose.
 */
public class Snapshot {

	private final String mName;
	private final SnapshotMetadata mMetadata;
	private volatile byte[] mContents;

	Snapshot(String name, byte[] contents, long lastModifiedTimestamp) {
		mName = name;
		mContents = Arrays.copyOf(contents, contents.length);
		mMetadata = new SnapshotMetadata(lastModifiedTimestamp);
	}

	/**
	 * Answers a copy of the contents (empty for a new save).
	 */
	public byte[] readFully() {
		byte[] contents = mContents;
		return Arrays.copyOf(contents, contents.length);
	}

	/**
	 * Replaces the contents of this working copy.
	 */
	public void writeBytes(byte[] content) {
		mContents = Arrays.copyOf(content, content.length);
	}

	public SnapshotMetadata getMetadata() {
		return mMetadata;
	}

	String getName() {
		return mName;
	}
}
