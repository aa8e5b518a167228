/*
 * Exception raised by the captcha code, carrying a message code through UamException plus an
 * optional array of replacement strings and a display message. The replacement array is cloned
 * when stored and again when read, so the exception and its callers never share one array.
 */
package com.talroria.idas.alice.web.captcha.exception;

import com.talroria.idas.alice.core.exception.UamException;

public class CaptchaException  extends UamException {

	private static final long serialVersionUID = -1657938434382769721L;
	
	/**
	 * Stays null unless a constructor that takes replacement strings, or setReplaceStrs, sets it.
	 */
	private String [] replaceStrs = null;
	 
	private String displayMsg = null;

	public CaptchaException() {
		super();
	}

	public CaptchaException(String messageCode) {
		super(messageCode);
	}

	public CaptchaException(String messageCode, String message) {
		super(messageCode, message);
		this.setMessageCode(messageCode);
	}

	public CaptchaException(String messageCode, String message, Throwable cause) {
		super(messageCode, message, cause);
		this.setMessageCode(messageCode);
	}

	public CaptchaException(String messageCode, String message, Throwable cause, String... replaceStrs) {
		super(messageCode,message,cause);
		this.setMessageCode(messageCode);
		this.setReplaceStrs(replaceStrs);
	}

	/**
	 * Unlike the constructor with a cause, this one does not call setMessageCode after super.
	 */
	public CaptchaException(String messageCode, String message, String... replaceStrs) {
		super(messageCode, message);
		this.setReplaceStrs(replaceStrs);
	}

	public CaptchaException(String message, Throwable cause) {
		super(message, cause);
	}

	public CaptchaException(Throwable cause) {
		super(cause);
	}

	@Override
	public void setReplaceStrs(String[] replaceStrs) {
		// The argument must be non-null because clone is called on it; a varargs constructor
		// called with no extra strings passes an empty array, which is fine.
		this.replaceStrs = replaceStrs.clone();
	}

	@Override
	public String[] getReplaceStrs() {
		// A null field is returned as null; otherwise the caller gets a copy, so changing it
		// leaves the stored strings as they are.
		return this.replaceStrs == null ? null : this.replaceStrs.clone();
	}

	@Override
	public void setDisplayMsg(String displayMsg) {
		this.displayMsg = displayMsg;
	}
 
	@Override
	public String getDisplayMsg() {
		return this.displayMsg;
	}
}
