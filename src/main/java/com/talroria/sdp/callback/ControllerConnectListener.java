/*
 * Callback that reports a failed controller connection with a message and its cause.
 */
package com.talroria.sdp.callback;

/**
 * ControllerServer 连接控制器的结果回调
 */
public interface ControllerConnectListener {
    void onFault(String msg, Throwable e);
}
