/*
 * Drives MainMenu under Robolectric and checks what each menu action leaves behind: the views it
 * shows, the activity it starts, the toast it raises and the keys it writes to the userPrefs
 * preferences. Every test begins from newPlayer, which empties the static in-memory Games stores
 * and the preferences, so a save, score or unlock from one test cannot reach the next. Tests that
 * need a signed-in player set BaseGameActivity.signedIn before calling start. Cloud work runs
 * inline through the replaced AsyncTask executor, and its result only arrives once the main looper
 * is idled.
 */
package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * A cloud save in the JSON shape loadFromJson reads. Tests build variants by string
	 * replacement: replacing 9000 gives a totalScore of 0, and replacing false with true turns on
	 * all four purchase flags, since doubleCoins is already true.
	 */
	static final String SAVE = "{\"userLevel\":12,\"wallet\":340,\"totalScore\":9000,\"maxLevel\":15,"
			+ "\"trophyCount\":20,\"unlimited\":false,\"doubleCoins\":true,\"threePowerups\":false,\"quickRegen\":false}";

	/**
	 * Cleared before each test; assertions read the keys the menu is expected to write here.
	 */
	SharedPreferences prefs;

	@Before
	public void reset() {
		prefs = newPlayer();
	}

	/**
	 * A signed-out player with no saves, achievements, scores or progress. AsyncTask work runs at
	 * once on the test thread; onPostExecute still waits for the main looper.
	 */
	static SharedPreferences newPlayer() {
		BaseGameActivity.signedIn = false;
		Snapshots.saves.clear();
		Achievements.unlocked.clear();
		Leaderboards.scores.clear();
		// Background work runs on the calling thread, so the only step left for a test is
		// delivering the posted result with idleMainLooper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs",
				Context.MODE_PRIVATE);
		// commit rather than apply, so the clear is written before the activity is created and
		// reads the preferences.
		prefs.edit().clear().commit();
		return prefs;
	}

	MainMenu start() {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// any resume-time work, such as the pending-achievement unlocks, has already run when this
		// returns.
		return Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	Intent nextStarted(MainMenu menu) {
		// Removes and answers the oldest intent the activity started, or null if none, so each
		// call consumes one intent.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void appStarts() {
		MainMenu menu = start();
		assertNotNull(menu.findViewById(R.id.menu_surface));
		TextView title = menu.findViewById(R.id.name_one);
		assertEquals(menu.getString(R.string.title_line_one), title.getText().toString());
		assertNotNull(title.getTypeface());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.button_play).getVisibility());
	}

	@Test
	public void signInAndOutSwapButtonsAndSaveConnected() {
		MainMenu menu = start();
		View in = menu.findViewById(R.id.sign_in_button);
		View out = menu.findViewById(R.id.sign_out_button);

		in.performClick();
		assertEquals(View.INVISIBLE, in.getVisibility());
		assertEquals(View.VISIBLE, out.getVisibility());
		assertTrue(prefs.getBoolean("connected", false));

		out.performClick();
		assertEquals(View.VISIBLE, in.getVisibility());
		assertEquals(View.INVISIBLE, out.getVisibility());
		assertFalse(prefs.getBoolean("connected", true));
	}

	@Test
	public void playSignedOutOpensLevelChooser() {
		MainMenu menu = start();
		menu.play.performClick();
		assertEquals(LevelChooser.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	@Test
	public void playSignedInMergesCloudSaveThenOpensLevelChooser() {
		// The client is connected by hand because every Snapshots call throws
		// IllegalStateException otherwise. The commit then stores the written bytes under
		// MainMenu.currentSaveName.
		GoogleApiClient client = new GoogleApiClient();
		client.connect();
		Snapshot snapshot = Games.Snapshots.open(client, MainMenu.currentSaveName, true).await().getSnapshot();
		snapshot.writeBytes(SAVE.getBytes());
		Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
		BaseGameActivity.signedIn = true;
		MainMenu menu = start();

		menu.play.performClick();
		assertNull("LevelChooser waits for the cloud save", nextStarted(menu));
		// Delivers the posted result, after which the save's values must be in the preferences and
		// LevelChooser must have been started.
		ShadowLooper.idleMainLooper();

		assertEquals(12, prefs.getInt("userLevel", 0));
		assertEquals(340, prefs.getInt("wallet", 0));
		assertTrue(prefs.getBoolean("doubleCoins", false));
		assertEquals(LevelChooser.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	/** Play waits while a sign-in runs, and opens the map once the sign-in has failed. */
	@Test
	public void playWhileSigningInShowsWaiting() {
		MainMenu menu = start();
		// Sets the busy flag directly to hold the menu in the signing-in state; onSignInFailed
		// below is expected to release it.
		menu.networkBusy = true;
		menu.play.performClick();
		assertEquals(menu.getString(R.string.waiting), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(menu));
		menu.onSignInFailed();
		menu.play.performClick();
		assertEquals(LevelChooser.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	@Test
	public void leaderboardsSignedInStartsIntent() {
		BaseGameActivity.signedIn = true;
		MainMenu menu = start();
		menu.leaderboards.performClick();
		Intent shown = nextStarted(menu);
		assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, shown.getAction());
		assertEquals(menu.getString(R.string.leaderboard_points),
				shown.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
	}

	@Test
	public void leaderboardsSignedOutShowsCantConnect() {
		MainMenu menu = start();
		menu.leaderboards.performClick();
		assertEquals(menu.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(menu));
	}

	@Test
	public void storeButtonOpensFactoryStore() {
		MainMenu menu = start();
		menu.store.performClick();
		assertEquals(FactoryStore.class.getName(), nextStarted(menu).getComponent().getClassName());
	}

	@Test
	public void soundOptionTogglesPrefAndTitle() {
		MainMenu menu = start();
		// The menu is inflated into a Robolectric menu, so its items can be found and selected
		// without an action bar.
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		MenuItem sound = options.findItem(R.id.sound);

		// Starting from empty preferences, the first selection turns sound off and the second
		// turns it back on.
		menu.onOptionsItemSelected(sound);
		assertFalse(prefs.getBoolean("playSounds", true));
		assertEquals(menu.getString(R.string.sound_off), sound.getTitle().toString());

		menu.onOptionsItemSelected(sound);
		assertTrue(prefs.getBoolean("playSounds", false));
		assertEquals(menu.getString(R.string.sound_on), sound.getTitle().toString());
	}

	/** Pending achievements wait for the sign-in, then unlock and clear on resume. */
	@Test
	public void pendingAchievementsUnlockedAndClearedOnResume() {
		SharedPreferences.Editor edit = prefs.edit();
		// Keys pending1 to pending5 match, in order, the five achievement strings in ids below.
		for (int i = 1; i <= 5; i++) {
			edit.putBoolean("pending" + i, true);
		}
		edit.commit();
		// Signed out, the unlocks fail and the achievements stay pending.
		start();
		for (int i = 1; i <= 5; i++) {
			assertTrue(prefs.getBoolean("pending" + i, false));
		}
		BaseGameActivity.signedIn = true;
		MainMenu menu = start();

		// ids[i - 1] belongs to pending i; for example pending3 must unlock power_up and set
		// achievement3.
		int[] ids = { R.string.one_down, R.string.prologue_comp, R.string.power_up, R.string.master_a_level,
				R.string.master_5_levels };
		for (int i = 1; i <= 5; i++) {
			assertTrue(Achievements.unlocked.contains(menu.getString(ids[i - 1])));
			assertFalse(prefs.getBoolean("pending" + i, true));
			assertTrue(prefs.getBoolean("achievement" + i, false));
		}
	}


	@Test
	public void loadFromJsonTakesProgressOnlyOnFirstLaunchWithScore() {
		MainMenu menu = start();

		// None of the first two variants may write progress. The one with a score of 0 and the one
		// without maxLevel must both leave firstLaunch unset, so only the complete save is taken.
		menu.loadFromJson(SAVE.replace("9000", "0"));
		assertFalse("a score of 0 is not taken", prefs.contains("userLevel"));

		menu.loadFromJson(SAVE.replace(",\"maxLevel\":15", ""));
		assertFalse("without maxLevel nothing is saved", prefs.contains("userLevel"));
		assertTrue(prefs.getBoolean("firstLaunch", true));

		menu.loadFromJson(SAVE);
		assertEquals(12, prefs.getInt("userLevel", 0));
		assertEquals(340, prefs.getInt("wallet", 0));
		assertEquals(9000, prefs.getInt("allTimePoints", 0));
		assertEquals(15, prefs.getInt("maxLevel", 0));
		assertEquals(20, prefs.getInt("trophyCount", 0));
		// The -1 default shows that livesRemaining was actually written, as 0.
		assertEquals(0, prefs.getInt("livesRemaining", -1));
		assertFalse(prefs.getBoolean("firstLaunch", true));

		// firstLaunch is now false, so a save with userLevel 40 must not replace the local 12.
		menu.loadFromJson(SAVE.replace("\"userLevel\":12", "\"userLevel\":40"));
		assertEquals("after the first launch local progress stays", 12, prefs.getInt("userLevel", 0));
	}

	@Test
	public void loadFromJsonOnlyTurnsPurchasesOnAndIgnoresBadSaves() {
		// With firstLaunch false, the progress fields are skipped and only the purchase flags are
		// tested. A local unlimitedLives of true against unlimited:false in SAVE shows that a
		// false in the cloud never clears a local true.
		prefs.edit().putBoolean("unlimitedLives", true).putBoolean("firstLaunch", false).commit();
		MainMenu menu = start();

		menu.loadFromJson(SAVE);
		assertTrue("a local purchase is kept", prefs.getBoolean("unlimitedLives", false));
		assertTrue(prefs.getBoolean("doubleCoins", false));
		assertFalse(prefs.contains("threePowerups"));

		String allBought = SAVE.replace("false", "true");
		// Three bad inputs follow: allBought without its quickRegen key, the JSON with its opening
		// brace cut off, and null. None of them may write threePowerups or quickRegen.
		menu.loadFromJson(allBought.replace(",\"quickRegen\":true", ""));
		menu.loadFromJson(allBought.substring(1));
		menu.loadFromJson(null);
		assertFalse("a missing key or bad JSON changes nothing", prefs.contains("quickRegen"));
		assertFalse(prefs.contains("threePowerups"));
	}
}
