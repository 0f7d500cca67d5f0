// A stand-in for the market's licensing service, which is not available here; it always refuses.
// Written from this project's callers.
package com.android.vending.licensing;

/**
 * Answers every license request with NOT_LICENSED, synchronously.
 */
public final class LicensingService {
	public static final int LICENSED = 0;
	public static final int NOT_LICENSED = 1;

	/**
	 * Receives the service's answer: the response code, the signed data and its signature.
	 */
	public interface ResultListener {
		void verifyLicense(int responseCode, String signedData, String signature);
	}

	private LicensingService() {
	}

	public static void checkLicense(final long nonce, final String packageName, final ResultListener listener) {
		listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName + "|0", null);
	}
}
