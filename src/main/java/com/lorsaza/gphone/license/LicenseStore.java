package com.lorsaza.gphone.license;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the license expiry (obfuscated) and the last check time (plain) in their own preferences file.
 */
public final class LicenseStore {
	static final String PREFS = "license";
	static final String KEY_EXPIRY = "expiry";
	static final String KEY_LAST_CHECK = "lastCheck";

	private final SharedPreferences prefs;
	private final LicenseObfuscator obfuscator;

	public LicenseStore(final Context context, final LicenseObfuscator obfuscator) {
		// Its own file named "license", apart from the app's other preferences.
		this.prefs = prefs(context);
		this.obfuscator = obfuscator;
	}

	private static SharedPreferences prefs(final Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored expiry in ms; 0 when nothing is stored or it does not unobfuscate.
	 */
	public final long getExpiry() {
		final String value = obfuscator.unobfuscate(prefs.getString(KEY_EXPIRY, null), KEY_EXPIRY);
		if (null == value) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (final NumberFormatException e) {
			// A value that decrypts but is not a number reads as 0, the same as no license.
			return 0;
		}
	}

	/**
	 * @return the last check time in ms, 0 if never checked.
	 */
	public final long getLastCheckTime() {
		return prefs.getLong(KEY_LAST_CHECK, 0);
	}

	/**
	 * Static, so the time can be stamped without a store; it writes the same file and key.
	 */
	public static void setLastCheckTime(final Context context, final long time) {
		prefs(context).edit().putLong(KEY_LAST_CHECK, time).apply();
	}

	/**
	 * Stores the expiry obfuscated. The last check time is stamped by a passing recheck.
	 */
	public final void save(final long expiry) {
		// apply() writes to disk later, but getExpiry on this prefs object sees the new value at
		// once.
		prefs.edit().putString(KEY_EXPIRY, obfuscator.obfuscate(Long.toString(expiry), KEY_EXPIRY))
				.apply();
	}
}
