package belvivik.candy.craze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Game screen. It builds the level from CandyLevels and the saved progress, keeps the score, moves,
 * goal and timer in view, serves the power-up listeners, and writes the result when the level
 * ends.
 */
public class FruitActivity extends BaseGameActivity {

	/**
	 * Coins paid for a won level, twice as many with Double Coins.
	 */
	private static final int COIN_REWARD = 3;

	GameView gameView;
	BarrierView barrierView;
	WrapperView wrapperView;
	BackgroundView backgroundView;
	AnimationSurface mySurface;
	TutorialHandler tutorialHandler;

	SharedPreferences userPrefs;
	Typeface college;

	TextView coinsDisplay, tvScore, tvMoves, tvGoal, tvTimer, tvBonus;
	TextView[] sorterViews = new TextView[9];
	int[] lockColumns = {};
	View bShuffle, bBomb, bPaintbrush, bColor, bShark, bHammer;

	Dialog tDialog;
	ProgressDialog mSavingDialog;
	CountDownTimer levelTimer, dismissTimer;

	/**
	 * The board of the current stage, [row][col], 1 for a cell and 0 for a hole.
	 */
	int[][] map;

	int level, wallet, powerupsLeft, goalProgress, wrapsRemaining, tutorialProg;
	int numTypes, score, targetScore, sortTotal, bonusCount;
	long persistentTime;

