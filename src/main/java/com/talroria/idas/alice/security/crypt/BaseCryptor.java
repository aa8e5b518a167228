/*
 * Template for string ciphers: encrypt takes UTF-8 text to Base64 ciphertext and decrypt reverses
 * it, each asking the subclass's getCipher for a new cipher in the right mode, built from the
 * stored key. Checked crypto and charset errors surface as unchecked AppException.
 */
package com.talroria.idas.alice.security.crypt;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Codec;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public abstract class BaseCryptor {

	private String key;

	public BaseCryptor() {
		key = "CHANGE_ME_KEY_16";
	}

	public BaseCryptor(String key) {
		// Null is stored here as an empty string, but setKey below stores null as given.
		this.key = (null == key ? "" : key);
	}

	public String encrypt(String data) {
		try {
			byte[] cleartext = data.getBytes("UTF-8");

			Cipher cipher = getCipher(true);
			byte[] ciphertextBytes = cipher.doFinal(cleartext);
			return Codec.toBase64(ciphertextBytes);

		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		} catch (IllegalBlockSizeException e) {
			throw new AppException(e);
		} catch (BadPaddingException e) {
			throw new AppException(e);
		}
	}

	public String decrypt(String data) {
		try {
			byte[] ciphertextBytes = Codec.fromBase64(data);

			Cipher cipher = getCipher(false);
			// A wrong key or altered ciphertext usually fails the padding check here with
			// BadPaddingException, which becomes AppException.
			byte[] cleartext = cipher.doFinal(ciphertextBytes);
			return new String(cleartext, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		} catch (IllegalBlockSizeException e) {
			throw new AppException(e);
		} catch (BadPaddingException e) {
			throw new AppException(e);
		}
	}

	public BaseCryptor setKey(String key) {
		this.key = key;
		return this;
	}

	public String getKey() {
		return key;
	}

	abstract protected Cipher getCipher(boolean encrypt);
}
