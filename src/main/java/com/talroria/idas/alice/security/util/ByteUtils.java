package com.talroria.idas.alice.security.util;

import com.talroria.idas.alice.core.exception.AppException;

import java.io.UnsupportedEncodingException;

/**
 * 对字节的工具类，主要用于与字节字符串相互转化
 */
public abstract class ByteUtils {
	/**
	 * This is the charset name given to String.getBytes and new String.
	 */
	public static final String UTF_8 = "UTF-8";

	/**
	 * 获得UTF-8字节数据
	 * 
	 * @param s 字符串
	 * @return 字节数组
	 */
	public static byte[] getUTF8Bytes(String s) {
		// UTF-8 is required on every Java platform, so the wrapped exception cannot occur on this
		// path.
		return getBytes(s, UTF_8);
	}

	/**
	 * 获得字节数据
	 * 
	 * @param s 字符串
	 * @param encoding 编码
	 * @return 字节数组
	 */
	public static byte[] getBytes(String s, String encoding) {
		try {
			return s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// The checked exception is wrapped in AppException. Since getBytes declares nothing,
			// AppException is unchecked.
			throw new AppException(e);
		}
	}

	/**
	 * 取得UTF8字符串
	 * 
	 * @param b 字节数组
	 * @return 字符串
	 */
	public static String newUTF8String(byte[] b) {
		return newString(b, UTF_8);
	}

	/**
	 * 构建一个字符串
	 * 
	 * @param b 字节数组
	 * @param encoding 编码
	 * @return 字符串
	 */
	public static String newString(byte[] b, String encoding) {
		try {
			return new String(b, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new AppException(e);
		}
	}
	
}
