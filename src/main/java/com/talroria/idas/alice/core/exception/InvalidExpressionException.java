/*
 * Unchecked exception that takes only a message, with no cause constructor.
 */
package com.talroria.idas.alice.core.exception;

/**
 * 表达式非法。
 */
public class InvalidExpressionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidExpressionException(String message) {
		super(message);
	}
}
