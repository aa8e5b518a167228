/*
 * A two-way text transform keyed by a caller-supplied key, and either direction may throw any
 * exception.
 */
package com.talroria.idas.alice.security;

public interface PageSecurity {

	String encode(String text, String key) throws Exception;

	String decode(String text, String key) throws Exception;
}
