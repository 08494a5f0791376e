/*
 * Runs a 9x9 match-three board as a ViewGroup of FruitView cells, each laid out from its own row
 * and column. A touch either swaps two neighbours through swapFruit or applies whichever power-up
 * mode is set. checkMatches scans rows and columns, scores and bursts the runs, and posts
 * updateRemovedFruit, which breaks ice and hands off to dropCandy. dropCandy slides the survivors
 * down, fillGaps spawns new candies, and a fresh checkMatches follows until a scan finds nothing
 * and doneAnimating settles turns, shuffles or ends the level. reset must run first, since it
 * links the activity and calls init to build the sets and frames.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class GameView extends ViewGroup implements View.OnTouchListener {
	/**
	 * Run bonuses stack. A run pays MATCH_THREE when it reaches three, MATCH_34DIFF more at four
	 * and MATCH_45DIFF more at five, so five in a line after a swap earns 250 + 350 + 1400 = 2000
	 * before any striped or super bonus. Nothing is added while newGame is true.
	 */
	private static final int MATCH_34DIFF = 350;
	private static final int MATCH_45DIFF = 1400;
	private static final int MATCH_THREE = 250;
	/**
	 * Pays each plain candy that a line clear takes. findBombBlast pays 1.5 times this per candy,
	 * so a blast of nine candies adds 9 * 30 * 1.5 = 405.
	 */
	private static final int PER_CANDY = 30;
	/**
	 * Paid once for each candy the sorting step removes from a sorter column.
	 */
	private static final int SORT_BONUS = 250;
	/**
	 * Paid when a striped candy goes off in a run, and by the line scans for each striped candy
	 * they reach.
	 */
	private static final int STRIPED_BONUS = 500;
	/**
	 * Paid each time a super candy goes off, on top of the row and column it clears.
	 */
	private static final int SUPER_BONUS = 1000;
	/**
	 * Paid for each cleared cell whose wrapperMap value is 3. Those cells keep the value, so they
	 * pay again every time.
	 */
	private static final int ZONE_BONUS = 250;

	/**
	 * Only its length feeds the random type draw in reset, resetCandyOnly and fillGaps, and
	 * setRandomType indexes it. The images themselves come from candyTypes by type number.
	 * setNumTypes shrinks it, which limits how many types appear.
	 */
	private int[] fruit_ids = new int[6];
	/**
	 * Image for each candy type. fruitType 0 to 5 indexes this array, and wrappedTypes,
	 * stripedTypes and the first six rows of frameArrays use the same order. Type 6, the super
	 * candy, has no entry here.
	 */
	int[] candyTypes = { R.drawable.newgummibear,
			R.drawable.neworangesour, R.drawable.newstar, R.drawable.newflower,
			R.drawable.newgummio, R.drawable.newlemon };

	/**
	 * Wrapped image for each type, read only by FruitView.setWrapped.
	 */
	private int[] wrappedTypes = { R.drawable.gummibearwrapped,
			R.drawable.orangesourwrapped, R.drawable.starwrapped,
			R.drawable.flowerwrapped, R.drawable.gummiowrapped,
			R.drawable.lemonwrapped };

	/**
	 * Striped image for each type, indexed by fruitType, so it has no image for the super type 6.
	 */
	private int[] stripedTypes = { R.drawable.newgummibearstriped,
			R.drawable.neworangesourstriped, R.drawable.newstarstriped,
			R.drawable.newflowerstriped, R.drawable.newgummiostriped,
			R.drawable.newlemonstriped };

	/**
	 * Draws the floating score labels. setAnimationSurface must have run before the first scan
	 * that scores.
	 */
	AnimationSurface animSurface;
	/**
	 * Set in onLayout from the laid-out width. oneNinth is the cell side in pixels, used to place
	 * children and score labels; a width of 1075 gives 119.
	 */
	int size;
	int oneNinth;
	/**
	 * Cell side from onMeasure, used for touch hit tests and for drop distances in pixels. It
	 * comes from the same size / 9 as oneNinth and normally equals it.
	 */
	private int colWidth;
	private Random random = new Random();
	private FruitView selectedFruitView = null;
	private FruitView fView = null;
	/**
	 * The two candies of the current swap. checkMatches uses them to pick which candy of a run of
	 * four or five survives as the striped or super product. It sets both to null once a scan has
	 * walked every row and column.
	 */
	private FruitView firstFruit = null;
	private FruitView secondFruit = null;
	public boolean useXandY = false;
	/**
	 * Cell of the touch-down candy, kept for the power-up branches and for hammerIsFinished. The
	 * second pair holds the swap target's cell.
	 */
	private int firstRow;
	private int firstCol;
	private int secondRow;
	private int secondCol;
	/**
	 * row and col are the touched cell; newRow and newCol are the neighbour picked from the swipe
	 * direction. -1 in newCol means no neighbour was picked, and findFruitView then returns null.
	 */
	int row;
	int col;
	int newRow;
	int newCol;
	/**
	 * Longest drop slide of the current refill, in milliseconds. checkMatches sets it to 0,
	 * fillGaps raises it to 400 when it spawns a candy, and dropCandy waits that long before the
	 * next scan.
	 */
	private int matchDelay = 0;
	/**
	 * Number of scans in the current cascade that found something. It picks the chain sound and
	 * lets a scan that finds nothing still report true after a successful swap. doneAnimating
	 * resets it.
	 */
	public int chain = 0;
	/**
	 * Set when the sorting step removed candies, so doneAnimating treats the cascade as a real
	 * move even when chain is 0.
	 */
	private boolean sorted = false;
	private int score = 0;
	private int level = 0;
	/**
	 * Turns left. checkMatches takes one per successful swap, and doneAnimating ends the level
	 * once this drops below 1.
	 */
	private int turns = 10;
	/**
	 * Number of candy types chosen by setNumTypes.
	 */
	private int differentTypes = 0;
	/**
	 * Lock stages already opened. openLock sets the first false flag in order, so each unlock
	 * advances exactly one stage.
	 */
	public boolean firstUnlocked;
	public boolean secondUnlocked;
	public boolean thirdUnlocked;
	public boolean fourthUnlocked;
	/**
	 * Set by swapFruit and cleared by the first scan that finds a match while playerMoved is set,
	 * so a swap costs one turn however long its cascade runs.
	 */
	public boolean adjustTurns = false;
	/**
	 * When true, each real scan first tests the lock cylinders on row 8.
	 */
	public boolean hasLocks;
	/**
	 * Cell last examined by noMovesExist. When it returns false, these hold the candy whose trial
	 * swap made a match; a skipped cell sets both to -1.
	 */
	public int hintRow = 0;
	public int hintCol = 0;
	private FruitActivity fruitActivity;
	/**
	 * Raw screen position of ACTION_DOWN, compared with ACTION_UP to get the swipe direction.
	 */
	float x1, y1;
	/**
	 * Gate for onTouch. It is cleared when a swap or power-up starts. The delayed runnables in
	 * doneAnimating and swapFruitBack set it again, but both leave it false once alreadyEnding is
	 * set; setTurns(boolean, int) also opens it.
	 */
	public boolean acceptInput = true;
	/**
	 * Set just before a failed swap slides back. The next checkMatches call returns true at once
	 * and clears it, and swapFruitBack clears it when the slide is done.
	 */
	public boolean reversing = false;
	/**
	 * Set by a real swap until the scan that follows it. While it is set, a type-6 candy extends a
	 * run of any type, and the swapped candy inside a run of four or five is kept as the striped
	 * or super product.
	 */
	public boolean playerMoved = false;
	/**
	 * Set when both swapped candies are striped. The next scan then clears the whole row or column
	 * they share and resets the flag.
	 */
	public boolean bothStriped = false;
	/**
	 * While set, updateRemovedFruit skips ice breaking. shuffleCandy sets it, and the delayed
	 * runnable in doneAnimating clears it.
	 */
	public boolean dontBreakIce = false;
	/**
	 * Set once the end of the level starts, so showWinAnimation runs only once and input stays
	 * closed until reset clears it.
	 */
	public boolean alreadyEnding = false;
	/**
	 * Set at the start of every checkMatches call and cleared at the end of doneAnimating, so it
	 * is true while a cascade is in progress.
	 */
	public boolean dontEndYet = false;
	/**
	 * When set, doneAnimating starts the end of the level as soon as the board has settled,
	 * whatever turns remain.
	 */
	public boolean delayEndScreen = false;
	/**
	 * Selects the eleven-value updateValues call, which also reports the nine sorter remainders.
	 */
	public boolean sortLevel = false;
	/**
	 * Candies each sorter still needs; -1 marks an unused sorter. The sorting step lowers a count
	 * by one per candy and stops at 0, but candies keep being removed and paid after that. On
	 * level 66 the fourth to ninth sorters count against the first three remainders.
	 */
	public int sort1Remainder = -1;
	public int sort2Remainder = -1;
	public int sort3Remainder = -1;
	public int sort4Remainder = -1;
	/**
	 * Lock cylinders: the column on row 8 that each one watches and the type that must stand
	 * there. -1 means the cylinder is not in use. openLock replaces these at every stage.
	 */
	public int cylinderPos1 = -1;
	public int cylinderPos2 = -1;
	public int cylinderPos3 = -1;
	public int cylinderPos4 = -1;
	public int cylinderType1 = -1;
	public int cylinderType2 = -1;
	public int cylinderType3 = -1;
	public int cylinderType4 = -1;
	public int sort5Remainder = -1;
	public int sort6Remainder = -1;
	public int sort7Remainder = -1;
	public int sort8Remainder = -1;
	public int sort9Remainder = -1;
	/**
	 * Blows struck since the hammer was raised. The third blow, or the last barrier going, lowers
	 * the hammer and resets the count.
	 */
	public int hammerCount;
	/**
	 * Paints made since the brush was armed. At 0 or 1 the count steps up; the third paint resets
	 * it to 0 and disarms the brush, so one brush stripes three candies.
	 */
	public int paintCount;
	/**
	 * Power-up modes. With any one set, ACTION_UP uses the touched candy for that power-up instead
	 * of swapping. The modes are tested in this order: paintBrush, sharkAttack, bombArmed,
	 * colorChange, hammerRaised.
	 */
	public boolean paintBrush = false;
	public boolean sharkAttack = false;
	public boolean bombArmed = false;
	public boolean colorChange = false;
	public boolean hammerRaised = false;
	/**
	 * When set, checkMatches pays ZONE_BONUS for each cleared cell at wrapperMap value 3, and
	 * destroyCandies does not push wrapperMap to the activity.
	 */
	public boolean bonusZones = false;
	public boolean lifeTaken = false;
	/**
	 * True from reset until the first real swap. Scans then clear runs without paying, without
	 * peeling wrappers or breaking ice, and they skip the lock and sorting steps, so the starting
	 * board settles for free.
	 */
	public boolean newGame = true;
	/**
	 * Set while a scan collects striped or super clears, so a special sound replaces the chain
	 * sound. Each flag is cleared when its sound plays.
	 */
	public boolean stripedSound;
	public boolean superSound;
	/**
	 * Created in init. It posts the delayed reopening of input at the end of doneAnimating.
	 */
	Handler inputController;
	Vibrator mVibrator;

	/**
	 * Drop count per column for the settle in progress. findCandyAbove raises a column's value by
	 * one for each removed candy it meets going up, and uses it as the drop distance, in cells, of
	 * the candies above. init and fillGaps set all nine back to 0.
	 */
	int col0Gen;
	int col1Gen;
	int col2Gen;
	int col3Gen;
	int col4Gen;
	int col5Gen;
	int col6Gen;
	int col7Gen;
	int col8Gen;

	/**
	 * Sorter columns and the type each one takes; -1 marks an unused sorter. init fills them per
	 * level, and the sorting step reads the candy on row 8 of each column.
	 */
	int firstSorter = -1;
	int secondSorter = -1;
	int thirdSorter = -1;
	int fourthSorter = -1;
	int fifthSorter = -1;
	int sixthSorter = -1;
	int seventhSorter = -1;
	int eighthSorter = -1;
	int ninthSorter = -1;
	int firstType = -1;
	int secondType = -1;
	int thirdType = -1;
	int fourthType = -1;
	int fifthType = -1;
	int sixthType = -1;
	int seventhType = -1;
	int eighthType = -1;
	int ninthType = -1;

	/**
	 * Super candies going off in this scan. The line scans never add a candy of type 6; these are
	 * merged into the removal set and the set is then emptied.
	 */
	Set<FruitView> superCandies;
	/**
	 * Columns where a sorted candy was taken this scan, handed to animateSorters.
	 */
	HashSet<Integer> sorters;
	/**
	 * Every cell's candy, or null for an empty cell, gathered for noMovesExist.
	 */
	Set<FruitView> mirrorList;
	/**
	 * Working sets of a scan and its refill, allocated fresh by checkMatches. findCandyAbove fills
	 * candyToMove with the survivors that must fall, and dropCandy fills candyToDestroy with the
	 * views that fillGaps removes.
	 */
	Set<FruitView> matchingCandy;
	Set<FruitView> barrierCandy;
	Set<FruitView> candyToMove;
	Set<FruitView> candyToDestroy;

	/**
	 * Lines cleared by specials in this scan. bonusRows and bonusColumns gather the row and column
	 * clears, and bonusRows is also the blast set of the bomb and the shark.
	 */
	Set<FruitView> verticalStriped;
	Set<FruitView> horizontalStriped;
	Set<FruitView> bonusRows;
	Set<FruitView> bonusExplosion;
	Set<FruitView> bonusColumns;
	
	/**
	 * Built from the colNGen values when the view is created, so it holds copies of them, not
	 * links to those fields. dropCandy replaces it with the number of candies removed from each
	 * column, which is how many new ones fillGaps spawns there.
	 */
	int[] columnGens = { col0Gen, col1Gen, col2Gen, col3Gen, col4Gen, col5Gen,
			col6Gen, col7Gen, col8Gen };

	/**
	 * Board shape, indexed [row][col]. Only 1 is playable; candies on other cells are hidden and
	 * disabled, and a 0 cell ends any run. setLevelMap and openLock swap in new arrays.
	 */
	int[][] levelMap;
	/**
	 * Wrapper layers per cell, indexed [row][col]. Clearing a candy takes 2 to 1 and 1 to 0, while
	 * 3 is a bonus zone that stays and pays ZONE_BONUS. lookForWrappers counts the cells at 1 or
	 * 2.
	 */
	int[][] wrapperMap;
	/**
	 * Barrier per cell, indexed [row][col]. 0 is free, and any value of 1 or more blocks swaps
	 * into the cell and stops line clears. Exactly 1 breaks runs. 2 is ice, which
	 * updateRemovedFruit clears when the candy on it is removed and which a bomb may target. The
	 * hammer sets any barrier to 0.
	 */
	int[][] barrierMask;
	Animation briefExpand;

	AnimationDrawable burstAnimations[];
	AnimationDrawable burstBlue;
	AnimationDrawable burstGreen;
	AnimationDrawable burstOrange;
	AnimationDrawable burstRed;

	/**
	 * Decoded at native size in init. initBarriers scales it to one cell, so it must run after
	 * init and after onMeasure has set colWidth.
	 */
	Bitmap stone;
	
	/**
	 * Burst frames, indexed [fruitType][frame]: six frames per type, with row 6 holding the super
	 * candy's frames. They stay null until init fills them.
	 */
	BitmapDrawable frameArrays[][];
	/**
	 * Tail frames for burstCandy and for the scan bursts. emptyCell ends burstCandy's sequence, so
	 * the cell looks empty afterwards.
	 */
	BitmapDrawable emptyCell;
	BitmapDrawable burst1;
	BitmapDrawable burst2;

	/**
	 * Both constructors allocate the 7x6 frame table and three empty 9x9 grids. setLevelMap and
	 * setBarrierMask later replace the grids with the caller's own arrays.
	 */
	public GameView(Context context) {
		super(context);
		frameArrays = new BitmapDrawable[7][6];
		levelMap = new int[9][9];
		wrapperMap = new int[9][9];
		barrierMask = new int[9][9];
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frameArrays = new BitmapDrawable[7][6];
		levelMap = new int[9][9];
		wrapperMap = new int[9][9];
		barrierMask = new int[9][9];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller side minus 5 px as a square board. A 1080 x 1700 spec gives min(1695,
		// 1075) = 1075, and colWidth = 1075 / 9 = 119.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(height - 5, width - 5);
		colWidth = size / 9;
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places every candy from its logical row and column, so swaps and drops move views by
		// changing those values and calling requestLayout. With oneNinth at 119, a candy at column
		// 3, row 2 lands at left 357, top 238.
		size = getWidth();
		oneNinth = size / 9;

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			FruitView fView = (FruitView) getChildAt(i);

			l = oneNinth * fView.getCol();
			t = oneNinth * fView.getRow();
			r = l + oneNinth;
			b = t + oneNinth;
			fView.layout(l, t, r, b);
		}
	}

	/**
	 * Draws random indexes below num and keeps only new ones until it has num of them, giving a
	 * random ordering of 0 to num - 1, then maps them through candyTypes. num must lie from 1 to
	 * 6, because it indexes candyTypes and sizes the type draw.
	 */
	public void setNumTypes(int num) {
		differentTypes = num;
		fruit_ids = new int[num];

		ArrayList<Integer> intList = new ArrayList<Integer>();
		int listSize = 0;

		while (listSize < num) {
			Integer randomInt = random.nextInt(num);
			if (!intList.contains(randomInt)) {
				intList.add(randomInt);
				listSize++;
			}

		}

		for (int i = 0; i < num; i++) {

			fruit_ids[i] = candyTypes[intList.get(i).intValue()];
		}

	}

	/**
	 * Keeps the caller's array itself, so hammer blows and ice breaks made here show up in it.
	 */
	public void setBarrierMask(int barriers[][]) {
		barrierMask = barriers;
	}

	/**
	 * Keeps the caller's array itself. openLock later replaces the field with the next stage's
	 * layout.
	 */
	public void setLevelMap(int levelMap[][]) {
		this.levelMap = levelMap;
	}

	/**
	 * Sets the turn count directly and reopens input; the boolean is not read.
	 */
	public void setTurns(boolean literal, int _turns) {
		this.turns = _turns;
		acceptInput = true;
	}

	/**
	 * Looks up the level's turn count and records the level. init's per-level switch and openLock
	 * read the level, so this must run before reset.
	 */
	public void setTurns(final int _level) {
		this.turns = CandyLevels.NUMBER_OF_TURNS[_level];
		level = _level;
	}

	public void setAnimationSurface(AnimationSurface animSurface) {
		this.animSurface = animSurface;

	}

	/**
	 * Hit-tests raw screen coordinates against each child's on-screen square of colWidth. Edges
	 * are inclusive, so a point on a shared edge goes to the child found first. When no child
	 * contains the point, the last child checked is returned.
	 */
	private FruitView findByXY(float x, float y) {
		FruitView returnFruit = null;

		float viewLeft = this.getLeft();
		float viewTop = this.getTop();
		int[] xAndY = new int[2];
		Rect bounds = new Rect();

		for (int i = 0; i < this.getChildCount(); i++) {
			returnFruit = (FruitView) this.getChildAt(i);

			returnFruit.getLocationOnScreen(xAndY);
			if (xAndY[0] <= x && x <= xAndY[0] + colWidth && xAndY[1] <= y
					&& y <= xAndY[1] + colWidth) {
				break;
			}
		}

		return returnFruit;
	}

	/**
	 * Searches the children in order and returns the first at (column, row), or null. Views
	 * removed by fillGaps are no longer children and cannot be found. The column comes first in
	 * the arguments.
	 */
	public FruitView findFruitView(int column, int row) {
		int a = 0;
		FruitView tempFruit = null;

		for (a = 0; a < this.getChildCount(); a++) {
			tempFruit = (FruitView) this.getChildAt(a);
			if (tempFruit.getCol() == column && tempFruit.getRow() == row) {
				break;
			} else {
				tempFruit = null;
			}
		}
		return tempFruit;
	}

	public void initBarriers() {
		// Scales the stone bitmap to one cell. stone must already be decoded by init, and colWidth
		// set by onMeasure.
		stone = Bitmap.createScaledBitmap(stone, colWidth, colWidth, false);
	}

	/**
	 * The win rings play only when goalProgress has reached 100 and lookForWrappers found no
	 * wrapper left; otherwise the game ends at once. Input stays closed from here on.
	 */
	public void showWinAnimation() {
		acceptInput = false;

		lookForWrappers();

		if (fruitActivity.goalProgress >= 100
				&& fruitActivity.wrapsRemaining <= 0) {
			// The first tick fires at start, and later ticks follow every 400 ms, each advancing
			// winFrame from 1 upwards. nextWinFrame draws rings 1 to 5 and ignores any other frame
			// number. endGame runs when the 2400 ms run out.
			CountDownTimer winTimer = new CountDownTimer(2400, 400) {
				int winFrame = 0;

				public void onTick(long millisUntilFinished) {

					winFrame++;

					nextWinFrame(winFrame);

				}

				public void onFinish() {
					fruitActivity.endGame();
				}
			};

			winTimer.start();

		} else {
			fruitActivity.endGame();
		}
	}

	/**
	 * Clears one ring of the board per frame, spreading out from the centre cell (4, 4). Frame 1
	 * is the centre, and frame k covers the cells exactly k - 1 steps away by row or column, so
	 * the frames take 1, 8, 16, 24 and 32 cells. Barriers on those cells are smashed and their
	 * candies play burstCandy; nothing leaves the grid.
	 */
	private void nextWinFrame(int frameNum) {
		FruitView candy1;
		FruitView candy2;
		FruitView candy3;
		FruitView candy4;

		FruitView candy5;
		FruitView candy6;
		FruitView candy7;
		FruitView candy8;
		FruitView candy9;
		FruitView candy10;

		FruitView candy11;
		FruitView candy12;
		FruitView candy13;
		FruitView candy14;
		FruitView candy15;
		FruitView candy16;
		FruitView candy17;
		FruitView candy18;
		FruitView candy19;
		FruitView candy20;
		FruitView candy21;
		FruitView candy22;
		FruitView candy23;
		FruitView candy24;
		FruitView candy25;
		FruitView candy26;
		FruitView candy27;
		FruitView candy28;
		FruitView candy29;
		FruitView candy30;
		FruitView candy31;
		FruitView candy32;

		switch (frameNum) {
		case 0:
			break;

		case 1:

			fruitActivity.barrierView.smashBarrier(4, 4);

			candy1 = findFruitView(4, 4);
			burstCandy(candy1);

			SoundManager.playSound(21);

			break;

		case 2:
			fruitActivity.barrierView.smashBarrier(3, 3);
			fruitActivity.barrierView.smashBarrier(4, 3);
			fruitActivity.barrierView.smashBarrier(5, 3);
			fruitActivity.barrierView.smashBarrier(3, 4);
			fruitActivity.barrierView.smashBarrier(5, 4);
			fruitActivity.barrierView.smashBarrier(3, 5);
			fruitActivity.barrierView.smashBarrier(4, 5);
			fruitActivity.barrierView.smashBarrier(5, 5);

			candy1 = findFruitView(3, 3);
			burstCandy(candy1);
			candy2 = findFruitView(4, 3);
			burstCandy(candy2);
			candy3 = findFruitView(5, 3);
			burstCandy(candy3);
			candy4 = findFruitView(3, 4);
			burstCandy(candy4);
			candy5 = findFruitView(5, 4);
			burstCandy(candy5);

			candy6 = findFruitView(3, 5);
			burstCandy(candy6);
			candy7 = findFruitView(4, 5);
			burstCandy(candy7);
			candy8 = findFruitView(5, 5);
			burstCandy(candy8);

			SoundManager.playSound(21);

			break;
		case 3:
			fruitActivity.barrierView.smashBarrier(2, 2);
			fruitActivity.barrierView.smashBarrier(3, 2);
			fruitActivity.barrierView.smashBarrier(4, 2);
			fruitActivity.barrierView.smashBarrier(5, 2);
			fruitActivity.barrierView.smashBarrier(6, 2);

			fruitActivity.barrierView.smashBarrier(2, 3);
			fruitActivity.barrierView.smashBarrier(6, 3);
			fruitActivity.barrierView.smashBarrier(2, 4);
			fruitActivity.barrierView.smashBarrier(6, 4);
			fruitActivity.barrierView.smashBarrier(2, 5);
			fruitActivity.barrierView.smashBarrier(6, 5);

			fruitActivity.barrierView.smashBarrier(2, 6);
			fruitActivity.barrierView.smashBarrier(3, 6);
			fruitActivity.barrierView.smashBarrier(4, 6);
			fruitActivity.barrierView.smashBarrier(5, 6);
			fruitActivity.barrierView.smashBarrier(6, 6);

			candy1 = findFruitView(2, 2);
			burstCandy(candy1);
			candy2 = findFruitView(3, 2);
			burstCandy(candy2);
			candy3 = findFruitView(4, 2);
			burstCandy(candy3);
			candy4 = findFruitView(5, 2);
			burstCandy(candy4);
			candy5 = findFruitView(6, 2);
			burstCandy(candy5);

			candy6 = findFruitView(2, 3);
			burstCandy(candy6);
			candy7 = findFruitView(6, 3);
			burstCandy(candy7);

			candy8 = findFruitView(2, 4);
			burstCandy(candy8);
			candy9 = findFruitView(6, 4);
			burstCandy(candy9);

			candy10 = findFruitView(2, 5);
			burstCandy(candy10);
			candy11 = findFruitView(6, 5);
			burstCandy(candy11);

			candy12 = findFruitView(2, 6);
			burstCandy(candy12);
			candy13 = findFruitView(3, 6);
			burstCandy(candy13);
			candy14 = findFruitView(4, 6);
			burstCandy(candy14);
			candy15 = findFruitView(5, 6);
			burstCandy(candy15);
			candy16 = findFruitView(6, 6);
			burstCandy(candy16);

			SoundManager.playSound(21);
			break;

		case 4:
			fruitActivity.barrierView.smashBarrier(1, 1);
			fruitActivity.barrierView.smashBarrier(2, 1);
			fruitActivity.barrierView.smashBarrier(3, 1);
			fruitActivity.barrierView.smashBarrier(4, 1);
			fruitActivity.barrierView.smashBarrier(5, 1);
			fruitActivity.barrierView.smashBarrier(6, 1);
			fruitActivity.barrierView.smashBarrier(7, 1);

			fruitActivity.barrierView.smashBarrier(1, 2);
			fruitActivity.barrierView.smashBarrier(7, 2);

			fruitActivity.barrierView.smashBarrier(1, 3);
			fruitActivity.barrierView.smashBarrier(7, 3);
			fruitActivity.barrierView.smashBarrier(1, 4);
			fruitActivity.barrierView.smashBarrier(7, 4);
			fruitActivity.barrierView.smashBarrier(1, 5);
			fruitActivity.barrierView.smashBarrier(7, 5);

			fruitActivity.barrierView.smashBarrier(1, 6);
			fruitActivity.barrierView.smashBarrier(7, 6);

			fruitActivity.barrierView.smashBarrier(1, 7);
			fruitActivity.barrierView.smashBarrier(2, 7);
			fruitActivity.barrierView.smashBarrier(3, 7);
			fruitActivity.barrierView.smashBarrier(4, 7);
			fruitActivity.barrierView.smashBarrier(5, 7);
			fruitActivity.barrierView.smashBarrier(6, 7);
			fruitActivity.barrierView.smashBarrier(7, 7);

			candy1 = findFruitView(1, 1);
			burstCandy(candy1);
			candy2 = findFruitView(2, 1);
			burstCandy(candy2);
			candy3 = findFruitView(3, 1);
			burstCandy(candy3);
			candy4 = findFruitView(4, 1);
			burstCandy(candy4);
			candy5 = findFruitView(5, 1);
			burstCandy(candy5);
			candy6 = findFruitView(6, 1);
			burstCandy(candy6);
			candy7 = findFruitView(7, 1);
			burstCandy(candy7);

			candy8 = findFruitView(1, 2);
			burstCandy(candy8);
			candy9 = findFruitView(7, 2);
			burstCandy(candy9);

			candy10 = findFruitView(1, 3);
			burstCandy(candy10);
			candy11 = findFruitView(7, 3);
			burstCandy(candy11);
			candy12 = findFruitView(1, 4);
			burstCandy(candy12);
			candy13 = findFruitView(7, 4);
			burstCandy(candy13);
			candy14 = findFruitView(1, 5);
			burstCandy(candy14);
			candy15 = findFruitView(7, 5);
			burstCandy(candy15);

			candy16 = findFruitView(1, 6);
			burstCandy(candy16);
			candy17 = findFruitView(7, 6);
			burstCandy(candy17);

			candy18 = findFruitView(1, 7);
			burstCandy(candy18);
			candy19 = findFruitView(2, 7);
			burstCandy(candy19);
			candy20 = findFruitView(3, 7);
			burstCandy(candy20);
			candy21 = findFruitView(4, 7);
			burstCandy(candy21);
			candy22 = findFruitView(5, 7);
			burstCandy(candy22);
			candy23 = findFruitView(6, 7);
			burstCandy(candy23);
			candy24 = findFruitView(7, 7);
			burstCandy(candy24);

			SoundManager.playSound(21);

			break;

		case 5:
			fruitActivity.barrierView.smashBarrier(0, 0);
			fruitActivity.barrierView.smashBarrier(1, 0);
			fruitActivity.barrierView.smashBarrier(2, 0);
			fruitActivity.barrierView.smashBarrier(3, 0);
			fruitActivity.barrierView.smashBarrier(4, 0);
			fruitActivity.barrierView.smashBarrier(5, 0);
			fruitActivity.barrierView.smashBarrier(6, 0);
			fruitActivity.barrierView.smashBarrier(7, 0);
			fruitActivity.barrierView.smashBarrier(8, 0);

			fruitActivity.barrierView.smashBarrier(0, 1);
			fruitActivity.barrierView.smashBarrier(8, 1);

			fruitActivity.barrierView.smashBarrier(0, 2);
			fruitActivity.barrierView.smashBarrier(8, 2);
			fruitActivity.barrierView.smashBarrier(0, 3);
			fruitActivity.barrierView.smashBarrier(8, 3);
			fruitActivity.barrierView.smashBarrier(0, 4);
			fruitActivity.barrierView.smashBarrier(8, 4);
			fruitActivity.barrierView.smashBarrier(0, 5);
			fruitActivity.barrierView.smashBarrier(8, 5);

			fruitActivity.barrierView.smashBarrier(0, 6);
			fruitActivity.barrierView.smashBarrier(8, 6);

			fruitActivity.barrierView.smashBarrier(0, 7);
			fruitActivity.barrierView.smashBarrier(8, 7);

			fruitActivity.barrierView.smashBarrier(0, 8);
			fruitActivity.barrierView.smashBarrier(1, 8);
			fruitActivity.barrierView.smashBarrier(2, 8);
			fruitActivity.barrierView.smashBarrier(3, 8);
			fruitActivity.barrierView.smashBarrier(4, 8);
			fruitActivity.barrierView.smashBarrier(5, 8);
			fruitActivity.barrierView.smashBarrier(6, 8);
			fruitActivity.barrierView.smashBarrier(7, 8);
			fruitActivity.barrierView.smashBarrier(8, 8);

			candy1 = findFruitView(0, 0);
			burstCandy(candy1);
			candy2 = findFruitView(1, 0);
			burstCandy(candy2);
			candy3 = findFruitView(2, 0);
			burstCandy(candy3);
			candy4 = findFruitView(3, 0);
			burstCandy(candy4);
			candy5 = findFruitView(4, 0);
			burstCandy(candy5);
			candy6 = findFruitView(5, 0);
			burstCandy(candy6);
			candy7 = findFruitView(6, 0);
			burstCandy(candy7);
			candy8 = findFruitView(7, 0);
			burstCandy(candy8);
			candy9 = findFruitView(8, 0);
			burstCandy(candy9);

			candy10 = findFruitView(0, 1);
			burstCandy(candy10);
			candy11 = findFruitView(8, 1);
			burstCandy(candy11);

			candy12 = findFruitView(0, 2);
			burstCandy(candy12);
			candy13 = findFruitView(8, 2);
			burstCandy(candy13);
			candy14 = findFruitView(0, 3);
			burstCandy(candy14);
			candy15 = findFruitView(8, 3);
			burstCandy(candy15);
			candy16 = findFruitView(0, 4);
			burstCandy(candy16);
			candy17 = findFruitView(8, 4);
			burstCandy(candy17);
			candy18 = findFruitView(0, 5);
			burstCandy(candy18);
			candy19 = findFruitView(8, 5);
			burstCandy(candy19);

			candy20 = findFruitView(0, 6);
			burstCandy(candy20);
			candy21 = findFruitView(8, 6);
			burstCandy(candy21);

			candy22 = findFruitView(0, 7);
			burstCandy(candy22);
			candy23 = findFruitView(8, 7);
			burstCandy(candy23);

			candy24 = findFruitView(0, 8);
			burstCandy(candy24);
			candy25 = findFruitView(1, 8);
			burstCandy(candy25);
			candy26 = findFruitView(2, 8);
			burstCandy(candy26);
			candy27 = findFruitView(3, 8);
			burstCandy(candy27);
			candy28 = findFruitView(4, 8);
			burstCandy(candy28);
			candy29 = findFruitView(5, 8);
			burstCandy(candy29);
			candy30 = findFruitView(6, 8);
			burstCandy(candy30);
			candy31 = findFruitView(7, 8);
			burstCandy(candy31);
			candy32 = findFruitView(8, 8);
			burstCandy(candy32);

			SoundManager.playSound(21);
			break;

		}
		
	}

	/**
	 * Plays a one-shot burst on one candy: its six type frames at 50 ms each, then burst1 for 100
	 * ms, burst2 for 150 ms and emptyCell for 70 ms, 620 ms in all. Only the image changes, and
	 * the candy stays in the grid. A null candy, which comes from an empty cell, is skipped.
	 */
	private void burstCandy(FruitView candy1) {

		if (candy1 != null) {
			AnimationDrawable fViewAnim = new AnimationDrawable();
			fViewAnim.setOneShot(true);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][0], 50);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][1], 50);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][2], 50);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][3], 50);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][4], 50);
			fViewAnim.addFrame(frameArrays[candy1.getFruitType()][5], 50);
			fViewAnim.addFrame(burst1, 100);
			fViewAnim.addFrame(burst2, 150);
			fViewAnim.addFrame(emptyCell, 70);

			fViewAnim.setVisible(false, false);

			candy1.setImageDrawable(fViewAnim);
			fViewAnim.start();
		}

	}

	/**
	 * Prepares per-level state. It clears counters and lock stages, applies the level's sorter and
	 * cylinder setup, allocates the working sets and loads every bitmap. It reads level, so
	 * setTurns(level) must come first. It also reads fruitActivity, so reset assigns that before
	 * calling it.
	 */
	public void init() {
		inputController = new Handler();

		paintCount = 0;

		score = 0;
		firstUnlocked = false;
		secondUnlocked = false;
		thirdUnlocked = false;
		fourthUnlocked = false;
		hasLocks = CandyLevels.hasLocks(level);

		Resources r;

		// Sorter levels name up to nine columns on row 8, the type each accepts and how many each
		// still needs. Lock levels name the row-8 cylinders and the type each needs, and level 64
		// sets both. The switch assigns nothing for other levels.
		switch (level) {

		case 26:
			firstSorter = 1;
			secondSorter = 7;

			firstType = 1;
			secondType = 3;

			sortLevel = true;

			sort1Remainder = 5;
			sort2Remainder = 5;

			break;

		case 29:
			firstSorter = 1;
			secondSorter = 4;
			thirdSorter = 7;

			firstType = 2;
			secondType = 0;
			thirdType = 4;

			sortLevel = true;

			sort1Remainder = 5;
			sort2Remainder = 5;
			sort3Remainder = 5;

			break;

		case 31:
			firstSorter = 3;
			secondSorter = 4;
			thirdSorter = 5;

			sortLevel = true;

			firstType = 5;
			secondType = 5;
			thirdType = 5;

			sort1Remainder = 12;
			sort2Remainder = 12;
			sort3Remainder = 12;

			break;

		case 35:
			firstSorter = 3;
			secondSorter = 4;
			thirdSorter = 5;

			firstType = 0;
			secondType = 2;
			thirdType = 1;

			sortLevel = true;

			sort1Remainder = 8;
			sort2Remainder = 8;
			sort3Remainder = 8;

			break;

		case 37:
			firstSorter = 3;
			secondSorter = 5;

			firstType = 5;
			secondType = 3;

			sortLevel = true;

			sort1Remainder = 6;
			sort2Remainder = 6;
			break;

		case 44:
			firstSorter = 0;
			secondSorter = 8;

			firstType = 2;
			secondType = 1;

			sortLevel = true;

			sort1Remainder = 7;
			sort2Remainder = 7;
			break;

		
		case 51:
			firstSorter = 2;
			secondSorter = 6;

			firstType = 4;
			secondType = 0;

			sortLevel = true;

			sort1Remainder = 6;
			sort2Remainder = 6;
			break;

		case 56:
			cylinderPos1 = 3;
			cylinderPos2 = 5;

			cylinderType1 = 0;
			cylinderType2 = 0;
			
			break;

		case 58:
			cylinderPos1 = 0;
			cylinderPos2 = 1;
			cylinderPos3 = 2;
			cylinderPos4 = 3;

			cylinderType1 = 0;
			cylinderType2 = 0;
			cylinderType3 = 1;
			cylinderType4 = 1;

			break;

		case 62:
			cylinderPos1 = 1;
			cylinderPos2 = 3;
			cylinderPos3 = 6;

			cylinderType1 = 4;
			cylinderType2 = 4;
			cylinderType3 = 4;

			break;

		case 64:
			cylinderPos1 = 6;
			cylinderPos2 = 7;
			cylinderPos3 = 8;

			cylinderType1 = 0;
			cylinderType2 = 0;
			cylinderType3 = 0;

			firstSorter = 1;
			secondSorter = 3;

			firstType = 1;
			secondType = 3;

			sortLevel = true;

			sort1Remainder = 3;
			sort2Remainder = 3;
			break;

		// Level 66 uses all nine columns as sorters but only three counters. The sorting step
		// counts columns 0, 3 and 6 (type 1) against sort1Remainder, columns 1, 4 and 7 (type 3)
		// against sort2Remainder, and columns 2, 5 and 8 (type 2) against sort3Remainder.
		case 66:
			firstSorter = 0;
			secondSorter = 1;
			thirdSorter = 2;
			fourthSorter = 3;
			fifthSorter = 4;
			sixthSorter = 5;
			seventhSorter = 6;
			eighthSorter = 7;
			ninthSorter = 8;

			firstType = 1;
			secondType = 3;
			thirdType = 2;
			fourthType = 1;
			fifthType = 3;
			sixthType = 2;
			seventhType = 1;
			eighthType = 3;
			ninthType = 2;

			sortLevel = true;
		
			sort1Remainder = 13;
			sort2Remainder = 13;
			sort3Remainder = 13;
			break;

		case 67:
			cylinderPos1 = 0;
			cylinderPos2 = 4;
			cylinderPos3 = 8;

			cylinderType1 = 1;
			cylinderType2 = 2;
			cylinderType3 = 1;

			break;

		case 74:
			firstSorter = 0;
			secondSorter = 1;
			thirdSorter = 7;
			fourthSorter = 8;

			firstType = 4;
			secondType = 4;
			thirdType = 2;
			fourthType = 2;

			sortLevel = true;

			sort1Remainder = 7;
			sort2Remainder = 7;
			sort3Remainder = 7;
			sort4Remainder = 7;
			break;

		case 76:
			cylinderPos1 = 3;
			cylinderPos2 = 4;
			cylinderPos3 = 5;

			cylinderType1 = 2;
			cylinderType2 = 2;
			cylinderType3 = 2;

			break;

		case 79:
			firstSorter = 7;
			secondSorter = 8;

			firstType = 1;
			secondType = 0;

			sortLevel = true;

			sort1Remainder = 8;
			sort2Remainder = 8;
			break;

		case 83:
			cylinderPos1 = 3;
			cylinderPos2 = 5;

			cylinderType1 = 0;
			cylinderType2 = 0;
			
			break;

		

		// Level 86 also uses nine sorters, each with its own counter of 10.
		case 86:
			firstSorter = 0;
			secondSorter = 1;
			thirdSorter = 2;
			fourthSorter = 3;
			fifthSorter = 4;
			sixthSorter = 5;
			seventhSorter = 6;
			eighthSorter = 7;
			ninthSorter = 8;

			firstType = 4;
			secondType = 3;
			thirdType = 4;
			fourthType = 3;
			fifthType = 4;
			sixthType = 3;
			seventhType = 4;
			eighthType = 3;
			ninthType = 4;

			sortLevel = true;
			
			sort1Remainder = 10;
			sort2Remainder = 10;
			sort3Remainder = 10;
			sort4Remainder = 10;
			sort5Remainder = 10;
			sort6Remainder = 10;
			sort7Remainder = 10;
			sort8Remainder = 10;
			sort9Remainder = 10;
			break;

		

		case 89:
			cylinderPos1 = 3;
			cylinderPos2 = 5;
			cylinderPos3 = 7;

			cylinderType1 = 4;
			cylinderType2 = 3;
			cylinderType3 = 2;

			break;

		case 91:
			firstSorter = 2;
			secondSorter = 6;

			firstType = 2;
			secondType = 1;

			sortLevel = true;

			sort1Remainder = 9;
			sort2Remainder = 9;
			break;

		case 96:
			cylinderPos1 = 2;
			cylinderPos2 = 4;
			cylinderPos3 = 6;

			cylinderType1 = 1;
			cylinderType2 = 1;
			cylinderType3 = 1;

			break;

		case 98:
			firstSorter = 0;
			secondSorter = 3;
			thirdSorter = 5;
			fourthSorter = 8;

			firstType = 0;
			secondType = 2;
			thirdType = 0;
			fourthType = 2;

			sortLevel = true;

			sort1Remainder = 8;
			sort2Remainder = 8;
			sort3Remainder = 8;
			sort4Remainder = 8;
			break;

		case 99:
			cylinderPos1 = 2;
			cylinderPos2 = 6;

			cylinderType1 = 2;
			cylinderType2 = 0;
			
			break;

		case 101:
			firstSorter = 2;
			secondSorter = 4;
			thirdSorter = 6;

			firstType = 4;
			secondType = 2;
			thirdType = 0;

			sortLevel = true;

			sort1Remainder = 7;
			sort2Remainder = 7;
			sort3Remainder = 7;
			break;

		case 104:
			firstSorter = 2;
			secondSorter = 6;

			firstType = 2;
			secondType = 0;

			sortLevel = true;

			sort1Remainder = 5;
			sort2Remainder = 5;
			break;

	

		case 107:
			cylinderPos1 = 4;

			cylinderType1 = 3;
			

			break;

		case 110:
			cylinderPos1 = 0;
			cylinderPos2 = 8;

			cylinderType1 = 5;
			cylinderType2 = 1;
			
			break;

		

		}

		// loadAnimation uses fruitActivity as its Context, which stays null until reset assigns
		// it.
		briefExpand = AnimationUtils.loadAnimation(fruitActivity,
				R.anim.brief_expand);
		superCandies = new HashSet<FruitView>();
		matchingCandy = new HashSet<FruitView>();
		candyToMove = new HashSet<FruitView>();
		candyToDestroy = new HashSet<FruitView>();
		barrierCandy = new HashSet<FruitView>();
		// Five empty slots, read by setRandomType by type.
		burstAnimations = new AnimationDrawable[5];

		burstBlue = new AnimationDrawable();
		burstGreen = new AnimationDrawable();
		
		burstOrange = new AnimationDrawable();
		burstRed = new AnimationDrawable();
		
		// No column has pending drops at the start of a level.
		col0Gen = 0;
		col1Gen = 0;
		col2Gen = 0;
		col3Gen = 0;
		col4Gen = 0;
		col5Gen = 0;
		col6Gen = 0;
		col7Gen = 0;
		col8Gen = 0;
		
		r = getResources();

		stone = BitmapFactory.decodeResource(r, R.drawable.stoneblock);
		
		BitmapDrawable gummi1 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear1);
		
		BitmapDrawable gummi2 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear2);
		BitmapDrawable gummi3 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear3);
		BitmapDrawable gummi4 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear4);
		BitmapDrawable gummi5 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear5);
		BitmapDrawable gummi6 = (BitmapDrawable)r.getDrawable(R.drawable.gummibear6);
		
		BitmapDrawable sour1 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour1);
		BitmapDrawable sour2 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour2);
		BitmapDrawable sour3 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour3);
		BitmapDrawable sour4 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour4);
		BitmapDrawable sour5 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour5);
		BitmapDrawable sour6 = (BitmapDrawable)r.getDrawable(R.drawable.orangesour6);
		
		BitmapDrawable star1 = (BitmapDrawable)r.getDrawable(R.drawable.star1);
		BitmapDrawable star2 = (BitmapDrawable)r.getDrawable(R.drawable.star2);
		BitmapDrawable star3 = (BitmapDrawable)r.getDrawable(R.drawable.star3);
		BitmapDrawable star4 = (BitmapDrawable)r.getDrawable(R.drawable.star4);
		BitmapDrawable star5 = (BitmapDrawable)r.getDrawable(R.drawable.star5);
		BitmapDrawable star6 = (BitmapDrawable)r.getDrawable(R.drawable.star6);
		
		BitmapDrawable flower1 = (BitmapDrawable)r.getDrawable(R.drawable.flower1);
		BitmapDrawable flower2 = (BitmapDrawable)r.getDrawable(R.drawable.flower2);
		BitmapDrawable flower3 = (BitmapDrawable)r.getDrawable(R.drawable.flower3);
		BitmapDrawable flower4 = (BitmapDrawable)r.getDrawable(R.drawable.flower4);
		BitmapDrawable flower5 = (BitmapDrawable)r.getDrawable(R.drawable.flower5);
		BitmapDrawable flower6 = (BitmapDrawable)r.getDrawable(R.drawable.flower6);
		
		BitmapDrawable jelly1 = (BitmapDrawable)r.getDrawable(R.drawable.gummio1);
		BitmapDrawable jelly2 = (BitmapDrawable)r.getDrawable(R.drawable.gummio2);
		BitmapDrawable jelly3 = (BitmapDrawable)r.getDrawable(R.drawable.gummio3);
		BitmapDrawable jelly4 = (BitmapDrawable)r.getDrawable(R.drawable.gummio4);
		BitmapDrawable jelly5 = (BitmapDrawable)r.getDrawable(R.drawable.gummio5);
		BitmapDrawable jelly6 = (BitmapDrawable)r.getDrawable(R.drawable.gummio6);
	
		
		BitmapDrawable lemon1 = (BitmapDrawable)r.getDrawable(R.drawable.lemon1);
		BitmapDrawable lemon2 = (BitmapDrawable)r.getDrawable(R.drawable.lemon2);
		BitmapDrawable lemon3 = (BitmapDrawable)r.getDrawable(R.drawable.lemon3);
		BitmapDrawable lemon4 = (BitmapDrawable)r.getDrawable(R.drawable.lemon4);
		BitmapDrawable lemon5 = (BitmapDrawable)r.getDrawable(R.drawable.lemon5);
		BitmapDrawable lemon6 = (BitmapDrawable)r.getDrawable(R.drawable.lemon6);
	
		BitmapDrawable super1 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy1);
		BitmapDrawable super2 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy2);
		BitmapDrawable super3 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy3);
		BitmapDrawable super4 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy4);
		BitmapDrawable super5 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy5);
		BitmapDrawable super6 = (BitmapDrawable)r.getDrawable(R.drawable.supercandy6);
		
		
		burst1 = (BitmapDrawable)r.getDrawable(R.drawable.burstframe1);
		burst2 = (BitmapDrawable)r.getDrawable(R.drawable.burstframe2);

		emptyCell = (BitmapDrawable)r.getDrawable(R.drawable.empty);
				
		
		
		// Rows follow the candyTypes order so that burst code can index by fruitType. Row 6 is
		// read for super candies, whose fruitType is 6.
		frameArrays[0][0] = gummi1;
		frameArrays[0][1] = gummi2;
		frameArrays[0][2] = gummi3;
		frameArrays[0][3] = gummi4;
		frameArrays[0][4] = gummi5;
		frameArrays[0][5] = gummi6;
		
		frameArrays[1][0] = sour1;
		frameArrays[1][1] = sour2;
		frameArrays[1][2] = sour3;
		frameArrays[1][3] = sour4;
		frameArrays[1][4] = sour5;
		frameArrays[1][5] = sour6;
		
		frameArrays[2][0] = star1;
		frameArrays[2][1] = star2;
		frameArrays[2][2] = star3;
		frameArrays[2][3] = star4;
		frameArrays[2][4] = star5;
		frameArrays[2][5] = star6;
		
		frameArrays[3][0] = flower1;
		frameArrays[3][1] = flower2;
		frameArrays[3][2] = flower3;
		frameArrays[3][3] = flower4;
		frameArrays[3][4] = flower5;
		frameArrays[3][5] = flower6;
		
		frameArrays[4][0] = jelly1;
		frameArrays[4][1] = jelly2;
		frameArrays[4][2] = jelly3;
		frameArrays[4][3] = jelly4;
		frameArrays[4][4] = jelly5;
		frameArrays[4][5] = jelly6;
		
		frameArrays[5][0] = lemon1;
		frameArrays[5][1] = lemon2;
		frameArrays[5][2] = lemon3;
		frameArrays[5][3] = lemon4;
		frameArrays[5][4] = lemon5;
		frameArrays[5][5] = lemon6;
		
		frameArrays[6][0] = super1;
		frameArrays[6][1] = super2;
		frameArrays[6][2] = super3;
		frameArrays[6][3] = super4;
		frameArrays[6][4] = super5;
		frameArrays[6][5] = super6;
		
	}

	/**
	 * Rebuilds the candies for a new levelMap after a lock opens, keeping score, turns and
	 * newGame. Each cell gets a random candy, hidden and disabled where levelMap is not 1. The
	 * activity then redraws its layers, and a scan runs 700 ms later, so runs on the fresh board
	 * are paid unless newGame is set.
	 */
	public void resetCandyOnly() {
		fruitActivity.bShowCloudDialog = false;
		removeAllViews();

		for (int r = 0; r < 9; ++r) {
			for (int c = 0; c < 9; ++c) {
				FruitView fView = new FruitView(getContext(), c, r, random
						.nextInt(fruit_ids.length));
				if (this.levelMap[r][c] != 1) {
					fView.setVisibility(View.INVISIBLE);
					fView.setEnabled(false);
				}
				addView(fView);

			}
		}
		this.fruitActivity.resetLevelMap(levelMap);
		this.fruitActivity.resetIceBlocks();
		this.fruitActivity.checkBarrierVisibility();
		this.fruitActivity.checkWrapperVisibility();

		CountDownTimer resetMatchTimer = new CountDownTimer(700, 50) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				checkMatches(false);
			}

		};

		resetMatchTimer.start();
	}

	/**
	 * Starts a level. It links the activity, runs init, resets score and turns, refills all 81
	 * cells with random candies and scans them. Input stays closed until that first settle reaches
	 * doneAnimating.
	 */
	public void reset(FruitActivity fruitActivity) {

		fruitActivity.bShowCloudDialog = false;

		acceptInput = false;
		alreadyEnding = false;
		this.fruitActivity = fruitActivity;
		init();

		score = 0;
		// With the three-powerups option set on the activity, its powerup count is restored to 3.
		if (fruitActivity.bThreePowerups)
			fruitActivity.powerupsLeft = 3;
		turns = CandyLevels.NUMBER_OF_TURNS[level];

		newGame = true;
		removeAllViews();

		for (int r = 0; r < 9; ++r) {
			for (int c = 0; c < 9; ++c) {
				FruitView fView = new FruitView(getContext(), c, r, random
						.nextInt(fruit_ids.length));
				if (this.levelMap[r][c] != 1) {
					fView.setVisibility(View.INVISIBLE);
					fView.setEnabled(false);
				}

				addView(fView);

			}
		}

		// doneAnimating opens input once the board has settled. This call clears the new board's
		// runs with newGame set, so they pay nothing and leave wrappers and ice alone.
		checkMatches(false);

		// A sorter level also reports the nine remainders to the activity.
		if (this.sortLevel) {
			this.fruitActivity.updateValues(score, turns, sort1Remainder,
					sort2Remainder, sort3Remainder, sort4Remainder,
					sort5Remainder, sort6Remainder, sort7Remainder,
					sort8Remainder, sort9Remainder);

		} else {
			fruitActivity.updateValues(score, turns);
		}
		this.fruitActivity.checkBarrierVisibility();
		this.fruitActivity.checkWrapperVisibility();

	}

	/**
	 * Feeds an event with no view. Before an ACTION_DOWN sent this way, useXandY must be true, so
	 * that the touched candy comes from findByXY instead of the view argument.
	 */
	public void sendTouch(MotionEvent event) {

		this.onTouch(null, event);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// While input is closed, every event is consumed and nothing else happens.
		if (this.acceptInput == true) {

			int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:

				x1 = event.getRawX();
				y1 = event.getRawY();

				newCol = -1;
				newRow = -1;

				// useXandY is one-shot: it is cleared here, so only the next down event is
				// resolved by position.
				if (useXandY) {
					useXandY = false;
					firstFruit = findByXY(x1, y1);
				} else {
					firstFruit = (FruitView) v;
				}

				col = firstFruit.getCol();
				row = firstFruit.getRow();

				firstCol = col;
				firstRow = row;

				break;

			case MotionEvent.ACTION_MOVE:

				break;

			case MotionEvent.ACTION_UP:
				float x2 = event.getRawX();
				float y2 = event.getRawY();

				// The larger axis decides. A tie goes to the vertical branch, and a zero yDir
				// counts as up, so a tap with no movement targets the candy above; xDir = 12, yDir
				// = -30 picks row - 1. A swipe off the board edge leaves newCol at -1.
				float xDir = x2 - x1;
				float yDir = y2 - y1;

				// see if we're moving horizontally or vertically
				if (Math.abs(xDir) > Math.abs(yDir)) {
					// horizontal. left or right?
					if (xDir > 0) {
						// right
						if (col < 8) {
							newCol = col + 1;
							newRow = row;
						}
					} else {
						// left
						if (col > 0) {
							newCol = col - 1;
							newRow = row;
						}
					}

				} else {
					// vertical. up or down?
					if (yDir > 0) {
						// down
						if (row < 8) {
							newCol = col;
							newRow = row + 1;
						}
					} else {
						// up
						if (row > 0) {
							newCol = col;
							newRow = row - 1;
						}
					}
				}

				if (newCol == -2) {

				} else {

					// No power-up armed. This is an ordinary swap with the neighbour, allowed only
					// into a playable cell whose barrier is below 1.
					if (!paintBrush && !sharkAttack && !bombArmed
							&& !colorChange && !hammerRaised) {

						secondFruit = findFruitView(newCol, newRow);

						if (secondFruit != null && firstFruit != null
								&& levelMap[newRow][newCol] == 1) {
							if (barrierMask[newRow][newCol] < 1) {

								secondRow = secondFruit.getRow();
								secondCol = secondFruit.getCol();

								// Marking the move before the swap makes the scan that follows it
								// pay, peel wrappers and count a turn.
								playerMoved = true;
								newGame = false; // no more freebies

								if (!paintBrush) {
									swapFruit(firstFruit, secondFruit);
								} else {
									if (paintCount < 2) {
										paintCount++;

									} else {
										paintBrush = false;
										paintCount = 0;

									}

									Drawable stripeImage = getResources()
											.getDrawable(
													stripedTypes[firstFruit
															.getFruitType()]);

									if (stripeImage != null) {
										firstFruit.setImageDrawable(stripeImage);

									}

									firstFruit.setStriped(true);
									firstFruit.startAnimation(this.briefExpand);

								}

							}
						} else {
							// If the target is missing or not playable, the touch ends with no
							// change.
							secondFruit = null;
							fView = null;
						}
					} else if (paintBrush) {
						// let's PAINT!!
						if (levelMap[firstRow][firstCol] == 1) {
							// A super candy (type 6) has no striped image, so it takes no paint.
							if (barrierMask[firstRow][firstCol] == 0
									&& firstFruit.getFruitType() < 6) {

								// At 0 or 1 the count steps up, and the third paint resets it to 0
								// and disarms the brush. The candy is striped in every case, so
								// one brush stripes three candies.
								if (paintCount < 2) {
									paintCount++;
								} else {
									paintBrush = false;
									paintCount = 0;
									fruitActivity.stopButtonAnimation(2);

								}

								Drawable stripeImage = getResources()
										.getDrawable(
												stripedTypes[firstFruit
														.getFruitType()]);

								if (stripeImage != null) {
									firstFruit.setImageDrawable(stripeImage);

								}

								// Only the flag and the image change. The candy goes off as
								// striped when it is next matched.
								firstFruit.setStriped(true);
								firstFruit.startAnimation(this.briefExpand);

								SoundManager.playSound(11);

							}
						}
					} else if (sharkAttack) {
						// let's ATTACK THE SHARK

						if (levelMap[firstRow][firstCol] == 1) {
							// A shark needs a free cell. It clears the touched row through
							// findSharkRow, which skips holes and blocked cells instead of
							// stopping at them. The touched candy is added, and destroyCandies
							// removes the set 1750 ms later. On a blocked cell a sound plays and
							// the shark stays armed.
							if (barrierMask[firstRow][firstCol] == 0) {
								sharkAttack = false;

								this.acceptInput = false;

								fruitActivity.mySurface.drawShark(firstRow);

								SoundManager.playSound(13);

								firstFruit.startAnimation(briefExpand);

								bonusRows = new HashSet<FruitView>();

								findSharkRow(firstFruit);

								if (barrierMask[firstFruit.getRow()][firstFruit
										.getCol()] == 0) {
									bonusRows.add(firstFruit);
								}

								CountDownTimer sharkTimer = new CountDownTimer(
										1750, 250) {

									public void onTick(long millisUntilFinished) {

									}

									public void onFinish() {

										fruitActivity.stopButtonAnimation(3);
										destroyCandies();

									}
								};

								sharkTimer.start();

							} else {
								SoundManager.playSound(18);

							}
						}

					} else if (bombArmed) {
						// let's BOOM!
						if (levelMap[firstRow][firstCol] == 1) {
							// A bomb works on free or ice cells. The touched candy and up to eight
							// neighbours inside the board go into bonusRows. findBombBlast pays
							// and peels them at once, and destroyCandies removes them 1400 ms
							// later.
							if (barrierMask[firstRow][firstCol] == 0
									|| barrierMask[firstRow][firstCol] == 2) {
								bombArmed = false;

								this.acceptInput = false;
								CountDownTimer bombTimer;

								bonusRows = new HashSet<FruitView>();
								bonusRows.add(firstFruit);
								
								findBombBlast(firstRow, firstCol);

								fruitActivity.mySurface.drawBomb(firstRow,
										firstCol);

								bombTimer = new CountDownTimer(1400, 200) {

									public void onTick(long millisUntilFinished) {
										

									}

									public void onFinish() {

										fruitActivity.stopButtonAnimation(4);
										destroyCandies();
										

									}
								};

								bombTimer.start();

								SoundManager.playSound(14);
								

							}

						}

					} else if (colorChange) {
						// One touch uses up the mode, and the activity's colour chooser receives
						// the touched candy's type. shiftColors is this view's method for
						// recolouring every candy of one type.
						colorChange = false;

						firstFruit.startAnimation(briefExpand);

						fruitActivity.showColorChooser(firstFruit
								.getFruitType());

					} else if (hammerRaised) {
						// The hammer works only on a barrier. The mask is cleared at once so scans
						// see the cell as free, and the activity finishes the blow 1100 ms later,
						// with the column passed first.
						if (barrierMask[firstRow][firstCol] >= 1) {

							hammerCount++;
							this.acceptInput = false;

							fruitActivity.mySurface.drawHammer(firstRow,
									firstCol);

							CountDownTimer hammerTimer = new CountDownTimer(
									1100, 100) {

								public void onTick(long millisUntilFinished) {

								}

								public void onFinish() {

									fruitActivity.hammerIsFinished(firstCol,
											firstRow);

								}
							};

							hammerTimer.start();

							barrierMask[firstRow][firstCol] = 0;

							// On the third blow, or when no barrier is left, the hammer is lowered
							// and its count reset.
							if (hammerCount == 3
									|| fruitActivity.noBarriersLeft()) {
								fruitActivity.stopButtonAnimation(6);
								hammerCount = 0;
								hammerRaised = false;
							}

						}

					}

				}

				break;

			case MotionEvent.ACTION_CANCEL:
				break;

			case MotionEvent.ACTION_OUTSIDE:
				break;

			// Other actions go to the ViewGroup's own touch handling; every action handled above
			// returns true.
			default:
				return super.onTouchEvent(event);

			}
		}
		return true;

	}

	/**
	 * Plays the burst on every candy in bonusRows and posts one removal 400 ms later, matching
	 * eight 50 ms frames. findBombBlast and findSharkRow have already taken the wrapper layers.
	 */
	public void destroyCandies() {
		boolean runAfterSet = false;
		for (FruitView fView : bonusRows) {
			
			
			if (!runAfterSet) {
				runAfterSet = true;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						updateRemovedFruit(bonusRows);
					}
				}, 400);
			}
			
			AnimationDrawable fViewAnim = new AnimationDrawable();
			fViewAnim.setOneShot(true);
			fViewAnim.addFrame(
					frameArrays[fView.getFruitType()][0],50);
			fViewAnim.addFrame(frameArrays[fView.getFruitType()][1],
					50);
			fViewAnim.addFrame(frameArrays[fView.getFruitType()][2],
					50);
			fViewAnim.addFrame(frameArrays[fView.getFruitType()][3],
					50);
			fViewAnim.addFrame(frameArrays[fView.getFruitType()][4],
					50);
			fViewAnim.addFrame(frameArrays[fView.getFruitType()][5],
					50);
			fViewAnim.addFrame(burst1, 50);
			fViewAnim.addFrame(burst2, 50);
			
			fViewAnim.setVisible(false, false);

			fView.setImageDrawable(fViewAnim);
			fViewAnim.start();
		}

		SoundManager.playSound(7);

		// findBombBlast or findSharkRow has already peeled the wrapper layers. The activity gets
		// the result unless bonusZones is set.
		if (!bonusZones) {
			fruitActivity.updateWrappers(wrapperMap);
		}

	}

	/**
	 * Gathers every candy on the grid first, then recolours the ones of type toChange. changeColor
	 * ignores super candies and keeps a striped candy's stripes. No scan is started here, so any
	 * new runs wait for the next scan.
	 */
	public void shiftColors(int toChange, int changeTo) {
		Set<FruitView> allCandy = new HashSet<FruitView>();
		FruitView tempCandy;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {

				tempCandy = findFruitView(c, r);
				if (tempCandy != null) {
					allCandy.add(tempCandy);

				}
			}
		}

		for (FruitView c : allCandy) {

			if (c.getFruitType() == toChange) {
				c.changeColor(changeTo);

			}

		}

	}

	/**
	 * Adds the eight neighbours of (row, col) that lie inside the 9x9 grid; onTouch has already
	 * put the touched candy in bonusRows. In a corner only three neighbours qualify, so four
	 * candies are taken and the score rises by (int)(4 * 30 * 1.5) = 180.
	 */
	private void findBombBlast(int row, int col) {
		FruitView tempFruit;

		int cRow;
		int cCol;

		cRow = row - 1;
		cCol = col - 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cCol = col;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cCol = col + 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cRow = row;
		cCol = col - 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cCol = col + 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cRow = row + 1;
		cCol = col - 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cCol = col;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		cCol = col + 1;

		if (cRow >= 0 && cRow <= 8 && cCol >= 0 && cCol <= 8) {
			tempFruit = findFruitView(cCol, cRow);
			bonusRows.add(tempFruit);
		}

		// Cells at 3 keep their value and pay ZONE_BONUS; 2 drops to 1, and any other value
		// becomes 0.
		for (FruitView candy : bonusRows) {

			if (wrapperMap[candy.getRow()][candy.getCol()] == 3) {

				animSurface.drawScore(ZONE_BONUS, oneNinth * candy.col,
						oneNinth * candy.row + oneNinth / 2, 2, 24, 1);
				score += ZONE_BONUS;
			}

			else if (wrapperMap[candy.getRow()][candy.getCol()] == 2) {
				wrapperMap[candy.getRow()][candy.getCol()] = 1;
			}

			else {
				wrapperMap[candy.getRow()][candy.getCol()] = 0;
			}

		}

		// Pays 1.5 x PER_CANDY per candy, cut to an int, so nine candies give 405.
		score = (int) (score + bonusRows.size() * PER_CANDY * 1.5);
		fruitActivity.updateBonusValues(bonusRows);

		animSurface
				.drawScore((int) (bonusRows.size() * PER_CANDY * 1.5), oneNinth
						* col, oneNinth * row, 2, 35);

	}

	/**
	 * Exchanges the logical cells at once, then slides each view toward the other's place for 400
	 * ms. requestLayout is called only in the delayed step, so getLeft and getTop still give the
	 * old cells here. RunAfter fires when trans2 starts, so the 400 ms post lands as the slide
	 * ends. It then lays out again, flags a double-striped swap and scans, and swaps back when the
	 * scan reports nothing.
	 */
	protected void swapFruit(final FruitView fruit1, final FruitView fruit2) {

		// Lets the first scan with a match take one turn for this swap.
		adjustTurns = true;

		this.acceptInput = false;

		int col1 = fruit1.getCol();
		int row1 = fruit1.getRow();

		int col2 = fruit2.getCol();
		int row2 = fruit2.getRow();

		fruit1.setCol(col2);
		fruit1.setRow(row2);
		fruit2.setCol(col1);
		fruit2.setRow(row1);

		TranslateAnimation trans1 = new TranslateAnimation(0, fruit2.getLeft()
				- fruit1.getLeft(), 0, fruit2.getTop() - fruit1.getTop());

		trans1.setDuration(400);
		fruit1.startAnimation(trans1);

		TranslateAnimation trans2 = new TranslateAnimation(0, fruit1.getLeft()
				- fruit2.getLeft(), 0, fruit1.getTop() - fruit2.getTop());
		trans2.setDuration(400);
		trans2.setAnimationListener(new RunAfter() {
			public void run() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						requestLayout();

						if (fruit1.isStriped() && fruit2.isStriped()) {
							bothStriped = true;

						}

						if (!checkMatches(false)) {
							reversing = true;
							swapFruitBack(fruit1, fruit2);

						}
					}
				}, 400);
			}
		});
		fruit2.startAnimation(trans2);

	}

	/**
	 * Undoes a failed swap. It runs inside the same callback as swapFruit's requestLayout, before
	 * any layout pass, so getLeft still reports each candy's pre-swap cell. Each slide therefore
	 * starts at the partner's cell, where the swap slide left it, and ends at zero offset.
	 */
	public void swapFruitBack(FruitView fruit1, FruitView fruit2) {

		int col1 = fruit1.getCol();
		int row1 = fruit1.getRow();

		int col2 = fruit2.getCol();
		int row2 = fruit2.getRow();

		fruit1.setCol(col2);
		fruit1.setRow(row2);
		fruit2.setCol(col1);
		fruit2.setRow(row1);

		TranslateAnimation trans1 = new TranslateAnimation(
				(fruit2.getLeft() - fruit1.getLeft()), 0,
				(fruit2.getTop() - fruit1.getTop()), 0);

		trans1.setDuration(300);
		fruit1.startAnimation(trans1);

		TranslateAnimation trans2 = new TranslateAnimation(
				(fruit1.getLeft() - fruit2.getLeft()), 0,
				(fruit1.getTop() - fruit2.getTop()), 0);

		trans2.setDuration(300);
		trans2.setAnimationListener(new RunAfter() {
			public void run() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						// Input reopens only after the 300 ms return slide, counted from its
						// start, and not once the level is ending.
						reversing = false;
						requestLayout();
						acceptInput = !alreadyEnding;
					}
				}, 300);
			}
		});
		fruit2.startAnimation(trans2);

	}

	/**
	 * Replaces every candy by sending the whole board through updateRemovedFruit, so all cells
	 * refill with new random candies. dontBreakIce keeps the ice. Input stays closed until the
	 * refill's own scan reaches doneAnimating.
	 */
	protected void shuffleCandy() {
		dontBreakIce = true;
		this.acceptInput = false;
		Set<FruitView> allCandy = new HashSet<FruitView>();
		FruitView tempCandy;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {

				tempCandy = findFruitView(c, r);
				if (tempCandy != null) {
					allCandy.add(tempCandy);

				}
			}
		}

		this.updateRemovedFruit(allCandy);

	}

	/**
	 * Advances the lock by one stage. The first false stage flag is set. For levels with that
	 * stage, the next layout from CandyLevels replaces levelMap, the cylinders move or go to -1,
	 * and resetCandyOnly rebuilds the candies. Clearing hasLocks at the last stage stops the lock
	 * test. Level 58 goes from four cylinders to one, then two, then none.
	 */
	private void openLock() {

		Set<FruitView> allCandy = new HashSet<FruitView>();

		if (!firstUnlocked) {
			firstUnlocked = true;
			switch (level) {

			case 56:
				this.levelMap = CandyLevels.LEVEL_56_LOCK_2;
				cylinderPos1 = 6;
				cylinderPos2 = 8;

				cylinderType1 = 2;
				cylinderType2 = 2;

				resetCandyOnly();
				break;

			case 58:
				this.levelMap = CandyLevels.LEVEL_58_LOCK_2;
				
				cylinderPos1 = 4;
				cylinderPos2 = -1;
				cylinderPos3 = -1;
				cylinderPos4 = -1;

				cylinderType1 = 2;
				cylinderType2 = -1;
				cylinderType3 = -1;
				cylinderType4 = -1;

				resetCandyOnly();
				break;

			
			case 62:
				this.levelMap = CandyLevels.LEVEL_62_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderPos3 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;
				cylinderType3 = -1;

				this.hasLocks = false;
				resetCandyOnly();
				break;

			case 64:
				this.levelMap = CandyLevels.LEVEL_64_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderPos3 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;
				cylinderType3 = -1;

				this.hasLocks = false;

				resetCandyOnly();
				break;

			case 67:
				this.levelMap = CandyLevels.LEVEL_67_LOCK_2;
				
				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderPos3 = -1;
				
				cylinderType1 = -1;
				cylinderType2 = -1;
				cylinderType3 = -1;
				
				this.hasLocks = false;
				
				resetCandyOnly();
				

				break;

				
			case 76:
				this.levelMap = CandyLevels.LEVEL_76_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				this.hasLocks = false;
				resetCandyOnly();
				break;

			case 83:
				this.levelMap = CandyLevels.LEVEL_83_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				this.hasLocks = false;

				resetCandyOnly();
				break;

			case 89:
				this.levelMap = CandyLevels.LEVEL_89_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderPos3 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;
				cylinderType3 = -1;

				this.hasLocks = false;

				resetCandyOnly();
				break;
			case 96:
				this.levelMap = CandyLevels.LEVEL_96_LOCK_2;

				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderPos3 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;
				cylinderType3 = -1;

				this.hasLocks = false;

				resetCandyOnly();
				break;

			case 99:
				this.levelMap = CandyLevels.LEVEL_99_LOCK_2;
	
				cylinderPos1 = -1;
				cylinderPos2 = -1;
				cylinderType1 = -1;
				cylinderType2 = -1;
				
				this.hasLocks = false;
				
				resetCandyOnly();

				break;

			case 107:
				this.levelMap = CandyLevels.LEVEL_107_LOCK_2;

				cylinderPos1 = 1;
				cylinderPos2 = 7;

				cylinderType1 = 4;
				cylinderType2 = 0;

				resetCandyOnly();
				break;

			
				
			case 110:
				this.levelMap = CandyLevels.LEVEL_110_LOCK_2;
				

				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				this.hasLocks = false;
				resetCandyOnly();
				break;

			
			}

		} else if (!secondUnlocked) {
			secondUnlocked = true;
			switch (level) {

			case 56:
				this.levelMap = CandyLevels.LEVEL_56_LOCK_3;

				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				hasLocks = false;
				resetCandyOnly();
				break;

			case 58:
				this.levelMap = CandyLevels.LEVEL_58_LOCK_3;

				cylinderPos1 = 5;
				cylinderPos2 = 6;

				cylinderType1 = 3;
				cylinderType2 = 3;
				resetCandyOnly();
				break;

			case 107:
				this.levelMap = CandyLevels.LEVEL_107_LOCK_3;

				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				this.hasLocks = false;
				resetCandyOnly();
				break;
			
			}

		} else if (!thirdUnlocked) {
			thirdUnlocked = true;
			switch (level) {

			case 58:
				
				cylinderPos1 = -1;
				cylinderPos2 = -1;

				cylinderType1 = -1;
				cylinderType2 = -1;

				this.hasLocks = false;
				resetCandyOnly();
				break;
			
			}

		} else if (!fourthUnlocked) {
			fourthUnlocked = true;
			switch (level) {

			default:
				break;
			}
		}

	}

	/**
	 * Scans the board and starts clearing whatever matched. With probeOnly true it acts as a probe
	 * and returns true at the first run of three, before that run is scored or animated. The lock
	 * and sorting steps ahead of the scan run only when newGame is false and no probe is made.
	 * With no match it returns false unless a chain is in progress.
	 */
	protected boolean checkMatches(boolean probeOnly) {
		dontEndYet = true;

		// A scan that lands while a failed swap is sliding back is skipped and reported as a
		// match, once.
		if (reversing == true) {
			reversing = false;
			return true;
		}
		boolean runAfterSet;
		int streak;
		Set<FruitView> oneSet = new HashSet<FruitView>();
		Set<FruitView> stripeSet;
		FruitView fView;
		FruitView zero;

		Set<FruitView> matchingRows = new HashSet<FruitView>();
		Set<FruitView> matchingCols = new HashSet<FruitView>();

		Set<FruitView> sortedCandies = new HashSet<FruitView>();

		// Allocated fresh for each scan. findCandyAbove, dropCandy and fillGaps work on the refill
		// sets this scan leaves behind.
		matchingCandy = new HashSet<FruitView>();
		candyToMove = new HashSet<FruitView>();
		candyToDestroy = new HashSet<FruitView>();
		sorters = new HashSet<Integer>();

		boolean cylinder1 = true;
		boolean cylinder2 = true;
		boolean cylinder3 = true;
		boolean cylinder4 = true;

		FruitView lockCandy;
		FruitView fourthFruit = null;

		// Logic for Locks

		if (hasLocks && !newGame && !probeOnly) {

			lockCandy = findFruitView(cylinderPos1, 8);

			if (lockCandy != null) {
				if (lockCandy.getFruitType() == this.cylinderType1) {

				} else {
					cylinder1 = false;
				}

			}

			if (cylinderPos2 != -1) {

				lockCandy = findFruitView(cylinderPos2, 8);

				if (lockCandy != null) {
					if (lockCandy.getFruitType() == this.cylinderType2) {

					} else {
						cylinder2 = false;
					}
				}
			}

			if (cylinderPos3 != -1) {

				lockCandy = findFruitView(cylinderPos3, 8);

				if (lockCandy != null) {
					if (lockCandy.getFruitType() == this.cylinderType3) {

					} else {
						cylinder3 = false;
					}
				}
			}

			if (cylinderPos4 != -1) {

				lockCandy = findFruitView(cylinderPos4, 8);

				if (lockCandy != null) {
					if (lockCandy.getFruitType() == this.cylinderType4) {

					} else {
						cylinder4 = false;
					}
				}
			}

			if (cylinder1 && cylinder2 && cylinder3 && cylinder4) {
				openLock();
				fruitActivity.unlock();
				return false;
			}

		}

		// logic for sorting

		FruitView sortCandy;
		Boolean shouldRemove = true;

		// For each sorter with a type, the row-8 candy of its column counts when the activity's
		// map is non-zero there and the types agree. Sorters after the first are read only when
		// firstType is set. If any candy counts, the totals are sent, each counted candy pays
		// SORT_BONUS and bursts, and the set is removed 400 ms later. The scan then returns true
		// without looking for runs; the scan after that refill looks for them.
		if (!newGame && !probeOnly) {

			if (firstType != -1) {
				sortCandy = findFruitView(firstSorter, 8);

				if (fruitActivity.map[8][firstSorter] != 0 && sortCandy != null) {
					if (sortCandy.getFruitType() == firstType) {
						sortedCandies.add(sortCandy);

						sorters.add(sortCandy.getCol());
						shouldRemove = true;

						if (sort1Remainder > 0 && !newGame) {
							sort1Remainder--;
						}

					}
				}

				if (!newGame && secondType != -1) {
					sortCandy = findFruitView(secondSorter, 8);

					if (fruitActivity.map[8][secondSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == secondType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;

							if (sort2Remainder > 0 && !newGame) {
								sort2Remainder--;
							}

						}
					}

				}

				if (!newGame && thirdType != -1) {
					sortCandy = findFruitView(thirdSorter, 8);

					if (fruitActivity.map[8][thirdSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == thirdType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							if (sort3Remainder > 0 && !newGame) {
								sort3Remainder--;
							}

						}
					}

				}

				if (!newGame && fourthType != -1) {
					sortCandy = findFruitView(fourthSorter, 8);

					if (fruitActivity.map[8][fourthSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == fourthType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;

							// Level 66 folds its fourth to ninth sorters onto the first three
							// counters, as set up in init.
							switch (this.level) {

							case 66:
								if (sort1Remainder > 0 && !newGame) {
									sort1Remainder--;
								}
								break;

							default:
								if (sort4Remainder > 0 && !newGame) {
									sort4Remainder--;
								}
								break;
							}

						}
					}

				}

				if (!newGame && fifthType != -1) {
					sortCandy = findFruitView(fifthSorter, 8);

					if (fruitActivity.map[8][fifthSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == fifthType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							switch (this.level) {

							case 66:
								if (sort2Remainder > 0 && !newGame) {
									sort2Remainder--;
								}
								break;

							default:
								if (sort5Remainder > 0 && !newGame) {
									sort5Remainder--;
								}
								break;
							}

						}
					}

				}

				if (!newGame && sixthType != -1) {
					sortCandy = findFruitView(sixthSorter, 8);

					if (fruitActivity.map[8][sixthSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == sixthType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							switch (this.level) {

							case 66:
								if (sort3Remainder > 0 && !newGame) {
									sort3Remainder--;
								}
								break;

							default:
								if (sort6Remainder > 0 && !newGame) {
									sort6Remainder--;
								}
								break;
							}

						}
					}

				}

				if (!newGame && seventhType != -1) {
					sortCandy = findFruitView(seventhSorter, 8);

					if (fruitActivity.map[8][seventhSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == seventhType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							switch (this.level) {

							case 66:
								if (sort1Remainder > 0 && !newGame) {
									sort1Remainder--;
								}
								break;

							default:
								if (sort7Remainder > 0 && !newGame) {
									sort7Remainder--;
								}
								break;
							}

						}
					}

				}

				if (!newGame && eighthType != -1) {
					sortCandy = findFruitView(eighthSorter, 8);

					if (fruitActivity.map[8][eighthSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == eighthType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							switch (this.level) {

							case 66:
								if (sort2Remainder > 0 && !newGame) {
									sort2Remainder--;
								}
								break;

							default:
								if (sort8Remainder > 0 && !newGame) {
									sort8Remainder--;
								}
								break;
							}

						}
					}

				}

				if (!newGame && ninthType != -1) {
					sortCandy = findFruitView(ninthSorter, 8);

					if (fruitActivity.map[8][ninthSorter] != 0
							&& sortCandy != null) {
						if (sortCandy.getFruitType() == ninthType) {
							sortedCandies.add(sortCandy);

							sorters.add(sortCandy.getCol());
							shouldRemove = true;
							switch (this.level) {

							case 66:
								if (sort3Remainder > 0 && !newGame) {
									sort3Remainder--;
								}
								break;

							default:
								if (sort9Remainder > 0 && !newGame) {
									sort9Remainder--;
								}
								break;
							}

						}
					}

				}

				// Only a sort that took at least one candy ends the scan here.
				if (!newGame && sortedCandies.size() != 0) {
					runAfterSet = false;
					sorted = true;
					this.fruitActivity.updateValues(score, turns,
							sort1Remainder, sort2Remainder, sort3Remainder,
							sort4Remainder, sort5Remainder, sort6Remainder,
							sort7Remainder, sort8Remainder, sort9Remainder);

					SoundManager.playSound(16);

					fruitActivity.animateSorters(sorters);

					for (FruitView fView1 : sortedCandies) {

						animSurface.drawScore(SORT_BONUS, oneNinth
								* fView1.col, oneNinth * fView1.getRow(), 3,
								35);
						score += SORT_BONUS;

						// One removal post per sorted set, timed to the eight 50 ms frames.
						if (!runAfterSet) {
							runAfterSet = true;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									updateRemovedFruit(sortedCandies);
								}
							}, 400);
						}

						AnimationDrawable fViewAnim = new AnimationDrawable();
						fViewAnim.setOneShot(true);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][0],
								50);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][1],
								50);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][2],
								50);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][3],
								50);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][4],
								50);
						fViewAnim.addFrame(frameArrays[fView1.getFruitType()][5],
								50);
						fViewAnim.addFrame(burst1, 50);
						fViewAnim.addFrame(burst2, 50);

						fViewAnim.setVisible(false, false);

						fView1.setImageDrawable(fViewAnim);
						fViewAnim.start();
					}

					return true;
				}

			}

		}

		
		// Clear the whole row or column when two striped candies were swapped
		
		
		if (this.bothStriped) {
			
			// When two striped candies were swapped, the row, or the column when they are stacked,
			// is cleared outward from firstFruit through the line scan. Those candies join this
			// scan's matches.
			if(firstFruit.getRow() == secondFruit.getRow()) {
				findBonusRow(firstFruit);
				matchingRows.addAll(bonusRows);
				bonusRows = new HashSet<FruitView>();
				
			}
			
			else {
				findBonusColumn(firstFruit);
				matchingCols.addAll(bonusColumns);
				bonusColumns = new HashSet<FruitView>();
			}
			
			bothStriped = false;
		}
		

		// A swapped super candy always goes off

		if (firstFruit != null) {
			if (firstFruit.isSuper()) {
				matchingRows.add(firstFruit);
			}
		}

		if (secondFruit != null) {
			if (secondFruit.isSuper()) {
				matchingRows.add(secondFruit);
			}
		}

		matchDelay = 0;
		// check for matching candy in rows
		for (int r = 0; r < 9; ++r) {
			streak = 0;
			oneSet = new HashSet<FruitView>();
			stripeSet = new HashSet<FruitView>();
			zero = findFruitView(0, r);
			for (int c = 0; c < 9; ++c) {
				fView = findFruitView(c, r);
				if (fView != null) {

					if (firstFruit != null && secondFruit != null
							&& fView.isSuper() && fView != firstFruit
							&& fView != secondFruit) {
						streak = 0;
					}

					else if (levelMap[fView.getRow()][fView.getCol()] == 0) {
						streak = 0;
					} else if (barrierMask[fView.getRow()][fView.getCol()] == 1) {
						streak = 0;
					} else {

						// Three striped candies met in order are cleared together even without a
						// run, whatever their types. An unstriped candy on a free playable cell
						// starts the count over.
						if (fView.isStriped()) {
							stripeSet.add(fView);
							if (stripeSet.size() == 3) {
								matchingRows.addAll(stripeSet);
								stripeSet = new HashSet<FruitView>();
							}
						} else {
							stripeSet = new HashSet<FruitView>();
						}

						if (streak == 0) {
							streak = 1;
							zero = fView;
							oneSet = new HashSet<FruitView>();
							oneSet.add(fView);
						} else {
							// After a swap, a type-6 candy carries any run on, while zero keeps
							// the run's type. Types 2, 6, 2 make a run of three. Types 6, 2, 2 do
							// not, since the first 2 differs from the 6 and starts a new run.
							if (playerMoved) {

								if (fView.getFruitType() != zero.getFruitType()
										&& fView.getFruitType() != 6) {
									streak = 1;
									zero = fView;
									oneSet = new HashSet<FruitView>();
									oneSet.add(fView);
									continue;
								}

							} else {
								// In a cascade the types must be equal, so super candies only run
								// with other super candies.
								if (fView.getFruitType() != zero.getFruitType()) {
									streak = 1;
									zero = fView;
									oneSet = new HashSet<FruitView>();
									oneSet.add(fView);
									continue;
								}
							}

							streak++;
							oneSet.add(fView);

							// A probe stops at the first run of three, before anything is paid or
							// animated.
							if (streak == 3) {
								if (probeOnly) {
									return true;
								}

								animSurface.drawScore(MATCH_THREE, oneNinth
										* fView.col, oneNinth * fView.row, 3,
										30);

								if (!newGame)
									score += MATCH_THREE;
								matchingRows.addAll(oneSet);
							}

							if (streak == 4) {

								animSurface.drawScore(MATCH_34DIFF, oneNinth
										* fView.col - (int) (oneNinth * 1.5),
										oneNinth * fView.row, 2, 35);
								if (!newGame)
									score += MATCH_34DIFF;

								// After a swap, the swapped candy in this run is kept. It turns
								// striped, or keeps the super image when its type is 6, leaves the
								// clear set and loses one wrapper layer here, because the burst
								// loop that peels wrappers will not reach it. If firstFruit is
								// already striped, it and the fourth candy go off instead.
								if (playerMoved) {

									if (!firstFruit.isStriped()) {

										if (oneSet.contains(firstFruit)) {

											Drawable image;

											if (firstFruit.getFruitType() < 6) {

												image = getResources()
														.getDrawable(
																stripedTypes[firstFruit
																		.getFruitType()]);

											} else {
												image = getResources()
														.getDrawable(
																R.drawable.supercandy);
											}

											firstFruit.setStriped(true);

											firstFruit.setImageDrawable(image);
											matchingRows.remove(firstFruit);

											if (wrapperMap[firstFruit.getRow()][firstFruit
													.getCol()] == 2) {
												wrapperMap[firstFruit.getRow()][firstFruit
														.getCol()] = 1;
											} else if (wrapperMap[firstFruit
													.getRow()][firstFruit
													.getCol()] == 1) {
												wrapperMap[firstFruit.getRow()][firstFruit
														.getCol()] = 0;
											}

										}

										else if (oneSet.contains(secondFruit)) {

											Drawable image;

											if (secondFruit.getFruitType() < 6) {

												image = getResources()
														.getDrawable(
																stripedTypes[secondFruit
																		.getFruitType()]);

											} else {
												image = getResources()
														.getDrawable(
																R.drawable.supercandy);
											}

											secondFruit.setStriped(true);

											secondFruit
													.setImageDrawable(image);
											matchingRows.remove(secondFruit);
											if (wrapperMap[secondFruit.getRow()][secondFruit
													.getCol()] == 2) {
												wrapperMap[secondFruit.getRow()][secondFruit
														.getCol()] = 1;
											} else if (wrapperMap[secondFruit
													.getRow()][secondFruit
													.getCol()] == 1) {
												wrapperMap[secondFruit.getRow()][secondFruit
														.getCol()] = 0;
											}
										}

										// The fourth candy of the run goes off with the others.
										matchingRows.add(fView);

									} else {
										if (!matchingRows.contains(firstFruit)) {
											matchingRows.add(firstFruit);
										}

										if (!matchingRows.contains(fView)) {
											matchingRows.add(fView);
										}

									}

								} else {
									// In a cascade no candy was swapped, so the fourth candy
									// itself becomes striped and stays on the board. fourthFruit
									// remembers it in case the run grows to five. A super candy
									// has no striped image and is cleared with the run instead.
									if (!fView.isStriped() && !fView.isSuper()) {
										// make fView striped
										fourthFruit = fView;

										fView.setStriped(true);

										Drawable image = getResources()
												.getDrawable(
														stripedTypes[fView
																.getFruitType()]);

										fView.setImageDrawable(image);

									} else {

										matchingRows.add(fView);

									}
								}
							}

							// Run of five. After a swap, the swapped candy in it becomes a super
							// candy of type 6 and stays, while the fifth goes off; if firstFruit
							// is already super, it and the fifth go off instead. In a cascade, the
							// fourth candy, striped a step earlier, turns plain again and the
							// fifth becomes the super candy, so both stay.
							if (streak == 5) {
								// make fView super
								animSurface.drawScore(MATCH_45DIFF, oneNinth
										* fView.col, oneNinth * fView.row, 1,
										40);

								if (!newGame)
									score += MATCH_45DIFF;

								if (playerMoved) {

									if (!firstFruit.isSuper()) {

										Drawable image = getResources()
												.getDrawable(
														R.drawable.supercandy);

										if (oneSet.contains(firstFruit)) {

											firstFruit.setSuper(true);
											firstFruit.fruitType = 6;

											firstFruit.setImageDrawable(image);
											matchingRows.remove(firstFruit);

										} else if (oneSet.contains(secondFruit)) {

											secondFruit.setSuper(true);
											secondFruit.fruitType = 6;

											secondFruit
													.setImageDrawable(image);
											matchingRows.remove(secondFruit);
										}

										matchingRows.add(fView);
									} else {
										if (!matchingRows.contains(firstFruit)) {
											matchingRows.add(firstFruit);
										}

										if (!matchingRows.contains(fView)) {
											matchingRows.add(fView);
										}
									}

								} else {
									if (!fView.isSuper()) {
										if (oneSet.contains(fourthFruit)) {
											Drawable image = getResources()
													.getDrawable(
															candyTypes[fourthFruit
																	.getFruitType()]);

											fourthFruit.setStriped(false);

											fourthFruit
													.setImageDrawable(image);
											fourthFruit = null;

										}

										fView.setSuper(true);
										fView.fruitType = 6;

										Drawable image = getResources()
												.getDrawable(
														R.drawable.supercandy);

										fView.setImageDrawable(image);

									} else {
										matchingRows.add(fView);

									}
								}

							}
						}
					}
				}

			}
		}

		// check for matching candy in columns
		for (int c = 0; c < 9; ++c) {
			streak = 0;
			oneSet = new HashSet<FruitView>();
			stripeSet = new HashSet<FruitView>();
			zero = findFruitView(c, 0);
			for (int r = 0; r < 9; ++r) {
				fView = findFruitView(c, r);
				if (fView != null) {

					// super candy logic

					if (firstFruit != null && secondFruit != null
							&& fView.isSuper() && fView != firstFruit
							&& fView != secondFruit) {
						streak = 0;
					}

					else if (levelMap[fView.getRow()][fView.getCol()] == 0) {
						streak = 0;
					}

					else if (barrierMask[fView.getRow()][fView.getCol()] == 1) {
						streak = 0;
					}

					else {

						if (fView.isStriped()) {
							stripeSet.add(fView);
							if (stripeSet.size() == 3) {
								matchingCols.addAll(stripeSet);
								stripeSet = new HashSet<FruitView>();
							}
						} else {
							stripeSet = new HashSet<FruitView>();
						}

						if (streak == 0) {
							streak = 1;
							zero = fView;
							oneSet = new HashSet<FruitView>();
							oneSet.add(fView);
						} else {
							if (playerMoved) {

								if (fView.getFruitType() != zero.getFruitType()
										&& fView.getFruitType() != 6) {
									streak = 1;
									zero = fView;
									oneSet = new HashSet<FruitView>();
									oneSet.add(fView);
									continue;
								}

							} else {
								if (fView.getFruitType() != zero.getFruitType()) {
									streak = 1;
									zero = fView;
									oneSet = new HashSet<FruitView>();
									oneSet.add(fView);
									continue;
								}
							}

							streak++;
							oneSet.add(fView);

							if (streak == 3) {
								if (probeOnly) {
									return true;
								}

								animSurface.drawScore(MATCH_THREE, oneNinth
										* fView.col, oneNinth * fView.row, 3,
										30);

								if (!newGame)
									score += MATCH_THREE;

								Iterator<FruitView> it = oneSet.iterator();
								while (it.hasNext()) {
									FruitView fruit = it.next();
									if (!matchingRows.contains(fruit)) {
										matchingCols.add(fruit);

									}

								}
							}

							if (streak == 4) {

								animSurface.drawScore(MATCH_34DIFF, oneNinth
										* fView.col - (int) (oneNinth * 1.5),
										oneNinth * fView.row, 2, 35);
								if (!newGame)
									score += MATCH_34DIFF;

								// striped candy. what if either candy
								// is striped and the other is not?

								if (this.playerMoved) {
									if (this.firstFruit == null) {
										
										return false;
									}

									if (!firstFruit.isStriped()) {

										if (oneSet.contains(firstFruit)) {

											firstFruit.setStriped(true);

											Drawable image;

											if (firstFruit.getFruitType() < 6) {

												image = getResources()
														.getDrawable(
																stripedTypes[firstFruit
																		.getFruitType()]);

											} else {
												image = getResources()
														.getDrawable(
																R.drawable.supercandy);
											}

											firstFruit.setImageDrawable(image);
											matchingCols.remove(firstFruit);
											matchingRows.remove(firstFruit);

											if (wrapperMap[firstFruit.getRow()][firstFruit
													.getCol()] == 2) {
												wrapperMap[firstFruit.getRow()][firstFruit
														.getCol()] = 1;
											} else if (wrapperMap[firstFruit
													.getRow()][firstFruit
													.getCol()] == 1) {
												wrapperMap[firstFruit.getRow()][firstFruit
														.getCol()] = 0;
											}

										}

										else if (oneSet.contains(secondFruit)) {

											secondFruit.setStriped(true);

											Drawable image;

											if (secondFruit.getFruitType() < 6) {

												image = getResources()
														.getDrawable(
																stripedTypes[secondFruit
																		.getFruitType()]);

											} else {
												image = getResources()
														.getDrawable(
																R.drawable.supercandy);
											}

											secondFruit
													.setImageDrawable(image);
											matchingCols.remove(secondFruit);
											matchingRows.remove(secondFruit);

											if (wrapperMap[secondFruit.getRow()][secondFruit
													.getCol()] == 2) {
												wrapperMap[secondFruit.getRow()][secondFruit
														.getCol()] = 1;
											} else if (wrapperMap[secondFruit
													.getRow()][secondFruit
													.getCol()] == 1) {
												wrapperMap[secondFruit.getRow()][secondFruit
														.getCol()] = 0;
											}
										}

										if (!matchingRows.contains(fView)) {
											matchingCols.add(fView);

										}

									} else {
										if (!matchingRows.contains(firstFruit)) {
											if (!matchingCols
													.contains(firstFruit)) {
												matchingCols.add(firstFruit);
											}
										}

										if (!matchingRows.contains(fView)) {
											if (!matchingCols.contains(fView)) {
												matchingCols.add(fView);
											}
										}

									}

								} else {
									// As in rows, a super candy is cleared with the run.
									if (!fView.isStriped() && !fView.isSuper()) {
										// make fView striped
										fourthFruit = fView;

										fView.setStriped(true);

										Drawable image = getResources()
												.getDrawable(stripedTypes[fView
														.getFruitType()]);

										fView.setImageDrawable(image);

									} else {
										matchingCols.add(fView);
									}
								}
							}

							if (streak == 5) {
								// make fView super

								animSurface.drawScore(MATCH_45DIFF, oneNinth
										* fView.col, oneNinth * fView.row, 1,
										40);
								if (!newGame)
									score += MATCH_45DIFF;

								if (playerMoved) {

									if (!firstFruit.isSuper()) {

										Drawable image = getResources()
												.getDrawable(
														R.drawable.supercandy);

										if (oneSet.contains(firstFruit)) {

											firstFruit.setSuper(true);
											firstFruit.fruitType = 6;

											firstFruit.setImageDrawable(image);
											matchingRows.remove(firstFruit);
											matchingCols.remove(firstFruit);

										} else if (oneSet.contains(secondFruit)) {

											secondFruit.setSuper(true);
											secondFruit.fruitType = 6;

											secondFruit
													.setImageDrawable(image);
											matchingRows.remove(secondFruit);
											matchingCols.remove(secondFruit);
										}

										if (!matchingRows.contains(fView)) {
											matchingCols.add(fView);
										}

									} else {
										if (!matchingRows.contains(firstFruit)) {
											if (!matchingCols
													.contains(firstFruit)) {
												matchingCols.add(firstFruit);
											}
										}

										if (!matchingRows.contains(fView)) {
											if (!matchingCols.contains(fView)) {
												matchingCols.add(fView);
											}
										}

									}

								} else {
									if (!fView.isSuper()) {
										if (oneSet.contains(fourthFruit)) {
											Drawable image = getResources()
													.getDrawable(
															candyTypes[fourthFruit
																	.getFruitType()]);

											fourthFruit.setStriped(false);

											fourthFruit
													.setImageDrawable(image);
											fourthFruit = null;

										}

										fView.setSuper(true);
										fView.fruitType = 6;

										Drawable image = getResources()
												.getDrawable(
														R.drawable.supercandy);

										fView.setImageDrawable(image);

									} else {
										matchingCols.add(fView);

									}
								}
							}
						}
					}
				}
			}

			// end col check
		}

		if (playerMoved && matchingRows.isEmpty() && matchingCols.isEmpty()) {

			if (firstFruit != null) {

				if (firstFruit.getFruitType() == 6) {
					if (!matchingRows.contains(firstFruit)
							&& !matchingCols.contains(firstFruit)) {
						matchingRows.add(firstFruit);

					}
				}
			}

			if (secondFruit != null) {
				if (secondFruit.getFruitType() == 6) {
					if (!matchingRows.contains(secondFruit)
							&& !matchingCols.contains(secondFruit)) {
						matchingRows.add(secondFruit);

					}
				}
			}

		}

		// Cleared after the walks, so only the scan right after a swap can keep a swapped candy or
		// treat other super candies as run breakers.
		secondFruit = null;
		firstFruit = null;

		// No match ends the chain, and the swap with it; a probe ends nothing. A call that ends a
		// non-empty chain still returns true, so swapFruit undoes only a swap that produced
		// nothing.
		if (matchingRows.size() == 0 && matchingCols.size() == 0) {
			playerMoved = false;
			if (!probeOnly) {
				doneAnimating();
			}
			if (chain == 0) {
				return false;
			} else {
				return true;
			}

		} else {

			// One turn per swap, taken by the first scan after it that finds something.
			if (playerMoved == true && adjustTurns == true) {
				adjustTurns = false;
				turns--;
			}

			horizontalStriped = new HashSet<FruitView>();
			verticalStriped = new HashSet<FruitView>();
			bonusRows = new HashSet<FruitView>();
			bonusColumns = new HashSet<FruitView>();
			bonusExplosion = new HashSet<FruitView>();

			// Handles specials in the row matches. A super candy clears its whole row and column
			// and pays SUPER_BONUS; a striped candy clears its row and pays STRIPED_BONUS. Both
			// line scans stop at holes and barriers and skip type-6 candies.
			for (FruitView rowCandy : matchingRows) {

				if (rowCandy.isSuper()) {

					superSound = true;

					findBonusRow(rowCandy);
					findBonusColumn(rowCandy);
					// findBonusRow and findBonusColumn never add a super candy to their sets, so
					// superCandies is what puts the super candy itself into the removal set below.
					superCandies.add(rowCandy);

					if (!newGame)
						score += SUPER_BONUS;

					// A super candy found in both sets goes off once, from the row side.
					if (matchingCols.contains(rowCandy)) {
						matchingCols.remove(rowCandy);
					}

					animSurface.drawScore(SUPER_BONUS, oneNinth * rowCandy.col
							- (int) (oneNinth * 1.5), oneNinth * rowCandy.row
							+ (int) (oneNinth * 1.5), 1, 40);

				} else if (rowCandy.isStriped()) {

					stripedSound = true;

					horizontalStriped.add(rowCandy);
					if (!newGame)

						score += STRIPED_BONUS;
					animSurface.drawScore(STRIPED_BONUS, oneNinth * rowCandy.col,
							oneNinth * rowCandy.row + (int) (oneNinth * 1.5),
							2, 35);
					findBonusRow(rowCandy);

				}

			}

			// Handles specials in the column matches the same way, except that a striped candy
			// clears its column.
			for (FruitView colCandy : matchingCols) {

				if (colCandy.isSuper()) {

					superSound = true;

					findBonusRow(colCandy);
					findBonusColumn(colCandy);
					superCandies.add(colCandy);

					if (!newGame)
						score += SUPER_BONUS;

					animSurface.drawScore(SUPER_BONUS, oneNinth * colCandy.col
							- (int) (oneNinth * 1.5), oneNinth * colCandy.row
							+ (int) (oneNinth * 1.5), 1, 40);

				} else if (colCandy.isStriped()) {

					stripedSound = true;

					verticalStriped.add(colCandy);
					if (!newGame)

						score += STRIPED_BONUS;
					animSurface.drawScore(STRIPED_BONUS, oneNinth * colCandy.col,
							oneNinth * colCandy.row + (int) (oneNinth * 1.5),
							2, 35);

					findBonusColumn(colCandy);

				}
			}

			playerMoved = false;

			// Counts this scan into the cascade. Scans 1 to 4 play sounds 1 to 4 and later scans
			// repeat sound 4; a striped or super clear plays its own sound instead.
			chain++;

			if (!stripedSound && !superSound) {

				switch (chain) {

				case 1:
					SoundManager.playSound(1);
					break;

				case 2:
					SoundManager.playSound(2);
					break;

				case 3:
					SoundManager.playSound(3);
					break;

				case 4:
					SoundManager.playSound(4);
					break;

				default:
					SoundManager.playSound(4);
					break;

				}
			} else {
				if (stripedSound) {
					stripedSound = false;
					SoundManager.playSound(7);
				}
				if (superSound) {
					superSound = false;
					SoundManager.playSound(8);
				}
			}

			int width = this.getWidth();
			
			runAfterSet = false;

			// Everything that leaves the board this scan: both match sets, the line clears and,
			// below, the super candies.
			Set<FruitView> allFruit = new HashSet<FruitView>(matchingCols);
			allFruit.addAll(matchingRows);
			allFruit.addAll(bonusRows);
			allFruit.addAll(bonusColumns);
			allFruit.addAll(bonusExplosion);

			// Bonus zones pay for each cleared cell at wrapper value 3, once per candy, since
			// allFruit is a set.
			if (bonusZones) {
				for (FruitView bCandy : allFruit) {

					if (wrapperMap[bCandy.getRow()][bCandy.getCol()] == 3) {

						animSurface.drawScore(ZONE_BONUS,
								oneNinth * bCandy.col, oneNinth * bCandy.row
										+ oneNinth / 2, 2, 24, 1);
						if (!newGame)
							score += ZONE_BONUS;
					}
				}
			}

			if (superCandies.size() > 0) {
				for (FruitView candy : superCandies) {
					if (!allFruit.contains(candy)) {
						allFruit.add(candy);
					}
				}

				superCandies = new HashSet<FruitView>();
			}

			matchingCandy = new HashSet<FruitView>(matchingCols);
			candyToMove = new HashSet<FruitView>();

			matchingCandy.addAll(matchingRows);
			// The line clears join the match sets, so the loops below peel their wrappers and play
			// their bursts.
			matchingRows.addAll(bonusRows);
			matchingCols.addAll(bonusColumns);

			if (!newGame)
				fruitActivity.updateBonusValues(allFruit);

			// The first candy to burst posts the removal of allFruit. runAfterSet is shared by
			// both loops, so only one removal is posted per scan, 400 ms later to match the eight
			// 50 ms frames.
			if (matchingRows.size() != 0) {
				for (FruitView fView1 : matchingRows) {

					if (!runAfterSet) {
						runAfterSet = true;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								updateRemovedFruit(allFruit);
							}	
						}, 400);
					}

					// Peels one wrapper layer per cleared candy, 2 to 1 and 1 to 0; value 3 stays.
					if (!newGame) {
						if (wrapperMap[fView1.getRow()][fView1.getCol()] == 2) {
							wrapperMap[fView1.getRow()][fView1.getCol()] = 1;
						}

						else if (wrapperMap[fView1.getRow()][fView1.getCol()] == 1) {
							wrapperMap[fView1.getRow()][fView1.getCol()] = 0;
						}

					}

					AnimationDrawable fViewAnim = new AnimationDrawable();
					fViewAnim.setOneShot(true);
					fViewAnim.addFrame(
							frameArrays[fView1.getFruitType()][0],50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][1],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][2],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][3],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][4],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][5],
							50);
					fViewAnim.addFrame(burst1, 50);
					fViewAnim.addFrame(burst2, 50);
					
					fViewAnim.setVisible(false, false);

					fView1.setImageDrawable(fViewAnim);
					fViewAnim.start();

				}
			}

			if (matchingCols.size() != 0) {
				for (FruitView fView1 : matchingCols) {

					// When no row match has posted first, a fresh board waits 1000 ms before the
					// removal instead of 400.
					if (!runAfterSet) {
						runAfterSet = true;
						if (!newGame) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									updateRemovedFruit(allFruit);
								}
							}, 400);
						} else {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									updateRemovedFruit(allFruit);
								}
							}, 1000);

						}

					}

					if (!newGame) {

						if (wrapperMap[fView1.getRow()][fView1.getCol()] == 2) {
							wrapperMap[fView1.getRow()][fView1.getCol()] = 1;
						}

						else if (wrapperMap[fView1.getRow()][fView1.getCol()] == 1) {
							wrapperMap[fView1.getRow()][fView1.getCol()] = 0;
						}

					}

					AnimationDrawable fViewAnim = new AnimationDrawable();
					fViewAnim.setOneShot(true);
					fViewAnim.addFrame(
							frameArrays[fView1.getFruitType()][0],50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][1],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][2],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][3],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][4],
							50);
					fViewAnim.addFrame(frameArrays[fView1.getFruitType()][5],
							50);
					fViewAnim.addFrame(burst1, 50);
					fViewAnim.addFrame(burst2, 50);
					
					fViewAnim.setVisible(false, false);

					fView1.setImageDrawable(fViewAnim);

					fViewAnim.start();

				}
			}

			// Pushes the peeled wrapper map to the activity, except on a fresh board.
			if (!newGame)
				fruitActivity.updateWrappers(wrapperMap);

			return true;

		}
	}

	private int findLeftBorder(int column, int row) {
		int border = 0;
		int counter = 0;
		boolean valid = false;

		do {

			if (levelMap[row][counter] == 1) {
				border = counter;
				valid = true;
			} else {
				counter++;
			}

			if (valid && counter >= 9) {
				break;
			}

		} while (true);

		return border;
	}

	private int findRightBorder(int column, int row) {
		int border = 0;
		int counter = 8;
		boolean valid = false;

		do {

			if (levelMap[row][counter] == 1) {
				border = counter;
				valid = true;
			} else {
				counter--;
			}

			if (valid && counter <= 0) {
				break;
			}

		} while (true);

		return border;
	}

	private int findTopBorder(int column, int row) {
		int border = 0;
		int counter = 0;
		boolean valid = false;

		do {

			if (levelMap[counter][column] == 1) {
				border = counter;
				valid = true;
			} else {
				counter++;
			}

			if (valid && counter >= 9) {
				break;
			}

		} while (true);

		return border;
	}

	private int findBottomBorder(int column, int row) {
		int border = 0;
		int counter = 0;
		boolean valid = false;

		do {

			if (levelMap[counter][column] == 1) {
				border = counter;
				valid = true;
			} else {
				counter--;
			}

			if (valid && counter <= 0) {
				break;
			}

		} while (true);

		return border;
	}

	private void createExplosion(FruitView candy) {

		int startingCol = candy.getCol();
		int startingRow = candy.getRow();
		FruitView tempCandy;
		int otherSideComp;
		int leftDistance;
		int topDistance;
		int rightDistance;
		int bottomDistance;
		int i;

		int l;
		int r;
		int tempInt;

		int leftBorder;
		int rightBorder;
		int topBorder;
		int bottomBorder;

		leftBorder = findLeftBorder(candy.getCol(), candy.getRow());
		rightBorder = findRightBorder(candy.getCol(), candy.getRow());

		topBorder = findTopBorder(candy.getCol(), candy.getRow());
		bottomBorder = findBottomBorder(candy.getCol(), candy.getRow());

		tempInt = startingCol - 2;

		if (tempInt < leftBorder) {
			otherSideComp = Math.abs((tempInt));
			leftDistance = 2 - otherSideComp;

			rightDistance = 2 + otherSideComp;

		} else if (startingCol > rightBorder - 2) {
			tempInt = (rightBorder - startingCol);
			otherSideComp = 2 - tempInt;

			leftDistance = 2 + otherSideComp;
			rightDistance = 2 - otherSideComp;

		} else {
			leftDistance = 2;
			rightDistance = 2;

		}

		tempInt = startingRow - 2;

		if (tempInt < topBorder) {
			otherSideComp = (topBorder - (tempInt));
			topDistance = 2 - otherSideComp;

			bottomDistance = 2 + otherSideComp;

		} else if (startingRow > bottomBorder - 2) {
			tempInt = (bottomBorder - startingRow);
			otherSideComp = 2 - tempInt;

			topDistance = 2 + otherSideComp;
			bottomDistance = 2 - otherSideComp;

		} else {
			topDistance = 2;

			bottomDistance = 2;
		}

		// main horizontal row check
		if (leftDistance > 0) {
			for (int count = 0; count < leftDistance; count++) {

				tempCandy = findFruitView(startingCol - (count + 1),
						startingRow);

				if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
					bonusExplosion.add(tempCandy);
				}
			}
		}

		if (rightDistance > 0) {

			for (int count = 0; count < rightDistance; count++) {

				tempCandy = findFruitView(count + 1 + startingCol, startingRow);
				if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
					bonusExplosion.add(tempCandy);
				}
			}
		}

		if (topDistance > 0) {

			for (int count = 0; count < topDistance; count++) {

				tempCandy = findFruitView(startingCol,
						startingRow - (count + 1));

				if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
					bonusExplosion.add(tempCandy);
				}

				// and the candies beside it on that row

				for (l = 0; l < leftDistance; ++l) {
					tempCandy = findFruitView(startingCol - (l + 1),
							startingRow - (count + 1));

					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						bonusExplosion.add(tempCandy);
					}
				}

				for (r = 0; r < rightDistance; ++r) {
					tempCandy = findFruitView(r + 1 + startingCol,
							startingRow - (count + 1));

					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						bonusExplosion.add(tempCandy);
					}
				}

			}
		}

		if (bottomDistance > 0) {

			for (i = 0; i < bottomDistance; ++i) {

				tempCandy = findFruitView(startingCol, i + 1 + startingRow);
				if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
					bonusExplosion.add(tempCandy);
				}

				// and the candies beside it on that row

				for (l = 0; l < leftDistance; ++l) {
					tempCandy = findFruitView(startingCol - (l + 1), i + 1
							+ startingRow);

					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						bonusExplosion.add(tempCandy);
					}
				}

				for (r = 0; r < rightDistance; ++r) {
					tempCandy = findFruitView(r + 1 + startingCol,
							i + 1 + startingRow);

					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						bonusExplosion.add(tempCandy);
					}
				}

			}
		}

	}

	/**
	 * Shark row. It walks left, then right, from the touched candy, skipping holes, blocked cells
	 * and empty cells rather than stopping at them, and collects every other candy into bonusRows.
	 * Striped candies add 500 to tempScore and others add 30. A super candy adds its points but
	 * stays on the board.
	 */
	private void findSharkRow(FruitView candy) {
		int col = candy.getCol();

		FruitView tempCandy;

		int tempScore = 0;

		if (col > 0) { // look left
			for (int count = 0; count < col; ++count) {

				tempCandy = findFruitView(col - (count + 1), candy.getRow());
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						continue;
					}

				}

				if (tempCandy == null) {
					continue;
				} else {

					if (!bonusRows.contains(tempCandy)) {
						if (tempCandy.isStriped()) {
							tempScore += STRIPED_BONUS;
						} else {
							tempScore += PER_CANDY;
						}

						if (!tempCandy.isSuper()
								&& tempCandy.getFruitType() != 6) {
							bonusRows.add(tempCandy);

						}
					}

				}
			}
		}

		if (col < 8) {
			for (int count = 0; count < 8 - col; ++count) {

				tempCandy = findFruitView(count + 1 + col, candy.getRow());
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						continue;
					}

				}

				if (tempCandy == null) {
					continue;
				} else {

					if (!bonusRows.contains(tempCandy)) {
						if (tempCandy.isStriped()) {
							tempScore += STRIPED_BONUS;
						} else {
							tempScore += PER_CANDY;
						}

						if (!tempCandy.isSuper()
								&& tempCandy.getFruitType() != 6) {
							bonusRows.add(tempCandy);

						}

					}
				}
			}

		}

		// Peels the collected cells: value 3 stays and pays ZONE_BONUS, 2 drops to 1, and anything
		// else becomes 0.
		for (FruitView candy1 : bonusRows) {

			if (wrapperMap[candy1.getRow()][candy1.getCol()] == 3) {

				animSurface.drawScore(ZONE_BONUS, oneNinth * candy1.col,
						oneNinth * candy1.row + oneNinth / 2, 2, 24, 1);
				score += ZONE_BONUS;
			}

			else if (wrapperMap[candy1.getRow()][candy1.getCol()] == 2) {
				wrapperMap[candy1.getRow()][candy1.getCol()] = 1;
			}

			else {
				wrapperMap[candy1.getRow()][candy1.getCol()] = 0;
			}

		}

		// The touched candy joins bonusRows only after this method returns, so its own cell is
		// peeled here. 2 drops to 1 and anything but 3 becomes 0, with no zone bonus.
		if (wrapperMap[candy.getRow()][candy.getCol()] == 2) {
			wrapperMap[candy.getRow()][candy.getCol()] = 1;
		}

		else if (wrapperMap[candy.getRow()][candy.getCol()] != 3) {
			wrapperMap[candy.getRow()][candy.getCol()] = 0;
		}

		// Pays tempScore and reports the row to the activity. Nothing is paid or reported for a
		// row with no other candy.
		if (tempScore > 0) {
			score += tempScore;
			animSurface
					.drawScore((int) (bonusRows.size() * PER_CANDY * 1.5),
							oneNinth * candy.col, oneNinth * candy.row, 2,
							35);
			fruitActivity.updateBonusValues(bonusRows);
		}

	}

	/**
	 * Collects a row clear around candy into bonusRows, leaving out the candy itself. Each
	 * direction stops at the first hole or barrier, ice included, but passes over an empty cell. A
	 * striped candy adds 500 and others add 30; a super candy adds its points but is not
	 * collected. With candy at column 4 and a barrier at column 1, columns 2, 3 and 5 to 8 are
	 * taken: six candies, 180 points.
	 */
	private void findBonusRow(FruitView candy) {
		int col = candy.getCol();

		FruitView tempCandy;

		int tempScore = 0;

		if (col > 0) { // look left
			for (int count = 0; count < col; ++count) {

				tempCandy = findFruitView(col - (count + 1), candy.getRow());
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						break;
					}

				}

				if (tempCandy == null) {
					continue;
				} else {
					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] == 0) {

							if (!bonusRows.contains(tempCandy)) {
								if (tempCandy.isStriped()) {
									tempScore += STRIPED_BONUS;
								} else {
									tempScore += PER_CANDY;
								}

								if (!tempCandy.isSuper()
										&& tempCandy.getFruitType() != 6) {
									bonusRows.add(tempCandy);

								}

							}
						}
					}

				}
			}
		}

		if (col < 8) {
			for (int count = 0; count < 8 - col; ++count) {

				tempCandy = findFruitView(count + 1 + col, candy.getRow());
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						break;
					}

				}

				if (tempCandy == null) {
					continue;
				} else {
					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] == 0) {

							if (!bonusRows.contains(tempCandy)) {
								if (tempCandy.isStriped()) {
									tempScore += STRIPED_BONUS;
								} else {
									tempScore += PER_CANDY;
								}

								if (!tempCandy.isSuper()
										&& tempCandy.getFruitType() != 6) {
									bonusRows.add(tempCandy);

								}

							}
						}
					}

				}
			}

		}

		// Paid only after the first swap. The label sits two cells below the candy, and 20 px
		// lower again in the top four rows.
		if (tempScore > 0) {
			if (!newGame)
				score += tempScore;

			if (candy.row > 3) {
				animSurface.drawScore(tempScore, oneNinth * candy.col,
						oneNinth * candy.row + (oneNinth * 2), 3, 35);
			}

			else {
				animSurface.drawScore(tempScore, oneNinth * candy.col,
						oneNinth * candy.row + (oneNinth * 2) + 20, 2,
						35);
			}

		}

	}

	/**
	 * Works like findBonusRow, upward and then downward, collecting into bonusColumns.
	 */
	private void findBonusColumn(FruitView candy) {
		int row = candy.getRow();

		FruitView tempCandy;
		int tempScore = 0;

		if (row > 0) { // look up
			for (int count = 0; count < row; ++count) {

				tempCandy = findFruitView(candy.getCol(), row - (count + 1));
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						break;
					}

				}

				if (tempCandy == null) {
					// no candy, but let's continue looking
					continue;
				}

				else {
					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] == 0) {

							if (!bonusColumns.contains(tempCandy)) {
								if (tempCandy.isStriped()) {
									tempScore += STRIPED_BONUS;
								} else {
									tempScore += PER_CANDY;
								}

								if (!tempCandy.isSuper()
										&& tempCandy.getFruitType() != 6) {
									bonusColumns.add(tempCandy);

								}
							}

						}
					}

				}
			}
		}

		if (row < 8) {
			for (int count = 0; count < 8 - row; ++count) {

				tempCandy = findFruitView(candy.getCol(), count + 1 + row);
				if (tempCandy != null) {

					if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] < 1
							&& levelMap[tempCandy.getRow()][tempCandy.getCol()] != 0) {

					} else {
						break;
					}

				}

				if (tempCandy == null) {
					continue;
				} else {
					if (levelMap[tempCandy.getRow()][tempCandy.getCol()] == 1) {
						if (barrierMask[tempCandy.getRow()][tempCandy.getCol()] == 0) {

							if (!bonusColumns.contains(tempCandy)) {
								if (tempCandy.isStriped()) {
									tempScore += STRIPED_BONUS;
								} else {
									tempScore += PER_CANDY;
								}

								if (!tempCandy.isSuper()
										&& tempCandy.getFruitType() != 6) {
									bonusColumns.add(tempCandy);

								}
							}
						}
					}

				}
			}

		}

		if (tempScore > 0) {
			if (!newGame)
				score += tempScore;
			if (candy.row > 3) {
				animSurface.drawScore(tempScore, oneNinth * candy.col,
						oneNinth * candy.row + (oneNinth * 2), 2, 35);
			}

			else {
				animSurface.drawScore(tempScore, oneNinth * candy.col,
						oneNinth * candy.row + 20 + (oneNinth * 2), 1,
						35);

			}

		}

	}

	/**
	 * Sets how far the candies above a removed candy fall. dropCandy calls it for each removed
	 * candy from the bottom row up, so each removal raises its column's count by one: the first
	 * call lifts 0 to 1, and a removed candy that a lower one had marked to move raises it again.
	 * Each candy above gets deltaY = count x colWidth, replacing the smaller value set lower down.
	 * With removals at rows 8 and 5, rows 6 and 7 fall one cell and rows 0 to 4 fall two.
	 */
	private void findCandyAbove(FruitView candy) { // check empty space above
													// candies

		int deltaMod = 1;
		int count = 0;
		int rowDiff = 0;
		int finalDrop = 0;
		FruitView aboveCandy;

		switch (candy.getCol()) {

		case 0:
			if (col0Gen == 0) {
				col0Gen++;
			}
			break;
		case 1:
			if (col1Gen == 0) {
				col1Gen++;
			}
			break;
		case 2:
			if (col2Gen == 0) {
				col2Gen++;
			}
			break;
		case 3:
			if (col3Gen == 0) {
				col3Gen++;
			}
			break;
		case 4:
			if (col4Gen == 0) {
				col4Gen++;
			}
			break;
		case 5:
			if (col5Gen == 0) {
				col5Gen++;
			}
			break;
		case 6:
			if (col6Gen == 0) {
				col6Gen++;
			}
			break;
		case 7:
			if (col7Gen == 0) {
				col7Gen++;
			}
			break;
		case 8:
			if (col8Gen == 0) {
				col8Gen++;
			}
			break;

		default:
			break;

		}

		// A removed candy that a lower removal had marked to fall is taken out of candyToMove
		// again, since it leaves the board rather than falling.
		if (candyToMove.contains(candy)) {

			switch (candy.getCol()) {

			case 0:
				col0Gen++;
				break;
			case 1:
				col1Gen++;
				break;
			case 2:
				col2Gen++;
				break;
			case 3:
				col3Gen++;
				break;
			case 4:
				col4Gen++;
				break;
			case 5:
				col5Gen++;
				break;
			case 6:
				col6Gen++;
				break;
			case 7:
				col7Gen++;
				break;
			case 8:
				col8Gen++;
				break;

			default:
				break;

			}

			deltaMod += candy.deltaY / colWidth;

			candyToMove.remove(candy);
		}

		rowDiff = candy.getRow(); // find space

		if (rowDiff != 0) {

			for (int i = 0; i < rowDiff; ++i) {

				count++;

				int pixelDelta = deltaMod * colWidth;

				aboveCandy = findFruitView(candy.getCol(), candy.getRow()
						- count);
				if (aboveCandy != null) {

					switch (candy.getCol()) {

					case 0:
						aboveCandy.deltaY = col0Gen * colWidth;
						break;
					case 1:
						aboveCandy.deltaY = col1Gen * colWidth;
						break;
					case 2:
						aboveCandy.deltaY = col2Gen * colWidth;
						break;
					case 3:
						aboveCandy.deltaY = col3Gen * colWidth;
						break;
					case 4:
						aboveCandy.deltaY = col4Gen * colWidth;
						break;
					case 5:
						aboveCandy.deltaY = col5Gen * colWidth;
						break;
					case 6:
						aboveCandy.deltaY = col6Gen * colWidth;
						break;
					case 7:
						aboveCandy.deltaY = col7Gen * colWidth;
						break;
					case 8:
						aboveCandy.deltaY = col8Gen * colWidth;
						break;

					default:
						break;

					}

					if (!candyToMove.contains(aboveCandy)) {
						candyToMove.add(aboveCandy);

					}
				}
			}

		} else {
			

			// A removed candy on the top row has no candy above it, so the column count is only
			// set here, and fillGaps resets it.
			finalDrop = (candy.deltaY / colWidth) + 1;
			

			switch (candy.getCol()) {

			case 0:
				col0Gen = finalDrop;
				break;

			case 1:
				col1Gen = finalDrop;
				break;

			case 2:
				col2Gen = finalDrop;
				break;
			case 3:
				col3Gen = finalDrop;
				break;
			case 4:
				col4Gen = finalDrop;
				break;
			case 5:
				col5Gen = finalDrop;
				break;
			case 6:
				col6Gen = finalDrop;
				break;
			case 7:
				col7Gen = finalDrop;
				break;
			case 8:
				col8Gen = finalDrop;
				break;

			default:
				break;

			}
		}

	}

	/**
	 * Moves each surviving candy down deltaY / colWidth rows and slides it in from deltaY pixels
	 * above over 400 ms. The slide is measured from the new cell, which fillGaps' requestLayout
	 * puts the view in, so it starts where the candy was. A candy landing on a non-playable cell
	 * is hidden and disabled. A candy whose new row is past 8 gets no slide.
	 */
	private void animateCandyDrop() {
		int rowsDropped = 0;

		for (FruitView fView1 : candyToMove) {
			

			rowsDropped = fView1.deltaY / colWidth;
			fView1.setRow(fView1.getRow() + rowsDropped);

			if (fView1.row > 8) {
				continue;
			}

			if (levelMap[fView1.getRow()][fView1.getCol()] == 0) {

				fView1.setVisibility(View.INVISIBLE);
				fView1.setEnabled(false);

			} else {

				fView1.setVisibility(View.VISIBLE);
				fView1.setEnabled(true);

				TranslateAnimation candyAnim = new TranslateAnimation(0, 0,
						fView1.deltaY * -1, 0);

				candyAnim.setDuration(400);

				fView1.startAnimation(candyAnim);

			}
		}

	}

	/**
	 * For a column that lost n candies, spawns new ones on rows 0 to n - 1. Those are the free
	 * rows once every survivor has fallen by the number of removals below it. New candies start
	 * hidden and disabled; on playable cells they are shown and slide in from above the board over
	 * 400 ms, so the row-2 candy starts (2 + 1) x colWidth up. The removed views leave the group
	 * before the slides start.
	 */
	private void fillGaps() {
		Set<FruitView> generatedCandy = new HashSet<FruitView>();
		
		for (int i = 0; i < 9; i++) {

			if (columnGens[i] > 0) {
				for (int a = columnGens[i]; a > 0; a--) {

					FruitView newCandy = new FruitView(getContext(), i, a - 1,
							random.nextInt(fruit_ids.length));
					newCandy.setVisibility(View.INVISIBLE);
					addView(newCandy);
					newCandy.setEnabled(false);
					generatedCandy.add(newCandy);

				}
			}
		}

		if (!candyToDestroy.isEmpty()) {
			for (FruitView fView : candyToDestroy) {
				removeView(fView);
				
			}
		}

		requestLayout();
		FruitView fView;
		TranslateAnimation newDrop;
		int dropDelay;

		Iterator<FruitView> it = generatedCandy.iterator();

		while (it.hasNext()) {

			fView = it.next();
			if (fView.getRow() <= 8 && fView.getCol() <= 8) {
				
				newDrop = new TranslateAnimation(0, 0, (fView.getRow() + 1)
						* colWidth * -1, 0);
				dropDelay = 400;
				newDrop.setDuration(dropDelay);
				
				// matchDelay becomes 400 as soon as one candy spawns, and dropCandy reads it for
				// the next scan.
				if (dropDelay > matchDelay) {

					matchDelay = dropDelay;

				}

				newDrop.setFillAfter(false);

				if (levelMap[fView.getRow()][fView.getCol()] == 1) {

					fView.setVisibility(View.VISIBLE);
					fView.setEnabled(true);
					fView.startAnimation(newDrop);

				}
			}

		}

		// The drop counts are spent, so the next settle starts from 0.
		col0Gen = 0;
		col1Gen = 0;
		col2Gen = 0;
		col3Gen = 0;
		col4Gen = 0;
		col5Gen = 0;
		col6Gen = 0;
		col7Gen = 0;
		col8Gen = 0;

	}

	/**
	 * Visits each column bottom-up, so findCandyAbove meets lower removals first. It queues each
	 * removed view for removal and counts removals per column for fillGaps, then drops, refills
	 * and scans again after matchDelay. If nothing spawned, matchDelay is still the 0 the scan
	 * set, so the next scan is posted without delay.
	 */
	private void dropCandy(Set<FruitView> _allFruit) {

		FruitView tempCandy;

		for (int c = 0; c < 9; ++c) {
			for (int r = 8; r >= 0; --r) {
				tempCandy = findFruitView(c, r);
				if (_allFruit.contains(tempCandy)) {
					findCandyAbove(tempCandy);
					candyToDestroy.add(tempCandy);

				}
			}
		}

		columnGens = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (FruitView candy : _allFruit) {
			switch (candy.getCol()) {

			case 0:
				columnGens[0]++;
				break;

			case 1:
				columnGens[1]++;
				break;

			case 2:
				columnGens[2]++;
				break;

			case 3:
				columnGens[3]++;
				break;
			case 4:
				columnGens[4]++;
				break;
			case 5:
				columnGens[5]++;
				break;
			case 6:
				columnGens[6]++;
				break;
			case 7:
				columnGens[7]++;
				break;
			case 8:
				columnGens[8]++;
				break;
			}
		}

		animateCandyDrop();
		fillGaps();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				checkMatches(false);
			}
		}, matchDelay);

	}

	/**
	 * Breaks the ice under removed candies and pays 250 per block, so two blocks add 500, unless
	 * the board is fresh or dontBreakIce is set. It then hands the set to dropCandy.
	 */
	private void updateRemovedFruit(Set<FruitView> allFruit) {

		boolean playIceSound = false;
		int iceCount = 0;

		int bottomRow = 0;

		// bottomRow is tracked only inside this loop. During a shuffle it stays 0, and the next
		// step zeroes deltaY on every candy of the board.
		if (!this.dontBreakIce) {

			for (FruitView fv : allFruit) {

				if (!newGame) {
					if (barrierMask[fv.getRow()][fv.getCol()] == 2) {
						playIceSound = true;
						iceCount++;

						fruitActivity.breakIceBlock(fv.getCol(), fv.getRow());

						barrierMask[fv.getRow()][fv.getCol()] = 0;

					}
				}

				if (fv.getRow() > bottomRow) {
					bottomRow = fv.getRow();
				}

			}
		}

		// nothing removed below the top row, so no pending drop offsets apply
		if (bottomRow == 0) {
			for (FruitView fruitV1 : allFruit) {
				fruitV1.deltaY = 0;
				
			}
		}

		dropCandy(allFruit);

		if (playIceSound) {
			SoundManager.playSound(17);

			animSurface.drawScore(iceCount * 250, size / 2 - 35,
					size / 2 - 25, 2, 42, 2);

			score += iceCount * 250;

		}

	}

	/**
	 * Called when a scan finds nothing. After a real move (chain > 0, or a sort) it pushes the
	 * totals to the activity. It then ends the game when turns are used up, or shuffles when no
	 * swap can make a match, leaving input closed for the shuffled board's own scan.
	 * alreadyEnding keeps showWinAnimation from running twice.
	 */
	protected void doneAnimating() {
		requestLayout();

		// A set chain or sorted shows that a move produced clears. Both are reset here, so the
		// next scan starts a new cascade.
		if (chain > 0 || sorted) {
			chain = 0;
			sorted = false;

			if (sortLevel) {
				fruitActivity.updateValues(score, turns, sort1Remainder,
						sort2Remainder, sort3Remainder, sort4Remainder,
						sort5Remainder, sort6Remainder, sort7Remainder,
						sort8Remainder, sort9Remainder);
			} else {
				fruitActivity.updateValues(score, turns);
			}

			// Out of turns: wrappers are counted for the win check, and the ending starts only
			// once.
			if (turns < 1) {
				lookForWrappers();
				if (!alreadyEnding) {
					alreadyEnding = true;
					showWinAnimation();
				}
			} else if (noMovesExist()) {
				// No swap can make a run, so the activity shows a toast and the board is refilled.
				fruitActivity.displayToast(1);
				shuffleCandy();
				// The shuffled board's own scan ends in doneAnimating, which opens input.
				return;
			}

		} else {

			if (sortLevel) {
				fruitActivity.updateValues(score, turns, sort1Remainder,
						sort2Remainder, sort3Remainder, sort4Remainder,
						sort5Remainder, sort6Remainder, sort7Remainder,
						sort8Remainder, sort9Remainder);
			} else {
				fruitActivity.updateValues(score, turns);
			}

			if (turns < 1) {
				lookForWrappers();
				if (!alreadyEnding) {
					alreadyEnding = true;
					showWinAnimation();
				}
			}
		}

		// A level that ran out of time ends on the figures the board settled on.
		if (delayEndScreen && !alreadyEnding) {
			alreadyEnding = true;
			showWinAnimation();
		}

		dontEndYet = false;

		// Input reopens 250 ms later unless the level is ending, and dontBreakIce is cleared at
		// the same point.
		inputController.postDelayed(new Runnable() {
			public void run() {
				acceptInput = !alreadyEnding;
				dontBreakIce = false;
			}
		}, 250);

	}

	/**
	 * A candy can swap up when the cell above is inside the board, playable and has a barrier
	 * below 1. The other three directions test their neighbour the same way. noMovesExist checks
	 * the candy's own cell.
	 */
	private boolean canMoveUp(FruitView candy) {
		return candy.getRow() > 0
				&& levelMap[candy.getRow() - 1][candy.getCol()] == 1
				&& barrierMask[candy.getRow() - 1][candy.getCol()] < 1;
	}

	private boolean canMoveRight(FruitView candy) {
		return candy.getCol() < 8
				&& levelMap[candy.getRow()][candy.getCol() + 1] == 1
				&& barrierMask[candy.getRow()][candy.getCol() + 1] < 1;
	}

	private boolean canMoveDown(FruitView candy) {
		return candy.getRow() < 8
				&& levelMap[candy.getRow() + 1][candy.getCol()] == 1
				&& barrierMask[candy.getRow() + 1][candy.getCol()] < 1;
	}

	private boolean canMoveLeft(FruitView candy) {
		return candy.getCol() > 0
				&& levelMap[candy.getRow()][candy.getCol() - 1] == 1
				&& barrierMask[candy.getRow()][candy.getCol() - 1] < 1;
	}

	// tries every legal swap on the board; true when none of them makes a match
	private boolean noMovesExist() {
		// Every cell's candy, or null for an empty one. Any null makes the method return false at
		// once, as if moves existed.
		mirrorList = new HashSet<FruitView>();

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				FruitView toAdd = findFruitView(c, r);
				mirrorList.add(toAdd);
			}
		}

		if (levelMap != null && barrierMask != null && mirrorList != null) {

			// HashSet order is arbitrary, so the first hint found need not be the top-left one.
			for (FruitView currentCandy : mirrorList) {

				if (currentCandy == null) {
					return false;
				}

				if (levelMap[currentCandy.getRow()][currentCandy.getCol()] != 0
						&& barrierMask[currentCandy.getRow()][currentCandy
								.getCol()] <= 0) {

					hintRow = currentCandy.getRow();
					hintCol = currentCandy.getCol();

					// Each try exchanges only the two fruitType fields, leaving views and images
					// alone. It probes with checkMatches(true) and restores both types whatever
					// the result. chain is 0 here, because doneAnimating clears it first, so a
					// probe with no run returns false. The probe still nulls the swap candies and
					// clears playerMoved.
					if (canMoveUp(currentCandy)) {
						FruitView candy1 = currentCandy;
						FruitView candy2 = findFruitView(candy1.getCol(),
								candy1.getRow() - 1);
						int c1Type = candy1.fruitType;
						int c2Type = candy2.fruitType;
						candy1.fruitType = c2Type;
						candy2.fruitType = c1Type;

						if (checkMatches(true)) {
							candy1.fruitType = c1Type;
							candy2.fruitType = c2Type;
							return false;
						}

						candy1.fruitType = c1Type;
						candy2.fruitType = c2Type;
					}

					if (canMoveRight(currentCandy)) {
						FruitView candy1 = currentCandy;
						FruitView candy2 = findFruitView(candy1.getCol() + 1,
								candy1.getRow());
						int c1Type = candy1.fruitType;
						int c2Type = candy2.fruitType;
						candy1.fruitType = c2Type;
						candy2.fruitType = c1Type;

						if (checkMatches(true)) {
							candy1.fruitType = c1Type;
							candy2.fruitType = c2Type;
							return false;
						}

						candy1.fruitType = c1Type;
						candy2.fruitType = c2Type;
					}

					if (canMoveDown(currentCandy)) {
						FruitView candy1 = currentCandy;
						FruitView candy2 = findFruitView(candy1.getCol(),
								candy1.getRow() + 1);
						int c1Type = candy1.fruitType;
						int c2Type = candy2.fruitType;
						candy1.fruitType = c2Type;
						candy2.fruitType = c1Type;

						if (checkMatches(true)) {
							candy1.fruitType = c1Type;
							candy2.fruitType = c2Type;
							return false;
						}

						candy1.fruitType = c1Type;
						candy2.fruitType = c2Type;
					}

					if (canMoveLeft(currentCandy)) {
						FruitView candy1 = currentCandy;
						FruitView candy2 = findFruitView(candy1.getCol() - 1,
								candy1.getRow());
						int c1Type = candy1.fruitType;
						int c2Type = candy2.fruitType;
						candy1.fruitType = c2Type;
						candy2.fruitType = c1Type;

						if (checkMatches(true)) {
							candy1.fruitType = c1Type;
							candy2.fruitType = c2Type;
							return false;
						}

						candy1.fruitType = c1Type;
						candy2.fruitType = c2Type;
					}

				} else {
					hintRow = -1;
					hintCol = -1;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Counts cells at wrapper value 1 or 2; bonus-zone cells at 3 never count. showWinAnimation
	 * compares the result with 0.
	 */
	public void lookForWrappers() {
		int totalWraps = 0;

		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (wrapperMap[r][c] == 1 || wrapperMap[r][c] == 2) {
					totalWraps++;
				}
			}
		}

		fruitActivity.wrapsRemaining = totalWraps;
	}

	/**
	 * One board cell as an ImageView. col and row are logical coordinates that onLayout turns into
	 * a position, and fruitType is 0 to 5 for plain candies and 6 for a super candy. deltaY
	 * carries the pixel drop from findCandyAbove to animateCandyDrop. GameView reads and writes
	 * these private fields directly, which Java allows for an inner class.
	 */
	protected class FruitView extends ImageView {
		private int col;
		private int row;
		private int fruitType;
		private boolean wrapped;
		private boolean striped;
		private boolean superCandy;
		private AnimationDrawable animation;
		private int deltaY;

		/**
		 * The type must be 0 to 5, since it indexes candyTypes. Every candy routes its touches to
		 * GameView.onTouch, which receives the candy as the view argument.
		 */
		protected FruitView(Context context, int col, int row, int fruitType) {
			super(context);

			this.col = col;
			this.row = row;
			this.fruitType = fruitType;
			this.animation = null;
			this.deltaY = 0;
			this.striped = false;
			this.wrapped = false;
			this.superCandy = false;

			Drawable image = getResources().getDrawable(candyTypes[fruitType]);

			setImageDrawable(image);
			setClickable(true);
			setOnTouchListener(GameView.this);

		}

		public boolean isWrapped() {
			return wrapped;
		}

		/**
		 * Recolours a plain or striped candy, keeping the stripe image; super candies are left
		 * unchanged. A wrapped candy gets the plain or striped image.
		 */
		public void changeColor(int color) {
			if (!superCandy) {
				this.fruitType = color;

				Drawable image;
				if (striped) {
					image = getResources().getDrawable(stripedTypes[color]);
				} else {
					image = getResources().getDrawable(candyTypes[color]);
				}

				setImageDrawable(image);
			}
		}

		/**
		 * Sets the wrapped image only when true. false changes the flag and leaves the image.
		 */
		public void setWrapped(boolean wrapped) {
			this.wrapped = wrapped;

			if (wrapped) {

				Drawable image = getResources().getDrawable(
						wrappedTypes[fruitType]);

				setImageDrawable(image);

			}
		}

		public boolean isStriped() {

			return striped;
		}

		/**
		 * Sets the flag only; callers set the striped image themselves.
		 */
		public void setStriped(boolean striped) {

			this.striped = striped;

		}

		public boolean isSuper() {
			return superCandy;
		}

		/**
		 * Sets the flag only; callers also set fruitType to 6 and the super image.
		 */
		public void setSuper(boolean superCandy) {
			this.superCandy = superCandy;
		}

		public void setAnimDrawable(AnimationDrawable animation) {
			this.animation = animation;
		}

		public AnimationDrawable getAnimDrawable() {

			return animation;

		}

		public int getFruitType() {
			return fruitType;
		}

		/**
		 * Picks a type from 1 to 3 inclusive, as nextInt(3) + 1. The image comes from fruit_ids
		 * and the animation from burstAnimations, so fruit_ids needs at least four entries.
		 */
		public void setRandomType() {
			int min = 1;
			int max = 3;

			fruitType = random.nextInt(max - min + 1) + min;

			Drawable image = getResources().getDrawable(fruit_ids[fruitType]);

			setImageDrawable(image);
			this.animation = GameView.this.burstAnimations[fruitType];
		}

		public int getCol() {

			return this.col;
		}

		public int getRow() {

			return this.row;
		}

		/**
		 * Changes the logical position only; the view moves at the next layout pass.
		 */
		public void setCol(int _col) {
			this.col = _col;
		}

		public void setRow(int _row) {
			this.row = _row;
		}

		
	}

	/**
	 * Adapter that calls run() when the animation starts, not when it ends. swapFruit and
	 * swapFruitBack therefore post their follow-up after a delay equal to the slide.
	 */
	private abstract class RunAfter implements Animation.AnimationListener, Runnable {
		public void onAnimationEnd(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			run();
		}
	}
}
