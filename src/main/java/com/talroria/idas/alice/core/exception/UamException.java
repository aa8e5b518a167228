/*
 * Unchecked base exception that carries, beside message and cause, an optional message code,
 * placeholder values and a separate display message. Each of these three stays null unless a
 * code-taking constructor or a setter supplies it, so readers must handle null.
 */
package com.talroria.idas.alice.core.exception;

/**
 * 平台基础异常：消息码、国际化占位符内容、显示给用户的消息。
 */
public class UamException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String messageCode;

	/**
	 * Stored as given by reference, not copied. Calling a varargs constructor with no extra
	 * strings sets an empty array here rather than null.
	 */
	private String[] replaceStrs;

	private String displayMsg;

	public UamException() {
		super();
	}

	public UamException(String message) {
		super(message);
	}

	public UamException(String message, Throwable cause) {
		super(message, cause);
	}

	public UamException(Throwable cause) {
		super(cause);
	}

	public UamException(String messageCode, String message) {
		super(message);
		this.messageCode = messageCode;
	}

	public UamException(String messageCode, String message, Throwable cause) {
		super(message, cause);
		this.messageCode = messageCode;
	}

	/**
	 * A call with exactly two strings, such as new UamException("c", "m"), resolves to the
	 * non-varargs (code, message) constructor instead of this one, so replaceStrs stays null.
	 */
	public UamException(String messageCode, String message, String... replaceStrs) {
		this(messageCode, message);
		this.replaceStrs = replaceStrs;
	}

	public UamException(String messageCode, String message, Throwable cause, String... replaceStrs) {
		this(messageCode, message, cause);
		this.replaceStrs = replaceStrs;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public String getMessageCode() {
		return messageCode;
	}

	public void setReplaceStrs(String[] replaceStrs) {
		this.replaceStrs = replaceStrs;
	}

	public String[] getReplaceStrs() {
		return replaceStrs;
	}

	public void setDisplayMsg(String displayMsg) {
		this.displayMsg = displayMsg;
	}

	public String getDisplayMsg() {
		return displayMsg;
	}
}
