/*
 * Creates RSA or DSA key pairs and moves keys between Key objects and Base64 text through Codec.
 * Public keys are read as X.509 encodings and private keys as PKCS#8, the forms getEncoded gives
 * for these algorithms. Strings from createKeyStrings therefore load back through getPublicKey and
 * getPrivateKey with the same Algorithm. Each enum constant's name is passed to the JCA as the
 * algorithm name, and checked exceptions are wrapped in AppException.
 */
package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Codec;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 秘钥工具类
 */
public abstract class KeyUtils {
	/**
	 * 创建秘钥对
	 */
	public static KeyPair createKeyPair(Algorithm algorithm) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm.toString());
			// DSA stays at 1024 bits, the longest key that SignUtils' SHA1withDSA signs with.
			kpg.initialize(algorithm == Algorithm.RSA ? 2048 : 1024);
			return kpg.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 创建秘钥字符串数组
	 */
	public static String[] createKeyStrings(Algorithm algorithm) {
		// Index 0 holds the Base64 public key and index 1 the private key, both from one generated
		// pair.
		String[] ret = new String[2];
		KeyPair kp = KeyUtils.createKeyPair(algorithm);
		ret[0] = KeyUtils.getKeyAsString(kp.getPublic());
		ret[1] = KeyUtils.getKeyAsString(kp.getPrivate());

		return ret;
	}

	/**
	 * 获得私钥
	 * 
	 * @param keyAsString 秘钥字符串
	 * @param algorithm 签名算法
	 */
	public static PrivateKey getPrivateKey(String keyAsString, Algorithm algorithm) {
		try {
			// The algorithm must match the one the key was made with; a DSA key read as RSA fails
			// key-spec parsing and surfaces as AppException.
			KeyFactory kf = KeyFactory.getInstance(algorithm.toString());
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Codec.fromBase64(keyAsString));
			return kf.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		} catch (InvalidKeySpecException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 获得公钥
	 * 
	 * @param keyAsString 秘钥
	 * @param algorithm 签名算法
	 */
	public static PublicKey getPublicKey(String keyAsString, Algorithm algorithm) {
		try {
			KeyFactory kf = KeyFactory.getInstance(algorithm.toString());
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Codec.fromBase64(keyAsString));
			return kf.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		} catch (InvalidKeySpecException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 获得秘钥字符串
	 * 
	 * @param key 秘钥
	 * @return 秘钥字符串
	 */
	public static String getKeyAsString(Key key) {
		byte[] keyBytes = key.getEncoded();
		return Codec.toBase64(keyBytes);
	}

	/**
	 * 签名算法
	 */
	public enum Algorithm {
		/**
		 * RSA
		 */
		RSA, 
	    /**
	     * DSA
	     */
		DSA
	}
	
}
