// Stand-in for the In-app Billing v3 sample's Inventory (Google Play billing helper): a plain local
// replacement so the game's own code runs; no billing or network.
package belvivik.candy.craze;

/**
 * Purchases owned and not yet consumed, by SKU. With no billing here nothing is ever owned.
 */
public class Inventory {

	/**
	 * The owned purchase of the SKU, or null.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
