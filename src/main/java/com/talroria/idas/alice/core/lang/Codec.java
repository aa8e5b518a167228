/*
 * Base64 encoding and decoding delegated to commons-codec.
 */
package com.talroria.idas.alice.core.lang;

import org.apache.commons.codec.binary.Base64;

public abstract class Codec {
	public static String toBase64(byte[] data) {
		return Base64.encodeBase64String(data);
	}

	public static byte[] fromBase64(String s) {
		return Base64.decodeBase64(s);
	}
}
