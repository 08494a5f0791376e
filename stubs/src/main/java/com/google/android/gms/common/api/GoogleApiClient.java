// Stand-in for Google Play services' GoogleApiClient: a plain local replacement so the game's own
// code runs; no sign-in or network. It only remembers whether it is connected.
package com.google.android.gms.common.api;

/**
 * Client handle that the Games calls take. It is connected while the player is signed in.
 */
public class GoogleApiClient {

	private volatile boolean mConnected;

	/**
	 * Whether the client is connected. Every Games call throws IllegalStateException when not.
	 */
	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Connects at once; used by BaseGameActivity when the player is signed in.
	 */
	public void connect() {
		mConnected = true;
	}

	/**
	 * Disconnects at once; used by BaseGameActivity on sign-out.
	 */
	public void disconnect() {
		mConnected = false;
	}
}
