/*
 * Turns strings into Base64 ciphertext and back, and leaves the choice of Cipher to subclasses
 * through getCipher. Encrypt converts the text to bytes, runs the encrypt cipher and
 * Base64-encodes the result; decrypt undoes these steps in reverse order. Any failure is rethrown
 * unchecked.
 */
package com.talroria.idas.alice.core.security;

import com.talroria.idas.alice.core.lang.RBase64;
import com.talroria.idas.alice.core.lang.RByte;
import com.google.common.base.Throwables;

import javax.crypto.Cipher;

public abstract class BaseCryptor {
	private String key = "REPLACE_WITH_KEY";

	public BaseCryptor() {
	}

	public BaseCryptor(String key) {
		// A null key is stored as the empty string, so getKey never returns null after this
		// constructor.
		this.key = key == null ? "" : key;
	}

	public String encrypt(String str) {
		try {
			byte[] data = RByte.toBytes(str);
			return RBase64.encode(getCipher(true).doFinal(data));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	public String decrypt(String str) {
		try {
			byte[] data = RBase64.decode(str);
			return RByte.toStr(getCipher(false).doFinal(data));
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	public String getKey() {
		return key;
	}

	protected abstract Cipher getCipher(boolean isEncrypt);
}
