package com.talroria.idas.alice.config.exception;

/**
 * Raised when requested configuration cannot be found.
 */
public class ConfigNotFoundException extends ConfigException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new ConfigNotFoundException.
	 */
	public ConfigNotFoundException() {
		super();
	}

	/**
	 * Constructs a new ConfigNotFoundException.
	 *
	 * @param message
	 *            the reason for the exception
	 */
	public ConfigNotFoundException(String message) {
		super(message);
	}

	/**
	 * Constructs a new ConfigNotFoundException.
	 *
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public ConfigNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new ConfigNotFoundException.
	 *
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public ConfigNotFoundException(Throwable cause) {
		super(cause);
	}

	public ConfigNotFoundException(String messageCode, String message) {
		// Unlike the sibling exceptions, this constructor does not call setMessageCode again; the
		// code is only what the superclass constructor keeps.
		super(messageCode, message);
	}

	public ConfigNotFoundException(String messageCode, String message, Throwable cause) {
		// Passes the code, message and cause straight up without setting the message code again.
		super(messageCode, message, cause);
	}

	public ConfigNotFoundException(String messageCode, String message,
			String... replaceStrs) {
		super(messageCode, message, replaceStrs);
	}

	public ConfigNotFoundException(String messageCode, String message, Throwable cause,
			String... replaceStrs) {
		super(messageCode, message, cause, replaceStrs);
	}
	
}
