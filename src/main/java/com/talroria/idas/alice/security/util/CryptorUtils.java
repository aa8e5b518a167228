package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.security.AesCryptor;
import com.talroria.idas.alice.security.crypt.TripleDesCryptor;

/**
 * 加密工具类
 */
public abstract class CryptorUtils {
	private static final String UNSUPPORTED_ALGRITHOM = "Unsupported algrithom: ";

	/**
	 * 加密
	 * 
	 * @param key 秘钥
	 * @param s 加密字符串
	 * @param algrithom 加密算法
	 * @return 密文
	 * @see com.talroria.idas.alice.security.util.CryptorUtils.Algrithom
	 */
	public static String encrypt(String key, String s, Algrithom algrithom) {
		// A new cryptor is built from the key on every call, and nothing is cached between calls.
		switch (algrithom) {
			case TripleDES:
				return new TripleDesCryptor(key).encrypt(s);
			case AES:
				return new AesCryptor(key).encrypt(s);
			default:
				// This is reached only by a constant that has no case here. A null algrithom
				// throws NullPointerException at the switch instead.
				throw new AppException(UNSUPPORTED_ALGRITHOM + algrithom);
		}
	}

	/**
	 * 解密
	 * 
	 * @param key 秘钥
	 * @param s 加密字符串
	 * @param algrithom 加密算法
	 * @return 明文
	 * @see com.talroria.idas.alice.security.util.CryptorUtils.Algrithom
	 */
	public static String decrypt(String key, String s, Algrithom algrithom) {
		// Decryption needs the same key and constant that were used to encrypt.
		switch (algrithom) {
			case TripleDES:
				return new TripleDesCryptor(key).decrypt(s);
			case AES:
				return new AesCryptor(key).decrypt(s);
			default:
				throw new AppException(UNSUPPORTED_ALGRITHOM + algrithom);
		}
	}

	/**
	 * 加密算法
	 */
	public enum Algrithom {
		/**
		 * 3DES
		 */
		TripleDES, 
	    /**
	     * AES
	     */
		AES
	}
	
}
