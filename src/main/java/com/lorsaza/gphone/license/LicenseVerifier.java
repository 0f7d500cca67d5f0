package com.lorsaza.gphone.license;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.content.Context;
import android.util.Base64;

import com.android.vending.licensing.LicensingService;
import com.lorsaza.gphone.aCompass.LicenseListener;

/**
 * Asks the licensing service for this package's license, checks the signed answer and stores the outcome.
 */
public final class LicenseVerifier {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String packageName;
	private final LicenseStore store;
	private final String publicKey;
	private LicenseListener listener;

	public LicenseVerifier(final Context context, final LicenseStore store, final String publicKey) {
		this.packageName = context.getPackageName();
		this.store = store;
		this.publicKey = publicKey;
	}

	/**
	 * Starts a check; the listener hears onAccepted or onDenied.
	 */
	public final void verify(final LicenseListener l) {
		listener = l;
		// A fresh nonce per check; check() rejects any answer that does not carry it, so an answer
		// to an earlier check fails.
		final long nonce = RANDOM.nextLong();
		LicensingService.checkLicense(nonce, packageName, new LicensingService.ResultListener() {
			@Override
			public void verifyLicense(final int responseCode, final String signedData, final String signature) {
				handle(nonce, responseCode, signedData, signature);
			}
		});
	}

	final void handle(final long nonce, final int code, final String signedData, final String signature) {
		final long expiry = check(nonce, code, signedData, signature);
		// Saved before anyone is told, and saved even when 0, so a denial overwrites an earlier
		// expiry.
		store.save(expiry);
		// Read once, because destroy() may null the field; after destroy the outcome is still
		// stored but nobody is told.
		final LicenseListener l = listener;
		if (null == l) {
			return;
		}
		if (expiry > 0) {
			l.onAccepted();
		} else {
			l.onDenied();
		}
	}

	/**
	 * @return the licensed expiry, or 0 unless the answer is LICENSED, signed by publicKey and for this nonce and package.
	 */
	final long check(final long nonce, final int code, final String signedData, final String signature) {
		// Any code other than LICENSED, or a missing part, is a denial.
		if (LicensingService.LICENSED != code || null == signedData || null == signature) {
			return 0;
		}
		try {
			final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			final Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of signedData and is checked before any
			// field is trusted.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return 0;
			}
			// Limit -1 keeps trailing empty fields: "0|1|pkg|" has four fields, and the empty
			// fourth fails parseLong.
			final String[] f = signedData.split("\\|", -1);
			// The expected layout is code|nonce|package|expiry.
			if (4 != f.length || Integer.parseInt(f[0]) != LicensingService.LICENSED
					|| Long.parseLong(f[1]) != nonce || !packageName.equals(f[2])) {
				return 0;
			}
			// A negative expiry is clamped to 0, which is a denial.
			return Math.max(0, Long.parseLong(f[3]));
		} catch (final Exception e) {
			// unparsable key, signature or data: a denial
			return 0;
		}
	}

	/**
	 * Releases the verifier: the listener is no longer told.
	 */
	public final void destroy() {
		listener = null;
	}
}
