/*
 * Shows a 9x9 board of overlay tiles built from an integer grid: value 1 becomes a plain wrapper,
 * 2 a gold wrapper and 3 a bonus cell. Any other value gets no tile. A tile whose cell in
 * activity.map is 0 starts invisible, and updateVisibility later reveals tiles whose cell there is
 * 1. One of the initWrappers overloads must run first, because it stores the activity that
 * updateWrappers and updateVisibility read. onMeasure keeps the view square, and onLayout places
 * each tile in a ninth of the width using the tile's stored column and row.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WrapperView extends ViewGroup implements View.OnTouchListener {
	/**
	 * An image tile that remembers its grid column and row for onLayout. The fruitType argument
	 * picks the drawable: 0 is plain, 1 is gold, 2 is bonus, and any other value falls back to
	 * plain.
	 */
	protected class Wrapper extends ImageView{
		private int col;
		private int row;
		private int barrierType;
		private AnimationDrawable animation;
		private int deltaY;
		
		protected Wrapper(Context context, int col, int row, int fruitType){
			super(context);
			this.col=col;
			this.row=row;
			barrierType = fruitType;
			this.animation=null;
			this.deltaY=0;

			Drawable image;
			switch(fruitType){
			case 0:
				image = getResources().getDrawable(R.drawable.wrapper);
				break;
			case 1:
				image = getResources().getDrawable(R.drawable.goldwrapper);
				break;
			case 2:
				image = getResources().getDrawable(R.drawable.bonuscell);
				break;
			default:
				image = getResources().getDrawable(R.drawable.wrapper);
				break;
			}
			this.setImageDrawable(image);
			this.setClickable(true);
			// The outer onTouch returns false, so the touch is not consumed and the ImageView's
			// own handling still runs.
			this.setOnTouchListener(WrapperView.this);
		}

		public void setAnimDrawable(AnimationDrawable newAnim){
			this.animation=newAnim;
		}
		public AnimationDrawable getAnimDrawable(){
			return this.animation;
		}

		public int getCol(){ return col;}
		public int getRow(){ return row;}

		/**
		 * These only change the stored position, so the tile moves at the next layout pass.
		 */
		public void setCol(int col){this.col=col;}
		public void setRow(int row){this.row=row;}
	}

	/**
	 * Indexed [row][col]; the loops assume at least 9x9.
	 */
	int[][] wrapperMap;
	/**
	 * Set only by initWrappers; left null until one of them has run.
	 */
	FruitActivity activity;
	int columnWidth;
	int size;
	int oneNinth;

	public WrapperView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public WrapperView(Context context){
		super(context);
	}

	public void setWrapperMap(int[][] map){
		wrapperMap=map;
	}

	/**
	 * Rebuilds every tile from a new grid, as initWrappers does, but reuses the activity already
	 * stored.
	 */
	public void updateWrappers(int[][] map){
		wrapperMap = map;
		this.removeAllViews();

		Wrapper wView;
		for(int r=0; r<9; r++){
			for(int c=0; c<9; c++){
				if(wrapperMap[r][c]==1){
					wView = new Wrapper(getContext(), c, r, 0);
					// A tile over a cell where activity.map is 0 is added hidden, so that
					// updateVisibility can show it once the cell opens.
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
				else if(wrapperMap[r][c]==2){
					wView = new Wrapper(getContext(), c, r, 1);
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
				else if(wrapperMap[r][c]==3){
					wView = new Wrapper(getContext(), c, r, 2);
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
			}
		}

		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
	    
	    // square board, slightly smaller than the available space
	    int size = ((parentHeight-5) < (parentWidth-5))? (parentHeight-5):(parentWidth-5);
	    // For example, a 1000x720 parent gives size 715 and columnWidth 79.
	    columnWidth = size/9;
	    
	    this.setMeasuredDimension(size, size);
	}

	public void initWrappers(FruitActivity _activity, int[][] map){
		this.activity=_activity;
		wrapperMap = map;
		this.removeAllViews();

		Wrapper wView;
		for(int r=0; r<9; r++){
			for(int c=0; c<9; c++){
				if(wrapperMap[r][c]==1){
					wView = new Wrapper(getContext(), c, r, 0);
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
				else if(wrapperMap[r][c]==2){
					wView = new Wrapper(getContext(), c, r, 1);
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
				else if(wrapperMap[r][c]==3){
					wView = new Wrapper(getContext(), c, r, 2);
					if(activity.map[wView.row][wView.col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
			}
		}

		requestLayout();
	}

	/**
	 * Only ever reveals tiles; it never hides a tile whose cell goes back to 0.
	 */
	public void updateVisibility(){
		int count = this.getChildCount();
		Wrapper fView;
		for(int i=0; i<count; i++){
			fView = (Wrapper)this.getChildAt(i);
			if(activity.map[fView.row][fView.col]==1){
				fView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * When bonusZone is false, value-3 cells get no tile. When it is true they get bonus tiles. A
	 * cell holds one value, so it still gets at most one tile.
	 */
	public void initWrappers(FruitActivity _activity, int[][] map, boolean bonusZone){
		activity=_activity;
		wrapperMap=map;
		this.removeAllViews();

		Wrapper wView;
		for(int row=0; row<9; row++){
			for(int col=0; col<9; col++){
				if(bonusZone){
					if(wrapperMap[row][col]==3){
						wView = new Wrapper(getContext(), col, row, 2);	
						if(activity.map[row][col]==0){
							wView.setVisibility(View.INVISIBLE);
						}
						this.addView(wView);
					}
				}
				if(wrapperMap[row][col]==1){
					wView = new Wrapper(getContext(), col, row, 0);
					if(activity.map[row][col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
				else if(wrapperMap[row][col]==2){
					wView = new Wrapper(getContext(), col, row, 1);
					if(activity.map[row][col]==0){
						wView.setVisibility(View.INVISIBLE);
					}
					this.addView(wView);
				}
			}
		}

		requestLayout();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// oneNinth comes from the laid-out width rather than columnWidth. At width 715 it is 79,
		// so the tile at column 3, row 2 spans (237,158) to (316,237). The last 4 pixels at the
		// right and bottom stay empty.
		size = this.getWidth();
		oneNinth = size/9;
		
		final int count = this.getChildCount();
		for(int i=0; i<count; i++){
			Wrapper fView = (Wrapper)this.getChildAt(i);

			final int childLeft = oneNinth * fView.getCol();
			final int childTop = oneNinth * fView.getRow();
			final int childRight = oneNinth * fView.getCol() + oneNinth;
			final int childBottom = oneNinth * fView.getRow() + oneNinth;

			fView.layout(childLeft, childTop, childRight, childBottom);
		}

	}
}
