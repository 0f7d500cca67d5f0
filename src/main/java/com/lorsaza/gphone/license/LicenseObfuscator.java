/*
 * Encrypts and decrypts stored string values with AES-CBC. Both the key and the IV come from
 * SHA-256 digests of the salt, the package name and the device id. Each plaintext starts with a
 * header naming the package and the value's key name. Decrypting with a different key name,
 * package or device therefore yields null instead of a wrong value.
 */
package com.lorsaza.gphone.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts stored values with AES under a key bound to the salt, the package and the device.
 */
public final class LicenseObfuscator {
	private static final String HEADER = "com.lorsaza.gphone.license|";

	private final String packageName;
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public LicenseObfuscator(final byte[] salt, final String packageName, final String deviceId) {
		this.packageName = packageName;
		// Key and IV are hashed from the same inputs but with different purpose suffixes, so the
		// two digests differ. Only the first 16 bytes of each are kept, which gives AES-128 and a
		// 16-byte IV.
		final byte[] seed = digest(salt, packageName + "|" + deviceId, "key");
		key = new SecretKeySpec(Arrays.copyOf(seed, 16), "AES");
		iv = new IvParameterSpec(Arrays.copyOf(digest(salt, packageName + "|" + deviceId, "iv"), 16));
	}

	private static byte[] digest(final byte[] salt, final String id, final String purpose) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			// A null salt is skipped, so the digest then covers only the id and the purpose.
			if (null != salt) {
				md.update(salt);
			}
			md.update((id + "|" + purpose).getBytes(StandardCharsets.UTF_8));
			return md.digest();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] run(final int mode, final byte[] data) throws Exception {
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher.doFinal(data);
	}

	private String header(final String k) {
		return HEADER + packageName + "|" + k + "|";
	}

	/**
	 * Encrypts value under this package, device and key name; null stays null.
	 */
	public final String obfuscate(final String value, final String k) {
		if (null == value) {
			return null;
		}
		try {
			final byte[] plain = (header(k) + value).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain), Base64.NO_WRAP);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the value, or null when it is corrupt or was written for another package, device or key.
	 */
	public final String unobfuscate(final String obfuscated, final String k) {
		if (null == obfuscated) {
			return null;
		}
		try {
			final String plain = new String(run(Cipher.DECRYPT_MODE, Base64.decode(obfuscated, Base64.DEFAULT)),
					StandardCharsets.UTF_8);
			final String h = header(k);
			// Decrypting under another device's key either throws, which the catch turns into
			// null, or gives text without this exact header, which also gives null.
			return plain.startsWith(h) ? plain.substring(h.length()) : null;
		} catch (final Exception e) {
			return null;
		}
	}
}
