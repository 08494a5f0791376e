/*
 * Overlays a square 9-by-9 grid of stone or ice barrier tiles on the board, each tile an ImageView
 * child placed by its column and row. initBarriers stores the owning activity and a barrier map,
 * then rebuilds the children. updateVisibility repeats that rebuild from the stored state, so
 * initBarriers has to run first. onMeasure picks the square size, and onLayout cuts it into ninths
 * to place each tile. smashBarrier and makeIceBlock find tiles by grid position among the
 * children, and every tile routes its touches to onTouch, which passes them to the GameView only
 * while hammerRaised is set.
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

public class BarrierView extends ViewGroup implements View.OnTouchListener {

	public static final String ENCODED_STRING = "8uEtW+5vDgPCsPng4FTQ4zTLMFLuU8vw5m/+kfMnMs8Ca6roUDRCTUmDPVoi4EB4GBuKR3DD";
	 
    /**
     * One grid tile. It starts with the stone image and, being clickable, sends its touch events
     * to the enclosing BarrierView's onTouch.
     */
    protected class Barrier extends ImageView {
 
        /**
         * col and row are what onLayout uses to place the tile and what smashBarrier and
         * makeIceBlock match on. barrierType holds the constructor's fruitType, which every caller
         * in this class passes as 0.
         */
        private int col, row, barrierType;
        private AnimationDrawable animation;
        private int deltaY;
        /**
         * Set only by makeIce; nothing in this class clears it.
         */
        public boolean iceBlock;
        
        protected Barrier(Context context, int col, int row, int fruitType) {
        	super(context);
            this.col = col;
            this.row = row;
            this.barrierType = fruitType;
            animation = null;
            deltaY = 0;
            iceBlock = false;
            
            Drawable image = getResources().getDrawable(R.drawable.stoneblock);

            setImageDrawable(image);
            setClickable(true);
            // Registering the outer view as listener is what lets a touch on any tile reach
            // BarrierView.onTouch.
            setOnTouchListener(BarrierView.this);
            
        }
        
        public void setAnimDrawable(AnimationDrawable newAnim) {
        	animation = newAnim;
        }
        
        public AnimationDrawable getAnimDrawable() {
        	return animation;
        }
        
        /**
         * Switches the tile to the ice image and flags it without touching visibility, so a hidden
         * tile stays hidden unless the caller shows it, as makeIceBlock does.
         */
        public void makeIce()
        {
        	iceBlock = true;
        	Drawable image = getResources().getDrawable(R.drawable.iceblock);
        	setImageDrawable(image);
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
	
	/**
	 * Indexed [row][col] over 9 by 9: any value of 1 or more makes a tile, 2 makes it ice, and 0
	 * leaves the cell empty.
	 */
	int[][] barrierMap;
	
	int size;
  	int oneNinth;
  	int count;
  	int colWidth;
  	/**
  	 * Must be set through setGameView before a tile is touched while hammerRaised is true.
  	 */
  	GameView gameView;
  	int hammerCount = 0;
  	/**
  	 * While false, tile touches are not passed on to the GameView.
  	 */
  	boolean hammerRaised = false;
  	/**
  	 * Its map array decides, cell by cell, whether a barrier tile is actually added as a child.
  	 */
  	FruitActivity activity;
  	
  	public BarrierView(Context context) {
        super(context);
        
 
    }
    
  	public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
 
    }
  	
  	public void setBarrierMap(int[][] map)
	{
		barrierMap =map;
	}
  	
  	
  	/**
  	 * Ignores the measure modes and takes the smaller offered side less 5 pixels, so the view is
  	 * always square; for example 480 by 800 gives 475 by 475 and colWidth 52.
  	 */
  	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        int size = Math.min(height-5,width-5);
        
        colWidth = size/9;
        
        
        setMeasuredDimension(size,size);

    }

    /**
     * Hides, rather than removes, the first child at the cell, so it keeps its child slot and
     * makeIceBlock can show it again. A cell with no child does nothing.
     */
    public void smashBarrier(int col, int row) {
        int count = getChildCount();
        
        
        for (int i = 0; i < count; i++) {
        	Barrier barrier = (Barrier)getChildAt(i);
            if (barrier.getCol() == col && barrier.getRow() == row)
            {
            	barrier.setVisibility(View.INVISIBLE);
            	break;
            }
        }
    }
    
