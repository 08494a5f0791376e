/*
 * Shows a scrollable map: a view-sized window into a large bitmap, with level entities, trophies,
 * a coin wallet, a lives counter with refill timer, a loading sign and tutorial arrows drawn over
 * it. notifyScroll stores a pending scroll distance that the next onDraw applies and clamps; the
 * resulting offset newMoveRectX/newMoveRectY converts map coordinates to screen coordinates for
 * drawing and for getTouchedEntity. setSize must come before setImage and before the view is
 * attached, because the window, its centring and the HUD positions all use width and height.
 * onDraw draws nothing until setImage supplies a bitmap and the activity whose strings and
 * bUnlimited flag it reads.
 */
package belvivik.candy.craze;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

public class MovableMap extends View {
	
	//Size variables
	private int newMoveRectX;
	private int newMoveRectY;
	
	private Bitmap mapImage;
	private Paint background;
	private RectF walletRect;
	private RectF livesRect;
	private RectF loadingRect;
	private Bitmap loadingSign;
	private Bitmap arrow;
	private Bitmap arrow2;
	private Resources r;
	/**
	 * Indexed by entity id; a value of 1 marks a mastered level, which onDraw shows with a trophy.
	 */
	private int[] masteredSet;
	private int iArrowX;
	private int iArrowY;
	public boolean showLoading = false;
	private Paint loadingText;
	public boolean bDrawArrow = false;
	public boolean bDrawArrow2 = false;
	public boolean largeScreen = false;
	
	//Wallet stuff
	private Integer livesLeft;
	private int coinTotal;
	private int minutesLeft;
	private int secondsLeft;
	private Paint walletBack;
	private Paint walletText;
	private Bitmap livesBitmap;
	private Bitmap coinBitmap;
	private Bitmap smallFrame;
	private Bitmap largeFrame;
	private Bitmap trophy;
	private int frameX;
	/**
	 * Extra leftward and downward shifts for the lives text on screens wider than 720 pixels, set
	 * in setSize.
	 */
	private int hiResOffset;
	private int hiResYOffset;

	private Rect displayRect = null;
	private Rect moveRect = null;

	private int width;
	private int height;
	private int moveRectX = 0;
	private int moveRectY = 0;

	private float moveByX = 0f;
	private float moveByY = 0f;
	private float candyX = 0f;
	private float candyY = 0f;
	private float level2X = 0f;
	private float level2Y = 0f;
	
	private HashSet<MapEntity> entitySet;
	private LevelChooser parentActivity;
	private LevelChooser chooserActivity;
	
	private Typeface displayFont;

	public MovableMap(Context context) {
		super(context);
		hiResOffset = 0;
		hiResYOffset = 0;
		masteredSet = new int[106];
		entitySet = new HashSet<MapEntity>();
		init();
	}

