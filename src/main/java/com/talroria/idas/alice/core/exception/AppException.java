/*
 * Unchecked exception carrying only a message and/or cause, with none of UamException's message
 * code fields.
 */
package com.talroria.idas.alice.core.exception;

public class AppException extends RuntimeException {
	private static final long serialVersionUID = 1L;


	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(Throwable cause) {
		super(cause);
	}
}
