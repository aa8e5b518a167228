/*
 * Offers reversible encryption through Security and two one-way digests as static helpers.
 * Failures in the first three methods are logged at info and rethrown as UamException with a fixed
 * message, and the cause is not kept.
 */
package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.encode.MD5;
import com.talroria.idas.alice.core.encode.Security;
import com.talroria.idas.alice.core.exception.UamException;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 敏感信息加解密处理工具类，主要用于对用户添加的敏感信息进行加解密处理
 * 
 */
public class SecUtils {
	private static Logger logger = LoggerFactory.getLogger(SecUtils.class);
	static {
		// ECSKEY is a static field of Security, so the value set here reaches every user of that
		// class.
		Security.ECSKEY = ConfigMgrFactory.getConfigMgr().getString("COOKIE_CUSTPWD_ENKEY");
	}

	/**
	 * 数据加密
	 * 
	 * @param pwd 数据字符串
	 * @return 加密后的数据
	 */
	public static String digest(String pwd) {
		try {
			return Security.getEncryptString( pwd );
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new UamException("数据处理异常");
		}
	}
	
	public static String decrypt(String pwd) {
		try {
			return Security.getDecryptString( pwd );
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new UamException("数据处理异常");
		}
	}
	
	/**
	 * 数据加密
	 * 
	 * @param pwd 数据字符串
	 * @return 加密后的数据
	 */
	public static String digest2(String pwd) {
		try {
			// The input is wrapped in a fixed prefix and suffix before SHA-1, giving 40 lowercase
			// hex characters; a null pwd is hashed as the text null.
			return DigestUtils.shaHex("`!@#" + pwd + ",.`/"); // 加密
		} catch (Exception e) {
			logger.info(e.getMessage());
			throw new UamException("数据处理异常");
		}
	}

	/**
	 * 将字符串转为MD5
	 */
	public static String getMd5(String value) {
		MD5 md5 = new MD5(value);
		return md5.compute().toUpperCase();
	}
	
}
