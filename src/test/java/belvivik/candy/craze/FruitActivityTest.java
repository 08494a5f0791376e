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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievements;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game screen as LevelChooser opens it: the board, the moves, the power-ups, the level
 * features, the tutorial steps and the result that goes back to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitActivityTest {

	SharedPreferences prefs;

	@Before
	public void reset() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs",
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		BaseGameActivity.signedIn = false;
		Snapshots.saves.clear();
		Achievements.unlocked.clear();
	}

	static FruitActivity open(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FruitActivity.class);
		intent.putExtra("level", level);
		FruitActivity game = Robolectric.buildActivity(FruitActivity.class, intent).setup().get();
		settle();
		return game;
	}

	/** Runs 20 s of posted work: candy drops, the goal dialog's own close, the win rings. */
	static void settle() {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
	}

	/** A swap that makes a run of three, as {col, row, dCol, dRow}. */
	static int[] findSwap(GameView board) {
		int[][] t = new int[9][9];
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				boolean free = board.levelMap[r][c] == 1 && board.barrierMask[r][c] < 1;
				t[r][c] = free ? board.findFruitView(c, r).getFruitType() : -1 - r * 9 - c;
			}
		}
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					int c2 = c + d[0], r2 = r + d[1];
					if (c2 > 8 || r2 > 8 || t[r][c] < 0 || t[r2][c2] < 0) {
						continue;
					}
					int x = t[r][c];
					t[r][c] = t[r2][c2];
					t[r2][c2] = x;
					boolean run = runAt(t, r, c) || runAt(t, r2, c2);
					t[r2][c2] = t[r][c];
					t[r][c] = x;
					if (run) {
						return new int[] { c, r, d[0], d[1] };
					}
				}
			}
		}
		return null;
	}

	static boolean runAt(int[][] t, int r, int c) {
		int h = 1, v = 1;
		for (int k = c - 1; k >= 0 && t[r][k] == t[r][c]; k--) h++;
		for (int k = c + 1; k < 9 && t[r][k] == t[r][c]; k++) h++;
		for (int k = r - 1; k >= 0 && t[k][c] == t[r][c]; k--) v++;
		for (int k = r + 1; k < 9 && t[k][c] == t[r][c]; k++) v++;
		return h >= 3 || v >= 3;
	}

	/** Drags the candy at (col, row) one cell; a drag of 0, 0 is a tap. */
	static void swipe(GameView board, int col, int row, int dCol, int dRow) {
		GameView.FruitView candy = board.findFruitView(col, row);
		long now = SystemClock.uptimeMillis();
		board.onTouch(candy, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.onTouch(candy, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				100 + 60 * dCol, 100 + 60 * dRow, 0));
		settle();
	}

	static void makeAMove(FruitActivity game) {
		int[] swap = findSwap(game.gameView);
		assertNotNull(swap);
		swipe(game.gameView, swap[0], swap[1], swap[2], swap[3]);
	}

	/**
	 * Colours the board so that nothing matches, then gives type 3 to the cells named, which
	 * form a run: {col, row} pairs.
	 */
	static void paint(GameView board, int[]... run) {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				board.findFruitView(c, r).changeColor((c + 2 * r) % 3);
			}
		}
		for (int[] cell : run) {
			board.findFruitView(cell[0], cell[1]).changeColor(3);
		}
	}

	/** Clears the painted run as a player's move would. */
	static void clear(GameView board) {
		board.newGame = false;
		board.checkMatches(false);
		settle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void clickYes() {
		latestDialog().findViewById(R.id.yes_button).performClick();
		settle();
	}

	@Test
	public void levelOpensWithItsGoalAndASwapScoresAndUsesAMove() {
		FruitActivity game = open(1);
		View goal = ((ViewGroup) game.tDialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(game.getString(R.string.goal_score, CandyLevels.TARGET_SCORE[1],
				CandyLevels.NUMBER_OF_TURNS[1]), ((TextView) goal).getText().toString());
		assertFalse(game.tDialog.isShowing());
		assertEquals(81, game.gameView.getChildCount());
		makeAMove(game);
		assertTrue(game.score >= 250);
		assertEquals(game.getString(R.string.moves, CandyLevels.NUMBER_OF_TURNS[1] - 1),
				game.tvMoves.getText().toString());
	}

	@Test
	public void runningOutOfMovesShortOfTheGoalLosesALife() {
		FruitActivity game = open(1);
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		assertEquals(4, prefs.getInt("livesRemaining", 5));
		assertTrue(prefs.getLong("timeTaken", -1) > 0);
		assertFalse(prefs.getBoolean("completed1", false));
		AlertDialog end = (AlertDialog) latestDialog();
		assertTrue(end.isShowing());
		end.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void wonLevelWritesTheProgressAndSavesToTheCloud() throws Exception {
		prefs.edit().putInt("userLevel", 5).putInt("wallet", 10).putBoolean("doubleCoins", true)
				.putInt("tutorialProg", 2).putBoolean("connected", true).commit();
		BaseGameActivity.signedIn = true;
		FruitActivity game = open(5);
		game.targetScore = 100;
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		awaitCloudSave();

		assertTrue(prefs.getBoolean("completed5", false));
		assertEquals(6, prefs.getInt("userLevel", 1));
		assertEquals(16, prefs.getInt("wallet", 10));
		assertEquals(game.score, prefs.getInt("allTimePoints", 0));
		assertTrue(prefs.getBoolean("mastered5", false));
		assertEquals(1, prefs.getInt("trophyCount", 0));
		assertEquals(3, prefs.getInt("tutorialProg", 0));
		assertEquals(5, prefs.getInt("livesRemaining", 5));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.one_down)));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.prologue_comp)));
		assertTrue(Achievements.unlocked.contains(game.getString(R.string.master_a_level)));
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
		prefs.edit().putBoolean("mastered3", true).putInt("trophyCount", 4).commit();
		FruitActivity game = open(3);
		game.targetScore = 100;
		game.gameView.setTurns(true, 1);
		makeAMove(game);
		assertTrue(prefs.getBoolean("pending1", false));
		assertFalse(prefs.getBoolean("pending2", false));
		assertFalse(prefs.getBoolean("pending4", false));
		assertEquals(4, prefs.getInt("trophyCount", 0));
		assertEquals(13, prefs.getInt("wallet", 10));
		assertTrue(Achievements.unlocked.isEmpty());
	}

	static void awaitCloudSave() throws InterruptedException {
		for (int i = 0; i < 100 && !Snapshots.saves.containsKey("userSave"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
