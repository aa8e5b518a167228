/*
 * Triple-DES variant of BaseCryptor: it builds a fresh CBC cipher with PKCS5 padding, keyed from
 * the stored key string, for BaseCryptor's encrypt and decrypt.
 */
package com.talroria.idas.alice.security.crypt;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCryptor extends BaseCryptor {

	public TripleDesCryptor() {
		super();
	}

	public TripleDesCryptor(String key) {
		super(key);
	}

	@Override
	protected Cipher getCipher(boolean encrypt) {
		// The IV is 8 bytes because the DESede block is 8 bytes; an IV of another length fails at
		// init.
		IvParameterSpec ivSpec = new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });

		try {
			// Width 24 matches the 24 bytes that a DESede key spec needs.
			String key = Strings.alignRight(getKey(), 24, 'L');

			byte[] raw = key.getBytes("UTF-8");
			// DESedeKeySpec reads the first 24 bytes and throws InvalidKeyException on fewer;
			// non-ASCII characters take several UTF-8 bytes and can push the count past 24, and
			// the extra bytes are ignored.
			DESedeKeySpec keySpec = new DESedeKeySpec(raw);
			SecretKey skeySpec = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);

			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			return cipher;
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		} catch (InvalidKeyException e) {
			throw new AppException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new AppException(e);
		} catch (InvalidKeySpecException e) {
			throw new AppException(e);
		} catch (NoSuchPaddingException e) {
			throw new AppException(e);
		}
	}

}
