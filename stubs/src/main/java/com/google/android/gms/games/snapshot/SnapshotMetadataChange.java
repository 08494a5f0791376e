// Stand-in for Google Play Games services' SnapshotMetadataChange: a plain local replacement so
// the game's own code runs; no sign-in or network. The cover image and description are only
// held; nothing shows them.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/**
 * Metadata to set when a saved game is committed.
 */
public class SnapshotMetadataChange {

	private final Bitmap mCoverImage;
	private final String mDescription;

	SnapshotMetadataChange(Bitmap coverImage, String description) {
		mCoverImage = coverImage;
		mDescription = description;
	}

	/**
	 * Builds a SnapshotMetadataChange.
	 */
	public static class Builder {

		private Bitmap mCoverImage;
		private String mDescription;

		public Builder setCoverImage(Bitmap coverImage) {
			mCoverImage = coverImage;
			return this;
		}

		public Builder setDescription(String description) {
			mDescription = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(mCoverImage, mDescription);
		}
	}
}
