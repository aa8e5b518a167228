/*
 * Result codes with a user-facing message; connection failure is the only one defined.
 */
package com.talroria.sdp.enums;

public enum Result {
    CONNECTION_FAILED("连接服务器失败");

    private final String msg;

    Result(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
