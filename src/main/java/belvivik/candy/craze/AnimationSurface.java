/*
 * Draws short effects on a transparent surface layered above the game: a swimming shark, a bomb
 * blast, a hammer swing, and rising score texts. Callers start an effect through drawShark,
 * drawBomb, drawHammer or drawScore, which only set positions and flags. The thread started by
 * resume reads that shared state in run, clears the canvas and draws one frame of each active
 * effect. The shark and the hammer share animPosition and frameCount, so starting one resets the
 * other's sprite counter. Sprite sizes and grid positions come from rowHeight, which is one ninth
 * of the square view's side.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements Runnable for its own drawing thread and SurfaceHolder.Callback to build the sprite
 * bitmaps once the surface exists.
 */
public class AnimationSurface extends SurfaceView implements Runnable, SurfaceHolder.Callback  {

	static final long FPS = 40;
	
	static final int SHARK_ANIM_SPEED = 9;
	
	static final int BOMB_ANIM_SPEED = 8;
	
	static final int HAMMER_ANIM_SPEED = 3;
	
	/**
	 * Sprite index that both the shark and the hammer read and advance.
	 */
	int animPosition;
	
	Thread animThread = null;
	/**
	 * Volatile so the thread in run sees the false written by pause and leaves its loop.
	 */
	volatile boolean isRunning = true;
	
	boolean largeScreen;
	
	int sharkX;
	int sharkY;
	/**
	 * Side of one grid cell in pixels, with nine cells across the view; every sprite size and
	 * effect position scales from it.
	 */
	int rowHeight;
	int screenWidth;
	/**
	 * Extra pixels added to the shark's x on each frame, on top of the base 9.
	 */
	int sharkAdjust = 0;
	
	/**
	 * Added to every score text size. setParentActivity makes it 20 on large screens.
	 */
	int fontAdjust = 0;
	
	/**
	 * Multiplies each score's upward speed. It is 1 by default and 2 on large screens.
	 */
	int fontSpeedAdjust = 1;
	
	boolean drawShark = false;
	
	boolean drawBomb = false;
	
	boolean drawHammer = false;

	boolean hammerRight = false;
	
	Bitmap[] sharkImages;
	
	Bitmap[] bombImages;
	
	/**
	 * Nineteen entries that play ten swing frames forward and then back, so the swing ends on its
	 * first pose.
	 */
	Bitmap[] hammerImages;
	
	Bitmap[] hammerImagesRight;
	
	/**
	 * Points at hammerImages or hammerImagesRight, chosen in drawHammer by the target column.
	 */
	Bitmap[] currentHammer;
	
	int bombX;
	
	int bombY;
	
	/**
	 * Index into bombImages of the blast frame being shown.
	 */
	int bombPosition;
	
	/**
	 * Number of loop frames the current blast image has been shown; it wraps at BOMB_ANIM_SPEED.
	 */
	int bombCount;
	
	int hammerX;
	
	int hammerY;
	
	int barrierRow;
	
	int barrierCol;
	
    public static final String k1 = "YOUR_PUBLIC_KEY_PART";
	
	HashSet<TextAnim> scores;
	
	/**
	 * The drawing thread removes finished entries while it iterates this list. Iterators of
	 * CopyOnWriteArrayList work on a snapshot, so this removal throws no
	 * ConcurrentModificationException.
	 */
	CopyOnWriteArrayList<TextAnim> allScores;
	
	HashSet<TextAnim> removeList;
	
	SurfaceHolder animHolder;
    
	Canvas canvas;
	
	/**
	 * Its CLEAR transfer mode wipes every pixel to transparent, so only the current frame's
	 * sprites appear over the views beneath.
	 */
	Paint clearPaint;
	
	Paint scorePaint;
	
	Paint greenScorePaint;
	
	Paint blueScorePaint;
	
	/**
	 * Direction of the shark's ping-pong through its three images.
	 */
	boolean goingUp;
	
	/**
	 * Frame counter shared by the shark and hammer timing; run adds 1 at the top of every frame.
	 */
	int frameCount;
	
	AssetManager assets;
	
	Bitmap shark1;
	
	Bitmap shark2;
	
	Bitmap shark3;
	
	Bitmap bomb1;
	
	Bitmap bomb2;
	
	Bitmap bomb3;

	Bitmap bomb4;
	
	Bitmap bomb5;
	
	Bitmap bomb6;
	
	Bitmap bomb7;
	
