package com.talroria.idas.alice.core.lang;

/**
 * Thread helpers.
 */
public abstract class Threads {
	public static void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which Thread.sleep clears, so callers can still see the
			// interruption; the method then returns early.
			Thread.currentThread().interrupt();
		}
	}
}
