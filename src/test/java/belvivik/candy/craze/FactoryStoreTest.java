/*
 * Tests FactoryStore's upgrade and coin-pack purchases under Robolectric. Each test starts from
 * MainMenuTest.newPlayer's preferences and sets the wallet through open before the store is built.
 * buy clicks an upgrade button and then the confirmation dialog's yes button. Coin packs go
 * through the store's mHelper: the helper the store makes itself reports an error, while
 * PaidHelper, swapped in by one test, answers as paid. Cloud saves are read back as JSON from
 * Snapshots.saves under "userSave".
 */
package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FactoryStoreTest {

	/** Billing that answers every purchase as paid. */
	static class PaidHelper extends IabHelper {
		PaidHelper(Context context) {
			super(context, "");
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
				OnIabPurchaseFinishedListener listener, String extraData) {
			// The listener is called inside launchPurchaseFlow with an OK result and a Purchase
			// for the requested sku, so the coins are credited before performClick returns.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Paid."),
					new Purchase(sku, extraData));
		}
	}

	SharedPreferences prefs;

	@Before
	public void reset() {
		prefs = MainMenuTest.newPlayer();
	}

	FactoryStore open(int wallet) {
		// Committed before the activity is built, so the store sees this wallet from its first
		// lifecycle step.
		prefs.edit().putInt("wallet", wallet).commit();
		return Robolectric.buildActivity(FactoryStore.class).setup().get();
	}

	void buy(Button upgrade) {
		upgrade.performClick();
		// The latest dialog is the confirmation that the upgrade click just opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
	}

	@Test
	public void eachUpgradeBoughtWithCoinsIsSavedAndDisabled() {
		FactoryStore store = open(800);
		Button[] upgrades = { store.btnQuickRegen, store.btnUnlimited, store.btnDoubleCoins, store.btnThreePowerups };
		for (Button upgrade : upgrades) {
			buy(upgrade);
			assertFalse(upgrade.isEnabled());
		}
		// Prices of 100, 200, 150 and 300 in button order leave 800 - 750 = 50 coins.
		assertEquals(800 - 100 - 200 - 150 - 300, prefs.getInt("wallet", 0));
		for (String flag : new String[] { "quickRegen", "unlimitedLives", "doubleCoins", "threePowerups" }) {
			assertTrue(flag, prefs.getBoolean(flag, false));
		}
	}

	@Test
	public void tooFewCoinsShowsBuyCoins() {
		// 99 is one coin short of the 100 that Quick Regen costs.
		FactoryStore store = open(99);
		buy(store.btnQuickRegen);
		assertEquals(store.getString(R.string.buy_coins), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("quickRegen", false));
		assertEquals(99, prefs.getInt("wallet", 0));
		assertTrue(store.btnQuickRegen.isEnabled());
	}

	@Test
	public void signedInUpgradeIsSavedToCloud() throws Exception {
		// Both the static signed-in flag and the "connected" preference are set before the store
		// opens.
		BaseGameActivity.signedIn = true;
		prefs.edit().putBoolean("connected", true).commit();
		// 250 less the 200 for Unlimited leaves the 50 that the cloud save must hold.
		FactoryStore store = open(250);

		buy(store.btnUnlimited);
		// Runs the work the purchase posted to the main looper before the save is read.
		ShadowLooper.idleMainLooper();

		JSONObject cloud = new JSONObject(new String(Snapshots.saves.get("userSave").readFully()));
		assertEquals(50, cloud.getInt("wallet"));
		assertFalse(cloud.getBoolean("quickRegen"));
		// The cloud save stores this upgrade under "unlimited", while the preferences use
		// "unlimitedLives".
		assertTrue(cloud.getBoolean("unlimited"));
	}

	@Test
	public void unpaidCoinPackAddsNothing() {
		FactoryStore store = open(10);
		// With the store's own helper the pack purchase fails, so the wallet keeps its 10 and no
		// alert is shown.
		store.btnCoin1.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		assertEquals(10, prefs.getInt("wallet", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void paidCoinPackAddsCoinsAndShowsAlert() {
		FactoryStore store = open(40);
		// Set after setup, so it replaces the helper the store created while starting.
		store.mHelper = new PaidHelper(store);
		store.btnCoin1.performClick();
		// 40 plus the first pack makes 105, so that pack adds 65 coins.
		assertEquals(105, prefs.getInt("wallet", 0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store.getString(R.string.pkg1_alert), shadowOf(alert).getMessage().toString());
		// The new coins pay for an upgrade bought next.
		buy(store.btnQuickRegen);
		assertTrue(prefs.getBoolean("quickRegen", false));
		// 105 less the 100 for Quick Regen leaves 5.
		assertEquals(5, prefs.getInt("wallet", 0));
	}
}
