/*
 * Checked exception for signing and verification failures that records its kind in type and
 * prefixes that kind to the message as "type:message".
 */
package com.talroria.idas.alice.security.digitalsign;

/**
 * 签名异常类
 */
public class SignException extends Exception{
    /**
     * 签名异常
     */
    public static final String TYPE_SIG = "签名异常";
    /**
     * 验证签名异常
     */
    public static final String TYPE_VRF = "验证签名异常";

    private String type;

    public String getType() {
        return type;
    }

    public SignException(String type, String message, Throwable cause) {
        super(type + ":" + message, cause);
        this.type = type;
    }
}
