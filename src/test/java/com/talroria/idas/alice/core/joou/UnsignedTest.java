/*
 * Checks the Unsigned factories. A value of the same width keeps its bits, so -1 becomes the
 * type's maximum. Wider numbers and strings are range-checked and throw NumberFormatException.
 */
package com.talroria.idas.alice.core.joou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class UnsignedTest {
	@Test
	public void signedBitsReadAsUnsigned() {
		assertEquals(255, Unsigned.ubyte((byte) -1).intValue());
		assertEquals(65535, Unsigned.ushort((short) -1).intValue());
		assertEquals(4294967295L, Unsigned.uint(-1).longValue());
		assertEquals("18446744073709551615", Unsigned.ulong(-1L).toString());
		// A string and a wider short that hold the same number give equal values.
		assertEquals(Unsigned.ubyte("200"), Unsigned.ubyte((short) 200));
		assertEquals(Unsigned.uint(7), Unsigned.uint("7"));
		// A null string gives null rather than an exception.
		assertNull(Unsigned.ulong((String) null));
	}

	@Test
	public void widerValuesAreRangeChecked() {
		// Each input is one step outside its type's range. fail() throws AssertionError, which
		// this catch does not take, so an input that does not throw ends the test.
		for (Runnable r : new Runnable[] {
				() -> Unsigned.ubyte((short) 256), () -> Unsigned.ubyte("-1"),
				() -> Unsigned.ushort(65536), () -> Unsigned.uint(-1L), () -> Unsigned.uint("4294967296"),
				() -> Unsigned.ulong(BigInteger.ONE.shiftLeft(64)), () -> Unsigned.ulong("-1") }) {
			try {
				r.run();
				fail();
			} catch (NumberFormatException expected) {
			}
		}
	}
}
