/*
 * Static helpers that build a new AesCryptor from the shared ECSKEY on every call. An assignment
 * to ECSKEY therefore affects all later calls.
 */
package com.talroria.idas.alice.core.encode;

import com.talroria.idas.alice.core.security.AesCryptor;

/**
 * 敏感信息的可逆加解密，密钥为 ECSKEY（AES）。
 */
public abstract class Security {
	public static String ECSKEY;

	public static String getEncryptString(String s) {
		return new AesCryptor(ECSKEY).encrypt(s);
	}

	public static String getDecryptString(String s) {
		return new AesCryptor(ECSKEY).decrypt(s);
	}
}
