// Stand-in for Google Play Games services' SnapshotMetadataChange: a plain local replacement so
// the game's own code runs; no sign-in or network. Nothing shows a save's cover image or
// description, so the builder keeps neither.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Metadata to set when a saved game is committed.
 */
public class SnapshotMetadataChange {

	/**
	 * Builds the change; the cover image and description are accepted and dropped.
	 */
	public static class Builder {

		public Builder setCoverImage(Bitmap coverImage) {
			return this;
		}

		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
