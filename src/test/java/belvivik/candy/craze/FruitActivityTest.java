/*
 * Drives FruitActivity and its GameView under Robolectric. A level is opened through the "level"
 * Intent extra, the main looper is advanced in fixed time steps, and candies are touched with
 * synthetic MotionEvents. Helpers find a legal swap on a copy of the board, paint the board so
 * that nothing matches except a chosen run of type 3, and clear that run through checkMatches as a
 * move would. The controller field holds the lifecycle of the most recently started level. Every
 * test starts from newPlayer's preferences and reads its results from them, from the Achievements,
 * Leaderboards and Snapshots maps, and from the game's views and fields.
 */
package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game screen as LevelChooser opens it: the board, the moves, the power-ups, the level
 * features, the tutorial steps and the result that goes back to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitActivityTest {

	SharedPreferences prefs;

	@Before
	public void reset() {
		prefs = MainMenuTest.newPlayer();
	}

	/**
	 * Overwritten by every start, so a test that opens several levels can pause or resume only the
	 * last one.
	 */
	ActivityController<FruitActivity> controller;

	/**
	 * Runs start, then one 20 s settle, then up to 60 more settles until input opens. If input
	 * never opens, the level is returned anyway and the test's own asserts decide.
	 */
	FruitActivity open(int level) {
		FruitActivity game = start(level);
		settle();
		// With three candy types the opening clear can run on; the board rests once it takes input.
		for (int i = 0; i < 60 && !game.gameView.acceptInput; i++) {
			settle();
		}
		return game;
	}

	/** The level as it comes up, before its opening clear has settled. */
	FruitActivity start(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FruitActivity.class);
		intent.putExtra("level", level);
		// setup runs create through resume and makes the window visible; work that is posted with
		// a delay waits on the main looper until a settle.
		controller = Robolectric.buildActivity(FruitActivity.class, intent).setup();
		return controller.get();
	}

	/** Runs 20 s of posted work: candy drops, the goal dialog's own close, the win rings. */
	static void settle() {
		// Forty steps of 500 ms make up the 20 s.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
	}

	/** A swap that makes a run of three, as {col, row, dCol, dRow}. */
	static int[] findSwap(GameView board) {
		// t is a copy of the board indexed [row][col]. A cell that is off the map or barred gets
		// -1 - r*9 - c instead of a type: -1 at (0,0), -81 at (8,8). Each such value is negative
		// and distinct, so it never equals a candy type or another blocked cell and can never be
		// part of a run.
		int[][] t = new int[9][9];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				boolean free = board.levelMap[r][c] == 1 && board.barrierMask[r][c] < 1;
				t[r][c] = free ? board.findFruitView(c, r).getFruitType() : -1 - r * 9 - c;
			}
		}
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				// Only the right and the lower neighbour are tried, which covers each adjacent
				// pair exactly once.
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					int c2 = c + d[0], r2 = r + d[1];
					// Pairs past the edge, or with a blocked cell, are skipped.
					if (c2 > 8 || r2 > 8 || t[r][c] < 0 || t[r2][c2] < 0) {
						continue;
					}
					// The swap is made in t, both moved cells are tested, and the swap is undone
					// so that later pairs see the real board.
					int x = t[r][c];
					t[r][c] = t[r2][c2];
					t[r2][c2] = x;
					boolean run = runAt(t, r, c) || runAt(t, r2, c2);
					t[r2][c2] = t[r][c];
					t[r][c] = x;
					if (run) {
						// Scanning runs row by row from the top left, so this is the first legal
						// swap in that order.
						return new int[] { c, r, d[0], d[1] };
					}
				}
			}
		}
		// null means no adjacent swap makes a run. makeAMove fails on it, and
		// aDeadBoardAfterASortIsShuffled relies on it.
		return null;
	}

	static boolean runAt(int[][] t, int r, int c) {
		// h and v count the cell itself plus equal neighbours along its row and its column; 3 in
		// either line is a run. For example, types 2,2,x,2 with x swapped to 2 give h = 4.
		int h = 1, v = 1;
		for (int k = c - 1; k >= 0 && t[r][k] == t[r][c]; k--) h++;
		for (int k = c + 1; k < 9 && t[r][k] == t[r][c]; k++) h++;
		for (int k = r - 1; k >= 0 && t[k][c] == t[r][c]; k--) v++;
		for (int k = r + 1; k < 9 && t[k][c] == t[r][c]; k++) v++;
		return h >= 3 || v >= 3;
	}

	/** Drags the candy at (col, row) one cell and lets the board settle; 0, 0 is a tap. */
	static void swipe(GameView board, int col, int row, int dCol, int dRow) {
		drag(board, col, row, dCol, dRow);
		settle();
	}

	static void drag(GameView board, int col, int row, int dCol, int dRow) {
		GameView.FruitView candy = board.findFruitView(col, row);
		long now = SystemClock.uptimeMillis();
		// Down at (100,100) and up 60 px further in the given direction. With dCol and dRow both 0
		// the two points match, which the board takes as a tap.
		board.onTouch(candy, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.onTouch(candy, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				100 + 60 * dCol, 100 + 60 * dRow, 0));
	}

	static void makeAMove(FruitActivity game) {
		int[] swap = findSwap(game.gameView);
		// Fails the test outright when the board has no legal swap.
		assertNotNull(swap);
		swipe(game.gameView, swap[0], swap[1], swap[2], swap[3]);
	}

	/**
	 * Colours the board with plain candies so that nothing matches, then gives type 3 to the
	 * cells named, which form a run: {col, row} pairs.
	 */
	static void paint(GameView board, int[]... run) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				GameView.FruitView candy = board.findFruitView(c, r);
				// Super and striped flags are dropped so that every cell is a plain candy.
				candy.setSuper(false);
				candy.setStriped(false);
				// (c + 2r) % 3 changes by 1 from cell to cell along a row and by 2 down a column,
				// so no two neighbours share a type and no run exists. Row 0 reads 0,1,2,0… and
				// row 1 reads 2,0,1,…
				candy.changeColor((c + 2 * r) % 3);
			}
		}
		for (int[] cell : run) {
			// Type 3 appears nowhere else, so the named cells form the only run, provided they lie
			// in one line.
			board.findFruitView(cell[0], cell[1]).changeColor(3);
		}
	}

	/** Clears the painted run as a player's move would. */
	static void clear(GameView board) {
		board.newGame = false;
		// With false, checkMatches clears what it finds; true, as the sort and padlock tests show,
		// is a probe that sorts nothing.
		board.checkMatches(false);
		settle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void clickYes() {
		// The latest dialog is the offer that was just opened; after yes, the board is settled.
		latestDialog().findViewById(R.id.yes_button).performClick();
		settle();
	}

	@Test
	public void levelOpensWithItsGoalAndASwapScoresAndUsesAMove() {
		// Uses start rather than open, so the state before the opening clear settles can still be
		// checked.
		FruitActivity game = start(1);
		// Input and the goal dialog's close wait for the opening clear to settle.
		assertFalse(game.gameView.acceptInput);
		assertTrue(game.backgroundView.getBackground() instanceof Background);
		settle();
		// The goal dialog's content is a single TextView carrying level 1's target score and
		// turns.
		View goal = ((ViewGroup) game.tDialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(game.getString(R.string.goal_score, CandyLevels.TARGET_SCORE[1],
				CandyLevels.NUMBER_OF_TURNS[1]), ((TextView) goal).getText().toString());
		assertFalse(game.tDialog.isShowing());
		// One FruitView for each cell of the 9x9 board.
		assertEquals(81, game.gameView.getChildCount());
		makeAMove(game);
		// Any run pays at least 250, as longerRunsPayMore shows.
		assertTrue(game.score >= 250);
		assertEquals(game.getString(R.string.moves, CandyLevels.NUMBER_OF_TURNS[1] - 1),
				game.tvMoves.getText().toString());
	}

	@Test
	public void runningOutOfMovesShortOfTheGoalLosesALife() {
		FruitActivity game = open(1);
		// An unreachable target and a single turn make the next move both the last and a losing
		// one.
		game.targetScore = 1000000;
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		assertEquals(4, prefs.getInt("livesRemaining", 5));
		// The life taken is stamped with a time.
		assertTrue(prefs.getLong("timeTaken", -1) > 0);
		assertFalse(prefs.getBoolean("completed1", false));
		AlertDialog end = (AlertDialog) latestDialog();
		assertTrue(end.isShowing());
		// The neutral button of the end dialog finishes the activity once the looper runs.
		end.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void wonLevelWritesTheProgressAndSavesToTheCloud() throws Exception {
		// Level 5 is the player's level, so winning it moves userLevel to 6. tutorialProg starts
		// at 2, and double coins is on.
		prefs.edit().putInt("userLevel", 5).putInt("wallet", 10).putBoolean("doubleCoins", true)
				.putInt("tutorialProg", 2).putBoolean("connected", true).commit();
		// Signed in, unlocks go straight to the Achievements map instead of pending flags.
		BaseGameActivity.signedIn = true;
		FruitActivity game = open(5);
		game.targetScore = 100;
		game.gameView.setTurns(true, 1);
		makeAMove(game);

		assertTrue(prefs.getBoolean("completed5", false));
		assertEquals(6, prefs.getInt("userLevel", 1));
		// With double coins the win raises the wallet from 10 to 16; the level 3 replay below,
		// without double coins, raises it to 13.
		assertEquals(16, prefs.getInt("wallet", 10));
		assertEquals(game.score, prefs.getInt("allTimePoints", 0));
		assertTrue(prefs.getBoolean("mastered5", false));
		assertEquals(1, prefs.getInt("trophyCount", 0));
		// The win moves tutorialProg one step, from 2 to 3.
		assertEquals(3, prefs.getInt("tutorialProg", 0));
		// A won level keeps its life.
		assertEquals(5, prefs.getInt("livesRemaining", 5));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.one_down)));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.prologue_comp)));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.master_a_level)));
		assertEquals(game.score, (long) Leaderboards.scores.get(game.getString(R.string.leaderboard_points)));
		JSONObject save = new JSONObject(new String(Snapshots.saves.get("userSave").readFully()));
		assertEquals(6, save.getInt("userLevel"));
		assertEquals(16, save.getInt("wallet"));
		AlertDialog end = (AlertDialog) latestDialog();
		end.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	/** Signed out, the achievements wait for the main menu; a replay masters nothing twice. */
	@Test
	public void achievementsEarnedSignedOutArePending() {
		// Level 3 is already mastered with four trophies counted, so a replay must leave both as
		// they are.
		prefs.edit().putBoolean("mastered3", true).putInt("trophyCount", 4).commit();
		FruitActivity game = open(3);
		game.targetScore = 100;
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		assertTrue(prefs.getBoolean("pending1", false));
		assertFalse(prefs.getBoolean("pending2", false));
		assertFalse(prefs.getBoolean("pending4", false));
		assertEquals(4, prefs.getInt("trophyCount", 0));
		// The wallet reaches 13 even though achievements and mastery are withheld.
		assertEquals(13, prefs.getInt("wallet", 10));
		assertTrue(Achievements.unlocked.isEmpty());
	}

	/**
	 * Cells (3,4), (4,4) and (5,4) as {col, row}: given to paint, they form a horizontal run of
	 * three centred on (4,4).
	 */
	static final int[] CENTER_RUN[] = { { 3, 4 }, { 4, 4 }, { 5, 4 } };

	static boolean opensStore(FruitActivity game) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// starts made since the previous call.
		Intent next = shadowOf(game).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(FactoryStore.class.getName());
	}

	/** Short of coins the store opens; with coins bought there the same dialog takes them. */
	@Test
	public void eachPowerupIsPaidForOrSendsThePlayerToTheStore() {
		// Pairs of {button id, price}. Each pass first sets the wallet one coin short, then sets
		// it to the exact price, so the paid use leaves 0.
		int[][] prices = { { R.id.button_shuffle, 14 }, { R.id.button_bomb, 8 },
				{ R.id.button_paintbrush, 11 }, { R.id.button_color_change, 12 },
				{ R.id.button_shark, 7 }, { R.id.button_hammer, 10 } };
		for (int[] powerup : prices) {
			// clear wipes all preferences, newPlayer's included, so lives go back to the default 5
			// on each pass.
			prefs.edit().clear().putInt("wallet", powerup[1] - 1).commit();
			// Every trial is switched off so that the power-up must be paid for.
			for (String trial : new String[] { "trialShuffle", "trialBomb", "trialBrush",
					"trialBucket", "trialShark", "trialHammer" }) {
				prefs.edit().putBoolean(trial, false).commit();
			}
			FruitActivity game = open(17);
			game.findViewById(powerup[0]).performClick();
			clickYes();
			assertTrue(opensStore(game));
			assertEquals(powerup[1] - 1, prefs.getInt("wallet", 0));

			prefs.edit().putInt("wallet", powerup[1]).commit();
			// A pause and resume stand for the trip to the store; clickYes then answers the offer
			// that is showing again.
			controller.pause().resume();
			clickYes();
			assertEquals(0, prefs.getInt("wallet", -1));
			assertEquals("0", game.coinsDisplay.getText().toString());
			// After the power-up is paid for, lives read 4, one fewer than the default 5 that
			// clear restored on this pass.
			assertEquals(4, prefs.getInt("livesRemaining", 5));
		}
	}

	@Test
	public void freeShuffleUsesTheTrial() {
		FruitActivity game = open(1);
		game.findViewById(R.id.button_shuffle).performClick();
		clickYes();
		assertFalse(prefs.getBoolean("trialShuffle", true));
		assertEquals(10, prefs.getInt("wallet", 10));
		assertEquals(4, prefs.getInt("livesRemaining", 5));
		// Input is open again once the shuffled board has settled.
		assertTrue(game.gameView.acceptInput);
	}

	/** The bomb also takes one layer off the gold wrapper under it. */
	@Test
	public void bombAndSharkClearCandiesThenFreeTheButtons() {
		// The blast cell (4,4) on level 14 holds a wrapper with two layers.
		FruitActivity game = open(14);
		game.findViewById(R.id.button_bomb).performClick();
		clickYes();
		// While the bomb is armed its button animates and the shark button is disabled.
		assertTrue(game.bBomb.getBackground() instanceof android.graphics.drawable.AnimationDrawable);
		assertFalse(game.bShark.isEnabled());
		// A tap on the centre cell sets the bomb off there.
		drag(game.gameView, 4, 4, 0, 0);
		// Checked as the blast clears, before a cascade run can take the other layer.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(1, game.gameView.wrapperMap[4][4]);
		settle();
		// 9 * 45 = 405 is what a full blast pays, as bombAndSharkPayBonusCellsAndKeepThem shows.
		assertTrue(game.score >= 9 * 45);
		assertTrue(game.bShark.isEnabled());
		assertFalse(game.bBomb.getBackground() instanceof android.graphics.drawable.AnimationDrawable);

		int before = game.score;
		game.bShark.performClick();
		clickYes();
		swipe(game.gameView, 4, 4, 0, 0);
		assertTrue(game.score > before);
		assertTrue(game.bBomb.isEnabled());
		// Once the shark has gone off, the bomb button is enabled and the hammer is not raised.
		assertFalse(game.barrierView.hammerRaised);
	}

	/** Three taps stripe three candies; a super candy takes no paint. */
	@Test
	public void paintbrushStripesThreeCandies() {
		FruitActivity game = open(1);
		game.bPaintbrush.performClick();
		clickYes();
		// Forced open, so the brush taps below reach the board.
		game.gameView.acceptInput = true;
		paint(game.gameView);
		GameView.FruitView superCandy = game.gameView.findFruitView(2, 0);
		superCandy.setSuper(true);
		// fruitType is set by reflection to 6, the type these tests give a super candy.
		ReflectionHelpers.setField(superCandy, "fruitType", 6);
		swipe(game.gameView, 2, 0, 0, 0);
		assertFalse(superCandy.isStriped());
		// Three separate cells of the top row, each tapped once.
		GameView.FruitView[] painted = { game.gameView.findFruitView(0, 0),
				game.gameView.findFruitView(4, 0), game.gameView.findFruitView(8, 0) };
		for (GameView.FruitView candy : painted) {
			swipe(game.gameView, candy.getCol(), candy.getRow(), 0, 0);
		}
		assertTrue(painted[0].isStriped() && painted[1].isStriped() && painted[2].isStriped());
		// The third stripe uses up the brush, and the other power-ups are enabled again.
		assertFalse(game.gameView.paintBrush);
		assertTrue(game.bBomb.isEnabled());
	}

	@Test
	public void colourChangeTurnsOneTypeIntoAnother() {
		FruitActivity game = open(1);
		paint(game.gameView);
		game.bColor.performClick();
		clickYes();
		// After painting, (0,0) holds type 0, which the chooser replaces below.
		swipe(game.gameView, 0, 0, 0, 0);
		Dialog chooser = latestDialog();
		LinearLayout choices = (LinearLayout) ((ViewGroup) chooser.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(3, choices.getChildCount());
		// Picking the second choice recolours every type 0 candy; input stays closed until the
		// board has settled.
		choices.getChildAt(1).performClick();
		assertFalse(game.gameView.acceptInput);
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				assertTrue(game.gameView.findFruitView(c, r).getFruitType() != 0);
			}
		}
		settle();
		assertTrue(game.bColor.isEnabled());
	}

	@Test
	public void hammerSmashesStone() {
		FruitActivity game = open(17);
		// Level 17 has a stone, barrier mask 1, at column 2, row 2.
		assertEquals(1, game.gameView.barrierMask[2][2]);
		game.bHammer.performClick();
		clickYes();
		swipe(game.gameView, 2, 2, 0, 0);
		assertEquals(0, game.gameView.barrierMask[2][2]);
		assertTrue(game.gameView.acceptInput);
		// The stone's view is hidden as well as its mask being cleared.
		assertEquals(View.INVISIBLE, barrierAt(game, 2, 2).getVisibility());
	}

	static View wrapperAt(FruitActivity game, int col, int row) {
		// Linear scan of the tiles by column and row; null when the cell has no wrapper. barrierAt
		// below works the same way.
		for (int i = 0; i < game.wrapperView.getChildCount(); i++) {
			WrapperView.Wrapper tile = (WrapperView.Wrapper) game.wrapperView.getChildAt(i);
			if (tile.getCol() == col && tile.getRow() == row) {
				return tile;
			}
		}
		return null;
	}

	static View barrierAt(FruitActivity game, int col, int row) {
		for (int i = 0; i < game.barrierView.getChildCount(); i++) {
			BarrierView.Barrier block = (BarrierView.Barrier) game.barrierView.getChildAt(i);
			if (block.getCol() == col && block.getRow() == row) {
				return block;
			}
		}
		return null;
	}

	@Test
	public void storeButtonsOpenTheStore() {
		FruitActivity game = open(1);
		game.coinsDisplay.performClick();
		// opensStore consumes each intent, so the second check cannot pass on the first click's
		// start.
		assertTrue(opensStore(game));
		game.findViewById(R.id.button_store).performClick();
		assertTrue(opensStore(game));
	}

	@Test
	public void sortLevelSortsAndEndsWhenItsSortersAreEmpty() {
		FruitActivity game = open(26);
		assertEquals(View.VISIBLE, game.findViewById(R.id.sorter_row).getVisibility());
		// sorterViews is indexed by column; the sorter over column 1 starts at 5.
		assertEquals("5", game.sorterViews[1].getText().toString());
		// One more candy for the first sorter and none for the second, so a single sorted candy
		// finishes the level.
		game.gameView.sort1Remainder = 1;
		game.gameView.sort2Remainder = 0;
		paint(game.gameView);
		// Painting gave (1,8) type (1 + 16) % 3 = 2. As type 1 it pairs only with (0,8), since
		// (2,8) is type 0, so no run forms and the 250 below comes from the sort alone.
		game.gameView.findFruitView(1, 8).changeColor(1);
		// The no-moves probe sorts nothing.
		game.gameView.newGame = false;
		game.gameView.checkMatches(true);
		assertEquals(1, game.gameView.sort1Remainder);
		game.gameView.checkMatches(false);
		// boardScore reads GameView's own score, not the activity's.
		assertEquals(250, boardScore(game));
		settle();
		assertEquals("0", game.sorterViews[1].getText().toString());
		// Goal progress reaches 100 once the sorters are empty.
		assertEquals(100, game.goalProgress);
		assertTrue(prefs.getBoolean("completed26", false));
	}

	/**
	 * A sort that leaves no swap, whatever candy drops in, brings the "no moves" shuffle, and no
	 * swipe is taken until the shuffled board has settled.
	 */
	@Test
	public void aDeadBoardAfterASortIsShuffled() {
		FruitActivity game = open(26);
		// Each string is one row and each digit a candy type; findSwap then confirms that no swap
		// makes a run.
		String[] rows = { "114523522", "234324405", "002534225", "445200513", "223153442",
				"001322003", "042523322", "243541120", "213103104" };
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				GameView.FruitView candy = game.gameView.findFruitView(c, r);
				candy.setSuper(false);
				candy.setStriped(false);
				candy.changeColor(rows[r].charAt(c) - '0');
			}
		}
		assertNull(findSwap(game.gameView));
		int toasts = ShadowToast.shownToastCount();
		game.gameView.newGame = false;
		game.gameView.checkMatches(false);
		// Steps of 50 ms, 5 s at most, stop as soon as a new toast shows, so input can still be
		// seen closed during the shuffle.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(ShadowToast.shownToastCount() > toasts);
		assertEquals(game.getString(R.string.no_moves), ShadowToast.getTextOfLatestToast());
		// Input stays closed while the shuffled board drops in and is scanned.
		assertFalse(game.gameView.acceptInput);
		settle();
		assertTrue(game.gameView.acceptInput);
	}

	@Test
	public void padlockOpensTheNextStage() {
		FruitActivity game = open(56);
		// Level 56 starts on a map whose cell in row 0, column 8 is closed.
		assertEquals(0, game.map[0][8]);
		assertEquals(View.VISIBLE, game.findViewById(R.id.sorter_row).getVisibility());
		// The sorter view over column 3 shows the first candy type, which is the padlock's type.
		assertEquals(game.gameView.candyTypes[0], shownCandy(game, 3));
		paint(game.gameView);
		// Row 8 now holds type 0 at columns 2, 3 and 5, with 2 at column 4, so no run of three
		// forms.
		game.gameView.findFruitView(3, 8).changeColor(0);
		game.gameView.findFruitView(5, 8).changeColor(0);
		game.gameView.newGame = false;
		game.gameView.checkMatches(true);
		assertEquals(3, game.gameView.cylinderPos1);
		// Checked before the rebuilt board settles, since its candies may fill the next padlocks.
		game.gameView.checkMatches(false);
		// assertSame: the activity's map becomes the LEVEL_56_LOCK_2 array itself, not a copy.
		assertSame(CandyLevels.LEVEL_56_LOCK_2, game.map);
		assertEquals(6, game.gameView.cylinderPos1);
		// The background holds one child for each open cell, value 1, of the new map.
		assertEquals(game.backgroundView.getChildCount(), count(CandyLevels.LEVEL_56_LOCK_2, 1));
		// Column 3's sorter view loses its drawable once its padlock is open.
		assertNull(game.sorterViews[3].getBackground());
		assertEquals(game.gameView.candyTypes[2], shownCandy(game, 6));
	}

	static int shownCandy(FruitActivity game, int col) {
		// Identifies the drawable by the resource id it was created from, so it can be compared
		// with entries of candyTypes.
		return shadowOf(game.sorterViews[col].getBackground()).getCreatedFromResId();
	}

	static int count(int[][] map, int value) {
		int n = 0;
		for (int[] row : map) {
			for (int cell : row) {
				n += cell == value ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void aRunOnIceBreaksIt() {
		FruitActivity game = open(41);
		// The cell above the run's centre is ice.
		assertTrue(((BarrierView.Barrier) barrierAt(game, 4, 3)).iceBlock);
		paint(game.gameView, CENTER_RUN);
		clear(game.gameView);
		// The run clears the ice under its centre; the cell above, row 3, is left with mask 2.
		assertEquals(0, game.gameView.barrierMask[4][4]);
		assertEquals(View.INVISIBLE, barrierAt(game, 4, 4).getVisibility());
		assertEquals(2, game.gameView.barrierMask[3][4]);
		// At least 1000: the run's 250 plus 750 more for the ice.
		assertTrue(game.score >= 250 + 3 * 250);
	}

	/** A wrapper over a closed cell is kept hidden and shows once the cell opens. */
	@Test
	public void aRunOnWrappersPeelsThem() {
		FruitActivity game = open(8);
		// Closing (4,3) and checking hides its wrapper; reopening it and calling updateVisibility
		// must show it again.
		game.map[3][4] = 0;
		game.checkWrapperVisibility();
		game.map[3][4] = 1;
		game.wrapperView.updateVisibility();
		assertEquals(View.VISIBLE, wrapperAt(game, 4, 3).getVisibility());
		paint(game.gameView, CENTER_RUN);
		clear(game.gameView);
		// The run peels the centre's single layer and leaves the wrapper above at 1; six
		// single-layer wrappers remain.
		assertEquals(0, game.gameView.wrapperMap[4][4]);
		assertEquals(1, game.gameView.wrapperMap[3][4]);
		assertEquals(6, count(game.gameView.wrapperMap, 1));
	}

	@Test
	public void bonusCellsPayForEveryCandyClearedOnThem() {
		FruitActivity game = open(71);
		// The bonus tally is shown on level 71.
		assertEquals(View.VISIBLE, game.tvBonus.getVisibility());
		paint(game.gameView, CENTER_RUN);
		clear(game.gameView);
		assertTrue(game.bonusCount >= 3);
		assertEquals(game.getString(R.string.bonus_tally, game.bonusCount), game.tvBonus.getText().toString());
		assertTrue(game.score >= 250 + 3 * 250);
		// Here wrapperMap 3 marks a bonus cell, and the run leaves the mark in place.
		assertEquals(3, game.gameView.wrapperMap[4][4]);
	}

	/** The clock stands while the screen is away and ends the level when it runs out. */
	@Test
	public void timedLevelEndsWhenItsTimeRunsOut() {
		FruitActivity game = open(20);
		assertEquals(View.VISIBLE, game.tvTimer.getVisibility());
		// Below 90000, the full clock, so the clock is already running.
		assertTrue(game.persistentTime < 90000);
		controller.pause();
		// Pausing writes the remaining time to prefs, and it matches the field.
		long left = prefs.getLong("persistentTime", 0);
		assertEquals(left, game.persistentTime);
		// 200 s while paused must not end the level.
		ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
		assertFalse(game.levelEnded);
		controller.resume();
		// After resume, all but the last 2 s pass with the level still running; the following 20 s
		// settle runs the clock out.
		ShadowLooper.idleMainLooper(left - 2000, TimeUnit.MILLISECONDS);
		assertFalse(game.levelEnded);
		settle();
		assertTrue(game.levelEnded);
		assertEquals(4, prefs.getInt("livesRemaining", 5));
		assertEquals(game.getString(R.string.time_left, 0), game.tvTimer.getText().toString());
	}

	/** The goal dialog waits with the screen; an offer closed with Back lets the clock run on. */
	@Test
	public void timedClockWaitsForTheScreenAndRunsOnAfterAnOffer() {
		// Uses start, so the goal dialog is still up when the screen pauses.
		FruitActivity game = start(20);
		controller.pause();
		ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
		assertTrue(game.tDialog.isShowing());
		// The clock has not moved during the pause.
		assertEquals(90000, game.persistentTime);
		controller.resume();
		settle();
		assertFalse(game.tDialog.isShowing());

		game.bBomb.performClick();
		// The bomb's offer is cancelled as Back would cancel it. Focus then returns, and 90 s with
		// a settle runs the clock out.
		latestDialog().cancel();
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		settle();
		assertTrue(game.levelEnded);
	}

	/** The clock that runs out during a cascade ends the level on the cascade's score. */
	@Test
	public void timeUpDuringACascadeCountsTheCascade() {
		FruitActivity game = open(20);
		game.targetScore = 100;
		leaveTheClockAt100Ms(game);
		paint(game.gameView, CENTER_RUN);
		// The clock runs out during clear's settle; the run's score meets the target of 100, so
		// the level is completed.
		clear(game.gameView);
		assertTrue(game.levelEnded);
		assertTrue(prefs.getBoolean("completed20", false));
	}

	/** Restarts the level's clock with 100 ms left. */
	static void leaveTheClockAt100Ms(FruitActivity game) {
		// The running timer is cancelled first so only one counts down, and wasPaused is set as a
		// pause would leave it before restartTimer.
		game.levelTimer.cancel();
		game.persistentTime = 100;
		game.wasPaused = true;
		game.restartTimer();
	}

	/** Level 1 with its goal met by its last move, as the win rings start. */
	FruitActivity winWithTheLastMove() {
		FruitActivity game = open(1);
		game.targetScore = 100;
		game.gameView.setTurns(true, 1);
		int[] swap = findSwap(game.gameView);
		// Uses drag, not swipe, so the looper advances only until alreadyEnding turns true, up to
		// 10 s in 100 ms steps.
		drag(game.gameView, swap[0], swap[1], swap[2], swap[3]);
		for (int i = 0; i < 100 && !game.gameView.alreadyEnding; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return game;
	}

	/** Back during the win rings costs no life; the win is written and no dialog comes up. */
	@Test
	public void leavingDuringTheWinAnimationKeepsTheLifeAndTheWin() {
		FruitActivity game = winWithTheLastMove();
		assertFalse(game.levelEnded);
		// finish followed by pause, as Back would do.
		game.finish();
		controller.pause();
		settle();
		assertEquals(5, prefs.getInt("livesRemaining", 5));
		assertTrue(prefs.getBoolean("completed1", false));
		// No end AlertDialog came up.
		assertFalse(latestDialog() instanceof AlertDialog);
	}

	/** Once the level is ending, after its last move or as its clock runs out, no swipe counts. */
	@Test
	public void theEndRingsTakeNoSwipe() {
		FruitActivity game = winWithTheLastMove();
		swipeDuringTheRings(game);
		// The move counter stays at 0; the late swipe took no move.
		assertEquals(game.getString(R.string.moves, 0), game.tvMoves.getText().toString());
		assertEquals(game.score, prefs.getInt("allTimePoints", 0));

		game = open(20);
		game.targetScore = 100;
		makeAMove(game);
		// After one move, the clock is restarted with 100 ms left, and one second later the level
		// is ending.
		leaveTheClockAt100Ms(game);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(game.gameView.alreadyEnding);
		swipeDuringTheRings(game);
	}

	static void swipeDuringTheRings(FruitActivity game) {
		// Half a second into the rings the level has not yet ended; the swipe made then must leave
		// the score unchanged, and its settle ends the level.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(game.levelEnded);
		int shown = game.score;
		makeAMove(game);
		assertEquals(shown, game.score);
		assertTrue(game.levelEnded);
	}

	/** Unlimited Lives bought in the store mid-level spares the level's life and stays saved. */
	@Test
	public void upgradeBoughtMidLevelCountsAndIsKeptInTheSave() throws Exception {
		// 200 coins pay exactly for Unlimited.
		prefs.edit().putInt("wallet", 200).putBoolean("connected", true).commit();
		BaseGameActivity.signedIn = true;
		FruitActivity game = open(1);
		game.coinsDisplay.performClick();
		assertTrue(opensStore(game));
		controller.pause();
		// The store is built directly, since Robolectric records the started intent but does not
		// launch it.
		FactoryStore store = Robolectric.buildActivity(FactoryStore.class).setup().get();
		store.btnUnlimited.performClick();
		clickYes();
		// Resumed after the purchase, as returning from the store would.
		controller.resume();
		game.targetScore = 1000000;
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		// The lost level keeps its life because of the upgrade.
		assertEquals(5, prefs.getInt("livesRemaining", 5));
		JSONObject save = new JSONObject(new String(Snapshots.saves.get("userSave").readFully()));
		assertTrue(save.getBoolean("unlimited"));
	}

	/** Each step starts at its tutorialProg on the first level with its feature. */
	@Test
	public void tutorialStepsStartAtTheirProgress() {
		// Triples of {tutorialProg, level, text}. Opened with that progress, each level shows that
		// tutorial step, and tDialog stays null.
		int[][] steps = { { 1, 1, R.string.tutorial_2 }, { 5, 8, R.string.tutorial_4 },
				{ 6, 17, R.string.tutorial_5 }, { 7, 20, R.string.tutorial_6 },
				{ 8, 26, R.string.tutorial_7 }, { 9, 41, R.string.tutorial_8 },
				{ 10, 56, R.string.tutorial_9 }, { 11, 71, R.string.tutorial_10 } };
		for (int[] step : steps) {
			prefs.edit().putInt("tutorialProg", step[0]).commit();
			FruitActivity game = open(step[1]);
			Dialog tutorial = latestDialog();
			assertEquals(game.getString(step[2]),
					((TextView) tutorial.findViewById(R.id.tutorial_text)).getText().toString());
			assertNull(game.tDialog);
		}
		// The timed level's step holds the clock until its button is pressed.
		prefs.edit().putInt("tutorialProg", 7).commit();
		FruitActivity game = open(20);
		// The clock still holds its full 90 s while the tutorial is up.
		assertEquals(90000, game.persistentTime);
		latestDialog().findViewById(R.id.tutorial_button).performClick();
		settle();
		assertTrue(game.persistentTime < 90000);
		// Pressing the button moves the progress from 7 to 8.
		assertEquals(8, prefs.getInt("tutorialProg", 0));
	}

	/** One life per attempt, never below none, none with unlimited lives, and none unplayed. */
	@Test
	public void livesAreTakenOncePerPlayedAttempt() {
		// Opened and destroyed without a move, so no life is taken.
		open(1);
		controller.pause().stop().destroy();
		assertEquals(5, prefs.getInt("livesRemaining", 5));

		FruitActivity game = open(1);
		makeAMove(game);
		game.finish();
		controller.pause();
		assertEquals(4, prefs.getInt("livesRemaining", 5));
		long stamped = prefs.getLong("timeTaken", 0);
		// A second takeLife in the same attempt changes neither the lives nor the stamp.
		game.takeLife();
		assertEquals(stamped, prefs.getLong("timeTaken", 0));

		prefs.edit().putInt("livesRemaining", 0).commit();
		// Zero lives stay at zero.
		game.takeLife();
		assertEquals(0, prefs.getInt("livesRemaining", 5));

		prefs.edit().putInt("livesRemaining", 2).putBoolean("unlimitedLives", true).commit();
		// With unlimited lives, takeLife leaves the 2 untouched.
		open(1).takeLife();
		assertEquals(2, prefs.getInt("livesRemaining", 5));
	}

	/** Bomb and shark pay each bonus cell they clear, and the shark's cell stays a bonus cell. */
	@Test
	public void bombAndSharkPayBonusCellsAndKeepThem() {
		// Level 75 has bonus cells around the centre.
		FruitActivity game = open(75);
		game.bBomb.performClick();
		clickYes();
		paint(game.gameView);
		int before = boardScore(game);
		drag(game.gameView, 4, 4, 0, 0);
		// A full blast pays 405; five of its cells are bonus cells.
		assertEquals(before + 405 + 5 * 250, boardScore(game));
		settle();

		game.bShark.performClick();
		clickYes();
		paint(game.gameView);
		before = boardScore(game);
		drag(game.gameView, 4, 4, 0, 0);
		// The eight other candies of the middle row, all on bonus cells, pay 30 each.
		assertEquals(before + 8 * 30 + 8 * 250, boardScore(game));
		settle();
		assertEquals(3, game.gameView.wrapperMap[4][4]);
	}

	static int boardScore(FruitActivity game) {
		// GameView's private score is read by reflection; it is kept apart from game.score.
		return ReflectionHelpers.<Integer>getField(game.gameView, "score");
	}

	/** A run of three pays 250, of four 600 and of five 2000. */
	@Test
	public void longerRunsPayMore() {
		// Indexed by length - 3: a run of 3 maps to 250, 4 to 600 and 5 to 2000.
		int[] pays = { 250, 600, 2000 };
		FruitActivity game = open(6);
		for (int length = 3; length <= 5; length++) {
			int[][] run = new int[length][];
			for (int c = 0; c < length; c++) {
				// The run fills cells (0,0) to (length - 1, 0) of the top row.
				run[c] = new int[] { c, 0 };
			}
			// The board is reset and settled each pass, so its score starts from zero and the
			// assert sees that run's pay alone.
			game.gameView.reset(game);
			settle();
			paint(game.gameView, run);
			game.gameView.newGame = false;
			game.gameView.checkMatches(false);
			assertEquals(pays[length - 3], (int) ReflectionHelpers.<Integer>getField(game.gameView, "score"));
			settle();
		}
	}

	/** Four super candies in a row of a cascade go off together. */
	@Test
	public void aCascadeRunOfSuperCandiesIsCleared() {
		FruitActivity game = open(6);
		paint(game.gameView);
		for (int c = 0; c < 4; c++) {
			GameView.FruitView superCandy = game.gameView.findFruitView(c, 0);
			superCandy.setSuper(true);
			// fruitType is set by reflection to 6, the type these tests give a super candy.
			ReflectionHelpers.setField(superCandy, "fruitType", 6);
		}
		GameView.FruitView fourth = game.gameView.findFruitView(3, 0);
		clear(game.gameView);
		// The fourth candy of the run ends up not striped.
		assertFalse(fourth.isStriped());
		// 250 + 350 is the lower bound on what the four super candies pay together.
		assertTrue(game.score >= 250 + 350);
	}
}
