/*
 * Robolectric tests that drive LevelChooser through its saved preferences and through touches on
 * its map view, then check which activity was started, which dialogs were shown, what was saved
 * and the map's lives count. Each test writes preferences first, because startMap builds the
 * activity from them; backToMap replays leaving the map and coming back. clearPrefs empties the
 * file before every test. Touches go through gesture, using onScreen to turn a cell's map bounds
 * into view coordinates. Time passes only by idling the main looper, measured against timestamps
 * written from the wall clock.
 */
package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The level map. The screen is as large as the 1800x1800 map, so every cell is on screen and its
 * map position is where a finger lands on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1800dp-h1800dp-mdpi")
public class LevelChooserTest {

	/**
	 * Durations in milliseconds, the unit that idle and the stored timestamps both use.
	 */
	private static final long MINUTE = 60000;
	private static final long HOUR = 60 * MINUTE;

	private SharedPreferences prefs;
	private ActivityController<LevelChooser> controller;
	private LevelChooser chooser;

	@Before
	public void clearPrefs() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
		// commit writes synchronously, so the empty file is in place before startMap reads it.
		prefs.edit().clear().commit();
	}

	// The app stamps times with the wall clock, which the looper does not move; CountDownTimers
	// run on the looper's clock.
	private static long now() {
		return System.currentTimeMillis();
	}

	// Past the first-launch tutorial, with today's bonus already paid.
	private SharedPreferences.Editor returning() {
		// Tests that need a daily bonus overwrite this timestamp with an earlier time.
		return prefs.edit().putBoolean("firstLaunch", false).putLong("timestamp", now());
	}

	private void startMap() {
		// setup runs the activity through create, start, resume and visible, so the map is laid
		// out before any touch.
		controller = Robolectric.buildActivity(LevelChooser.class).setup();
		chooser = controller.get();
	}

	private void backToMap() {
		// Replays leaving for another activity and returning, to check that the map picks up
		// changed preferences and pays no second bonus.
		controller.pause().stop().restart().start().resume();
	}

	private static void idle(long millis) {
		// Advances the looper clock and runs everything due by then, which drives the
		// CountDownTimers and delayed posts.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	// Down, some moves of 2 px, then up, through the map's own touch listener.
	private void gesture(float x, float y, int moves, float upX, float upY) {
		long t = SystemClock.uptimeMillis();
		chooser.map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= moves; i++) {
			// Move i sits at x + 2i, so six moves drift 12 px and five moves drift 10 px.
			chooser.map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 2 * i, y, 0));
		}
		// The release point is separate from the press point so a test can lift the finger over
		// another cell.
		chooser.map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	private Rect onScreen(int id) {
		// Ids below 900 are level cells. Higher ids count down into specialEntities, so 999 is
		// index 0 and 992 is index 7.
		MapEntity cell = id < 900 ? chooser.allEntities[id] : chooser.specialEntities[999 - id];
		Rect r = new Rect(cell.bounds);
		// Subtracting the map's current move offset turns map bounds into the view coordinates
		// that the touch events need.
		r.offset(-chooser.map.getMoveRectX(), -chooser.map.getMoveRectY());
		return r;
	}

	private void tap(int id) {
		Rect r = onScreen(id);
		gesture(r.centerX(), r.centerY(), 0, r.centerX(), r.centerY());
	}

	private Intent nextStarted() {
		// Robolectric removes the start it returns, so each call sees one new start, and a later
		// null means nothing else was started.
		return shadowOf(chooser).getNextStartedActivity();
	}

	private void assertStartsLevel(int level) {
		// Idles first, so a level start posted with a delay has happened before the check.
		idle(500);
		Intent intent = nextStarted();
		assertNotNull("no level started", intent);
		assertEquals(FruitActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(level, intent.getIntExtra("level", 0));
	}

	private void assertOpensStore() {
		Intent intent = nextStarted();
		assertNotNull("store not opened", intent);
		assertEquals(FactoryStore.class.getName(), intent.getComponent().getClassName());
	}

	private static Dialog dialog() {
		// The latest dialog shown during this test, or null when none was shown; the no-dialog
		// assertions rely on that null.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int buttonId) {
		// performClick returns true only when a click listener ran, so this also checks that the
		// button is wired.
		assertTrue(dialog.findViewById(buttonId).performClick());
	}

	private static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	private int mapLives() {
		// Reads the map view's private counter by reflection, kept apart from the saved
		// livesRemaining that the tests also check.
		return ReflectionHelpers.<Integer>getField(chooser.map, "livesLeft");
	}

	// Starting a level
	@Test
	public void tapOnReachedAndBoughtLevelStartsIt() {
		returning().putInt("userLevel", 3).commit();
		startMap();
		tap(3);
		assertStartsLevel(3);
	}

	@Test
	public void tapOnLockedLevelDoesNothing() {
		returning().putInt("userLevel", 3).commit();
		startMap();
		tap(4);
		idle(1000);
		assertNull(nextStarted());
		returning().putInt("userLevel", 8).commit();
		startMap();
		// userLevel 8 with no maxLevel: level 6 is reached but lies past the bought range, and the
		// tap opens no dialog either.
		tap(6);
		idle(1000);
		assertNull(nextStarted());
		assertNull(dialog());
	}

	// No lives left
	@Test
	public void noLivesBuysAStartForEightCoins() {
		// A timeTaken of now owes no life for time away, so lives stay at 0.
		returning().putInt("livesRemaining", 0).putLong("timeTaken", now()).commit();
		startMap();
		tap(1);
		Dialog lives = dialog();
		assertTrue(lives.isShowing());
		click(lives, R.id.yes_life);
		// With no saved wallet, 2 left after an eight-coin start implies a starting balance of 10.
		assertEquals(2, prefs.getInt("wallet", -1));
		assertFalse(lives.isShowing());
		assertStartsLevel(1);
	}

	@Test
	public void noLivesAndTooFewCoinsOpensStore() {
		// 7 coins is one short of the eight-coin price.
		returning().putInt("livesRemaining", 0).putLong("timeTaken", now()).putInt("wallet", 7).commit();
		startMap();
		tap(1);
		click(dialog(), R.id.yes_life);
		assertOpensStore();
		assertEquals(7, prefs.getInt("wallet", -1));
		idle(1000);
		assertNull(nextStarted());
	}

	// Unlocking a block of levels
	@Test
	public void unlockingABlockRaisesMaxLevel() {
		returning().putInt("userLevel", 5).commit();
		startMap();
		tap(999);
		Dialog unlock = dialog();
		click(unlock, R.id.unlock_yes);
		// Block cell 999 costs 3, so the default 10 coins leave 7, and levels up to 15 become
		// bought.
		assertEquals(15, prefs.getInt("maxLevel", -1));
		assertEquals(7, prefs.getInt("wallet", -1));
		assertFalse(unlock.isShowing());
	}

	@Test
	public void unlockingWithTooFewCoinsOpensStore() {
		returning().putInt("userLevel", 5).putInt("wallet", 2).commit();
		startMap();
		tap(999);
		click(dialog(), R.id.unlock_yes);
		assertOpensStore();
		// A default of 5 passes whether maxLevel was left unwritten or written as 5.
		assertEquals(5, prefs.getInt("maxLevel", 5));
		assertEquals(2, prefs.getInt("wallet", -1));
	}

	// Daily bonus
	@Test
	public void dailyBonusGrowsOnConsecutiveDaysAndIsPaidOnce() {
		// Last bonus 25 hours ago on a two-day streak: the third day pays 3 coins, taking the
		// wallet from 10 to 13.
		returning().putInt("bonusDays", 2).putLong("timestamp", now() - 25 * HOUR).commit();
		startMap();
		idle(1500);
		assertTrue(dialog().isShowing());
		assertEquals(13, prefs.getInt("wallet", -1));
		assertEquals(3, prefs.getInt("bonusDays", -1));
		click(dialog(), R.id.button_thanks);
		backToMap();
		idle(2000);
		assertEquals(13, prefs.getInt("wallet", -1));
	}

	@Test
	public void dailyBonusStartsAgainAfterAGap() {
		// 49 hours skips a day, so the streak restarts at 1 and pays 1 coin: 10 to 11.
		returning().putInt("bonusDays", 3).putLong("timestamp", now() - 49 * HOUR).commit();
		startMap();
		idle(1500);
		assertEquals(11, prefs.getInt("wallet", -1));
		assertEquals(1, prefs.getInt("bonusDays", -1));
	}

	// Lives over time
	@Test
	public void aLifeComesBackAfterFifteenMinutes() {
		// Last life taken 14 minutes ago: after 50 s on the looper it is 14:50 and still 3. After
		// 65 s it is 15:05, and the 4th life has come and been saved.
		returning().putInt("livesRemaining", 3).putLong("timeTaken", now() - 14 * MINUTE).commit();
		startMap();
		idle(50000);
		assertEquals(3, mapLives());
		idle(15000);
		assertEquals(4, mapLives());
		assertEquals(4, prefs.getInt("livesRemaining", -1));
	}

	@Test
	public void quickRegenBringsEveryLifeAfterFiveMinutes() {
		// The same steps with five-minute lives: 4:50 gives 3, 5:05 gives 4, and five more minutes
		// give 5.
		returning().putBoolean("quickRegen", true).putInt("livesRemaining", 3)
				.putLong("timeTaken", now() - 4 * MINUTE).commit();
		startMap();
		idle(50000);
		assertEquals(3, mapLives());
		idle(15000);
		assertEquals(4, mapLives());
		idle(5 * MINUTE);
		assertEquals(5, mapLives());
	}

	@Test
	public void unlimitedLivesShowFiveAndPlayWithoutLives() {
		returning().putBoolean("unlimitedLives", true).putInt("livesRemaining", 0)
				.putLong("timeTaken", now()).commit();
		startMap();
		assertEquals(5, mapLives());
		tap(1);
		assertStartsLevel(1);
		assertNull(dialog());
	}

	// Map tutorials
	@Test
	public void firstLaunchShowsFirstTutorialAndHoldsTaps() {
		startMap();
		idle(1000);
		assertEquals(chooser.getString(R.string.tutorial_1), text(dialog(), R.id.tutorial_text));
		tap(1);
		idle(500);
		assertNull(nextStarted());
	}

	@Test
	public void tutorialProgressThreeShowsThirdTutorial() {
		returning().putInt("tutorialProg", 3).putInt("userLevel", 6).commit();
		startMap();
		idle(1000);
		assertEquals(chooser.getString(R.string.tutorial_3), text(dialog(), R.id.tutorial_text));
		tap(1);
		idle(500);
		assertNull(nextStarted());
	}

	// Lives rules

	@Test
	public void storedLivesAboveFiveAreClamped() {
		// A stored 9 is clamped to 5, both on the map and back in the preferences.
		returning().putInt("livesRemaining", 9).commit();
		startMap();
		assertEquals(5, mapLives());
		assertEquals(5, prefs.getInt("livesRemaining", -1));
	}

	@Test
	public void longAbsenceRefillsToFiveAndNoMore() {
		// 100 minutes is worth six 15-minute lives, more than the 4 missing, so lives fill to 5
		// and no regen timer is left.
		returning().putInt("livesRemaining", 1).putLong("timeTaken", now() - 100 * MINUTE).commit();
		startMap();
		assertEquals(5, mapLives());
		assertEquals(5, prefs.getInt("livesRemaining", -1));
		assertNull(chooser.regenTimer);
	}

	/** Away for 20 minutes, 3 lives: the 4th came 5 minutes ago and the 5th is 10 minutes off. */
	@Test
	public void livesOwedForTheTimeAwayKeepTheNextLifesWait() {
		returning().putInt("livesRemaining", 3).putLong("timeTaken", now() - 20 * MINUTE).commit();
		startMap();
		assertEquals(4, mapLives());
		// After 7 more minutes the 5th life is still 3 minutes off; after 4 more it has come.
		idle(7 * MINUTE);
		assertEquals(4, mapLives());
		idle(4 * MINUTE);
		assertEquals(5, mapLives());
	}

	@Test
	public void quickRegenCountsFiveMinuteLivesForTheTimeAway() {
		// At five minutes a life, 20 minutes 5 s gives four lives from 0; the extra 5 s keeps the
		// count off the boundary.
		returning().putBoolean("quickRegen", true).putInt("livesRemaining", 0)
				.putLong("timeTaken", now() - 20 * MINUTE - 5000).commit();
		startMap();
		assertEquals(4, mapLives());
	}

	@Test
	public void regenStopsAtFive() {
		// 4 lives, 14 minutes in: 61 s later the 5th arrives, and 20 more minutes add none.
		returning().putInt("livesRemaining", 4).putLong("timeTaken", now() - 14 * MINUTE).commit();
		startMap();
		idle(MINUTE + 1000);
		assertEquals(5, mapLives());
		idle(20 * MINUTE);
		assertEquals(5, mapLives());
		assertEquals(5, prefs.getInt("livesRemaining", -1));
	}

	// Unlock rules

	@Test
	public void everyBlockHasItsPriceAndEnd() {
		// cell, price, end of the block before it, end of the block
		int[][] blocks = {{999, 3, 5, 15}, {998, 12, 15, 25}, {997, 15, 25, 40}, {996, 20, 40, 55},
				{995, 20, 55, 70}, {994, 20, 70, 85}, {993, 20, 85, 100}, {992, 20, 100, 110}};
		for (int[] block : blocks) {
			// Each pass writes preferences and builds a fresh activity. The wallet holds exactly
			// the price, so a correct charge leaves 0.
			returning().putInt("userLevel", block[2]).putInt("maxLevel", block[2]).putInt("wallet", block[1]).commit();
			startMap();
			tap(block[0]);
			assertEquals("cell " + block[0], "" + block[1], text(dialog(), R.id.coin_amount));
			click(dialog(), R.id.unlock_yes);
			assertEquals("cell " + block[0], block[3], prefs.getInt("maxLevel", -1));
			assertEquals("cell " + block[0], 0, prefs.getInt("wallet", -1));
		}
	}

	@Test
	public void unlockOpensFirstLevelOfBlockWhenTheOneBeforeIsCompleted() {
		// As the game saves a win of level 5 with only levels 1 to 5 bought.
		returning().putInt("userLevel", 6).putBoolean("completed5", true).commit();
		startMap();
		tap(6);
		idle(500);
		// Level 6 is reached but not bought, so the tap does nothing; buying the block then leaves
		// userLevel at 6.
		assertNull(nextStarted());
		tap(999);
		click(dialog(), R.id.unlock_yes);
		assertEquals(6, prefs.getInt("userLevel", -1));
		tap(6);
		assertStartsLevel(6);
	}

	@Test
	public void uncompletedBlockStartOpensWhenTheLevelBeforeIsWon() {
		returning().putInt("userLevel", 5).commit();
		startMap();
		// Kept to compare by identity against the cell's bitmap after later steps.
		Bitmap closed = chooser.allEntities[6].bitmap;
		tap(999);
		click(dialog(), R.id.unlock_yes);
		assertEquals(5, prefs.getInt("userLevel", -1));
		tap(6);
		idle(500);
		assertNull(nextStarted());
		// Bought but not reached: the cell keeps the same closed bitmap.
		assertSame(closed, chooser.allEntities[6].bitmap);
		// Saving the win the way the game does, then returning, must give the cell a new bitmap
		// and make it playable.
		prefs.edit().putInt("userLevel", 6).putBoolean("completed5", true).commit();
		backToMap();
		assertNotSame(closed, chooser.allEntities[6].bitmap);
		tap(6);
		assertStartsLevel(6);
	}

	@Test
	public void boughtBlockCellSellsNothing() {
		// maxLevel 15 means block 999 is already bought, so tapping it opens no dialog. The last
		// block, 992, ending at 110, behaves the same.
		returning().putInt("userLevel", 5).putInt("maxLevel", 15).commit();
		startMap();
		tap(999);
		assertNull(dialog());
		returning().putInt("userLevel", 101).putInt("maxLevel", 110).commit();
		startMap();
		tap(992);
		assertNull(dialog());
	}

	// Touch rules

	@Test
	public void dragOrReleaseElsewhereIsNoTap() {
		returning().putInt("userLevel", 2).commit();
		startMap();
		Rect one = onScreen(1);
		Rect two = onScreen(2);
		// Six moves drift 12 px, which is a drag. The next gesture presses cell 1 and releases on
		// cell 2.
		gesture(one.centerX(), one.centerY(), 6, one.centerX() + 12, one.centerY());
		gesture(one.centerX(), one.centerY(), 0, two.centerX(), two.centerY());
		idle(1000);
		assertNull(nextStarted());
		// Five moves drift only 10 px, which still counts as a tap on cell 1.
		gesture(one.centerX(), one.centerY(), 5, one.centerX() + 10, one.centerY());
		assertStartsLevel(1);
	}

	@Test
	public void walletAndLivesFramesOpenStore() {
		returning().commit();
		startMap();
		// (50, 50) lies in the top-left wallet frame; width minus 100 lies in the lives frame.
		gesture(50, 50, 0, 50, 50);
		assertOpensStore();
		int livesX = chooser.map.getWidth() - 100;
		gesture(livesX, 50, 0, livesX, 50);
		assertOpensStore();
	}

	// Tutorial chains

	// Presses whatever visible button each shown dialog has, once per step of the chain.
	private void pressThroughDialogs(int steps) {
		int[] buttons = {R.id.tutorial_button, R.id.tutorial_button_next, R.id.button_thanks};
		for (int i = 0; i < steps; i++) {
			// 3 s of looper time per step lets dialogs shown after a delay appear before their
			// buttons are pressed.
			idle(3000);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				for (int id : buttons) {
					View b = d.findViewById(id);
					// isShowing is checked per button because an earlier click in this loop may
					// already have dismissed the dialog.
					if (d.isShowing() && b != null && b.getVisibility() == View.VISIBLE) {
						b.performClick();
					}
				}
			}
		}
	}

	@Test
	public void finishingFirstTutorialEndsFirstLaunchOnce() {
		startMap();
		// Ten steps plus 11 s run the whole first chain. It must clear firstLaunch, set
		// tutorialProg to 1 and pay a 1-coin bonus, 10 to 11.
		pressThroughDialogs(10);
		idle(11000);
		assertFalse(prefs.getBoolean("firstLaunch", true));
		assertEquals(1, prefs.getInt("tutorialProg", -1));
		assertEquals(11, prefs.getInt("wallet", -1));
		backToMap();
		idle(2000);
		// Returning the same day pays nothing more, and taps now start levels.
		assertEquals(11, prefs.getInt("wallet", -1));
		tap(1);
		assertStartsLevel(1);
	}

	@Test
	public void thirdTutorialLeadsToTheFirstUnlockCell() {
		returning().putInt("tutorialProg", 3).putInt("userLevel", 6).commit();
		startMap();
		pressThroughDialogs(2);
		idle(500);
		// Two steps take the progress from 3 to 4, after which the tutorial continues on the first
		// unlock cell.
		assertEquals(4, prefs.getInt("tutorialProg", -1));
		tap(999);
		idle(450);
		// The tutorial_3d dialog is checked 450 ms after tapping cell 999.
		assertEquals(chooser.getString(R.string.tutorial_3d), text(dialog(), R.id.tutorial_text));
		pressThroughDialogs(1);
		idle(500);
		assertEquals(chooser.getString(R.string.tutorial_3e), text(dialog(), R.id.tutorial_text));
		click(dialog(), R.id.tutorial_button);
		// Closing the last dialog of the chain saves progress 5.
		assertEquals(5, prefs.getInt("tutorialProg", -1));
	}
}
