/*
 * Root of the configuration exceptions, adding no state of its own: each constructor forwards to
 * UamException. The message-code forms also call setMessageCode with the same code, while the
 * replaceStrs forms hand the code, message and placeholder values to the parent in one call.
 */
package com.talroria.idas.alice.config.exception;

import com.talroria.idas.alice.core.exception.UamException;

public class ConfigException extends UamException {

	private static final long serialVersionUID = 4858596242338450874L;

	public ConfigException() {
		super();
	}

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}

	public ConfigException(String messageCode, String message) {
		super(messageCode, message);
		this.setMessageCode(messageCode);
	}

	public ConfigException(String messageCode, String message, Throwable cause) {
		super(messageCode, message, cause);
		this.setMessageCode(messageCode);
	}

	public ConfigException(String messageCode, String message,
			String... replaceStrs) {
		super(messageCode, message, replaceStrs);
	}

	public ConfigException(String messageCode, String message, Throwable cause,
			String... replaceStrs) {
		super(messageCode, message, cause, replaceStrs);
	}
	
}
