/*
 * Immutable serializable holder that ErrorCodeMappingUpdate builds from one CSV row of at least
 * two columns; it trims both values before passing them in. The fields are final, so a bean never
 * changes after construction.
 */
package com.talroria.idas.alice.common.error;

import java.io.Serializable;

/**
 * 一条错误码配置：错误码(或"a~b"区间)及其消息模板。
 */
public class ErrorCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String errorMessage;

    public ErrorCodeBean(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
