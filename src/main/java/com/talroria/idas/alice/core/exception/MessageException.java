/*
 * Unchecked exception that carries a message only, with no cause.
 */
package com.talroria.idas.alice.core.exception;

/**
 * 消息异常：其消息原样显示给用户。
 */
public class MessageException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}
}
