/*
 * Wraps the SLF4J logger for the given class in the package's own Logger type.
 */
package com.talroria.idas.alice.core.logger;

public abstract class LoggerFactory {
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
	}
}
