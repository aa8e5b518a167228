package com.talroria.idas.alice.security.base;

/**
 * Encrypts the page safekey; the class is named by setting PhwSecurityEncryptor.
 */
public interface SecurityEncryptable {

	/**
	 * Receives the configured parameters for the implementation.
	 */
	void setParameters(String[] params);

	String encrypt(String s);

	String decrypt(String s);
}