/**
 * Unlike smashBarrier it does not stop at the first match: every child at the cell is made visible
 * and turned to ice. A cell whose tile was never added is left unchanged.
 */
public void makeIceBlock(int col, int row) {
        
    	int cCount = getChildCount();
        
        
    	for (int i = 0; i < cCount; i++) {
        	Barrier barrier = (Barrier)getChildAt(i);
            if (barrier.getCol() == col && barrier.getRow() == row)
            {
            	barrier.setVisibility(View.VISIBLE);
            	barrier.makeIce();
            }
        }
    }
    
    
    /**
     * Scans rows, then columns. A tile is added only where activity.map is nonzero at that cell;
     * otherwise it is set invisible and dropped, so later lookups by cell won't find it. For
     * example barrierMap[4][2] == 2 with activity.map[4][2] == 5 adds an ice tile at column 2, row
     * 4.
     */
    public void initBarriers(FruitActivity _activity, int[][] map)
    {
    	activity = _activity;
    	barrierMap = map;
    	// Clearing first keeps repeated calls from stacking duplicate tiles.
    	removeAllViews();
    	
    	
    	
    	for (int r = 0; r< 9; r++)
        {
        	for (int c = 0; c < 9; c++)
        	{
        		if (barrierMap[r][c] >= 1)
        		{
        			Barrier bView = new Barrier(getContext(), c,r,0);
        			if (barrierMap[r][c] ==2) bView.makeIce();
        			if (activity.map[r][c] == 0)
	    	        {
        				bView.setVisibility(View.INVISIBLE);
	    	        }else {addView(bView);}
        		}
        	}
        	
        }
    	
    	
    }
    
    
	/**
	 * Rebuilds every tile from the stored barrierMap and activity.map. This drops any hiding or
	 * icing done through smashBarrier or makeIceBlock on the old children, and it needs activity
	 * already set by initBarriers.
	 */
	public void updateVisibility()
	{
		 
		removeAllViews();
		
		for (int r = 0; r< 9; r++)
        {
        	for (int c = 0; c < 9; c++)
        	{
        		if (barrierMap[r][c] >= 1)
        		{
        			Barrier bView = new Barrier(getContext(), c,r, 0);
        			if (barrierMap[r][c] ==2) bView.makeIce();
        			if (activity.map[r][c] == 0)
	    	        {
        				bView.setVisibility(View.INVISIBLE);
	    	        }else {addView(bView);}
        		}
        	}
        	
        }
        
	}
 
    /**
     * Cells are sized from the laid-out width, not colWidth. A 450-pixel view gives 50-pixel
     * cells, so a tile at column 3, row 2 spans 150,100 to 200,150. With 475 pixels, integer
     * division gives 52 and the last 7 pixels stay uncovered.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    	size = getWidth();

	       oneNinth = size/9;

        count = getChildCount();
        
        for (int i = 0; i < count; i++) {
            // The cast holds because only initBarriers and updateVisibility add children, and they
            // add only Barrier tiles.
            Barrier fView = (Barrier) this.getChildAt(i);
 
            int left = oneNinth*fView.getCol();
            int top = oneNinth*fView.getRow();
            int right = (oneNinth*fView.getCol()) + oneNinth;
            int bottom = (oneNinth*fView.getRow()) + oneNinth;
            
            fView.layout(left, top, right, bottom);
 
            
        }
    }
    
    public void setGameView(GameView gView)
    {
    	gameView = gView;
    }

	/**
	 * Returning false leaves the event unconsumed, so the tile's own touch handling still runs.
	 * useXandY is set on the GameView before each event is forwarded.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (hammerRaised)
		{
			gameView.useXandY = true;
			gameView.sendTouch(event);
		}
		return false;
	}
}
