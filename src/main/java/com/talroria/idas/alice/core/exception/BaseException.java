/*
 * Plain unchecked exception mirroring RuntimeException's four constructors, adding no state of its
 * own.
 */
package com.talroria.idas.alice.core.exception;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
