package com.dralatix.utility;

import android.util.Base64;

import com.dralatix.tools.log.QL;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts preference keys and values with AES under the app's fixed key, as Base64 text. ECB
 * mode is used on purpose: the same text always gives the same result, so an encrypted key can be
 * looked up again. decryptText undoes encryptText. null stays null.
 */
public class TextEncryptionUtility {

	private static final String TAG = TextEncryptionUtility.class.getName();
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final SecretKeySpec KEY = new SecretKeySpec("MultiEvent2014Pr".getBytes(UTF_8), "AES");

	private TextEncryptionUtility() {
	}

	public static String encryptText(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES is not available", e);
		}
	}

	/**
	 * Text that encryptText did not produce is returned unchanged.
	 */
	public static String decryptText(String encryptedText) {
		if (encryptedText == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY);
			return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			QL.tag(TAG).w("Could not decrypt a stored text", e);
			return encryptedText;
		}
	}
}
