package belvivik.candy.craze;

/**
 * Data of the 110 levels. Every map is int[9][9], indexed [row][col], with row 0 at the top and
 * row 8 at the bottom. Level maps use 1 for a playable cell and 0 for a hole. Barrier maps use 0
 * for none, 1 for stone and 2 for ice. Wrapper maps use 0 for none, 1 for a wrapper, 2 for a gold
 * wrapper (two layers) and 3 for a bonus cell. The getters return fresh copies, because GameView
 * writes into barrier and wrapper maps. A few shared shapes and patterns serve all levels; the
 * tables below pick one of each per level.
 */
public class CandyLevels {

	/**
	 * Turns per level. Timed levels get 99 so that the clock, not the turns, ends them. A sort
	 * level gets the turns in which a player who looks one move ahead and takes any swap that
	 * sorts emptied its sorters in three tries of four (75th percentile of 24 to 49 tries).
	 */
	static final int[] NUMBER_OF_TURNS = {
			// slot 0 (unused)
			20,
			// 1 to 10
			20, 20, 22, 22, 24, 24, 25, 25, 25, 25,
			// 11 to 20
			26, 26, 27, 27, 28, 28, 28, 28, 30, 99,
			// 21 to 30
			30, 30, 30, 30, 30, 120, 30, 30, 150, 32,
			// 31 to 40
			230, 32, 99, 32, 100, 32, 100, 32, 34, 34,
			// 41 to 50
			30, 32, 32, 310, 32, 34, 99, 34, 32, 35,
			// 51 to 60
			140, 34, 34, 34, 35, 36, 34, 38, 34, 34,
			// 61 to 70
			99, 36, 34, 55, 35, 50, 36, 35, 35, 36,
			// 71 to 80
			30, 34, 34, 430, 34, 36, 35, 99, 220, 36,
			// 81 to 90
			35, 36, 36, 35, 36, 330, 36, 36, 38, 36,
			// 91 to 100
			230, 36, 99, 36, 36, 38, 36, 150, 38, 38,
			// 101 to 110
			150, 38, 38, 130, 38, 40, 40, 99, 40, 40
	};

	/**
	 * Score goal per level: above what single runs of three make in the level's turns (their
	 * 85th percentile), within reach of play that looks for longer runs and cascades (30th
	 * percentile of a best-immediate-swap player), 19 tries each on the game screen. Fewer candy
	 * types cascade far more, so the goals drop where a type is added (levels 6, 16 and 26).
	 * Timed levels count the time limit at a move every 2 seconds plus the animations: about 120
	 * to 210 a second. Sort levels are won by sorting; there the goal only sets the mastery score.
	 */
	static final int[] TARGET_SCORE = {
			// slot 0 (unused)
			4000,
			// 1 to 10
			225000, 235000, 235000, 170000, 170000, 47000, 45000, 51000, 51000, 52000,
			// 11 to 20
			53000, 41000, 43000, 50000, 35000, 24500, 20000, 23000, 21500, 18000,
			// 21 to 30
			25500, 19000, 22500, 23500, 19500, 6000, 16000, 13000, 6000, 15500,
			// 31 to 40
			8000, 16000, 14500, 17000, 7000, 17000, 6400, 17500, 15500, 17500,
			// 41 to 50
			20500, 21000, 20000, 6400, 18500, 20000, 16500, 18500, 18500, 21500,
			// 51 to 60
			6400, 16500, 17000, 19000, 21000, 20500, 20500, 17500, 20500, 22000,
			// 61 to 70
			13500, 18000, 19500, 7200, 18000, 8000, 19000, 23000, 20000, 18500,
			// 71 to 80
			28500, 19000, 27000, 7200, 36500, 22000, 14500, 24500, 7200, 15000,
			// 81 to 90
			30500, 22500, 21000, 25000, 21000, 8000, 36500, 22000, 20500, 23000,
			// 91 to 100
			7200, 27000, 18500, 17500, 23500, 20500, 24500, 7600, 20500, 30500,
			// 101 to 110
			7600, 19500, 23500, 7600, 29000, 22000, 25000, 18500, 41500, 19000
	};

