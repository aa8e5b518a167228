/*
 * Exposes the inherited ByteUtils UTF-8 conversions under shorter names.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.security.util.ByteUtils;

/**
 * UTF-8 字节与字符串，即 ByteUtils。
 */
public abstract class RByte extends ByteUtils {
	public static byte[] toBytes(String s) {
		return getUTF8Bytes(s);
	}

	public static String toStr(byte[] b) {
		return newUTF8String(b);
	}
}
