/*
 * Checks AesCryptor: text with non-ASCII characters survives a round trip, keys are cut to 16
 * characters, the no-argument constructor works as a fixed key, and a wrong key fails.
 */
package com.talroria.idas.alice.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AesCryptorTest {
	@Test
	public void roundTrip() {
		AesCryptor c = new AesCryptor("short");
		String enc = c.encrypt("中文 text");
		assertNotEquals("中文 text", enc);
		// A new instance with the same key decrypts, so the result does not depend on one
		// instance.
		assertEquals("中文 text", new AesCryptor("short").decrypt(enc));
		// keys longer than 16 characters are cut to 16 (the config decoder's 21-character default)
		assertEquals("x", new AesCryptor("<AES_KEY_PLACEHOLDER>").decrypt(new AesCryptor("<AES_KEY_PLACEHO").encrypt("x")));
		// The no-argument constructor decrypts what this explicit key encrypted.
		assertEquals("x", new AesCryptor().decrypt(new AesCryptor("REPLACE_WITH_KEY").encrypt("x")));
	}

	@Test
	public void wrongKeyFails() {
		String enc = new AesCryptor("key-one").encrypt("secret");
		try {
			// Any RuntimeException counts as the failure.
			new AesCryptor("key-two").decrypt(enc);
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
