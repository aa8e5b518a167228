package com.talroria.idas.alice.cache.exception;

/**
 * 缓存配置异常 类
 */
public class CacheConfigException extends CacheException {


    /**
     * Subtype of CacheException, so handlers catching CacheException also receive configuration
     * failures. Every constructor only delegates to the matching parent constructor.
     */
    private static final long serialVersionUID = 8198372839361444810L;

    /**
     * Constructs a new <code>CacheConfigException</code>.
     */
    public CacheConfigException() {
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param message the reason for the exception
     */
    public CacheConfigException(String message) {
        super(message);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param message the reason for the exception
     * @param cause the underlying cause of the exception
     */
    public CacheConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param cause the underlying cause of the exception
     */
    public CacheConfigException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param message the reason for the exception
     */
    public CacheConfigException(String message, String detail) {
        super(message, detail);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param message the reason for the exception
     * @param cause the underlying Throwable that caused this exception to be thrown.
     */
    public CacheConfigException(String message, String detail, Throwable cause) {
        super(message, detail, cause);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
      * @param message the reason for the exception
     * @param params a list of parameters to inject into an i18n message
     */
    public CacheConfigException(String message, String detail, String... params) {
        // With both (String, String) and (String, String, String...) declared, a call with exactly
        // two strings binds to the non-varargs constructor.
        super(message, detail, params);
    }

    /**
     * Constructs a new <code>CacheConfigException</code>.
     *
     * @param message the reason for the exception
     * @param cause the underlying Throwable that caused this exception to be thrown.
     * @param params a list of parameters to inject into an i18n message
     */
    public CacheConfigException(String message, String detail, Throwable cause, String... params) {
        super(message, detail, cause, params);
    }
}
