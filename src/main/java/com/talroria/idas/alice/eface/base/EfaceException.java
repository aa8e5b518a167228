/*
 * Base exception for the eface package; each of the four constructors passes its message, its
 * cause or both straight to BaseException and adds no state.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.core.exception.BaseException;

/**
 * 异常基类.
 */
public class EfaceException extends BaseException
{

    private static final long serialVersionUID = -5949934692969952983L;

    public EfaceException() {
        super();
    }

    public EfaceException(String message) {
        super(message);
    }

    public EfaceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EfaceException(Throwable cause) {
        super(cause);
    }

}
