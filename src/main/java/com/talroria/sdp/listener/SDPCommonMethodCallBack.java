/*
 * Success carries content, failure carries a message, and both name the requesting function.
 */
package com.talroria.sdp.listener;

/**
 * UdpV2Auth.bjdxCommonMethod 的结果回调
 */
public interface SDPCommonMethodCallBack {
    void onSuccess(String function, String content);

    void onFault(String function, String msg);
}
