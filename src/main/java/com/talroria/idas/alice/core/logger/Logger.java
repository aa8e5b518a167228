/*
 * Thin wrapper over an slf4j logger.
 */
package com.talroria.idas.alice.core.logger;

/**
 * 日志：slf4j 之上，"{}" 占位符；另可直接记录一个异常。
 */
public class Logger {
	private final org.slf4j.Logger logger;

	/**
	 * Package-private constructor, so instances come from code in this package.
	 */
	Logger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public void debug(String msg) {
		logger.debug(msg);
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void error(String msg) {
		logger.error(msg);
	}

	public void error(Throwable e) {
		// Logs the exception's own message, which may be null, together with its stack trace at
		// error level.
		logger.error(e.getMessage(), e);
	}
}
