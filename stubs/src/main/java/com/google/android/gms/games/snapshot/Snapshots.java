// Stand-in for Google Play Games services' Snapshots API (saved games): a plain local replacement
// so the game's own code runs; no sign-in or network. Saves are kept in memory, by name, for the
// life of the process.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens and commits saved games; reached through Games.Snapshots. There is a single store, so
 * opening never meets a conflict.
 */
public class Snapshots {

	/** Committed saves by name: the bytes written and the commit time. */
	public static final Map<String, Snapshot> saves = new ConcurrentHashMap<String, Snapshot>();

	/**
	 * Result of opening a saved game.
	 */
	public static class OpenSnapshotResult {

		private final Status mStatus;
		private final Snapshot mSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
		}

		public Status getStatus() {
			return mStatus;
		}

		/**
		 * The opened save.
		 */
		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		/**
		 * Always null: the single store has no conflicts.
		 */
		public Snapshot getConflictingSnapshot() {
			return null;
		}

		/**
		 * Always null: the single store has no conflicts.
		 */
		public String getConflictId() {
			return null;
		}
	}

	/**
	 * Opens a working copy of the named save; a missing save opens empty, as every caller asks
	 * for it to be created.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
		checkConnected(client);
		Snapshot stored = saves.get(name);
		if (stored != null) {
			return opened(stored);
		}
		return opened(new Snapshot(name, new byte[0], 0L));
	}

	/**
	 * Keeps the given snapshot's contents as the save and opens it again.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
			Snapshot snapshot) {
		checkConnected(client);
		return opened(store(snapshot));
	}

	/**
	 * Stores the bytes written to the snapshot, stamped with the current time.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		checkConnected(client);
		store(snapshot);
	}

	/**
	 * Drops the working copy unsaved; the stored save is left as it was.
	 *
	 * @throws IllegalStateException when the client is not connected
	 */
	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		checkConnected(client);
	}

	private static Snapshot store(Snapshot snapshot) {
		Snapshot committed = new Snapshot(snapshot.getName(), snapshot.readFully(),
				System.currentTimeMillis());
		saves.put(committed.getName(), committed);
		return committed;
	}

	private static PendingResult<OpenSnapshotResult> opened(Snapshot stored) {
		Snapshot copy = new Snapshot(stored.getName(), stored.readFully(),
				stored.getMetadata().getLastModifiedTimestamp());
		return new PendingResult<OpenSnapshotResult>(
				new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, copy));
	}

	private static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