	/** Time limit per level in seconds; 0 means the level is not timed. */
	static final int[] TIME_LIMIT = {
			// slot 0 (unused)
			0,
			// 1 to 10
			  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,
			// 11 to 20
			  0,   0,   0,   0,   0,   0,   0,   0,   0,  90,
			// 21 to 30
			  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,
			// 31 to 40
			  0,   0, 100,   0,   0,   0,   0,   0,   0,   0,
			// 41 to 50
			  0,   0,   0,   0,   0,   0, 110,   0,   0,   0,
			// 51 to 60
			  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,
			// 61 to 70
			110,   0,   0,   0,   0,   0,   0,   0,   0,   0,
			// 71 to 80
			  0,   0,   0,   0,   0,   0,   0, 120,   0,   0,
			// 81 to 90
			  0,   0,   0,   0,   0,   0,   0,   0,   0,   0,
			// 91 to 100
			  0,   0, 120,   0,   0,   0,   0,   0,   0,   0,
			// 101 to 110
			  0,   0,   0,   0,   0,   0,   0, 120,   0,   0
	};

	// ---------------------------------------------------------------------------------------
	// Board shapes (1 playable, 0 hole)
	// ---------------------------------------------------------------------------------------

	/** All 81 cells open. */
	private static final int[][] FULL = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** The four corner cells cut. */
	private static final int[][] CORNERS = {
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 } };

	/** Three cells cut at each corner. */
	private static final int[][] BIG_CORNERS = {
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 } };

	/** A wide cross: a 2x2 block cut at each corner. */
	private static final int[][] CROSS = {
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 } };

	/** A diamond with flattened points. */
	private static final int[][] DIAMOND = {
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 } };

	/** A notch of three columns cut into the top two rows. */
	private static final int[][] TOP_NOTCH = {
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** A notch of three columns cut into the bottom two rows. */
	private static final int[][] BOTTOM_NOTCH = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 } };

	/** Three cells cut from the middle of each side. */
	private static final int[][] SIDE_NOTCHES = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** A 3x3 hole in the middle. */
	private static final int[][] CENTER_HOLE = {
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 0, 0, 0, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** Lock stage 1: columns 0 to 5 open (level 56). */
	private static final int[][] COLUMNS_0_TO_5 = {
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 } };

	/** Lock stage 1: columns 0 to 4 open (level 58). */
	private static final int[][] COLUMNS_0_TO_4 = {
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 0, 0, 0, 0 } };

	/** Lock stage 1: columns 1 to 7 open (level 62). */
	private static final int[][] COLUMNS_1_TO_7 = {
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			{ 0, 1, 1, 1, 1, 1, 1, 1, 0 } };

	/** Lock stage 1: columns 2 to 6 open (levels 76, 99 and 107). */
	private static final int[][] COLUMNS_2_TO_6 = {
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 } };

	/** Lock stage 1: columns 3 to 8 open (levels 83 and 89). */
	private static final int[][] COLUMNS_3_TO_8 = {
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 } };

	/** Lock stage 1: the top-left 4x3 block closed (level 64). */
	private static final int[][] TOP_LEFT_CLOSED = {
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** Lock stage 1: the top three rows closed but for columns 3 to 5 (level 67). */
	private static final int[][] TOP_SIDES_CLOSED = {
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** Lock stage 1: the two outer columns on each side closed in rows 0 to 4 (levels 96, 110). */
	private static final int[][] UPPER_SIDES_CLOSED = {
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** The shapes the SHAPE_OF_LEVEL table picks from, with their indexes. */
	private static final int[][][] SHAPES = {
			FULL, // 0
			CORNERS, // 1
			BIG_CORNERS, // 2
			CROSS, // 3
			DIAMOND, // 4
			TOP_NOTCH, // 5
			BOTTOM_NOTCH, // 6
			SIDE_NOTCHES, // 7
			CENTER_HOLE, // 8
			COLUMNS_0_TO_5, // 9
			COLUMNS_0_TO_4, // 10
			COLUMNS_1_TO_7, // 11
			COLUMNS_2_TO_6, // 12
			COLUMNS_3_TO_8, // 13
			TOP_LEFT_CLOSED, // 14
			TOP_SIDES_CLOSED, // 15
			UPPER_SIDES_CLOSED // 16
	};

	/** Board of each level as an index into SHAPES; for a lock level, its stage-1 board. */
	private static final int[] SHAPE_OF_LEVEL = {
			// slot 0 (unused)
			0,
			// 1 to 10
			 0,  0,  1,  3,  5,  0,  2,  0,  1,  7,
			// 11 to 20
			 0,  6,  4,  3,  8,  0,  0,  1,  5,  0,
			// 21 to 30
			 7,  3,  2,  6,  4,  0,  1,  8,  1,  0,
			// 31 to 40
			 5,  3,  0,  7,  7,  2,  3,  4,  6,  0,
			// 41 to 50
			 0,  1,  7,  7,  3,  5,  0,  2,  4,  0,
			// 51 to 60
			 2,  8,  1,  7,  0,  9,  3, 10,  5,  2,
			// 61 to 70
			 0, 11,  4, 14,  6,  8, 15,  0,  7,  0,
			// 71 to 80
			 0,  1,  3,  5,  2, 12,  8,  0,  7,  4,
			// 81 to 90
			 5,  0, 13,  7,  1,  0,  3,  6, 13,  2,
			// 91 to 100
			 3,  0,  0,  5,  8, 16,  7,  8, 12,  0,
			// 101 to 110
			 2,  1,  3,  3,  4,  0, 12,  0,  2, 16
	};

	// ---------------------------------------------------------------------------------------
	// Later lock stages, switched in by GameView.openLock(). Read-only.
	// ---------------------------------------------------------------------------------------

	/** Level 56, stage 2: all open but for the top-right 3x3 block. */
	static final int[][] LEVEL_56_LOCK_2 = {
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1, 1 } };

	/** Level 56, stage 3: the whole board. */
	static final int[][] LEVEL_56_LOCK_3 = copy(FULL);

	/** Level 58, stage 2: columns 0 to 6 open. */
	static final int[][] LEVEL_58_LOCK_2 = {
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 },
			{ 1, 1, 1, 1, 1, 1, 1, 0, 0 } };

	/** Level 58, stages 3 and 4: the whole board. */
	static final int[][] LEVEL_58_LOCK_3 = copy(FULL);

	/** Level 62, stage 2: the whole board. */
	static final int[][] LEVEL_62_LOCK_2 = copy(FULL);

	/** Level 64, stage 2: the whole board; its sorter columns 1 and 3 stay open. */
	static final int[][] LEVEL_64_LOCK_2 = copy(FULL);

	/** Level 67, stage 2: the whole board. */
	static final int[][] LEVEL_67_LOCK_2 = copy(FULL);

	/** Level 76, stage 2: the whole board. */
	static final int[][] LEVEL_76_LOCK_2 = copy(FULL);

	/** Level 83, stage 2: the whole board. */
	static final int[][] LEVEL_83_LOCK_2 = copy(FULL);

	/** Level 89, stage 2: the whole board. */
	static final int[][] LEVEL_89_LOCK_2 = copy(FULL);

	/** Level 96, stage 2: the whole board. */
	static final int[][] LEVEL_96_LOCK_2 = copy(FULL);

	/** Level 99, stage 2: the whole board. */
	static final int[][] LEVEL_99_LOCK_2 = copy(FULL);

	/** Level 107, stage 2: columns 1 to 7 open. */
	static final int[][] LEVEL_107_LOCK_2 = copy(COLUMNS_1_TO_7);

	/** Level 107, stage 3: the whole board. */
	static final int[][] LEVEL_107_LOCK_3 = copy(FULL);

	/** Level 110, stage 2: the whole board. */
	static final int[][] LEVEL_110_LOCK_2 = copy(FULL);

	// ---------------------------------------------------------------------------------------
	// Barrier patterns (1 stone, 2 ice). Nothing is ever placed on row 8, where sorters and
	// padlocks sit.
	// ---------------------------------------------------------------------------------------

	/** Four single stones. */
	private static final int[][] STONE_FOUR = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A bar of three stones in the middle. */
	private static final int[][] STONE_BAR = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Two short pillars of stone. */
	private static final int[][] STONE_PILLARS = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Stones along a diagonal. */
	private static final int[][] STONE_DIAGONAL = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Four stones around the middle. */
	private static final int[][] STONE_RING = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A 3x3 block of ice in the middle. */
	private static final int[][] ICE_CENTER = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A band of five ice blocks. */
	private static final int[][] ICE_BAND = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 2, 2, 2, 2, 2, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Two rows of spaced ice blocks. */
	private static final int[][] ICE_CHECKER = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 2, 0, 2, 0, 2, 0, 2, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 2, 0, 2, 0, 2, 0, 2, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Two stones over a short band of ice. */
	private static final int[][] STONE_AND_ICE = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 0, 0, 0, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A stone in the middle ringed by four ice blocks. */
	private static final int[][] ICE_AROUND_STONE = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 2, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 1, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 2, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Ice in the two top corners. */
	private static final int[][] ICE_CORNERS = {
			{ 2, 2, 0, 0, 0, 0, 0, 2, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** The barrier patterns the BARRIERS_OF_LEVEL table picks from; null means none. */
	private static final int[][][] BARRIERS = {
			null, // 0
			STONE_FOUR, // 1
			STONE_BAR, // 2
			STONE_PILLARS, // 3
			STONE_DIAGONAL, // 4
			STONE_RING, // 5
			ICE_CENTER, // 6
			ICE_BAND, // 7
			ICE_CHECKER, // 8
			STONE_AND_ICE, // 9
			ICE_AROUND_STONE, // 10
			ICE_CORNERS // 11
	};

	/** Barriers of each level as an index into BARRIERS. Stone from 17, ice from 41. */
	private static final int[] BARRIERS_OF_LEVEL = {
			// slot 0 (unused)
			0,
			// 1 to 10
			 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,
			// 11 to 20
			 0,  0,  0,  0,  0,  0,  1,  2,  3,  0,
			// 21 to 30
			 1,  5,  1,  3,  2,  0,  4,  1,  0,  5,
			// 31 to 40
			 0,  1,  3,  2,  0,  4,  1,  0,  5,  1,
			// 41 to 50
			 6,  7,  6,  8,  9, 11,  7,  3,  6,  9,
			// 51 to 60
			 8,  8,  5,  9, 10,  7,  6,  3,  8, 10,
			// 61 to 70
			 1,  5,  7,  7,  9,  0,  9, 11,  3,  5,
			// 71 to 80
			 0,  1,  7,  0,  8,  6,  1,  8,  8,  5,
			// 81 to 90
			 6,  9,  8, 10,  3,  0,  1,  7,  2,  6,
			// 91 to 100
			 7,  4, 10,  1,  3,  7, 11,  1, 10,  9,
			// 101 to 110
			 6,  5,  8,  9, 10,  4,  6,  6,  1,  1
	};

	// ---------------------------------------------------------------------------------------
	// Wrapper patterns (1 wrapper, 2 gold wrapper) and bonus zones (3). Nothing is ever placed on
	// row 8 but by BONUS_CROSS, which only plain levels use.
	// ---------------------------------------------------------------------------------------

	/** A 3x3 block of wrappers in the middle. */
	private static final int[][] WRAP_CENTER = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 1, 1, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A row of five wrappers near the bottom. */
	private static final int[][] WRAP_LOW_ROW = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** One wrapper near each corner. */
	private static final int[][] WRAP_CORNERS = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 1, 0, 0, 0, 0, 0, 1, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A gold wrapper in the middle with four wrappers around it. */
	private static final int[][] WRAP_GOLD_CENTER = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 1, 2, 1, 0, 0, 0 },
			{ 0, 0, 0, 0, 1, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A row of five wrappers near the top. */
	private static final int[][] WRAP_TOP_ROW = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 1, 1, 1, 1, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Three gold wrappers near the top and three near the bottom. */
	private static final int[][] WRAP_GOLD_ROWS = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 2, 2, 2, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** Three gold wrappers down each side. */
	private static final int[][] WRAP_GOLD_SIDES = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 2, 0, 0, 0, 0, 0, 0, 0, 2 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A 3x3 bonus zone in the middle. */
	private static final int[][] BONUS_CENTER = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 3, 3, 3, 0, 0, 0 },
			{ 0, 0, 0, 3, 3, 3, 0, 0, 0 },
			{ 0, 0, 0, 3, 3, 3, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A 2x5 bonus zone near the bottom. */
	private static final int[][] BONUS_LOW = {
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 3, 3, 3, 3, 3, 0, 0 },
			{ 0, 0, 3, 3, 3, 3, 3, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A 2x3 bonus zone at the top. */
	private static final int[][] BONUS_TOP = {
			{ 0, 0, 0, 3, 3, 3, 0, 0, 0 },
			{ 0, 0, 0, 3, 3, 3, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 } };

	/** A bonus zone along the middle row and the middle column. */
	private static final int[][] BONUS_CROSS = {
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 3, 3, 3, 3, 3, 3, 3, 3, 3 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 },
			{ 0, 0, 0, 0, 3, 0, 0, 0, 0 } };

	/** The wrapper patterns the WRAPPERS_OF_LEVEL table picks from; null means none. */
	private static final int[][][] WRAPPERS = {
			null, // 0
			WRAP_CENTER, // 1
			WRAP_LOW_ROW, // 2
			WRAP_CORNERS, // 3
			WRAP_GOLD_CENTER, // 4
			WRAP_TOP_ROW, // 5
			WRAP_GOLD_ROWS, // 6
			WRAP_GOLD_SIDES, // 7
			BONUS_CENTER, // 8
			BONUS_LOW, // 9
			BONUS_TOP, // 10
			BONUS_CROSS // 11
	};

	/** Wrappers of each level as an index into WRAPPERS. Wrappers from 8, bonus zones from 71. */
	private static final int[] WRAPPERS_OF_LEVEL = {
			// slot 0 (unused)
			0,
			// 1 to 10
			 0,  0,  0,  0,  0,  0,  0,  1,  2,  0,
			// 11 to 20
			 3,  5,  1,  4,  2,  6,  0,  2,  0,  0,
			// 21 to 30
			 1,  0,  4,  5,  0,  0,  2,  3,  0,  6,
			// 31 to 40
			 0,  1,  0,  5,  0,  2,  0,  4,  3,  6,
			// 41 to 50
			 0,  5,  2,  0,  0,  1,  0,  4,  0,  6,
			// 51 to 60
			 0,  3,  3,  5,  2,  0,  5,  0,  2,  3,
			// 61 to 70
			 0,  5,  0,  0,  5,  0,  2,  1,  6,  4,
			// 71 to 80
			 8,  2,  9,  0, 11,  5,  6, 10,  0,  4,
			// 81 to 90
			 9,  3,  4, 10,  6,  0, 11,  3,  0,  7,
			// 91 to 100
			 0,  9,  0,  4, 10,  5,  1,  0,  2,  9,
			// 101 to 110
			 0,  6,  4,  0,  9,  7,  5,  0, 11,  4
	};

	// ---------------------------------------------------------------------------------------
	// Getters
	// ---------------------------------------------------------------------------------------

	/** A fresh copy of the level's board (stage 1 for a lock level). */
	static int[][] getLevelMap(int level) {
		return copy(SHAPES[SHAPE_OF_LEVEL[level]]);
	}

	/** A fresh barrier map for the level, covering all its stages: 0 none, 1 stone, 2 ice. */
	static int[][] getBarrierMap(int level) {
		return copy(BARRIERS[BARRIERS_OF_LEVEL[level]]);
	}

	/** A fresh wrapper map for the level: 0 none, 1 wrapper, 2 gold wrapper, 3 bonus cell. */
	static int[][] getWrapperMap(int level) {
		return copy(WRAPPERS[WRAPPERS_OF_LEVEL[level]]);
	}

	/** True for the levels whose padlocks GameView sets up. */
	static boolean hasLocks(int level) {
		switch (level) {
		case 56:
		case 58:
		case 62:
		case 64:
		case 67:
		case 76:
		case 83:
		case 89:
		case 96:
		case 99:
		case 107:
		case 110:
			return true;
		default:
			return false;
		}
	}

	/** True for the levels whose wrapper map holds bonus cells (code 3). */
	static boolean hasBonusZone(int level) {
		int[][] pattern = WRAPPERS[WRAPPERS_OF_LEVEL[level]];
		if (pattern == null) {
			return false;
		}
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				if (pattern[r][c] == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/** A deep copy of a 9x9 map; null gives an all-zero map. */
	private static int[][] copy(int[][] map) {
		int[][] result = new int[9][9];
		if (map != null) {
			for (int r = 0; r < 9; r++) {
				System.arraycopy(map[r], 0, result[r], 0, 9);
			}
		}
		return result;
	}
}
