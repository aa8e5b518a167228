/*
 * Success passes the reply content; failure passes a readable message.
 */
package com.talroria.sdp.listener;

/**
 * UdpAuth.auth 的结果回调
 */
public interface UdpAuthListener {
    void onSuccess(String content);

    void onFault(String msg);
}
