/*
 * AES/CBC text cipher behind the PageSecurity interface: encode turns text into Base64 ciphertext
 * and decode reverses it, both deriving key and IV from the same key string through substringKey.
 */
package com.talroria.idas.alice.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class PageSecurityImpl implements PageSecurity {

	public PageSecurityImpl() {
	}

	@Override
	public String encode(String text, String key) throws Exception {
		byte[] raw = substringKey(key, 16).getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The same bytes serve as key and IV, so the key string must yield exactly 16 bytes; a
		// shorter key fails here at init.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(raw));
		byte[] encrypted = cipher.doFinal(text.getBytes());
		return Base64.encodeBase64String(encrypted);
	}

	@Override
	public String decode(String text, String key) throws Exception {
		byte[] raw = substringKey(key, 16).getBytes("ASCII");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(raw));
		byte[] encrypted = Base64.decodeBase64(text);
		byte[] original = cipher.doFinal(encrypted);
		return new String(original);
	}

	private String substringKey(String key, int subLength) throws Exception {
		// Keys longer than 16 characters are cut, so an 18-character key keeps its first 16;
		// shorter or null keys pass unchanged, and a null one then throws on getBytes.
		if (key != null && key.length() > subLength) {
			return key.substring(0, subLength);
		}
		return key;
	}

}
