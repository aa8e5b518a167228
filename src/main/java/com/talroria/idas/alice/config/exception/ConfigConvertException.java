package com.talroria.idas.alice.config.exception;

/**
 * 
 * @ClassName: ConfigConvertException
 * @Description: 配置对象间相互转换异常
 *
 */
public class ConfigConvertException extends ConfigException {
	private static final long serialVersionUID = 1L;

	/** 用于国际化信息的占位符对应的内容 **/
	private String[] replaceStrs = null;

	/** 显示给用户的消息--即国际化后的消息，由国际化管理类生成 **/
	private String displayMsg = null;

	/**
	 * Creates a new ConfigConvertException.
	 */
	public ConfigConvertException() {
		super();
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param message
	 *            the reason for the exception
	 */
	public ConfigConvertException(String message) {
		super(message);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param messageCode
	 *            the message code
	 * @param message
	 *            the reason for the exception
	 */
	public ConfigConvertException(String messageCode, String message) {
		super(messageCode, message);
		// Sets the message code again after the super call, so the code is stored in this object
		// even if the superclass constructor does not keep it.
		this.setMessageCode(messageCode);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param messageCode
	 *            the message code
	 * @param message
	 *            the reason for the exception
	 * @param replaceStrs
	 *            the message param
	 */
	public ConfigConvertException(String messageCode, String message,
			String... replaceStrs) {
		// Unlike the other varargs constructors, this one does not call setMessageCode; the code
		// is only what the superclass constructor keeps.
		super(messageCode, message);
		// The placeholder values go to the local field through the overridden setter, not to the
		// superclass.
		this.setReplaceStrs(replaceStrs);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param messageCode
	 *            the message code
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public ConfigConvertException(String messageCode, String message,
			Throwable cause) {
		super(messageCode, message, cause);
		this.setMessageCode(messageCode);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param messageCode
	 *            the message code
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 * @param replaceStrs
	 *            the message param
	 */
	public ConfigConvertException(String messageCode, String message,
			Throwable cause, String... replaceStrs) {
		super(messageCode, message, cause);
		// Sets the message code again after passing it up, as in the two-argument code
		// constructor.
		this.setMessageCode(messageCode);
		this.setReplaceStrs(replaceStrs);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public ConfigConvertException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new ConfigConvertException.
	 * 
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public ConfigConvertException(Throwable cause) {
		super(cause);
	}

	/**
	 * Overridden so the placeholder values land in this class's own field; getReplaceStrs reads
	 * the same field.
	 */
	@Override
	public void setReplaceStrs(String[] replaceStrs) {
		this.replaceStrs = replaceStrs;
	}

	@Override
	public String[] getReplaceStrs() {
		return replaceStrs;
	}

	@Override
	public void setDisplayMsg(String displayMsg) {
		this.displayMsg = displayMsg;
	}

	@Override
	public String getDisplayMsg() {
		return displayMsg;
	}
}
