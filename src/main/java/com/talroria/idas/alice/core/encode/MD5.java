/*
 * Wraps a string and hashes it on each compute() call. The string is encoded as UTF-8, then
 * commons-codec md5Hex returns 32 lowercase hex characters.
 */
package com.talroria.idas.alice.core.encode;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * 字符串（UTF-8）的MD5摘要，十六进制小写。
 */
public class MD5 {
	private final String value;

	public MD5(String value) {
		this.value = value;
	}

	public String compute() {
		return DigestUtils.md5Hex(value.getBytes(StandardCharsets.UTF_8));
	}
}
