/*
 * Shows the drag-scrolled level map and turns taps on its cells into a level start, an unlock
 * purchase or a store visit. It also runs the lives countdown, the daily coin streak and two
 * scripted tutorials. onCreate reads progress from the "userPrefs" preferences, builds one
 * MapEntity per level plus eight purchase cells, hands them all to the MovableMap view and
 * installs a touch listener that ends in registerTouch. registerTouch either posts MSG_LOAD_LEVEL
 * to the Handler, which starts FruitActivity, or opens a dialog through displayDialog. onResume
 * reloads wallet, lives, reached level and tutorial progress after play, rebuilds the regen
 * countdown from the saved timeTaken, and calls checkForBonus, whose rewards arrive later as
 * Handler codes 101 to 105.
 */
package belvivik.candy.craze;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;

/**
 * The Handler, the CountDownTimers and the dialog listeners are all created on the main thread, so
 * their callbacks run there too. That is why they can read and write the plain fields below, such
 * as wallet, livesRemaining and bAcceptInput, without any locking.
 */
public class LevelChooser extends Activity{

	/**
	 * The MovableMap view from R.layout.chooser. Every change to entities, wallet, lives or the
	 * countdown is pushed into it, and the code calls invalidate after such changes so the view
	 * redraws.
	 */
	MovableMap map;
	Resources r;
	/**
	 * Entity id found under the finger at ACTION_DOWN. The code treats 0 as no pending tap. It is
	 * cleared on the sixth move event and again on every release.
	 */
	int touchedId;
	/**
	 * Id of the last cell given to registerTouch. The Handler's case 0 reads it as the level
	 * number to launch, so it must still hold that level when the 400 ms start timer fires.
	 */
	int touchId;
	/**
	 * Last nonzero id seen at ACTION_DOWN.
	 */
	int levelTouched;
	/**
	 * Id of the last tapped cell. onResume checks the mastered flag of this level, so a level
	 * mastered during play is marked on the map when the player returns.
	 */
	int levelSelected;
	/**
	 * Id found under the finger at ACTION_UP. It has to match touchedId for the tap to count.
	 */
	int releasedId;
	/**
	 * The map background. onStop recycles it and sets the field to null, and onResume takes that
	 * null as the signal to decode a new copy and restore the saved scroll offsets.
	 */
	Bitmap mBitmap;
	/**
	 * Static, so it outlives this activity instance. loadSounds reassigns it and re-registers the
	 * sounds on every onCreate.
	 */
	static SoundManager candySounds;
	//Trophy
	Bitmap bmTrophy;
	/**
	 * Coin balance, read from prefs with a default of 10 in onCreate and onResume. Each change
	 * below writes it back to prefs and passes it to map.updateWallet.
	 */
	int wallet;
	
	/**
	 * Minutes and seconds split out of a regen timer's remaining milliseconds on each tick, then
	 * passed to map.updateTimer.
	 */
	int minutesLeft;
	int secondsLeft;
	/**
	 * Wall-clock milliseconds at which the wait for the next life began, stored under timeTaken.
	 * onResume reads -1 when the key is absent.
	 */
	long timeTaken;
	long timeLeft;
	/**
	 * Current lives. onResume caps stored values above 5, and the timers only add a life while the
	 * count is below 5. At 0 lives, registerTouch offers the 8-coin dialog instead of starting the
	 * level.
	 */
	int livesRemaining;
	/**
	 * The one live countdown towards the next life. onStop cancels it and clears the field, and
	 * onResume builds a replacement from timeTaken.
	 */
	CountDownTimer regenTimer;
	//Lives constants
	public static int REGEN_INTERVAL = 900000; //15 minutes
	/**
	 * Replaces REGEN_INTERVAL wherever bQuickRegen, read from the quickRegen preference, is true.
	 */
	public static int QUICK_REGEN_INTERVAL = 300000; //5 minutes
	
	//Bonus Days
	public static final int ONE_DAY = 86400000;
	/**
	 * checkForBonus keeps the streak only when the gap since the last granted bonus is at least
	 * ONE_DAY and at most TWO_DAYS. Past TWO_DAYS the streak starts again at day one.
	 */
	public static final int TWO_DAYS = 172800000;
	//Blinking tutorial arrows
	boolean bShowArrow = false;
	/**
	 * Blink phases of the second arrow, used by tutorial steps 5 and 9 respectively, with the same
	 * flip-and-draw scheme.
	 */
	boolean bShowArrow2 = false;
	boolean bShowArrow3 = false;
	/**
	 * Turned off while a tutorial is running, so taps on levels do nothing. It is turned back on
	 * when the button in step 11 or step 16 is pressed.
	 */
	boolean bAcceptInput = true;
	boolean bQuickRegen = false;
	/**
	 * When set, onResume shows 5 lives and starts no regen timer.
	 */
	boolean bUnlimited = false;

	/**
	 * Position in the daily streak, 1 to 5, persisted under bonusDays. checkForBonus advances it
	 * or resets it.
	 */
	int bonusDays;
	/**
	 * Set to false in onCreate and to true in onAttachedToWindow. It keeps the first onResume from
	 * running checkForBonus, so the check happens once per showing.
	 */
	boolean checkedForBonus;
	/**
	 * Set when the screen is at least 1800 px along that axis. The touch listener then zeroes
	 * scrolling in that direction.
	 */
	boolean dontMoveX = false;
	boolean dontMoveY = false;
	/**
	 * Screen size, capped at 1800 in onCreate. It is passed to map.setSize, and step 9 of the
	 * tutorial places its arrow at width - 120.
	 */
	int width;
	int height;
	/**
	 * Highest level bought, default 5. displayDialog purchases raise it to 15, 25, 40, 55, 70, 85,
	 * 100 or 110.
	 */
	int maxLevel;
	/**
	 * Highest level reached, default 1. A level can be played only when its number is at most both
	 * userLevel and maxLevel.
	 */
	int userLevel;
	/**
	 * Private preferences holding all progress: levels, wallet, lives, timers, streak, tutorial
	 * state, mastered and completed flags, and scroll offsets.
	 */
	SharedPreferences userPrefs;
	/**
	 * The purchase dialog currently open. Its button listeners dismiss it through this field, and
	 * each displayDialog case replaces it.
	 */
	Dialog unlockDialog;
    /**
     * The pay-for-a-life dialog from registerTouch. It is held in a field so its listeners can
     * dismiss it.
     */
    Dialog livesDialog;
	boolean playSounds;
	/**
	 * initMasteredList walks indices 0 to LEVEL_COUNT inclusive, so masteredList needs LEVEL_COUNT
	 * + 1 slots.
	 */
	public static int LEVEL_COUNT = 110;
	/**
	 * These are message codes for handler. Its switch matches literal case numbers, so each
	 * constant must keep the value of its case label.
	 */
	public static int MSG_LOAD_LEVEL = 0;
	//Tutorial messages
	public static int MSG_TUTORIAL_1 = 1;
	public static int MSG_TUTORIAL_1B = 2;
	public static int MSG_TUTORIAL_1C = 3;
	public static int MSG_TUTORIAL_1D = 4;
	public static int MSG_TUTORIAL_1E = 5;
	public static int MSG_TUTORIAL_1F = 6;
	public static int MSG_TUTORIAL_1G = 7;
	public static int MSG_TUTORIAL_1H = 8;
	public static int MSG_TUTORIAL_1I = 9;
	public static int MSG_TUTORIAL_1J = 10;
	public static int MSG_TUTORIAL_1K = 11;
	/**
	 * The second tutorial's codes start at 15. The switch has no cases for 12 to 14.
	 */
	public static int MSG_TUTORIAL_3 = 15;
	public static int MSG_TUTORIAL_3B = 16;
	public static int MSG_TUTORIAL_3C = 17;
	public static int MSG_TUTORIAL_3D = 18;
	public static int MSG_TUTORIAL_3E = 19;
	
	/**
	 * One bitmap shared by every locked level box.
	 */
	Bitmap closedBox;
	/**
	 * Typefaces loaded from assets in onCreate. tfCollege is used for tutorial text and
	 * tfProvidence for the purchase dialogs.
	 */
	Typeface tfCollege;
	Typeface tfProvidence;
	HashSet<MapEntity> mapEntities;
	HashSet<Bitmap> allBitmaps;
	/**
	 * Created in onCreate, before the entities and touch listener that post to it.
	 */
	Handler handler;
	
	/**
	 * Index i gives the numbered box drawable for level i. Slot 0 is a placeholder, so indices
	 * match level numbers 1 to 110.
	 */
	int[] levelDrawables = {0, R.drawable.box1,R.drawable.box2,
			R.drawable.box3,R.drawable.box4,R.drawable.box5,
			R.drawable.box6,R.drawable.box7,R.drawable.box8,
			R.drawable.box9,R.drawable.box10,R.drawable.box11,
			R.drawable.box12,R.drawable.box13,R.drawable.box14,
			R.drawable.box15,R.drawable.box16,R.drawable.box17,
			R.drawable.box18,R.drawable.box19,R.drawable.box20,
			R.drawable.box21,R.drawable.box22,R.drawable.box23,
			R.drawable.box24,R.drawable.box25,R.drawable.box26,
			R.drawable.box27,R.drawable.box28,R.drawable.box29,
			R.drawable.box30,R.drawable.box31,R.drawable.box32,
			R.drawable.box33,R.drawable.box34,R.drawable.box35,
			R.drawable.box36,R.drawable.box37,R.drawable.box38,
			R.drawable.box39,R.drawable.box40,R.drawable.box41,
			R.drawable.box42,R.drawable.box43,R.drawable.box44,
			R.drawable.box45,R.drawable.box46,R.drawable.box47,
			R.drawable.box48,R.drawable.box49,R.drawable.box50,
			R.drawable.box51,R.drawable.box52,R.drawable.box53,
			R.drawable.box54,R.drawable.box55,R.drawable.box56,
			R.drawable.box57,R.drawable.box58,R.drawable.box59,
			R.drawable.box60,R.drawable.box61,R.drawable.box62,
			R.drawable.box63,R.drawable.box64,R.drawable.box65,
			R.drawable.box66,R.drawable.box67,R.drawable.box68,
			R.drawable.box69,R.drawable.box70,R.drawable.box71,
			R.drawable.box72,R.drawable.box73,R.drawable.box74,
			R.drawable.box75,R.drawable.box76,R.drawable.box77,
			R.drawable.box78,R.drawable.box79,R.drawable.box80,
			R.drawable.box81,R.drawable.box82,R.drawable.box83,
			R.drawable.box84,R.drawable.box85,R.drawable.box86,
			R.drawable.box87,R.drawable.box88,R.drawable.box89,
			R.drawable.box90,R.drawable.box91,R.drawable.box92,
			R.drawable.box93,R.drawable.box94,R.drawable.box95,
			R.drawable.box96,R.drawable.box97,R.drawable.box98,
			R.drawable.box99,R.drawable.box100,R.drawable.box101,
			R.drawable.box102,R.drawable.box103,R.drawable.box104,
			R.drawable.box105,R.drawable.box106,R.drawable.box107,
			R.drawable.box108,R.drawable.box109,R.drawable.box110};
	
	/**
	 * Count of move events since the last reset. Past 5, the gesture counts as a drag and not as a
	 * tap.
	 */
	int moveCount = 0;
	/**
	 * Touch point of the previous event. It is updated on every move, so each move scrolls the map
	 * only by the step since the event before.
	 */
	float startX = 0;
	float startY = 0;
	float finishX = 0;
	float finishY = 0;
	float currentX = 0;
	float currentY = 0;
	float distanceX = 0;
	float distanceY = 0;
	
	/**
	 * Slot 0 of allEntities, which keeps each array index equal to its level number.
	 */
	MapEntity nullLev = null;
	/**
	 * The allEntities initializer reads these fields while they are still null. onCreate then
	 * stores new entities directly in the array slots, not in these fields.
	 */
	MapEntity lev1;
	MapEntity lev2;
	MapEntity lev3;
	MapEntity lev4;
	MapEntity lev5;
	MapEntity lev6;
	MapEntity lev7;
	MapEntity lev8;
	MapEntity lev9;
	MapEntity lev10;
	MapEntity lev11;
	MapEntity lev12;
	MapEntity lev13;
	MapEntity lev14;
	MapEntity lev15;
	MapEntity lev16;
	MapEntity lev17;
	MapEntity lev18;
	MapEntity lev19;
	
