/*
 * Checks the level data under Robolectric. Every level from 1 to 110 must build its Background.
 * For each listed padlock or sorter level, the game screen is opened and its sorter columns and
 * padlock cylinder columns must be open and unbarred on row 8. Each padlock stage is then cleared
 * by recolouring the cylinder candies, and the locks must be gone within three stages. assertFree
 * is the check that both loops share.
 */
package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The level data as the game screen plays it: every board draws, and the padlock and sorter
 * cells that GameView names are open and free on the bottom row of their stage.
 */
@RunWith(RobolectricTestRunner.class)
public class CandyLevelsTest {

	@Test
	public void everyLevelsBackgroundBuilds() {
		// Building is the whole check, since any exception from the constructor fails the test.
		for (int level = 1; level <= 110; level++) {
			new Background(level);
		}
	}

	@Test
	public void padlocksAndSortersSitOnOpenCellsOfTheirStage() {
		// Committed before any level opens, so the 27 openings below run with unlimited lives.
		RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs", Context.MODE_PRIVATE)
				.edit().putBoolean("unlimitedLives", true).commit();
		int[] levels = { 26, 29, 31, 35, 37, 44, 51, 56, 58, 62, 64, 66, 67, 74, 76, 79, 83, 86,
				89, 91, 96, 98, 99, 101, 104, 107, 110 };
		for (int level : levels) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FruitActivity.class);
			intent.putExtra("level", level);
			FruitActivity game = Robolectric.buildActivity(FruitActivity.class, intent).setup().get();
			FruitActivityTest.settle();
			GameView board = game.gameView;
			// A slot holding -1 is skipped by assertFree, so unused sorters cost nothing.
			int[] sorters = { board.firstSorter, board.secondSorter, board.thirdSorter,
					board.fourthSorter, board.fifthSorter, board.sixthSorter, board.seventhSorter,
					board.eighthSorter, board.ninthSorter };
			// The loop body always runs once, so stage 1 is checked even on a sorter level without
			// padlocks; later stages run only while the board still has locks.
			for (int stage = 1; board.hasLocks || stage == 1; stage++) {
				for (int col : sorters) {
					assertFree(level, stage, game, col);
				}
				int[] cylinders = { board.cylinderPos1, board.cylinderPos2, board.cylinderPos3,
						board.cylinderPos4 };
				int[] types = { board.cylinderType1, board.cylinderType2, board.cylinderType3,
						board.cylinderType4 };
				// A level with no padlocks stops after its sorter check.
				if (!board.hasLocks) {
					break;
				}
				// A cylinder at -1 has no padlock this stage. Each other one is checked free, then
				// its row 8 candy is recoloured to the cylinder's type before clear runs
				// checkMatches.
				for (int i = 0; i < 4; i++) {
					if (cylinders[i] != -1) {
						assertFree(level, stage, game, cylinders[i]);
						// A cascade on the new board may leave a super candy, which takes no
						// colour.
						GameView.FruitView candy = board.findFruitView(cylinders[i], 8);
						candy.setSuper(false);
						candy.changeColor(types[i]);
					}
				}
				FruitActivityTest.clear(board);
				// Once stage 3 has been cleared the locks must be gone, so a level may have three
				// stages at most.
				assertTrue(level + " stage " + stage + " did not open", stage < 3 || !board.hasLocks);
			}
			assertFalse(board.hasLocks);
		}
	}

	/**
	 * Row 8 is the bottom row: its map cell must be 1 (open) and its barrier mask anything but 1.
	 */
	static void assertFree(int level, int stage, FruitActivity game, int col) {
		if (col != -1) {
			String cell = "level " + level + " stage " + stage + " column " + col;
			assertEquals(cell, 1, game.map[8][col]);
			assertTrue(cell, game.gameView.barrierMask[8][col] != 1);
		}
	}
}
