// Stand-in for the BaseGameUtils sample's BaseGameActivity (Google Play Games sign-in helper): a
// plain local replacement so the game's own code runs; no sign-in or network. Signing in always
// succeeds at once and lasts for the process.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Activity with a Games client and local sign-in. Each start reports the sign-in state through
 * onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity {

	/** Whether the player is signed in; shared by every screen for the life of the process. */
	public static volatile boolean signedIn;

	private final GoogleApiClient mClient = new GoogleApiClient();

	/**
	 * Called when the player is signed in and the client connected.
	 */
	public abstract void onSignInSucceeded();

	/**
	 * Called when a start finds the player signed out.
	 */
	public abstract void onSignInFailed();

	/**
	 * Connects the client if the player is signed in, then reports the state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (signedIn) {
			mClient.connect();
			onSignInSucceeded();
		} else {
			mClient.disconnect();
			onSignInFailed();
		}
	}

	/**
	 * This screen's Games client; connected while the player is signed in.
	 */
	public GoogleApiClient getApiClient() {
		return mClient;
	}

	/**
	 * Signs the player in, connects the client and calls onSignInSucceeded, all before returning.
	 */
	public void beginUserInitiatedSignIn() {
		signedIn = true;
		mClient.connect();
		onSignInSucceeded();
	}

	/**
	 * Signs the player out and disconnects the client. No callback follows.
	 */
	public void signOut() {
		signedIn = false;
		mClient.disconnect();
	}
}
