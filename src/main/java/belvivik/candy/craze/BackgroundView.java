/*
 * Builds the square board as one image cell for each level-map entry equal to 1. Each cell is
 * placed by its own column and row. initCells must run first so that children exist; onMeasure
 * then fixes a square size and onLayout splits the real width into ninths. setCellLocked finds the
 * child at a given column and row and swaps its image between the locked and normal drawables.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BackgroundView extends ViewGroup {

	FruitActivity activity;

	int[][] candyMap;

	int colWidth;

	int size;

	int oneNinth;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackgroundView(Context context) {
		super(context);
	}

	/**
	 * Updates candyMap
	 * 
	 * @param map map of board candies
	 */
	public void setBackgroundMap(int[][] map) {
		this.candyMap = map;
	}

	/**
	 * Method creates new game field
	 * 
	 * @param _activity owning activity
	 * @param map map of board candies
	 */
	public void initCells(FruitActivity _activity, int[][] map) {
		activity = _activity;
		this.candyMap = map;
		// Clears cells from any earlier call so that re-initialising does not stack a second set
		// of children; the loops below expect a map of at least 9 by 9.
		removeAllViews();
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++) {
				if (candyMap[r][c] == 1) {
					CandyCell cell = new CandyCell(getContext(), c, r, 0);
					addView(cell);
				}
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Takes the smaller parent side minus 5 so the board stays square, e.g. a 1080 by 1500
		// parent gives 1075 by 1075.
		int size = Math.min(parentHeight - 5, parentWidth - 5);

		colWidth = size / 9;
		setMeasuredDimension(size, size);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		size = getWidth();
		// Integer division drops the remainder: 1075 / 9 gives 119, so the cells span 1071 pixels
		// and leave 4 spare at the right and bottom.
		oneNinth = size / 9;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The cast holds as long as only initCells adds children, since it adds nothing but
			// CandyCell views.
			CandyCell cell = (CandyCell) getChildAt(i);
			int left = oneNinth * cell.getCol();
			int top = oneNinth * cell.getRow();
			int right = oneNinth * cell.getCol() + oneNinth;
			int bottom = oneNinth * cell.getRow() + oneNinth;

			cell.layout(left, top, right, bottom);
		}
	}

	/**
	 * Locks or unlocks the cell at the given position
	 * 
	 * @param column number of column
	 * @param row number of row
	 * @param lock to lock or unlock the cell
	 */
	public void setCellLocked(int column, int row, boolean lock) {
		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			CandyCell cell = (CandyCell) getChildAt(i);
			// Every child is checked; if no cell sits at that position, nothing changes.
			if (cell.col == column && cell.row == row)
			{
				if(lock)
				{
					cell.lockCell();
				}
				else
				{
					cell.unlockCell();
				}
			}
				
		}
	}

	/**
	 * Class that holds Cell for drawing and some operations with it.
	 */
	protected class CandyCell extends ImageView {

		private int barrierType;
		private int col;
		private int row;
		private int deltaY;
		private AnimationDrawable animation;

		protected CandyCell(Context context, int col, int row, int fruitType) {
			super(context);
			this.col = col;
			this.row = row;
			// initCells passes 0 here, so cells built there start with barrierType 0.
			barrierType = fruitType;
			animation = null;
			deltaY = 0;

			Drawable image = getResources().getDrawable( R.drawable.cellback );
			this.setImageDrawable(image);
			
			this.setClickable(false);
		}

		public void setAnimDrawable(AnimationDrawable newAnim) {
			animation = newAnim;
		}

		public AnimationDrawable getAnimDrawable() {
			return animation;
		}
		public void lockCell()
		{
			Drawable image = getResources().getDrawable( R.drawable.cellbacklocked );
			this.setImageDrawable(image);
		}
		
		public void unlockCell()
		{
			Drawable image = getResources().getDrawable( R.drawable.cellback );
			this.setImageDrawable(image);
		}

		public int getCol() {
			return col;
		}

		public int getRow() {
			return row;
		}

		public void setCol(int col) {
			this.col = col;
		}

		public void setRow(int row) {
			this.row = row;
		}
	}

}