	public MovableMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hiResOffset = 0;
		hiResYOffset = 0;
		masteredSet = new int[106];
		entitySet = new HashSet<MapEntity>();
		init();
	}

	public MovableMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		hiResOffset = 0;
		hiResYOffset = 0;
		masteredSet = new int[106];
		entitySet = new HashSet<MapEntity>();
		init();
	}

	public void setParentActivity(LevelChooser pActivity){
		this.chooserActivity = pActivity;
		// Font from the app's assets; the wallet text uses the default font until this runs.
		displayFont = Typeface.createFromAsset(pActivity.getAssets(), "Providence.ttf");
		walletText.setTypeface(displayFont);
	} //end setParentActivity()		
	
	public void updateWallet(int newcoinTotal){
		coinTotal = newcoinTotal;
	}
	
	public void updateLives(int extraLives){
		synchronized(livesLeft){
			livesLeft = extraLives;
		}
		this.invalidate();
	}
	
	public void updateTimer(int mins, int secs){
		minutesLeft = mins;
		secondsLeft = secs;
		this.invalidate();
	}

	public void init() {		
		walletBack = new Paint(Paint.ANTI_ALIAS_FLAG);
		walletBack.setColor(Color.rgb(200, 200, 200));
		walletBack.setStrokeWidth(5);
		walletText = new Paint(Paint.ANTI_ALIAS_FLAG);
		walletText.setColor(Color.BLACK);
		walletText.setTextSize(34);
		loadingText = new Paint(Paint.ANTI_ALIAS_FLAG);
		loadingText.setColor(Color.BLACK);
		loadingText.setTextSize(34);
		loadingText.setTypeface(displayFont);
		loadingText.setFakeBoldText(true);
		// Wallet hit area in screen pixels, matching the 142x72 small frame drawn at (18, 18).
		walletRect = new RectF(18, 18, 160, 90);
		
		livesLeft = 0;
		r = this.getResources();
		
		loadingSign = BitmapFactory.decodeResource(r, R.drawable.loadingsign);
		// These sizes suit normal screens; setSize reloads larger versions when the width exceeds
		// 720.
		loadingSign = Bitmap.createScaledBitmap(loadingSign, 360, 360, false);		
		livesBitmap = BitmapFactory.decodeResource(r, R.drawable.firstaidkit);
		livesBitmap = Bitmap.createScaledBitmap(livesBitmap, 63, 50, false);		
		coinBitmap = BitmapFactory.decodeResource(r, R.drawable.smallcoin);
		coinBitmap = Bitmap.createScaledBitmap(coinBitmap, 50, 50, false);
		smallFrame = BitmapFactory.decodeResource(r, R.drawable.smallframe);
		smallFrame = Bitmap.createScaledBitmap(smallFrame, 142, 72, false);
		largeFrame = BitmapFactory.decodeResource(r, R.drawable.largeframe);
		largeFrame = Bitmap.createScaledBitmap(largeFrame, 222, 72, false);
		trophy = BitmapFactory.decodeResource(r, R.drawable.smalltrophy);
		arrow = BitmapFactory.decodeResource(r, R.drawable.tutorialarrow);	
		arrow2 = BitmapFactory.decodeResource(r, R.drawable.verticalarrow);	
	} //end init()

	public void addMapEntity(MapEntity newEntity) {
		entitySet.add(newEntity);
	}
	
	public void setMasteredList(int[] masteredLevels){
		masteredSet = masteredLevels;
	} //end setMasteredList(..)
	
	/**
	 * Marks btnID in whichever array setMasteredList last supplied.
	 */
	public void masterLevel(int btnID){
		masteredSet[btnID] = 1;
	} //end masterLevel(..)
	
	/**
	 * Replaces the bitmap of every entity with that id; if none matches, nothing changes.
	 */
	public void setEntityBitmap(int entityId, Bitmap newBitmap) {
		Iterator<MapEntity> itr = entitySet.iterator();
		MapEntity nextEntity = null;
		while(itr.hasNext()){
			nextEntity = itr.next();
			if(nextEntity != null && nextEntity.id == entityId)
				nextEntity.bitmap = newBitmap;
		}
	}
	
	/**
	 * Entities the HashSet already holds as equal are not added a second time.
	 */
	public void addMapEntity(HashSet<MapEntity> newEntitySet) {
		
		for(MapEntity entity : newEntitySet)
			entitySet.add(entity);
	}
	
	public void drawArrow(int newX, int newY){
		bDrawArrow = true;
		iArrowX = newX;
		iArrowY = newY;
		this.invalidate();
	}
	
	public void clearArrow(){
		bDrawArrow = false;
		this.invalidate();
	}
	
	/**
	 * These coordinates are screen coordinates: onDraw draws this arrow without subtracting the
	 * window offset. Both arrows share iArrowX/iArrowY.
	 */
	public void drawArrow2(int newX, int newY){
		bDrawArrow2 = true;
		iArrowX = newX;
		iArrowY = newY;
		this.invalidate();
	}
	
	public void clearArrow2(){
		bDrawArrow2 = false;
		this.invalidate();
	}
	
	public void setSize(int newWidth, int newHeight) {
		background = new Paint();
		background.setColor(Color.WHITE);
		width = newWidth;
		height = newHeight;
		// Wider than 720 pixels counts as a large screen, with bigger text and bitmaps and offsets
		// that move the lives text.
		if(width > 720){
			hiResOffset = 70;
			hiResYOffset = 15;
			largeScreen = true;
			walletText.setTextSize(55);
			loadingText.setTextSize(55);
			loadingSign = BitmapFactory.decodeResource(r, R.drawable.loadingsign);
			loadingSign = Bitmap.createScaledBitmap(loadingSign, 540, 540, false);
			livesBitmap = BitmapFactory.decodeResource(r, R.drawable.firstaidkit);
			livesBitmap = Bitmap.createScaledBitmap(livesBitmap, 92, 64, false);		
			smallFrame = BitmapFactory.decodeResource(r, R.drawable.smallframe);
			smallFrame = Bitmap.createScaledBitmap(smallFrame, 213, 90, false);
			largeFrame = BitmapFactory.decodeResource(r, R.drawable.largeframe);
			largeFrame = Bitmap.createScaledBitmap(largeFrame, 333, 90, false);
			coinBitmap = BitmapFactory.decodeResource(r, R.drawable.smallcoin);
			coinBitmap = Bitmap.createScaledBitmap(coinBitmap, 64, 64, false);
		}
		
		displayRect = new Rect(0, 0, width, height);
		// The window starts the same size as the view, at the map's top-left corner.
		moveRect = new Rect(0, 0, width, height);
	} //end setSize(..)	

	public void setImage(Bitmap image, LevelChooser pActivity) {
		this.parentActivity = pActivity;
		if (mapImage != null)
			mapImage.recycle();
		mapImage = image;
		moveRect = new Rect(0, 0, width, height);
		// Centres the window horizontally at the map's bottom edge: a 2000x1600 map in a 720x1280
		// view starts at (640, 320).
		moveRectX = (mapImage.getWidth() / 2) - (width / 2 );
		moveRectY = (mapImage.getHeight() - height);
		// A non-zero move forces onDraw to recompute the viewport and newMoveRectX/Y, which entity
		// drawing and hit tests use. Under a pixel, it leaves the viewport where it is.
		moveByX = -0.5f;
		moveByY = -0.5f;
	} //end setImage()
	
	/**
	 * Opens the map at a given window offset instead of bottom-centre; onDraw clamps it to the map
	 * on the next draw.
	 */
	public void setImage(Bitmap image, LevelChooser pActivity, int diffX, int diffY) {
		this.parentActivity = pActivity;
		if (mapImage != null)
			mapImage.recycle();
		mapImage = image;
		moveRect = new Rect(diffX, diffY, width, height);
		moveRectX = diffX;
		moveRectY = diffY;
		moveByX = -0.5f;
		moveByY = -0.5f;
	} //end setImage()	

	/**
	 * The window's top-left corner in map pixels, as of the last draw.
	 */
	public int getMoveRectX() {
		return moveRect.left;
	}

	public int getMoveRectY() {
		return moveRect.top;
	}
	
	/**
	 * Only records the distance, so a second call before the next draw replaces the first rather
	 * than adding to it.
	 */
	public void notifyScroll(float distanceX, float distanceY) {
		moveByX = distanceX;
		moveByY = distanceY;
	}	

	/**
	 * Tests the touch point against entity bounds as given, with no window offset added.
	 */
	public MapEntity getTouchedEntity(float touchX, float touchY, boolean real) {
		Iterator<MapEntity> itr = entitySet.iterator();
		MapEntity nextEntity = null;

		while (itr.hasNext()) {
			nextEntity = itr.next();
			if (nextEntity != null && nextEntity.bounds.contains((int) touchX, (int) touchY))
				return nextEntity;
		}
		return null;
	}
	
	public int getTouchedEntity(float touchX, float touchY) {
		Iterator<MapEntity> itr = entitySet.iterator();
		MapEntity nextEntity = null;
		
		// The wallet and lives areas are checked first, in screen coordinates, and return 900 and
		// 901; livesRect exists only after onAttachedToWindow. 0 means nothing was hit.
		if(walletRect.contains((int) touchX, (int) touchY))
			return 900;
		else if(livesRect.contains((int) touchX, (int) touchY))
			return 901;
		else {
			while (itr.hasNext()) {
				nextEntity = itr.next();
				// Entity bounds are in map coordinates, so the touch is shifted by the current
				// window offset.
				if (nextEntity != null && nextEntity.bounds.contains((int) touchX + newMoveRectX, (int) touchY + newMoveRectY))
					return nextEntity.id;
			}
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (mapImage != null) {
			if (moveByX != 0f || moveByY != 0f) {
				newMoveRectX = moveRectX - (int) moveByX;
				newMoveRectY = moveRectY - (int) moveByY;
				moveByX = 0f;
				moveByY = 0f;
				// Keeps the window inside the map: from x 640 a scroll distance of 700 gives -60,
				// stored as 0; the largest x is map width minus view width, 1280 for 2000 and 720.
				if (newMoveRectX < 0)
					newMoveRectX = 0;
				else if (newMoveRectX > mapImage.getWidth() - width)
					newMoveRectX = mapImage.getWidth() - width;
				if (newMoveRectY < 0)
					newMoveRectY = 0;
				else if (newMoveRectY > mapImage.getHeight() - height)
					newMoveRectY = mapImage.getHeight() - height;

				moveRect.set(newMoveRectX, newMoveRectY, newMoveRectX + width,
						newMoveRectY + height);
				moveRectX = newMoveRectX;
				moveRectY = newMoveRectY;
			}
			// White fill first, so any area the map bitmap does not cover stays blank.
			canvas.drawRect(displayRect, background);
			canvas.drawBitmap(mapImage, moveRect, displayRect, background);
			Iterator<MapEntity> itr = entitySet.iterator();
			MapEntity nextEntity;

			while (itr.hasNext()) {
				nextEntity = itr.next();

				if (nextEntity != null && nextEntity.bitmap != null) {
					// Entity positions are map coordinates; subtracting the window offset gives
					// their screen positions.
					canvas.drawBitmap(nextEntity.bitmap, nextEntity.x - newMoveRectX, nextEntity.y - newMoveRectY,
							null);
					
						// Ids of 900 and above skip the mastered lookup; the trophy is drawn 4 px
						// left of and 17 px above the entity's corner.
						if(nextEntity.id < 900 && masteredSet[nextEntity.id] == 1) {
							canvas.drawBitmap(trophy, nextEntity.x - newMoveRectX - 4, nextEntity.y - newMoveRectY - 17, null);
					}	

				} //end if(nextEntity != null)
			} //end while(itr.hasNext())

				// The HUD is drawn in screen coordinates after the map, so it stays put while the
				// map scrolls.
				canvas.drawBitmap(smallFrame, 18, 18, null);
				if(!largeScreen){
					canvas.drawBitmap(coinBitmap, 25, 25, null);
					canvas.drawText("" + coinTotal, 90, 63, walletText);					
				}
				else{
					canvas.drawBitmap(coinBitmap, 28, 30, null);
					canvas.drawText("" + coinTotal, 105, 82, walletText);					
				}
				canvas.drawBitmap(largeFrame, frameX, 18, null);	
				if(!largeScreen)
					canvas.drawBitmap(livesBitmap, width - 228, 24, null);
				else
					canvas.drawBitmap(livesBitmap, width - 343, 30, null);
				// The count is drawn only without unlimited lives. At exactly 5 lives the full
				// label, or the infinite one when unlimited, replaces the timer; otherwise minutes
				// and seconds show, with seconds under 10 zero-padded so 3 and 7 read 3:07.
				synchronized(livesLeft){
					if(!parentActivity.bUnlimited)
						canvas.drawText("" + livesLeft, width - (hiResOffset + 157), 63 + hiResYOffset, walletText);
					if(livesLeft == 5)
						if(parentActivity.bUnlimited)
							canvas.drawText(parentActivity.getString(R.string.infinite), width - (hiResOffset + 149), 63 + hiResYOffset, walletText);
						else
							canvas.drawText(parentActivity.getString(R.string.full), width - (hiResOffset + 98), 63 + hiResYOffset, walletText);					
					else if(secondsLeft > 9){
						canvas.drawText(minutesLeft + ":" + secondsLeft, width - (hiResOffset + 106), 63 + hiResYOffset, walletText);
					}
					else{
						canvas.drawText(minutesLeft + ":0" + secondsLeft, width - (hiResOffset + 106), 63 + hiResYOffset, walletText);
					}
				}
			
			if(showLoading){
				// The sign goes 150 px up and left of centre at either scaled size; the loading
				// text is placed from loadingRect, which onAttachedToWindow sets.
				canvas.drawBitmap(loadingSign, (width / 2) - 150, (height / 2) - 150, null);
				if(!largeScreen)
					canvas.drawText(parentActivity.getString(R.string.loading), loadingRect.left + 140, loadingRect.top + 170, loadingText);
				else
					canvas.drawText(parentActivity.getString(R.string.loading), loadingRect.left + 194, loadingRect.top + 230, loadingText);					
			}
			if(bDrawArrow){
				canvas.drawBitmap(arrow, iArrowX - newMoveRectX, iArrowY - newMoveRectY, null);
			}
			if(bDrawArrow2){
				canvas.drawBitmap(arrow2, iArrowX, iArrowY, null);
			}
		} //end if(mapImage != null)
	} //end onDraw(..)

	@Override
	public void onAttachedToWindow(){
		// These rectangles use width and height, so setSize must run before attachment; the lives
		// frame starts 240 px from the right edge, or 351 on large screens.
		livesRect = new RectF(width - 240, 18, width - 18, 80);
		loadingRect = new RectF((width / 2) - 180, (height / 2) - 180, (width / 2) + 180, (height / 2) + 180);
		if(!largeScreen)
			frameX = width - 240;
		else
			frameX = width - 351;
	}
}