	MapEntity lev20;
	MapEntity lev21;
	MapEntity lev22;
	MapEntity lev23;
	MapEntity lev24;
	MapEntity lev25;
	MapEntity lev26;
	MapEntity lev27;
	MapEntity lev28;
	MapEntity lev29;
	MapEntity lev30;
	MapEntity lev31;
	MapEntity lev32;
	MapEntity lev33;
	MapEntity lev34;
	MapEntity lev35;
	MapEntity lev36;
	MapEntity lev37;
	MapEntity lev38;
	MapEntity lev39;
	
    MapEntity lev40;
    MapEntity lev41;
    MapEntity lev42;
    MapEntity lev43;
    MapEntity lev44;
    MapEntity lev45;
    MapEntity lev46;
    MapEntity lev47;
    MapEntity lev48;
    MapEntity lev49;
    MapEntity lev50;
    MapEntity lev51;
    MapEntity lev52;
    MapEntity lev53;
    MapEntity lev54;
    MapEntity lev55;
    MapEntity lev56;
    MapEntity lev57;
    MapEntity lev58;
    MapEntity lev59;
	

    
    MapEntity lev60;
    MapEntity lev61;
    MapEntity lev62;
    MapEntity lev63;
    MapEntity lev64;
    MapEntity lev65;
    MapEntity lev66;
    MapEntity lev67;
    MapEntity lev68;
    MapEntity lev69;
    MapEntity lev70;
    MapEntity lev71;
    MapEntity lev72;
	MapEntity lev73;
	MapEntity lev74;
	MapEntity lev75;
	MapEntity lev76;
	MapEntity lev77;
	MapEntity lev78;
	MapEntity lev79;
	
    MapEntity lev80;
    MapEntity lev81;
    MapEntity lev82;
    MapEntity lev83;
    MapEntity lev84;
    MapEntity lev85;
    MapEntity lev86;
    MapEntity lev87;
    MapEntity lev88;
    MapEntity lev89;
    MapEntity lev90;
    MapEntity lev91;
    MapEntity lev92;
    MapEntity lev93;
    MapEntity lev94;
    MapEntity lev95;
    MapEntity lev96;
    MapEntity lev97;
    MapEntity lev98;
    MapEntity lev99;
    
    MapEntity lev100;
    MapEntity lev101;
    MapEntity lev102;
    MapEntity lev103;
    MapEntity lev104;
    MapEntity lev105;
    MapEntity lev106;
    MapEntity lev107;
    MapEntity lev108;
    MapEntity lev109;
    MapEntity lev110;
    
    /**
     * The same holds for specialEntities: the initializer captures these null fields, and onCreate
     * replaces each slot.
     */
    MapEntity firstUnlock;
    MapEntity secondUnlock;
    MapEntity thirdUnlock;
    MapEntity fourthUnlock;
    
    MapEntity fifthUnlock;
    MapEntity sixthUnlock;
    MapEntity seventhUnlock;
    MapEntity eighthUnlock;
	
	
	/**
	 * 111 slots. Slot 0 stays null and slots 1 to 110 are filled in onCreate. The loop that hands
	 * entities to the map also passes slot 0, so map.addMapEntity receives one null.
	 */
	MapEntity[] allEntities = {nullLev, lev1, lev2, lev3, lev4, lev5, lev6, lev7, lev8, lev9, lev10, lev11, lev12, lev13, lev14, lev15, lev16, lev17, lev18, lev19,
	
		                        lev20, lev21, lev22, lev23, lev24, lev25, lev26, lev27, lev28, lev29, lev30, lev31, lev32, lev33, lev34, lev35, lev36, lev37, lev38, lev39,
		                        
                                lev40,lev41,lev42,lev43,lev44,lev45,lev46, lev47, lev48,lev49, lev50, lev51, lev52, lev53, lev54, lev55, lev56,lev57, lev58, lev59,
   
		                        lev60,lev61,lev62,lev63,lev64,lev65,lev66, lev67, lev68,lev69, lev70, lev71, lev72, lev73, lev74, lev75, lev76,lev77, lev78, lev79,
		                    
                                lev80,lev81,lev82,lev83,lev84,lev85,lev86, lev87, lev88,lev89, lev90, lev91, lev92, lev93, lev94, lev95, lev96,lev97, lev98, lev99,
                                
                                lev100, lev101, lev102, lev103, lev104, lev105, lev106, lev107, lev108, lev109, lev110};
	
	/**
	 * Eight purchase cells. Index k sells the block ending at 15, 25, 40, 55, 70, 85, 100 or 110
	 * in turn, and onCreate gives them ids 999 down to 992.
	 */
	MapEntity[] specialEntities = {firstUnlock, secondUnlock, thirdUnlock, fourthUnlock, fifthUnlock, sixthUnlock, seventhUnlock, eighthUnlock};
	
	/**
	 * Holds 1 at index i when prefs store mastered<i> as true, and 0 otherwise. Index 0 is left at
	 * 0.
	 */
	int[] masteredList = new int[111];
	
	/**
	 * Loads the 21 sounds into the shared SoundManager. The game screen calls it again when
	 * candySounds has gone with the process.
	 */
	static void loadSounds(Context context) {
        // getInstance hands back the shared SoundManager. initSounds gets the context passed in,
        // which onCreate supplies as the application context.
        candySounds = SoundManager.getInstance();
		// All the adds share one try, so an exception logs once and skips every sound after the
		// one that failed.
		try {

			candySounds.initSounds(context);
			candySounds.addSound(0, R.raw.candybreak);
			candySounds.addSound(1, R.raw.candybreak2);
			candySounds.addSound(2, R.raw.candybreak3);
			candySounds.addSound(3, R.raw.candybreak4);

			candySounds.addSound(4, R.raw.stripedbreak);
			candySounds.addSound(5, R.raw.superbreak);
			candySounds.addSound(6, R.raw.stripedbreak2);
			candySounds.addSound(7, R.raw.superbreak2);
			candySounds.addSound(8, R.raw.thud2);

			candySounds.addSound(9, R.raw.whoosh);
			candySounds.addSound(10, R.raw.paintcandy);
			candySounds.addSound(11, R.raw.selection);
			candySounds.addSound(12, R.raw.sharkcrunch);

			candySounds.addSound(13, R.raw.bomb);
			candySounds.addSound(14, R.raw.hammerstrike);
			candySounds.addSound(15, R.raw.sorter);
			candySounds.addSound(16, R.raw.icebreak);
			candySounds.addSound(17, R.raw.error);

			candySounds.addSound(18, R.raw.zap);
			candySounds.addSound(19, R.raw.ticktock);
			candySounds.addSound(20, R.raw.bang);

		} catch (Exception e) {
			Log.e("Sound Exception", e.toString());
		}
	}

