/*
 * Signs strings with a DSA private key and verifies them with the matching public key. Text is
 * signed as its UTF-8 bytes, and signatures travel as Base64 through Codec. Each public call gets
 * a fresh Signature and initialises it for signing or verifying. It then hands that Signature to a
 * private helper that feeds in the bytes and finishes. Overloads that take Base64 key strings
 * first decode them through KeyUtils as DSA. Checked JCA exceptions become AppException.
 */
package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Codec;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * 签名工具类
 */
public abstract class SignUtils {
	protected static final String ALGORITHM = "DSA"; // 签名算法

	/**
	 * 取得Signature对象，即使用特定的签名算法获得一个签名对象
	 * @return Signature对象
	 */
	private static Signature getSignature() {
		Signature signature = null;
		try {
			signature = Signature.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		}
		return signature;
	}

	/**
	 * 签名
	 * @param signature Signature工具类
	 * @param s 被签名字符串
	 * @return 签名字节数据
	 */
	private static byte[] sign(Signature signature, String s) {
		byte[] ret = null;
		try {
			signature.update(ByteUtils.getUTF8Bytes(s));
			ret = signature.sign();
		} catch (SignatureException e) {
			throw new AppException(e);
		}
		return ret;
	}

	/**
	 * 验证签名
	 * @param signature Signature对象
	 * @param s 签名字符串
	 * @return 是否验证通过
	 */
	private static boolean verify(Signature signature, String s, String signatureAsString) {
		try {
			signature.update(ByteUtils.getUTF8Bytes(s));
			// A signature that does not match gives false; one that cannot be parsed as a DSA
			// signature makes verify throw SignatureException, rethrown as AppException.
			return signature.verify(Codec.fromBase64(signatureAsString));
		} catch (SignatureException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 私钥签名
	 */
	public static String sign(String s, PrivateKey privateKey) {
		Signature signature = getSignature();
		try {
			// initSign must come before the helper's update, or update throws SignatureException.
			signature.initSign(privateKey);
		} catch (InvalidKeyException e) {
			throw new AppException(e);
		}
		byte[] ret = sign(signature, s);
		return Codec.toBase64(ret);
	}

	/**
	 * 私钥签名
	 */
	public static String sign(String s, String privateKeyAsString) {
		// Takes Base64 PKCS#8 text, such as index 1 of KeyUtils.createKeyStrings(Algorithm.DSA).
		return sign(s, KeyUtils.getPrivateKey(privateKeyAsString, KeyUtils.Algorithm.DSA));
	}

	/**
	 * 公钥验签
	 */
	public static boolean verify(String s, PublicKey publicKey, String signatureAsString) {
		Signature signature = getSignature();
		try {
			signature.initVerify(publicKey);
		} catch (InvalidKeyException e) {
			throw new AppException(e);
		}
		return verify(signature, s, signatureAsString);
	}

	/**
	 * 公钥验签
	 */
	public static boolean verify(String s, String publicKeyAsString, String signatureAsString) {
		// Takes Base64 X.509 text, such as index 0 of KeyUtils.createKeyStrings(Algorithm.DSA).
		return verify(s, KeyUtils.getPublicKey(publicKeyAsString, KeyUtils.Algorithm.DSA), signatureAsString);
	}
}
