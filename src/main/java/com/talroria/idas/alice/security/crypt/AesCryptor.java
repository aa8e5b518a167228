/*
 * AES variant of BaseCryptor: it supplies a fresh CBC cipher with PKCS7 padding from the Bouncy
 * Castle provider, keyed from the cryptor's key string, which BaseCryptor's encrypt and decrypt
 * then run.
 */
package com.talroria.idas.alice.security.crypt;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCryptor extends BaseCryptor {

	public AesCryptor() {
		super();
	}

	public AesCryptor(String key) {
		super(key);
	}

	@Override
	protected Cipher getCipher(boolean encrypt) {
		// A constant 16-byte IV, one AES block, lets each encrypt and decrypt call rebuild the
		// same IV without passing it along.
		IvParameterSpec ivSpec = new IvParameterSpec(new byte[] { 56, 55, 54,
				53, 52, 51, 50, 49, 56, 55, 54, 53, 52, 51, 50, 49 });
		// addProvider skips a provider already installed under the same name, so repeating this on
		// every call registers it once; it must come before the "BC" lookup below.
		Security.addProvider(new BouncyCastleProvider());
		try {
			String key = Strings.alignRight(getKey(), 16, 'L');

			// AES accepts 16, 24 or 32 key bytes; if the aligned key gives another UTF-8 length,
			// init throws InvalidKeyException, which is wrapped below.
			byte[] raw = key.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					skeySpec, ivSpec);
			return cipher;
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		} catch (InvalidKeyException e) {
			throw new AppException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new AppException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		} catch (NoSuchProviderException e) {
			throw new AppException(e);
		} catch (NoSuchPaddingException e) {
			throw new AppException(e);
		}
	}

}
