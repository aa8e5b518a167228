/*
 * Alias for Codec's Base64 encode and decode.
 */
package com.talroria.idas.alice.core.lang;

public abstract class RBase64 {
	public static String encode(byte[] data) {
		return Codec.toBase64(data);
	}

	public static byte[] decode(String s) {
		return Codec.fromBase64(s);
	}
}
