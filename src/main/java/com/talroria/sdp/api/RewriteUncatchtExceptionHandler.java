/*
 * Handles an uncaught thread exception in three steps. It prints the stack trace, then posts a
 * read-timeout result code to the app handler. Unless the last mode was "thirdauth", it then
 * reruns verifyV2 using the stored gateway, port, login credentials, last mode and last JSON
 * string. Integer.valueOf fails on a non-numeric port.
 */
package com.talroria.sdp.api;

import com.talroria.sdp.constants.Constants;
import com.talroria.sdp.util.CommonUtils;

/**
 * 重写一个捕获到线程池异常的回调函数
 *
 */
class RewriteUncatchtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        System.out.println("我捕获到了线程池的异常");
        CommonUtils.appHandler.sendMessage(CommonUtils.getMessage(Constants.RltCode.AUTH_READ_TIME_OUT_EXCEPTION,"验证读取超时异常"));
        // Throws NullPointerException if lastMode is null.
        if (!UdpV2Auth.lastMode.equals("thirdauth")) {
            UdpV2Auth.verifyV2(CommonUtils.getGateway(),Integer.valueOf(CommonUtils.getPort()),CommonUtils.getLoginUserName(),CommonUtils.getLoginUserPwd(),UdpV2Auth.lastMode,UdpV2Auth.lastJsonStr,"","","");
        }
    }
}
