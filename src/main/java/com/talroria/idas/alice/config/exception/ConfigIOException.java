/*
 * Exception for failures while a Configurable loads a stream; DefaultConfigMgr catches it, logs it
 * and carries on. Constructors mirror ConfigException one for one, and those taking a message code
 * set it again after the super call.
 */
package com.talroria.idas.alice.config.exception;

public class ConfigIOException extends ConfigException {

	private static final long serialVersionUID = -8805835149291199447L;

	public ConfigIOException() {
		super();
	}

	public ConfigIOException(String message) {
		super(message);
	}

	public ConfigIOException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigIOException(Throwable cause) {
		super(cause);
	}

	public ConfigIOException(String messageCode, String message) {
		super(messageCode, message);
		this.setMessageCode(messageCode);
	}

	public ConfigIOException(String messageCode, String message, Throwable cause) {
		super(messageCode, message, cause);
		this.setMessageCode(messageCode);
	}

	public ConfigIOException(String messageCode, String message,
			String... replaceStrs) {
		super(messageCode, message, replaceStrs);
	}

	public ConfigIOException(String messageCode, String message, Throwable cause,
			String... replaceStrs) {
		super(messageCode, message, cause, replaceStrs);
	}
	
}
