// Stand-in for the In-app Billing v3 sample's IabResult (Google Play billing helper): a plain local
// replacement so the game's own code runs; no billing or network.
package belvivik.candy.craze;

/**
 * Outcome of a billing call: a response code (0 is success) and a message.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
