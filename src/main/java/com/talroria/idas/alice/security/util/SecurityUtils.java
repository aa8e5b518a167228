package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.security.base.SecurityEncryptable;
import com.talroria.idas.alice.security.exception.SecurityException;
import com.talroria.idas.alice.security.base.SecurityStoreable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 敏感信息加解密工具类，用于根据配置的加解密及存储类名进行相应的处理
 */
public abstract class SecurityUtils {
	private static Logger logger = LoggerFactory.getLogger(SecurityUtils.class);

	/**
	 * 加密，主要用于对字符串进行加密
	 * 
	 * @param s 只用加密的字符串
	 * @param className 配置加解密的类名
	 * @param cryptKeys 加解密的秘钥
	 * @return 加密后的字符串
	 */
	public static String encrypt(String s, String className, String... cryptKeys) {
		// A fresh instance is created by reflection on every call, so no state carries between
		// calls.
		return getEncryptableInstance(className, cryptKeys).encrypt(s);
	}

	/**
	 * 解密，主要用于对字符串进行解密
	 * 
	 * @param s 只用加密的字符串
	 * @param className 配置加解密的类名
	 * @param cryptKeys 加解密的秘钥
	 * @return 解密后的字符串
	 */
	public static String decrypt(String s, String className, String... cryptKeys) {
		return getEncryptableInstance(className, cryptKeys).decrypt(s);
	}

	/**
	 * 获取加解密类的实例
	 * 
	 * @param className 加解密类名
	 * @param cryptKeys 加解密秘钥
	 * @return 加解密类的实例
	 */
	private static SecurityEncryptable getEncryptableInstance(String className, String... cryptKeys) {
		SecurityEncryptable result = null;
		try {
			// className must name a SecurityEncryptable with a public no-arg constructor.
			Class<?> clazz = Class.forName(className);
			result = (SecurityEncryptable)clazz.newInstance();
			// Keys are passed on as given. A call with no keys passes an empty array, not null.
			result.setParameters(cryptKeys);
		} catch (Exception e) {
			logger.info("敏感信息加解密类实例化失败！");
			// Any failure is rethrown as this package's SecurityException, including a bad cast or
			// an error from setParameters. It is not java.lang's SecurityException.
			throw new SecurityException("敏感信息加解密类实例化失败！", e);
		}
		return result;
	}

	/**
	 * 获取加密后的数据存储类的实例
	 * 
	 * @param className 加密后的数据存储类
	 * @return 存储类的实例
	 */
	public static SecurityStoreable getStoreableInstance(String className) {
		SecurityStoreable result = null;
		try {
			Class<?> clazz = Class.forName(className);
			// This works like getEncryptableInstance, but no parameters are set on the instance.
			result = (SecurityStoreable)clazz.newInstance();
		} catch (Exception e) {
			logger.info("敏感信息存储类实例化失败！");
			throw new SecurityException("敏感信息存储类实例化失败！", e);
		}
		return result;
	}
	
}
