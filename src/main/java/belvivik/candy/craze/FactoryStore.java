/*
 * Runs the in-game store screen, where players buy coin packs with real money through the in-app
 * billing helper and spend coins on four one-time upgrades. Progress lives in the "userPrefs"
 * shared preferences; onCreate loads it into fields, and each purchase writes it back. Billing
 * runs as a chain of callbacks: setup finishes, an inventory query consumes a pending coin pack,
 * and each new purchase is consumed before its coins are credited. After an upgrade purchase, or
 * when the player dismisses the coin-credit alert, the state is turned into JSON and written to a
 * Play Games saved-game snapshot on a background task, with snapshot conflicts resolved by
 * modification time.
 */
package belvivik.candy.craze;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryStore extends BaseGameActivity {

	/**
	 * Product ids for the four consumable coin packs. The consume callback credits the number in
	 * each id (65, 150, 360 or 650 coins), so a new pack needs a constant here, branches in all
	 * three billing listeners and a button click handler.
	 */
	static final String SKU_COIN65  = "coin_pkg_65";
	static final String SKU_COIN150 = "coin_pkg_150";
	static final String SKU_COIN360 = "coin_pkg_360";
	static final String SKU_COIN650 = "coin_pkg_650";
	
	Typeface tfFederal;
	
	/**
	 * Coin-pack buttons, in the same order as the SKU constants; each one starts a billing
	 * purchase flow.
	 */
	Button btnCoin1;
	Button btnCoin2;
	Button btnCoin3;
	Button btnCoin4;
	
	/**
	 * Upgrade buttons that share one click listener, which switches on the view id. Each button is
	 * disabled once its matching flag is true, so an upgrade can be bought at most once.
	 */
	Button btnQuickRegen;
	Button btnUnlimited;
	Button btnDoubleCoins;
	Button btnThreePowerups;

	/**
	 * Progress values loaded from preferences in onCreate. This screen never changes them but
	 * copies them into every cloud save.
	 */
	int userLevel;
	int maxLevel;
	int trophyCount;
	int totalPoints;
	/**
	 * Coin balance mirrored from the "wallet" preference, defaulting to 10 when the key is absent.
	 * Every change made here is committed back at once.
	 */
	int wallet;

	/**
	 * Upgrade flags mirrored from preferences. They decide which buttons start disabled and are
	 * written into the cloud-save JSON.
	 */
	boolean bDubCoins;
	boolean bThreePowers;
	boolean bUnlimited;
	boolean bQuickGen;
	/**
	 * connected is read once from preferences and gates saveToCloud. purchaseMade starts false on
	 * each create and becomes true after a completed purchase, which lets the coin alert trigger a
	 * cloud save when it is dismissed.
	 */
	boolean connected;
	boolean purchaseMade;

	// for cloud save
	final static String saveGameName = "userSave";
	/**
	 * Upper bound on how many times processSnapshotOpenResult asks the games service to resolve a
	 * conflict before giving up.
	 */
	final static int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	/**
	 * Created in onStart, shown while a cloud save runs and dismissed once the write is handed
	 * off.
	 */
	ProgressDialog mSavingDialog;
	
	TextView storeTitle;
	
	//for in app billing
	IabHelper mHelper;
	
	public static final String DEBUG_TAG = "Candy Craze DEBUG";
	
	public static String compKey;
	
	String oldKey="YOUR_LICENSE_KEY_PART_1";
	String oldKey2="YOUR_LICENSE_KEY_PART_3";
	String base64Key="YOUR_LICENSE_KEY_PART_5";

	/**
	 * Preferences file opened in mode 0 (private); all store state is read from it and committed
	 * to it.
	 */
	SharedPreferences userPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call stays ahead of the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_store);
		
		userPrefs = getSharedPreferences("userPrefs", 0);
		
		// Defaults apply when a key has never been written: a fresh install starts with 10 coins,
		// level 1 and a max level of 5.
		wallet = userPrefs.getInt("wallet", 10);
		userLevel = userPrefs.getInt("userLevel", 1);
		totalPoints = userPrefs.getInt("allTimePoints", 0);
		bQuickGen = userPrefs.getBoolean("quickRegen", false);
		bUnlimited = userPrefs.getBoolean("unlimitedLives", false);
		bDubCoins = userPrefs.getBoolean("doubleCoins", false);
		bThreePowers = userPrefs.getBoolean("threePowerups", false);
		connected = userPrefs.getBoolean("connected", false);
		
		maxLevel = userPrefs.getInt("maxLevel",5);
		trophyCount = userPrefs.getInt("trophyCount", 0);
		purchaseMade = false;
		
		btnCoin1 = (Button) findViewById(R.id.button_pkg1);
		btnCoin2 = (Button) findViewById(R.id.button_pkg2);
		btnCoin3 = (Button) findViewById(R.id.button_pkg3);
		btnCoin4 = (Button) findViewById(R.id.button_pkg4);
		
		btnQuickRegen = (Button) findViewById(R.id.button_quick_regen);
		btnUnlimited = (Button) findViewById(R.id.button_unlimited_lives);
		btnDoubleCoins = (Button) findViewById(R.id.button_double_coins);
		btnThreePowerups = (Button) findViewById(R.id.button_three_powerups);
		
		// Upgrades already owned cannot be bought again, so their buttons start disabled.
		if(bQuickGen)
			btnQuickRegen.setEnabled(false);
		if(bUnlimited)
			btnUnlimited.setEnabled(false);
		if(bDubCoins)
			btnDoubleCoins.setEnabled(false);
		if(bThreePowers)
			btnThreePowerups.setEnabled(false);
		
		storeTitle = (TextView) findViewById(R.id.store_title);
		tfFederal = Typeface.createFromAsset(getAssets(), "fedserviceacad.ttf");
		storeTitle.setTypeface(tfFederal);
		
		
		
		//anonymous listener to query user Google Billing inventory and consume purchased items
		mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
		{
		    // Consumes at most one pending coin pack per query, checking packs in ascending size.
		    // Any other pending pack stays unconsumed until the inventory is queried again, which
		    // only happens from setupIAB when the screen is created.
		    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		    {
		        // On failure the inventory is not read; the player only sees a toast.
		        if (result.isFailure()) 
		        {
		        	Log.d(DEBUG_TAG, "Inventory query failed");
		        	Toast.makeText(FactoryStore.this, "Inventory query failed...", Toast.LENGTH_LONG).show();
		        }
		        else 
		        {
		        	if(result.isSuccess())
		        	{
		        		Log.d(DEBUG_TAG, "Inventory query successful");
		        	}
		        	
		        	// getPurchase gives null for a pack that is not owned. For example, if the 150
		        	// and 650 packs are both pending, only the 150 pack is consumed on this pass.
		        	Purchase item = inventory.getPurchase(SKU_COIN65);
	                if (item != null && verifyDeveloperPayload(item))
	                {
	                    Log.d(DEBUG_TAG, "We have Coin Pkg 1 pending.  Attempting to consume..."); 
	                    // Coins are credited in mConsumeFinishedListener, not here, so a pack only
	                    // counts once Google Play confirms the consumption.
	                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN65), mConsumeFinishedListener);
	                }
	                else
	                {
	                	item = inventory.getPurchase(SKU_COIN150);
		                if (item != null && verifyDeveloperPayload(item))
		                {
		                    Log.d(DEBUG_TAG, "We have Coin Pkg 2 pending.  Attempting to consume..."); 
		                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN150), mConsumeFinishedListener);
		                }
		                else
		                {
		                	item = inventory.getPurchase(SKU_COIN360);
			                if (item != null && verifyDeveloperPayload(item))
			                {
			                    Log.d(DEBUG_TAG, "We have Coin Pkg 3 pending.  Attempting to consume..."); 
			                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN360), mConsumeFinishedListener);
			                }
			                else
			                {
			                	item = inventory.getPurchase(SKU_COIN650);
				                if (item != null && verifyDeveloperPayload(item))
				                {
				                    Log.d(DEBUG_TAG, "We have Coin Pkg 4 pending.  Attempting to consume..."); 
				                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN650), mConsumeFinishedListener);
				                }
			                }
		                }
	                }
		        }
		    }
		};
		
		
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
		{
		    // Runs when the purchase flow comes back through onActivityResult. On success the pack
		    // is consumed at once, so it can be bought again and its coins credited.
		    public void onIabPurchaseFinished(IabResult result, 
		       Purchase purchase)
		    {
		        // The purchase argument is only read after this check passes.
		        if (result.isFailure()) 
		        {
		            Log.d(DEBUG_TAG, "Error purchasing: " + result);
                    Toast.makeText(FactoryStore.this, "Error purchasing, code: " + result, Toast.LENGTH_LONG).show();
		            return;
		        }      
		        else if (purchase.getSku().equals(SKU_COIN65))
		        {
		            Log.d(DEBUG_TAG, "Coin Pkg 1 Purchase confirmed.  Attempting to consume..."); 
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		        }
		        else if (purchase.getSku().equals(SKU_COIN150))
		        {
		            Log.d(DEBUG_TAG, "Coin Pkg 2 Purchase confirmed.  Attempting to consume..."); 
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		        }
		        else if (purchase.getSku().equals(SKU_COIN360))
		        {
		            Log.d(DEBUG_TAG, "Coin Pkg 3 Purchase confirmed.  Attempting to consume..."); 
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		        }
		        else if (purchase.getSku().equals(SKU_COIN650))
		        {
		            Log.d(DEBUG_TAG, "Coin Pkg 4 Purchase confirmed.  Attempting to consume..."); 
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		        }
		    }
		};
		
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		    // Credits coins only after a successful consume. The balance is re-read from
		    // preferences rather than taken from the field, then increased and committed; for
		    // example, a stored 40 plus the 150 pack commits 190.
		    public void onConsumeFinished(Purchase purchase, 
		        IabResult result) //deal with consumed items; add the coins and show an alert
		    {
		        if (result.isSuccess()) 
		        {
		        	 // Set before the alert is shown, so that dismissing the alert starts a cloud
		        	 // save when connected is true.
		        	 purchaseMade = true;
		        	 Log.d(DEBUG_TAG, "Consumption successful.  Provisioning purchase now...");
		        	 
		        	 
		        	    if(purchase.getSku().equals(SKU_COIN65))
		        	    {
		        	    	SharedPreferences.Editor prefEdit = userPrefs.edit();
		        	    	wallet = userPrefs.getInt("wallet", 10);
		        	    	wallet +=65;
		        	    	prefEdit.putInt("wallet",wallet);
		        	    	prefEdit.commit();
		        	    	// The alert is modal, and its dismissal, not this branch, triggers the
		        	    	// cloud save.
		        	    	alert(getString(R.string.pkg1_alert));
		        	    }
		        	    else if(purchase.getSku().equals(SKU_COIN150))
		        	    {
		        	    	SharedPreferences.Editor prefEdit = userPrefs.edit();
		        	    	wallet = userPrefs.getInt("wallet", 10);
		        	    	wallet +=150;
		        	    	prefEdit.putInt("wallet",wallet);
		        	    	prefEdit.commit();
		        	    	alert(getString(R.string.pkg2_alert));
		        	    }
		        	    else if(purchase.getSku().equals(SKU_COIN360))
		        	    {
		        	    	SharedPreferences.Editor prefEdit = userPrefs.edit();
		        	    	wallet = userPrefs.getInt("wallet", 10);
		        	    	wallet +=360;
		        	    	prefEdit.putInt("wallet",wallet);
		        	    	prefEdit.commit();
		        	    	alert(getString(R.string.pkg3_alert));
		        	    }
		        	    else if(purchase.getSku().equals(SKU_COIN650))
		        	    {
		        	    	SharedPreferences.Editor prefEdit = userPrefs.edit();
		        	    	wallet = userPrefs.getInt("wallet", 10);
		        	    	wallet +=650;
		        	    	prefEdit.putInt("wallet",wallet);
		        	    	prefEdit.commit();
		        	    	alert(getString(R.string.pkg4_alert));
		        	    }
		        	    
		        }
		        else
		        {
		            // handle error
		        	Toast.makeText(FactoryStore.this, "Error consuming product.  Try reloading the Factory Store screen.", Toast.LENGTH_LONG).show();
		        }
		    }
		};
		

		btnCoin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // the payload is left empty and not verified
                String payload = "";
                // All four packs share request code 10001. onActivityResult hands that result back
                // to mHelper, which then calls mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(FactoryStore.this, SKU_COIN65, 10001, 
			         mPurchaseFinishedListener, payload);
            }
        });
		
		btnCoin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // the payload is left empty and not verified
                String payload = "";
                mHelper.launchPurchaseFlow(FactoryStore.this, SKU_COIN150, 10001, 
			         mPurchaseFinishedListener, payload);
            }
        });
		
		btnCoin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // the payload is left empty and not verified
                String payload = "";
                mHelper.launchPurchaseFlow(FactoryStore.this, SKU_COIN360, 10001, 
			         mPurchaseFinishedListener, payload);
            }
        });
		
		btnCoin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // the payload is left empty and not verified
                String payload = "";
                mHelper.launchPurchaseFlow(FactoryStore.this, SKU_COIN650, 10001, 
			         mPurchaseFinishedListener, payload);
            }
        });
		
		

		// One listener serves the four upgrade buttons. Each case builds the same purchase_shuffle
		// dialog with its own icon, text and price, and charges coins only when Yes is pressed.
		View.OnClickListener storeListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				switch(view.getId())
				{
					case R.id.button_quick_regen:
					{
						// A new dialog is built on every click, and setCancelable(true) lets the
						// back key close it with no charge.
						final Dialog quickGen = new Dialog(FactoryStore.this, R.style.EndDialog);
			    	    quickGen.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	    quickGen.setCancelable(true);
			    	    quickGen.setContentView(R.layout.purchase_shuffle);
			    	    // Gives the window a fully transparent background, so only the layout's
			    	    // own drawing shows.
			    	    quickGen.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			    	    
			    	    TextView walletText = (TextView) quickGen.findViewById(R.id.coin_amount);
			    	    // The balance shown is the field value at the moment the dialog opens.
			    	    walletText.setText(""+wallet);
			    		
			    		TextView textPurchase = (TextView) quickGen.findViewById(R.id.text_purchase);
			    		TextView purchDesc = (TextView) quickGen.findViewById(R.id.powerup_description);
			    		purchDesc.setText(R.string.desc_quick_regen);
			    		TextView textFor = (TextView) quickGen.findViewById(R.id.text_for);
			    		ImageView smallCoinImage = (ImageView) quickGen.findViewById(R.id.small_coin_image);
			    		ImageView powerupImage = (ImageView) quickGen.findViewById(R.id.powerup_image);
			    		powerupImage.setImageResource(R.drawable.quickregenicon);
			    		TextView tvLabel = (TextView) quickGen.findViewById(R.id.label_powerup);
			    		tvLabel.setText(R.string.buy_quick_regen);
			    		TextView costText = (TextView) quickGen.findViewById(R.id.label_amount);
			    		// This price is display text only. The affordability check and the charge
			    		// below use their own literal 100, so all three must change together.
			    		costText.setText("100");
			    		
			    		Button yes = (Button) quickGen.findViewById(R.id.yes_button);
			    		Button no = (Button) quickGen.findViewById(R.id.no_button);
			    		
			    		yes.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								// Exactly 100 coins is enough: 120 coins leaves 20 after the
								// purchase, while 90 only shows a toast and stores nothing.
								if(wallet >=100)
								{
									// saveToCloud runs below only when the Games client is
									// connected and the stored connected flag is also true,
									// because saveToCloud checks that flag itself.
									purchaseMade = true;
									
									wallet-=100;
									// Wallet and flag go into one editor and one commit, so they
									// are saved together.
									SharedPreferences.Editor prefEdit= userPrefs.edit();
									prefEdit.putInt("wallet", wallet);
									prefEdit.putBoolean("quickRegen", true);
									bQuickGen = true;
									prefEdit.commit();
									// Disabling the button is what stops the upgrade from being
									// bought twice during this session.
									btnQuickRegen.setEnabled(false);
									
									// attempt a cloud save
									if (getApiClient().isConnected())
										saveToCloud();
									
									quickGen.dismiss();
								}
								else
								{
									// Shown centred with a 100 px upward offset. The dialog closes
									// either way, returning the player to the store.
									Toast brokeToast = Toast.makeText(FactoryStore.this, R.string.buy_coins , Toast.LENGTH_LONG);
			    					brokeToast.setGravity(Gravity.CENTER, 0, -100);
			    					brokeToast.show();
									quickGen.dismiss();
								}
							}
			    		});
			    		
			    		no.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								quickGen.dismiss();
							}
			    		});
			    		
			    		quickGen.show();
						break;
					}
						
					// Same flow as quick regen, with a price of 200 coins and the unlimitedLives
					// key.
					case R.id.button_unlimited_lives:
					{
						final Dialog unlimLives = new Dialog(FactoryStore.this, R.style.EndDialog);
						unlimLives.requestWindowFeature(Window.FEATURE_NO_TITLE);
						unlimLives.setCancelable(true);
						unlimLives.setContentView(R.layout.purchase_shuffle);
						unlimLives.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						
						TextView walletText = (TextView) unlimLives.findViewById(R.id.coin_amount);
			    	    walletText.setText(""+wallet);
			    	    
			    		TextView textPurchase = (TextView) unlimLives.findViewById(R.id.text_purchase);
			    		TextView purchDesc = (TextView) unlimLives.findViewById(R.id.powerup_description);
			    		purchDesc.setText(R.string.desc_unlimited);
			    		TextView textFor = (TextView) unlimLives.findViewById(R.id.text_for);
			    		ImageView smallCoinImage = (ImageView) unlimLives.findViewById(R.id.small_coin_image);
			    		ImageView powerupImage = (ImageView) unlimLives.findViewById(R.id.powerup_image);
			    		powerupImage.setImageResource(R.drawable.unlimitedicon);
			    		TextView tvLabel = (TextView) unlimLives.findViewById(R.id.label_powerup);
			    		tvLabel.setText(R.string.buy_unlimited);
			    		TextView costText = (TextView) unlimLives.findViewById(R.id.label_amount);
			    		costText.setText("200");
			    		
			    		Button yes = (Button) unlimLives.findViewById(R.id.yes_button);
			    		Button no = (Button) unlimLives.findViewById(R.id.no_button);
			    		
			    		yes.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								// With 250 coins this leaves 50; any balance below 200 only shows
								// the toast.
								if(wallet >=200)
								{
									purchaseMade = true;
									
									wallet-=200;
									SharedPreferences.Editor prefEdit= userPrefs.edit();
									prefEdit.putInt("wallet", wallet);
									prefEdit.putBoolean("unlimitedLives", true);
									bUnlimited = true;
									prefEdit.commit();
									btnUnlimited.setEnabled(false);
									
									// attempt a cloud save
									if (getApiClient().isConnected())
										saveToCloud();
									
									unlimLives.dismiss();
								}
								else
								{
									Toast brokeToast = Toast.makeText(FactoryStore.this, R.string.buy_coins , Toast.LENGTH_LONG);
			    					brokeToast.setGravity(Gravity.CENTER, 0, -100);
			    					brokeToast.show();
									unlimLives.dismiss();
								}
							}
			    		});
			    		
			    		no.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								unlimLives.dismiss();
							}
			    		});
			    		
			    		unlimLives.show();
						break;
					}
						
					// Same flow at 150 coins, storing the doubleCoins key.
					case R.id.button_double_coins:
					{
						final Dialog dubCoins = new Dialog(FactoryStore.this, R.style.EndDialog);
						dubCoins.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dubCoins.setCancelable(true);
						dubCoins.setContentView(R.layout.purchase_shuffle);
						dubCoins.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						
						TextView walletText = (TextView) dubCoins.findViewById(R.id.coin_amount);
			    	    walletText.setText(""+wallet);
			    		
			    		TextView textPurchase = (TextView) dubCoins.findViewById(R.id.text_purchase);
			    		TextView purchDesc = (TextView) dubCoins.findViewById(R.id.powerup_description);
			    		purchDesc.setText(R.string.desc_double_coins);
			    		TextView textFor = (TextView) dubCoins.findViewById(R.id.text_for);
			    		ImageView smallCoinImage = (ImageView) dubCoins.findViewById(R.id.small_coin_image);
			    		ImageView powerupImage = (ImageView) dubCoins.findViewById(R.id.powerup_image);
			    		powerupImage.setImageResource(R.drawable.doublecoinsicon);
			    		TextView tvLabel = (TextView) dubCoins.findViewById(R.id.label_powerup);
			    		tvLabel.setText(R.string.buy_double_coins);
			    		TextView costText = (TextView) dubCoins.findViewById(R.id.label_amount);
			    		costText.setText("150");
			    		
			    		Button yes = (Button) dubCoins.findViewById(R.id.yes_button);
			    		Button no = (Button) dubCoins.findViewById(R.id.no_button);
			    		
			    		yes.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								// A balance of exactly 150 is accepted and leaves the wallet at 0.
								if(wallet >=150)
								{
									purchaseMade = true;
									
									wallet-=150;
									SharedPreferences.Editor prefEdit= userPrefs.edit();
									prefEdit.putInt("wallet", wallet);
									prefEdit.putBoolean("doubleCoins", true);
									bDubCoins = true;
									prefEdit.commit();
									btnDoubleCoins.setEnabled(false);
									
									// attempt a cloud save
									if (getApiClient().isConnected())
										saveToCloud();
									
									dubCoins.dismiss();
								}
								else
								{
									Toast brokeToast = Toast.makeText(FactoryStore.this, R.string.buy_coins , Toast.LENGTH_LONG);
			    					brokeToast.setGravity(Gravity.CENTER, 0, -100);
			    					brokeToast.show();
									dubCoins.dismiss();
								}
							}
			    		});
			    		
			    		no.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								dubCoins.dismiss();
							}
			    		});
			    		
			    		dubCoins.show();
						break;
					}
					
					// Same flow at 300 coins, storing the threePowerups key.
					case R.id.button_three_powerups:
					{
						final Dialog threePowers = new Dialog(FactoryStore.this, R.style.EndDialog);
						threePowers.requestWindowFeature(Window.FEATURE_NO_TITLE);
						threePowers.setCancelable(true);
						threePowers.setContentView(R.layout.purchase_shuffle);
						threePowers.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						
						TextView walletText = (TextView) threePowers.findViewById(R.id.coin_amount);
			    	    walletText.setText(""+wallet);
			    		
			    		TextView textPurchase = (TextView) threePowers.findViewById(R.id.text_purchase);
			    		TextView purchDesc = (TextView) threePowers.findViewById(R.id.powerup_description);
			    		purchDesc.setText(R.string.desc_three_powerups);
			    		TextView textFor = (TextView) threePowers.findViewById(R.id.text_for);
			    		ImageView smallCoinImage = (ImageView) threePowers.findViewById(R.id.small_coin_image);
			    		ImageView powerupImage = (ImageView) threePowers.findViewById(R.id.powerup_image);
			    		powerupImage.setImageResource(R.drawable.threepowersicon);
			    		TextView tvLabel = (TextView) threePowers.findViewById(R.id.label_powerup);
			    		tvLabel.setText(R.string.buy_three_powerups);
			    		TextView costText = (TextView) threePowers.findViewById(R.id.label_amount);
			    		costText.setText("300");
			    		
			    		Button yes = (Button) threePowers.findViewById(R.id.yes_button);
			    		Button no = (Button) threePowers.findViewById(R.id.no_button);
			    		
			    		yes.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								// With 299 coins the toast is shown and the flag stays false.
								if(wallet >=300)
								{
									purchaseMade = true;
									
									wallet-=300;
									SharedPreferences.Editor prefEdit= userPrefs.edit();
									prefEdit.putInt("wallet", wallet);
									prefEdit.putBoolean("threePowerups", true);
									bThreePowers = true;
									prefEdit.commit();
									btnThreePowerups.setEnabled(false);
									
									// attempt a cloud save
									if (getApiClient().isConnected())
										saveToCloud();
									
									threePowers.dismiss();
								}
								else
								{
									Toast brokeToast = Toast.makeText(FactoryStore.this, R.string.buy_coins , Toast.LENGTH_LONG);
			    					brokeToast.setGravity(Gravity.CENTER, 0, -100);
			    					brokeToast.show();
									threePowers.dismiss();
								}
							}
			    		});
			    		
			    		no.setOnClickListener(new View.OnClickListener()
			    		{
							public void onClick(View view)
							{
								threePowers.dismiss();
							}
			    		});
			    		
			    		threePowers.show();
						break;
					}
						
				}
			}
		};

		// Clicks are dispatched by id, so a button added here needs a matching case in the switch,
		// or its clicks do nothing.
		btnQuickRegen.setOnClickListener(storeListener);
		btnUnlimited.setOnClickListener(storeListener);
		btnDoubleCoins.setOnClickListener(storeListener);
		btnThreePowerups.setOnClickListener(storeListener);
		
		// Billing setup starts last because its completion callback queries inventory with
		// mQueryFinishedListener, which must already be assigned above.
		setupIAB(base64Key);
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;
    // Listener that's called when we finish purchase event
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    // Callback. Deal with consumed items; add the coins and show an alert
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	
	
	/**
	 * Builds the helper from the assembled key and starts setup asynchronously. Inventory is
	 * queried only when setup succeeds; an exception from that query is caught and ignored,
	 * leaving any pending packs for the next time the screen loads.
	 */
	void setupIAB(final String b64Key)
	{
		// the licence key is assembled from several pieces
		String compKey=oldKey+"YOUR_LICENSE_KEY_PART_2"+oldKey2+"YOUR_LICENSE_KEY_PART_4"+b64Key;
		
		// Every billing listener and click handler uses this helper; it is created once per
		// onCreate and released in onDestroy.
		mHelper = new IabHelper(this, compKey);
		
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    // Problem setting up in-app billing
                    Log.d(DEBUG_TAG, "Problem setting up In-App Billing: " + result);
                    Toast.makeText(FactoryStore.this, "In-App Billing Error...", Toast.LENGTH_LONG).show();
                }
                else //successfully initialized in-app billing
                {
                	Log.d(DEBUG_TAG, "IAB Setup Complete, code: " + result.getResponse());
                    Log.d(DEBUG_TAG, "Querying inventory...");
                	try
                	{
                		mHelper.queryInventoryAsync(mQueryFinishedListener);
                	}
                	catch (Exception e)
                	{
                	}
                }
            }
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   Log.d(DEBUG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	   // Pass on the activity result to the helper for handling
	   if (mHelper != null)
	   {
		   // When mHelper is null, as after onDestroy, neither branch runs, and the result reaches
		   // neither the helper nor the superclass.
		   if (! mHelper.handleActivityResult(requestCode, resultCode, data)) 
		   {
			   // not handled by the billing helper, so pass it on
			   super.onActivityResult(requestCode, resultCode, data);
		   }
		   else 
		   {
			   Log.d(DEBUG_TAG, "onActivityResult handled by IABUtil.");
		   }
	   }
	   
	}
	
	/*
     * The developer payload is read but not checked; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        String payload = p.getDeveloperPayload();
         
        return true;
    }
    
    /*
     * Processes the result of opening a snapshot; conflicts are resolved by picking the newest version
     */
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) 
    {
		// The counter is raised before any check, so a first call with 0 becomes 1. Conflicts are
		// resolved on the calls counted 1, 2 and 3, and after the third resolution the method
		// returns null without reading that result.
		retryCount++;
		
		// Only OK, contents-unavailable and conflict are handled. Any other status returns null,
		// which writeSnapshot treats as nothing to write.
		int status = result.getStatus().getStatusCode();
		Log.i("CANDY CRAZE", "Save Result status: " + status);
	    
		if (status == GamesStatusCodes.STATUS_OK) 
		{
			return result.getSnapshot();
		} 
		else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) 
		{
			// The snapshot is still returned, so the save goes ahead and overwrites its contents.
			return result.getSnapshot();
		} 
		else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) 
		{
		    Snapshot snapshot = result.getSnapshot();
		    Snapshot conflictSnapshot = result.getConflictingSnapshot();
		
		    // Resolve between conflicts by selecting the newest of the conflicting snapshots.
		    Snapshot resolvedSnapshot = snapshot;
		
		    // Equal timestamps keep the snapshot that was opened rather than the conflicting one.
		    if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) 
		    {
		    	resolvedSnapshot = conflictSnapshot;
		    }
		
		    // await() blocks until the service answers, so this method must run off the UI thread,
		    // as it does inside saveToCloud's background task.
		    Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(getApiClient(), result.getConflictId(), resolvedSnapshot).await();
		
		    if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) 
		    {
		    	// Recursively attempt again
		    	return processSnapshotOpenResult(resolveResult, retryCount);
		    } 
		    else 
		    {
		    	final String message = "Could not resolve snapshot conflicts";
		    	Log.e("CANDY CRAZE", message);
		    	// This code runs on a background thread, so the toast is posted to the UI thread.
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
		    		}
		    	});
		    }
		}
		
		// Fail, return null.
		return null;
    }

	/**
	 * Sign-in results change nothing on this screen; the upgrade handlers check the client's
	 * connection at the moment of purchase instead.
	 */
	@Override
	public void onSignInFailed()
	{
		//do nothing - user stays on this screen
	}

	@Override
	public void onSignInSucceeded()
	{
		//do nothing - user stays on this screen
	}
	
	/*
	 * Here we use an AsyncTask to save the user's data to the cloud asynchronously
	 */
	public void saveToCloud() 
	{
		// Only the stored connected flag is checked here. The upgrade handlers also require a live
		// Games client, while the alert-dismissal path relies on this flag alone.
		if (connected)
		{
			// The dialog exists once onStart has run, which happens before any user click.
			if (mSavingDialog != null) 
			{
				mSavingDialog.show();
			}
		
			AsyncTask<Void, Void, Snapshot> updateTask = new AsyncTask<Void, Void, Snapshot>() 
			{
				// A conflict is resolved with await(), so it is processed here, off the UI thread.
				@Override
				protected Snapshot doInBackground(Void... params) 
				{
					// Opens, or creates because the third argument is true, the snapshot named
					// userSave, and waits for it on the background thread.
					Snapshots.OpenSnapshotResult open = Games.Snapshots.open(getApiClient(), saveGameName, true).await();
					return processSnapshotOpenResult(open, 0);
				}
	
				@Override
				protected void onPostExecute(Snapshot toWrite) 
				{
					// Back on the UI thread. A null snapshot, from a failed conflict or an
					// unhandled status, is skipped by writeSnapshot.
					writeSnapshot(toWrite);
					
					// Dismissed whether or not anything was written.
					mSavingDialog.dismiss();
				}
			};
		
			updateTask.execute();
		}
	}
    
	/*
	 * makes a call to serialize and save the user's data to the cloud; includes a screenshot
	 */
	private String writeSnapshot(Snapshot snapshot) 
	{
	    // The returned string is only a marker; saveToCloud ignores it.
	    if (snapshot == null) 
	    {
	    	return "nullSnapshot";
	    }
	
	    // Replaces the whole save with the current JSON, encoded in the platform default charset
	    // because getBytes takes no argument.
	    snapshot.writeBytes(serializeSaveGame(userLevel, wallet, totalPoints).getBytes());
	
	    // The cover image may be null when the screenshot fails; the description stamps the local
	    // time of the write.
	    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
	      .setCoverImage(getScreenShot())
	      .setDescription("Modified data at: " + Calendar.getInstance().getTime())
	      .build();
	    
	    // Commits the new contents and metadata and closes the snapshot. The pending result is not
	    // awaited, so this call returns at once on the UI thread.
	    Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
	
	    return snapshot.toString();
	}
	
	/*
	 * Translates the user's data to a JSONObject for portability
	 */
	public String serializeSaveGame(int userLevel, int wallet, int totalScore) 
	{
	    String serializedData;
	    // Builds one flat JSON object, for a fresh player containing "userLevel":1, "wallet":10,
	    // "totalScore":0 plus the flags, maxLevel and trophyCount. Some keys differ from the
	    // preference keys: totalScore holds allTimePoints and unlimited holds unlimitedLives, so
	    // code that restores a save must map them back.
	    JSONObject saveObject = new JSONObject();
		try 
		{
			saveObject.put("userLevel", userLevel);
			saveObject.put("wallet", wallet);
			saveObject.put("totalScore", totalScore);
			saveObject.put("unlimited", bUnlimited);
			saveObject.put("doubleCoins", bDubCoins);
			saveObject.put("threePowerups", bThreePowers);
			saveObject.put("quickRegen", bQuickGen);
			saveObject.put("maxLevel", maxLevel);
			saveObject.put("trophyCount", trophyCount);
	
			serializedData = saveObject.toString(); 
		}
		catch (JSONException ex) 
		{
			// If a put fails, the keys added before it are still returned, so a partial object can
			// be saved.
			ex.printStackTrace();
			serializedData = saveObject.toString();
		}
		
	    return serializedData;
	}
	
	/*
	 * Grabs a screenshot of the store screen for use as the snapshot cover image
	 */
	Bitmap getScreenShot() 
	{
	    // When no view with the store_root id is found, the snapshot simply has no cover image.
	    View root = findViewById(R.id.store_root);
	    Bitmap coverImage = null;
	    if (root != null) 
	    {
	      try 
	      {
	        // The drawing cache is turned on only for the capture, and the bitmap is copied
	        // because the cache is released when caching is turned off below.
	        root.setDrawingCacheEnabled(true);
	        Bitmap base = root.getDrawingCache();
	        coverImage = base.copy(base.getConfig(), false);
	      } 
	      catch (Exception ex) 
	      {
	    	  // Any failure, including a null cache bitmap, gives no cover image instead of
	    	  // stopping the save.
	    	  coverImage = null;
	    
	      } 
	      finally 
	      {
	    	  if (root != null) 
	    	  {
	    		  root.setDrawingCacheEnabled(false);
	    	  }
	      }
	    }
	    return coverImage;
	}
	
	/**
	 * Shows a modal message with one OK button. Because setCancelable is false, only OK closes it,
	 * and the dismiss listener may then start the cloud save.
	 */
	void alert(String message) 
	{
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setCancelable(false);
        
	    bld.setOnDismissListener(new DialogInterface.OnDismissListener() 
	    {
			public void onDismiss(DialogInterface dialog) 
			{
				// purchaseMade is true after a credited coin pack, and connected is the stored
				// preference; saveToCloud checks connected again itself.
				if (connected && purchaseMade)
				{
					Log.d("CANDY CRAZE", "attempting to cloud save");
					//attempt to save to the cloud upon purchase
					saveToCloud();
				}
			}
		});
	    
        // A null listener means OK just closes the dialog, which still fires the dismiss listener
        // above.
        bld.setNeutralButton("OK", null);
        Log.d(DEBUG_TAG, "Showing alert dialog: " + message);
        bld.create().show();
	}
	
	@Override
	public void onStart() 
	{
		// A fresh progress dialog is built on each start, so saveToCloud always has one to show.
		mSavingDialog = new ProgressDialog(this);
    	mSavingDialog.setMessage(getString(R.string.saving_purchase));
	    super.onStart();
	}
	
	//release resources
    @Override 
    public void onDestroy() 
    {
    	// Disposing releases the billing helper, and nulling it makes onActivityResult skip
    	// billing once the screen is destroyed.
    	super.onDestroy();
    	if (mHelper != null) 
    	{
    		mHelper.dispose();
    	}
    	mHelper = null;
    }
}
