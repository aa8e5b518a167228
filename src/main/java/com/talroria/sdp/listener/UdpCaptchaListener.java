/*
 * Success passes the captcha string; failure passes a readable message.
 */
package com.talroria.sdp.listener;

/**
 * UdpAuth.captcha 的结果回调
 */
public interface UdpCaptchaListener {
    void onSuccess(String captcha);

    void onFault(String msg);
}
