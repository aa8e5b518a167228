/*
 * Its only constructor forwards code, message and placeholder values to UamException, so no cause
 * can be attached.
 */
package com.talroria.idas.alice.core.exception;

/**
 * 业务异常：界面显示其显示消息，或按消息码从错误码表取出的消息。
 */
public class BusinessException extends UamException {
	private static final long serialVersionUID = 1L;

	public BusinessException(String messageCode, String message, String... replaceStrs) {
		super(messageCode, message, replaceStrs);
	}
}
