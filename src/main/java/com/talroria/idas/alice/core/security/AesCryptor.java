/*
 * Builds one AES encrypt cipher and one decrypt cipher from the inherited key when the object is
 * constructed, then gives them to the base class's encrypt and decrypt through getCipher. The key
 * is right-padded before being taken as UTF-8 bytes, and both ciphers are reused for every call.
 */
package com.talroria.idas.alice.core.security;

import com.talroria.idas.alice.core.lang.RStr;
import com.google.common.base.Throwables;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptor extends BaseCryptor {
	private Cipher decryptCipher;
	private Cipher encryptCipher;

	public AesCryptor() {
		initCipher();
	}

	public AesCryptor(String key) {
		super(key);
		initCipher();
	}

	private void initCipher() {
		try {
			// pad the key on the right with 'L' up to 16 characters
			String key = RStr.alignRight(getKey(), 16, 'L');
			byte[] keyBytes = key.getBytes("UTF-8");
			SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");

			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, aesKey);

			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, aesKey);
		} catch (Throwable e) {
			Throwables.propagate(e);
		}
	}

	@Override
	protected Cipher getCipher(boolean encrypt) {
		// The base class's encrypt and decrypt call this, so both ciphers must already be set up
		// by the constructor.
		return encrypt ? encryptCipher : decryptCipher;
	}

}
