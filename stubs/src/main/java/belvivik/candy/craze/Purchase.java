// Stand-in for the In-app Billing v3 sample's Purchase (Google Play billing helper): a plain local
// replacement so the game's own code runs; no billing or network.
package belvivik.candy.craze;

/**
 * A bought item: its SKU and the developer payload given when it was bought.
 */
public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
