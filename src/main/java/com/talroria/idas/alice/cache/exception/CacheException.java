package com.talroria.idas.alice.cache.exception;

import com.talroria.idas.alice.core.exception.UamException;

/**
 * 缓存异常类
 */
public class CacheException  extends UamException {

	/**
	 * Base type for cache errors. Every constructor passes straight through to UamException,
	 * carrying the message, detail, cause and i18n parameters unchanged.
	 */
	private static final long serialVersionUID = -1657938434382769721L;

	/**
	 * Constructs a new <code>CacheException</code>.
	 */
	public CacheException() {
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 */
	public CacheException(String message) {
		super(message);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying cause of the exception
	 */
	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param cause
	 *            the underlying cause of the exception
	 */
	public CacheException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 */
	public CacheException(String message, String detail) {
		super(message, detail);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 */
	public CacheException(String message, String detail, Throwable cause) {
		super(message, detail, cause);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 * @param params
	 *            用于国际化错误消息转义用的参数
	 */
	public CacheException(String message, String detail, String... params) {
		// Params are the values substituted into the internationalised message. A call with only
		// two strings resolves to the (message, detail) constructor instead.
		super(message, detail, params);
	}

	/**
	 * Constructs a new <code>CacheException</code>.
	 *
	 * @param message
	 *            the reason for the exception
	 * @param cause
	 *            the underlying Throwable that caused this exception to be
	 *            thrown.
	 * @param params
	 *            用于国际化错误消息转义用的参数
	 */
	public CacheException(String message, String detail, Throwable cause, String... params) {
		super(message, detail, cause, params);
	}
}
