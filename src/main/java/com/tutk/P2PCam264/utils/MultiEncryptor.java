/*
 * encode and decode use the same fixed key, rebuilt on each call, so anything encode wrote decodes
 * again in any run of the app.
 */
package com.tutk.P2PCam264.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps short secrets (a Wi-Fi password the app stores) out of plain sight: AES-128 with the
 * app's own key, written as upper-case hex, 32 digits a block.
 */
public class MultiEncryptor {

	/**
	 * Padding makes the output whole blocks, at least one: an empty text gives 32 hex digits, 16
	 * bytes of text give 64.
	 */
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private static SecretKeySpec key() throws GeneralSecurityException {
		// MD5 yields 16 bytes, the size an AES-128 key needs.
		byte[] digest = MessageDigest.getInstance("MD5").digest("com.tutk.P2PCam264".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}

	public static String encode(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			StringBuilder hex = new StringBuilder();
			// plain must not be null; each byte becomes two upper-case digits, while decode
			// accepts either case.
			for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// Rethrown unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text that encode made. Text that encode did not make (not hex of whole blocks, or not
	 * sealed with this key) gives an empty string: no password, as when none was stored.
	 */
	public static String decode(String code) {
		if (code == null || code.isEmpty() || code.length() % 32 != 0 || !code.matches("[0-9A-Fa-f]+"))
			return "";
		byte[] sealed = new byte[code.length() / 2];
		for (int i = 0; i < sealed.length; i++)
			sealed[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// A wrong key or damaged padding lands here.
			return "";
		}
	}
}