	Bitmap bomb8;
	
	Bitmap bomb9;
	
	Bitmap bomb10;
	
	Bitmap bomb11;
	
	Bitmap hammer1;
	
	Bitmap hammer2;
	
	Bitmap hammer3;
	
	Bitmap hammer4;
	
	Bitmap hammer5;
	
	Bitmap hammer6;
	
	Bitmap hammer7;
	
	Bitmap hammer8;
	
	Bitmap	hammer9;
	
	Bitmap hammer10;
	
	Bitmap hammer1r;
	
	Bitmap hammer2r;
	
	Bitmap hammer3r;
	
	Bitmap hammer4r;
	
	Bitmap hammer5r;
	
	Bitmap hammer6r;
	
	Bitmap hammer7r;
	
	Bitmap hammer8r;
	
	Bitmap	hammer9r;
	
	Bitmap hammer10r;
	
	Context myContext;
	
	FruitActivity fruitActivity;
	
	Typeface eraser;
	
	public AnimationSurface(Context context, AttributeSet attr) {

        super(context, attr);
        
        myContext = context;
    	
        sharkImages = new Bitmap[3];
        
        bombImages = new Bitmap[11];
        
        hammerImages = new Bitmap[19];
        
        hammerImagesRight = new Bitmap[19];
        
    	scores = new HashSet<TextAnim>();
    	
    	allScores = new CopyOnWriteArrayList<TextAnim>();
    	
    	removeList = new HashSet<TextAnim>();
    	
        animHolder = getHolder();
        animHolder.addCallback(this);
        
        clearPaint = new Paint();
        
        scorePaint = new Paint();
        scorePaint.setAntiAlias(true);
        scorePaint.setColor(Color.WHITE);
        
        greenScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenScorePaint.setColor(Color.GREEN);
        
        blueScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontSpeedAdjust = 1;
        // Score color 2 uses this resource color.
        int color = context.getResources().getColor(R.color.ice_text);
        blueScorePaint.setColor(color); 
	    
        assets = context.getAssets();
		eraser = Typeface.createFromAsset(assets, "eraser.ttf");
		scorePaint.setTypeface(eraser);
		greenScorePaint.setTypeface(eraser);
		blueScorePaint.setTypeface(eraser);
        
        // Keeping the surface on top with a transparent format lets the game show through wherever
        // nothing is drawn.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        
        clearPaint.setXfermode(new  PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
	
	/**
	 * On large screens, score text gets 20 pixels more size and rises twice as fast.
	 */
	public void setParentActivity(FruitActivity myActivity, boolean large)
	{
		if(large)
		{
			largeScreen = true;
			
			fontAdjust = 20;
			
			fontSpeedAdjust = 2;
		}
		
		fruitActivity = myActivity;
	}
	
    protected void onMeasure(int widthMeasurespec, int heightMeasureSpec)
    {
    	int width = MeasureSpec.getSize(widthMeasurespec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
    	
    	// The view is made square from the smaller side less 5 pixels. For example, a 1080 by 1600
    	// space gives 1075 by 1075, and onLayout then sets rowHeight to 1075/9 = 119.
    	int sizeFinal = Math.min(height - 5, width - 5);
    	setMeasuredDimension(sizeFinal,sizeFinal);
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	screenWidth = this.getWidth();
  		rowHeight = screenWidth/9;
    }

	/**
	 * Bitmaps are decoded and scaled once here, so their sizes follow the rowHeight that onLayout
	 * last set.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Resources res = getResources();
		// The shark is 1.5 rows tall and 1.66 times that wide. With rowHeight 60, s1 is 90 and the
		// shark is 149 by 90.
		int s1 = (int) (rowHeight * 1.5);
		int s2 = rowHeight*3;
		shark1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.shark1), (int) (s1 * 1.66), s1, true);
		shark2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.shark2), (int) (s1 * 1.66), s1, true);
		shark3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.shark3), (int) (s1 * 1.66), s1, true);
		sharkImages[0] = shark1;
		sharkImages[1] = shark2;
		sharkImages[2] = shark3;
		
		// Each blast image covers three by three cells, which drawBomb centers on the target cell.
		bomb1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb1), rowHeight*3, rowHeight*3, true);
		bomb2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb2), rowHeight*3, rowHeight*3, true);
		bomb3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb3), rowHeight*3, rowHeight*3, true);
		bomb4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb4), rowHeight*3, rowHeight*3, true);
		bomb5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb5), rowHeight*3, rowHeight*3, true);
		bomb6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb6), rowHeight*3, rowHeight*3, true);
		bomb7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb7), rowHeight*3, rowHeight*3, true);
		bomb8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb8), rowHeight*3, rowHeight*3, true);
		bomb9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb9), rowHeight*3, rowHeight*3, true);
		bomb10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb10), rowHeight*3, rowHeight*3, true);
		bomb11 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.bomb11), rowHeight*3, rowHeight*3, true);
		bombImages[0] = bomb1;
		bombImages[1] = bomb2;
		bombImages[2] = bomb3;
		bombImages[3] = bomb4;
		bombImages[4] = bomb5;
		bombImages[5] = bomb6;
		bombImages[6] = bomb7;
		bombImages[7] = bomb8;
		bombImages[8] = bomb9;
		bombImages[9] = bomb10;
		bombImages[10] = bomb11;

		hammer1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer0), s2, s2, true);
		hammer2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer1), s2, s2, true);
		hammer3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer2), s2, s2, true);
		hammer4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer3), s2, s2, true);
		hammer5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer4), s2, s2, true);
		hammer6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer5), s2, s2, true);
		hammer7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer6), s2, s2, true);
		hammer8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer7), s2, s2, true);
		hammer9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer8), s2, s2, true);
		hammer10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer9), s2, s2, true);
		hammerImages[0] = hammer1;
		hammerImages[1] = hammer2;
		hammerImages[2] = hammer3;
		hammerImages[3] = hammer4;
		hammerImages[4] = hammer5;
		hammerImages[5] = hammer6;
		hammerImages[6] = hammer7;
		hammerImages[7] = hammer8;
		hammerImages[8] = hammer9;
		hammerImages[9] = hammer10;
		// Indices 10 to 18 repeat frames 9 down to 1 in reverse, so the hammer swings back along
		// the same path.
		hammerImages[10] = hammer9;
		hammerImages[11] = hammer8;
		hammerImages[12] = hammer7;
		hammerImages[13] = hammer6;
		hammerImages[14] = hammer5;
		hammerImages[15] = hammer4;
		hammerImages[16] = hammer3;
		hammerImages[17] = hammer2;
		hammerImages[18] = hammer1;
		
		// The mirrored set for targets on the right side of the board, built in the same
		// forward-then-back order.
		hammer1r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer0r), s2, s2, true);
		hammer2r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer1r), s2, s2, true);
		hammer3r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer2r), s2, s2, true);
		hammer4r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer3r), s2, s2, true);
		hammer5r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer4r), s2, s2, true);
		hammer6r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer5r), s2, s2, true);
		hammer7r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer6r), s2, s2, true);
		hammer8r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer7r), s2, s2, true);
		hammer9r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer8r), s2, s2, true);
		hammer10r = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hammer9r), s2, s2, true);
		hammerImagesRight[0] = hammer1r;
		hammerImagesRight[1] = hammer2r;
		hammerImagesRight[2] = hammer3r;
		hammerImagesRight[3] = hammer4r;
		hammerImagesRight[4] = hammer5r;
		hammerImagesRight[5] = hammer6r;
		hammerImagesRight[6] = hammer7r;
		hammerImagesRight[7] = hammer8r;
		hammerImagesRight[8] = hammer9r;
		hammerImagesRight[9] = hammer10r;
		hammerImagesRight[10] = hammer9r;
		hammerImagesRight[11] = hammer8r;
		hammerImagesRight[12] = hammer7r;
		hammerImagesRight[13] = hammer6r;
		hammerImagesRight[14] = hammer5r;
		hammerImagesRight[15] = hammer4r;
		hammerImagesRight[16] = hammer3r;
		hammerImagesRight[17] = hammer2r;
		hammerImagesRight[18] = hammer1r;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) 
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}   
	
	/**
	 * Queues a white score text. The text is drawn and moved by run, not by this call.
	 */
	public void drawScore(int score, int x, int y, int speed, int size)
	{
		scorePaint.setColor(Color.WHITE);
		TextAnim newAnim = new TextAnim(Integer.toString(score), x, y, speed, size, 0);
		synchronized (allScores)
		{
			this.allScores.add(newAnim);
		}
	}

    /**
     * color picks the paint in run: 0 white, 1 green, 2 the ice text color, and any other value
     * white.
     */
    public void drawScore(int score, int x, int y, int speed, int size, int color)
    {
        TextAnim newAnim = new TextAnim(Integer.toString(score), x, y, speed, size, color);

        synchronized (allScores)
        {
            this.allScores.add(newAnim);
        }
    }
	
	/**
	 * Starts the shark from its left edge at minus six rows, fully off screen because the sprite
	 * is about 2.5 rows wide. With rowHeight 100 and pane 3, it starts at x = -600 and y = 300 -
	 * 50 = 250. Pane 0 puts it at y = 0.
	 */
	public void drawShark(int pane)
	{
		// Uses the height here while onLayout uses the width; the two match because onMeasure
		// makes the view square.
		rowHeight = (int) (this.getHeight() / 9f);
		screenWidth = this.getWidth();

		sharkX = 0 - (rowHeight*6);
		
		sharkY = 0;
		
		bombX = 0;
		
		bombY = 0;
		
		if(pane > 0)
			sharkY = (rowHeight * pane) - (rowHeight / 2);
		else
			sharkY = (rowHeight * pane);
		
		animPosition = 0;
		
		frameCount = 0;
		
		goingUp = true;
		
		drawShark = true;	
	}
	
	/**
	 * With rowHeight 60, row 4 and column 2, the blast starts at (60, 180) and spans 180 pixels.
	 * Its center, (150, 270), is the center of that cell.
	 */
	public void drawBomb(int row, int col)
	{
		rowHeight = (int) (this.getHeight() / 9f);
	
		int x = rowHeight * col;
		
		int y = rowHeight * row;
		
		bombX = x - rowHeight;
		
		bombY = y - rowHeight;
		
		bombPosition = 0;
		
		bombCount = 0;
		
		drawBomb = true;	
	}
	
	public void drawHammer(int row, int col)
	{
		barrierRow = row;
		
		barrierCol = col;
		
		rowHeight = (int) (this.getHeight() / 9f);
		
		int x = rowHeight * col;
		
		int y = rowHeight * row;
		
		// Columns above 3 use the mirrored sprite, shifted two rows left, so its right edge meets
		// the target cell's right edge. With rowHeight 60, column 6 and row 5, hammerX is 240 and
		// hammerY is 120. The sprite then spans x 240 to 420, and its bottom sits at y 300, the
		// top of row 5.
		if(col > 3)
		{
			hammerRight = true;
			
			currentHammer = hammerImagesRight;
			
			hammerX = x - (rowHeight * 2);
			
			hammerY = y - (rowHeight * 3);
		}
		else
		{
			hammerRight = false;
			
			currentHammer = hammerImages;
			
			hammerX = x;
			
			hammerY = y - (rowHeight * 3);
		}
		
		animPosition = 0;
		
		frameCount = 0;
		
		drawHammer = true;	
	}

    /**
     * Stops the loop in run and waits for the drawing thread to finish, retrying if the join
     * throws. It joins animThread, so it must follow a call to resume.
     */
    public void pause() 
    {
    	isRunning = false;
    	boolean retry = true;
    	while(retry)
    	{
    		try
    		{
    			animThread.join();
    			retry = false;
    		}
    		catch(Exception e)
    		{
    			Log.e("Candy DEBUG", e.toString());
    		}
    	}
    	animThread = null;
    } 

    /**
     * Each call starts a fresh drawing thread; pause and resume are meant to alternate.
     */
    public void resume() 
    {
    	isRunning = true;
    	animThread = new Thread(this);
    	animThread.start();
    }
	
	@Override
	public void run() {
		
		// No sleep happens between frames, so the frame rate follows how fast lockCanvas returns,
		// and all speeds here are counted per frame.
		while(isRunning)
		{
			// Frames are skipped while the surface is not usable.
			if(animHolder.getSurface().isValid())
			{
				canvas = animHolder.lockCanvas();
				
				canvas.drawPaint(clearPaint);

				frameCount++;
				
				if(drawShark)
				{
					// The shark moves 9 pixels plus sharkAdjust on every frame, but its image
					// changes less often.
					sharkX += 9;
					sharkX += sharkAdjust;
					
					// frameCount rises by 2 on each frame, here and in the else branch. It passes
					// 9 on the sixth frame, so the image changes every sixth frame in the order
					// 0,1,2,1,0,1,2.
					if(frameCount > 9)
					{
						if(goingUp)
						{
							if(animPosition < 2)
								animPosition++;
							else
							{
								animPosition--;
								goingUp = false;
							}
						}
						//Going Down
						else
						{
							if(animPosition > 0)
								animPosition--;
							else
							{
								animPosition++;
								goingUp = true;
							}
						}
						
						// This edge test runs only on image-change frames, so the shark can move
						// up to five more steps past the right edge before it stops.
						if(sharkX > screenWidth)
						{
							drawShark = false;
					
							sharkX = 0 - shark1.getWidth();
						}

						frameCount = 0;
					
						canvas.drawBitmap(sharkImages[animPosition], sharkX, sharkY, null);
					
					}
					else
					{
						frameCount++;
						canvas.drawBitmap(sharkImages[animPosition], sharkX, sharkY, null);
					}
				}

				if(drawBomb)
				{
					// Each of the 11 blast images stays up for BOMB_ANIM_SPEED frames, 88 frames
					// in all, and the blast ends once bombPosition passes the last image.
					if(bombPosition >= bombImages.length || bombCount >= BOMB_ANIM_SPEED)
						drawBomb = false;
					else
					{
						canvas.drawBitmap(bombImages[bombPosition], bombX, bombY, null);
						bombCount++;
						if(bombCount >= BOMB_ANIM_SPEED)
						{
							bombPosition++;
							bombCount = 0;
						}
					}
				}

				// The hammer ends once animPosition steps past index 18.
				if(drawHammer)
				{
					if(animPosition >= currentHammer.length)
						drawHammer = false;
					else
					{
						canvas.drawBitmap(currentHammer[animPosition], hammerX, hammerY, null);
						// Together with the increment at the top of the loop, frameCount rises by
						// 2 per frame. It reaches HAMMER_ANIM_SPEED on the second frame, so most
						// swing images last two frames.
						frameCount++;
						if(frameCount >= HAMMER_ANIM_SPEED)
						{
							// Hold the frame where the hammer strikes before swinging back
							if(animPosition == 8 && frameCount >= 25)
							{
								// From a reset, frameCount reaches 26 on the 13th frame, so index
								// 8 stays up for 13 frames.
								animPosition++;
								frameCount = 0;
							}
							
							else if(animPosition == 18 && frameCount >= 20)
							{
								// Index 18 gets its own branch because the general branch below
								// never advances past 18. Without it, the swing would never end.
								// frameCount reaches 20 on the 10th frame.
								animPosition++;
								frameCount = 0;
							}
							else
							{
								// Index 8 is left alone here, so only the 25-frame branch above
								// can move it on.
								if(animPosition < 18 && animPosition != 8)
								{
									animPosition++;
									frameCount = 0;
								}
							}
						}
									
					}
				}

				// Locking the list here and in drawScore keeps a frame's draw pass separate from
				// texts being added.
				synchronized(allScores)
				{
					if(allScores.size() > 0)
					{
						Iterator<TextAnim> iterator = allScores.iterator();
						while(iterator.hasNext())
						{
							TextAnim tAnim = iterator.next();
							
							switch (tAnim.color)
							{
				                case 0:
                                    scorePaint.setTextSize(tAnim.size + fontAdjust);
                                    canvas.drawText(tAnim.text, tAnim.getX(), tAnim.getY(), scorePaint);
                                    break;
                                case 1:
                                    greenScorePaint.setTextSize(tAnim.size + fontAdjust);
                                    canvas.drawText(tAnim.text, tAnim.getX(), tAnim.getY(), greenScorePaint);
                                    break;
                                case 2:
				                    blueScorePaint.setTextSize(tAnim.size + fontAdjust);
				                    canvas.drawText(tAnim.text, tAnim.getX(), tAnim.getY(), blueScorePaint);
				                    break;
				                default:
                                    scorePaint.setTextSize(tAnim.size + fontAdjust);
                                    canvas.drawText(tAnim.text, tAnim.getX(), tAnim.getY(), scorePaint);
                                    break;
				            }
							
							// Each text rises by speed times fontSpeedAdjust pixels per frame. For
							// example, speed 3 on a large screen gives 6 pixels per frame.
							tAnim.setXandY(tAnim.getX(), tAnim.getY() - (tAnim.speed * fontSpeedAdjust));

							// Texts are dropped once they are 30 pixels above the top.
							if(tAnim.getY() <= -30)
								allScores.remove(tAnim);

                        }
                    }
                }

				// Posting the canvas shows this frame and releases the lock taken by lockCanvas.
				animHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