	/**
	 * Builds the screen in a required order. Window flags go before setContentView, preferences
	 * are read before anything uses levels, the Handler is built before the entities and listener
	 * that post to it, and entities are complete before they are given to the map.
	 */
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chooser);
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//Finish a second launcher instance started on top of an existing task
		if (!isTaskRoot()) {
			// A launcher intent arriving while this activity is not the task root means the app
			// icon was tapped while a task already exists. Finishing here returns the player to
			// that task instead of stacking a second map on top.
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}

		}

		// Mode 0 is MODE_PRIVATE, so only this app reads these preferences.
		userPrefs = getSharedPreferences("userPrefs",0);

        // Kept false until onAttachedToWindow, so the onResume that follows onCreate leaves the
        // bonus check to onAttachedToWindow.
        checkedForBonus = false;

        // Fresh install defaults: level 1 reached, levels 1 to 5 open, 10 coins. maxLevel starts
        // at 5 because the first purchase cell sells levels 6 to 15.
        userLevel = userPrefs.getInt("userLevel", 1);
        playSounds = userPrefs.getBoolean("playSounds", true);
        maxLevel = userPrefs.getInt("maxLevel", 5);
        wallet = userPrefs.getInt("wallet", 10);

        bQuickRegen = userPrefs.getBoolean("quickRegen", false);
        bUnlimited = userPrefs.getBoolean("unlimitedLives", false);
        bonusDays = userPrefs.getInt("bonusDays", 0);
        // SoundManager is a singleton held in a static field, and the sounds are registered again
        // on every onCreate. playSound takes the pool's sound ids, 1 to 21 in load order.
        loadSounds(getApplicationContext());
        //Screen metrics for this device
		Display display = this.getWindowManager().getDefaultDisplay();
		// getSize fills size with the usable display area in pixels.
		Point size = new Point();
		display.getSize(size);
        width = size.x;
        height = size.y;
        //Cap the map size and lock scrolling on a capped axis
        if (width >= 1800) {
        	width = 1800;
        	dontMoveX = true;
        }
        if (height >= 1800) {
        	height = 1800;
        	dontMoveY = true;
        }

        // The view declared in the layout set just above. setParentActivity gives it a link back
        // to this activity.
        map = (MovableMap) findViewById(R.id.level_chooser);
		map.setParentActivity(this);
        // Shows the stored balance before the first draw.
        map.updateWallet(wallet);
        
		tfCollege = Typeface.createFromAsset(getAssets(), "oldstyle.ttf");
        tfProvidence = Typeface.createFromAsset(getAssets(), "Providence.ttf");

		// Must come after the 1800 cap, so the map gets the capped size.
		map.setSize(width, height);
		
		allBitmaps = new HashSet<Bitmap>();
		mapEntities = new HashSet<MapEntity>();
		// Decoded here for the first showing. onResume decodes it again after onStop has recycled
		// it.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.factoryfloor);
		// closedBox is decoded once and shared by all locked cells. onResume repeats the same null
		// test.
		if (closedBox == null) {
			closedBox = BitmapFactory.decodeResource(getResources(), R.drawable.closedbox);
        }

		bmTrophy = BitmapFactory.decodeResource(getResources(), R.drawable.smalltrophy);
        
		// This overload applies no scroll offsets. Saved offsets are restored only in onResume,
		// after an onStop.
		map.setImage(mBitmap, this);
		r = getResources();
        
		// Dispatches on m.what. Code 0 starts a level, 1 to 11 and 15 to 19 are tutorial steps,
		// and 101 to 105 are daily rewards. Each tutorial dialog is not cancelable, and its button
		// posts the next code after 450 or 600 ms, so the steps run strictly one after another.
		handler = new Handler(){                
			@Override
			public void handleMessage(Message m){
				
				switch(m.what){
				
					case 0:
						// touchId was set by registerTouch before its 400 ms timer ran out.
						// FruitActivity receives it under the key "level".
						Bundle levelBundle = new Bundle();
						levelBundle.putInt("level", touchId);
						Intent candyIntent = new Intent(LevelChooser.this, FruitActivity.class);
						candyIntent.putExtras(levelBundle);
						startActivity(candyIntent);
					break;
					
					case 1:
						// The first tutorial runs in the order 1, 2, 4, 5, 6, 7, 8, 9, 10, 11 and
						// finally 3. checkForBonus posts step 1 on first launch after turning
						// bAcceptInput off.
						final Dialog dlgTutorialOne = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOne.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOne.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOne.setCancelable(false);
						// A transparent window and a dimAmount of 0 leave the map fully visible
						// behind the tutorial text.
						dlgTutorialOne.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
						WindowManager.LayoutParams lp = dlgTutorialOne.getWindow().getAttributes();
				    	lp.dimAmount = 0.0f;
				    	dlgTutorialOne.getWindow().setAttributes(lp);
						TextView tvTutorial = (TextView) dlgTutorialOne.findViewById(R.id.tutorial_text);
						// tutorial_dialog has two buttons. Steps that hide tutorial_button and
						// show tutorial_button_next use the latter. The other steps keep
						// tutorial_button as laid out and attach the listener to it.
						Button btnGone = (Button) dlgTutorialOne.findViewById(R.id.tutorial_button);
						btnGone.setVisibility(View.GONE);
						Button btnTutorial = (Button) dlgTutorialOne.findViewById(R.id.tutorial_button_next);
						btnTutorial.setVisibility(View.VISIBLE);
						
						tvTutorial.setTypeface(tfCollege);
						tvTutorial.setText(R.string.tutorial_1);
						
						btnTutorial.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	// The message is queued on the same thread and handled later, so
				            	// posting before dismiss is safe. There is a 450 ms gap between
				            	// this dialog closing and the next opening.
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1B, 450);
				            	dlgTutorialOne.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOne.show();
					break;
					
					case 2:
						final Dialog dlgTutorialOneB = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneB.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneB.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneB.setCancelable(false);
						dlgTutorialOneB.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						dlgTutorialOneB.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams lp2 = dlgTutorialOneB.getWindow().getAttributes();
				    	lp2.dimAmount = 0.0f;
				    	dlgTutorialOneB.getWindow().setAttributes(lp2);
						TextView tvTutorialB = (TextView) dlgTutorialOneB.findViewById(R.id.tutorial_text);
						Button btnTutorialB = (Button) dlgTutorialOneB.findViewById(R.id.tutorial_button);
						tvTutorialB.setTypeface(tfCollege);
						tvTutorialB.setText(R.string.tutorial_1b);
						
						btnTutorialB.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	// Goes straight to step 4. Step 3 (MSG_TUTORIAL_1C) runs only at
				            	// the end, posted from step 11.
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1D, 600);
				            	dlgTutorialOneB.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneB.show();
						
					
					break;
					
					case 3:
						// Blinks the first arrow at 705, 1680 for 10 s. Each tick, about every 475
						// ms, flips bShowArrow and draws or clears the arrow, so one on-off cycle
						// lasts about 950 ms. onFinish clears it, so the arrow never stays drawn.
						CountDownTimer cdDornier = new CountDownTimer(10000, 475){
							@Override
							public void onFinish(){
								map.clearArrow();
							}
							@Override
							public void onTick(long millisUntilFinished){
								if(bShowArrow){
									bShowArrow = false;
									map.clearArrow();
								}
								else{
									bShowArrow = true;
									map.drawArrow(705, 1680);
								}
							}
						};
						cdDornier.start();
						break;
					case 4:
						final Dialog dlgTutorialOneD = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneD.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneD.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneD.setCancelable(false);
						dlgTutorialOneD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp = dlgTutorialOneD.getWindow().getAttributes();
						// With gravity TOP | LEFT, x and y are pixel offsets from the top-left
						// corner, so this dialog sits 10 px in and 100 px down.
						wmlp.gravity = Gravity.TOP | Gravity.LEFT;
				    	wmlp.dimAmount = 0.0f;
				    	wmlp.x = 10;  
				    	wmlp.y = 100; 
						TextView tvTutorialD = (TextView) dlgTutorialOneD.findViewById(R.id.tutorial_text);
						Button btnGone2 = (Button) dlgTutorialOneD.findViewById(R.id.tutorial_button);
						btnGone2.setVisibility(View.GONE);
						Button btnTutorialD = (Button) dlgTutorialOneD.findViewById(R.id.tutorial_button_next);
						btnTutorialD.setVisibility(View.VISIBLE);
						
						tvTutorialD.setTypeface(tfCollege);
						tvTutorialD.setText(R.string.tutorial_1d);
						
						btnTutorialD.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1E, 450);
				            	dlgTutorialOneD.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneD.show();
					break;
					
					case 5:
						// A 2 s blink of the second arrow at 65, 105, which is about four ticks.
						// onFinish clears it and posts step 6 without waiting for any button
						// press.
						CountDownTimer cdDornier2 = new CountDownTimer(2000, 475){
							@Override
							public void onFinish(){
								map.clearArrow2();
								handler.sendEmptyMessage(MSG_TUTORIAL_1F);
							}
							@Override
							public void onTick(long millisUntilFinished){
								if(bShowArrow2){
									bShowArrow2 = false;
									map.clearArrow2();
								}
								else{
									bShowArrow2 = true;
									map.drawArrow2(65, 105);
								}
							}
						};
						cdDornier2.start();
						break;
					case 6:
						final Dialog dlgTutorialOneF = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneF.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneF.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneF.setCancelable(false);
						dlgTutorialOneF.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp2 = dlgTutorialOneF.getWindow().getAttributes();
						// Same top-left placement as step 4.
						wmlp2.gravity = Gravity.TOP | Gravity.LEFT;
				    	wmlp2.dimAmount = 0.0f;
				    	wmlp2.x = 10;  
				    	wmlp2.y = 100; 
						TextView tvTutorialF = (TextView) dlgTutorialOneF.findViewById(R.id.tutorial_text);
						Button btnGone3 = (Button) dlgTutorialOneF.findViewById(R.id.tutorial_button);
						btnGone3.setVisibility(View.GONE);
						Button btnTutorialF = (Button) dlgTutorialOneF.findViewById(R.id.tutorial_button_next);
						btnTutorialF.setVisibility(View.VISIBLE);
						
						tvTutorialF.setTypeface(tfCollege);
						tvTutorialF.setText(R.string.tutorial_1f);
						
						btnTutorialF.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1G, 450);
				            	dlgTutorialOneF.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneF.show();
					break;
					case 7:
						final Dialog dlgTutorialOneG = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneG.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneG.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneG.setCancelable(false);
						dlgTutorialOneG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp3 = dlgTutorialOneG.getWindow().getAttributes();
						wmlp3.gravity = Gravity.TOP | Gravity.LEFT;
				    	wmlp3.dimAmount = 0.0f;
				    	wmlp3.x = 10;  
				    	wmlp3.y = 100; 
						TextView tvTutorialG = (TextView) dlgTutorialOneG.findViewById(R.id.tutorial_text);
						// This step uses the layout's own tutorial_button and shows no next
						// button.
						Button btnTutorialG = (Button) dlgTutorialOneG.findViewById(R.id.tutorial_button);
						
						
						tvTutorialG.setTypeface(tfCollege);
						tvTutorialG.setText(R.string.tutorial_1g);
						
						btnTutorialG.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	// A 600 ms gap follows this step, compared with 450 ms for the
				            	// steps that use the next button.
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1H, 600);
				            	dlgTutorialOneG.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneG.show();
					break;
					case 8:
						final Dialog dlgTutorialOneH = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneH.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneH.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneH.setCancelable(false);
						dlgTutorialOneH.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp4 = dlgTutorialOneH.getWindow().getAttributes();
						// With gravity TOP | RIGHT, the dialog hugs the right edge, 100 px from
						// the top, no x offset is set.
						wmlp4.gravity = Gravity.TOP | Gravity.RIGHT;
				    	wmlp4.dimAmount = 0.0f;
				    	wmlp4.y = 100; 
						TextView tvTutorialH = (TextView) dlgTutorialOneH.findViewById(R.id.tutorial_text);
						Button btnGone4 = (Button) dlgTutorialOneH.findViewById(R.id.tutorial_button);
						btnGone4.setVisibility(View.GONE);
						Button btnTutorialH = (Button) dlgTutorialOneH.findViewById(R.id.tutorial_button_next);
						btnTutorialH.setVisibility(View.VISIBLE);
						
						tvTutorialH.setTypeface(tfCollege);
						tvTutorialH.setText(R.string.tutorial_1h);
						
						btnTutorialH.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1I, 450);
				            	dlgTutorialOneH.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneH.show();
					break;
					
					case 9:
						// Same as step 5, but the arrow sits 120 px in from the capped width. On a
						// 1080 px wide screen it is drawn at x 960. onFinish posts step 10.
						CountDownTimer cdDornier3 = new CountDownTimer(2000, 475){
							@Override
							public void onFinish(){
								map.clearArrow2();
								handler.sendEmptyMessage(MSG_TUTORIAL_1J);
							}
							@Override
							public void onTick(long millisUntilFinished){
								if(bShowArrow3){
									bShowArrow3 = false;
									map.clearArrow2();
								}
								else{
									bShowArrow3 = true;
									map.drawArrow2(width - 120, 105);
								}
							}
						};
						cdDornier3.start();
						break;
					case 10:
						final Dialog dlgTutorialOneJ = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneJ.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneJ.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneJ.setCancelable(false);
						dlgTutorialOneJ.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp5 = dlgTutorialOneJ.getWindow().getAttributes();
						// Right-side placement, matching step 8.
						wmlp5.gravity = Gravity.TOP | Gravity.RIGHT;
				    	wmlp5.dimAmount = 0.0f;
				    	wmlp5.y = 100; 
						TextView tvTutorialJ = (TextView) dlgTutorialOneJ.findViewById(R.id.tutorial_text);
						Button btnTutorialJ = (Button) dlgTutorialOneJ.findViewById(R.id.tutorial_button);
						
						tvTutorialJ.setTypeface(tfCollege);
						tvTutorialJ.setText(R.string.tutorial_1j);
						
						btnTutorialJ.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1K, 600);
				            	dlgTutorialOneJ.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneJ.show();
					break;
					case 11:
						// Last dialog of the first tutorial. Its button closes the tutorial and
						// hands control back to the player.
						final Dialog dlgTutorialOneK = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialOneK.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialOneK.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialOneK.setCancelable(false);
						dlgTutorialOneK.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp6 = dlgTutorialOneK.getWindow().getAttributes();
				    	wmlp6.dimAmount = 0.0f;
						TextView tvTutorialK = (TextView) dlgTutorialOneK.findViewById(R.id.tutorial_text);
						Button btnTutorialK = (Button) dlgTutorialOneK.findViewById(R.id.tutorial_button);
						
						tvTutorialK.setTypeface(tfCollege);
						tvTutorialK.setText(R.string.tutorial_1k);
						
						btnTutorialK.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	//Check for two step tutorial
				            	if (userPrefs.getInt("tutorialProg", 0) == 2) {
				            		SharedPreferences.Editor prefEdit = userPrefs.edit();
				            		prefEdit.putBoolean("firstLaunch", false);
				            		prefEdit.commit();
				            	}
				            	else {
				            		SharedPreferences.Editor prefEdit = userPrefs.edit();
		                    		prefEdit.putInt("tutorialProg", 1);
				            		prefEdit.putBoolean("firstLaunch", false);
		                    		prefEdit.commit();
		                    	}
				            	// Input is allowed again before step 3 starts, so taps work while
				            	// that arrow blinks.
				            	bAcceptInput = true;
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1C, 450);
				            	dlgTutorialOneK.dismiss(); 
				                
				            } 
				        });
						dlgTutorialOneK.show();
					break;
					case 15:
			            // Second tutorial, posted by onResume when tutorialProg is 3. It runs 15,
			            // 16, 17, and then resumes at 18 and 19 once purchase cell 999 is opened.
			            final Dialog dlgTutorialThree = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialThree.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialThree.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialThree.setCancelable(false);
						dlgTutorialThree.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp7 = dlgTutorialThree.getWindow().getAttributes();
				    	wmlp7.dimAmount = 0.0f;
						TextView tvTutorial3 = (TextView) dlgTutorialThree.findViewById(R.id.tutorial_text);
						Button btnGone6 = (Button) dlgTutorialThree.findViewById(R.id.tutorial_button);
						btnGone6.setVisibility(View.GONE);
						Button btnTutorial3 = (Button) dlgTutorialThree.findViewById(R.id.tutorial_button_next);
						btnTutorial3.setVisibility(View.VISIBLE);
						
						tvTutorial3.setTypeface(tfCollege);
						tvTutorial3.setText(R.string.tutorial_3);
						
						// Step 15's next button posts step 16 after 450 ms.
						btnTutorial3.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_3B, 450);
				            	dlgTutorialThree.dismiss(); 
				                
				            } 
				        });
						dlgTutorialThree.show();
					break;
					case 16:
			            final Dialog dlgTutorialThreeB = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialThreeB.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialThreeB.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialThreeB.setCancelable(false);
						dlgTutorialThreeB.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp8 = dlgTutorialThreeB.getWindow().getAttributes();
				    	wmlp8.dimAmount = 0.0f;
						TextView tvTutorial3B = (TextView) dlgTutorialThreeB.findViewById(R.id.tutorial_text);
						Button btnTutorial3B = (Button) dlgTutorialThreeB.findViewById(R.id.tutorial_button);
						
						tvTutorial3B.setTypeface(tfCollege);
						tvTutorial3B.setText(R.string.tutorial_3b);
						
						btnTutorial3B.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_3C, 450);
			                	// Input is allowed again before step 17 shows the arrow, so the
			                	// player can tap the cell it points at.
			                	bAcceptInput = true;
				            	dlgTutorialThreeB.dismiss(); 
				                
				            } 
				        });
						dlgTutorialThreeB.show();
					break;
					case 17:
						//Update tutorial progress
						SharedPreferences.Editor prefEdit2 = userPrefs.edit();
						prefEdit2.putInt("tutorialProg", 4);
						prefEdit2.commit();
						// Blinks the first arrow at 738, 1195 for 5 s, with the same 475 ms toggle
						// as step 3.
						CountDownTimer cdShowArrow = new CountDownTimer(5000, 475){
							@Override
							public void onFinish(){
								map.clearArrow();
							}
							@Override
							public void onTick(long millisUntilFinished){
								if(bShowArrow){
									bShowArrow = false;
									map.clearArrow();
								}
								else{
									bShowArrow = true;
									map.drawArrow(738, 1195);
								}
							}
						};
						cdShowArrow.start();
					break;
					case 18:
						
			            // Posted by displayDialog when cell 999 opens while tutorialProg is 4. It
			            // appears 450 ms after the purchase dialog.
			            final Dialog dlgTutorialThreeD = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialThreeD.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialThreeD.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialThreeD.setCancelable(false);
						dlgTutorialThreeD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp9 = dlgTutorialThreeD.getWindow().getAttributes();
				    	wmlp9.dimAmount = 0.0f;
						TextView tvTutorial8 = (TextView) dlgTutorialThreeD.findViewById(R.id.tutorial_text);
						Button btnGone7 = (Button) dlgTutorialThreeD.findViewById(R.id.tutorial_button);
						btnGone7.setVisibility(View.GONE);
						Button btnTutorial7 = (Button) dlgTutorialThreeD.findViewById(R.id.tutorial_button_next);
						btnTutorial7.setVisibility(View.VISIBLE);
						
						tvTutorial8.setTypeface(tfCollege);
						tvTutorial8.setText(R.string.tutorial_3d);
						
						btnTutorial7.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_3E, 450);
				            	dlgTutorialThreeD.dismiss(); 
				                
				            } 
				        });
						dlgTutorialThreeD.show();
					break;
					case 19:
			            final Dialog dlgTutorialThreeE = new Dialog(LevelChooser.this, R.style.DialogAlphaFade);
						dlgTutorialThreeE.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dlgTutorialThreeE.setContentView(R.layout.tutorial_dialog); 
						dlgTutorialThreeE.setCancelable(false);
						dlgTutorialThreeE.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
						WindowManager.LayoutParams wmlp10 = dlgTutorialThreeE.getWindow().getAttributes();
				    	wmlp10.dimAmount = 0.0f;
						TextView tvTutorial3E = (TextView) dlgTutorialThreeE.findViewById(R.id.tutorial_text);
						Button btnTutorial3E = (Button) dlgTutorialThreeE.findViewById(R.id.tutorial_button);
						
						tvTutorial3E.setTypeface(tfCollege);
						tvTutorial3E.setText(R.string.tutorial_3e);
						
						btnTutorial3E.setOnClickListener(new View.OnClickListener() {

				            @Override 
				            public void onClick(View v) {
				            	//Update tutorial progress
				            	SharedPreferences.Editor prefEdit2 = userPrefs.edit();
								prefEdit2.putInt("tutorialProg", 5);
								prefEdit2.commit();
				            	dlgTutorialThreeE.dismiss(); 
				                
				            } 
				        });
						dlgTutorialThreeE.show();
					break;
					case 101:
						// Day one of the streak adds 1 coin. apply writes the preferences in the
						// background, which is enough because the in-memory wallet already holds
						// the new value.
						wallet++;
						SharedPreferences.Editor pEdit = userPrefs.edit();
			        
			            pEdit.putInt("wallet", wallet);
			            pEdit.apply();
						final Dialog bonusDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
						// windowAnimations is set before the dialog is shown, so it slides in with
						// the EnterFromLeft style.
						bonusDialog.getWindow().getAttributes().windowAnimations =  R.style.EnterFromLeft;
						bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						bonusDialog.setContentView(R.layout.daily_bonus); 
						bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						
						Button btnThanks = (Button) bonusDialog.findViewById(R.id.button_thanks);
						btnThanks.setOnClickListener(new View.OnClickListener() {

							@Override 
							public void onClick(View view) {
								bonusDialog.dismiss();

							}
						});
						
						ImageView coin1 = (ImageView) bonusDialog.findViewById(R.id.day_one);
						ImageView coin2 = (ImageView) bonusDialog.findViewById(R.id.day_two);
						ImageView coin3 = (ImageView) bonusDialog.findViewById(R.id.day_three);
						ImageView coin4 = (ImageView) bonusDialog.findViewById(R.id.day_four);
						ImageView coin5 = (ImageView) bonusDialog.findViewById(R.id.day_five);
						
						// Days not yet reached show transcoin. Day one's sparkle comes from the
						// background in its layout. The cast below assumes that background is an
						// animation list, and any other drawable type throws ClassCastException.
						coin2.setImageResource(R.drawable.transcoin);
						coin3.setImageResource(R.drawable.transcoin);
						coin4.setImageResource(R.drawable.transcoin);
						coin5.setImageResource(R.drawable.transcoin);
						
						final AnimationDrawable sparkleAnim =
				        	    (AnimationDrawable) coin1.getBackground();
						
						// The animations start 100 ms after the dialog is shown. Starting an
						// AnimationDrawable before its view is on screen may have no visible
						// effect.
						bonusDialog.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override 
							public void onShow(DialogInterface dialogInterface) {
								Handler animHandler = new Handler(); 
								animHandler.postDelayed(new Runnable() { 
									public void run() { 
										if (sparkleAnim != null) {
											sparkleAnim.start();
										}
								}},100);
							}
						});
						
						
						// Makes the map's coin count match the new balance behind the dialog.
						map.updateWallet(wallet);
						map.invalidate();
						bonusDialog.show();
					break;
					case 102:
						// Day two adds 2 coins. Days one and two sparkle and days three to five
						// show transcoin, with the same flow as code 101.
						wallet = wallet +2;
						
						SharedPreferences.Editor pEdit2 = userPrefs.edit();
			        
			            pEdit2.putInt("wallet", wallet);
			            pEdit2.apply();
						
						final Dialog bonusDialog2 = new Dialog(LevelChooser.this, R.style.EndDialog);
						bonusDialog2.getWindow().getAttributes().windowAnimations =  R.style.EnterFromLeft;
						bonusDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
						bonusDialog2.setContentView(R.layout.daily_bonus); 
						bonusDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						
						Button btnThanks2 = (Button) bonusDialog2.findViewById(R.id.button_thanks);
						btnThanks2.setOnClickListener(new View.OnClickListener() {

							@Override 
							public void onClick(View view) {
								bonusDialog2.dismiss();

							}
						});
						
						ImageView coin1_2 = (ImageView) bonusDialog2.findViewById(R.id.day_one);
						ImageView coin2_2 = (ImageView) bonusDialog2.findViewById(R.id.day_two);
						ImageView coin3_2 = (ImageView) bonusDialog2.findViewById(R.id.day_three);
						ImageView coin4_2 = (ImageView) bonusDialog2.findViewById(R.id.day_four);
						ImageView coin5_2 = (ImageView) bonusDialog2.findViewById(R.id.day_five);
						
						
						coin3_2.setImageResource(R.drawable.transcoin);
						coin4_2.setImageResource(R.drawable.transcoin);
						coin5_2.setImageResource(R.drawable.transcoin);
						
						// Day two gets the coin_sparkle background at runtime, so its
						// getBackground below returns that animation.
						coin2_2.setBackgroundResource(R.drawable.coin_sparkle);
						final AnimationDrawable sparkleAnim1_2 =
				        	    (AnimationDrawable) coin1_2.getBackground();
						final AnimationDrawable sparkleAnim2_2 =
				        	    (AnimationDrawable) coin2_2.getBackground();
						
						bonusDialog2.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override 
							public void onShow(DialogInterface dialogInterface) {
								Handler animHandler = new Handler(); 
								animHandler.postDelayed(new Runnable() { 
									public void run() { 
										if (sparkleAnim1_2 != null) {
											sparkleAnim1_2.start();
										}
										if (sparkleAnim2_2 != null) {
											sparkleAnim2_2.start();
										}
								}},100);
							}
						});
						
						map.updateWallet(wallet);
						map.invalidate();
						bonusDialog2.show();
					break;
					case 103:
						// Day three adds 3 coins, and days one to three sparkle.
						wallet = wallet +3;
						
						SharedPreferences.Editor pEdit3 = userPrefs.edit();
			        
			            pEdit3.putInt("wallet", wallet);
			            pEdit3.apply();
						
						final Dialog bonusDialog3 = new Dialog(LevelChooser.this, R.style.EndDialog);
						bonusDialog3.getWindow().getAttributes().windowAnimations =  R.style.EnterFromLeft;
						bonusDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
						bonusDialog3.setContentView(R.layout.daily_bonus); 
						bonusDialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						
						Button btnThanks3 = (Button) bonusDialog3.findViewById(R.id.button_thanks);
						btnThanks3.setOnClickListener(new View.OnClickListener() {

							@Override 
							public void onClick(View view) {
								bonusDialog3.dismiss();

							}
						});
						
						ImageView coin1_3 = (ImageView) bonusDialog3.findViewById(R.id.day_one);
						ImageView coin2_3 = (ImageView) bonusDialog3.findViewById(R.id.day_two);
						ImageView coin3_3 = (ImageView) bonusDialog3.findViewById(R.id.day_three);
						ImageView coin4_3 = (ImageView) bonusDialog3.findViewById(R.id.day_four);
						ImageView coin5_3 = (ImageView) bonusDialog3.findViewById(R.id.day_five);
						
						coin4_3.setImageResource(R.drawable.transcoin);
						coin5_3.setImageResource(R.drawable.transcoin);
						
						// Days two and three are given coin_sparkle here, and day one already has
						// it from the layout.
						coin2_3.setBackgroundResource(R.drawable.coin_sparkle);
						coin3_3.setBackgroundResource(R.drawable.coin_sparkle);
						final AnimationDrawable sparkleAnim1_3 =
				        	    (AnimationDrawable) coin1_3.getBackground();
						final AnimationDrawable sparkleAnim2_3 =
				        	    (AnimationDrawable) coin2_3.getBackground();
						final AnimationDrawable sparkleAnim3_3 =
				        	    (AnimationDrawable) coin3_3.getBackground();
						
						bonusDialog3.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override 
							public void onShow(DialogInterface dialogInterface) {
								Handler animHandler = new Handler(); 
								animHandler.postDelayed(new Runnable() { 
									public void run() { 
										if (sparkleAnim1_3 != null) {
											sparkleAnim1_3.start();
										}
										if (sparkleAnim2_3 != null) {
											sparkleAnim2_3.start();
										}
										if (sparkleAnim3_3 != null) {
											sparkleAnim3_3.start();
										}
								}},100);
							}
						});
						
						map.updateWallet(wallet);
						map.invalidate();
						bonusDialog3.show();
					break;
					case 104:
						// Day four adds 4 coins. Only day five is left as transcoin.
						wallet = wallet +4;
						
						SharedPreferences.Editor pEdit4 = userPrefs.edit();
			        
			            pEdit4.putInt("wallet", wallet);
			            pEdit4.apply();
						
						final Dialog bonusDialog4 = new Dialog(LevelChooser.this, R.style.EndDialog);
						bonusDialog4.getWindow().getAttributes().windowAnimations =  R.style.EnterFromLeft;
						bonusDialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
						bonusDialog4.setContentView(R.layout.daily_bonus); 
						bonusDialog4.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						
						Button btnThanks4 = (Button) bonusDialog4.findViewById(R.id.button_thanks);
						btnThanks4.setOnClickListener(new View.OnClickListener() {

							@Override 
							public void onClick(View view) {
								bonusDialog4.dismiss();

							}
						});
						
						ImageView coin1_4 = (ImageView) bonusDialog4.findViewById(R.id.day_one);
						ImageView coin2_4 = (ImageView) bonusDialog4.findViewById(R.id.day_two);
						ImageView coin3_4 = (ImageView) bonusDialog4.findViewById(R.id.day_three);
						ImageView coin4_4 = (ImageView) bonusDialog4.findViewById(R.id.day_four);
						ImageView coin5_4 = (ImageView) bonusDialog4.findViewById(R.id.day_five);
						
						coin5_4.setImageResource(R.drawable.transcoin);
						
						coin2_4.setBackgroundResource(R.drawable.coin_sparkle);
						coin3_4.setBackgroundResource(R.drawable.coin_sparkle);
						coin4_4.setBackgroundResource(R.drawable.coin_sparkle);
						final AnimationDrawable sparkleAnim1_4 =
				        	    (AnimationDrawable) coin1_4.getBackground();
						final AnimationDrawable sparkleAnim2_4 =
				        	    (AnimationDrawable) coin2_4.getBackground();
						final AnimationDrawable sparkleAnim3_4 =
				        	    (AnimationDrawable) coin3_4.getBackground();
						final AnimationDrawable sparkleAnim4_4 =
				        	    (AnimationDrawable) coin4_4.getBackground();
						
						bonusDialog4.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override 
							public void onShow(DialogInterface dialogInterface) {
								Handler animHandler = new Handler(); 
								animHandler.postDelayed(new Runnable() { 
									public void run() { 
										if (sparkleAnim1_4 != null) {
											sparkleAnim1_4.start();
										}
										if (sparkleAnim2_4 != null) {
											sparkleAnim2_4.start();
										}
										if (sparkleAnim3_4 != null) {
											sparkleAnim3_4.start();
										}
										if (sparkleAnim4_4 != null) {
											sparkleAnim4_4.start();
										}
								}},100);
							}
						});
						
						map.updateWallet(wallet);
						map.invalidate();
						bonusDialog4.show();
					break;
					case 105:
						// Day five adds 5 coins and all five days sparkle. checkForBonus then
						// wraps the next day back to code 101.
						wallet = wallet +5;
						
						SharedPreferences.Editor pEdit5 = userPrefs.edit();
			        
			            pEdit5.putInt("wallet", wallet);
			            pEdit5.apply();
						
						final Dialog bonusDialog5 = new Dialog(LevelChooser.this, R.style.EndDialog);
						bonusDialog5.getWindow().getAttributes().windowAnimations =  R.style.EnterFromLeft;
						bonusDialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
						bonusDialog5.setContentView(R.layout.daily_bonus); 
						bonusDialog5.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						
						Button btnThanks5 = (Button) bonusDialog5.findViewById(R.id.button_thanks);
						btnThanks5.setOnClickListener(new View.OnClickListener() {

							@Override 
							public void onClick(View view) {
								bonusDialog5.dismiss();

							}
						});
						
						ImageView coin1_5 = (ImageView) bonusDialog5.findViewById(R.id.day_one);
						ImageView coin2_5 = (ImageView) bonusDialog5.findViewById(R.id.day_two);
						ImageView coin3_5 = (ImageView) bonusDialog5.findViewById(R.id.day_three);
						ImageView coin4_5 = (ImageView) bonusDialog5.findViewById(R.id.day_four);
						ImageView coin5_5 = (ImageView) bonusDialog5.findViewById(R.id.day_five);
						
						coin2_5.setBackgroundResource(R.drawable.coin_sparkle);
						coin3_5.setBackgroundResource(R.drawable.coin_sparkle);
						coin4_5.setBackgroundResource(R.drawable.coin_sparkle);
						coin5_5.setBackgroundResource(R.drawable.coin_sparkle);
						final AnimationDrawable sparkleAnim1_5 =
				        	    (AnimationDrawable) coin1_5.getBackground();
						final AnimationDrawable sparkleAnim2_5 =
				        	    (AnimationDrawable) coin2_5.getBackground();
						final AnimationDrawable sparkleAnim3_5 =
				        	    (AnimationDrawable) coin3_5.getBackground();
						final AnimationDrawable sparkleAnim4_5 =
				        	    (AnimationDrawable) coin4_5.getBackground();
						final AnimationDrawable sparkleAnim5_5 =
				        	    (AnimationDrawable) coin5_5.getBackground();
						
						bonusDialog5.setOnShowListener(new DialogInterface.OnShowListener() {

							@Override 
							public void onShow(DialogInterface dialogInterface) {
								Handler animHandler = new Handler(); 
								animHandler.postDelayed(new Runnable() { 
									public void run() { 
										if (sparkleAnim1_5 != null) {
											sparkleAnim1_5.start();
										}
										if (sparkleAnim2_5 != null) {
											sparkleAnim2_5.start();
										}
										if (sparkleAnim3_5 != null) {
											sparkleAnim3_5.start();
										}
										if (sparkleAnim4_5 != null) {
											sparkleAnim4_5.start();
										}
										if (sparkleAnim5_5 != null) {
											sparkleAnim5_5.start();
										}
								}},100);
							}
						});
						
						map.updateWallet(wallet);
						map.invalidate();
						bonusDialog5.show();
					break;
				}
				
			}
		};
		// Each MapEntity gets its id (the level number), a bitmap, a fixed x and y on the
		// background, and 0. Only level 1 starts with its numbered box. The others start closed,
		// and the loop below opens the ones already reached.
		allEntities[1] = new MapEntity(1, BitmapFactory.decodeResource(r, R.drawable.box1), 845, 1695, 0);
		allEntities[2] = new MapEntity(2, closedBox, 845, 1600, 0);
		allEntities[3] = new MapEntity(3, closedBox, 838, 1505, 0);
		allEntities[4] = new MapEntity(4, closedBox, 848, 1412, 0);
		allEntities[5] = new MapEntity(5, closedBox, 843, 1305, 0);
		allEntities[6] = new MapEntity(6, closedBox, 840, 1103, 0);
		allEntities[7] = new MapEntity(7, closedBox, 728, 1108, 0);
		allEntities[8] = new MapEntity(8, closedBox, 615, 1100, 0);
		allEntities[9] = new MapEntity(9, closedBox, 504, 1094, 0);
		allEntities[10] = new MapEntity(10, closedBox, 435, 1175, 0);
		allEntities[11] = new MapEntity(11, closedBox, 442, 1267, 0);
		allEntities[12] = new MapEntity(12, closedBox, 444, 1366, 0);
		allEntities[13] = new MapEntity(13, closedBox, 432, 1459, 0);
		allEntities[14] = new MapEntity(14, closedBox, 440, 1557, 0);
		allEntities[15] = new MapEntity(15, closedBox, 446, 1663, 0);
		allEntities[16] = new MapEntity(16, closedBox, 234, 1697, 0);
		allEntities[17] = new MapEntity(17, closedBox, 121, 1689, 0);
		allEntities[18] = new MapEntity(18, closedBox, 13, 1680, 0);
		allEntities[19] = new MapEntity(19, closedBox, 20, 1578, 0);
		allEntities[20] = new MapEntity(20, closedBox, 9, 1482, 0);
		allEntities[21] = new MapEntity(21, closedBox, 16, 1372, 0);
		allEntities[22] = new MapEntity(22, closedBox, 8, 1274, 0);
		allEntities[23] = new MapEntity(23, closedBox, 90, 1227, 0);
		allEntities[24] = new MapEntity(24, closedBox, 202, 1218, 0);
		allEntities[25] = new MapEntity(25, closedBox, 318, 1219, 0);
		allEntities[26] = new MapEntity(26, closedBox, 310, 990, 0);
		allEntities[27] = new MapEntity(27, closedBox, 307, 887, 0);
		allEntities[28] = new MapEntity(28, closedBox, 200, 900, 0);
		allEntities[29] = new MapEntity(29, closedBox, 90, 907, 0);
		allEntities[30] = new MapEntity(30, closedBox, 22, 821, 0);
		allEntities[31] = new MapEntity(31, closedBox, 19, 723, 0);
		allEntities[32] = new MapEntity(32, closedBox, 24, 626, 0);
		allEntities[33] = new MapEntity(33, closedBox, 16, 531, 0);
		allEntities[34] = new MapEntity(34, closedBox, 20, 439, 0);
		allEntities[35] = new MapEntity(35, closedBox, 24, 350, 0);
		allEntities[36] = new MapEntity(36, closedBox, 22, 260, 0);
		allEntities[37] = new MapEntity(37, closedBox, 38, 175, 0);
		allEntities[38] = new MapEntity(38, closedBox, 147, 172, 0);
		allEntities[39] = new MapEntity(39, closedBox, 200, 240, 0);
		allEntities[40] = new MapEntity(40, closedBox, 201, 330, 0);
		allEntities[41] = new MapEntity(41, closedBox, 252, 511, 0);
		allEntities[42] = new MapEntity(42, closedBox, 383, 521, 0);
		allEntities[43] = new MapEntity(43, closedBox, 490, 516, 0);
		allEntities[44] = new MapEntity(44, closedBox, 597, 523, 0);
		allEntities[45] = new MapEntity(45, closedBox, 622, 618, 0);
		allEntities[46] = new MapEntity(46, closedBox, 633, 701, 0);
		allEntities[47] = new MapEntity(47, closedBox, 630, 785, 0);
		allEntities[48] = new MapEntity(48, closedBox, 625, 867, 0);
		allEntities[49] = new MapEntity(49, closedBox, 631, 950, 0);
		allEntities[50] = new MapEntity(50, closedBox, 725, 960, 0);
		allEntities[51] = new MapEntity(51, closedBox, 815, 957, 0);
		allEntities[52] = new MapEntity(52, closedBox, 913, 948, 0);
		allEntities[53] = new MapEntity(53, closedBox, 1012, 955, 0);
		allEntities[54] = new MapEntity(54, closedBox, 1030, 1038, 0);
		allEntities[55] = new MapEntity(55, closedBox, 1029, 1123, 0);
		allEntities[56] = new MapEntity(56, closedBox, 1110, 1290, 0);
		allEntities[57] = new MapEntity(57, closedBox, 1213, 1278, 0);
		allEntities[58] = new MapEntity(58, closedBox, 1248, 1369, 0);
		allEntities[59] = new MapEntity(59, closedBox, 1251, 1460, 0);
		allEntities[60] = new MapEntity(60, closedBox, 1240, 1552, 0);
		allEntities[61] = new MapEntity(61, closedBox, 1248, 1650, 0);
		allEntities[62] = new MapEntity(62, closedBox, 1350, 1686, 0);
		allEntities[63] = new MapEntity(63, closedBox, 1448, 1698, 0);
		allEntities[64] = new MapEntity(64, closedBox, 1548, 1692, 0);
		allEntities[65] = new MapEntity(65, closedBox, 1649, 1687, 0);
		allEntities[66] = new MapEntity(66, closedBox, 1641, 1595, 0);
		allEntities[67] = new MapEntity(67, closedBox, 1646, 1502, 0);
		allEntities[68] = new MapEntity(68, closedBox, 1650, 1408, 0);
		allEntities[69] = new MapEntity(69, closedBox, 1552, 1367, 0);
		allEntities[70] = new MapEntity(70, closedBox, 1449, 1372, 0);
		allEntities[71] = new MapEntity(71, closedBox, 1356, 1260, 0);
		allEntities[72] = new MapEntity(72, closedBox, 1361, 1161, 0);
		allEntities[73] = new MapEntity(73, closedBox, 1368, 1067, 0);
		allEntities[74] = new MapEntity(74, closedBox, 1255, 1059, 0);
		allEntities[75] = new MapEntity(75, closedBox, 1138, 1059, 0);
		allEntities[76] = new MapEntity(76, closedBox, 1142, 965, 0);
		allEntities[77] = new MapEntity(77, closedBox, 1145, 870, 0);
		allEntities[78] = new MapEntity(78, closedBox, 1250, 863, 0);
		allEntities[79] = new MapEntity(79, closedBox, 1358, 870, 0);
		allEntities[80] = new MapEntity(80, closedBox, 1464, 860, 0);
		allEntities[81] = new MapEntity(81, closedBox, 1568, 865, 0);
		allEntities[82] = new MapEntity(82, closedBox, 1670, 859, 0);
		allEntities[83] = new MapEntity(83, closedBox, 1676, 760, 0);
		allEntities[84] = new MapEntity(84, closedBox, 1590, 690, 0);
		allEntities[85] = new MapEntity(85, closedBox, 1480, 684, 0);
		allEntities[86] = new MapEntity(86, closedBox, 1271, 684, 0);
		allEntities[87] = new MapEntity(87, closedBox, 1164, 691, 0);
		allEntities[88] = new MapEntity(88, closedBox, 1055, 682, 0);
		allEntities[89] = new MapEntity(89, closedBox, 947, 680, 0);
		allEntities[90] = new MapEntity(90, closedBox, 840, 682, 0);
		allEntities[91] = new MapEntity(91, closedBox, 824, 582, 0);
		allEntities[92] = new MapEntity(92, closedBox, 819, 480, 0);
		allEntities[93] = new MapEntity(93, closedBox, 824, 375, 0);
		allEntities[94] = new MapEntity(94, closedBox, 730, 296, 0);
		allEntities[95] = new MapEntity(95, closedBox, 625, 290, 0);
		allEntities[96] = new MapEntity(96, closedBox, 525, 312, 0);
		allEntities[97] = new MapEntity(97, closedBox, 442, 234, 0);
		allEntities[98] = new MapEntity(98, closedBox, 445, 145, 0);
		allEntities[99] = new MapEntity(99, closedBox, 547, 112, 0);
		allEntities[100] = new MapEntity(100, closedBox, 662, 116, 0);
		allEntities[101] = new MapEntity(101, closedBox, 875, 113, 0);
		allEntities[102] = new MapEntity(102, closedBox, 985, 120, 0);
		allEntities[103] = new MapEntity(103, closedBox, 1030, 207, 0);
		allEntities[104] = new MapEntity(104, closedBox, 1040, 302, 0);
		allEntities[105] = new MapEntity(105, closedBox, 1035, 394, 0);
		allEntities[106] = new MapEntity(106, closedBox, 1040, 498, 0);
		allEntities[107] = new MapEntity(107, closedBox, 1150, 520, 0);
		allEntities[108] = new MapEntity(108, closedBox, 1255, 511, 0);
		allEntities[109] = new MapEntity(109, closedBox, 1360, 517, 0);
		allEntities[110] = new MapEntity(110, closedBox, 1470, 515, 0);

        //Special entities - cells for buying the next block of levels
        if (maxLevel < 15) {
        	specialEntities[0] = new MapEntity(999, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 868, 1210, 0);
        }
        else {
        	specialEntities[0] = new MapEntity(999, BitmapFactory.decodeResource(r, R.drawable.greencheck), 868, 1210, 0);
        }
        if (maxLevel < 25) {
        	specialEntities[1] = new MapEntity(998, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 360, 1700, 0);
        }
        else {
        	specialEntities[1] = new MapEntity(998, BitmapFactory.decodeResource(r, R.drawable.greencheck), 360, 1700, 0);
        }
        if (maxLevel < 40) {
        	specialEntities[2] = new MapEntity(997, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 335, 1107, 0);
        }
        else {
        	specialEntities[2] = new MapEntity(997, BitmapFactory.decodeResource(r, R.drawable.greencheck), 335, 1107, 0);
        }
        if (maxLevel < 55) {
        	specialEntities[3] = new MapEntity(996, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 230, 432, 0);
        }
        else {
        	specialEntities[3] = new MapEntity(996, BitmapFactory.decodeResource(r, R.drawable.greencheck), 230, 432, 0);
        }
        if (maxLevel < 70) {
        	specialEntities[4] = new MapEntity(995, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 1050, 1220, 0);
        }
        else {
        	specialEntities[4] = new MapEntity(995, BitmapFactory.decodeResource(r, R.drawable.greencheck), 1050, 1220, 0);
        }
        if (maxLevel < 85) {
        	specialEntities[5] = new MapEntity(994, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 1376, 1360, 0);
        }
        else {
        	specialEntities[5] = new MapEntity(994, BitmapFactory.decodeResource(r, R.drawable.greencheck), 1376, 1360, 0);
        }
        if (maxLevel < 100) {
        	specialEntities[6] = new MapEntity(993, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 1398, 697, 0);
        }
        else {
        	specialEntities[6] = new MapEntity(993, BitmapFactory.decodeResource(r, R.drawable.greencheck), 1398, 697, 0);
        }
        if (maxLevel < 110) {
        	specialEntities[7] = new MapEntity(992, BitmapFactory.decodeResource(r, R.drawable.coinoutlined), 786, 129, 0);
        }
        else {
        	specialEntities[7] = new MapEntity(992, BitmapFactory.decodeResource(r, R.drawable.greencheck), 786, 129, 0);
        }
        
        // Opens every level up to the smaller of userLevel and maxLevel. Example: userLevel 8 and
        // maxLevel 15 decode box1 to box8, while 9 to 110 keep closedBox. The length test keeps a
        // userLevel above 110 inside the array.
        for (int i = 1; i <= userLevel; i++) {
        	if (i <= maxLevel) {
            	if (i < allEntities.length) {
                	allEntities[i].bitmap = BitmapFactory.decodeResource(r, levelDrawables[i]);
            	}
        	}
        }
        
        // Includes null slot 0. Purchase cells are added after the levels.
        for (MapEntity entity : allEntities) {
        	map.addMapEntity(entity);
        }
        for (MapEntity specEntity : specialEntities) {
        	map.addMapEntity(specEntity);
        }
        
        // masteredList must be filled before the map receives it.
        initMasteredList();
        map.setMasteredList(masteredList);
        
        // Tells a tap from a drag. A tap counts only when down and up land on the same nonzero
        // entity with at most five move events between them. Each move also scrolls the map by the
        // step from the previous event, with locked axes zeroed.
        OnTouchListener levelListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
		               case MotionEvent.ACTION_DOWN:
		            	   startX = event.getX();
		            	   startY = event.getY();
		                   // The map resolves a screen point to an entity id.
		                   touchedId = map.getTouchedEntity(startX, startY);
		                   moveCount = 0;
		                   if (touchedId != 0) {
			                  levelTouched = touchedId;
		                   }
		                   
		                   break;
		               case MotionEvent.ACTION_MOVE:
		            	   currentX = event.getX();
		            	   currentY = event.getY();
		            	   
		            	   // Example: the previous point 300, 400 and a new event at 310, 390 give
		            	   // a scroll of 10, -10. The start point then moves to 310, 390, so the
		            	   // next step is measured from there.
		            	   distanceX = currentX - startX;
		            	   distanceY = currentY - startY;
		            	   
		            	   startX = currentX;
		            	   startY = currentY;
		            	   moveCount++;
		            	   // The sixth move cancels the pending tap. moveCount restarts, but
		            	   // touchedId stays 0 until the next ACTION_DOWN, so the tap cannot come
		            	   // back within this gesture.
		            	   if (moveCount > 5) {
		            		   touchedId = 0;
		            		   moveCount = 0;
		            	   }
		            	   
		            	   if (dontMoveX) {
		            		   distanceX = 0;
		            	   }
		            	   if (dontMoveY) {
		            		   distanceY = 0;
		            	   }
		            	   
		            	   map.notifyScroll(distanceX, distanceY);
		            	   map.invalidate();
		                   break;
		               case MotionEvent.ACTION_UP:
		            	   finishX = event.getX();
		            	   finishY = event.getY();

		            	   releasedId = map.getTouchedEntity(finishX, finishY);
		            	   // A release over a different cell, or over empty map, starts nothing.
		            	   if (touchedId != 0) {
		            		   if (touchedId == releasedId) {				          
		            			   registerTouch(touchedId);
		            		   }
		            	   }
		            	   touchedId = 0;
		            	   releasedId = 0;
		                   break;
		              }
		              // Returning true for every event, ACTION_DOWN included, keeps the rest of
		              // the gesture coming to this listener.
		              return true;
	            }
		
		};
        map.setOnTouchListener(levelListener);
     
       
    }
	
	
	/**
	 * Fills masteredList from the keys mastered1 to mastered110, storing 1 when true and 0
	 * otherwise, with slot 0 set to 0. The result is LEVEL_COUNT + 1 entries for
	 * map.setMasteredList.
	 */
	public void initMasteredList() {
		
		for (int i=0;i<=LEVEL_COUNT;i++) {
			if (i==0) {
				masteredList[i]= 0;
			}
			else {
				if (userPrefs.getBoolean("mastered" + String.valueOf(i), false)) {
					masteredList[i]=1;
				}
				else {
					masteredList[i]= 0;
				}
			}

		}
	}
	
	
	/**
	 * Routes a tapped id. Ids below 900 are level numbers, 900 and 901 open FactoryStore, and
	 * anything else goes to displayDialog, which acts only on 992 to 999. A level starts only if
	 * it is reached and bought. With no lives left, the player is offered a paid start instead.
	 */
	public void registerTouch(int touch) {
		touchId = touch;
		levelSelected = touch;
		if (touchId < 900) {
			
			// Locked levels get no response. Example: with userLevel 16 and maxLevel 15, level 16
			// does nothing until its block is bought.
			if (touchId <= userLevel && touchId <= maxLevel) {
				if (livesRemaining > 0) {
					// While a tutorial holds input, or a level is already loading, a tap on a
					// playable level does nothing.
					if(bAcceptInput && !map.showLoading){
					// showLoading is cleared only in onResume. Until then, further taps on levels
					// fail the test above, so one tap launches at most one game.
					map.showLoading = true;
					map.invalidate();
					// The level starts 400 ms later through MSG_LOAD_LEVEL. The ticks do nothing.
					CountDownTimer levelStartTimer = new CountDownTimer(400, 100) {

						@Override
						public void onTick(long l) {
							
						}

						@Override
						public void onFinish() {
							Message loadMessage = new Message();
							loadMessage.what = MSG_LOAD_LEVEL;
							handler.sendMessage(loadMessage);
						}
					};

					levelStartTimer.start();
				}
				}
				else {
					if(bAcceptInput){
					// A cancel-proof dialog. Only its two buttons close it, and both respect
					// bAcceptInput being set when it opens.
					livesDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
					livesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					livesDialog.setContentView(R.layout.purchase_level); 
					livesDialog.setCancelable(false);

					Button yes = (Button) livesDialog.findViewById(R.id.yes_life);
					Button no = (Button) livesDialog.findViewById(R.id.no_life);
					
					yes.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {

							// A start costs 8 coins. Example: a wallet of 10 drops to 2, is
							// committed, and the level launches like a normal tap. With fewer than
							// 8 coins the store opens and the dialog stays up behind it.
							if (wallet >= 8) {
								wallet = wallet - 8;
								SharedPreferences.Editor prefEdit = userPrefs.edit();
			    		        prefEdit.putInt("wallet", wallet);
			    		        prefEdit.commit();
			    		        map.showLoading = true;
			    				map.invalidate();
			    				CountDownTimer levelStartTimer = new CountDownTimer(400, 100) {

			    					@Override
			    					public void onTick(long l) {
			    						
			    					}

			    					@Override
			    					public void onFinish() {
			    						Message loadMessage = new Message();
			    						loadMessage.what = MSG_LOAD_LEVEL;
			    						handler.sendMessage(loadMessage);
			    					}
			    				};

			    				levelStartTimer.start();
			    				livesDialog.dismiss();
							}
							else {
								Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
								startActivity(storeIntent);
							}	
						}
					});
					no.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							livesDialog.dismiss();
						}
					});

					livesDialog.show();
				}
				}
        	}
        }
		else if (touchId == 900 || touchId == 901) {
			Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
			startActivity(storeIntent);
		}
		else {
			//This is for unlocking levels
			displayDialog(touchId);
		}
	}
	//Display dialogs for unlock purchases
	public void displayDialog(int dialogId){
		// Each case is one purchase cell. It opens only while the player is at or before the first
		// level of its block and the block is unbought, shows the range and price, and plays sound
		// 9. Otherwise the tap does nothing. Example: cell 999 opens for userLevel 6 or below with
		// maxLevel under 15, at a price of 3.
		switch (dialogId){
			case 999:
				if (userLevel <= 6 && maxLevel < 15) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		// The icons show the range for sale, levels 6 to 15 here.
		    		fromLevel.setImageResource(R.drawable.levicon6);
		    		toLevel.setImageResource(R.drawable.levicon15);
		    		
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.newflower);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            // This sets only the displayed price. The listener checks and subtracts its
		            // own literal 3, so both must change together.
		            price.setText("3");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				// Example: with wallet 10, userLevel 5 and completed5 true, level 6
		    				// opens and userLevel becomes 6, the cell gets a check, wallet drops
		    				// to 7 and maxLevel rises to 15, all in one commit. If level 5 is not
		    				// completed yet, onResume opens level 6 later, once the stored
		    				// userLevel passes 5.
		    				if(wallet >=3){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box6);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					if (userLevel >= 5 && userPrefs.getBoolean("completed5", false)) {
		    						allEntities[6].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 6);
		    						userLevel = 6;
		    					}
		    					specialEntities[0].bitmap = check;
		    					wallet = wallet - 3;
		    					maxLevel = 15;
		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 15);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            // Pool id 9, the ninth sound loaded in onCreate (R.raw.thud2).
		            candySounds.playSound(9);
		            // Continues the second tutorial at step 18 while this dialog is showing.
		            if (userPrefs.getInt("tutorialProg", 0) == 4) {
		            	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_3D, 450);
		            }
		            
				}
	
			break;
			case 998:
				// Sells levels 16 to 25 for 12 coins while userLevel is at most 16 and maxLevel is
				// below 25.
				if (userLevel <= 16 && maxLevel < 25) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon16);
		    		toLevel.setImageResource(R.drawable.levicon25);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.newgummio);
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            price.setText("12");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				// Opens level 16 at once only when level 15 is already completed, the
		    				// same rule as cell 999, one block later.
		    				if(wallet >=12){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box16);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					if (userLevel >= 15 && userPrefs.getBoolean("completed15", false)) {
		    						allEntities[16].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 16);
		    						userLevel = 16;
		    					}
		    					specialEntities[1].bitmap = check;
		    					wallet = wallet - 12;
		    					maxLevel = 25;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 25);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 997:
				// Sells levels 26 to 40 for 15 coins.
				if (userLevel <= 26 && maxLevel < 40) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon26);
		    		toLevel.setImageResource(R.drawable.levicon40);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.newlemon);
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            price.setText("15");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=15){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box26);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 26 at once when userLevel is at least 25 and
		    					// completed25 is set.
		    					if (userLevel >= 25 && userPrefs.getBoolean("completed25", false)) {
		    						allEntities[26].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 26);
		    						userLevel = 26;
		    					}
		    					specialEntities[2].bitmap = check;
		    					wallet = wallet - 15;
		    					maxLevel = 40;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 40);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 996:
				// Sells levels 41 to 55 for 20 coins, and labels the new feature with the
				// ice_blocks string.
				if (userLevel <= 41 && maxLevel < 55) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon41);
		    		toLevel.setImageResource(R.drawable.levicon55);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.iceblockicon);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            newCandy.setText(R.string.ice_blocks);
		            price.setText("20");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=20){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box41);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 41 at once when level 40 is completed.
		    					if (userLevel >= 40 && userPrefs.getBoolean("completed40", false)) {
		    						allEntities[41].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 41);
		    						userLevel = 41;
		    					}
		    					specialEntities[3].bitmap = check;
		    					wallet = wallet - 20;
		    					maxLevel = 55;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 55);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 995:
				// Sells levels 56 to 70 for 20 coins, and labels the new feature with the
				// color_padlocks string.
				if (userLevel <= 56 && maxLevel < 70) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon56);
		    		toLevel.setImageResource(R.drawable.levicon70);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.lockicon);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            newCandy.setText(R.string.color_padlocks);
		            price.setText("20");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=20){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box56);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 56 at once when level 55 is completed.
		    					if (userLevel >= 55 && userPrefs.getBoolean("completed55", false)) {
		    						allEntities[56].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 56);
		    						userLevel = 56;
		    					}
		    					specialEntities[4].bitmap = check;
		    					wallet = wallet - 20;
		    					maxLevel = 70;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 70);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 994:
				// Sells levels 71 to 85 for 20 coins, and labels the new feature with the
				// bonus_zones string.
				if (userLevel <= 71 && maxLevel < 85) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon71);
		    		toLevel.setImageResource(R.drawable.levicon85);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setImageResource(R.drawable.bonuscell);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            newCandy.setText(R.string.bonus_zones);
		            price.setText("20");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=20){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box71);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 71 at once when level 70 is completed.
		    					if (userLevel >= 70 && userPrefs.getBoolean("completed70", false)) {
		    						allEntities[71].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 71);
		    						userLevel = 71;
		    					}
		    					specialEntities[5].bitmap = check;
		    					wallet = wallet - 20;
		    					maxLevel = 85;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 85);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 993:
				// Sells levels 86 to 100 for 20 coins. This block introduces nothing new, so the
				// new-candy image and label are hidden.
				if (userLevel <= 86 && maxLevel < 100) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon86);
		    		toLevel.setImageResource(R.drawable.levicon100);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setVisibility(View.GONE);
		    		TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		    		newCandy.setVisibility(View.GONE);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            price.setText("20");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=20){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box86);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 86 at once when level 85 is completed.
		    					if (userLevel >= 85 && userPrefs.getBoolean("completed85", false)) {
		    						allEntities[86].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 86);
		    						userLevel = 86;
		    					}
		    					specialEntities[6].bitmap = check;
		    					wallet = wallet - 20;
		    					maxLevel = 100;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 100);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
			case 992:
				// Sells the last block, levels 101 to 110, for 20 coins, with the new-candy row
				// hidden as in 993.
				if (userLevel <= 101 && maxLevel < 110) {
					unlockDialog = new Dialog(LevelChooser.this, R.style.EndDialog);
		            unlockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            unlockDialog.setContentView(R.layout.unlock_levels); 
		            unlockDialog.setCancelable(false);
		            
		            ImageView fromLevel = (ImageView) unlockDialog.findViewById(R.id.first_icon);
		    		ImageView toLevel = (ImageView) unlockDialog.findViewById(R.id.second_icon);
		    		fromLevel.setImageResource(R.drawable.levicon101);
		    		toLevel.setImageResource(R.drawable.levicon110);
		    		
		    		ImageView candyImage = (ImageView) unlockDialog.findViewById(R.id.new_candy);
		    		candyImage.setVisibility(View.GONE);
		    		TextView newCandy = (TextView) unlockDialog.findViewById(R.id.label_new_candy);
		    		newCandy.setVisibility(View.GONE);
		    		
		    		
		            TextView price = (TextView) unlockDialog.findViewById(R.id.coin_amount);
		            TextView titleUnlock = (TextView) unlockDialog.findViewById(R.id.title_unlock);
		            TextView moreLevels = (TextView) unlockDialog.findViewById(R.id.label_more_levels);
		            TextView levelSpacer = (TextView) unlockDialog.findViewById(R.id.level_spacer);
		            TextView spend = (TextView) unlockDialog.findViewById(R.id.spend);
		            TextView xSymbol = (TextView) unlockDialog.findViewById(R.id.x_symbol);
		            TextView questionMark = (TextView) unlockDialog.findViewById(R.id.question_mark);
					price.setTypeface(tfProvidence);
		            titleUnlock.setTypeface(tfProvidence);
		            moreLevels.setTypeface(tfProvidence);
		            levelSpacer.setTypeface(tfProvidence);
		            newCandy.setTypeface(tfProvidence);
		            spend.setTypeface(tfProvidence);
		            xSymbol.setTypeface(tfProvidence);
		            questionMark.setTypeface(tfProvidence);
		            price.setText("20");
		            Button yesButton = (Button) unlockDialog.findViewById(R.id.unlock_yes);
		            Button noButton = (Button) unlockDialog.findViewById(R.id.unlock_no);
		            yesButton.setTypeface(tfProvidence);
		            noButton.setTypeface(tfProvidence);
		            
		            yesButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				if(wallet >=20){
		    					SharedPreferences.Editor prefEdit = userPrefs.edit();
		    					Bitmap nextLev = BitmapFactory.decodeResource(r, R.drawable.box101);
		    					Bitmap check = BitmapFactory.decodeResource(r, R.drawable.greencheck);
		    					// Opens level 101 at once when level 100 is completed. After this
		    					// purchase maxLevel equals LEVEL_COUNT.
		    					if (userLevel >= 100 && userPrefs.getBoolean("completed100", false)) {
		    						allEntities[101].bitmap = nextLev;
		    						prefEdit.putInt("userLevel", 101);
		    						userLevel = 101;
		    					}
		    					specialEntities[7].bitmap = check;
		    					wallet = wallet - 20;
		    					maxLevel = 110;

		    					map.updateWallet(wallet);
		    					map.invalidate();
		    					prefEdit.putInt("maxLevel", 110);
		    					prefEdit.putInt("wallet", wallet);
		    					prefEdit.commit();
		    					unlockDialog.dismiss();
		    				}
		    				else {
		    					Intent storeIntent = new Intent(LevelChooser.this, FactoryStore.class);
		    					startActivity(storeIntent);
		    				}
		    			}
		    			
		            });
		            noButton.setOnClickListener(new OnClickListener() {
		    			public void onClick(View view) {
		    				unlockDialog.dismiss();
		    			}
		            });
		            unlockDialog.show();
		            candySounds.playSound(9);
				}
			break;
		}
		
		
	}
	
	/**
	 * The wait for one life: QUICK_REGEN_INTERVAL with Quick Regen, else REGEN_INTERVAL.
	 */
	long regenInterval() {
		// This is read at each call, so a quickRegen value reloaded in onResume applies to the
		// next timer that starts.
		return bQuickRegen ? QUICK_REGEN_INTERVAL : REGEN_INTERVAL;
	}

	//Live regeneration
	public void startLifeTimer(long time) {
		// Counts down time ms, refreshing the map clock every second. When it ends, one life is
		// added up to a maximum of 5, timeTaken is set to now and a new regenInterval() timer
		// starts; at 5 lives the count is only saved.
		regenTimer = new CountDownTimer(time, 1000){
			
        	// Example: l = 754000 is 754 s, which shows as 12 min 34 s.
        	@Override
        	public void onTick(long l) {

        		secondsLeft = (int) (l / 1000)%60;
        		minutesLeft = (int) (l / 1000)/60;

        		map.updateTimer(minutesLeft, secondsLeft);
        	}

        	@Override
        	public void onFinish() {
        		if (livesRemaining < 5) {
        			livesRemaining++;
            		map.updateLives(livesRemaining);
            		SharedPreferences.Editor prefEdit = userPrefs.edit();
            		prefEdit.putInt("livesRemaining", livesRemaining);
            		// timeTaken becomes now because the wait for the following life starts as this
            		// one ends. onResume measures from this value.
            		prefEdit.putLong("timeTaken", System.currentTimeMillis());
            		prefEdit.commit();
            		// The new timer replaces regenTimer, so onStop always cancels the current one
            		// in the chain.
            		startLifeTimer(regenInterval());
        		}
        		else {
        			map.updateLives(livesRemaining);
            		SharedPreferences.Editor prefEdit = userPrefs.edit();
            		prefEdit.putInt("livesRemaining", livesRemaining);
            		prefEdit.commit();
        		}
        	}
        	
        	};
        	regenTimer.start();
	}
		
	/**
	 * Stops the countdown while the screen is hidden. onResume rebuilds it from the saved
	 * timeTaken, so the wait keeps running on the wall clock. It also saves the scroll offsets and
	 * frees the background, and the resulting null tells onResume to reload the background and
	 * restore the offsets.
	 */
	public void onStop(){
		super.onStop();
		if (regenTimer != null) {
			regenTimer.cancel();
			regenTimer = null;
		}
		SharedPreferences.Editor prefEdit = userPrefs.edit();
		prefEdit.putInt("moveRectX", map.getMoveRectX());
		prefEdit.putInt("moveRectY", map.getMoveRectY());
		prefEdit.commit();
		// recycle frees the pixels, and the null set next is what onResume tests before decoding a
		// replacement.
		mBitmap.recycle();
		mBitmap = null;
	}
	
	/**
	 * Decides the daily reward from the time since the last granted bonus, stored as timestamp. On
	 * first launch it starts the tutorial and grants day one. Otherwise a gap under ONE_DAY grants
	 * nothing and leaves timestamp alone, a gap over TWO_DAYS restarts at day one, and anything
	 * between advances the streak. Rewards arrive 1.5 s later as Handler codes 101 to 105.
	 */
	public void checkForBonus() {
		// firstLaunch reads true until step 11 of the tutorial stores false.
		if (userPrefs.getBoolean("firstLaunch", true)) {
			// Input stays blocked until the tutorial re-enables it in step 11.
			bAcceptInput = false;
			handler.sendEmptyMessageDelayed(MSG_TUTORIAL_1, 1000);
			long dailyTimestamp = System.currentTimeMillis();
			SharedPreferences.Editor prefEdit = userPrefs.edit();
			prefEdit.putLong("timestamp", dailyTimestamp);
			bonusDays = 1;
			prefEdit.putInt("bonusDays", bonusDays);
			prefEdit.apply();
			Message bonusMessage = new Message();
    		bonusMessage.what = 101;
    		handler.sendMessageDelayed(bonusMessage, 1500);
		}
		else {
			long dailyTimestamp = System.currentTimeMillis();
			// A missing timestamp reads as 0. The gap is then the whole clock value, which is over
			// TWO_DAYS, so the streak restarts at day one.
			long lastLoginTime = userPrefs.getLong("timestamp", 0);
			long difference = dailyTimestamp - lastLoginTime;
			// Example: last bonus 30 h ago with bonusDays 3 gives a gap between one and two days,
			// so bonusDays becomes 4 and code 104 adds 4 coins. At 49 h the streak restarts at day
			// one.
			if (difference >= ONE_DAY) {
				if (difference > TWO_DAYS) {
					//Streak broken: restart at day one
					bonusDays = 1;
					SharedPreferences.Editor prefEdit = userPrefs.edit();
					prefEdit.putLong("timestamp", dailyTimestamp);
					prefEdit.putInt("bonusDays", 1);
					prefEdit.apply();
					
					Message bonusMessage = new Message();
		    		bonusMessage.what = 101;
		    		handler.sendMessageDelayed(bonusMessage, 1500);
				}
				else { 
					bonusDays = userPrefs.getInt("bonusDays", 1);
					SharedPreferences.Editor prefEdit = userPrefs.edit();
					prefEdit.putLong("timestamp", dailyTimestamp);
					// A stored day n grants the reward for day n + 1 through codes 102 to 105, and
					// day 5 wraps to a day-one reward. Any other stored value, such as 0, is reset
					// to 1 with no reward, though timestamp still moves to now.
					switch(bonusDays) {
					case 1:
						bonusDays ++;
						prefEdit.putInt("bonusDays", bonusDays);
						Message bonusMessage = new Message();
			    		bonusMessage.what = 102;
			    		handler.sendMessageDelayed(bonusMessage, 1500);
					break;
					case 2:
						bonusDays ++;
						prefEdit.putInt("bonusDays", bonusDays);
						Message bonusMessage2 = new Message();
			    		bonusMessage2.what = 103;
			    		handler.sendMessageDelayed(bonusMessage2, 1500);
					break;
					case 3:
						bonusDays ++;
						prefEdit.putInt("bonusDays", bonusDays);
						Message bonusMessage3 = new Message();
			    		bonusMessage3.what = 104;
			    		handler.sendMessageDelayed(bonusMessage3, 1500);
					break;
					case 4:
						bonusDays ++;
						prefEdit.putInt("bonusDays", bonusDays);
						Message bonusMessage4 = new Message();
			    		bonusMessage4.what = 105;
			    		handler.sendMessageDelayed(bonusMessage4, 1500);
					break;
					case 5:
						bonusDays = 1;
						prefEdit.putInt("bonusDays", bonusDays);
						Message bonusMessage5 = new Message();
			    		bonusMessage5.what = 101;
			    		handler.sendMessageDelayed(bonusMessage5, 1500);
					break;
					default:
						bonusDays = 1;
						prefEdit.putInt("bonusDays", bonusDays);
					}
					prefEdit.apply();
				}
				
			}
		}
	}
	
	/**
	 * Runs after onCreate and after each return from a game or the store. It reloads everything
	 * play can change: wallet, lives, reached level, mastered flag and tutorial state. It rebuilds
	 * the regen countdown from timeTaken and runs the bonus check once onAttachedToWindow has
	 * already run.
	 */
	public void onResume(){
		int moveX = 0;
		int moveY = 0;
		// A non-null background means no onStop has happened since onCreate, so there are no
		// offsets to restore.
		if (mBitmap == null) {
			
			moveX = userPrefs.getInt("moveRectX", 0);
			moveY = userPrefs.getInt("moveRectY", 0);
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.factoryfloor);
			map.setImage(mBitmap, this, moveX, moveY);
		}
		
		if (closedBox == null) {
			closedBox = BitmapFactory.decodeResource(getResources(), R.drawable.closedbox);
		}
		// Cleared so levels can be tapped again after coming back from a game.
		map.showLoading = false;
		// The game may have raised the stored level. It is compared with the in-memory userLevel
		// below.
		int tempLevel = userPrefs.getInt("userLevel", 1);
		wallet = userPrefs.getInt("wallet", 10);
		livesRemaining = userPrefs.getInt("livesRemaining", 5);
		// A missing timeTaken reads as -1. regenTime then lies far in the past, so the catch-up
		// loop below refills lives to 5.
		timeTaken = userPrefs.getLong("timeTaken", -1);
		
		bQuickRegen = userPrefs.getBoolean("quickRegen", false);
        bUnlimited = userPrefs.getBoolean("unlimitedLives", false);
        bonusDays = userPrefs.getInt("bonusDays", 0);
        
        // Stored counts above 5 are written back as 5.
        if (livesRemaining > 5) {
			livesRemaining = 5;
			SharedPreferences.Editor prefEdit = userPrefs.edit();
    		prefEdit.putInt("livesRemaining", 5);
    		prefEdit.commit();
		}
		
		// Unlimited lives sets only the in-memory count. The stored livesRemaining is left as it
		// is, and no timer runs.
		if (bUnlimited) {
			livesRemaining = 5;
		}
		else {
			if (livesRemaining < 5) {
				long currentTime = System.currentTimeMillis();
				long regenTime = 0;
				// Quick regen shortens every wait to QUICK_REGEN_INTERVAL. Example: timeTaken 3 min
				// ago with quick regen puts regenTime 2 min from now.
				if (bQuickRegen) {
					regenTime = timeTaken + QUICK_REGEN_INTERVAL;
				}
				else {
					// Example without quick regen: timeTaken 6 min ago puts regenTime 9 min from
					// now, so the timer below runs for 9 min.
					regenTime = timeTaken + REGEN_INTERVAL;
				}
	        	if (regenTime > currentTime) {
	        		// Cancels any leftover timer first, so two countdowns never add lives at once.
	        		if (regenTimer != null) {
	        			regenTimer.cancel();
	        			regenTimer = null;
	        		}
	        		// Counts down to regenTime exactly. Its ticks and onFinish behave like those
	        		// in startLifeTimer, and its onFinish continues the chain there.
	        		regenTimer = new CountDownTimer(regenTime - currentTime, 1000){
	        			
	                	@Override
	                	public void onTick(long l) {

	                		secondsLeft = (int) (l / 1000)%60;
	                		minutesLeft = (int) (l / 1000)/60;

	                		map.updateTimer(minutesLeft, secondsLeft);
	                	}

	                	@Override
	                	public void onFinish() {
	                		if (livesRemaining < 5) {
	                			livesRemaining++;
	                    		map.updateLives(livesRemaining);
	                    		SharedPreferences.Editor prefEdit = userPrefs.edit();
	                    		prefEdit.putInt("livesRemaining", livesRemaining);
	                    		prefEdit.putLong("timeTaken", System.currentTimeMillis());
	                    		prefEdit.commit();
	                    		startLifeTimer(regenInterval());
	                		}
	                		else {
	                			map.updateLives(livesRemaining);
	                    		SharedPreferences.Editor prefEdit = userPrefs.edit();
	                    		prefEdit.putInt("livesRemaining", livesRemaining);
	                    		prefEdit.commit();
	                		}
	                	}
	                	
	                	};
	                	regenTimer.start();
	                	
	        		}
	        	else {
	        		// The wait is over, so one life is owed, plus one more for each further full
	        		// regenInterval() since regenTime, up to 5. Example with 2 lives and a normal
	        		// wait: timeTaken 40 min ago puts regenTime 25 min ago, giving 3 lives; the
	        		// remaining 25 min is at least 15 min, giving 4 lives and leaving millisLeft
	        		// at 10 min, so the next life comes in 5 min.
	        		livesRemaining++;
	        		// millisLeft starts as the time elapsed since regenTime and drops by
	        		// regenInterval() for each extra life granted. What is left has already been
	        		// waited towards the next life.
	        		long millisLeft = System.currentTimeMillis() - regenTime;
	        		while (livesRemaining < 5 && millisLeft >= regenInterval()) {
	        			livesRemaining++;
	        			millisLeft -= regenInterval();
	        			
	        		}
	        		// Saved straight away, so a crash before the next tick keeps the lives already
	        		// earned.
	        		map.updateLives(livesRemaining);
	        		SharedPreferences.Editor prefEdit = userPrefs.edit();
	        		prefEdit.putInt("livesRemaining", livesRemaining);
	        		// timeTaken is when the wait for the next life began.
	        		prefEdit.putLong("timeTaken", System.currentTimeMillis() - millisLeft);
	        		prefEdit.commit();
	        		// At 5 lives no timer runs. A later onResume that finds fewer lives starts
	        		// counting again from the stored timeTaken.
	        		if (livesRemaining < 5) {
	        			// Continuing the worked example, 10 min already waited leaves a 5 min
	        			// timer.
	        			startLifeTimer(regenInterval() - millisLeft);
	        		}
	        		
	        	}
	        		
				
        	}
		}
		map.updateWallet(wallet);
		map.updateLives(livesRemaining);
        // Marks the level last tapped if the game has since stored it as mastered.
        if (userPrefs.getBoolean("mastered" + String.valueOf(levelSelected), false)){
        	map.masterLevel(levelSelected);
        }
        
		// Opens the box of a level reached during play. Example: userLevel 7, stored level 8 and
		// maxLevel 15 decode box8 and hand it to map.setEntityBitmap. A stored level above
		// maxLevel stays closed, and buying its block opens it through displayDialog.
		if (tempLevel > userLevel) {
			if (tempLevel <= maxLevel) {
				
				userLevel = tempLevel;
				allEntities[userLevel].bitmap = BitmapFactory.decodeResource(getResources(), levelDrawables[userLevel]);
				map.setEntityBitmap(userLevel, allEntities[userLevel].bitmap);
        	}
		}

        // Starts the second tutorial, blocking input, 1 s after returning with tutorialProg 3.
        if (userPrefs.getInt("tutorialProg", 0) == 3) {
        	bAcceptInput = false;
        	handler.sendEmptyMessageDelayed(MSG_TUTORIAL_3, 1000);
		}
        
		map.invalidate();
		// False only for the resume straight after onCreate. onAttachedToWindow handles that
		// showing.
		if (checkedForBonus) {
			checkForBonus();
		}

		super.onResume();
	}
    @Override
	public void onAttachedToWindow(){
        super.onAttachedToWindow();
        // On the first showing this runs after onResume. Setting the flag here lets each later
        // onResume repeat the check, so returning to the map after a day can grant the next
        // reward.
        checkedForBonus = true;
        
        checkForBonus();
	}

}
