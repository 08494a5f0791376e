// Stand-in for the In-app Billing v3 sample's IabHelper (Google Play billing helper): a plain local
// replacement so the game's own code runs; no billing or network. Nothing is ever paid: setup
// succeeds, the inventory is empty and every purchase fails. The licence key is neither checked
// nor kept. A test may subclass this to answer paid.
package belvivik.candy.craze;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Billing helper whose listeners are all called before the method returns.
 */
public class IabHelper {

	/** Response code of a successful call. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/** Response code of a purchase the user did not complete. */
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Called when setup is done.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * Called when the inventory query is done.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * Called when a purchase flow is done; the purchase is null on failure.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Called when a purchase has been consumed.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The context and key are not used.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Answers a successful setup.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Answers success with an empty inventory.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(
				new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	/**
	 * Answers a failed purchase with no purchase, as when the user backs out; nothing is charged.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(
				new IabResult(IABHELPER_USER_CANCELLED, "Purchase of " + sku + " not completed, no billing here."),
				null);
	}

	/**
	 * Consumes the given purchase and answers success.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase,
				new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	/**
	 * No purchase screen is ever started, so no result is the helper's: answers false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Nothing is held, so nothing is released.
	 */
	public void dispose() {
	}
}