	boolean timedLevel, wasPaused, levelHasBarriers, cheevo3, bShowCloudDialog, bThreePowerups;
	boolean bDoubleCoins, bUnlimited, timerRunning, pausedOnLeave, levelEnded;
	boolean trialShuffle, trialBomb, trialBrush, trialBucket, trialShark, trialHammer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));

		level = getIntent().getIntExtra("level", 1);
		userPrefs = getSharedPreferences("userPrefs", MODE_PRIVATE);
		wallet = userPrefs.getInt("wallet", 10);
		// Each power-up has one free trial until its flag is written false.
		trialShuffle = userPrefs.getBoolean("trialShuffle", true);
		trialBomb = userPrefs.getBoolean("trialBomb", true);
		trialBrush = userPrefs.getBoolean("trialBrush", true);
		trialBucket = userPrefs.getBoolean("trialBucket", true);
		trialShark = userPrefs.getBoolean("trialShark", true);
		trialHammer = userPrefs.getBoolean("trialHammer", true);
		cheevo3 = userPrefs.getBoolean("achievement3", false);
		bThreePowerups = userPrefs.getBoolean("threePowerups", false);
		tutorialProg = userPrefs.getInt("tutorialProg", 0);

		college = Typeface.createFromAsset(getAssets(), "oldstyle.ttf");
		// The sounds are loaded by the level map; after the process has gone they load here.
		if (LevelChooser.candySounds == null) {
			LevelChooser.loadSounds(getApplicationContext());
		}

		gameView = (GameView) findViewById(R.id.game_view);
		barrierView = (BarrierView) findViewById(R.id.barrier_view);
		wrapperView = (WrapperView) findViewById(R.id.wrapper_view);
		backgroundView = (BackgroundView) findViewById(R.id.background_view);
		mySurface = (AnimationSurface) findViewById(R.id.anim_surface);
		tvScore = (TextView) findViewById(R.id.score_text);
		tvMoves = (TextView) findViewById(R.id.moves_text);
		tvGoal = (TextView) findViewById(R.id.goal_text);
		tvTimer = (TextView) findViewById(R.id.timer_text);
		tvBonus = (TextView) findViewById(R.id.bonus_text);
		coinsDisplay = (TextView) findViewById(R.id.coins_display);
		bShuffle = findViewById(R.id.button_shuffle);
		bBomb = findViewById(R.id.button_bomb);
		bPaintbrush = findViewById(R.id.button_paintbrush);
		bColor = findViewById(R.id.button_color_change);
		bShark = findViewById(R.id.button_shark);
		bHammer = findViewById(R.id.button_hammer);

		tutorialHandler = new TutorialHandler(this);
		PowerupClickListener powerupListener = new PowerupClickListener(this);
		for (View button : new View[] { bShuffle, bBomb, bPaintbrush, bColor, bShark, bHammer }) {
			button.setOnClickListener(powerupListener);
		}
		coinsDisplay.setOnClickListener(new FactoryStoreClickListener(this));
		findViewById(R.id.button_store).setOnClickListener(new FactoryStoreButtonListener(this));
		backgroundView.setBackgroundDrawable(new Background(level));

		setUpLevel();
		startLevel();
	}

	/**
	 * Hands the level to the board in the order GameView needs: turns and level first, then the
	 * maps, the layers that read them, and the score surface, before reset builds the candies.
	 */
	void setUpLevel() {
		gameView.setTurns(level);
		// One new candy with each of the first blocks of levels.
		numTypes = level <= 5 ? 3 : level <= 15 ? 4 : level <= 25 ? 5 : 6;
		gameView.setNumTypes(numTypes);
		map = CandyLevels.getLevelMap(level);
		gameView.setLevelMap(map);

		// GameView and BarrierView share one copy, so smashed and melted blocks stay gone.
		int[][] barriers = CandyLevels.getBarrierMap(level);
		gameView.setBarrierMask(barriers);
		barrierView.initBarriers(this, barriers);
		levelHasBarriers = !noBarriersLeft();

		gameView.wrapperMap = CandyLevels.getWrapperMap(level);
		gameView.bonusZones = CandyLevels.hasBonusZone(level);
		wrapperView.initWrappers(this, gameView.wrapperMap, gameView.bonusZones);
		backgroundView.initCells(this, map);

		barrierView.setGameView(gameView);
		gameView.setAnimationSurface(mySurface);
		mySurface.setParentActivity(this, getResources().getDisplayMetrics().widthPixels > 720);

		// One remainder view under each column, shown on sort and padlock levels.
		LinearLayout sorterRow = (LinearLayout) findViewById(R.id.sorter_row);
		for (int c = 0; c < 9; c++) {
			sorterViews[c] = new TextView(this);
			sorterViews[c].setGravity(Gravity.CENTER);
			sorterViews[c].setTextColor(Color.WHITE);
			sorterRow.addView(sorterViews[c], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		targetScore = CandyLevels.TARGET_SCORE[level];
		timedLevel = CandyLevels.TIME_LIMIT[level] > 0;
		persistentTime = CandyLevels.TIME_LIMIT[level] * 1000L;
		gameView.reset(this);
		markLockedCells();

		// The stone bitmap is scaled to the cell size, known once the board is laid out.
		gameView.post(new Runnable() {
			public void run() {
				gameView.initBarriers();
			}
		});

		if (gameView.sortLevel) {
			sorterRow.setVisibility(View.VISIBLE);
		}
		if (timedLevel) {
			tvMoves.setVisibility(View.GONE);
			tvTimer.setVisibility(View.VISIBLE);
			tvTimer.setText(getString(R.string.time_left, persistentTime / 1000));
		}
		if (gameView.bonusZones) {
			tvBonus.setVisibility(View.VISIBLE);
			tvBonus.setText(getString(R.string.bonus_tally, bonusCount));
		}
	}

	/**
	 * Opens the level with the tutorial step of a feature the player meets here for the first
	 * time, else with the goal dialog. The level timer is made here and started when the
	 * dialog or the timed level's tutorial closes.
	 */
	void startLevel() {
		if (timedLevel) {
			levelTimer = newLevelTimer();
		}

		boolean hasWrappers = holds(gameView.wrapperMap, 1) || holds(gameView.wrapperMap, 2);
		int step = 0;
		switch (tutorialProg) {
		case 1:
			step = level == 1 ? 12 : 0;
			break;
		case 5:
			step = hasWrappers ? 20 : 0;
			break;
		case 6:
			step = holds(gameView.barrierMask, 1) ? 21 : 0;
			break;
		case 7:
			step = timedLevel ? 22 : 0;
			break;
		case 8:
			step = gameView.sortLevel ? 23 : 0;
			break;
		case 9:
			step = holds(gameView.barrierMask, 2) ? 25 : 0;
			break;
		case 10:
			step = gameView.hasLocks ? 26 : 0;
			break;
		case 11:
			step = gameView.bonusZones ? 27 : 0;
			break;
		}
		// On a timed level only the timer's own step may stand in for the goal dialog, since the
		// timer starts when one of them closes.
		if (step != 0 && (!timedLevel || step == 22)) {
			tutorialHandler.sendEmptyMessageDelayed(step, 500);
			return;
		}

		tDialog = new Dialog(this, R.style.EndDialog);
		tDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tDialog.setCancelable(false);
		TextView tvGoalText = new TextView(this);
		tvGoalText.setTypeface(college);
		tvGoalText.setTextSize(24);
		tvGoalText.setTextColor(Color.WHITE);
		tvGoalText.setBackgroundColor(Color.parseColor("#CC3A2A4A"));
		tvGoalText.setPadding(40, 40, 40, 40);
		String goal;
		if (gameView.sortLevel) {
			goal = getString(R.string.goal_sort, CandyLevels.NUMBER_OF_TURNS[level]);
		} else if (timedLevel) {
			goal = getString(R.string.goal_timed, targetScore, persistentTime / 1000);
		} else {
			goal = getString(R.string.goal_score, targetScore, CandyLevels.NUMBER_OF_TURNS[level]);
		}
		if (hasWrappers) {
			goal += "\n" + getString(R.string.goal_wrappers);
		}
		tvGoalText.setText(goal);
		final DialogDismissListener dismissListener = new DialogDismissListener(this);
		tvGoalText.setOnClickListener(dismissListener);
		tDialog.setContentView(tvGoalText);
		tDialog.show();

		// Closes the goal dialog on its own after a few seconds, as a tap would; while the board
		// is still settling the tap is ignored, so it tries again. It runs while the screen shows.
		dismissTimer = new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				dismissListener.onClick(null);
				if (tDialog.isShowing()) {
					start();
				}
			}
		};
	}

	/**
	 * Counts persistentTime down on the timer display; when it runs out the level ends, after the
	 * candies still moving have settled.
	 */
	CountDownTimer newLevelTimer() {
		return new CountDownTimer(persistentTime, 1000) {
			public void onTick(long millisUntilFinished) {
				timerRunning = true;
				persistentTime = millisUntilFinished;
				tvTimer.setText(getString(R.string.time_left, (millisUntilFinished + 999) / 1000));
			}

			public void onFinish() {
				timerRunning = false;
				persistentTime = 0;
				levelTimer = null;
				tvTimer.setText(getString(R.string.time_left, 0));
				if (gameView.dontEndYet) {
					gameView.delayEndScreen = true;
				} else if (!gameView.alreadyEnding) {
					gameView.alreadyEnding = true;
					gameView.showWinAnimation();
				}
			}
		};
	}

	/**
	 * Starts the level timer again from persistentTime after a purchase dialog or a pause.
	 */
	void restartTimer() {
		if (timedLevel && wasPaused) {
			wasPaused = false;
			levelTimer = newLevelTimer();
			LevelChooser.candySounds.playSound(20);
			levelTimer.start();
		}
	}

	/**
	 * True when some cell of the 9x9 map holds the value.
	 */
	static boolean holds(int[][] cells, int value) {
		for (int[] row : cells) {
			for (int cell : row) {
				if (cell == value) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks the padlock cells of the current stage on the bottom row, and shows under each the
	 * candy that opens it, as the sorter row does for sorters; the last stage's marks go first.
	 */
	void markLockedCells() {
		for (int col : lockColumns) {
			if (col != -1) {
				sorterViews[col].setBackgroundResource(0);
			}
		}
		lockColumns = new int[] { gameView.cylinderPos1, gameView.cylinderPos2,
				gameView.cylinderPos3, gameView.cylinderPos4 };
		int[] types = { gameView.cylinderType1, gameView.cylinderType2, gameView.cylinderType3,
				gameView.cylinderType4 };
		if (gameView.hasLocks) {
			findViewById(R.id.sorter_row).setVisibility(View.VISIBLE);
			for (int i = 0; i < 4; i++) {
				if (lockColumns[i] != -1) {
					backgroundView.setCellLocked(lockColumns[i], 8, true);
					sorterViews[lockColumns[i]]
							.setBackgroundResource(gameView.candyTypes[types[i]]);
				}
			}
		}
	}

	void updateValues(int score, int turns) {
		this.score = score;
		tvScore.setText(getString(R.string.score, score));
		tvMoves.setText(getString(R.string.moves, turns));
		goalProgress = score * 100 / targetScore;
		tvGoal.setText(getString(R.string.goal_progress, goalProgress));
	}

	/**
	 * On sort levels the goal is the candies sorted. The sorter views show each column's candy
	 * and remainder; level 66's nine sorters share three counters. Once every sorter is empty the
	 * level ends when the board settles.
	 */
	void updateValues(int score, int turns, int s1, int s2, int s3, int s4, int s5, int s6,
			int s7, int s8, int s9) {
		updateValues(score, turns);
		int[] remainders = { s1, s2, s3, s4, s5, s6, s7, s8, s9 };
		int[] columns = { gameView.firstSorter, gameView.secondSorter, gameView.thirdSorter,
				gameView.fourthSorter, gameView.fifthSorter, gameView.sixthSorter,
				gameView.seventhSorter, gameView.eighthSorter, gameView.ninthSorter };
		int[] types = { gameView.firstType, gameView.secondType, gameView.thirdType,
				gameView.fourthType, gameView.fifthType, gameView.sixthType, gameView.seventhType,
				gameView.eighthType, gameView.ninthType };
		int left = 0;
		for (int remainder : remainders) {
			left += Math.max(remainder, 0);
		}
		if (sortTotal == 0) {
			sortTotal = left;
		}
		for (int i = 0; i < 9; i++) {
			if (columns[i] != -1) {
				sorterViews[columns[i]].setBackgroundResource(gameView.candyTypes[types[i]]);
				sorterViews[columns[i]].setText("" + remainders[level == 66 ? i % 3 : i]);
			}
		}
		goalProgress = (sortTotal - left) * 100 / sortTotal;
		tvGoal.setText(getString(R.string.goal_progress, goalProgress));
		if (left == 0 && !gameView.newGame) {
			gameView.delayEndScreen = true;
		}
	}

	/**
	 * Counts the candies cleared on bonus cells.
	 */
	void updateBonusValues(Set<GameView.FruitView> candies) {
		if (gameView.bonusZones) {
			for (GameView.FruitView candy : candies) {
				if (gameView.wrapperMap[candy.getRow()][candy.getCol()] == 3) {
					bonusCount++;
				}
			}
			tvBonus.setText(getString(R.string.bonus_tally, bonusCount));
		}
	}

	void updateWrappers(int[][] wrapperMap) {
		wrapperView.updateWrappers(wrapperMap);
	}

	void animateSorters(HashSet<Integer> sorterColumns) {
		for (int col : sorterColumns) {
			sorterViews[col].startAnimation(AnimationUtils.loadAnimation(this, R.anim.brief_expand));
		}
	}

	void breakIceBlock(int col, int row) {
		barrierView.smashBarrier(col, row);
	}

	/**
	 * The hammer has struck: the block goes and the board takes input again, unless the level is
	 * ending.
	 */
	void hammerIsFinished(int col, int row) {
		barrierView.smashBarrier(col, row);
		LevelChooser.candySounds.playSound(15);
		gameView.acceptInput = !gameView.alreadyEnding;
	}

	/**
	 * True when no stone or ice is left on the open board.
	 */
	boolean noBarriersLeft() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (gameView.barrierMask[r][c] >= 1 && map[r][c] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A padlock has opened and GameView has moved to the next stage.
	 */
	void unlock() {
		LevelChooser.candySounds.playSound(19);
		resetLevelMap(gameView.levelMap);
	}

	void resetLevelMap(int[][] levelMap) {
		map = levelMap;
		backgroundView.initCells(this, map);
		markLockedCells();
	}

	void resetIceBlocks() {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (gameView.barrierMask[r][c] == 2) {
					barrierView.makeIceBlock(c, r);
				}
			}
		}
	}

	void checkBarrierVisibility() {
		barrierView.updateVisibility();
	}

	/**
	 * A rebuild, since wrappers on cells that a stage has just opened were never added.
	 */
	void checkWrapperVisibility() {
		wrapperView.updateWrappers(gameView.wrapperMap);
	}

	void displayToast(int which) {
		if (which == 1) {
			Toast.makeText(this, R.string.no_moves, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Ends a targeted power-up: 2 brush, 3 shark, 4 bomb, 5 colour, 6 hammer.
	 */
	void stopButtonAnimation(int which) {
		View button = null;
		int image = 0;
		switch (which) {
		case 2:
			button = bPaintbrush;
			image = R.drawable.paintbrush;
			break;
		case 3:
			button = bShark;
			image = R.drawable.sharkicon;
			break;
		case 4:
			button = bBomb;
			image = R.drawable.bombicon;
			break;
		case 5:
			button = bColor;
			image = R.drawable.bucketicon;
			break;
		case 6:
			button = bHammer;
			image = R.drawable.hammericon;
			break;
		}
		if (button != null) {
			if (button.getBackground() instanceof AnimationDrawable) {
				((AnimationDrawable) button.getBackground()).stop();
			}
			button.setBackgroundResource(image);
		}
		barrierView.hammerRaised = false;
		enablePowerups(true);
	}

	void enablePowerups(boolean enable) {
		for (View button : new View[] { bShuffle, bBomb, bPaintbrush, bColor, bShark, bHammer }) {
			button.setEnabled(enable);
		}
	}

	/**
	 * Offers the level's candy types; the pick recolours every candy of the tapped type and the
	 * board is checked for new runs.
	 */
	void showColorChooser(final int fruitType) {
		final Dialog chooser = new Dialog(this, R.style.EndDialog);
		chooser.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooser.setCancelable(false);
		chooser.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout choices = new LinearLayout(this);
		for (int type = 0; type < numTypes; type++) {
			final int changeTo = type;
			ImageView choice = new ImageView(this);
			choice.setImageResource(gameView.candyTypes[type]);
			choice.setPadding(8, 8, 8, 8);
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooser.dismiss();
					gameView.shiftColors(fruitType, changeTo);
					stopButtonAnimation(5);
					gameView.acceptInput = false;
					gameView.checkMatches(false);
				}
			});
			choices.addView(choice);
		}
		chooser.setContentView(choices);
		chooser.show();
	}

	/**
	 * Lives come back on the level map; unlimited lives are never taken.
	 */
	void takeLife() {
		if (!bUnlimited) {
			int lives = userPrefs.getInt("livesRemaining", 5);
			SharedPreferences.Editor prefEdit = userPrefs.edit();
			if (lives >= 5) {
				prefEdit.putLong("timeTaken", System.currentTimeMillis());
			}
			prefEdit.putInt("livesRemaining", Math.max(lives - 1, 0));
			prefEdit.commit();
		}
	}

	/**
	 * Called by GameView when the turns or the time are over. A level is won with its goal met and
	 * no wrapper left; the result is saved and the end dialog leads back to the map.
	 */
	void endGame() {
		levelEnded = true;
		gameView.acceptInput = false;
		if (levelTimer != null) {
			levelTimer.cancel();
			levelTimer = null;
		}
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}

		boolean won = goalProgress >= 100 && wrapsRemaining <= 0;
		SharedPreferences.Editor prefEdit = userPrefs.edit();
		if (won) {
			prefEdit.putBoolean("completed" + level, true);
			if (level == userPrefs.getInt("userLevel", 1)) {
				prefEdit.putInt("userLevel", level + 1);
			}
			wallet = userPrefs.getInt("wallet", 10) + (bDoubleCoins ? 2 * COIN_REWARD : COIN_REWARD);
			prefEdit.putInt("wallet", wallet);
			coinsDisplay.setText("" + wallet);
			int allTimePoints = userPrefs.getInt("allTimePoints", 0) + score;
			prefEdit.putInt("allTimePoints", allTimePoints);

			earnAchievement(prefEdit, 1, R.string.one_down);
			if (level == 5) {
				earnAchievement(prefEdit, 2, R.string.prologue_comp);
			}
			// Twice the goal masters a level; the first time earns a trophy.
			if (score >= 2 * targetScore && !userPrefs.getBoolean("mastered" + level, false)) {
				int trophyCount = userPrefs.getInt("trophyCount", 0) + 1;
				prefEdit.putBoolean("mastered" + level, true);
				prefEdit.putInt("trophyCount", trophyCount);
				earnAchievement(prefEdit, 4, R.string.master_a_level);
				if (trophyCount >= 5) {
					earnAchievement(prefEdit, 5, R.string.master_5_levels);
				}
			}
			if (level == 5 && tutorialProg == 2) {
				prefEdit.putInt("tutorialProg", 3);
			}
			if (getApiClient().isConnected()) {
				try {
					Games.Leaderboards.submitScore(getApiClient(),
							getString(R.string.leaderboard_points), allTimePoints);
				} catch (Exception e) {
					// the score goes up with the next win
				}
			}
		} else if (!gameView.lifeTaken) {
			gameView.lifeTaken = true;
			takeLife();
		}
		prefEdit.commit();

		// Left during the win animation, the result is still written, with no dialog shown.
		bShowCloudDialog = !isFinishing();
		saveToCloud();
		if (isFinishing()) {
			return;
		}

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(getString(won ? R.string.level_won : R.string.level_lost, level, score));
		bld.setCancelable(false);
		bld.setNeutralButton(R.string.back_to_map, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		bld.create().show();
	}

	/**
	 * Unlocks achievement n once, or leaves it pending for the main menu while signed out.
	 */
	void earnAchievement(SharedPreferences.Editor prefEdit, int n, int achievementId) {
		if (!userPrefs.getBoolean("achievement" + n, false)) {
			if (getApiClient().isConnected()) {
				try {
					Games.Achievements.unlock(getApiClient(), getString(achievementId));
					prefEdit.putBoolean("achievement" + n, true);
				} catch (Exception e) {
					prefEdit.putBoolean("pending" + n, true);
				}
			} else {
				prefEdit.putBoolean("pending" + n, true);
			}
		}
	}

	/**
	 * Saves the progress to the player's cloud save, as the store does, while signed in.
	 */
	void saveToCloud() {
		if (userPrefs.getBoolean("connected", false) && getApiClient().isConnected()) {
			if (bShowCloudDialog) {
				mSavingDialog.show();
			}

			new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>() {
				@Override
				protected Snapshots.OpenSnapshotResult doInBackground(Void... params) {
					return Games.Snapshots.open(getApiClient(), MainMenu.currentSaveName, true)
							.await();
				}

				@Override
				protected void onPostExecute(Snapshots.OpenSnapshotResult result) {
					int status = result.getStatus().getStatusCode();
					if (status == GamesStatusCodes.STATUS_OK
							|| status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
						Snapshot snapshot = result.getSnapshot();
						snapshot.writeBytes(serializeSaveGame().getBytes());
						Games.Snapshots.commitAndClose(getApiClient(), snapshot,
								new SnapshotMetadataChange.Builder()
										.setDescription("Level " + level).build());
					}
					mSavingDialog.dismiss();
				}
			}.execute();
		}
	}

	/**
	 * The keys MainMenu.loadFromJson reads back.
	 */
	String serializeSaveGame() {
		JSONObject saveObject = new JSONObject();
		try {
			saveObject.put("userLevel", userPrefs.getInt("userLevel", 1));
			saveObject.put("wallet", userPrefs.getInt("wallet", 10));
			saveObject.put("totalScore", userPrefs.getInt("allTimePoints", 0));
			saveObject.put("unlimited", bUnlimited);
			saveObject.put("doubleCoins", bDoubleCoins);
			saveObject.put("threePowerups", bThreePowerups);
			saveObject.put("quickRegen", userPrefs.getBoolean("quickRegen", false));
			saveObject.put("maxLevel", userPrefs.getInt("maxLevel", 5));
			saveObject.put("trophyCount", userPrefs.getInt("trophyCount", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return saveObject.toString();
	}

	void hideNavBar() {
		setSystemUiVisilityMode();
	}

	/**
	 * Hides the status and navigation bars again; dialogs and swipes bring them back.
	 */
	void setSystemUiVisilityMode() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void onStart() {
		mSavingDialog = new ProgressDialog(this);
		mSavingDialog.setMessage(getString(R.string.saving_progress));
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		hideNavBar();
		mySurface.resume();
		// The store may have changed the wallet and the upgrades.
		wallet = userPrefs.getInt("wallet", 10);
		coinsDisplay.setText("" + wallet);
		bThreePowerups = userPrefs.getBoolean("threePowerups", false);
		bDoubleCoins = userPrefs.getBoolean("doubleCoins", false);
		bUnlimited = userPrefs.getBoolean("unlimitedLives", false);
		if (pausedOnLeave) {
			pausedOnLeave = false;
			restartTimer();
		}
		if (dismissTimer != null) {
			dismissTimer.start();
		}
	}

	/**
	 * A power-up offer closed with Back or a tap outside it leaves the level timer paused; it
	 * starts again when the game has the focus back.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !levelEnded) {
			restartTimer();
		}
	}

	/**
	 * A running level timer and the goal dialog's timer stop while the screen is away. Leaving a
	 * level after moving costs its life, unless the level is already ending.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mySurface.pause();
		if (dismissTimer != null) {
			dismissTimer.cancel();
		}
		if (levelTimer != null && timerRunning) {
			levelTimer.cancel();
			levelTimer = null;
			timerRunning = false;
			wasPaused = true;
			pausedOnLeave = true;
			SharedPreferences.Editor prefEdit = userPrefs.edit();
			prefEdit.putLong("persistentTime", persistentTime);
			prefEdit.commit();
		}
		if (isFinishing() && !levelEnded && !gameView.alreadyEnding && !gameView.newGame
				&& !gameView.lifeTaken) {
			gameView.lifeTaken = true;
			takeLife();
		}
	}

	@Override
	public void onSignInFailed() {
		// nothing to do: progress waits for the next sign-in
	}

	@Override
	public void onSignInSucceeded() {
		// nothing to do: saves check the client when they run
	}
}
