/*
 * Exception type for a range expression that cannot be parsed. It extends EfaceException, which is
 * unchecked because the static callService methods throw it with no throws clause, and each
 * constructor passes its message and cause straight to the parent.
 */
package com.talroria.idas.alice.eface.exception;

import com.talroria.idas.alice.eface.base.EfaceException;

/**
 * 范围表达式非法异常
 *
 */
public class EfaceInvalidExpressionException extends EfaceException {

    private static final long serialVersionUID = -888517261566279976L;

    public EfaceInvalidExpressionException() {
        super();
    }

    public EfaceInvalidExpressionException(String message) {
        super(message);
    }

    public EfaceInvalidExpressionException(String message, Throwable cause) {
        super(message, cause);
    }

    public EfaceInvalidExpressionException(Throwable cause) {
        super(cause);
    }

}
