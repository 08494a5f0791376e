/*
 * Runs the main menu screen: it reads progress and settings from the userPrefs SharedPreferences,
 * styles the titles and buttons with asset fonts, and keeps the window in immersive full screen.
 * The play button either opens LevelChooser at once or, when signed in to Google Play Games, first
 * loads the cloud save snapshot on a background task and merges it into the preferences through
 * loadFromJson. Sign-in state lives in connected and networkBusy; the sign-in buttons and the
 * BaseGameActivity callbacks update them, and the play handler reads them. Each resume retries
 * pending achievement unlocks, and the options menu toggles sound.
 */
package belvivik.candy.craze;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends BaseGameActivity implements View.OnClickListener {
	
	Button play;
	Button store;
	Button options;
	Button leaderboards;
	
	MenuSurface mSurface;
	
	Typeface tfFederal, tfFederalExp, tfFederalReg, tfFederalItal;
	SharedPreferences userPrefs;
    /**
     * Cached preference values. loadFromJson compares the four purchase flags with the cloud save,
     * and networkBusy blocks the play button while a sign-in is under way.
     */
    boolean connected, networkBusy, playSounds, bUnlimited, bDoubleCoins, bThreePowerups, bQuickRegen;
	
	/**
	 * Name of the Play Games snapshot the play button opens; it is created if none exists.
	 */
	public static final String currentSaveName = "userSave";
	
	TextView tvTitle, tvTitle2, tvTitle3;
	
	public static final String TAG = "Candy Craze DEBUG";

	/**
	 * Read from the preferences in onCreate; loadFromJson may overwrite them from the cloud save.
	 */
	int userLevel;
	int wallet;
	int totalScore;
	
	/**
	 * Rebuilt in each onStart; the play handler shows it while the snapshot loads.
	 */
	ProgressDialog mLoadingDialog;
	
	public static final String DEBUG_TAG = "Candy Craze DEBUG";
	
	/**
	 * Kept so the visibility listener and the focus and resume callbacks can reapply the
	 * full-screen flags.
	 */
	View decorView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.main);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        decorView = getWindow().getDecorView();
        // Whenever the system bars come back, this listener hides them again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

              @Override
              public void onSystemUiVisibilityChange(int visibility) {
                   MainMenu.this.setSystemUiVisilityMode();
              }
        });
        
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        
        if (!isTaskRoot()) {
            // Another instance was launched into an existing task from the launcher,
            //  so just quietly finish and drop the user back into the activity
            //  at the top of the stack
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
            	finish();
                return;
            }
        }
        
        // On a first run the defaults apply: level 1, wallet 10, score 0, sounds on and no
        // purchases.
        userPrefs = getSharedPreferences("userPrefs", MODE_PRIVATE);
        userLevel = userPrefs.getInt("userLevel", 1);
        
        wallet = userPrefs.getInt("wallet", 10);
        networkBusy = false;
        
        connected = userPrefs.getBoolean("connected", false);
        
        totalScore = userPrefs.getInt("allTimePoints",0);
        
        playSounds = userPrefs.getBoolean("playSounds",true);
        
        bUnlimited = userPrefs.getBoolean("unlimitedLives", false);
        bQuickRegen = userPrefs.getBoolean( "quickRegen", false);
    	bDoubleCoins = userPrefs.getBoolean("doubleCoins", false);
    	bThreePowerups = userPrefs.getBoolean("threePowerups", false);
        
        tfFederal = Typeface.createFromAsset(getAssets(), "fedservice3d.ttf");
        tfFederalExp = Typeface.createFromAsset(getAssets(), "fedserviceexpbold.ttf");
        tfFederalReg = Typeface.createFromAsset(getAssets(), "fedserviceacad.ttf");
        tfFederalItal = Typeface.createFromAsset(getAssets(), "fedserviceacadital.ttf");
        
        mSurface = (MenuSurface)this.findViewById(R.id.menu_surface);
        
        tvTitle = (TextView)findViewById(R.id.name_one);
        tvTitle2 = (TextView)findViewById(R.id.name_two);
        tvTitle3 = (TextView)findViewById(R.id.name_three);
        tvTitle.setTypeface(tfFederalReg);
        tvTitle2.setTypeface(tfFederalReg);
        tvTitle3.setTypeface(tfFederalReg);
        
        play = (Button)findViewById(R.id.button_play);
        store = (Button)findViewById(R.id.button_store);
        options = (Button)findViewById(R.id.button_options);
        leaderboards = (Button)findViewById(R.id.button_leaderboard);
        
        play.setTypeface(tfFederalReg);
        store.setTypeface(tfFederalReg);
        options.setTypeface(tfFederalReg);
        leaderboards.setTypeface(tfFederalReg);
        
        // There are three cases. A sign-in still under way only shows a toast. A user saved as
        // connected whose API client is also connected loads the cloud save first. Anyone else
        // goes straight to LevelChooser.
        play.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		if (networkBusy) {
        			Toast.makeText(MainMenu.this, getString(R.string.waiting), Toast.LENGTH_LONG).show();
        		} else if (connected && getApiClient().isConnected()) {
        			if (mLoadingDialog != null) 
        			{
        				mLoadingDialog.show();
        			}
        			// Opening the snapshot blocks on await, so it runs in doInBackground off the
        			// UI thread. loadFromJson is called there too, so its preference writes and
        			// field updates happen on that background thread.
        			AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

        				@Override
        				protected Integer doInBackground(Void... params) {
        					Log.i(TAG, "Opening snapshot " + currentSaveName);
        					// Passing true asks Play Games to create the snapshot when none exists
        					// yet.
        					Snapshots.OpenSnapshotResult result = Games.Snapshots.open(getApiClient(), currentSaveName, true)
        							.await();

        					int status = result.getStatus().getStatusCode();

        					if (status == GamesStatusCodes.STATUS_OK) {
        						Snapshot snapshot = result.getSnapshot();
        						byte[] cloudBytes = snapshot.readFully();
        						String loadResult = new String(cloudBytes);
        						// The snapshot is only read, so it is discarded rather than
        						// committed, and its text is applied afterwards.
        						Games.Snapshots.discardAndClose(getApiClient(), snapshot);
        						loadFromJson(loadResult);
        					} else {
        						Log.e(TAG, "Error while loading: " + status);
        					}
        					return status;
        				}

        				@Override
        				protected void onPostExecute(Integer status) {
        					Log.i(TAG, "Snapshot loaded: " + status);
        					
        					if (status == 4000)
        					{
        						Log.i(TAG, "Error: Snapshot not found");
        						Context context = getBaseContext();
        					    CharSequence text = "Error: Save not found";
        					    int duration = Toast.LENGTH_SHORT;
        					    Toast toast = Toast.makeText(context, text, duration); 
        					    toast.show();
        					    
        					}else{
        						if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
        						{
        							Log.i(TAG, "Error: Snapshot contents unavailable");
        						}
        						if (status == 4005)
        						{
        							Log.i(TAG, "Error: Snapshot folder unavailable");
        						}
        						
        					}
        					mLoadingDialog.dismiss();
        					startActivity(new Intent(MainMenu.this, LevelChooser.class));
        				}
        			};
        			// ...and execute it:
        			task.execute();
        		} else {
        			startActivity(new Intent(MainMenu.this, LevelChooser.class));
        		}
        	}
        });
        
        leaderboards.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while building or starting the leaderboard intent, such as having
				// no connected client, ends in the can't-connect toast instead of a crash.
				try {
					startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
							getApiClient(), getString(R.string.leaderboard_points)), 228);
				} catch (Exception e) {
					Toast.makeText(MainMenu.this, getString(R.string.cant_connect), Toast.LENGTH_LONG).show();
				}
			}
		});
        
        store.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		startActivity(new Intent(MainMenu.this, FactoryStore.class));
        		
        	}
        });
        options.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v) {
        		// Opens the same menu that onCreateOptionsMenu inflates.
        		openOptionsMenu();
        		
        	}
        });

    }

	/**
	 * Handles only the sign-in and sign-out buttons; the other buttons get their own listeners in
	 * onCreate.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_in_button) {
    		// Stays true until onSignInSucceeded or onSignInFailed clears it.
    		networkBusy = true;
    		beginUserInitiatedSignIn();
    	} else 
    		        if (view.getId() == R.id.sign_out_button) {
    		            // user wants to sign out
    		            connected=false;
    		            
    		            // The cleared flag is saved before signOut, so a later launch reads
    		            // connected as false and the play button skips the cloud load.
    		            SharedPreferences.Editor prefEdit = userPrefs.edit();
    	            	prefEdit.putBoolean("connected", connected);
    	            	prefEdit.apply();
    	            	
    		            signOut();

    		            // show sign-in button, hide the sign-out button
    		            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
    		            findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);
    		        }
		
	}
	
	/**
	 * Merges a cloud save into local state, and ignores null or blank input. The JSON must carry
	 * userLevel, wallet, totalScore and the four purchase flags; if one is missing, getInt or
	 * getBoolean throws and the JSON catch logs the error and skips everything after it.
	 */
	public void loadFromJson(String json) {
        if (json == null || json.trim().equals("")) return;

        try {
            JSONObject loadObject = new JSONObject(json);
            boolean tempUnlimited = false;
            int tempWallet,tempLevel,tempScore, cloudMaxLevel, cloudTrophies;
            boolean tempQuickRegen= false, tempDoubleCoins = false, tempThreePowerups = false;
            tempLevel = loadObject.getInt("userLevel");
            tempWallet = loadObject.getInt("wallet");
            tempScore = loadObject.getInt("totalScore");
            
            tempUnlimited = loadObject.getBoolean("unlimited");
            tempDoubleCoins = loadObject.getBoolean("doubleCoins");
            tempThreePowerups = loadObject.getBoolean("threePowerups");
        	tempQuickRegen = loadObject.getBoolean("quickRegen");
            
            // Progress comes from the cloud only while firstLaunch is still true (its default) and
            // the cloud score is above 0. A fresh install finding a save with totalScore 1200
            // takes its level, wallet, score, maxLevel and trophyCount, sets livesRemaining to 0
            // and clears firstLaunch, so later loads leave local progress alone.
            if (userPrefs.getBoolean("firstLaunch", true))
            {
            	if (tempScore > 0){
            	
	            	userLevel = tempLevel;
	                wallet = tempWallet;
	                totalScore = tempScore;
	                	                
	                SharedPreferences.Editor prefEdit = userPrefs.edit();
	                prefEdit.putInt("userLevel", userLevel);
	                prefEdit.putInt("wallet", wallet);
	                prefEdit.putInt("livesRemaining", 0);
	                prefEdit.putBoolean("firstLaunch", false);
	                prefEdit.putInt("allTimePoints",totalScore);
	                prefEdit.putLong("timeTaken", System.currentTimeMillis());
	                
	                // maxLevel and trophyCount are read only inside this branch, so a save without
	                // them still merges as long as this branch is not taken.
	                cloudMaxLevel = loadObject.getInt("maxLevel");
	                prefEdit.putInt("maxLevel", cloudMaxLevel);
	                cloudTrophies = loadObject.getInt("trophyCount");
	                prefEdit.putInt("trophyCount", cloudTrophies);
	                prefEdit.commit();
            
            	}
            	
            }
                
            // Purchase flags only ever go from false to true: a cloud true turns on a missing
            // local purchase and commits it, while a cloud false never clears a local true.
            if (tempUnlimited && !bUnlimited)
            {
            	bUnlimited = true;
            	
            	SharedPreferences.Editor prefEdit = userPrefs.edit();
                prefEdit.putBoolean("unlimitedLives", true);
                prefEdit.commit();
            }
            
            if (tempQuickRegen && !bQuickRegen)
            {
            	bQuickRegen = true;
            	
            	SharedPreferences.Editor prefEdit = userPrefs.edit();
                prefEdit.putBoolean("quickRegen", true);
                prefEdit.commit();
            }
            
            if (tempDoubleCoins && !bDoubleCoins)
            {
            	bDoubleCoins = true;
            	
            	SharedPreferences.Editor prefEdit = userPrefs.edit();
                prefEdit.putBoolean("doubleCoins", true);
                prefEdit.commit();
            }
            
            if (tempThreePowerups && !bThreePowerups)
            {
            	bThreePowerups = true;
            	
            	SharedPreferences.Editor prefEdit = userPrefs.edit();
                prefEdit.putBoolean("threePowerups", true);
                prefEdit.commit();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Save data has a syntax error: " + json, ex);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            // A bad number is rethrown unchecked instead of just logged like a syntax error, so it
            // ends the calling task rather than being swallowed.
            throw new RuntimeException("Save data has an invalid number in it: " + json, ex);
        }
    }


	/**
	 * Sets the immersive full-screen flags; with STICKY, bars revealed by a swipe hide again on
	 * their own. The visibility listener calls this on every change of bar visibility.
	 */
	private View setSystemUiVisilityMode() {
    	//hide navigation bar and status bar again

		int options;

		 options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
		         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
		         | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
		         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		decorView.setSystemUiVisibility(options);   
		
		return decorView;
		              
    }
	
	/**
	 * Saves connected so later launches try the cloud load, clears networkBusy so the play button
	 * works again, and swaps the sign-in button for sign-out.
	 */
	@Override
    public void onSignInSucceeded() {
        connected=true;
        networkBusy=false;
        
        SharedPreferences.Editor prefEdit = userPrefs.edit();
    	prefEdit.putBoolean("connected", connected);
    	prefEdit.apply();
    	
        findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
        
    }
	
		
	@Override
    public void onSignInFailed() {
        networkBusy=false;
        // Sign in has failed. So show the user the sign-in button.
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_button).setVisibility(View.INVISIBLE);
    }
	

    @Override
    public void onPause(){
        super.onPause();
        
        // Pairs with mSurface.resume in onResume.
        mSurface.pause();
        
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    // Focus comes back after dialogs and app switches, so the same immersive flags are set
	    // again here.
	    super.onWindowFocusChanged(hasFocus);

	    if (hasFocus) {
	    	int options;
    		 options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    		         | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    		         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
    		         | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
    		         | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
    		         | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	    	decorView.setSystemUiVisibility(options);  
	    }
	}
	
	@Override
	public void onStart() {
		// A new dialog is made on every start, so the play handler has one to show and the task
		// has one to dismiss.
		mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage(getString(R.string.syncing_with_cloud));
		super.onStart();
	}
    
    @Override
    public void onResume(){
        super.onResume();
        
        decorView.setSystemUiVisibility(5894);
        mSurface.resume();
        
        // Each pending achievement is tried on every resume. The pending flag is cleared and
        // achievementN set only once the unlock goes through.
        if (userPrefs.getBoolean("pending1", false))
        {
        	try{
        		Games.Achievements.unlock(getApiClient(), getString(R.string.one_down));
        		SharedPreferences.Editor prefEdit = userPrefs.edit();
        		prefEdit.putBoolean("pending1",false);
        		prefEdit.putBoolean("achievement1", true);
        		prefEdit.commit();
        	}catch (Exception e) {}
        }
        
        if (userPrefs.getBoolean("pending2", false))
        {
        	try{
        		Games.Achievements.unlock(getApiClient(), getString(R.string.prologue_comp));
        		SharedPreferences.Editor prefEdit = userPrefs.edit();
        		prefEdit.putBoolean("pending2",false);
        		prefEdit.putBoolean("achievement2", true);
        		prefEdit.commit();
        	}catch (Exception e) {}
        }
        
        if (userPrefs.getBoolean("pending3", false))
        {
        	try{
        		Games.Achievements.unlock(getApiClient(), getString(R.string.power_up));
        		SharedPreferences.Editor prefEdit = userPrefs.edit();
        		prefEdit.putBoolean("pending3",false);
        		prefEdit.putBoolean("achievement3", true);
        		prefEdit.commit();
        	}catch (Exception e) {}
        }
        
        if (userPrefs.getBoolean("pending4", false))
        {
        	try{
        		Games.Achievements.unlock(getApiClient(), getString(R.string.master_a_level));
        		SharedPreferences.Editor prefEdit = userPrefs.edit();
        		prefEdit.putBoolean("pending4",false);
        		prefEdit.putBoolean("achievement4", true);
        		prefEdit.commit();
        	}catch (Exception e) {}
        }
        
        if (userPrefs.getBoolean("pending5", false))
        {
        	try{
        		Games.Achievements.unlock(getApiClient(), getString(R.string.master_5_levels));
        		SharedPreferences.Editor prefEdit = userPrefs.edit();
        		prefEdit.putBoolean("pending5",false);
        		prefEdit.putBoolean("achievement5", true);
        		prefEdit.commit();
        	}catch (Exception e) {}
        }
       
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The sound case has no break, so after the toggle it falls into default and returns
            // the superclass result. Each toggle is committed at once, and the item title flips
            // between sound_off and sound_on.
            case R.id.sound:
            	if (playSounds)
                {
            		playSounds = false;
                	SharedPreferences.Editor prefEdit = userPrefs.edit();
                	prefEdit.putBoolean("playSounds", playSounds);
                	prefEdit.commit();
                	
                	item.setTitle(R.string.sound_off);
                }else 
                {
                	playSounds = true;
                	SharedPreferences.Editor prefEdit = userPrefs.edit();
                	prefEdit.putBoolean("playSounds", playSounds);
                	prefEdit.commit();
                	
                	item.setTitle(R.string.sound_on);
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
